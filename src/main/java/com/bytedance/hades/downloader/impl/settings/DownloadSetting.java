/*
 * Typed readers of settings by key that never throw. Each one asks DownloaderImpl for the raw
 * string, parses it, and falls back to the caller's default.
 */
package com.bytedance.hades.downloader.impl.settings;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

/**
 * Reads the download settings that the engine holds (the depend's downloadSetting JSON, or a later
 * updateGlobalSetting).
 */
public class DownloadSetting {
    private static final DownloadSetting instance = new DownloadSetting();

    public static DownloadSetting getInstance() {
        return instance;
    }

    private String opt(String key, int type) {
        // Before init there is no instance to ask, so this returns null. The parse then fails and
        // the caller's default is returned.
        if (!DownloaderImpl.isInitialized()) {
            return null;
        }
        return DownloaderImpl.getInstance().optSetting(key, "", type);
    }

    public int optInt(String key, int defaultValue) {
        try {
            // optInt passes 0 and optLong passes 1 as the type given to optSetting. A missing key,
            // an empty string or text such as abc fails to parse and returns defaultValue.
            return Integer.parseInt(opt(key, 0));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long optLong(String key, long defaultValue) {
        try {
            return Long.parseLong(opt(key, 1));
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
