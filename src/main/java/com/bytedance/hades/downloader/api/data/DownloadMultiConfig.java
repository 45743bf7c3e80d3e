/*
 * Collects the per-file DownloadConfig entries and the task-wide options for one multi-file task.
 * Setters return this for chaining, and getters return the stored values unchanged.
 */
package com.bytedance.hades.downloader.api.data;

import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Several files fetched as one task. The single listener hears each file, the multi listener the
 * whole task.
 */
public class DownloadMultiConfig {
    /**
     * The list is final and getConfigList returns it directly, so changes made through the
     * returned list change this config. addConfig does not check for null or duplicate entries.
     */
    private final List<DownloadConfig> configList = new ArrayList<>();
    private boolean showNotification = false;
    private String notificationName = "";
    /**
     * Defaults to false, so a multi-file task does not resume automatically unless
     * setAutoResume(true) is called.
     */
    private boolean autoResume = false;
    private IDownloadListener downloadListener;
    private IDownloadMultiListener downloadMultiListener;

    /**
     * Files keep the order in which they are added.
     */
    public DownloadMultiConfig addConfig(DownloadConfig config) {
        configList.add(config);
        return this;
    }

    public DownloadMultiConfig setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadMultiConfig setNotificationName(String notificationName) {
        this.notificationName = notificationName;
        return this;
    }

    public DownloadMultiConfig setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
        return this;
    }

    public DownloadMultiConfig setDownloadListener(IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public DownloadMultiConfig setDownloadMultiListener(IDownloadMultiListener downloadMultiListener) {
        this.downloadMultiListener = downloadMultiListener;
        return this;
    }

    public List<DownloadConfig> getConfigList() {
        return configList;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    /**
     * Returns the per-file listener, which is separate from the whole-task listener returned
     * below.
     */
    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public IDownloadMultiListener getDownloadMultiListener() {
        return downloadMultiListener;
    }
}
