/*
 * Builds a string map of build, CPU, locale, memory, display and package facts through
 * DeviceInformation's add helpers and hands it over in one SetParams call at the end. The Build
 * and locale entries need no context and are always gathered. The context-based entries share one
 * try block, so the first failing call loses its own entry and all entries after it, while earlier
 * ones are kept. SetParams runs even after such a failure.
 */
package com.weltara.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The background task of DeviceInformation.Init: gathers the device parameters once and stores
 * them with DeviceInformation.SetParams.
 */
public class RunnableThread implements Runnable {
    /**
     * Any context with system services and resources will do; run reads it on whatever thread
     * executes this task.
     */
    private final Context mContext;

    public RunnableThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<>();
        DeviceInformation.addString(params, "brand", Build.BRAND);
        DeviceInformation.addString(params, "manufacturer", Build.MANUFACTURER);
        DeviceInformation.addString(params, "model", Build.MODEL);
        DeviceInformation.addString(params, "os_version", Build.VERSION.RELEASE);
        DeviceInformation.addLong(params, "sdk_int", Build.VERSION.SDK_INT);
        DeviceInformation.addString(params, "abi", Utile.getABI());
        DeviceInformation.addString(params, "cpu", Utile.GetCPU());
        DeviceInformation.addLong(params, "cpu_cores", Runtime.getRuntime().availableProcessors());
        // This reports the running process, which can be 32-bit on a 64-bit device.
        DeviceInformation.addBoolean(params, "is_64bit", android.os.Process.is64Bit());
        DeviceInformation.addString(params, "language", Locale.getDefault().getLanguage());
        DeviceInformation.addString(params, "country", Locale.getDefault().getCountry());
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memory);
            DeviceInformation.addLong(params, "total_mem", memory.totalMem);
            DeviceInformation.addBoolean(params, "low_ram", am.isLowRamDevice());
            // Width and height follow the current orientation, so they swap between portrait and
            // landscape.
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            DeviceInformation.addLong(params, "screen_width", metrics.widthPixels);
            DeviceInformation.addLong(params, "screen_height", metrics.heightPixels);
            DeviceInformation.addLong(params, "screen_dpi", metrics.densityDpi);
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            DeviceInformation.addString(params, "package", info.packageName);
            DeviceInformation.addString(params, "version_name", info.versionName);
            // getLongVersionCode needs API 28 or higher.
            DeviceInformation.addLong(params, "version_code", info.getLongVersionCode());
        } catch (Throwable e) {
            MufLog.error("RunnableThread, %s", e.toString());
        }
        DeviceInformation.SetParams(params);
    }
}
