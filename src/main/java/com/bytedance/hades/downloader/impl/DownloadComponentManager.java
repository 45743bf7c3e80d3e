/*
 * Static holders created on demand. getDownloadClient and getIOThreadExecutor build their object
 * on first use through double-checked locking on the class, while createDownloadClient replaces
 * the client outright. The fields are volatile so that a value written by one thread is fully
 * visible to readers on others, which the unlocked first check relies on.
 */
package com.bytedance.hades.downloader.impl;

import android.content.Context;

import hades.downloader.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Holds what the downloader's parts share: the app context, the HTTP client, the IO threads that
 * read the responses and the download service.
 */
public class DownloadComponentManager {
    private static volatile Context appContext;
    private static volatile OkHttpClient downloadClient;
    private static volatile ExecutorService ioThreadExecutor;
    /**
     * Created once with the class and shared by every caller.
     */
    private static final DownloadServiceHandler downloadServiceHandler = new DownloadServiceHandler();

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * The client that the engine configured, or a default one until it does.
     */
    public static OkHttpClient getDownloadClient() {
        // If createDownloadClient runs later, later callers get the new client, while earlier
        // callers keep the default one they already hold.
        if (downloadClient == null) {
            synchronized (DownloadComponentManager.class) {
                if (downloadClient == null) {
                    downloadClient = new OkHttpClient();
                }
            }
        }
        return downloadClient;
    }

    /**
     * @param connectTimeOut in milliseconds
     */
    public static void createDownloadClient(int maxConnection, int connectTimeOut) {
        // A dedicated Dispatcher caps both total and per-host concurrent requests at
        // maxConnection. With 4, at most four requests run at once, and all four may go to the
        // same host.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(maxConnection);
        dispatcher.setMaxRequestsPerHost(maxConnection);
        // Assigned without the lock; the volatile write makes the new client visible to
        // getDownloadClient on other threads.
        downloadClient = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
                .build();
    }

    public static ExecutorService getIOThreadExecutor() {
        if (ioThreadExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (ioThreadExecutor == null) {
                    // A cached pool starts a thread for each concurrent task and reuses idle ones,
                    // so the number of reads running at once is not capped here.
                    ioThreadExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("Hades-IO", true));
                }
            }
        }
        return ioThreadExecutor;
    }

    public static DownloadServiceHandler getDownloadServiceHandler() {
        return downloadServiceHandler;
    }
}
