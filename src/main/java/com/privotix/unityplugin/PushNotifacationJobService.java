/*
 * A JobService that shows one notification per scheduled job from the job's persistable extras,
 * and skips it while the app is in the foreground. onStartJob posts the work to a Handler with a
 * one-second delay and returns true, so the job stays open until jobFinished is called. The
 * delayed runnable applies the same checks as the alarm service. It then posts either a plain
 * notification or one with a bitmap fetched through PushNotifacationManager. On Android O and
 * later it uses a platform Notification tied to the channel id; earlier versions use
 * NotificationCompat with big text, sound and lights.
 */
package com.privotix.unityplugin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PersistableBundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.weltara.sdk.R;
import com.weltara.sdk.Utile;

import java.util.List;

public class PushNotifacationJobService extends JobService {
    private static final String TAG = "PushNotifacationJobService";
    /**
     * Static and shared by every instance; it holds the text of the latest notification being
     * built.
     */
    private static String notifacationText = "";

    private void DoSendNotification(Context context, NotificationManager notificationManager, String packageName, String name, String title, String text, Bitmap bmp) {
        String icon_name = "not";
        // The first lookup uses packageName and the fallback uses context.getPackageName(). These
        // are the same value here, because the caller takes packageName from the same context.
        int not_icon_id = context.getResources().getIdentifier(icon_name, "drawable", packageName);
        if (not_icon_id == 0) {
            // 如果res/drawable目录下没有名为not的图标，就设置一个默认图标
            icon_name = "ic_stat_onesignal_default";
            not_icon_id = context.getResources().getIdentifier(icon_name, "drawable", context.getPackageName());
        }
        String id = PushNotification.getChannelId(context);
        PendingIntent pIntent = PushNotification.getHandleNotificationPendingIntent(context, name);
        // Comes from PushNotification; reusing an id that is still showing replaces that
        // notification.
        int notifacation_id = PushNotification.incNotifacationId();

        notifacationText = text;
        Notification notification = null;

        // The platform builder takes the channel id from API 26. A bitmap is attached with
        // setCustomContentView; without one, no big-text style is set on this path.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, id)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(notifacationText)
                    .setTicker(title)
                    .setSmallIcon(not_icon_id)
                    .setGroup("_NOTIFACATIONS_")
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setChannelId(id);
            if (bmp != null) {
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.remoteviews);
                remoteViews.setTextViewText(R.id.title, title);
                remoteViews.setTextViewText(R.id.text, notifacationText);
                remoteViews.setImageViewResource(R.id.image, not_icon_id);
                remoteViews.setImageViewBitmap(R.id.bg, bmp);
                builder.setCustomContentView(remoteViews);
            }
            notification = builder.build();
        }
        else {
            // The single-argument NotificationCompat.Builder carries no channel, which is why it
            // is only used below API 26. This branch never uses bmp, so images appear only on O
            // and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(notifacationText)
                    .setTicker(title)
                    .setSmallIcon(not_icon_id)
                    .setGroup("_NOTIFACATIONS_")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifacationText))
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            notification = builder.build();
        }
        notificationManager.notify(notifacation_id, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        resetNotifacation();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning true keeps the job open. Every path of the delayed runnable ends in exactly one
     * jobFinished call with false, either at its end or inside the image callback.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        // The Handler binds to the Looper of the thread calling onStartJob, the main thread. About
        // 1000 ms later the runnable runs there, including any local-file decoding inside
        // GetImage.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = getApplicationContext();
                    if (context == null) {
                        return;
                    }
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager == null) {
                        return;
                    }
                    String packageName = context.getPackageName();
                    boolean app_is_foreground = isAppOnForeground(packageName);
                    if (true == app_is_foreground) {
                        return;
                    }
                    PersistableBundle extras = params.getExtras();
                    if (extras == null) {
                        return;
                    }
                    String nameExtra = extras.getString("name");
                    final String name = nameExtra == null ? "defaultName" : nameExtra;
                    final String title = extras.getString("title");
                    if (title == null || title.isEmpty()) {
                        return;
                    }
                    final String body = extras.getString("body");
                    if (body == null || body.isEmpty()) {
                        return;
                    }
                    String pic_addr = extras.getString("pic_addr", "");
                    String pic_addr_local = extras.getString("pic_addr_local", "");
                    if (pic_addr.isEmpty() && pic_addr_local.isEmpty()) {
                        DoSendNotification(context, notificationManager, packageName, name, title, body, null);
                    }
                    else {
                        // The callback may run on the download thread. It finishes the job itself
                        // once the notification is posted.
                        PushNotifacationManager.GetImage(pic_addr_local, pic_addr, new PushNotifacationManager.ImageResult() {
                            public void OnImageResult(Bitmap bmp) {
                                if (bmp != null) {
                                    DoSendNotification(context, notificationManager, packageName, name, title, body, bmp);
                                }
                                else {
                                    DoSendNotification(context, notificationManager, packageName, name, title, body, null);
                                }
                                jobFinished(params, false);
                            }
                        });
                        // Returns early so the jobFinished below does not run, because the
                        // callback above finishes this job.
                        return;
                    }
                }
                catch (Exception e) {
                    if (Utile.isDebug())
                        Utile.LogDebug(TAG, "onStartJob Exception " + e);
                    e.printStackTrace();
                }
                // Reached after the try block completes or an exception is caught. When an image
                // is requested, the image callback finishes the job once it has posted instead.
                // false asks the system not to reschedule.
                jobFinished(params, false);
            }
        }, 1000);
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "onStartJob");
        // 返回true表示工作仍在异步进行，完成后通过jobFinished通知系统
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "onStopJob");
        // 返回false表示不需要重新调度job
        return false;
    }

    private void resetNotifacation() {
        notifacationText = "";
    }

    /**
     * Same foreground test as the alarm service but without its own try/catch. An exception here
     * is caught in the runnable, and the job then finishes with no notification.
     */
    public boolean isAppOnForeground(String packageName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> listAppProcess = am.getRunningAppProcesses();
        if (listAppProcess == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : listAppProcess) {
            if ((appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) ||
                    (appProcess.processName.equals(packageName + ":UnityKillsMe") && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                return true;
            }
        }
        return false;
    }
}
