/*
 * Abstract base that every registered provider must extend, since the manager casts loaded objects
 * to it. It stores the debug flag, context and notify listener set through its setters. It
 * declares the init, uncaught-exception and version methods each provider implements, and gives
 * setUserInfo and setDid empty defaults.
 */
package com.cynorix.msdk.crashlytics.base;

import android.content.Context;

import java.util.HashMap;

public abstract class CrashlyticsBase {
    /**
     * Trace names for the calls that bracket a provider's init; CrashlyticsType uses these three
     * for bugly, firebase and gpm.
     */
    public static final String CRASHLYTICS_BUGLY = "MSDKInitCrashlyticsBugly";
    public static final String CRASHLYTICS_FIREBASE = "MSDKInitCrashlyticsFirebase";
    public static final String CRASHLYTICS_GPM = "MSDKInitCrashlyticsGPM";
    public String mDid;
    private boolean mDebug = false;
    private Context mContext = null;
    /**
     * Protected so subclasses can report ANR and exception events through the listener the manager
     * installs.
     */
    protected NotifyListener mNotifyListener = null;

    // 通知回调接口
    public interface NotifyListener {
        void onHandleException(CrashlyticsType crashlyticsType, HashMap<String, String> parameters);

        void onHandleANR(CrashlyticsType crashlyticsType, HashMap<String, String> parameters);
    }

    public Context getContext() {
        return this.mContext;
    }

    // setter, getter
    public boolean isDebug() {
        return this.mDebug;
    }
    public void setDebug(boolean debug) {
        this.mDebug = debug;
    }
    public void setContext(Context context) {
        this.mContext = context;
    }
    public void setNotifyListener(NotifyListener listener) {
        this.mNotifyListener = listener;
    }

    // abstract function
    public abstract void init(Context context, HashMap<String, Object> parameters);
    /**
     * The manager calls this on every registered provider, always with a non-null thread.
     */
    public abstract void SendUncaughtException(Thread thread, Throwable throwable);
    public abstract String getSDKVersion();

    // 扩展函数
    public void setUserInfo(HashMap<String, Object> parameters) {
    }

    // 扩展函数
    public void setDid(String did) {
    }
}
