/*
 * Schedules the alarms that AlarmReceiver turns into notifications: one-shot after a delay or at
 * an exact time, daily, weekly, monthly and fixed-interval, plus cancelling by request code. Each
 * scheduler copies the model's fields into intent extras, wraps the intent in an immutable
 * broadcast PendingIntent and registers it with AlarmManager in wall-clock RTC_WAKEUP time.
 * One-shot alarms carry oneTimePush so the receiver drops them after firing. Monthly alarms are
 * single exact alarms that the receiver re-arms after each firing, while daily, weekly and
 * interval alarms rely on AlarmManager's repeating modes.
 */
package com.cynorix.msdk.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Each scheduler builds a broadcast with this same action, addressed to AlarmReceiver (declared in
 * the manifest, so it fires with the process gone), and uses the id as the request code.
 * PendingIntent matching ignores extras, so a second call with the same id replaces both the
 * pending alarm and its data.
 */
public class AlarmTimer {
    private static final String TAG = "AlarmTimer";

    /**
     * 初始化延迟通知
     *
     * @param seconds 从现在起延迟的时长, 单位为秒
     */
    public static void setAlarmTimer(Context context, int id, int seconds, LocalPushModel notify) {
        // Action and component together form the identity that cancelTimer must rebuild exactly,
        // because PendingIntent matching compares them but not extras.
        Intent intent = new Intent("com.cynorix.msdk.localpush.AlarmReceiver", null, context, AlarmReceiver.class);
        // With a null model the broadcast carries no extras, so the receiver sees null title and
        // body and id 0.
        if (notify != null) {
            intent.putExtra("title", notify.getTitle());
            intent.putExtra("body", notify.getBody());
            // The id extra repeats the request code so the receiver can post the notification
            // under the same number.
            intent.putExtra("id", id);
            // Marks this alarm as one-shot for the receiver's removal step.
            intent.putExtra("oneTimePush", true);
            intent.putExtra("identifier", notify.getIdentifier());
            intent.putExtra("externalParam", notify.getExternalParam());
        }
        // PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 自定义时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Trigger time is now plus the delay, e.g. 90 at 12:00:00 gives 12:01:30; a zero or
        // negative delay is already due and fires right away.
        calendar.add(Calendar.SECOND, seconds);
        if (alarmManager != null) {
            // The exact, allow-while-idle variant fires at the given time even when the device is
            // in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * 定点平移
     *
     * @param id       通知id, 同样的id会互相覆盖
     * @param calendar 触发的准确时间
     * @param notify   响应数据
     */
    public static void setAlarmTimer(Context context, int id, Calendar calendar, LocalPushModel notify) {
        // Same extras as the delay overload, but the trigger is the caller's Calendar used
        // unchanged: a time already past is not moved forward and fires at once.
        Intent intent = new Intent("com.cynorix.msdk.localpush.AlarmReceiver", null, context, AlarmReceiver.class);
        if (notify != null) {
            intent.putExtra("title", notify.getTitle());
            intent.putExtra("body", notify.getBody());
            intent.putExtra("id", id);
            intent.putExtra("oneTimePush", true);
            intent.putExtra("identifier", notify.getIdentifier());
            intent.putExtra("externalParam", notify.getExternalParam());
        }
        // PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Log.i(TAG, "setAlarmTimer: " + calendar.getTimeInMillis());
        if (alarmManager != null) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * 每日平移
     *
     * @param id       通知id, 同样的id会互相覆盖
     * @param calendar 需要准确输入什么时候, 若已过去, 会顺延+1天来设置
     * @param notify   响应数据
     */
    public static void setDayRepeatTimer(Context context, int id, Calendar calendar, LocalPushModel notify) {
        // Daily alarms leave out oneTimePush, so the receiver keeps them after each firing.
        Intent intent = new Intent("com.cynorix.msdk.localpush.AlarmReceiver", null, context, AlarmReceiver.class);
        if (notify != null) {
            intent.putExtra("title", notify.getTitle());
            intent.putExtra("body", notify.getBody());
            intent.putExtra("id", id);
            intent.putExtra("identifier", notify.getIdentifier());
            intent.putExtra("externalParam", notify.getExternalParam());
        }
        // PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only one day is added, so a time three days in the past becomes two days in the past and
        // the first firing happens at once.
        if (calendar != null && calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The calendar must be non-null: the guard above only skips the roll-forward, and its
        // value is read here and below.
        Log.i(TAG, "setDayRepeatTimer: " + calendar.getTimeInMillis());
        // 86,400,000 ms, well within int range.
        int millonSecondsOfaDay = 24 * 60 * 60 * 1000;
        if (alarmManager != null) {
            // From API 19 the system treats setRepeating as inexact, so each daily firing may be
            // shifted to batch with other alarms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), millonSecondsOfaDay, pendingIntent);
        }
    }

    /**
     * 每周平移
     *
     * @param id       通知id, 同样的id会互相覆盖
     * @param calendar 需要准确输入什么时候, 若已过去, 会顺延+1周来设置
     * @param notify   响应数据
     */
    public static void setWeekRepeatTimer(Context context, int id, Calendar calendar, LocalPushModel notify) {
        Intent intent = new Intent("com.cynorix.msdk.localpush.AlarmReceiver", null, context, AlarmReceiver.class);
        if (notify != null) {
            intent.putExtra("title", notify.getTitle());
            intent.putExtra("body", notify.getBody());
            intent.putExtra("id", id);
            intent.putExtra("identifier", notify.getIdentifier());
            intent.putExtra("externalParam", notify.getExternalParam());
        }
        // PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rolls forward a single week, e.g. last Monday 09:00 becomes next Monday 09:00; anything
        // older than a week is still past.
        if (calendar != null && calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        Log.i(TAG, "setDayRepeatTimer: " + calendar.getTimeInMillis());
        // 604,800,000 ms, still below the int limit of 2,147,483,647.
        int millonSecondsOfaWeek = 7 * 24 * 60 * 60 * 1000;
        if (alarmManager != null) {
            // Inexact repeating lets the system batch this weekly alarm with others, so delivery
            // time may drift within a window.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), millonSecondsOfaWeek, pendingIntent);
        }
    }

    /**
     * 每月平移
     *
     * @param id       通知id, 同样的id会互相覆盖
     * @param calendar 需要准确输入什么时候, 若已过去, 会顺延+1月来设置
     * @param notify   响应数据
     */
    public static void setMonthRepeatTimer(Context context, int id, Calendar calendar, LocalPushModel notify) {
        Intent intent = new Intent("com.cynorix.msdk.localpush.AlarmReceiver", null, context, AlarmReceiver.class);
        if (notify != null) {
            intent.putExtra("title", notify.getTitle());
            intent.putExtra("body", notify.getBody());
            // Monthly alarms carry "monthly" and "alarmId" instead of "oneTimePush". The receiver
            // reads alarmId to re-arm the next month under the same request code.
            intent.putExtra("monthly", true);
            intent.putExtra("id", id);
            intent.putExtra("alarmId", id);
            intent.putExtra("identifier", notify.getIdentifier());
            intent.putExtra("externalParam", notify.getExternalParam());
        }
        // PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One month is added once; a target of Jan 31 checked on Feb 5 becomes Feb 28, because
        // Calendar clamps to the shorter month.
        if (calendar != null && calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.MONTH, 1);
        }
        Log.i(TAG, "setDayRepeatTimer: " + calendar.getTimeInMillis());
        if (alarmManager != null) {
            // A single exact firing; the following month is scheduled by AlarmReceiver when this
            // one is delivered.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * 設置循環推送
     *
     * @param seconds 循环的秒数
     */
    public static void setRepeatTimer(Context context, int id, int seconds, LocalPushModel notify) {
        Intent intent = new Intent("com.cynorix.msdk.localpush.AlarmReceiver", null, context, AlarmReceiver.class);
        if (notify != null) {
            intent.putExtra("title", notify.getTitle());
            intent.putExtra("body", notify.getBody());
            intent.putExtra("id", id);
            intent.putExtra("identifier", notify.getIdentifier());
            intent.putExtra("externalParam", notify.getExternalParam());
        }
        // PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 自定义时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The delay is both the first wait and the repeat period: 3600 fires in an hour and then
        // about hourly.
        calendar.add(Calendar.SECOND, seconds);
        if (alarmManager != null) {
            // Multiplying by 1000L keeps the period in long, so 3,000,000 seconds gives
            // 3,000,000,000 ms instead of wrapping past the int limit.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), seconds * 1000L, pendingIntent);
        }
    }

    /**
     * @param pendingId PendingIntent 的 requestCode
     */
    public static void cancelTimer(Context context, int pendingId) {
        // Only action, component and request code have to match the scheduled intent; extras are
        // ignored, so any alarm set with this pendingId is found.
        Intent intent = new Intent("com.cynorix.msdk.localpush.AlarmReceiver", null, context, AlarmReceiver.class);

        // Without FLAG_NO_CREATE this call creates a PendingIntent when none exists, so the cancel
        // below is still given a valid target.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 取消pending ID对应的PendingIntent
        alarmManager.cancel(pendingIntent);
    }
}
