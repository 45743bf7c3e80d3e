/*
 * Tracks in static flags whether Wi-Fi, mobile and VPN networks are connected. Each broadcast
 * recomputes all three flags from scratch and then notifies registered listeners. The flags and
 * listener list are static, so every receiver instance and reader shares them. Listeners are
 * called in the order they were added, and duplicates are rejected.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.weltara.sdk.Utile;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * All three are reset to false at the start of onReceive, so a read during recomputation can
     * briefly see false.
     */
    static private boolean mIsWIFIConnected = false;
    static private boolean mIsMobileConnected = false;
    static private boolean mIsVPNConnected = false;

    private static final String TAG = "NetworkStateReceiver";

    public static boolean isWIFIConnected() {
        return mIsWIFIConnected;
    }

    public static boolean isMobileConnected() {
        return mIsMobileConnected;
    }

    public static boolean isVPNConnected() {
        return mIsVPNConnected;
    }

    // 有注册的listener，都会在发生网络变化的时候调用
    private static List<IStateChangedCallback> mNetWorkStateChangedCallbackList = new ArrayList<>();

    // 添加收听者
    public static void AddListener(IStateChangedCallback call) {
        if (call == null) {
            return;
        }

        // Null and already-present callbacks are ignored, so each callback is called once per
        // change.
        if (!mNetWorkStateChangedCallbackList.contains(call)) {
            mNetWorkStateChangedCallbackList.add(call);
        }
    }

    // 删除收听者
    public static void RemoveListener(IStateChangedCallback call) {
        if (call == null) {
            return;
        }

        // The contains check makes removing an unknown callback a no-op.
        if (mNetWorkStateChangedCallbackList.contains(call)) {
            mNetWorkStateChangedCallbackList.remove(call);
        }

    }

    /**
     * Uses an index loop over the shared list, so order follows AddListener calls. Null entries
     * are skipped.
     */
    private void OnStateChanged() {
        for (int i = 0; i < mNetWorkStateChangedCallbackList.size(); ++i) {
            IStateChangedCallback call = mNetWorkStateChangedCallbackList.get(i);
            if (call != null) {
                call.OnNotify();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mIsWIFIConnected = false;
        mIsMobileConnected = false;
        mIsVPNConnected = false;

        try {
            ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Every network is examined, and any connected one sets its type's flag. For example,
            // Wi-Fi plus VPN gives WIFI true, VPN true, mobile false.
            Network[] networks = connectManager.getAllNetworks();
            for (int i = 0; i < networks.length; ++i) {
                Network n = networks[i];

                NetworkInfo info = connectManager.getNetworkInfo(n);
                if (info == null || !info.isConnected()) {
                    continue;
                }

                // Connected networks of any other type leave all three flags unchanged.
                int type = info.getType();
                String ni = info.toString();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    mIsWIFIConnected = true;
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "onReceive, WIFI: " + ni + " is connected");
                    }
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    mIsMobileConnected = true;
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "onReceive, Mobile: " + ni + " is connected");
                    }
                } else if (type == ConnectivityManager.TYPE_VPN) {
                    mIsVPNConnected = true;
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "onReceive, VPN: " + ni + " is connected");
                    }
                }
            }

            // Listeners run only if the scan finished. An exception is swallowed, skipping
            // notification and leaving the flags as far as the scan got.
            OnStateChanged();
        } catch (Throwable t) {
        }
    }


    public interface IStateChangedCallback {
        void OnNotify();
    }
}
