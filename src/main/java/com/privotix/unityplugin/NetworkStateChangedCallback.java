/*
 * Holds a Unity game object and method name and, on each OnNotify from NetworkStateReceiver,
 * builds a JSON state from its three static checks and sends it to Unity with UnitySendMessage.
 */
package com.privotix.unityplugin;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Tells a Unity game object about each network change, with the connected transports as JSON
 * {"wifi","mobile","vpn"}.
 */
public class NetworkStateChangedCallback implements NetworkStateReceiver.IStateChangedCallback {
    private final String mGameObjectName;
    private final String mMethodName;

    public NetworkStateChangedCallback(String gameObjectName, String methodName) {
        mGameObjectName = gameObjectName;
        mMethodName = methodName;
    }

    public String GetGameObjectName() {
        return mGameObjectName;
    }

    public String GetMethodName() {
        return mMethodName;
    }

    @Override
    public void OnNotify() {
        JSONObject state = new JSONObject();
        try {
            state.put("wifi", NetworkStateReceiver.isWIFIConnected());
            state.put("mobile", NetworkStateReceiver.isMobileConnected());
            state.put("vpn", NetworkStateReceiver.isVPNConnected());
        } catch (Exception e) {
        }
        // The message is sent even if building stopped part way, holding only the keys put so far;
        // a full one reads {"wifi":true,"mobile":false,"vpn":false}.
        UnityPlayer.UnitySendMessage(mGameObjectName, mMethodName, state.toString());
    }
}
