/*
 * Chooses a directory for persistent SDK data. The order is a path cached in the "DeviceSettings"
 * preferences, then the app's external files directory, then its internal files directory. The
 * first two choices are accepted only if a probe file can be created and deleted there. A chosen
 * path is passed to the preferences save helper. The assets path adds "/MSdk/assets" under the
 * chosen directory and creates it on disk.
 */
package com.cynorix.msdk.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class DeviceEnvironment {

    private static final String TAG = "DeviceEnvironment";

    /**
     * Path where asset files are stored
     * 获取assets目录
     * @param activity
     * @return
     */
    public static String GetPersistentAssetsDataPath(Activity activity)
    {
        String tempPath = "";
        // The directory is created if missing; a creation failure is only printed, and the path is
        // returned anyway.
        tempPath = GetPersistentDataPath(activity) + "/MSdk/assets";
        try {
            File fileTemp = new File(tempPath);
            if (!fileTemp.exists()){
                fileTemp.mkdirs();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tempPath;
    }

    /**
     * Path where persistent application data is stored
     * @param context
     * @return
     */
    public static String GetPersistentDataPath(Context context)
    {
        String value = "";
        SharedPreferences sp = null;
        try {
            // First choice: the stored value is used only if it is non-empty and still passes the
            // write probe.
            sp = context.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE);
            value = sp.getString("", "");
            if (!TextUtils.isEmpty(value) && isPathWriteable(value)) {
                return value;
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        try {
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // resulting exception is caught, and the value is reset to "" before the next
            // fallback.
            value = context.getExternalFilesDir("").getAbsolutePath();
            BaseUtil.MSDKLogD(TAG,"GetPersistentDataPath: " + value);
            if (!TextUtils.isEmpty(value) && isPathWriteable(value)) {
                SavePersistentDataPathToSharedPreferences( sp, "",  value);
                return value;
            }
            value = "";
        } catch (Throwable thr) {
            value = "";
            thr.printStackTrace();
        }
        try {
            // Unlike the earlier choices, the internal files directory is accepted without the
            // write probe.
            value = context.getFilesDir().getAbsolutePath();
            BaseUtil.MSDKLogD(TAG,"GetPersistentDataPath:: " + value);
            if (!TextUtils.isEmpty(value)) {
                SavePersistentDataPathToSharedPreferences( sp, "",  value);
                return value;
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        try {
            // Last attempt; if every step failed, the method returns whatever value holds, which
            // may be empty.
            value = context.getFilesDir().getAbsolutePath();
            if (!TextUtils.isEmpty(value)) {
                SavePersistentDataPathToSharedPreferences( sp, "",  value);
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return value;
    }

    private static void SavePersistentDataPathToSharedPreferences(SharedPreferences sp, String key, String value)
    {
        // Writes nothing when any argument is null or empty.
        if (null == sp || null == key || null == value) {
            return;
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        try {
            // commit writes to disk synchronously on the calling thread; failures are only
            // printed.
            sp.edit().putString(key,value).commit();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    private static boolean checkSDCardStatus() {
        if(Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            return true;
        }
        return false;
    }

    /**
     * Same reflective lookup as in BaseUtil, but the failure is printed before returning null.
     */
    public static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            return (Application) app;
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return null;
    }

    private static boolean isPathWriteable(String path)
    {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String testfile = "____x_y_z____";
        try {
            // A leftover probe from an earlier check is removed first, then the file is created
            // and deleted again; any throwable means the path counts as not writable.
            File f = new File(path, testfile);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            f.delete();
            return true;
        } catch (Throwable thr) {
            thr.printStackTrace();
            return false;
        }
    }
}
