/*
 * Parses the engine's JSON state for a multi-file task the same way DownloadInfo does, but without
 * a fileName, because its totals cover every file of the task.
 */
package com.bytedance.hades.downloader.api.data;

import org.json.JSONObject;

/**
 * The state of a task of several files, summed over its files; the status codes are those of
 * DownloadInfo.
 */
public class DownloadMultiInfo {
    private int id;
    private int status;
    private int transientSpeed;
    private long curBytes;
    private long totalBytes;
    private int errorCode;
    private String notificationName = "";
    private boolean showNotification;

    /**
     * Any parse failure returns null, so callers must check the result. Absent keys leave the
     * defaults of 0, false and the empty string.
     */
    public static DownloadMultiInfo fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            DownloadMultiInfo info = new DownloadMultiInfo();
            info.id = obj.optInt("id");
            info.status = obj.optInt("status");
            // Read from the JSON key speed.
            info.transientSpeed = obj.optInt("speed");
            // Overall progress is curBytes divided by totalBytes when totalBytes is above 0. For
            // example, 300 bytes done of 1200 is 25 percent.
            info.curBytes = obj.optLong("curBytes");
            info.totalBytes = obj.optLong("totalBytes");
            info.errorCode = obj.optInt("errorCode");
            info.notificationName = obj.optString("notificationName");
            info.showNotification = obj.optBoolean("showNotification");
            return info;
        } catch (Throwable t) {
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTransientSpeed(int transientSpeed) {
        this.transientSpeed = transientSpeed;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public boolean isShowNotification() {
        return showNotification;
    }
}
