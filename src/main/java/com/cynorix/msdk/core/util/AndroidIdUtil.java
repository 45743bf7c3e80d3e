/*
 * Returns the device's ANDROID_ID setting, turning a null value or any thrown error into an empty
 * string, so callers never get null.
 */
package com.cynorix.msdk.core.util;

import android.provider.Settings;

public class AndroidIdUtil {
    public static String getAndroidId() {
        try {
            String id = Settings.Secure.getString(BaseUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }
}
