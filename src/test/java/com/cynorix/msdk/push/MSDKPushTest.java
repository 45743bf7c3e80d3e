/*
 * Exercises MSDKPushManager and the app's MyFirebaseMessagingService under Robolectric against the
 * stub SDK server. Setup inits MSDKManager with an activity before anything else. Token refreshes
 * and messages are then fed through deliver(), which builds the service and starts it with the
 * intent as the system would. The token test polls the server's token map, keyed by the current
 * did. The message test follows a posted notification's tap to Unity and to the launch activity,
 * and the permission test drives the notification-permission requests and the settings dialog.
 */
package com.cynorix.msdk.push;

import static com.cynorix.msdk.MSDKTestSupport.unityMessage;
import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.MSDKTestSupport;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import msdkstub.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MSDKPushTest {
    /**
     * Stub server whose fcmTokens map the token test polls.
     */
    private SdkServer server;
    private Application app;
    private Activity activity;

    @Before
    public void initAgainstServer() throws Exception {
        server = MSDKTestSupport.pointConfigAtServer();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKManager.getInstance().init(activity);
    }

    /** Delivers intent to the app's messaging service as the system does. */
    private void deliver(Intent intent) {
        // create() then startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, which
        // hands the intent to the service so that its action (NEW_TOKEN or MESSAGING_EVENT) is
        // handled.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void initBindsTheTokenToTheDidAndARefreshedTokenIsSentAgain() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token reaches the server asynchronously, so waitFor polls until the server maps the
        // current did to it.
        waitFor(() -> token.equals(server.fcmTokens().get(MSDKManager.getInstance().getDid())));
        assertEquals(token, MSDKPushManager.getInstance().getCurrentFCMToken());

        // Set first so that FirebaseMessaging and the NEW_TOKEN extra agree on the refreshed
        // value.
        FirebaseMessaging.getInstance().setToken("refreshed-token");
        deliver(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "refreshed-token"));
        waitFor(() -> "refreshed-token".equals(server.fcmTokens().get(MSDKManager.getInstance().getDid())));
    }

    @Test
    public void aReceivedMessageIsPostedAndItsTapReachesPerformIntent() throws Exception {
        // The gcm.notification extras become the notification's title and text, and msdk_task_id
        // is what the tap later reports as taskId.
        deliver(new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("gcm.notification.title", "Raid")
                .putExtra("gcm.notification.body", "The raid starts now").putExtra("msdk_task_id", "task-7"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification; only one message is delivered in this test.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Raid", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The raid starts now", posted.extras.getString(Notification.EXTRA_TEXT));

        // The tap must both answer Unity with the task id and start the package's launch activity.
        posted.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("task-7", new JSONObject(unityMessage("OnCallbackPushModule")).getJSONObject("pushItem").getString("taskId"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
    }

    @Test
    public void notificationPermissionAsksTheSystemFirstAndOpensTheSettingsOnlyAfterADenial() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        // checkNotifySetting is static and follows the enabled flag the shadow NotificationManager
        // reports.
        assertFalse(MSDKPushManager.checkNotifySetting());

        MSDKPushManager.requestNotificationPermission(activity);
        // The first request asks the system for POST_NOTIFICATIONS, which shows up as the
        // permission-request activity start.
        assertEquals(MSDKPushManager.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // A second request, after the first was left unanswered, opens the notification settings
        // of "Default Channel" instead of asking again.
        MSDKPushManager.requestNotificationPermission(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("Default Channel", settings.getStringExtra("android.provider.extra.CHANNEL_ID"));

        // The dialog appears through the main looper, so the looper is idled before the dialog is
        // read; its positive button opens the app's details settings.
        MSDKPushManager.getInstance().checkNotificationDialog(activity, "Notifications", "Turn them on?", "Settings", "Later");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // Re-enabling notifications flips checkNotifySetting back to true.
        shadowOf(notifications).setNotificationsEnabled(true);
        assertTrue(MSDKPushManager.checkNotifySetting());
    }
}
