/*
 * Wraps the start of DownloadService so that a refused start is logged rather than thrown to the
 * caller.
 */
package com.bytedance.hades.downloader.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadServiceHandler {

    /**
     * Starts DownloadService, which keeps the process up while tasks run. Android 8 and later
     * refuse a start while the app is in the background; the downloads go on without it.
     */
    public void startService(Context context) {
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught; other exceptions still reach the caller.
            Log.w("Hades-J", "startService: " + e);
        }
    }
}
