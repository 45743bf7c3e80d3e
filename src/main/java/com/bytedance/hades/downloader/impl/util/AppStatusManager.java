/*
 * A process-wide singleton that counts started activities through Application lifecycle callbacks.
 * When the count rises from 0 the app is in the foreground, and when it falls back to 0 it is in
 * the background. switchTo then records the new state and calls every registered
 * AppSwitchListener. Nothing is tracked until init runs, and until the first activity starts the
 * status stays BACKGROUND.
 */
package com.bytedance.hades.downloader.impl.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import hades.downloader.AppSwitchListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground (one of its activities is started) and tells the
 * listeners when that changes.
 */
public class AppStatusManager {
    public enum AppStatus {
        FOREGROUND,
        BACKGROUND
    }

    private static final AppStatusManager instance = new AppStatusManager();

    /**
     * CopyOnWriteArrayList lets switchTo iterate while another thread registers a listener,
     * without any locking.
     */
    private final List<AppSwitchListener> listeners = new CopyOnWriteArrayList<>();
    private volatile AppStatus appStatus = AppStatus.BACKGROUND;
    private Application application;
    /**
     * Only the lifecycle callbacks change this count, and Android delivers them on the main
     * thread.
     */
    private int startedActivities = 0;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        // A second init with the same application returns early, so the callbacks are not
        // registered twice and the count is not doubled.
        if (app == application) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old value, so only the change from 0 to 1 switches
                // to FOREGROUND; later activities just raise the count.
                if (startedActivities++ == 0) {
                    switchTo(AppStatus.FOREGROUND);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement compares the new value, so only the last stop, from 1 to 0,
                // switches to BACKGROUND. Moving between activities starts the next one before the
                // previous one stops, which keeps the count above 0.
                if (--startedActivities == 0) {
                    switchTo(AppStatus.BACKGROUND);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void switchTo(AppStatus status) {
        appStatus = status;
        for (AppSwitchListener listener : listeners) {
            listener.onAppSwitch(status);
        }
    }

    /**
     * A new listener is not told the current status; it hears only later switches. Adding the same
     * listener twice makes it hear each switch twice.
     */
    public void registerAppSwitchListener(AppSwitchListener listener) {
        listeners.add(listener);
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }
}
