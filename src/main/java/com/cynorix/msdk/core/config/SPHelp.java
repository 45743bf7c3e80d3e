/*
 * Keeps one shared instance over the SDK's preferences and reads or writes string values through
 * it.
 */
package com.cynorix.msdk.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynorix.msdk.core.util.BaseUtil;

/**
 * String values the SDK keeps across runs (DID, account sign, encrypted device ids), in the
 * SDK's preferences. A missing key reads as "".
 */
public class SPHelp {
    /**
     * volatile together with the double check in getInstance, so only one instance is built and
     * other threads see it fully constructed.
     */
    private static volatile SPHelp instance;
    private final SharedPreferences preferences;

    private SPHelp(Context context) {
        preferences = BaseUtil.getPreferences();
    }

    public static SPHelp getInstance(Context context) {
        if (instance == null) {
            synchronized (SPHelp.class) {
                if (instance == null) {
                    instance = new SPHelp(context);
                }
            }
        }
        return instance;
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value even before the disk write ends.
        preferences.edit().putString(key, value).apply();
    }
}
