/*
 * A single shared instance that asks NotificationManagerCompat whether the user allows this app's
 * notifications, so callers can skip posting when they are turned off.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class DownloadNotificationManager {
    private static final DownloadNotificationManager instance = new DownloadNotificationManager();

    public static DownloadNotificationManager getInstance() {
        return instance;
    }

    public boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
