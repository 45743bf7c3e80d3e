package com.bytedance.hades.downloader.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.api.DownloaderDepend;
import com.bytedance.hades.downloader.api.data.DownloadConfig;
import com.bytedance.hades.downloader.api.data.DownloadInfo;
import com.bytedance.hades.downloader.api.data.DownloadMultiConfig;
import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.hades.downloader.impl.notification.DownloadNotificationManager;
import com.bytedance.hades.downloader.impl.notification.NotificationInfo;
import com.bytedance.hades.downloader.impl.notification.NotificationListener;
import com.bytedance.hades.downloader.impl.okhttp.OKHttpDownloadConnection;
import com.bytedance.hades.downloader.impl.util.AppStatusManager;

import hades.downloader.DeviceInfoReceiver;
import hades.downloader.AppSwitchListener;
import hades.downloader.ThreadPriorityUtils;
import hades.downloader.NetworkChangeReceiver;
import hades.downloader.NetworkUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderImpl extends Downloader {

    public static class DownloadRegistry {
        //download listener
        public static final ConcurrentHashMap<Integer, IDownloadListener> downloadListeners = new ConcurrentHashMap<>();
        //multi download listener
        public static final ConcurrentHashMap<Integer, IDownloadMultiListener> multiDownloadListeners = new ConcurrentHashMap<>();
        //parent task id
        public static final ConcurrentHashMap<Integer, Integer> taskParentMap = new ConcurrentHashMap<>();
        //task_id -> {child_task_id_1, child_task_id_2, ...}
        public static final ConcurrentHashMap<Integer, Set<Integer>> childTaskIds = new ConcurrentHashMap<>();
        //notification info map
        public static final ConcurrentHashMap<Integer, NotificationInfo> notificationInfos = new ConcurrentHashMap<>();
        //download info
        public static final ConcurrentHashMap<Integer, DownloadInfo> downloadInfos = new ConcurrentHashMap<>();
        //multi download info
        public static final ConcurrentHashMap<Integer, DownloadMultiInfo> multiDownloadInfos = new ConcurrentHashMap<>();
        // 主线程Handler
        public static final Handler mainHandler = new Handler(Looper.getMainLooper());
        //notification listener map
        public static final ConcurrentHashMap<Integer, NotificationListener> notificationListeners = new ConcurrentHashMap<>();
    }

    public final Context appContext;
    public final DownloaderDepend depend;
    public Integer lastTaskId = null;
    public int lastState = -1;
    public long lastBytes = -1L;

    public static volatile DownloaderImpl instance;

    public DownloaderImpl(DownloaderDepend depend) {
        this.depend = depend;
        // appContext must be assigned before initGlobal runs, because initGlobal reads this field.
        // The application context is kept so that no Activity is held.
        this.appContext = depend.getContext().getApplicationContext();
        DownloadComponentManager.setAppContext(appContext);
        // Every native method, including globalInit below, needs the library to be loaded. When
        // canLoadSo() is false, nothing is loaded here, so the native methods rely on the library
        // being loaded by other means.
        if (depend.canLoadSo()) {
            if (!TextUtils.isEmpty(depend.getHadesSoPath())) {
                System.load(depend.getHadesSoPath());
            } else {
                System.loadLibrary("hades");
            }
        } else {
            Log.i("Hades-J", "init, depend can't load so");
        }
        initGlobal(appContext, depend.getAppId(), depend.getAppChannel(),
                depend.getDeviceId(), depend.getDownloadSetting(), depend.getServerRegion());
    }

    /**
     * @param depend 外部依赖
     */
    public static void init(DownloaderDepend depend) {
        Objects.requireNonNull(depend);
        // Double-checked locking on the volatile field means only the first init builds the
        // instance. Later calls with a different depend are ignored.
        if (instance == null) {
            synchronized (DownloaderImpl.class) {
                if (instance == null) {
                    instance = new DownloaderImpl(depend);
                }
            }
        }
    }

    public static DownloaderImpl getInstance() {
        if (instance == null) {
            synchronized (DownloaderImpl.class) {
                if (instance == null) {
                    // getInstance never returns null. Calling it before init throws.
                    throw new IllegalStateException("init not called!");
                }
            }
        }
        return instance;
    }

    public static boolean isInitialized() {
        if (instance != null) {
            return true;
        }
        synchronized (DownloaderImpl.class) {
            return instance != null;
        }
    }


    /**
     * A fixed Java-side string, separate from the native getSdkVersion().
     */
    static public String getApiVersion() {
        return "1.15.0.5.lite";
    }

    @Override
    public native String getSdkVersion();


    @Override
    public int create(DownloadConfig config) {
        if (null == config) {
            return -1;
        }
        // The listener is keyed by the id that the native call returns, so it can only be
        // registered after that call. -1 is the failure id for a null config.
        int taskId = create(config.toJsonStr());
        IDownloadListener iDownloadListener = config.getDownloadListener();
        if (iDownloadListener != null) {
            DownloadRegistry.downloadListeners.put(taskId, iDownloadListener);
        }
        return taskId;
    }

    @Override
    public int download(DownloadConfig config) {
        if (null == config) {
            return -1;
        }
        int taskId = download(config.toJsonStr());
        if (config.getDownloadListener() != null) {
            DownloadRegistry.downloadListeners.put(taskId, config.getDownloadListener());
        }
        return taskId;
    }

    @Override
    public int create(DownloadMultiConfig config) {
        if (config == null) {
            return -1;
        }

        List<DownloadConfig> configList = config.getConfigList();
        // An empty config list returns -1 without calling into native code.
        if (configList.isEmpty()) {
            return -1;
        }
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < configList.size(); i++) {
                array.put(configList.get(i).toJson());
            }
            // All child configs go to native code as one JSON array. Both listeners are keyed by
            // the parent id that comes back. Child events reach the single listener through
            // taskParentMap once notifyMultiTaskId has run.
            int taskId = createMulti(array.toString(), config.isShowNotification(), config.getNotificationName(), config.isAutoResume());
            IDownloadListener iDownloadListener = config.getDownloadListener();
            if (iDownloadListener != null) {
                DownloadRegistry.downloadListeners.put(taskId, iDownloadListener);
            }
            IDownloadMultiListener iDownloadMultiListener = config.getDownloadMultiListener();
            if (iDownloadMultiListener != null) {
                DownloadRegistry.multiDownloadListeners.put(taskId, iDownloadMultiListener);
            }
            return taskId;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return -1;
    }

    @Override
    public int downloadMulti(DownloadMultiConfig config) {
        if (config == null) {
            return -1;
        }

        List<DownloadConfig> configList = config.getConfigList();
        if (configList.isEmpty()) {
            return -1;
        }

        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < configList.size(); i++) {
                array.put(configList.get(i).toJson());
            }
            int taskId = downloadMulti(array.toString(), config.isShowNotification(), config.getNotificationName(), config.isAutoResume());
            IDownloadListener iDownloadListener = config.getDownloadListener();
            if (iDownloadListener != null) {
                DownloadRegistry.downloadListeners.put(taskId, iDownloadListener);
            }
            IDownloadMultiListener iDownloadMultiListener = config.getDownloadMultiListener();
            if (iDownloadMultiListener != null) {
                DownloadRegistry.multiDownloadListeners.put(taskId, iDownloadMultiListener);
            }
            return taskId;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return -1;
    }

    @Override
    public void registerDownloadListener(int id, IDownloadListener listener) {
        DownloadRegistry.downloadListeners.put(id, listener);
    }

    @Override
    public void registerDownloadMultiListener(int id, IDownloadMultiListener listener) {
        DownloadRegistry.multiDownloadListeners.put(id, listener);
    }

    @Override
    public void unRegisterDownloadListener(int id) {
        DownloadRegistry.downloadListeners.remove(id);
    }

    @Override
    public void unRegisterDownloadMultiListener(int id) {
        DownloadRegistry.multiDownloadListeners.remove(id);
    }

    // static entry that initializes the instance from a context and a JSON config
    @SuppressWarnings("unused")
    private static void selfInit(Object context, String config) {
        // Throws ClassCastException if the argument is not a Context.
        unityInitInstance((Context) context, config);
    }

    private static void unityInitInstance(Context context, String config) {
        try {
            final Context appCtx = context.getApplicationContext();
            // Missing keys fall back to the defaults below. canLoadSo is true unless the value is
            // an int other than 1. Malformed JSON is printed and init is skipped, so getInstance
            // then throws.
            JSONObject json = new JSONObject(config);
            final String appId = json.optString("appId", "");
            final String appChannel = json.optString("appChannel", "");
            final String deviceId = json.optString("deviceId", "");
            final int serverRegion = json.optInt("serverRegion", 0);
            final String downloadSetting = json.optString("downloadSetting", "");
            final boolean canLoadSo = json.optInt("canLoadSo", 1) == 1;
            final String hadesSoPath = json.optString("hadesSoPath", "");

            DownloaderImpl.init(new DownloaderDepend() {
                @Override
                public Context getContext() {
                    return appCtx;
                }

                @Override
                public String getAppId() {
                    return appId;
                }

                @Override
                public String getAppChannel() {
                    return appChannel;
                }

                @Override
                public String getDeviceId() {
                    return deviceId;
                }

                @Override
                public int getServerRegion() {
                    return serverRegion;
                }

                @Override
                public String getDownloadSetting() {
                    return downloadSetting;
                }

                @Override
                public boolean canLoadSo() {
                    return canLoadSo;
                }

                @Override
                public String getHadesSoPath() {
                    return hadesSoPath;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void initGlobal(Context context, String appId, String appChannel, String deviceId, String downloadSetting, int serverRegion) {
        String packageName = context.getPackageName();
        String versionCode;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // If the package lookup fails, versionCode falls back to "".
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Throwable e) {
            e.printStackTrace();
            versionCode = "";
        }

        File downloadFile = null;
        try {
            downloadFile = context.getExternalFilesDir("download");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // When the external files dir is unavailable, the path is built by hand under the shared
        // external storage root, ending in "/Android/data/<package>/files/download".
        String downloadSaveDir = (downloadFile != null) ? downloadFile.getPath() : (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + appContext.getPackageName() + "/files/download");

        String brand = Build.BRAND;
        String model = Build.MODEL;
        int sdkVersion = Build.VERSION.SDK_INT;
        //获取deviceId
        String originDeviceId = deviceId;
        // An empty deviceId is replaced by the value stored in the "applog_stats" preferences,
        // which may also be empty.
        if (TextUtils.isEmpty(originDeviceId)) {
            originDeviceId = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE)
                    .getString("device_id", "");
        }
        globalInit(appId, context.getPackageName(), versionCode, appChannel, originDeviceId, context.getFilesDir().getPath(), downloadSaveDir, downloadSetting, serverRegion, brand, model, sdkVersion);

        // Only while no device id is known, register for the update broadcast, then read the
        // preferences once more. That second read covers an id written between the first read and
        // the registration.
        if (TextUtils.isEmpty(originDeviceId)) {
            IntentFilter intentFilter = new IntentFilter("GSDK_deviceInfo_update_notification");
            BroadcastReceiver deviceIdReceiver = new DeviceInfoReceiver(this);
            LocalBroadcastManager.getInstance(context).registerReceiver(deviceIdReceiver, intentFilter);
            //检查是否在broadcast注册之前已经获取到了deviceid
            updateDeviceIdFromPrefs(context, deviceIdReceiver);
        }

        IntentFilter ifilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // This registration happens once per instance, because initGlobal runs only from the
        // constructor.
        context.registerReceiver(new NetworkChangeReceiver(), ifilter);
        //初始化AppStatusManager
        AppStatusManager.getInstance().init(context);
        //注册AppSwitchListener
        AppStatusManager.getInstance().registerAppSwitchListener(new AppSwitchListener(this));
    }

    public final void updateDeviceIdFromPrefs(Context context, BroadcastReceiver deviceIdReceiver) {
        String did = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE)
                .getString("device_id", "");
        // The receiver is unregistered only when an id is found. Otherwise it stays registered and
        // waits for the broadcast.
        if (!TextUtils.isEmpty(did)) {
            updateDeviceId(did);
            //did更新完成后需要unregister上面的receiver
            LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceIdReceiver);
        }
    }

    // 本类中定义，虚拟机调用 C++
    private native int globalInit(String appId, String appName, String versionCode, String channelName, String deviceId, String appDir, String downloadDir, String downloadSettings, int serverRegion, String brand, String model, int sdkVersion);

    private native int download(String conf);

    private native int create(String conf);

    private native int createMulti(String conf, boolean showNotification, String notificationName, boolean autoResume);

    private native int downloadMulti(String conf, boolean showNotification, String notificationName, boolean autoResume);

    @Override
    public native void pause(int taskId);

    @Override
    public native void start(int taskId);

    @Override
    public native void cancel(int taskId, boolean removeFiles);

    @Override
    public native boolean isDownloading(int taskId);

    @Override
    public native void setOnlyWifi(int taskId, boolean onlyWifi);

    @Override
    public void setThrottleNetSpeed(int taskId, int speed) {
        // The short form uses netType 0 and mode true.
        setThrottleNetSpeed(taskId, speed, 0, true);
    }

    @Override
    public native void setThrottleNetSpeed(int taskId, int speed, int netType, boolean mode);

    public native String getProperty(int mainType, int subType1, int subType2);

    @Override
    public native void setLogPriority(int priority);

    @Override
    public native int getDownloadId(String requestId, String urlTag, String sceneTag, String userTag);

    // C++ 调用本类中的方法，转发事件到 java
    private void notifyDownloadStatusFromNative(int taskId, int status, long curBytes, int speedBps, long totalBytes) {
        //get the download info, create if it doesn't exist yet
        ConcurrentHashMap<Integer, DownloadInfo> downloadInfoMap = DownloadRegistry.downloadInfos;
        // Called from native code for every status change. The first report for a task creates its
        // cached DownloadInfo, and success or cancel removes it again. Status is set before speed
        // and bytes, and all of them are set before dispatch.
        DownloadInfo info = downloadInfoMap.get(taskId);
        if (info == null) {
            info = new DownloadInfo();
            info.setId(taskId);
            info.setStatus(status);
            downloadInfoMap.put(taskId, info);
        } else {
            info.setStatus(status);
        }
        info.setTransientSpeed(speedBps);
        info.setCurBytes(curBytes);
        info.setTotalBytes(totalBytes);

        dispatchDownloadEvent(taskId, status, info);
    }

    @SuppressWarnings("unused")
    private void notifyMultiDownloadStatusFromNative(int taskId, int status, long curBytes, int speedBps, long totalBytes) {
        ConcurrentHashMap<Integer, DownloadMultiInfo> downloadMultiInfoMap = DownloadRegistry.multiDownloadInfos;
        DownloadMultiInfo info = downloadMultiInfoMap.get(taskId);
        if (info == null) {
            info = new DownloadMultiInfo();
            info.setId(taskId);
            info.setStatus(status);
            downloadMultiInfoMap.put(taskId, info);
        } else {
            info.setStatus(status);
        }
        info.setTransientSpeed(speedBps);
        info.setCurBytes(curBytes);
        info.setTotalBytes(totalBytes);
        dispatchMultiDownloadEvent(taskId, status, info);
    }

    /**
     * Called from native code with child ids joined by underscores. Empty segments are skipped, so
     * "12_13_" maps 12 and 13 to taskId and stores {12, 13}. A non-numeric segment throws
     * NumberFormatException. If no ids are found, an existing child set is left as it is.
     */
    @SuppressWarnings("unused")
    private void notifyMultiTaskId(int taskId, String childTaskIds) {
        String[] segments = childTaskIds.split("_");
        Set<Integer> children = new HashSet<>();
        for (int i = 0; i < segments.length; i++) {
            if (!TextUtils.isEmpty(segments[i])) {
                int id = Integer.parseInt(segments[i]);
                DownloadRegistry.taskParentMap.put(id, taskId);
                children.add(id);
            }
        }
        if (!children.isEmpty()) {
            DownloadRegistry.childTaskIds.put(taskId, children);
        }
    }

    private native String getDownloadInfoJson(int taskId);

    /**
     * Reads the state from native code, not from the downloadInfos cache, which only holds tasks
     * that have reported events.
     */
    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        String downloadInfoJson = getDownloadInfoJson(downloadId);
        return DownloadInfo.fromJson(downloadInfoJson);
    }

    private native String getDownloadMultiInfoJson(int taskId);

    @Override
    public DownloadMultiInfo getDownloadMultiInfo(int downloadId) {
        String downloadMultiInfoJson = getDownloadMultiInfoJson(downloadId);
        return DownloadMultiInfo.fromJson(downloadMultiInfoJson);
    }

    public native String optSetting(String key1, String key2, int type);

    @SuppressWarnings("unused")
    private String invokeFromNative(String key, String value) {
        return null;
    }

    private native String invoke(String key, String value);

    @SuppressWarnings("unused")
    private long getTotalRxBytes() {
        try {
            // Any throwable is printed, and 0 is returned. The platform call itself can return
            // TrafficStats.UNSUPPORTED.
            return TrafficStats.getTotalRxBytes();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }


    @SuppressWarnings("unused")
    private char getNetworkType() {
        return NetworkUtils.getNetworkType(appContext);
    }

    // C++ 调用本类，转发action 事件给JAVA层
    @SuppressWarnings("unused")
    private void reportEvent(String eventName, String params) {
        try {
            // params must be JSON object text. Parse or reporting failures are printed and not
            // passed on.
            JSONObject eventJson = new JSONObject(params);
            depend.reportEvent(eventName, eventJson);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private native void notifyAppStatusChange(int status);

    private native void updateDeviceId(String deviceId);

    public native void onEvent(String title, String extra);

    @SuppressWarnings("unused")
    private int setCoreThread(int coreThread) {
        // Applies the priority to the calling thread, which is the native thread that made this
        // call.
        int tid = android.os.Process.myTid();
        return ThreadPriorityUtils.setPriority(tid, coreThread);
    }

    public native boolean updateGlobalSetting(String globalSetting);

    /**
     * @param status app status
     */
    public static void dispatchAppStatus(DownloaderImpl downloaderImpl, int status) {
        downloaderImpl.notifyAppStatusChange(status);
    }

    public native void notifyNetworkChange(char state);

    @SuppressWarnings("unused")
    private void createOKHttpDownloadClient(int maxConnection, int connectTimeOut) {
        DownloadComponentManager.createDownloadClient(maxConnection, connectTimeOut);
    }

    @SuppressWarnings("unused")
    private Object createOKHttpDownloadConnection(long id) {
        return new OKHttpDownloadConnection(id);
    }

    /**
     * Routes one native status event to the task's listener and to its notification. A child of a
     * multi-task usually has no listener of its own, so the parent's listener is used through
     * taskParentMap. Registry state is updated on the calling thread, and callbacks run later on
     * the main thread. If there is no listener and notifications are off, nothing is posted.
     */
    public final void dispatchDownloadEvent(int taskId, int status, DownloadInfo info) {
        IDownloadListener iDownloadListener = DownloadRegistry.downloadListeners.get(taskId);
        //if iDownloadListener is null, this download child task in multi-task.
        Integer parentTaskId = null;
        if (iDownloadListener == null) {
            parentTaskId = DownloadRegistry.taskParentMap.get(taskId);
            if (parentTaskId != null) {
                iDownloadListener = DownloadRegistry.downloadListeners.get(parentTaskId);
            }
        }
        // Notification work happens only when the system allows notifications for the app and the
        // task itself asks for one.
        boolean enableNotification = DownloadNotificationManager.getInstance().areNotificationsEnabled(appContext)
                && info.isShowNotification();
        if (iDownloadListener != null || enableNotification) {
            final IDownloadListener finalListener = iDownloadListener;
            NotificationListener notificationListener = null;
            NotificationInfo notificationInfo = null;
            if (enableNotification) {
                ConcurrentHashMap<Integer, NotificationInfo> notificationInfoMap = DownloadRegistry.notificationInfos;
                notificationInfo = notificationInfoMap.get(taskId);
                // fileName, bizType and notificationName are fixed by the first event of a task.
                // status and byte counts are refreshed on every event.
                if (notificationInfo == null) {
                    notificationInfo = new NotificationInfo();
                    notificationInfo.fileName = info.getFileName();
                    // single task
                    notificationInfo.bizType = 0;
                    notificationInfo.notificationName = info.getNotificationName();
                    notificationInfoMap.put(taskId, notificationInfo);
                }
                notificationInfo.status = info.getStatus();
                notificationInfo.curBytes = info.getCurBytes();
                notificationInfo.totalBytes = info.getTotalBytes();
                ConcurrentHashMap<Integer, NotificationListener> notificationListeners = DownloadRegistry.notificationListeners;
                notificationListener = notificationListeners.get(taskId);
                // One NotificationListener is created per task id and reused for all later events.
                // Success and cancel do not remove it.
                if (notificationListener == null) {
                    notificationListener = new NotificationListener(appContext, taskId);
                    notificationListeners.put(taskId, notificationListener);
                }
            }
            final NotificationListener finalNotificationListener = notificationListener;
            final NotificationInfo finalNotificationInfo = notificationInfo;
            final Integer finalParentTaskId = parentTaskId;
            // The runnable captures the same DownloadInfo object that is stored in downloadInfos.
            // A later native update writes to that object, so fields read inside a callback may
            // already hold values from a newer event.
            DownloadRegistry.mainHandler.post(() -> {
                switch (status) {
                    // Status codes: 1 prepare, 2 start, 4 progress, -2 pause, -1 fail, -3 success,
                    // -4 cancel. Any other value is ignored. Prepare has no notification callback,
                    // and it is the point where the single-task path starts the download service.
                    case 1: // prepare
                        if (finalListener != null) {
                            finalListener.OnPrepare(info);
                        }
                        //prepared, start the download service
                        DownloadComponentManager.getDownloadServiceHandler().startService(appContext);
                        break;
                    case 2: // start
                        if (finalListener != null) {
                            finalListener.OnStart(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnStart(finalNotificationInfo);
                        }
                        break;
                    case 4: // progress
                        if (finalListener != null) {
                            finalListener.OnProgress(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnProgress(finalNotificationInfo);
                        }
                        break;
                    case -2: // pause
                        if (finalListener != null) {
                            finalListener.OnPause(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnPause(finalNotificationInfo);
                        }
                        break;
                    case -1: // fail
                        if (finalListener != null) {
                            finalListener.OnFail(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnFail(finalNotificationInfo);
                        }
                        break;
                    case -3: // success
                        if (finalListener != null) {
                            finalListener.OnSuccess(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnSuccess(finalNotificationInfo);
                        }
                        // Success clears the cached info and notification state. The listener
                        // stays registered; only cancel removes it.
                        DownloadRegistry.downloadInfos.remove(taskId);
                        DownloadRegistry.notificationInfos.remove(taskId);
                        break;
                    case -4: // cancel
                        // Cancelling a child removes it from its parent's child set. The parent's
                        // listener is dropped only when the last child is gone. The listener was
                        // captured before this runnable was posted, so OnCancel still reaches it
                        // after the registry entries are removed.
                        if (finalParentTaskId != null) {
                            //this is a single child task of multi-task
                            Set<Integer> children = DownloadRegistry.childTaskIds.get(finalParentTaskId);
                            if (children != null) {
                                children.remove(taskId);
                                if (children.isEmpty()) {
                                    DownloadRegistry.downloadListeners.remove(finalParentTaskId);
                                }
                            }
                        }
                        DownloadRegistry.downloadListeners.remove(taskId);
                        if (finalListener != null) {
                            finalListener.OnCancel(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnCancel(finalNotificationInfo);
                        }
                        DownloadRegistry.downloadInfos.remove(taskId);
                        DownloadRegistry.notificationInfos.remove(taskId);
                        break;
                    default:
                        break;
                }
            });
        }
    }

    /**
     * Same flow as dispatchDownloadEvent, but for the parent of a multi-task. The download service
     * starts on status 2 here, because the multi flow has no prepare case.
     */
    public final void dispatchMultiDownloadEvent(int taskId, int status, DownloadMultiInfo info) {
        IDownloadMultiListener listener = DownloadRegistry.multiDownloadListeners.get(taskId);
        boolean enableNotification = DownloadNotificationManager.getInstance().areNotificationsEnabled(appContext)
                && info.isShowNotification();
        if (listener != null || enableNotification) {
            final NotificationInfo finalNotificationInfo;
            final NotificationListener finalNotificationListener;
            NotificationInfo notificationInfo = null;
            NotificationListener notificationListener = null;
            if (enableNotification) {
                ConcurrentHashMap<Integer, NotificationInfo> notificationInfoMap = DownloadRegistry.notificationInfos;
                notificationInfo = notificationInfoMap.get(taskId);
                // bizType 2 marks a multi-task notification. Unlike the single-task path, no
                // fileName is set.
                if (notificationInfo == null) {
                    notificationInfo = new NotificationInfo();
                    // multi task
                    notificationInfo.bizType = 2;
                    notificationInfo.notificationName = info.getNotificationName();
                    notificationInfoMap.put(taskId, notificationInfo);
                }
                notificationInfo.status = info.getStatus();
                notificationInfo.curBytes = info.getCurBytes();
                notificationInfo.totalBytes = info.getTotalBytes();
                ConcurrentHashMap<Integer, NotificationListener> notificationListeners = DownloadRegistry.notificationListeners;
                notificationListener = notificationListeners.get(taskId);
                if (notificationListener == null) {
                    notificationListener = new NotificationListener(appContext, taskId);
                    notificationListeners.put(taskId, notificationListener);
                }
            }
            finalNotificationInfo = notificationInfo;
            finalNotificationListener = notificationListener;
            DownloadRegistry.mainHandler.post(() -> {
                switch (status) {
                    case 2: // start
                        //start the download service
                        DownloadComponentManager.getDownloadServiceHandler().startService(appContext);
                        if (listener != null) {
                            listener.OnMultiStart(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnStart(finalNotificationInfo);
                        }
                        break;
                    case 4: // progress
                        if (listener != null) {
                            listener.OnMultiProgress(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnProgress(finalNotificationInfo);
                        }
                        break;
                    case -2: // pause
                        if (listener != null) {
                            listener.OnMultiPause(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnPause(finalNotificationInfo);
                        }
                        break;
                    case -1: // fail
                        if (listener != null) {
                            listener.OnMultiFail(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnFail(finalNotificationInfo);
                        }
                        break;
                    case -4: // cancel
                        // info.getId() equals taskId when info comes from
                        // notifyMultiDownloadStatusFromNative, because the id is set to taskId on
                        // creation.
                        if (info != null) {
                            DownloadRegistry.multiDownloadListeners.remove(info.getId());
                        }
                        if (listener != null) {
                            listener.OnMultiCancel(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnCancel(finalNotificationInfo);
                        }
                        DownloadRegistry.multiDownloadInfos.remove(taskId);
                        DownloadRegistry.notificationInfos.remove(taskId);
                        break;
                    case -3: // success
                        if (listener != null) {
                            listener.OnMultiSuccess(info);
                        }
                        if (finalNotificationListener != null) {
                            finalNotificationListener.OnSuccess(finalNotificationInfo);
                        }
                        DownloadRegistry.multiDownloadInfos.remove(taskId);
                        DownloadRegistry.notificationInfos.remove(taskId);
                        break;
                    default:
                        break;
                }
            });
        }
    }
}
