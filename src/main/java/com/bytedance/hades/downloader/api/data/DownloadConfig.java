/*
 * Builder for one download request. Each setter stores its value and returns this so that calls
 * chain. toJson gathers the fields into a JSONObject, and toJsonStr passes that on as a string.
 */
package com.bytedance.hades.downloader.api.data;

import com.bytedance.hades.downloader.api.listener.IDownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file to fetch: its url, where it is saved (savePath defaults to the download directory,
 * fileName to the last part of the url) and whether it shows a notification.
 */
public class DownloadConfig {
    /**
     * Fields start as empty strings and false rather than null, so a field that is never set is
     * still written by toJson.
     */
    private String url = "";
    private String savePath = "";
    private String fileName = "";
    private boolean showNotification = false;
    private String notificationName = "";
    /**
     * The listener is not put into toJson; it is only reachable through getDownloadListener.
     */
    private IDownloadListener downloadListener;

    public DownloadConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadConfig setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadConfig setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadConfig setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadConfig setNotificationName(String notificationName) {
        this.notificationName = notificationName;
        return this;
    }

    public DownloadConfig setDownloadListener(IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * JSONException is caught and printed, so the method always returns an object holding
     * whichever keys were put before the failure.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("savePath", savePath);
            json.put("fileName", fileName);
            json.put("showNotification", showNotification);
            json.put("notificationName", notificationName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJsonStr() {
        return toJson().toString();
    }
}
