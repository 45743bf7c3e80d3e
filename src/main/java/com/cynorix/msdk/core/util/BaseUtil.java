/*
 * Static SDK helpers: log wrappers that stay silent until logging is switched on, and an app
 * Context found through reflection on ActivityThread. Other helpers cache a SharedPreferences,
 * check the debuggable flag, wrap an RSA signature check and decide whether a config string is
 * encrypted.
 */
package com.cynorix.msdk.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.tools.ActivityUtil;

public class BaseUtil {
    public static final String TAG = "BaseUtil";
    /**
     * Off by default; every MSDKLog method prints nothing until setShowLog(true) is called.
     */
    public static boolean isShowLog = false;

    private static final String MSDK_ANALYTICS_PREFERENCES = "msdk_analytics_preferences";
    private static SharedPreferences preferences = null;

    public static void MSDKLogD(String TAG,String msg){
        if (isShowLog) {
            Log.d(TAG, msg);
        }
    }

    public static void MSDKLogE(String TAG,String msg){
        if (isShowLog) {
            Log.e(TAG, msg);
        }
    }

    public static void MSDKLogI(String TAG,String msg){
        if (isShowLog) {
            Log.i(TAG, msg);
        }
    }

    public static void MSDKLogW(String TAG,String msg){
        if (isShowLog) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Reads the current Application through hidden ActivityThread methods, so no Context has to be
     * passed in; any failure returns null.
     */
    private static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            return (Application) app;
        } catch (Throwable thr) {
            return null;
        }
    }
    public static Context getContext(){
        return getApplication().getApplicationContext();
    }

    public static Activity getDefaultActivity() {
        return ActivityUtil.getInstance().getCurrentActivity();
    }

    public static void setDefaultActivity(Activity activity) {
        ActivityUtil.getInstance().setCurrentActivity(activity);
    }

    /**
     * 獲得 Preferences
     * @return SharedPreferences
     */
    public static SharedPreferences getPreferences() {
        // Opened once from the reflected context and then reused for all later calls.
        if (preferences == null) {
            preferences = getContext().getSharedPreferences(MSDK_ANALYTICS_PREFERENCES, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 是否 APK 處於 Debug 模式
     * @return boolean
     */
    public static boolean isApkInDebug() {
        boolean isDebuggable = false;
        try {
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            // Reads the FLAG_DEBUGGABLE bit from the manifest flags; any exception leaves the
            // result false.
            isDebuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return isDebuggable;
    }

    public static void setShowLog(boolean show){
        isShowLog = show;
    }

    public static boolean isValidRecovered(String src, String signature, String publicKey) {
        boolean isVilid = false;
        try{
            // Any exception from the verification is logged and reported as false, so callers only
            // see a boolean.
            isVilid = RsaUtil.verify(src, signature, publicKey );
            MSDKLogD(TAG,"RSA isValidRecovered:" + isVilid);
        }catch (Exception e){
            MSDKLogE(TAG,"RSA error:" + e);
        }
        return isVilid;
    }

    public static boolean isEncrptConfigFileString(String conifFileString){
        boolean isEncrpt = true;
        try {
            // A non-empty string that contains '{' is treated as plain JSON; for example,
            // "{\"a\":1}" gives false, while null or an empty string gives true.
            if(!TextUtils.isEmpty(conifFileString) && conifFileString.contains("{")){
                isEncrpt = false;
            }
        }
        catch (IllegalArgumentException e){
            isEncrpt = false;
        }
        return isEncrpt;
    }
}
