/*
 * A bare Service with no binding and no work of its own.
 */
package com.bytedance.hades.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when a download begins, so that the process keeps a service's priority while the engine
 * fetches files; the engine's own threads do the work.
 */
public class DownloadService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after it kills the
        // process.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses any bind, so the service can only be started.
        return null;
    }
}
