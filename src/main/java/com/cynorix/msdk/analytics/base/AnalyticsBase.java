/*
 * Abstract base for analytics adapters. Subclasses implement init, trackEvent, onReceive and
 * getSDKVersion. The base holds a debug flag, a context and a listener that callers set.
 * setUserInfo, pause, resume and destroy do nothing unless a subclass overrides them.
 */
package com.cynorix.msdk.analytics.base;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class AnalyticsBase {
    /**
     * Subclasses read this flag through isDebug and log only when it is true.
     */
    private boolean mDebug = false;

    /**
     * Stays null until setContext is called; both adapters shown call setContext inside init.
     */
    private Context mContext = null;

    public abstract void init(Context context, HashMap<String, Object> parameters);

    public abstract void trackEvent(String event_token, HashMap<String, Object> parameters);

    public abstract void onReceive(Context context, Intent intent);

    public abstract String getSDKVersion();

    public IAnalyticsListener mAnalyticsListener = null;

    public void setListener(IAnalyticsListener listener) {
        mAnalyticsListener = listener;
    }

    public void setUserInfo(HashMap<String, Object> parameters) {

    }

    public void pause() {

    }

    public void resume() {

    }

    public void destroy() {

    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * Is Debug
     */
    public boolean isDebug() {
        return mDebug;
    }

    /**
     * Set Context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Get SDK Context
     */
    public Context getContext() {
        return  mContext;
    }
}
