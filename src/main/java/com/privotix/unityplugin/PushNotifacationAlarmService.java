/*
 * An IntentService that turns one delivered intent into one system notification, but only while
 * the app is not in the foreground. onHandleIntent reads name, title and body from the extras and
 * drops the intent if title or body is missing or empty. It then either posts a big-text
 * notification or first asks PushNotifacationManager for a bitmap from a local path or a URL.
 * Because the bitmap may arrive on another thread, the worker thread waits on a latch until the
 * callback has posted. Ids, the channel and the tap intent come from PushNotification.
 */
package com.privotix.unityplugin;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.weltara.sdk.R;
import com.weltara.sdk.Utile;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PushNotifacationAlarmService extends IntentService {
    static final String TAG = "PushNotifacationAlarmService";

    /**
     * Static, so it is shared by every instance of this service. It is set just before each
     * notification is built and cleared on every start command.
     */
    private static String notifacationText = "";

    public PushNotifacationAlarmService() {
        super(TAG);
    }

    private void DoSendNotification(Context context, NotificationManager notificationManager, String name, String title, String text, Bitmap bmp) {
        // The id comes from PushNotification; notify() with an id that is already showing replaces
        // that notification instead of adding one.
        int notifacation_id = PushNotification.incNotifacationId();

        notifacationText = text;
        String icon_name = "not";
        // getIdentifier returns 0 when there is no drawable named "not" in the app package, which
        // triggers the fallback icon lookup below.
        int not_icon_id = context.getResources().getIdentifier(icon_name, "drawable", context.getPackageName());
        if (not_icon_id == 0) {
            icon_name = "ic_stat_onesignal_default";
            not_icon_id = context.getResources().getIdentifier(icon_name, "drawable", context.getPackageName());
        }
        PendingIntent pIntent = PushNotification.getHandleNotificationPendingIntent(context, name);

        // This first build() result is not kept; each branch below builds again after adding a
        // custom view or a style.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PushNotification.getChannelId(context));
        builder.setContentIntent(pIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(notifacationText)
                .setTicker(title)
                .setSmallIcon(not_icon_id)
                .setGroup("_NOTIFACATIONS_")
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .build();

        Notification notification = null;
        // With a bitmap, the remoteviews layout shows the title, the text, the small icon, and the
        // bitmap as its background image. Without one, the text is set as expandable big text.
        if (bmp != null) {
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.remoteviews);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, notifacationText);
            contentView.setImageViewResource(R.id.image, not_icon_id);
            contentView.setImageViewBitmap(R.id.bg, bmp);
            builder.setContent(contentView);
            notification = builder.build();
        }
        else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notifacationText);
            builder.setStyle(bigTextStyle);
            notification = builder.build();
        }
        notificationManager.notify(notifacation_id, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void resetNotifacation() {
        notifacationText = "";
    }

    /**
     * A process counts as foreground only if it is named after the package, or after the package
     * plus ":UnityKillsMe", and has IMPORTANCE_FOREGROUND. A missing ActivityManager, a missing
     * process list or any Throwable counts as background, so the notification is then shown.
     */
    public boolean isAppOnForeground(String packageName) {
        try {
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
        } catch (Throwable throwable) {
            if (Utile.isDebug())
                Utile.LogDebug(TAG, "isAppOnForeground, Throwable: " + throwable.toString());
        }
        return false;
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Each early return drops the
     * intent without a notification: no intent, context or NotificationManager, app in foreground,
     * no extras, or an empty title or body.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        try {
            Context context = getApplicationContext();
            if (context == null)
                return;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null)
                return;

            boolean app_is_foreground = isAppOnForeground(context.getPackageName());
            if (true == app_is_foreground)
                return;

            Bundle extras = intent.getExtras();
            if (extras == null)
                return;

            String nameExtra = extras.getString("name");
            // A missing name becomes "defaultName", which is then passed to the tap PendingIntent.
            final String name = nameExtra == null ? "defaultName" : nameExtra;
            final String title = extras.getString("title");
            if (title == null || title.isEmpty()) {
                return;
            }
            final String body = extras.getString("body");
            if (body == null || body.isEmpty()) {
                return;
            }

            // Both image sources default to empty. The image lookup is skipped only when both are
            // empty; otherwise GetImage tries the local path first.
            String pic_addr = extras.getString("pic_addr", "");
            String pic_addr_local = extras.getString("pic_addr_local", "");
            Utile.LogDebug(TAG, pic_addr);
            Utile.LogDebug(TAG, pic_addr_local);
            if (pic_addr.isEmpty() && pic_addr_local.isEmpty()) {
                DoSendNotification(context, notificationManager, name, title, body, null);
            }
            else {
                // Any null bitmap still posts the plain big-text notification. The callback may
                // come from a download thread rather than this one, so this thread waits for it
                // before the service may stop.
                final CountDownLatch posted = new CountDownLatch(1);
                PushNotifacationManager.GetImage(pic_addr_local, pic_addr, new PushNotifacationManager.ImageResult() {
                    public void OnImageResult(Bitmap bmp) {
                        if (bmp != null) {
                            DoSendNotification(context, notificationManager, name, title, body, bmp);
                        }
                        else {
                            DoSendNotification(context, notificationManager, name, title, body, null);
                        }
                        posted.countDown();
                    }
                });
                // GetImage calls the callback once, either directly on this thread for a decoded
                // local file or from its download thread, and countDown releases this wait.
                posted.await();
            }
        }
        catch (Exception e) {
            // Catches any Exception, including an InterruptedException from await. It is logged
            // and the intent is dropped; if a notification was already posted, it stays.
            if (Utile.isDebug())
                Utile.LogDebug(TAG, "onHandleIntent Exception " + e);
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clears the shared text before the superclass queues the intent; the intent itself is
        // handled later on the worker thread.
        resetNotifacation();
        return super.onStartCommand(intent, flags, startId);
    }
}
