/*
 * Broadcast receiver bound to one DownloaderImpl. On every broadcast it passes the context and
 * this receiver itself to the downloader, which then reads the device id from the preferences.
 */
package hades.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

/**
 * Waits for the device id: on the update broadcast the downloader reads it from the preferences.
 */
public class DeviceInfoReceiver extends BroadcastReceiver {
    private final DownloaderImpl downloader;

    public DeviceInfoReceiver(DownloaderImpl downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        downloader.updateDeviceIdFromPrefs(context, this);
    }
}
