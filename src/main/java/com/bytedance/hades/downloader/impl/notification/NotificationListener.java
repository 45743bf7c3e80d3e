/*
 * Each instance serves one task id through one NotificationManager. Every callback except OnCancel
 * goes through show, which builds a fresh notification and posts it under the task id, so each
 * call replaces the last one. On Android 8 and later, the first instance in the process creates
 * the shared channel and stores it in DownloadUtils.downloadChannel, so later instances skip that
 * step.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.hades.downloader.R;

import hades.downloader.DownloadUtils;

/**
 * Posts and updates the notification of one download task; the task id is the notification id.
 */
public class NotificationListener {
    private static final String CHANNEL_ID = "hades_download";

    private final Context context;
    private final int taskId;
    private final NotificationManager notificationManager;

    public NotificationListener(Context context, int taskId) {
        this.context = context;
        this.taskId = taskId;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The null check on
        // DownloadUtils.downloadChannel limits channel creation to once per process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DownloadUtils.downloadChannel == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            DownloadUtils.downloadChannel = channel;
        }
    }

    private void show(NotificationInfo info, int statusText, boolean ongoing) {
        // The title falls back from notificationName to fileName to the channel's label, skipping
        // any value that is null or empty.
        String title = !TextUtils.isEmpty(info.notificationName) ? info.notificationName
                : !TextUtils.isEmpty(info.fileName) ? info.fileName : context.getString(R.string.download_notification_channel);
        // The text shows the status label followed by the current and total sizes, both formatted
        // by DownloadUtils.formatBytes.
        String text = context.getString(statusText) + "  " + DownloadUtils.formatBytes(info.curBytes, true)
                + " / " + DownloadUtils.formatBytes(info.totalBytes, true);
        // Before API 26 the builder takes no channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true);
        // Only ongoing states get a progress bar. Paused, failed and finished notifications show
        // just the text and are not ongoing, so the user can dismiss them.
        if (ongoing) {
            // Multiplies before dividing so the integer percent is not truncated to 0. For
            // example, 300 of 1200 bytes gives 30000 / 1200 = 25. When the total is unknown or 0,
            // the bar is shown as indeterminate instead, which also avoids dividing by zero.
            int percent = info.totalBytes > 0 ? (int) (info.curBytes * 100 / info.totalBytes) : 0;
            builder.setProgress(100, percent, info.totalBytes <= 0);
        }
        notificationManager.notify(taskId, builder.build());
    }

    public void OnStart(NotificationInfo info) {
        show(info, R.string.download_status_downloading, true);
    }

    public void OnProgress(NotificationInfo info) {
        show(info, R.string.download_status_downloading, true);
    }

    public void OnPause(NotificationInfo info) {
        show(info, R.string.download_status_paused, false);
    }

    public void OnFail(NotificationInfo info) {
        show(info, R.string.download_status_failed, false);
    }

    public void OnSuccess(NotificationInfo info) {
        show(info, R.string.download_status_success, false);
    }

    /**
     * Removes the notification instead of showing a cancelled state.
     */
    public void OnCancel(NotificationInfo info) {
        notificationManager.cancel(taskId);
    }
}
