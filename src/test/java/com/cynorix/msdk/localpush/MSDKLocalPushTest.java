/*
 * Drives MSDKLocalPushManager under Robolectric against the stub SDK server. Each test schedules
 * local pushes and checks the alarms the shadow AlarmManager holds and the OnCallbackPush messages
 * Unity received. It then fires alarms and sends the posted notifications' content intents to
 * check the tap callback and the click report. Setup must init MSDKManager with an activity before
 * push.init(). It then clears every stored push, restores a limit of 50 and empties the Unity
 * message log, so each test starts with no alarms and no messages. Alarms are matched to pushes by
 * the identifier extra saved in their PendingIntent, and notifications are matched by title.
 */
package com.cynorix.msdk.localpush;

import static com.cynorix.msdk.MSDKTestSupport.unityMessage;
import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.MSDKTestSupport;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import msdkstub.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MSDKLocalPushTest {
    /**
     * Stub server from the config setup; the first test polls its reports for the click event.
     */
    private SdkServer server;
    private Application app;
    private Activity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;
    private final MSDKLocalPushManager push = MSDKLocalPushManager.getInstance();

    @Before
    public void initAgainstServer() throws Exception {
        server = MSDKTestSupport.pointConfigAtServer();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MSDKManager is given the activity before the push manager is initialised; the permission
        // check later reads started activities from this same activity.
        MSDKManager.getInstance().init(activity);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exact alarms are allowed at the start of every test; one test turns this off to get the
        // 1001 result.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        push.init();
        // Drops pushes left by an earlier test, so counts such as the six alarms below hold.
        push.removeLocalNotification();
        // Restores the limit, since one test lowers it to 1.
        push.setLocalPushLimit(50);
        // Leaves only this test's messages for results() and the other message lookups.
        UnityPlayer.clearMessages();
    }

    /**
     * Calendar.add rolls the date when needed, e.g. inHours(2) at 23:00 gives 01:00 on the next
     * day.
     */
    private static Calendar inHours(int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar;
    }

    /** The OnCallbackPush results Unity got, as "identifier:resultCode:error". */
    private static List<String> results() throws Exception {
        List<String> results = new ArrayList<>();
        for (String[] message : UnityPlayer.getMessages()) {
            // Keeps only push-result messages and skips OnCallbackPushItems and
            // OnCallbackPushModule, so the list holds one entry per add call, in call order.
            if ("MSDKPushMgr".equals(message[0]) && "OnCallbackPush".equals(message[1])) {
                JSONObject result = new JSONObject(message[2]);
                results.add(result.getString("identifier") + ":" + result.getInt("resultCode") + ":" + result.getString("error"));
            }
        }
        return results;
    }

    /**
     * Returns the first scheduled alarm whose saved intent carries this identifier extra, or null;
     * the tests use null to prove a push was removed or refused.
     */
    private ScheduledAlarm alarmOf(String identifier) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (identifier.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("identifier"))) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm of identifier, then taps the notification it posted. */
    private Notification fireAndTap(String identifier) throws Exception {
        ScheduledAlarm alarm = alarmOf(identifier);
        // The title is read before firing because the posted notification is found by its title,
        // not by its identifier.
        String title = shadowOf(alarm.operation).getSavedIntent().getStringExtra("title");
        shadowOf(alarms).fireAlarm(alarm);
        // Runs the work queued by the fired alarm, so the notification is posted before it is
        // searched for.
        ShadowLooper.idleMainLooper();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                // Sending the content intent stands for the tap; idling again lets the click
                // callback reach Unity.
                notification.contentIntent.send();
                ShadowLooper.idleMainLooper();
                return notification;
            }
        }
        throw new AssertionError("no notification for " + identifier);
    }

    private static String clickedTask() throws Exception {
        // Reads taskId from the pushItem of the latest OnCallbackPushModule message, which a tap
        // produces.
        return new JSONObject(unityMessage("OnCallbackPushModule")).getJSONObject("pushItem").getString("taskId");
    }

    @Test
    public void eachAddStoresSetsAnAlarmAndAnswersUnityAndAFiredAlarmIsPostedAndTapped() throws Exception {
        // The int forms take a number and the other forms take a Calendar start time; the last
        // argument is the external param read back by getExternalParam.
        push.addLocalNotification("Energy", "Your energy is full", 60, "energy", "{\"page\":\"camp\"}");
        push.addLocalNotification("Chest", "A chest is ready", inHours(2), "chest", "c");
        push.addRepeatLocalNotification("Tick", "Every hour", 3600, "tick", "t");
        push.addRepeatDayLocalNotification("Daily", "Daily reward", inHours(3), "daily", "d");
        push.addRepeatWeekLocalNotification("Weekly", "Weekly boss", inHours(4), "weekly", "w");
        push.addRepeatMonthLocalNotification("Monthly", "Monthly pass", inHours(5), "monthly", "m");
        // Each add answers Unity once with resultCode 0 and error "success", in call order.
        assertEquals(List.of("energy:0:success", "chest:0:success", "tick:0:success", "daily:0:success",
                "weekly:0:success", "monthly:0:success"), results());
        // One alarm per push, since all six identifiers differ.
        assertEquals(6, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("c", push.getExternalParam("chest"));

        Notification energy = fireAndTap("energy");
        assertEquals("Energy", energy.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("energy", clickedTask());
        // After a one-shot push fires and is tapped, its external param reads as an empty string,
        // while the repeating monthly push keeps its param below.
        assertEquals("", push.getExternalParam("energy"));
        // The click report goes out asynchronously, so records are flushed on each poll until the
        // server has a __push_click__ event whose description names energy.
        waitFor(() -> {
            MSDKManager.getInstance().flushRecords();
            return server.reports().stream().anyMatch(e -> "__push_click__".equals(e.optString("event"))
                    && e.optString("event_desc").contains("energy"));
        });

        // Saved before firing, because firing reschedules the monthly alarm.
        long firstMonth = alarmOf("monthly").triggerAtTime;
        fireAndTap("monthly");
        assertEquals("monthly", clickedTask());
        assertEquals("m", push.getExternalParam("monthly"));
        // 27 days in milliseconds (27 × 24 × 3600 × 1000 = 2,332,800,000) is shorter than any
        // month, so this proves the next alarm moved about a month ahead rather than a day or a
        // week.
        assertTrue(alarmOf("monthly").triggerAtTime > firstMonth + 27L * 24 * 3600 * 1000);
    }

    @Test
    public void localPushesAreListedRemovedLimitedAndNeedTheExactAlarmPermission() throws Exception {
        push.addLocalNotification("A", "a", 60, "a", "ext-a");
        push.addLocalNotification("B", "b", 120, "b", "ext-b");
        // The list reaches Unity as the last message, OnCallbackPushItems, with one pushItems
        // entry per stored push.
        push.getLocalNotifications();
        String[] last = UnityPlayer.getMessages().get(UnityPlayer.getMessages().size() - 1);
        assertEquals("OnCallbackPushItems", last[1]);
        JSONArray items = new JSONObject(last[2]).getJSONArray("pushItems");
        assertEquals(2, items.length());
        assertEquals("ext-a", push.getExternalParam("a"));

        // Removing one identifier cancels its alarm and drops its external param.
        push.removeLocalNotification("a");
        assertEquals(null, alarmOf("a"));
        assertEquals("", push.getExternalParam("a"));

        // With a limit of 1 and b still stored, adding c is refused with 1002.
        push.setLocalPushLimit(1);
        push.addLocalNotification("C", "c", 60, "c", "");
        assertEquals("c:1002:failed local push limit reached", results().get(results().size() - 1));
        // The six-argument form with a null last argument leaves no alarm for e.
        push.addLocalNotification("E", "e", 60, "e", "", null);
        assertEquals(null, alarmOf("e"));
        // The no-argument removal clears every stored push and every alarm.
        push.removeLocalNotification();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The limit is restored so that the add below fails on the permission, not on the limit.
        push.setLocalPushLimit(50);

        // Without the exact-alarm permission, hasPermission is false and an add answers 1001;
        // requestPermission then opens the exact-alarm settings screen from the activity.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(push.hasPermission());
        push.addLocalNotification("D", "d", 60, "d", "");
        assertEquals("d:1001:failed permission denied", results().get(results().size() - 1));
        push.requestPermission();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());

        // With notificationSp null, the lookup gives an empty string instead of b's stored param.
        push.notificationSp = null; // as before init
        assertEquals("", push.getLocalPushExt("b"));
    }

    @Test
    public void reAddedPushesReplaceTheirAlarmAndEachTapAndMonthlyNotificationKeepsItsOwnPush() throws Exception {
        // Re-adding an identifier replaces the earlier push, leaving a single alarm.
        push.addLocalNotification("Old", "old", 60, "raid", "");
        push.addLocalNotification("New", "new", 90, "raid", "");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Intent fired = shadowOf(alarmOf("raid").operation).getSavedIntent();
        // The alarm's intent must resolve to a receiver the package declares, so that the fired
        // alarm is delivered.
        assertFalse(app.getPackageManager().queryBroadcastReceivers(fired, 0).isEmpty());

        // Month-day form with day 1 and day 2, both at 9:00:00; the two monthly pushes must post
        // two separate notifications.
        push.addRepeatMonthLocalNotification("M1", "m1", 1, 9, 0, 0, "month-1", "", null);
        push.addRepeatMonthLocalNotification("M2", "m2", 2, 9, 0, 0, "month-2", "", null);
        Notification first = fireAndTap("month-1");
        fireAndTap("month-2");
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        // Tapping the first notification again after the second was posted must still report
        // month-1, so each notification keeps its own content intent.
        first.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("month-1", clickedTask());
    }
}
