/*
 * Collects device, system and network facts for the SDK; each has its own static getter that reads
 * the platform, the JVM or helper plug-ins when called. Getters that can fail catch the failure
 * and return a fixed fallback, "" or "unknown", so callers always get a value. Only the DRM id is
 * cached; the rest are read again on every call.
 */
package com.cynorix.msdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.CPUChecker;
import com.weltara.sdk.Utile;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and system facts sent with requests, events and logs. The flags (proxy, emulator, root)
 * and the zone offset are numbers in text, as their readers parse them.
 */
public class DeviceSystemUtil {
    /**
     * Cached after the first getDrmId call, including the "" fallback, so a failed read is never
     * retried.
     */
    private static String drmId;

    public static String getAppVersion() {
        try {
            Context context = BaseUtil.getContext();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getCarrier() {
        try {
            TelephonyManager tm = (TelephonyManager) BaseUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getNetworkProxyStatus() {
        // Reads only the JVM property http.proxyHost; any non-empty value counts as a proxy.
        return TextUtils.isEmpty(System.getProperty("http.proxyHost")) ? "0" : "1";
    }

    public static String getSystemLanguage() {
        // Joins language and country with a dash, e.g. "en-US"; with no country set, the result
        // ends in a bare dash, as in "en-".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Hours from UTC, e.g. "8" or "-5".
     */
    public static String getZoneOffset() {
        // Uses the raw offset, which leaves out daylight saving, and integer division truncates
        // toward zero: UTC+5:30 (19800000 ms) gives "5", and UTC-3:30 gives "-3".
        return String.valueOf(TimeZone.getDefault().getRawOffset() / 3600000);
    }

    public static String IsEmulatorX86() {
        return CPUChecker.IsX86() ? "1" : "0";
    }

    public static String getCpuType() {
        return Utile.getABI();
    }

    public static int getCpuCores() {
        // Counts the processors available to the JVM at the moment of the call.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Pixel sizes come from the app's resources and follow the current orientation, so height and
     * width swap on rotation.
     */
    public static int getDisplayHeight() {
        return metrics().heightPixels;
    }

    public static int getDisplayWidth() {
        return metrics().widthPixels;
    }

    private static DisplayMetrics metrics() {
        return BaseUtil.getContext().getResources().getDisplayMetrics();
    }

    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) BaseUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, reports "none"; any connected type
            // other than Wi-Fi, Ethernet included, reports "mobile".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Throwable e) {
            return "unknown";
        }
    }

    public static String getReadWritePath() {
        return BaseUtil.getContext().getFilesDir().getAbsolutePath();
    }

    public static String getIsRoot() {
        // Root is assumed as soon as an su binary exists at any of these three fixed paths; the
        // first hit returns "1".
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return "1";
            }
        }
        return "0";
    }

    /**
     * The device's DRM id, as the plug-in computes it; read once, "" where the device has no DRM.
     */
    public static synchronized String getDrmId() {
        // The method is synchronized, so concurrent first calls query the plug-in only once.
        if (drmId == null) {
            try {
                drmId = AndroidUtile.GetAndroidDrmId();
            } catch (Throwable e) {
                drmId = "";
                BaseUtil.MSDKLogD("DeviceSystemUtil", "getDrmId: " + e);
            }
        }
        return drmId;
    }
}
