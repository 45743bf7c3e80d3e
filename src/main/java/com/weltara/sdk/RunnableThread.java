package com.weltara.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Collects the device parameters once, on DeviceInformation's background thread, and hands them
 * to DeviceInformation.SetParams.
 */
public class RunnableThread implements Runnable {
    
    private Context mContext;
    
    public RunnableThread(Context context){
        mContext = context;
    }
    
    @Override
    public void run(){
        Map<String, String> params = new HashMap<String, String>();
        DeviceInformation.addString(params, "model", Build.MODEL);
        DeviceInformation.addString(params, "brand", Build.BRAND);
        DeviceInformation.addString(params, "manufacturer", Build.MANUFACTURER);
        DeviceInformation.addString(params, "os_version", Build.VERSION.RELEASE);
        DeviceInformation.addLong(params, "sdk_int", Build.VERSION.SDK_INT);
        DeviceInformation.addString(params, "language", Locale.getDefault().getLanguage());
        DeviceInformation.addString(params, "country", Locale.getDefault().getCountry());
        try{
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            DeviceInformation.addLong(params, "screen_width", metrics.widthPixels);
            DeviceInformation.addLong(params, "screen_height", metrics.heightPixels);
            DeviceInformation.addLong(params, "screen_dpi", metrics.densityDpi);
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            DeviceInformation.addString(params, "package", info.packageName);
            DeviceInformation.addString(params, "version_name", info.versionName);
            DeviceInformation.addLong(params, "version_code", info.getLongVersionCode());
        }
        catch(Throwable e){
            MufLog.error("RunnableThread, %s", e.toString());
        }
        DeviceInformation.addBoolean(params, "is_64bit", android.os.Process.is64Bit());
        DeviceInformation.SetParams(params);
    }
}
