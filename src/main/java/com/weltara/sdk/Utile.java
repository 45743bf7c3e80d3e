/*
 * Static helpers with process-wide state: a debug flag that callers check before verbose logging,
 * an exit flag set by onExit and read by canRestart, and one partial wake lock made on first use.
 * The other methods read the activity tag extra, append ActivityManager and Debug memory figures
 * to a caller's StringBuilder, resolve storage paths, read /proc/cpuinfo and run logcat through
 * Runtime.exec. WakeLock and WakeUnLock pair up: the lock is acquired at most once while held and
 * released only when held.
 */
package com.weltara.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.privotix.unityplugin.AndroidUtile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Helpers shared by the Unity plug-ins: debug logging, activity tags, exit state, device and
 * memory information, paths, logcat and a wake lock.
 */
public class Utile {
    private static final String TAG = "Utile";
    /**
     * Off by default. The Log wrappers below write regardless, so the flag only gates calls that
     * check isDebug first.
     */
    private static boolean mIsDebug = false;
    // Set by onExit: the game is leaving, so the launcher must not start Unity again.
    private static boolean mIsExiting = false;
    /**
     * Made on the first WakeLock call and kept for the life of the process.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    public static boolean isDebug() {
        return mIsDebug;
    }

    public static void SetDebug(boolean debug) {
        mIsDebug = debug;
    }

    public static void LogDebug(String msg) {
        LogDebug(TAG, msg);
    }

    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogError(String msg) {
        LogError(TAG, msg);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * While the app is being replaced by an update, a process that still starts gets no
     * resources; when kill is true such a process ends itself.
     */
    public static void checkAppReplacingState(Context context, boolean kill) {
        if (context.getResources() == null) {
            LogWarn(TAG, "checkAppReplacingState, app is replacing");
            // killProcess of its own pid ends this process at once, so nothing after the call
            // runs.
            if (kill)
                android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static int GetBuddleTag(Activity activity) {
        return GetBuddleTag(activity.getIntent());
    }

    /** The "__ACTIVITY_TAG_" extra of the intent, 0 when it has none. */
    public static int GetBuddleTag(Intent intent) {
        if (intent == null)
            return 0;
        // A value of another type under the key also gives 0.
        return intent.getIntExtra("__ACTIVITY_TAG_", 0);
    }

    public static int GetAndroidVersionCode() {
        return AndroidUtile.getAndroidVersionCode();
    }

    public static boolean canRestart(Activity activity) {
        // The activity argument is not read; the answer depends only on whether onExit has run in
        // this process.
        return !mIsExiting;
    }

    public static void onExit(Activity activity) {
        // No method resets the flag, so once set it holds until the process ends.
        mIsExiting = true;
    }

    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may give null, and on newer Android versions it lists only the
        // caller's own processes.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches only the process whose name equals the package name, and only at foreground
            // importance.
            if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }
        return false;
    }

    public static Uri UriFromFile(Activity activity, String path) {
        return AndroidUtile.GetFileUri(activity, new File(path));
    }

    public static ActivityManager.MemoryInfo GetMemoryInfo(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    public static void DumpDeviceMemoryInfo(ActivityManager am, StringBuilder sb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Everything goes on one line with no trailing separator, so callers add their own line
        // breaks.
        sb.append("availMem=").append(info.availMem)
                .append(", totalMem=").append(info.totalMem)
                .append(", threshold=").append(info.threshold)
                .append(", lowMemory=").append(info.lowMemory)
                .append(", memoryClass=").append(am.getMemoryClass())
                .append(", largeMemoryClass=").append(am.getLargeMemoryClass());
    }

    public static void DumpProcessMemoryInfo(Activity activity, ActivityManager am, StringBuilder sb) {
        // Asks for this process only, so at most one entry comes back.
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        if (infos == null || infos.length == 0)
            return;
        Debug.MemoryInfo info = infos[0];
        // PSS and dirty figures are in kilobytes, unlike the byte counts of the other dumps.
        sb.append("totalPss=").append(info.getTotalPss())
                .append(", dalvikPss=").append(info.dalvikPss)
                .append(", nativePss=").append(info.nativePss)
                .append(", otherPss=").append(info.otherPss)
                .append(", totalPrivateDirty=").append(info.getTotalPrivateDirty());
    }

    public static void DumpRuntimeMemoryInfo(ActivityManager am, StringBuilder sb) {
        Runtime runtime = Runtime.getRuntime();
        // Java heap figures come from Runtime and the native heap from Debug, all in bytes.
        sb.append("maxMemory=").append(runtime.maxMemory())
                .append(", totalMemory=").append(runtime.totalMemory())
                .append(", freeMemory=").append(runtime.freeMemory())
                .append(", nativeHeapAllocated=").append(Debug.getNativeHeapAllocatedSize());
    }

    public static String getABI() {
        // SUPPORTED_ABIS lists the preferred ABI first, e.g. arm64-v8a; an empty list gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE. */
    public static String GetCPU() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line such as "Hardware\t: foo" gives "foo".
                if (line.startsWith("Hardware") && line.contains(":"))
                    return line.substring(line.indexOf(':') + 1).trim();
            }
        } catch (Throwable e) {
            if (isDebug())
                LogError(TAG, "GetCPU, Throwable: " + e.toString());
        }
        // Also reached when the file can be read but has no Hardware line.
        return Build.HARDWARE;
    }

    public static String GetDataAbsolutePath() {
        return Environment.getDataDirectory().getAbsolutePath();
    }

    public static String GetDataPath() {
        return Environment.getDataDirectory().getPath();
    }

    public static String GetSDAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String GetSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** This process's logcat, only the given tag when name is not empty; clean clears it after. */
    public static String getLogcat(boolean clean, String name) {
        StringBuilder sb = new StringBuilder();
        try {
            // -d dumps the buffer and exits, so the read loop ends; with name "Unity" the command
            // is logcat -d -v time -s Unity.
            String command = "logcat -d -v time" + ((name == null || name.isEmpty()) ? "" : " -s " + name);
            Process process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null)
                    sb.append(line).append('\n');
            }
            // waitFor lets the clear finish before the method returns, so the next getLogcat does
            // not repeat the dumped lines.
            if (clean)
                Runtime.getRuntime().exec("logcat -c").waitFor();
        } catch (Throwable e) {
            if (isDebug())
                LogError(TAG, "getLogcat, Throwable: " + e.toString());
        }
        // On failure, the lines read so far are still returned.
        return sb.toString();
    }

    public static void WakeLock(Context context) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running but lets the screen turn off, and acquire
            // without a timeout holds it until WakeUnLock.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Utile:WakeLock");
        }
        // The isHeld check stops repeated calls from stacking counts on the reference-counted
        // lock, so one WakeUnLock always releases it.
        if (!mWakeLock.isHeld())
            mWakeLock.acquire();
    }

    public static void WakeUnLock() {
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
    }
}
