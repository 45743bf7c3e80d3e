/*
 * A plain mutable holder passed to NotificationListener. The four-argument constructor fills the
 * progress and type fields and leaves fileName and notificationName null until they are set
 * directly.
 */
package com.bytedance.hades.downloader.impl.notification;

/**
 * What a download notification shows. bizType: 0 one file, 1 TGRP, 2 several files; status uses
 * the codes of DownloadInfo.
 */
public class NotificationInfo {
    public String fileName;
    public int bizType;
    public String notificationName;
    public int status;
    public long curBytes;
    public long totalBytes;

    public NotificationInfo() {
    }

    public NotificationInfo(long curBytes, long totalBytes, int status, int bizType) {
        this.curBytes = curBytes;
        this.totalBytes = totalBytes;
        this.status = status;
        this.bizType = bizType;
    }
}
