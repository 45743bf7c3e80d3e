/*
 * Each method returns 0 on any failure, so 0 means unknown rather than empty.
 */
package com.cynorix.msdk.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;

/**
 * Total memory and total data storage, in MB.
 */
public class SystemMemoryUtil {
    public static int getSystemMemory() {
        try {
            ActivityManager am = (ActivityManager) BaseUtil.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // Shifting right by 20 divides by 1,048,576 and drops the remainder: 4,294,967,296
            // bytes gives 4096.
            return (int) (info.totalMem >> 20);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static int getSystemDiskMemory() {
        try {
            // StatFs on the files directory measures the volume that holds the app's internal
            // storage.
            StatFs stat = new StatFs(BaseUtil.getContext().getFilesDir().getAbsolutePath());
            // The cast to int keeps the MB count from overflowing for any realistic volume size.
            return (int) (stat.getTotalBytes() >> 20);
        } catch (Throwable e) {
            return 0;
        }
    }
}
