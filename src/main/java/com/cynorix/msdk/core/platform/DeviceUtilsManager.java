/*
 * Reads a device value by invoking a named no-argument method on the ShareDeviceUtils singleton
 * through reflection, and forwards Init to that singleton.
 */
package com.cynorix.msdk.core.platform;

import android.util.Log;

import java.lang.reflect.Method;

public class DeviceUtilsManager {

    public static final String TAG = "[MSDK]DeviceUtilsManager";

    /**
     * Cached once obtained, so later calls skip the instance lookup.
     */
    private  static Object ShareDeviceUtilsObj = null;

    /**
     * Returns the method's result through toString, or "" when it returns null or any step throws,
     * such as for an unknown funcName. Failures are logged, not rethrown, and only methods
     * declared on ShareDeviceUtils itself can be reached.
     */
    public  static String GetValue(String funcName)
    {
        String valueStr = "";

        try {

            Class<?> ShareDeviceUtilsCls = Class.forName("com.cynorix.msdk.core.platform.ShareDeviceUtils");

            if(ShareDeviceUtilsObj == null)
            {
                // getInstance is static, so the receiver passed to invoke is ignored; newInstance
                // is tried only if getInstance yields null.
                Method getInstanceMethod = ShareDeviceUtilsCls.getDeclaredMethod("getInstance");
                if(getInstanceMethod != null) {
                    ShareDeviceUtilsObj = getInstanceMethod.invoke(ShareDeviceUtilsCls);
                }

                if(ShareDeviceUtilsObj == null) {
                    ShareDeviceUtilsObj = ShareDeviceUtilsCls.newInstance();
                }
            }

            if(ShareDeviceUtilsObj != null) {
                Method funcMethod = ShareDeviceUtilsCls.getDeclaredMethod(funcName);
                if (funcMethod != null) {
                    Object val = funcMethod.invoke(ShareDeviceUtilsObj);
                    if (val != null) {
                        valueStr = val.toString();
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "GetValue funcName:"+funcName+":"+e);
        }

        if(valueStr == null) {
            valueStr = "";
        }

        return valueStr;
    }


    public static void Init()
    {
        ShareDeviceUtils.getInstance().init();
    }
}
