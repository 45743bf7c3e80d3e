/*
 * An abstract service that hands out a TGRPDownloader for a uid, with an optional cache directory
 * and an optional old one. release takes a downloader back, and the remaining methods set a global
 * speed limit and the log level.
 */
package com.bytedance.hades.tgrp.api;

import android.content.Context;

public abstract class TGRPService {
    public abstract TGRPDownloader obtain(Context context, String uid);

    public abstract TGRPDownloader obtain(Context context, String uid, String cacheDir);

    public abstract TGRPDownloader obtain(Context context, String uid, String cacheDir, String oldCacheDir);

    public abstract void release(TGRPDownloader downloader);

    public abstract void setGlobalThrottleSpeed(int speedLimit);

    public abstract void setGlobalThrottleSpeed(int speedLimit, int minTime, boolean monitorLimit);

    public abstract void setLogLevel(int level);
}
