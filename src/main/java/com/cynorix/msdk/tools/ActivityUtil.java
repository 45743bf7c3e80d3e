/*
 * One shared instance holds the activity that other modules read.
 */
package com.cynorix.msdk.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Holds the game's current activity for the MSDK modules, and runs tasks on the UI thread.
 */
public class ActivityUtil {
    private static final ActivityUtil INSTANCE = new ActivityUtil();
    /**
     * A weak reference lets the activity be garbage-collected, so getCurrentActivity may return
     * null even after a set.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static ActivityUtil getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void runTaskOnUIThread(Runnable task) {
        // On the main thread the task runs at once, before this method returns; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
