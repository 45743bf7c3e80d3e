/*
 * Holds the per-uid working state, which release only marks as released; it does not delete any
 * files.
 */
package com.bytedance.hades.tgrp.impl;

import android.content.Context;

import com.bytedance.hades.tgrp.api.TGRPDownloader;

import java.io.File;

/**
 * The downloader of one uid, working in its own cache directory.
 */
public class TGRPDownloaderImpl implements TGRPDownloader {
    public final String uid;
    public final File cacheDir;
    public final String oldCacheDir;
    /**
     * Volatile so that a release on one thread is seen by any other thread that checks the flag.
     */
    public volatile boolean released = false;

    public TGRPDownloaderImpl(Context context, String uid, String cacheDir, String oldCacheDir) {
        this.uid = uid;
        // The working directory is the uid under cacheDir; for example, cache and 42 give
        // cache/42. mkdirs creates any missing parents, and its result is ignored when the
        // directory already exists.
        this.cacheDir = new File(cacheDir, uid);
        this.oldCacheDir = oldCacheDir;
        this.cacheDir.mkdirs();
    }

    public void release() {
        released = true;
    }
}
