/*
 * Turns each app status change into an integer flag for the downloader it was built with:
 * FOREGROUND becomes 1 and every other status becomes 0, sent through DownloaderImpl's static
 * dispatch.
 */
package hades.downloader;

import com.bytedance.hades.downloader.impl.DownloaderImpl;
import com.bytedance.hades.downloader.impl.util.AppStatusManager;

/**
 * Tells the engine when the app goes to the foreground (1) or the background (0).
 */
public class AppSwitchListener {
    private final DownloaderImpl downloader;

    public AppSwitchListener(DownloaderImpl downloader) {
        this.downloader = downloader;
    }

    public void onAppSwitch(AppStatusManager.AppStatus status) {
        DownloaderImpl.dispatchAppStatus(downloader, status == AppStatusManager.AppStatus.FOREGROUND ? 1 : 0);
    }
}
