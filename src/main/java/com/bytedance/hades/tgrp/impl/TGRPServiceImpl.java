/*
 * Keeps one process-wide service that starts the downloader library and the native layer, hands
 * out one cached downloader per uid, and turns download events into system notifications. Callers
 * must run init, directly or through selfInit with a JSON string, before getInstance, which never
 * creates the instance. notifyNotificationFromNative reads two settings on first use and then
 * keeps them. It holds one NotificationListener per download id from the first event that
 * qualifies until a success or fail event. obtain and release share the uid-keyed downloaders map.
 */
package com.bytedance.hades.tgrp.impl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.impl.notification.DownloadNotificationManager;
import com.bytedance.hades.downloader.impl.notification.NotificationInfo;
import com.bytedance.hades.downloader.impl.notification.NotificationListener;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;
import com.bytedance.hades.downloader.impl.util.AppStatusManager;
import com.bytedance.hades.tgrp.api.TGRPDepend;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.api.TGRPService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TGRPServiceImpl extends TGRPService {
    /**
     * Written only inside init's lock; volatile so the unlocked null check in init and getInstance
     * sees a fully built object.
     */
    public static volatile TGRPServiceImpl instance = null;

    public final Context appContext;
    public DownloadSetting setting;
    /**
     * Plain HashMap keyed by the int form of a download id; it is only touched inside the
     * synchronized notifyNotificationFromNative.
     */
    public final HashMap<Integer, NotificationListener> listeners = new HashMap<>();
    /**
     * Null until the first event, then fixed for the life of the instance, so later setting
     * changes are not seen here.
     */
    public Integer showNotification = null;
    public Long showBytesThreshold = null;

    /**
     * One downloader per uid; obtain fills it and release empties it.
     */
    public final Map<String, TGRPDownloader> downloaders;

    /**
     * 调用 native 方法
     */
    private native void nativeInitTGRPService();

    private native void nativeSetLogLevel(int level);

    /**
     * Downloader.init runs before the native init. When canLoadSo is false only a log line is
     * written and nativeInitTGRPService is still called.
     */
    public TGRPServiceImpl(TGRPDepend depend) {
        appContext = depend.getContext().getApplicationContext();
        Downloader.init(depend);

        if (!depend.canLoadSo()) {
            Log.i("TGRP", "init, depend can't load so");
        }

        nativeInitTGRPService();

        downloaders = new ConcurrentHashMap<>();
        setting = DownloadSetting.getInstance();
    }

    /**
     * Synchronized so the lazy settings and the listener map stay consistent when events arrive on
     * different threads. Example with the default threshold of 52428800 bytes: total 60 MB with 5
     * MB done leaves 55 MB, so a new listener is made; with 20 MB done only 40 MB remain, so no
     * new one is made, but an existing listener is still used.
     */
    private synchronized void notifyNotificationFromNative(long downloadId, int event,
                                              long curBytes, long totalBytes) {

        NotificationListener listener = null;
        // Only the low 32 bits of the id are used as the map key.
        int downloadIDInt = (int) downloadId;
        if (showNotification == null) {
            showNotification = setting.optInt("show_notification", 2);
        }
        if (showBytesThreshold == null) {
            showBytesThreshold = setting.optLong("show_bytes_threshold", 50 * 1024 * 1024);
        }

        // A notification needs a nonzero show_notification, event 11 or a total at least the
        // threshold, and notifications allowed by the system. It is also suppressed while the app
        // is in the foreground with bit 2 set, so the default 2 gives foreground downloads none.
        // A listener made earlier gets every later event, until success or fail removes it.
        if (showNotification != 0 &&
                (event == 11 ||
                        totalBytes >= showBytesThreshold) &&
                DownloadNotificationManager.getInstance().areNotificationsEnabled(appContext) &&
                !(AppStatusManager.getInstance().getAppStatus() == AppStatusManager.AppStatus.FOREGROUND
                        && (showNotification & 2) != 0)) {
            listener = listeners.get(downloadIDInt);
            // A new listener needs the remaining bytes, not just the total, to reach the
            // threshold, so a download that is nearly finished on its first qualifying event gets
            // none.
            if (listener == null && totalBytes - curBytes >= showBytesThreshold) {
                listener = new NotificationListener(appContext, downloadIDInt);
                listeners.put(downloadIDInt, listener);
            }
        } else {
            // When the conditions fail, a listener made earlier still receives this event.
            listener = listeners.get(downloadIDInt);
        }

        // native event codes: 1 start, 2 pause, 3 success, 4 fail, 5 progress
        switch (event) {
            case 1:
                // The service is started on every start event, whether or not a notification is
                // shown.
                DownloadComponentManager.getDownloadServiceHandler().startService(appContext);
                if (listener != null) {
                    listener.OnStart(new NotificationInfo(curBytes, totalBytes, 2, 1));
                }
                break;
            case 5:
                if (listener != null) {
                    listener.OnProgress(new NotificationInfo(curBytes, totalBytes, 4, 1));
                }
                break;
            case 4:
                if (listener != null) {
                    listener.OnFail(new NotificationInfo(curBytes, totalBytes, -1, 1));
                }
                // Removing the entry on fail, and on success below, means a later start with the
                // same id has to qualify again for a new listener.
                listeners.remove(downloadIDInt);
                break;
            case 3:
                if (listener != null) {
                    listener.OnSuccess(new NotificationInfo(curBytes, totalBytes, -3, 1));
                }
                listeners.remove(downloadIDInt);
                break;
            case 2:
                if (listener != null) {
                    listener.OnPause(new NotificationInfo(curBytes, totalBytes, -2, 1));
                }
                break;
        }

    }


    /**
     * The Object argument is cast to Context, so anything else throws ClassCastException.
     */
    private static void selfInit(Object context, String params) {
        unityInitInstance((Context)context, params);
    }

    /**
     * Missing keys become empty strings, region 0 and canLoadSo true; for example {"canLoadSo":0}
     * gives false. Malformed JSON is only printed, init is skipped, and getInstance then throws.
     */
    private static void unityInitInstance(final Context context, String params) {
        try {
            final Context appContext = context.getApplicationContext();
            JSONObject jsonObject = new JSONObject(params);
            final String appId = jsonObject.optString("appId", "");
            final String appChannel = jsonObject.optString("appChannel", "");
            final String deviceId = jsonObject.optString("deviceId", "");
            final int serverRegion = jsonObject.optInt("serverRegion", 0);
            final String downloadSetting = jsonObject.optString("downloadSetting", "");
            final boolean canLoadSo = jsonObject.optInt("canLoadSo", 1) == 1;
            final String hadesSoPath = jsonObject.optString("hadesSoPath", "");
            TGRPServiceImpl.init(new TGRPDepend() {
                @Override
                public Context getContext() {
                    return appContext;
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


    /**
     * Only reads the instance; it throws IllegalStateException until init has finished.
     */
    public static TGRPServiceImpl getInstance() {
        if (instance == null) {
            synchronized (TGRPService.class) {
                if (instance == null) {
                    throw new IllegalStateException("init not called!");
                }
            }
        }
        return instance;
    }

    /**
     * A null depend throws at once. After the first successful call, later calls and their depend
     * objects are ignored.
     */
    public static void init(TGRPDepend depend) {
        Objects.requireNonNull(depend);

        if (instance == null) {
            synchronized (TGRPServiceImpl.class) {
                if (instance == null) {
                    instance = new TGRPServiceImpl(depend);
                }
            }
        }
    }

    @Override
    public TGRPDownloader obtain(Context context, String uid) {
        return obtain(context, uid, "", "");
    }

    @Override
    public TGRPDownloader obtain(Context context, String uid, String cacheDir) {
        return obtain(context, uid, cacheDir, "");
    }

    /**
     * The default directory is used only when both paths are empty; if only oldCacheDir is given,
     * cacheDir stays empty. A downloader already cached for the uid is returned whatever paths are
     * passed.
     */
    @Override
    public TGRPDownloader obtain(Context context, String uid, String cacheDir, String oldCacheDir) {
        if (cacheDir.isEmpty() && oldCacheDir.isEmpty()) {
            // getExternalFilesDir returns null when shared storage is unavailable, hence the
            // branch below.
            File externalDownloadDir = appContext.getExternalFilesDir("tgrp");
            if (externalDownloadDir != null) {
                cacheDir = externalDownloadDir.getAbsolutePath();
            } else {
                // 兜底在 app 目录下，防止查询不到外部存储目录时 new File 时空指针
                cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/" + appContext.getPackageName() + "/files/tgrp";
            }
        }

        TGRPDownloader downloader = downloaders.get(uid);
        if (downloader == null) {
            downloader = new TGRPDownloaderImpl(context, uid, cacheDir, oldCacheDir);
            downloaders.put(uid, downloader);
        }
        return downloader;
    }

    @Override
    public void release(TGRPDownloader downloader) {
        // The argument must be a TGRPDownloaderImpl or the cast throws. The map entry is removed
        // before release, so obtain with the same uid afterwards builds a fresh downloader.
        TGRPDownloaderImpl impl = (TGRPDownloaderImpl) downloader;
        downloaders.remove(impl.uid);
        impl.release();
    }

    @Override
    public void setGlobalThrottleSpeed(int speedLimit) {
        Downloader.getInstance().setThrottleNetSpeed(0, speedLimit);
    }

    @Override
    public void setGlobalThrottleSpeed(int speedLimit, int minTime, boolean monitorLimit) {
        Downloader.getInstance().setThrottleNetSpeed(0, speedLimit, minTime, monitorLimit);
    }

    @Override
    public void setLogLevel(int level) {
        // The level is handed to the native layer unchanged.
        nativeSetLogLevel(level);
    }
}
