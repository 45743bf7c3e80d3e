/*
 * Forwards each connectivity broadcast to the engine as a one-character network type from
 * NetworkUtils, and drops broadcasts that arrive before DownloaderImpl is initialized.
 */
package hades.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

/**
 * Passes each connectivity change on to the engine.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloaderImpl.isInitialized()) {
            DownloaderImpl.getInstance().notifyNetworkChange(NetworkUtils.getNetworkType(context));
        }
    }
}
