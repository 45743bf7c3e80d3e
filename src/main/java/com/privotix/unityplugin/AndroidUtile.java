/*
 * Gives a Unity game static access to Android device state (memory, disk, battery, CPU frequency
 * and temperature, screen, audio, locale, network) and to device actions such as setting volume,
 * copying text, opening a browser or mail app, registering media files, exiting or restarting, and
 * making HTTP requests. Most methods catch every Throwable, log only when Utile.isDebug() is true,
 * and return a fixed fallback instead of throwing. Asynchronous work runs on new named threads or
 * on the UI thread and reports back through UnityPlayer.UnitySendMessage to a caller-supplied game
 * object and method. Static fields hold shared state: one local socket pair, a cached battery
 * IntentFilter, the last reported battery status and level, and the registered network callbacks.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.weltara.sdk.SDKReportClient;
import com.weltara.sdk.Util;
import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static, so fields such as localSocket, the battery counters and the callback
 * list are shared by the whole process. No method here locks them, so calls from several threads
 * at once see each other's writes in no fixed order.
 */
public class AndroidUtile
{

    /**
     * Passed to the direct Log calls in ExitGame and ReStart and as the tag for every Utile
     * logging call.
     */
    private static final String TAG = "MobaGame-AndroidUtile";

    /**
     * Used by getNumberOfCPUCores. It accepts directory entries named cpu followed only by decimal
     * digits, so cpu0 and cpu12 pass while cpufreq and cpuidle fail. A bare entry named cpu also
     * passes, because the digit loop then runs zero times.
     */
    private static final FileFilter CPU_FILTER = (File pathname) ->
    {
        String path = pathname.getName();
        // regex is slow, so checking char by char.
        if (path.startsWith("cpu"))
        {
            // Starts at index 3 to skip the cpu prefix; the first non-digit character rejects the
            // entry.
            for (int i = 3; i < path.length(); i++)
            {
                if (path.charAt(i) < '0' || path.charAt(i) > '9')
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    };

    /**
     * 调整媒体音量
     *
     * @param sType   类型 1:STREAM_VOICE_CALL 2:STREAM_SYSTEM 3:STREAM_RING 4:STREAM_MUSIC 5:STREAM_ALARM
     * @param nVolume 音量百分比 [0, 100]
     */
    public static void ChangeSoundVolume(Activity activity, int sType, int nVolume)
    {
        // Clamps the percentage to 0..100 so the scaled index below can never be negative or
        // exceed the stream's maximum step.
        if (nVolume < 0)
        {
            nVolume = 0;
        }
        if (nVolume > 100)
        {
            nVolume = 100;
        }

        try
        {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            // Type codes 1 to 5 select voice call, system, ring, music and alarm. Any other code
            // matches no case, so nothing changes and no error is raised.
            switch (sType)
            {
                case 1:
                {
                    // Scales the percentage to the stream's step range and rounds half up.
                    // Example: a maximum of 15 steps at 50 percent gives 15*50/100 = 7.5, plus 0.5
                    // = 8.0, truncated to step 8. FLAG_PLAY_SOUND makes the system play a feedback
                    // tone at the new level.
                    int nSetVolume = (int) (0.5f + (((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * nVolume) / 100.0f));
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, nSetVolume, AudioManager.FLAG_PLAY_SOUND);
                }
                break;

                case 2:
                {
                    int nSetVolume = (int) (0.5f + (((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * nVolume) / 100.0f));
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, nSetVolume, AudioManager.FLAG_PLAY_SOUND);
                }
                break;

                case 3:
                {
                    int nSetVolume = (int) (0.5f + (((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * nVolume) / 100.0f));
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, nSetVolume, AudioManager.FLAG_PLAY_SOUND);
                }
                break;

                case 4:
                {
                    int nSetVolume = (int) (0.5f + (((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * nVolume) / 100.0f));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nSetVolume, AudioManager.FLAG_PLAY_SOUND);
                }
                break;

                case 5:
                {
                    int nSetVolume = (int) (0.5f + (((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * nVolume) / 100.0f));
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, nSetVolume, AudioManager.FLAG_PLAY_SOUND);
                }
                break;
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"ChangeSoundVolume, Exception: " + e.toString());
            }
        }
    }

    /**
     * Returns silently when the address, object name or method name is null or empty, so Unity
     * gets no callback in those cases. Otherwise the check starts without waiting, and the caller
     * gets no return value.
     */
    public static void CheckInetAddressReachableAsync(Context context, String address, int nTimeout, String gameObjectName, String methodName)
    {
        if (address == null || address.isEmpty())
        {
            return;
        }
        if (gameObjectName == null || gameObjectName.isEmpty())
        {
            return;
        }
        if (methodName == null || methodName.isEmpty())
        {
            return;
        }

        // The Unity object and method names are handed to the checker before check() is called.
        InetAddressChecker checker = new InetAddressChecker(context, address, nTimeout);
        checker.SetUnityGameObjectName(gameObjectName);
        checker.SetUnityGameObjectMethodName(methodName);
        checker.check();
    }

    /**
     * Stores the name in the shared SOCKET_ADDRESS even when the socket is already connected; in
     * that case the new name is not used and true is returned. LocalSocketAddress(String) uses the
     * abstract namespace. Only an IOException from connect gives false.
     */
    public static boolean ConnectLocalSocket(String address)
    {
        try
        {
            SOCKET_ADDRESS = address;
            // Calling connect on a LocalSocket that is already connected fails, so an existing
            // connection is reported as success instead.
            if (localSocket.isConnected())
                return true;
            localSocket.connect(new LocalSocketAddress(SOCKET_ADDRESS));
            return true;
        }
        catch (IOException e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"localSocket:ConnectLocalSocket,error" + e.toString());
            }
            return false;
        }

    }

    /**
     * Shared by the client and server paths; each connect method overwrites it with the caller's
     * name before using it.
     */
    static String SOCKET_ADDRESS = "perfsdkmon";
    /**
     * The single client socket for the whole process; writeLocalSocket writes to it and
     * closeLocalSocket closes it.
     */
    static LocalSocket localSocket = new LocalSocket();
    /**
     * Replaced by the connection that ConnectServerSocket accepts; the initial unconnected
     * instance only keeps the field non-null before that.
     */
    static LocalSocket receiveSocket = new LocalSocket();
    static LocalServerSocket serverSocket;
    /**
     * Applied, in bytes, as both the receive and send buffer size of the accepted connection.
     */
    static int LOCALSERVER_BUFFER_SIZE = 2048;
    /**
     * Binds a LocalServerSocket under the given name, then waits in accept() until one client
     * connects. The caller must be on a thread that may block, never the UI thread. Returns false
     * if binding fails, for example when the name is already bound, or if accept fails.
     */
    public static boolean ConnectServerSocket(String address)
    {
        SOCKET_ADDRESS = address;
        try
        {
            serverSocket = new LocalServerSocket(SOCKET_ADDRESS);
        }
        catch (IOException e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"localSocket:ConnectServerSocket2,error" + e.toString());
            }
            return false;
        }
        try
        {
            // accept() takes only the first client; this method does not accept any later client.
            receiveSocket = serverSocket.accept();
            receiveSocket.setReceiveBufferSize(LOCALSERVER_BUFFER_SIZE);
            receiveSocket.setSendBufferSize(LOCALSERVER_BUFFER_SIZE);
            return true;
        }
        catch (IOException e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"localSocket:ConnectServerSocket4,error" + e.toString());
            }
            return false;
        }
    }

    /**
     * Closes only the shared client socket and ignores any IOException from close. serverSocket
     * and the accepted receiveSocket stay open.
     */
    public static void closeLocalSocket(String address)
    {
        try
        {
            if (localSocket != null && !localSocket.isClosed())
            {
                localSocket.close();
            }
        }
        catch (IOException e)
        {
        }

    }

    /**
     * Posts the clipboard write to the UI thread and returns at once, so the copy may not have
     * happened yet when the call returns. The outer try covers only the scheduling; an exception
     * inside the runnable is not caught here.
     */
    public static void CopyTextToClipboard(final Activity activity, final String copyText)
    {
        try
        {
            // run on ui thread
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The first argument is the clip's user-visible label, not part of the copied
                    // text.
                    clipboard.setPrimaryClip(ClipData.newPlainText("data", copyText));
                }
            });
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"CopyTextToClipboard, error: " + e.toString());
            }
        }
    }

    /**
     * Dump Device Memory Info<br>
     */
    public static String DumpDeviceMemoryInfo(Activity activity)
    {
        // Utile appends the report into this builder. If it throws partway, whatever it had
        // already appended is still returned; if it fails at once, the result is an empty string.
        StringBuilder sBuffer = new StringBuilder();
        try
        {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            Utile.DumpDeviceMemoryInfo(activityManager, sBuffer);
        }
        catch (Throwable throwable)
        {
        }
        return sBuffer.toString();
    }

    /**
     * Dump Process Memory Info <br>
     */
    public static String DumpProcessMemoryInfo(Activity activity)
    {
        StringBuilder sBuffer = new StringBuilder();
        try
        {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            Utile.DumpProcessMemoryInfo(activity, activityManager, sBuffer);
        }
        catch (Throwable throwable)
        {
        }
        return sBuffer.toString();
    }

    /**
     * Dump Runtime Memory Info<br>
     */
    public static String DumpRuntimeMemoryInfo(Activity activity)
    {
        StringBuilder sBuffer = new StringBuilder();
        try
        {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            Utile.DumpRuntimeMemoryInfo(activityManager, sBuffer);
        }
        catch (Throwable throwable)
        {
        }
        return sBuffer.toString();
    }

    /**
     * Sends a report event in its own try so that a reporting failure cannot stop the exit. It
     * then calls Utile.onExit and finally sends tags to two activity classes.
     */
    public static void ExitGame(final Activity activity)
    {
        Log.d(TAG, "ExitGame");

        try
        {
            HashMap<String, String> mainHashMap = new HashMap<String, String>();
            mainHashMap.put("className", AndroidUtile.class.toString());
            mainHashMap.put("methodName", "ExitGame");
            mainHashMap.put("rank", "className,methodName");
            // Fields go under the category Java; rank names the keys put above, in order.
            SDKReportClient.MUFSend("Java", mainHashMap);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "ExitGame, Throwable 1: " + e.toString());
        }

        // This call is outside any try, so an exception from Utile.onExit reaches the caller and
        // the tag sends below are skipped.
        Utile.onExit(activity);

        try
        {
            // Both sends share one try, so if the first throws, the second is not attempted.
            MobaGameMainActivity.SendTag2Activity(activity, 6000, MobaGameUnityActivity.class);
            MobaGameMainActivity.SendTag2Activity(activity, 600, MobaGameMainActivityWithExtractor.class);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "ExitGame, Throwable 2: " + e.toString());
        }
    }

    /**
     * Purpose：获取ABI<br>
     */
    public static String GetABI(Activity activity)
    {
        return Utile.getABI();
    }

    /*
     * 获取apk的版本号 currentVersionCode
     */
    public static int GetAPKVersionCode(Activity activity)
    {
        // NameNotFoundException is the only exception caught; the method returns 0 in that case.
        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /*
     * 获取apk的版本名
     */
    public static String GetAPKVersionName(Activity activity)
    {
        // Returns an empty string when the lookup fails. A package with no versionName set can
        // still give null.
        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static String GetAllTask(Activity activity, boolean bAll)
    {
        return "";
    }

    /**
     * 使用 DRM 设备唯一 ID 的 MD5 作为设备号
     */
    public static String GetAndroidDrmId()
    {
        // Takes the first crypto scheme the device lists, reads that scheme's device-unique-id
        // property, and turns the bytes into uppercase hex. It returns Util.md5 of that text. Any
        // failure returns an empty string, so callers must treat empty as no ID.
        String drmId = "";
        MediaDrm mediaDrm = null;
        // An empty or null scheme list returns an empty string before any MediaDrm is created.
        List<UUID> uuidList = MediaDrm.getSupportedCryptoSchemes();
        if (uuidList == null || uuidList.isEmpty())
        {
            Log.d(TAG, "0");
            return "";
        }
        else
        {
            try
            {
                mediaDrm = new MediaDrm(uuidList.get(0));
                byte[] deviceUniqueId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                // Example: bytes 0x0a 0xff become the text 0AFF, and that text, not the raw bytes,
                // is what gets hashed.
                String id = bytesToHex(deviceUniqueId);
                //hash
                drmId = Util.md5(id);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // MediaDrm.release() exists only from API 28; on older releases the object is not
                // released here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    if (mediaDrm != null)
                    {
                        mediaDrm.release();
                    }
                }
            }
        }
        return drmId;
    }

    public static boolean GetBatteryChargingState(Activity activity)
    {
        boolean isBatteryCharging = false;
        try
        {
            // The filter is created lazily and shared by the three battery getters and
            // OnRegiesterBatteryInfoReceiver.
            if (mBatteryChangedIntentFilter == null)
            {
                mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }
            // Passing a null receiver registers nothing and returns the last sticky
            // ACTION_BATTERY_CHANGED intent. This makes the read synchronous and needs no
            // unregistering.
            Intent batteryStatus = activity.registerReceiver(null, mBatteryChangedIntentFilter);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            // A full battery counts as charging. A missing extra defaults to 0, which matches
            // neither constant and so gives false.
            isBatteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"GetBatteryChargingState, Exception: " + e.toString());
            }
        }
        return isBatteryCharging;
    }

    public static int GetBatteryLevel(Activity activity)
    {
        int batteryLevel = 0;
        try
        {
            if (mBatteryChangedIntentFilter == null)
            {
                mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }
            Intent batteryStatus = activity.registerReceiver(null, mBatteryChangedIntentFilter);
            // EXTRA_LEVEL is returned raw, without dividing by EXTRA_SCALE, so it is a percentage
            // only when the device's scale is 100.
            batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"GetBatteryLevel, Exception: " + e.toString());
            }
        }
        return batteryLevel;
    }

    public static float GetBatteryTemp(Activity activity)
    {
        float result = -1.0f;
        try
        {
            if (mBatteryChangedIntentFilter == null)
            {
                mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }
            Intent batteryStatus = activity.registerReceiver(null, mBatteryChangedIntentFilter);
            // The extra is in tenths of a degree Celsius, so 312 becomes 31.2. The method returns
            // -1 only if the intent cannot be read; a missing extra gives 0.0.
            result = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogWarn(TAG,"GetBatteryTemp, Exception: " + e.toString());
            }
        }
        return result;
    }

    public static String GetCPU(Activity activity)
    {
        return Utile.GetCPU();
    }

    /**
     * Thermal-zone type names treated as the CPU sensor. Matching is exact and case-sensitive, and
     * the lowest-numbered zone whose type appears here wins.
     */
    static String[] CPUTypeTemplate = { "mtktscpu", "tsens_tz_sensor", "exynos", "cluster0" };
    /**
     * Counts the thermal_zoneN directories and then opens zones 0 to count-1 by index, not by the
     * listed names. A missing file in that range throws FileNotFoundException, which ends the
     * whole search. Returns -1 when no zone matches, when the directory cannot be listed, or when
     * reading fails.
     */
    public static float GetCpuTempByReadTempFile()
    {
        float result = -1.0f;
        boolean finished = false;
        BufferedReader bufferedReader = null;
        try
        {
            File dir = new File("/sys/class/thermal/");
            File[] files = dir.listFiles(new FileFilter()
            {
                public boolean accept(File pathname)
                {
                    if (Pattern.matches("thermal_zone[0-9]+", pathname.getName()))
                    {
                        return true;
                    }
                    return false;
                }
            });

            int tzId = 0;
            // listFiles gives null when /sys/class/thermal cannot be listed. The resulting
            // NullPointerException is caught by the generic handler, so the method returns -1.
            int nTZCount = files.length;
            String cpuType = null;
            for (tzId = 0; tzId < nTZCount; tzId++)
            {
                bufferedReader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone" + tzId + "/type"));
                String line = bufferedReader.readLine();
                if (line != null)
                {
                    cpuType = line;
                }
                for (int i = 0; i < CPUTypeTemplate.length; i++)
                {
                    if (cpuType.equals(CPUTypeTemplate[i]))
                    {
                        bufferedReader.close();
                        bufferedReader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone" + tzId + "/temp"));
                        String line2 = bufferedReader.readLine();
                        if (line2 != null)
                        {
                            long temperature = Long.parseLong(line2);

                            // A negative reading leaves the result at -1 but still ends the
                            // search, because finished is set for any non-null line.
                            if (temperature >= 0)
                            {
                                // Example: 38000 is above 150, so it is taken as millidegrees and
                                // becomes 38.0; a reading of 45 stays 45.0.
                                if (temperature > 150) // 大于 150 视为以千分之一摄氏度为单位
                                {
                                    // calibration for temperature with
                                    // value like:38000
                                    result = (float) temperature / 1000.0f;
                                }
                                else
                                {
                                    result = (float) temperature / 1.0f;
                                }
                            }
                            finished = true;
                            break;
                        }
                    }
                }
                if (finished)
                {
                    break;
                }
                // Closes this zone's reader before the next one is opened. The finally block
                // closes the reader left open when the loop breaks or throws.
                bufferedReader.close();
            }
        }
        catch (FileNotFoundException e)
        {
            if (Utile.isDebug())
            {
                Utile.LogWarn(TAG,"GetCpuTempByReadTempFile, FileNotFoundException " + e);
            }
        }
        catch (Exception e)
        {
            if (Utile.isDebug())
            {
                Utile.LogWarn(TAG,"GetCpuTempByReadTempFile, Exception " + e);
            }
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (Throwable throwable)
                {
                }
            }
        }
        return result;
    }

    /**
     * 通过 CPUTemperatureUtil 获取 CPU 温度
     */
    public static float GetCpuTempByReadTempFile2(){
        return CPUTemperatureUtil.getTemperature();
    }

    /**
     * 数据分区的绝对路径 <br>
     */
    public static String GetDataAbsolutePath()
    {
        return Utile.GetDataAbsolutePath();
    }

    public static String GetDataPath()
    {
        return Utile.GetDataPath();
    }

    /**
     * Builds a pipe-separated report of the data partition, such as
     * state:|path:/data|absolutePath:/data|availableBytes:N|totalBytes:M. On failure the report is
     * state:|throwable:<message>. The state field is always empty here, unlike in GetSDStatFs.
     */
    public static String GetDataStatFs()
    {
        long totalBytes = 0;
        long availableBytes = 0;
        String dataPath = "";
        String abString = "";
        String message = "";
        boolean sucess = false;
        try
        {
            File path = Environment.getDataDirectory();
            dataPath = path.getPath();
            abString = path.getAbsolutePath();
            StatFs stat = new StatFs(dataPath);
            availableBytes = stat.getAvailableBytes();
            totalBytes = stat.getTotalBytes();
            sucess = true;
        }
        catch (Throwable throwable)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"GetDataStatFs, Throwable: " + throwable.toString());
            }
            message = throwable.toString();
        }

        String stat = "";
        if (sucess)
        {
            stat += "state:" + "|";
            stat += "path:" + dataPath + "|";
            stat += "absolutePath:" + abString + "|";
            stat += "availableBytes:" + availableBytes + "|";
            stat += "totalBytes:" + totalBytes;
        }
        else
        {
            stat += "state:" + "|";
            stat += "throwable:" + message;
        }
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG,"GetDataStatFs, stat: " + stat);
        }
        return stat;
    }

    /**
     * 以电池温度作为设备温度
     */
    public static float GetDeviceTemperature(Activity activity)
    {
        return GetBatteryTemp(activity);
    }

    /**
     * Latches to true the first time a cutout is seen and is never reset, so later calls return
     * true without touching the view.
     */
    private static boolean mHasDisplayCutoutAndroidP = false;
    /**
     * Posts the inset query to the decor view's UI thread and blocks on a latch until it has run.
     * It must therefore be called from a thread other than the UI thread, which has to run the
     * posted task. Root insets are null while the view is not attached, and that gives false.
     */
    public static boolean GetDisplayCutoutAndroidP(Activity activity){
        if(mHasDisplayCutoutAndroidP){
            return true;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                View decorView = activity.getWindow().getDecorView();
                if(decorView != null){
                    final CountDownLatch latch = new CountDownLatch(1);
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                WindowInsets windowInsets = decorView.getRootWindowInsets();
                                if(windowInsets != null){
                                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                                    if(displayCutout != null){
                                        List<Rect> listRect = displayCutout.getBoundingRects();
                                        if(listRect != null && listRect.size() > 0){
                                            mHasDisplayCutoutAndroidP = true;
                                        }
                                    }
                                }
                            } catch (Throwable e){
                                e.printStackTrace();
                            } finally {
                                // Counting down in finally lets await() return even when the query
                                // throws.
                                latch.countDown();
                            }
                        }
                    });
                    latch.await();
                }
                // A false result is not cached, so each call repeats the posted query until a
                // cutout has been found once.
                return mHasDisplayCutoutAndroidP;
            }
            return false;
        } catch (Throwable e){
            if(Utile.isDebug()){
                Utile.LogWarn(TAG, "AndroidUtil,GetDisplayCutoutAndroidP Exception = " + e);
            }
            return false;
        }
    }

    public static Uri GetFileUri(Activity activity, File filePic)
    {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", filePic);
        }
        else
        {
            imageUri = Uri.fromFile(filePic);
        }
        return imageUri;
    }

    /**
     * 获取磁盘可用空间大小(MB)
     */
    public static long GetFreeDiskSpace()
    {
        // 1024 is the value returned when StatFs cannot be read.
        long nResult = 1024;
        try
        {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // 0.00000095367432 is about 1/1048576 and converts bytes to MB. Example: 2147483648
            // available bytes give 2048.
            nResult = Math.round(stat.getAvailableBytes() * 0.00000095367432f);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", GetFreeDiskSpace, Throwable: " + e.toString());
            }
        }
        return nResult;
    }

    public static long GetFreeMemory(Activity activity)
    {
        // Uses the same bytes-to-MB factor on availMem. There is no try here, so a failure in
        // Utile.GetMemoryInfo reaches the caller.
        return Math.round((float) Utile.GetMemoryInfo(activity).availMem * 0.00000095367432f);
    }


    public static int GetGooglePlayServicesVersionCode(Activity activity)
    {
        int versionCode = 0;
        try
        {
            // Looks up the Play services package by name. 0 means the package is missing or its
            // lookup failed.
            PackageInfo pi = activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            versionCode = pi.versionCode;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", GetGooglePlayServicesVersionCode, error: " + e.toString());
            }
        }
        return versionCode;
    }

    public static String GetLogcat(boolean bCleanLog, String name)
    {
        return Utile.getLogcat(bCleanLog, name);
    }

    public static String GetMacAddress(Activity activity)
    {
        return "";
    }

    /**
     * Starts from a floor of 1000000 kHz, the unit of cpuinfo_max_freq, and raises it to the
     * largest per-core maximum. Example: cores reading 1800000 and 2400000 give 2400000; if every
     * read fails, the floor is returned.
     */
    public static int GetMaxCpusFreq()
    {
        int maxFreq = 1000000;
        int coreCount = getNumberOfCPUCores();

        for (int i = 0; i < coreCount; i++)
        {
            String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            File cpuInfoMaxFreqFile = new File(filename);
            // The scan stops at the first core index whose file does not exist, so cores numbered
            // after it are not read.
            if (!cpuInfoMaxFreqFile.exists())
            {
                break;
            }

            BufferedReader bufferedReader= null;
            FileReader fileReader = null;
            try
            {
                fileReader = new FileReader(filename);
                bufferedReader = new BufferedReader(fileReader);
                // An empty file makes readLine return null. The exception from trim is caught by
                // the Throwable branch, which leaves maxFreq unchanged for that core.
                String str = bufferedReader.readLine().trim();
                int freq = Integer.parseInt(str);
                if (freq > maxFreq)
                {
                    maxFreq = freq;
                }
            }
            catch (FileNotFoundException e)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG,"GetMaxCpusFreq, FileNotFoundException: " + e.toString());
                }
            }
            catch (IOException e)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG,"GetMaxCpusFreq, IOException: " + e.toString());
                }
            }
            catch (Throwable throwable)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG,"GetMaxCpusFreq, Throwable: " + throwable.toString());
                }
            }
            finally
            {
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close();
                    }
                    catch (Throwable throwable)
                    {
                    }
                }
                if (fileReader != null)
                {
                    try
                    {
                        fileReader.close();
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        }
        return maxFreq;
    }

    public static float GetMemory(Activity activity)
    {
        // -1.0 is returned when the memory query fails.
        float nResult = -1.0f;
        float nSize = -1.0f;
        try
        {
            // Android提供了Debug.MemoryInfo类专门用来记录内存使用信息
            int pid[] = new int[1];
            pid[0] = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Only this process's pid is queried, so index 0 is its record. Example: 307200 KB of
            // private dirty pages give 300.0 MB.
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pid);
            // memoryInfoArray的单位默认是KB
            nSize = memoryInfoArray[0].getTotalPrivateDirty();
            // 转MB
            nResult = nSize * (1.0f / 1024f);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"GetMemory, Exception: " + e.toString());
            }
        }
        return nResult;
    }

    /**
     * From API 24 the method asks NotificationManager directly. Below that, it reads the hidden
     * OP_POST_NOTIFICATION code by reflection and calls checkOpNoThrow for this uid and package.
     * Only MODE_ALLOWED counts as enabled, and any failure leaves false.
     */
    public static boolean GetNotificationStatus(Activity activity)
    {
        boolean isOpened = false;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                NotificationManager notification = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                isOpened = notification.areNotificationsEnabled();
            }
            else
            {
                AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = activity.getApplicationInfo();
                String pkg = activity.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                Class<?> appOpsClass = null;
                try
                {
                    appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                            String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                    // The field is static, so the object argument passed to get is ignored.
                    int value = (Integer) opPostNotificationValue.get(Integer.class);
                    final int msgCode = ((Integer) checkOpNoThrowMethod.invoke(appOps, Integer.valueOf(value),
                            Integer.valueOf(uid), pkg));

                    isOpened = msgCode == AppOpsManager.MODE_ALLOWED;
                }
                catch (Exception e)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogWarn(TAG,"CheckNotification, Reflection Exception: " + e.toString());
                    }
                }
            }
        }
        catch (Exception e)
        {
            if (Utile.isDebug())
            {
                Utile.LogWarn(TAG,"CheckNotification, Exception: " + e.toString());
            }
        }
        return isOpened;
    }

    /**
     * Calls the hidden PackageManager.getPackageSizeInfo by reflection. The observer is called
     * later, asynchronously, and sends OnReceivePkgSize to the named object with six MB values, or
     * an empty string on failure. If the method cannot be found or invoked, Unity gets the empty
     * string at once.
     */
    public static void GetPackageTotalSize(Activity activity, String apkFullName, final String gameObjectName)
    {
        if (gameObjectName == null || gameObjectName.isEmpty())
        {
            if (Utile.isDebug())
            {
                Utile.LogWarn(TAG,"GetPacakgeTotalSize, gameObjectName is null or empty");
            }
            return;
        }
        // A null package name returns with no Unity callback at all.
        if (apkFullName == null)
        {
            return;
        }

        PackageManager pm = activity.getPackageManager();
        try
        {
            // 使用PackageManager反射调用隐藏的方法getPackageSizeInfo
            @SuppressWarnings("unchecked")
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

            method.invoke(pm, apkFullName, new IPackageStatsObserver.Stub()
            {
                public void onGetStatsCompleted(PackageStats pkgStats, boolean bSuccess)
                {
                    try
                    {
                        // Same bytes-to-MB factor as the disk getters, applied after a cast to
                        // float. Example: 52428800 bytes give 50.
                        long nCache = Math.round((float) pkgStats.cacheSize * 0.00000095367432f);
                        long nData = Math.round((float) pkgStats.dataSize * 0.00000095367432f);
                        long nCode = Math.round((float) pkgStats.codeSize * 0.00000095367432f);
                        long nCacheEx = Math.round((float) pkgStats.externalCacheSize * 0.00000095367432f);
                        long nDataEx = Math.round((float) pkgStats.externalDataSize * 0.00000095367432f);
                        long nCodeEx = Math.round((float) pkgStats.externalCodeSize * 0.00000095367432f);

                        // The order is cache|data|code|externalCache|externalData|externalCode,
                        // for example 3|120|85|0|0|0, and the Unity side must parse the fields in
                        // that order.
                        String result = nCache + "|" + nData + "|" + nCode + "|" + nCacheEx + "|" + nDataEx + "|" + nCodeEx;
                        UnityPlayer.UnitySendMessage(gameObjectName, "OnReceivePkgSize", result);
                    }
                    catch (Throwable throwable)
                    {
                        UnityPlayer.UnitySendMessage(gameObjectName, "OnReceivePkgSize", "");
                        if (Utile.isDebug())
                        {
                            Utile.LogError(TAG,"GetPacakgeTotalSize:onGetStatsCompleted,error" + throwable.toString());
                        }
                    }
                }
            });
        }
        catch (Throwable throwable)
        {
            UnityPlayer.UnitySendMessage(gameObjectName, "OnReceivePkgSize", "");
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"GetPacakgeTotalSize,error" + throwable.toString());
            }
        }
        return;
    }

    /**
     * 获取 SDCard 中的路径 <br>
     */
    public static String GetSDAbsolutePath()
    {
        return Utile.GetSDAbsolutePath();
    }

    public static String GetSDPath()
    {
        return Utile.GetSDPath();
    }

    /**
     * Uses the same report format as GetDataStatFs but fills in the external storage state, for
     * example state:mounted|path:...|absolutePath:...|availableBytes:N|totalBytes:M.
     */
    public static String GetSDStatFs()
    {
        long totalBytes = 0;
        long availableBytes = 0;
        String state = "";
        String sdcardPath = "";
        String abString = "";
        boolean sucess = false;
        String message = "";
        try
        {
            state = Environment.getExternalStorageState();
            // When storage is not mounted, sucess stays false and no throwable is recorded, so the
            // report becomes state:<state>|throwable: with an empty message.
            if (!state.equals(Environment.MEDIA_MOUNTED))
            {
                availableBytes = 0;
                totalBytes = 0;
            }
            else
            {
                File path = Environment.getExternalStorageDirectory();
                sdcardPath = path.getPath();
                abString = path.getAbsolutePath();
                StatFs stat = new StatFs(sdcardPath);
                availableBytes = stat.getAvailableBytes();
                totalBytes = stat.getTotalBytes();
                sucess = true;
            }
        }
        catch (Throwable throwable)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"GetSDStatFs, Throwable: " + throwable.toString());
            }
            message = throwable.toString();
        }

        String stat = "";
        if (sucess)
        {
            stat += "state:" + state + "|";
            stat += "path:" + sdcardPath + "|";
            stat += "absolutePath:" + abString + "|";
            stat += "availableBytes:" + availableBytes + "|";
            stat += "totalBytes:" + totalBytes;
        }
        else
        {
            stat += "state:" + state + "|";
            stat += "throwable:" + message;
        }
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG,"GetSDStatFs, stat: " + stat);
        }
        return stat;
    }

    // 获取屏幕密度
    public static float GetScreenDensity(Context context)
    {
        // A density of zero or below and any failure both give 0, so callers can read 0 as
        // unknown.
        try
        {
            float result = context.getResources().getDisplayMetrics().density;
            if (result > 0)
            {
                return result;
            }
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", GetScreenDensity, error: " + err.toString());
            }
        }

        return 0;
    }

    /*
     * 获取屏幕高度
     */
    @SuppressWarnings("deprecation")
    public static int GetScreenHeight(Context context)
    {
        try
        {
            // 使用getRealSize,包含状态栏,就是全屏的大小
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = manager.getDefaultDisplay();
            d.getHeight();
            Point p = new Point();
            // getRealSize reports the whole display, system bars included, in the current
            // orientation, so the width and height values swap when the device rotates.
            d.getRealSize(p);
            return p.y;
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", GetScreenHeight, Throwable: " + err.toString());
            }
        }
        return 0;
    }

    /*
     * 获取屏幕宽度
     */
    @SuppressWarnings("deprecation")
    public static int GetScreenWidth(Context context)
    {
        try
        {
            // 使用getRealSize,包含状态栏,就是全屏的大小
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = manager.getDefaultDisplay();
            d.getWidth();
            Point p = new Point();
            d.getRealSize(p);
            return p.x;
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", GetScreenWidth, Throwable: " + err.toString());
            }
        }
        return 0;
    }

    /**
     * 获取媒体音量
     *
     * @param sType 类型 1:STREAM_VOICE_CALL 2:STREAM_SYSTEM 3:STREAM_RING 4:STREAM_MUSIC 5:STREAM_ALARM
     * @return 音量比例 [0, 1], 类型无效时将返回 小于 0 的数
     */
    public static float GetSoundVolume(Activity activity, int sType)
    {
        // Returns the current step divided by the stream maximum. Example: step 5 of 15 gives
        // 0.333.
        try
        {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            int nVolume = -1;
            int nMaxVolume = 100;

            // An unknown type matches no case, so nVolume stays -1 over the default maximum 100
            // and the method returns -0.01; this is the negative value the doc describes.
            switch (sType)
            {
                case 1:
                {
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                }
                break;

                case 2:
                {
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                }
                break;

                case 3:
                {
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                }
                break;

                case 4:
                {
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                }
                break;

                case 5:
                {
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                }
                break;
            }

            // A zero maximum or any failure falls through to 0.0.
            if (nMaxVolume > 0)
            {
                return (float) nVolume / (float) nMaxVolume;
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"GetSoundVolume, Exception: " + e.toString());
            }
        }
        return 0.0f;
    }

    /*
     * 获取状态栏高度
     */
    public static int GetStatusBarHeight(Context context)
    {
        // Reads the framework's internal status_bar_height resource id by reflection, resolves it
        // with the system Resources, and converts the pixels to dp. If reflection fails, the 38
        // default is returned without conversion.
        try
        {
            int statusBarHeight = 38;// 默认为38，貌似大部分是这样的
            int resourceId = 0;
            try
            {
                // newInstance is needed only to get an object to pass to field.get; the id is read
                // from the instance field's value.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                resourceId = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
                // Example: 96 px at density 3.0 becomes 32 dp.
                statusBarHeight = px2dip(context, statusBarHeight);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            Utile.LogError(TAG, ", GetStatusBarHeight, status_bar_height: " + statusBarHeight);

            return statusBarHeight;
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", GetStatusBarHeight, error: " + err.toString());
            }
        }

        return 0;
    }

    public static long GetTelPhoneDevice(Activity activity)
    {
        // Returns available system memory in raw bytes from Utile.GetMemoryInfo. GetFreeMemory
        // returns the same value converted to MB.
        return Utile.GetMemoryInfo(activity).availMem;
    }

    public static String GetTelephonyDeviceID(Activity activity)
    {
        return "";
    }

    /**
     * 获取磁盘总空间大小(MB)
     */
    public static long GetTotalDiskSpace()
    {
        // Same fallback and bytes-to-MB conversion as GetFreeDiskSpace, applied to the partition's
        // total size.
        long nResult = 1024;
        try
        {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            nResult = Math.round(stat.getTotalBytes() * 0.00000095367432f);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", GetTotalDiskSpace, Throwable: " + e.toString());
            }
        }
        return nResult;
    }

    public static long GetTotalMemory(Activity activity)
    {
        // Same MB conversion applied to totalMem, again with no try around Utile.GetMemoryInfo.
        return Math.round((float) Utile.GetMemoryInfo(activity).totalMem * 0.00000095367432f);
    }

    /**
     * Purpose: 实现http或https验签<br>
     */
    public static void HttpVerify(Context context, final String requestUrl, final String parametersJson, final String unityGameObjectName, final String unityGameObjectMethodName)
    {
        // Performs a GET on a new thread and returns at once. The body text, or an empty string on
        // any failure, is sent to Unity only when both target names are non-empty. An empty URL
        // returns with no callback.
        if (requestUrl == null || requestUrl.isEmpty())
        {
            return;
        }

        Thread thread = new Thread()
        {
            public void run()
            {
                String result = "";
                HttpURLConnection httpURLConnection = null;

                try {
                    int timeout = 0;
                    String charsetName = "";
                    // parametersJson is optional. connectTimeout in milliseconds and charsetName
                    // are read from it, and bad JSON is logged while the defaults are kept.
                    if (parametersJson != null && !parametersJson.isEmpty()) {
                        try {
                            Map<String, Object> maps = Utils.jsonToMap(new JSONObject(parametersJson));
                            if (maps.containsKey("connectTimeout")) {
                                // The value is cast to String, so the map must hold it as a
                                // String. A cast or parse failure is caught below and also skips
                                // the charsetName lookup.
                                String temp = (String) maps.get("connectTimeout");
                                if (temp != null && !temp.isEmpty()) {
                                    timeout = Integer.parseInt(temp);
                                    if (Utile.isDebug()) {
                                        Utile.LogDebug(TAG, "HttpVerify, url: " + requestUrl + ", parametersJson, connectTimeout: " + timeout);
                                    }
                                }
                            }

                            if (maps.containsKey("charsetName")) {
                                charsetName = (String) maps.get("charsetName");
                                if (charsetName != null && !charsetName.isEmpty()) {
                                    if (Utile.isDebug()) {
                                        Utile.LogDebug(TAG, "HttpVerify, url: " + requestUrl + ", parametersJson, charsetName: " + charsetName);
                                    }
                                }
                            }

                        } catch (Throwable throwable) {
                            if (Utile.isDebug()) {
                                Utile.LogWarn(TAG, "HttpVerify, url: " + requestUrl + ", parametersJson Exception: " + throwable.toString());
                            }
                        }
                    }

                    URL url = new URL(requestUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    // 设置超时时间(可选)
                    if (timeout > 0) {
                        // Without this call, a timeout of 0 leaves the connection's default
                        // connect timeout in place.
                        httpURLConnection.setConnectTimeout(timeout);
                    }
                    httpURLConnection.setRequestMethod("GET");// 设置请求方式(可选)
                    httpURLConnection.setRequestProperty("Content-type", "application/json");
                    // Redirects are not followed, so a 3xx response is handled as the final
                    // response.
                    httpURLConnection.setInstanceFollowRedirects(false);// 设置是否允许重定向
                    httpURLConnection.connect();// 连接
                    // For a 4xx or 5xx status, getInputStream throws inside
                    // getHttpConnectionResult, which catches it. Error responses therefore produce
                    // an empty result, not the error body.
                    int responseCode = httpURLConnection.getResponseCode();
                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "HttpVerify, url: " + requestUrl + ", responseCode: " + responseCode);
                    }

                    // 处理服务器响应结果
                    result = getHttpConnectionResult(httpURLConnection, charsetName);
                } catch (Throwable throwable) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "HttpVerify, url: " + requestUrl + ", connection Exception: " + throwable.toString());
                    }
                }

                // Disconnect sits outside the try so it runs after both success and failure.
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();// 断开连接
                    } catch (Throwable throwable) {
                        if (Utile.isDebug()) {
                            Utile.LogWarn(TAG, "HttpVerify, url: " + requestUrl + ", disconnect Exception: " + throwable.toString());
                        }
                    }
                }

                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG,"HttpVerify, url: " + requestUrl + ", result: " + result);
                }
                // The result is sent even when it is empty, so the Unity side cannot tell an empty
                // body from a failed request.
                if ((unityGameObjectName != null) && !unityGameObjectName.isEmpty()) {
                    if ((unityGameObjectMethodName != null) && !unityGameObjectMethodName.isEmpty()) {
                        UnityPlayer.UnitySendMessage(unityGameObjectName, unityGameObjectMethodName, result);
                    }
                }
            }
        };
        thread.setName("MobaGame-AndroidUtile-HttpVerify");
        thread.start();
    }

    /**
     * Unlike HttpVerify, an empty parametersJson also returns with no callback. The POST and the
     * use of key happen inside HttpsUtile.sendPost, and its return value is forwarded to Unity
     * unchanged.
     */
    public static void HttpsVerify(final Context context, final String requestUrl, final String parametersJson, final String key, final String unityGameObjectName, final String unityGameObjectMethodName)
    {
        if (requestUrl == null || requestUrl.isEmpty())
        {
            return;
        }
        if (parametersJson == null || parametersJson.isEmpty())
        {
            return;
        }

        Thread thread = new Thread()
        {
            public void run()
            {
                // Runs on the new thread, so sendPost may block without stalling the caller.
                String result = HttpsUtile.sendPost(key, requestUrl, parametersJson);

                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG,"HttpsVerify, requestUrl: " + requestUrl + ", result: " + result);
                }
                if ((unityGameObjectName != null) && !unityGameObjectName.isEmpty())
                {
                    if ((unityGameObjectMethodName != null) && !unityGameObjectMethodName.isEmpty())
                    {
                        UnityPlayer.UnitySendMessage(unityGameObjectName, unityGameObjectMethodName, result);
                    }
                }
                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG,"HttpsVerify, unityGameObjectName: " + unityGameObjectName + ", methodName: " + unityGameObjectMethodName);
                }
            }
        };
        thread.setName("MobaGame-AndroidUtile-HttpsVerify");
        thread.start();
    }

    public static boolean IsMobileConnected()
    {
        // These three read connection state kept by NetworkStateReceiver and do not query the
        // system themselves.
        return NetworkStateReceiver.isMobileConnected();
    }

    public static boolean IsVPNConnected()
    {
        return NetworkStateReceiver.isVPNConnected();
    }

    public static boolean IsWIFIConnected()
    {
        return NetworkStateReceiver.isWIFIConnected();
    }

    /**
     * Created and registered at most once per process by OnRegiesterBatteryInfoReceiver, and not
     * unregistered anywhere in this class.
     */
    private static PowerConnectionReceiver mPowerConnectionReceiver;
    /**
     * Whichever battery method runs first creates it; all battery methods then share it.
     */
    private static IntentFilter mBatteryChangedIntentFilter;

    /** 记录电池状态 */
    private static int tempBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
    /** 记录电池电量 */
    private static int tempBatteryLevel = 100;

    /**
     * Thins out battery broadcasts before passing them to Unity. It reports when the status
     * changes or none is stored yet, when the level moves 5 or more from the stored level, while
     * the stored level is 100, or when the level is 20 or 21 and differs from the stored one.
     * Example: stored 80, new 77 gives no report; new 75 reports and stores 75; stored 22, new 21
     * reports through the special case.
     */
    public static void OnReceiveBatteryInfo(Context context, Intent intent)
    {
        if ((mBatteryInfoGameObjectName == null) || mBatteryInfoGameObjectName.isEmpty())
        {
            if (Utile.isDebug())
            {
                Utile.LogWarn(TAG,"OnReceiveBatteryInfo, gameObjectName is null or empty");
            }
            return;
        }

        try
        {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            // 计算是否需要上报，避免过于频繁上报，优化性能
            boolean isShouldReport = false;
            // The status is stored only when it changes, so the first broadcast after startup
            // always reports.
            if (AndroidUtile.tempBatteryStatus ==  BatteryManager.BATTERY_STATUS_UNKNOWN
                    || AndroidUtile.tempBatteryStatus != status)
            {
                isShouldReport = true;
                AndroidUtile.tempBatteryStatus = status;
            }

            // While the stored level is 100, every broadcast reports and stores the new level, so
            // a full battery reports on each battery-changed event until the level drops.
            if (AndroidUtile.tempBatteryLevel == 100 || Math.abs(AndroidUtile.tempBatteryLevel - level) >= 5)
            {
                isShouldReport = true;
                AndroidUtile.tempBatteryLevel = level;
            }
            else
            {
                // 电量为 20 或 21 时特殊处理
                if (level == 20 || level == 21)
                {
                    // Without this case, a drop from 23 to 21 would be too small to report, so
                    // crossing 20 or 21 is always sent.
                    if (AndroidUtile.tempBatteryLevel != level)
                    {
                        isShouldReport = true;
                        AndroidUtile.tempBatteryLevel = level;
                    }
                }
            }

            if (isShouldReport)
            {
                try
                {
                    // The JSON object is reused across reports. put overwrites each key, so the
                    // message reflects only the latest broadcast.
                    if (mBatteryInfoJson == null)
                    {
                        mBatteryInfoJson = new JSONObject();
                    }

                    mBatteryInfoJson.put("status", String.valueOf(status));
                    mBatteryInfoJson.put("level", String.valueOf(level));

                    // scale, health and plugged are read only for reported broadcasts and sent as
                    // strings, like status and level.
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                    mBatteryInfoJson.put("scale", String.valueOf(scale));
                    mBatteryInfoJson.put("health", String.valueOf(health));
                    mBatteryInfoJson.put("plugged", String.valueOf(plugged));
                }
                catch (Throwable e)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG,"OnReceiveBatteryInfo, Exception: " + e.toString());
                    }
                }

                String message = null;
                if (mBatteryInfoJson != null)
                {
                    message = mBatteryInfoJson.toString();
                }
                if (message == null)
                {
                    message = "";
                }
                // The target method name is fixed to OnReceiveBatteryInfo; only the object name
                // comes from registration.
                UnityPlayer.UnitySendMessage(mBatteryInfoGameObjectName, "OnReceiveBatteryInfo", message);
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"OnReceiveBatteryInfo, Exception: " + e.toString());
            }
        }
    }

    /**
     * Created on the first report and kept for the life of the process.
     */
    static private JSONObject mBatteryInfoJson;
    /**
     * Empty until OnRegiesterBatteryInfoReceiver runs; while it is empty, OnReceiveBatteryInfo
     * drops every broadcast.
     */
    static private String mBatteryInfoGameObjectName = "";
    /** 注册电池信息接收器 */
    public static void OnRegiesterBatteryInfoReceiver(Context context, String gameObjectName)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG,"OnRegiesterBatteryInfoReceiver, gameObjectName: " + gameObjectName);
        }

        // ACTION_BATTERY_CHANGED 只能动态注册
        try
        {
            // The receiver is registered only once. Later calls just replace the object name, so
            // the most recently given gameObjectName receives all reports.
            if (mPowerConnectionReceiver == null)
            {
                mPowerConnectionReceiver = new PowerConnectionReceiver();
                if (mBatteryChangedIntentFilter == null)
                {
                    mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                }
                context.registerReceiver(mPowerConnectionReceiver, mBatteryChangedIntentFilter);
            }
            // The name is stored even when the receiver was already registered, but not if
            // registration threw.
            mBatteryInfoGameObjectName = gameObjectName;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"OnRegiesterBatteryInfoReceiver, Exception: " + e.toString());
            }
        }
    }

    /**
     * Targets one explicit package and activity. If that component is missing, startActivity
     * throws ActivityNotFoundException, which is only logged; no other browser is tried.
     */
    public static void OpenBrowser(Activity activity, String url, String packageName, String activityFullName)
    {
        try
        {
            // 调起特定浏览器
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setClassName pins the intent to that component and skips the system chooser.
            intent.setClassName(packageName, activityFullName);
            activity.startActivity(intent);
        }
        catch (Throwable throwable)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"OpenBrowser, error: " + throwable.toString());
            }
        }
    }

    /**
     * Reports the call, then sends tag 3000 to the Unity activity class through SendTag2Activity.
     * Each step has its own try, so a reporting failure still lets the tag be sent.
     */
    public static void ReStart(Activity activity, int delay)
    {
        Log.d(TAG, "ReStart, delay: " + delay);

        try
        {
            HashMap<String, String> mainHashMap = new HashMap<String, String>();
            mainHashMap.put("className", AndroidUtile.class.toString());
            mainHashMap.put("methodName", "ReStart");
            mainHashMap.put("rank", "className,methodName");
            SDKReportClient.MUFSend("Java", mainHashMap);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "ReStart, Throwable 1: " + e.toString());
        }

        try
        {
            MobaGameMainActivity.SendTag2Activity(activity, 3000, MobaGameUnityActivity.class);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "ReStart, Throwable 2: " + e.toString());
        }
    }

    /**
     * Mirrors the listeners given to NetworkStateReceiver so that each pair of object and method
     * is added only once and the same instance can be found again for removal.
     */
    private static List<NetworkStateChangedCallback> mNetworkStateChangedCallbackList = new ArrayList<>();
    /**
     * A pair that is already registered is ignored, and names are compared by exact string
     * content.
     */
    public static void RegisterNetworkStateChangedCallback(Context context, String gameObjectName, String methodName)
    {
        if ((gameObjectName == null) || gameObjectName.isEmpty())
        {
            return;
        }
        if ((methodName == null) || methodName.isEmpty())
        {
            return;
        }

        boolean exist = false;
        for (int i = 0; i < mNetworkStateChangedCallbackList.size(); i++)
        {
            NetworkStateChangedCallback callback = mNetworkStateChangedCallbackList.get(i);
            if (callback.GetGameObjectName().contentEquals(gameObjectName) && callback.GetMethodName().contentEquals(methodName))
            {
                exist = true;
                break;
            }
        }
        if (exist)
        {
            return;
        }

        NetworkStateChangedCallback callback = new NetworkStateChangedCallback(gameObjectName,methodName);
        mNetworkStateChangedCallbackList.add(callback);
        // The list and the receiver are updated together so they hold the same set of callbacks.
        NetworkStateReceiver.AddListener(callback);
    }

    /**
     * Runs the command with Runtime.exec on a new thread, reads standard output to its end, and
     * sends the text, one newline after each line, to Unity. Standard error is not read.
     * Runtime.exec(String) splits the command on whitespace and uses no shell, so pipes and quotes
     * are passed literally.
     */
    public static void RuntimeExecAsync(Context context, final String command, final String gameObjectName, final String methodName)
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                Process process = null;
                BufferedReader successResult = null;
                StringBuffer sb = new StringBuffer();
                try {
                    String s = null;
                    // If exec or reading fails, the output gathered so far, possibly empty, is
                    // still sent below.
                    process = Runtime.getRuntime().exec(command);
                    successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    while ((s = successResult.readLine()) != null) {
                        sb.append(s).append("\n");
                    }

                } catch (Throwable throwable) {
                    if (Utile.isDebug())
                    {
                        Utile.LogWarn(TAG,"RuntimeExecAsync, command: " + command + ", error: " + throwable.toString());
                    }
                }

                if (process != null)
                {
                    // destroy runs only after standard output has reached its end or reading
                    // failed.
                    process.destroy();
                }

                String result = sb.toString();
                if ((gameObjectName != null) && !gameObjectName.isEmpty())
                {
                    if ((methodName != null) && !methodName.isEmpty())
                    {
                        UnityPlayer.UnitySendMessage(gameObjectName, methodName, result);
                    }
                }
            }
        };
        thread.setName("MobaGame-AndroidUtile-RuntimeExecAsync");
        thread.start();
    }

    public static void SetDebug(boolean value)
    {
        Utile.SetDebug(value);
    }

    /**
     * Saves the video path in the private preference file under the key path, and in
     * MyVideoWallpaperService's static setter. It then opens the system live-wallpaper screen with
     * that service preselected. true means only that the screen was launched, not that the user
     * applied the wallpaper.
     */
    public static boolean SetLiveWallpaper(Activity activity, String videoPath)
    {
        boolean result = false;
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG,"SetLiveWallpaper, activity: " + activity + "    videoPath:" + videoPath);
        }

        try
        {
            ComponentName cn = new ComponentName(activity.getPackageName(), MyVideoWallpaperService.class.getName());
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
            // apply() writes the preference to disk asynchronously and does not report write
            // errors.
            activity.getSharedPreferences("__Muf_Live_Wallpaper__", Activity.MODE_PRIVATE).edit().putString("path", videoPath).apply();
            MyVideoWallpaperService.setVideoPath(videoPath);
            activity.startActivity(intent);
            result = true;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"SetLiveWallpaper, Throwable: " + e.toString());
            }
        }

        return result;
    }

    /**
     * Builds and shows the dialog directly, so it must be called on a thread with a Looper,
     * normally the UI thread. A null activity returns before anything is built.
     */
    public static void ShowAlertRestart(final Activity activity, String sTitle, String sContent, String sButtonTitle)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG,"ShowAlertRestart, sTitle: " + sTitle + "    sContent:" + sContent + "    sButtonTitle:" + sButtonTitle);
        }

        if (activity == null)
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(sTitle).setMessage(sContent);
        builder.setPositiveButton(sButtonTitle, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG,"ShowAlertRestart, Restarting application...");
                }
                ReStart(activity, 20);
            }
        });
        // The dialog cannot be dismissed with back or by tapping outside, so the button, which
        // calls ReStart with delay 20, is the only way out.
        builder.setCancelable(false).show();
    }

    public static void UNLock()
    {
        Utile.WakeUnLock();
    }

    /**
     * Searches for the stored instance with the same pair, because
     * NetworkStateReceiver.RemoveListener is given that exact object. A pair that was never
     * registered returns with no effect.
     */
    public static void UnRegisterNetworkStateChangedCallback(Context context, String gameObjectName, String methodName)
    {
        if ((gameObjectName == null) || gameObjectName.isEmpty())
        {
            return;
        }
        if ((methodName == null) || methodName.isEmpty())
        {
            return;
        }

        NetworkStateChangedCallback callback = null;
        for (int i = 0; i < mNetworkStateChangedCallbackList.size(); i++)
        {
            callback = mNetworkStateChangedCallbackList.get(i);
            if (callback.GetGameObjectName().contentEquals(gameObjectName) && callback.GetMethodName().contentEquals(methodName))
            {
                break;
            }
            // Reset on every non-matching pass, so callback is non-null after the loop only when a
            // match caused the break.
            callback = null;
        }
        if (callback == null)
        {
            return;
        }

        mNetworkStateChangedCallbackList.remove(callback);
        NetworkStateReceiver.RemoveListener(callback);
    }

    // 加锁防止休眠
    public static void WakeLock(Context context)
    {
        Utile.WakeLock(context);
    }

    /**
     * Writes two lowercase hex digits per byte and then uppercases the whole string. Negative
     * bytes are formatted as unsigned, so (byte) -1 gives FF.
     */
    private static String bytesToHex(byte[] bytes)
    {
        StringBuilder result = new StringBuilder();
        for (byte item : bytes)
        {
            result.append(String.format("%02x", item));
        }
        return result.toString().toUpperCase();
    }

    /**
     * True for user-installed apps and for system apps that have an update installed; false only
     * for system apps without an update.
     */
    public static boolean filterApp(final ApplicationInfo info)
    {
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
        {
            return true;
        }
        else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
        {
            return true;
        }
        return false;
    }

    public static String getAndroidBuildVersion()
    {
        String sResult = "";
        try
        {
            // Build.ID is the build label, not the release number; getAndroidVersion returns the
            // release.
            sResult = android.os.Build.ID;
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", getAndroidVersion, error: " + err.toString());
            }
        }
        return sResult;
    }

    public static String getAndroidVersion()
    {
        String sResult = "";
        try
        {
            sResult = android.os.Build.VERSION.RELEASE;
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", getAndroidVersion, error: " + err.toString());
            }
        }
        return sResult;
    }

    public static int getAndroidVersionCode()
    {
        int sResult = 0;
        try
        {
            // SDK_INT is the API level, for example 28 on Android 9.
            sResult = android.os.Build.VERSION.SDK_INT;
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,", getAndroidVersionCode, error: " + err.toString());
            }
        }
        return sResult;
    }

    public static String getCountry()
    {
        String sResult = "";
        try
        {
            // Reads the process's default locale; a locale with no region gives an empty string.
            sResult = Locale.getDefault().getCountry();
        }
        catch (Throwable err)
        {
        }
        return sResult;
    }

    public static String getCurrentLanguage()
    {
        String sResult = "";
        try
        {
            // Reads the default locale's language code, such as en.
            sResult = Locale.getDefault().getLanguage();
        }
        catch (Throwable err)
        {
        }
        return sResult;
    }

    /**
     * Reads the whole body and appends a newline after every line, the last one included, so a
     * body of ok becomes ok followed by one newline. CR LF line ends come out as single newlines.
     * Any failure returns the text read so far, and HttpVerify disconnects the connection
     * afterwards.
     */
    public static String getHttpConnectionResult(HttpURLConnection connection, String charsetName)
    {
        BufferedReader br = null;
        String str = null;

        StringBuffer buffer = new StringBuffer();

        try
        {
            // 从服务器获得一个输入流并读取
            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = null;
            // Uses the named charset when one is given and the platform default otherwise. An
            // unknown name throws UnsupportedEncodingException, which is caught, so the result is
            // empty.
            if ((charsetName != null) && !charsetName.isEmpty())
            {
                inputStreamReader = new InputStreamReader(inputStream, charsetName);
            }
            else
            {
                inputStreamReader = new InputStreamReader(inputStream);
            }
            br = new BufferedReader(inputStreamReader);
            while ((str = br.readLine()) != null)
            {
                buffer.append(str);
                buffer.append("\n");
            }
        }
        catch (Throwable throwable)
        {
            if (Utile.isDebug())
            {
                Utile.LogWarn(TAG,"getHttpConnectionResult, read buffer error: " + throwable.toString());
            }
        }

        return buffer.toString();
    }

    /**
     * Fills MediaStore image columns by their raw names. The context argument plays no part in the
     * values.
     */
    public static ContentValues getImageContentValues(Context context, File file, long dateTaken)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", file.getName());
        contentValues.put("_display_name", file.getName());
        contentValues.put("mime_type", "image/jpeg");
        contentValues.put("datetaken", Long.valueOf(dateTaken));
        // datetaken stays in milliseconds while date_modified and date_added are in seconds; for
        // example, 5000 ms becomes 5.
        contentValues.put("date_modified", Long.valueOf(dateTaken / 1000));
        contentValues.put("date_added", Long.valueOf(dateTaken / 1000));
        contentValues.put("orientation", Integer.valueOf(0));
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("_size", Long.valueOf(file.length()));
        return contentValues;
    }

    /**
     * Returns the id of whichever thread calls it, cast to int; it is the main thread's id only
     * when called from there.
     */
    public static int getMainThreadID()
    {
        int sResult = 0;
        try
        {
            // 当前线程的ID
            sResult = (int) Thread.currentThread().getId();
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"localSocket:getMainThreadID,error" + err.toString());
            }
        }
        return sResult;
    }

    public static String getManufacturer()
    {
        String sResult = "";
        try
        {
            sResult = android.os.Build.MANUFACTURER;
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"localSocket:getManufacturer,error" + err.toString());
            }
        }
        return sResult;
    }

    /**
     * Reads only cpu0's maximum frequency, so faster cores numbered higher are not seen;
     * GetMaxCpusFreq scans every core. If the file cannot be read, the method returns 1600000.
     */
    public static int getMaxCpuFreq()
    {
        int maxFreq = 1600000;
        String line = "";

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String filename = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        try
        {
            fileReader=new FileReader(filename);
            bufferedReader = new BufferedReader(fileReader);
            // An empty file makes readLine return null. The exception from trim lands in the
            // Throwable branch and leaves the fallback value.
            line = bufferedReader.readLine().trim();
            maxFreq = Integer.parseInt(line);
        }
        catch (FileNotFoundException e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"getMaxCpuFreq, FileNotFoundException: " + e.toString());
            }
        }
        catch (IOException e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"getMaxCpuFreq, IOException: " + e.toString());
            }
        }
        catch (Throwable throwable)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"getMaxCpuFreq, Throwable: " + throwable.toString());
            }
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (Throwable throwable)
                {
                }
            }

            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch (Throwable e)
                {
                }
            }
        }

        return maxFreq;
    }

    public static String getNetworkOperatorName(Activity activity)
    {
        String sResult = "";
        try
        {
            // Returns an empty string when the telephony service is unavailable or the call
            // throws.
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            /** 运营商名称 **/
            sResult = telephonyManager.getNetworkOperatorName();
        }
        catch (Throwable err)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"localSocket:getNetworkOperatorName,error" + err.toString());
            }
        }
        return sResult;
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or 1 if failed to get result
     */
    public static int getNumberOfCPUCores()
    {
        int cores;
        try
        {
            // Counts cpuN entries through CPU_FILTER. listFiles returns null when the directory
            // cannot be listed, and the resulting NullPointerException is caught, so the method
            // returns 1.
            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        }
        catch (SecurityException e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"getNumberOfCPUCores, SecurityException: " + e.toString());
            }
            cores = 1;
        }
        catch (NullPointerException e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"getNumberOfCPUCores, NullPointerException: " + e.toString());
            }
            cores = 1;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"getNumberOfCPUCores, Throwable: " + e.toString());
            }
            cores = 1;
        }
        return cores;
    }

    /**
     * Works like getImageContentValues but uses video/mp4, has no orientation column, and adds
     * duration in milliseconds plus the width and height.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long dateTaken, int duration, int w, int h)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", file.getName());
        contentValues.put("_display_name", file.getName());
        contentValues.put("mime_type", "video/mp4");
        contentValues.put("datetaken", Long.valueOf(dateTaken));
        contentValues.put("date_modified", Long.valueOf(dateTaken / 1000));
        contentValues.put("date_added", Long.valueOf(dateTaken / 1000));
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("_size", Long.valueOf(file.length()));
        // A duration of 0 or less, as when updateVideo could not read it, leaves the column unset.
        if (duration > 0)
        {
            contentValues.put("duration", Long.valueOf(duration));
        }
        contentValues.put("width", Long.valueOf(w));
        contentValues.put("height", Long.valueOf(h));
        return contentValues;
    }

    /**
     * 获取目录下 mp4 视频的时长
     */
    public static String getVideoDuration(Activity activity, String path)
    {
        String fileInfo = "";
        try
        {
            // 设置文件过滤类型
            FilenameFilter filter = new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    // Accepts names whose extension is exactly .mp4, case-sensitive, and whose dot
                    // is not the first character, so a.MP4 and .mp4 are both rejected.
                    return (name.lastIndexOf('.') > 0 && name.substring(name.lastIndexOf('.')).equals(".mp4"));
                }
            };
            File saveDir = new File(path);
            // listFiles returns null for a missing or unreadable directory. The resulting
            // NullPointerException is caught below, so the result is an empty string.
            File[] files = saveDir.listFiles(filter);
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isFile() && files[i].length() > 0)
                {
                    try
                    {
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        retr.setDataSource(files[i].getAbsolutePath());
                        String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // Each entry is name|durationMs&, for example a.mp4|5230&b.mp4|1200&, with
                        // a trailing ampersand. A file that cannot be read is skipped, and a
                        // missing duration appears as the text null.
                        fileInfo += files[i].getName() + "|" + time + "&";
                    }
                    catch (Throwable throwable)
                    {
                    }
                }
            }
            return fileInfo;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"getVideoDuration,error save img" + e.toString());
            }
        }

        return fileInfo;
    }

    /**
     * Divides by density and rounds half up. Example: 75 px at density 2.75 gives 27.27, plus 0.5
     * is 27.77, truncated to 27.
     */
    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    // 发送邮件
    public static void sendEmail(String mailto, String mailbody, Activity activity)
    {
        try
        {
            // Adds the mailto: prefix, so callers pass a bare address. ACTION_SENDTO with a mailto
            // URI offers only apps that handle mail.
            mailto = "mailto:" + mailto;
            Uri uri = Uri.parse(mailto);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_TEXT, mailbody);
            activity.startActivity(intent);
        }
        catch (Throwable throwable)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"sendEmail, error: " + throwable.toString());
            }
        }
    }

    /**
     * Inserts a MediaStore image row built by getImageContentValues, then asks the media scanner
     * to index the same file. Errors are only logged.
     */
    public static void udpateMedia(Activity activity, String filePath)
    {
        try
        {
            File picture = new File(filePath);
            ContentResolver contentResolver = activity.getContentResolver();
            ContentValues contentValues = getImageContentValues(activity, picture, System.currentTimeMillis());
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            // The broadcast gives the media scanner a file URI for the same path.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(picture));
            activity.sendBroadcast(intent);

        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG,"updateVideo,error" + e.toString());
            }
        }
    }

    /**
     * Reads duration, width and height from the video, defaulting to 0 ms and 640x640. It saves a
     * frame as <filePath>.jpg at JPEG quality 100, then inserts a MediaStore video row. With a
     * null path it does nothing.
     */
    public static void updateVideo(Activity activity, String filePath, final String gameObjectName, final String methodName)
    {
        // 获取视频时长及宽高
        int nVideoDuration = 0;
        int nVideoHeight = 640;
        int nVideoWidth = 640;
        if (filePath != null)
        {
            MediaMetadataRetriever retriever = null;
            try
            {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                // The three parses share one try, so a missing or unparsable duration also leaves
                // width and height at their defaults.
                try
                {
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    nVideoDuration = Integer.parseInt(time);
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    nVideoWidth = Integer.parseInt(width);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    nVideoHeight = Integer.parseInt(height);
                }
                catch (NumberFormatException throwable)
                {
                }

                // 获取视频帧图片并保存
                Bitmap bitmap = retriever.getFrameAtTime();
                // The thumbnail goes next to the video, with .jpg added to the full file name, so
                // clip.mp4 gives clip.mp4.jpg.
                File file = new File(filePath + ".jpg");

                FileOutputStream out = new FileOutputStream(file);
                try
                {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                }
                finally
                {
                    // Closing in finally releases the stream even if compress or flush throws.
                    out.close();
                }
            }
            catch (Throwable e)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG,"updateVideo,error save img" + e.toString());
                }
            }
            finally
            {
                if (retriever != null)
                {
                    try
                    {
                        // Released in finally whatever happened above; a failure to release is
                        // ignored.
                        retriever.release();
                    }
                    catch (Throwable throwable)
                    {
                    }
                }
            }
        }

        // The MediaStore insert runs even when thumbnail extraction failed, using whatever
        // metadata was read before the failure.
        if (filePath != null)
        {
            try
            {
                File picture = new File(filePath);
                ContentResolver contentResolver = activity.getContentResolver();
                ContentValues contentValues = getVideoContentValues(activity, picture, System.currentTimeMillis(), nVideoDuration, nVideoWidth, nVideoHeight);
                contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            catch (Throwable e)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG,"updateVideo,save xiangce error" + e.toString());
                }
            }
        }
    }

    /**
     * 获取当前进程名<br>
     */
    public static String getProcessName(Context context)
    {
        // A null context returns null, and so does a run in which no listed process matches this
        // pid.
        if (context == null)
        {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by this process's pid so that secondary processes, which share the package, get
        // their own name back.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses())
        {
            if (processInfo.pid == android.os.Process.myPid())
            {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * From API 28, WebView does not allow one data directory to be shared by several processes of
     * an app. Every process whose name differs from the package name therefore gets its process
     * name as a directory suffix. This must run before any WebView is created in that process.
     */
    public static void webviewSetPath(Context context)
    {
        // 9.0 以上对非主进程的 WebView 私有数据目录进行隔离
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            String processName = getProcessName(context);
            // The main process is named after the package and keeps the unsuffixed directory.
            if (!context.getPackageName().equals(processName))
            {
                try
                {
                    WebView.setDataDirectorySuffix(processName);
                }
                catch (Exception ignored)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG,"webviewSetPath, Exception : " + ignored.toString());
                    }
                }
            }
        }
    }

    /**
     * Writes the string to the shared client socket and returns false when the socket is not
     * connected or the write fails. No length prefix or delimiter is added, so the reader must
     * split messages itself.
     */
    public static boolean writeLocalSocket(String data) throws IOException
    {
        try
        {
            if (!localSocket.isConnected()) return false;
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            localSocket.getOutputStream().write(data.getBytes());
            return true;
        }
        catch (IOException e)
        {
            if (Utile.isDebug())
            {
                Utile.LogWarn(TAG,"localSocket:writeLocalSocket,error" + e.toString());
            }
            return false;
        }
    }

}
