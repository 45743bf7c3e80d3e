/*
 * Describes what the host app supplies to the downloader: its Context, app and device identifiers,
 * server region, settings JSON, and the canLoadSo and getHadesSoPath values.
 */
package com.bytedance.hades.downloader.api;

import android.content.Context;

import org.json.JSONObject;

public interface DownloaderDepend {
    Context getContext();

    String getAppId();

    String getAppChannel();

    String getDeviceId();

    int getServerRegion();

    String getDownloadSetting();

    boolean canLoadSo();

    String getHadesSoPath();

    /**
     * Receives the engine's events; a host that reports nothing keeps this default.
     */
    default void reportEvent(String eventName, JSONObject params) {
    }
}
