/*
 * A process-wide singleton whose init stores the application context and ensures the notification
 * channel; scheduling and removal use that context, so init must run first. createPushNotifacation
 * turns a key-value map into a JobScheduler job whose id is derived from the push name, so a push
 * is identified by its name alone. Removal cancels by that id, or scans the pending jobs of this
 * service and compares their stored due time. The static helpers supply the job service with
 * notification ids, the tap PendingIntent and the channel id.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.weltara.sdk.Utile;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Local push notifications: each push is a PushNotifacationJobService job, one per name, that
 * posts the notification when it runs. Also keeps what the app was launched with.
 */
public class PushNotification {
    private static final String TAG = "PushNotification";
    private static final String CHANNEL_ID = "PushNotification";
    /**
     * Only these keys are copied into the job extras; any other map entry, "time" included, is
     * dropped.
     */
    private static final String[] PUSH_KEYS = {"name", "title", "body", "pic_addr", "pic_addr_local"};
    /** Key of the push's delay in seconds, and of the time in ms at which it is due. */
    private static final String KEY_TIME = "time";
    private static final String KEY_DUE_TIME = "due_time";

    private static PushNotification mInstance = null;
    // seeded from the clock, so ids of a later process do not replace notifications still shown
    private static final AtomicInteger mNotifacationId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /**
     * Null until init runs; scheduling or removing before that throws NullPointerException.
     */
    private Context mContext = null;
    /**
     * Empty strings, not null, until they are set.
     */
    private String mLaunchNotification = "";
    private String mLaunchExtras = "";

    public static synchronized PushNotification getInstance() {
        if (mInstance == null)
            mInstance = new PushNotification();
        return mInstance;
    }

    public void init(Activity activity) {
        mContext = activity.getApplicationContext();
        getChannelId(mContext);
    }

    /** Schedules the push named by "name" to show "time" seconds from now; a push of the same name is replaced. */
    public void createPushNotifacation(HashMap<String, String> push) {
        String name = push.get("name");
        String time = push.get(KEY_TIME);
        // Seconds become milliseconds, e.g. "90" gives 90000. A missing or empty time schedules
        // the push at once, and a non-numeric one throws NumberFormatException.
        long delay = (time == null || time.isEmpty()) ? 0 : Long.parseLong(time) * 1000;
        PersistableBundle extras = new PersistableBundle();
        for (String key : PUSH_KEYS) {
            if (push.get(key) != null)
                extras.putString(key, push.get(key));
        }
        // The job itself holds only a delay, so the absolute due time is stored for removePushes
        // to select jobs by when they fire.
        extras.putLong(KEY_DUE_TIME, System.currentTimeMillis() + delay);
        // Scheduling under an existing id replaces that job, which is how a second push of the
        // same name overrides the first. The job may run anywhere from the delay to the delay plus
        // 60 seconds.
        JobInfo job = new JobInfo.Builder(getJobId(name), new ComponentName(mContext, PushNotifacationJobService.class))
                .setMinimumLatency(delay)
                .setOverrideDeadline(delay + 60000)
                .setExtras(extras)
                .build();
        getJobScheduler().schedule(job);
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "createPushNotifacation, name: " + name + ", delay: " + delay);
    }

    public void removePushNotifacation(String name) {
        getJobScheduler().cancel(getJobId(name));
    }

    public void removeAllNotifacation() {
        // Long.MAX_VALUE is above every due time, so all pending pushes of this service are
        // cancelled.
        removePushes(Long.MAX_VALUE);
    }

    /** Removes the pushes due within the given seconds from now. */
    public void removeTimecloseNotifacation(int time) {
        // The long literal keeps the multiplication from overflowing int; e.g. 3600 gives now plus
        // 3600000 ms.
        removePushes(System.currentTimeMillis() + time * 1000L);
    }

    private void removePushes(long dueBefore) {
        JobScheduler scheduler = getJobScheduler();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Jobs of other services are left alone. A job without the due time reads 0 and so
            // always matches.
            if (job.getService().getClassName().equals(PushNotifacationJobService.class.getName())
                    && job.getExtras().getLong(KEY_DUE_TIME) <= dueBefore)
                scheduler.cancel(job.getId());
        }
    }

    private JobScheduler getJobScheduler() {
        return (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static int getJobId(String name) {
        // String.hashCode is fixed by the language, so a name maps to the same id in every
        // process, and a later process can replace or cancel the job by name.
        return (TAG + name).hashCode();
    }

    public void setLaunchNotification(String name) {
        mLaunchNotification = name;
    }

    public String getLaunchNotification() {
        return mLaunchNotification;
    }

    public void setLaunchExtras(String extras) {
        mLaunchExtras = extras;
    }

    public String getLaunchExtras() {
        return mLaunchExtras;
    }

    public static int incNotifacationId() {
        // The increment is atomic, so concurrent callers never get the same id; after the seed the
        // ids simply count up.
        return mNotifacationId.incrementAndGet();
    }

    /** Tapping the notification opens the launcher with the push's name. */
    public static PendingIntent getHandleNotificationPendingIntent(Context context, String name) {
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on. The per-name request
        // code keeps one push's intent from being overwritten by another's under
        // FLAG_UPDATE_CURRENT.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // from Android 12 on, a receiver may no longer start the activity of a notification tap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return PendingIntent.getActivity(context, getJobId(name), NotificationClickReceiver.getLaunchIntent(context, name), flags);
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.putExtra("name", name);
        return PendingIntent.getBroadcast(context, getJobId(name), intent, flags);
    }

    /** The channel of the push notifications, created on first use. */
    public static String getChannelId(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Needs API 26 or higher, as NotificationChannel does. The label is the app's name, and a
        // channel that exists already is left as it is.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return CHANNEL_ID;
    }
}
