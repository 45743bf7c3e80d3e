/*
 * Turns a fired alarm broadcast into a status-bar notification, reading title, body, id,
 * identifier and externalParam from the extras that AlarmTimer put on the intent. It makes sure a
 * high-importance channel exists on Android O and above, builds a tap action that broadcasts to
 * NotificationClickReceiver, and posts the notification under the intent's id. After posting, a
 * one-time alarm passes its identifier to MSDKLocalPushManager.removeLocalNotification, and a
 * monthly alarm schedules its next firing one month from now through
 * AlarmTimer.setMonthRepeatTimer.
 */
package com.cynorix.msdk.localpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cynorix.msdk.push.NotificationClickReceiver;

import java.util.Calendar;

/**
 * 接收器, 延迟时间到达, 收到通知开始发送本地推送
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: title: " + intent.getStringExtra("title") + " body: " + intent.getStringExtra("body"));
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        // Defaults to 0 when the extra is absent; this one number is both the notification id and
        // the tap's request code.
        int id = intent.getIntExtra("id", 0);

        // 从系统服务中获得通知管理器
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 声明通知栏通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every alarm is allowed: with an existing id the system keeps
            // the channel and the user's settings for it.
            NotificationChannel notificationChannel = new NotificationChannel("msdk_channel_id", "msdk_channel_name", NotificationManager.IMPORTANCE_HIGH);
            notifyMgr.createNotificationChannel(notificationChannel);
        }
        // 设置跳转意图
        String identifier = intent.getStringExtra("identifier");
        String externalParam = intent.getStringExtra("externalParam");
        // The tap goes to NotificationClickReceiver, which hands the extras to PerformIntent and
        // opens the game, so no running activity is needed.
        Intent startIntent = new Intent(context, NotificationClickReceiver.class);
        startIntent.putExtra("msdk_task_id", identifier);
        startIntent.putExtra("msdk_custom_extend", externalParam);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each notification's alarm id is its request code, so a tap carries its own extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                id, startIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // 设置 Notification
        Notification notification = new NotificationCompat.Builder(context, "msdk_channel_id")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(this.getIcon(context))
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_CALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Posting with an id already on screen replaces that notification instead of adding a
        // second one.
        notifyMgr.notify(id, notification);

        // Only the two setAlarmTimer overloads set oneTimePush to true, so daily, weekly, interval
        // and monthly alarms never reach the removal below.
        Boolean isOnceTime = intent.getBooleanExtra("oneTimePush", false);
        // A null or empty identifier skips removal, since there is nothing to look up by.
        if (isOnceTime && !TextUtils.isEmpty(identifier)) {
            MSDKLocalPushManager.getInstance().removeLocalNotification(identifier);
        }
        // 重复通知
        Boolean isRepeat = intent.getBooleanExtra("monthly", false);
        if (isRepeat) {
            // setMonthRepeatTimer always writes alarmId equal to id, so re-arming reuses the same
            // request code and replaces this alarm's slot rather than adding one.
            int alarmId = intent.getIntExtra("alarmId", 0);
            Calendar calendar = Calendar.getInstance();
            // The next date is counted from the moment of delivery, not the original target;
            // Calendar clamps to the month's end, so a firing on Jan 31 re-arms for Feb 28 and
            // then Mar 28.
            calendar.add(Calendar.MONTH, 1);
            AlarmTimer.setMonthRepeatTimer(context, alarmId, calendar, new LocalPushModel(
                    title, body, identifier, externalParam
            ));
        }
    }

    /**
     * Returns the app's own icon resource from its ApplicationInfo, or 0 when the package lookup
     * throws NameNotFoundException.
     */
    private int getIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int icon = 0;
        try {
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            icon = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }
}
