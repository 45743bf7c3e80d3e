/*
 * Public entry point of the downloader. init passes the host's DownloaderDepend to DownloaderImpl,
 * and getInstance returns DownloaderImpl's instance. A task is made from a DownloadConfig or a
 * DownloadMultiConfig and is known by the int id returned. That id is then used to register
 * listeners, pause, start, cancel, limit speed and read back a DownloadInfo or a
 * DownloadMultiInfo.
 */
package com.bytedance.hades.downloader.api;

import com.bytedance.hades.downloader.api.data.DownloadConfig;
import com.bytedance.hades.downloader.api.data.DownloadInfo;
import com.bytedance.hades.downloader.api.data.DownloadMultiConfig;
import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.hades.downloader.impl.DownloaderImpl;

public abstract class Downloader {

    public static void init(DownloaderDepend depend) {
        DownloaderImpl.init(depend);
    }

    public static Downloader getInstance() {
        return DownloaderImpl.getInstance();
    }

    public abstract String getSdkVersion();

    public abstract int create(DownloadConfig config);

    public abstract int download(DownloadConfig config);

    public abstract int create(DownloadMultiConfig config);

    public abstract int downloadMulti(DownloadMultiConfig config);

    /**
     * Listeners are keyed by task id, and the matching unRegister call takes the same id.
     */
    public abstract void registerDownloadListener(int id, IDownloadListener listener);

    public abstract void registerDownloadMultiListener(int id, IDownloadMultiListener listener);

    public abstract void unRegisterDownloadListener(int id);

    public abstract void unRegisterDownloadMultiListener(int id);

    public abstract void pause(int taskId);

    public abstract void start(int taskId);

    public abstract void cancel(int taskId, boolean removeFiles);

    public abstract boolean isDownloading(int taskId);

    public abstract void setOnlyWifi(int taskId, boolean onlyWifi);

    public abstract void setThrottleNetSpeed(int taskId, int speed);

    public abstract void setThrottleNetSpeed(int taskId, int speed, int netType, boolean mode);

    public abstract void setLogPriority(int priority);

    public abstract int getDownloadId(String requestId, String urlTag, String sceneTag, String userTag);

    public abstract DownloadInfo getDownloadInfo(int downloadId);

    public abstract DownloadMultiInfo getDownloadMultiInfo(int downloadId);
}
