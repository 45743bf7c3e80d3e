/*
 * Connects a Unity game to the GameProtect SDK. init builds a UserConfig from the current Unity
 * activity's application context, the app ID and the region, and then initializes the SDK. It
 * registers a notifier that passes token and fingerprint results to a named Unity game object
 * through UnitySendMessage, and starts an emulator query whose result is only logged. The other
 * instance methods hand their arguments straight to the SDK's static calls. The game object name
 * lives in a static field, so the most recent init call decides where all later messages go.
 */
package com.velnenia.gameprotect;

import android.content.Context;
import android.util.Log;

import com.bytedance.gameprotect.GameProtect;
import com.bytedance.gameprotect.GpToken;
import com.bytedance.gameprotect.IEmulatorCallback;
import com.bytedance.gameprotect.UserConfig;
import com.unity3d.player.UnityPlayer;

public class ProtectPluginBridge {

    private static ProtectPluginBridge instance;

    private Context context;
    static String gameObject;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    private static ProtectPluginBridge getInstance() {
        if (instance == null) {
            instance = new ProtectPluginBridge();
        }
        return instance;
    }

    public void SetUserInfo(int type, String channel, long expire_at, String role_name) {
        GameProtect.setUserInfo(type, channel, expire_at, role_name);
    }

    public void ReportRiskInfo(String info) {
        GameProtect.reportRiskInfo(info);
    }

    public void StartAntiCheat() {
        Log.v("GameProtect", "StartAntiCheat");
        GameProtect.startAntiCheat();
    }

    public void SetDeviceInfo(String key, String value) {
        GameProtect.setDeviceInfo(key, value);
    }

    public void init(String objName, final String appid, final int region) {
        Log.v("GameProtect", "Start Init");
        gameObject = objName;
        // UnityPlayer.currentActivity must be non-null at this point. The application context is
        // used, not the activity itself.
        context = UnityPlayer.currentActivity.getApplicationContext();
        UserConfig config = new UserConfig.Builder(context, appid).setRegion(region).build();
        GameProtect.init(config);
        // Forwards SDK results to the Unity game object
        class GameProtectNotify implements GpToken.IGameProtectNotify {

            @Override
            public void onTokenComplete(String token) {
                Log.v("GameProtect", "on token complete: " + token);
                // UnitySendMessage finds the target by its string name, so the Unity script must
                // define a method with exactly this name.
                UnityPlayer.UnitySendMessage(gameObject, "OnTokenComplete", token);
            }

            @Override
            public void onFingerPrintComplete(String fingerPrint) {
                Log.v("GameProtect", "on fingerprint complete: " + fingerPrint);
                // The Unity side must spell this method name exactly as written here, because
                // matching is done by string.
                UnityPlayer.UnitySendMessage(gameObject, "OnFinglepritComplete", fingerPrint);
            }
        }
        GameProtect.setNotifyObject(new GameProtectNotify());
        class EmulatorCallback implements IEmulatorCallback {

            @Override
            public void OnFailure(String error) {
                Log.v("GameProtect","query emulator failed.");
            }

            @Override
            public void OnSuccess(boolean isEmulator, String name) {
                if (isEmulator) {
                    Log.v("GameProtect", "device is emulator, name: " + name);
                } else {
                    Log.v("GameProtect", "device is not emulator");
                }
            }
        }

        GameProtect.isEmulator(new EmulatorCallback());
    }


}
