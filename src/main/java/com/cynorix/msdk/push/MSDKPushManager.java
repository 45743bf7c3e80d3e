/*
 * Sets up push messaging for the SDK as a lazily created singleton. After a delayed start it
 * fetches the Firebase Cloud Messaging token, posts it to the backend, and hands it by reflection
 * to the ShareAdjust and MSDKElvaManager classes when those are on the classpath. It also reports
 * whether notifications are enabled as a tracked event. Static helpers request the
 * POST_NOTIFICATIONS permission or open system settings, and an instance method shows a dialog
 * that sends the user to settings. App, region and store identifiers are read from app config on
 * demand and cached in fields. Only getInstance runs initAppDomain, so objects built with the
 * public constructor keep whatever API_DOMAIN already holds.
 */
package com.cynorix.msdk.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MSDKPushManager {

    /**
     * Stays empty until initAppDomain finds a non-empty "domain" config value;
     * updateFCMTokenToServer passes it as the base together with the path below.
     */
    public static String API_DOMAIN = "";
    public static String API_UPDATE_FCM_TOKEN = "/push/device/bind-did-fcm-token";


    /**
     * For these cached config values, 0 or an empty string means "not loaded yet", so each getter
     * queries the config again on every call until a non-zero or non-empty value arrives.
     */
    private int currentAppID = 0; //基础信息,已存储在app_config中
    private  int currentRegionID = 0; //基础信息,已存储在app_config中
    private int currentStoreID = 0; // 基础信息,已存储在config中
    private String currentStore = ""; //基础信息,已存储在config中
    private String currentFCMToken = "";
    /**
     * Written only from the server callback in updateFCMTokenToServer: empty until that request
     * finishes, then a success text or the failure text with the server message appended.
     */
    public String FCMTokenStatus = "";
    //当前版本token状态

    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private static MSDKPushManager instance;

    public static final String TAG = "MSDKPushManager";

    /**
     * Synchronized so concurrent first calls create a single instance and initAppDomain runs once
     * for it.
     */
    public static synchronized MSDKPushManager getInstance() {
        if (instance == null) {
            instance = new MSDKPushManager();
            instance.initAppDomain();
        }
        return instance;
    }

    /**
     * Static, so the reflectively obtained targets are shared by every instance; each is resolved
     * on its first token sync and reused afterwards.
     */
    public static Object adjustObject;
    public static Object elvaObject;

    public MSDKPushManager() {}

    //延迟初始化FCMToken，通知设置
    public void init() {
        BaseUtil.MSDKLogD(TAG, "MSDKPushManager init");
        // A Handler built with no Looper argument binds to the calling thread's Looper, so init
        // must be called on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MSDKTrace.getInstance().startTrace("MSDKInitPush");
                 // The DID is read only when the 5000 ms delay expires, so a DID set within that
                 // window still allows the push setup to run.
                 if (!TextUtils.isEmpty(MSDKManager.getInstance().getDid())) {
                     BaseUtil.MSDKLogD(TAG,"start updatePushSettings");
                     getFCMToken();
                     updatePushSettings();
                 } else {
                     BaseUtil.MSDKLogE(TAG,"DID is empty,Push Module Init Failed！");
                     MSDKTrace.getInstance().endTrace("MSDKInitPush", false);
                     return;
                 }

                // Marks success once both steps have started; the token fetch finishes later and
                // closes its own "MSDKGetFCMToken" trace.
                MSDKTrace.getInstance().endTrace("MSDKInitPush", true);
            }
        }, 5000);
    }

    //初始化域名
    public void initAppDomain() {
        try {
            // A missing key or a non-String value throws into the empty catch, which leaves
            // API_DOMAIN unchanged.
            String domain = (String)AppConfigManager.getAppConfig("domain");
            if (!TextUtils.isEmpty(domain)) {
                API_DOMAIN = domain;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Detects the optional module by class loading alone; no instance is created here.
     */
    public boolean checkEvnAdjust() {
        try {
            Class.forName("com.cynorix.msdk.analytics.adjust.ShareAdjust");
        } catch (ClassNotFoundException e) {
            return false;
        }

        return true;
    }

    public boolean checkEvnElva() {
        try {
            Class.forName("com.cynorix.msdk.elva.MSDKElvaManager");
        } catch (ClassNotFoundException e) {
            return false;
        }

        return true;
    }

    //获取通知设置，当 isEnable 为 true 则代表应用已开启通知权限，反之，分析表面应用已禁用通知权限。
    public static boolean checkNotifySetting() {
        if (BaseUtil.getContext() != null) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(BaseUtil.getContext());
            boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();

            BaseUtil.MSDKLogD(TAG,"Notification is enable = "+isEnabled);

            return isEnabled;
        }

        // With no context available the method reports notifications as enabled, which
        // DataReportNotifySetting sends as status 2.
        return true;
    }

    //上报推送开关情况
    private void updatePushSettings() {
        boolean isEnable = checkNotifySetting();
        DataReportNotifySetting(isEnable);
    }

    //获取FCM token，并同步给服务器和Adjust
    private void getFCMToken() {
        try {
            MSDKTrace.getInstance().startTrace("MSDKGetFCMToken");

            // getToken is asynchronous, so this method returns at once and the listener runs
            // later.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        BaseUtil.MSDKLogD(TAG, "FCM Token:" + token);

                        // A successful task with an empty token is neither stored nor synced.
                        if (!TextUtils.isEmpty(token)) {
                            // Stored before the syncs so getCurrentFCMToken returns the new token
                            // even if a sync fails.
                            currentFCMToken = token;
                            updateFCMTokenToServer(token);
                            updateFCMTokenToAdjust(token);

                            MSDKTrace.getInstance().endTrace("MSDKGetFCMToken", true);
                        }
                    } else {
                        MSDKTrace.getInstance().endTrace("MSDKGetFCMToken", false);
                    }
                }
            });
        } catch (Exception e){
            // This catch only covers failures while starting the request; exceptions thrown inside
            // the listener do not reach it.
            BaseUtil.MSDKLogE(TAG,"ERROR FirebaseMessaging getToken!");
            MSDKTrace.getInstance().endTrace("MSDKGetFCMToken", false);
        }
    }

    //通过反射上报push token给Adjust
    public void updateFCMTokenToAdjust(String FCMToken) {
        String msg = "";
        if (checkEvnAdjust()) {
            Class adjust = null;
            try {
                adjust = Class.forName("com.cynorix.msdk.analytics.adjust.ShareAdjust");
                if (adjustObject == null) {
                    // getDeclaredMethod throws rather than returning null when getInstance is
                    // absent, which jumps to the catch. The newInstance fallback is therefore used
                    // only when getInstance exists but returns null. For a static method the class
                    // passed to invoke is ignored as the receiver.
                    Method function = adjust.getDeclaredMethod("getInstance");
                    if (function != null) {
                        adjustObject = function.invoke(adjust);
                    }

                    if (adjustObject == null) {
                        adjustObject = adjust.newInstance();
                    }
                }

                if (adjustObject != null) {
                    // setPushToken(String, Context) must be public to be found by getMethod; when
                    // no context is available the call and its success log are skipped.
                    Method function = adjust.getMethod("setPushToken", String.class, Context.class);

                    if (function != null && BaseUtil.getContext() != null ) {
                        function.invoke(adjustObject, FCMToken, BaseUtil.getContext());

                        msg = "updateFCMTokenToAdjust success:" + FCMToken;
                        BaseUtil.MSDKLogD(TAG, msg);
                    }
                }

            } catch (Exception e) {
                msg = "updateFCMTokenToAdjust Error:" + e.toString();
                BaseUtil.MSDKLogD(TAG, msg);
            }
        }
    }

    // 上报通知开关状态(2:开启, 1:关闭)
    public void DataReportNotifySetting(boolean isEnable) {
        BaseUtil.MSDKLogD(TAG, "request updateNotifySetting isEnable:" + isEnable);

        // Example: isEnable true yields {"notification_status":2}, and false yields
        // {"notification_status":1}.
        String status = isEnable ? "{\"notification_status\":" + 2 + "}"
                : "{\"notification_status\":" + 1 + "}";

        MSDKManager.getInstance().trackEvent("__push_off_notification__", status);
    }

    // 发送fcmToken到服务器
    public void updateFCMTokenToServer(String fcmToken) {

        BaseUtil.MSDKLogD(TAG, "request updateFCMTokenToServer fcmToken:" + fcmToken);

        //fcm_token 为空,不同步
        if (TextUtils.isEmpty(fcmToken)) {
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        // Identifiers missing from config go out as 0 or an empty string, because the getters fall
        // back to the field defaults.
        params.put("did", getDID());
        params.put("fcm_token", fcmToken);
        params.put("app_id", getAppID());
        params.put("region_id" , getRegionID());
        params.put("store_id",getStoreID());
        params.put("store",getStore());

        // The POST is asynchronous, so the MSDKElvaManager sync below runs right away, whatever
        // the server later answers.
        NetworkManager.getInstance().requestPost(params, API_DOMAIN, API_UPDATE_FCM_TOKEN, false,
                new Callback() {
                    @Override
                    public void onFailed(int code, String msg, String reqId, String traceparent) {
                        BaseUtil.MSDKLogD(TAG, "updateFCMTokenToServer failed:" + msg + " errCode:" + code + " reqID:" + reqId);
                        FCMTokenStatus = "update fcmToken failed!"+msg;
                    }

                    @Override
                    public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceparent) {
                        BaseUtil.MSDKLogD(TAG, "updateFCMTokenToServer success");
                        FCMTokenStatus = "update fcmToken success!";
                    }
                });


        //存在Elva模块时，同步token给Elva
        try {
            if (checkEvnElva()) {
                try{
                    Class elva;

                    elva = Class.forName("com.cynorix.msdk.elva.MSDKElvaManager");
                    if (elvaObject == null) {
                        Method function = elva.getDeclaredMethod("getInstance");
                        if (function != null) {
                            elvaObject = function.invoke(elva);
                        }

                        if (elvaObject == null) {
                            elvaObject = elva.newInstance();
                        }

                    }

                    if ( elvaObject != null ) {
                        // The target must expose a public setPushTokenAndPlatform(String). Any
                        // reflection failure is logged by the inner catch, so the outer catch only
                        // sees errors raised outside it.
                        Method function = elva.getMethod("setPushTokenAndPlatform", String.class);
                        function.invoke(elvaObject, fcmToken);

                        String msg = "elva setPushTokenAndPlatform success:" + fcmToken;
                        BaseUtil.MSDKLogD(TAG, msg);
                    }
                } catch (Exception e) {
                    BaseUtil.MSDKLogD(TAG, "setPushTokenAndPlatform Error:"+e);
                }

            }
        } catch (Exception e){
            BaseUtil.MSDKLogE(TAG,"MSDKElvaManager setPushTokenAndPlatform failed!");
        }

    }

    /**
     * On API 33 and above this goes through the runtime permission. Below that no runtime
     * permission exists, so the method checks the app-level switch and opens settings when
     * notifications are off.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {



            if (ActivityCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                // The rationale check is false before the first request as well as after a
                // permanent denial, so the settings screen opens only once the system was asked.
                SharedPreferences asked = activity.getSharedPreferences("msdk_push_sharedPreference", Context.MODE_PRIVATE);
                // The stored flag separates a first request from a permanent denial. First call:
                // the flag is false, so the system dialog is shown and the flag is set. A later
                // call with rationale true asks again. A call with rationale false and the flag
                // already set opens settings instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,POST_NOTIFICATIONS ) && asked.getBoolean("notification_permission_asked", false)) {

                    enableNotification(activity);
                } else {
                    asked.edit().putBoolean("notification_permission_asked", true).apply();
                    // Request code 100 comes back through the activity's
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity ,new String[]{POST_NOTIFICATIONS}, 100);
                }
            }
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
            boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();

            if (!areNotificationsEnabled){
                enableNotification(activity);
            }

        }
    }

    /**
     * Opens the app's notification settings, carrying both the standard extras and the
     * app_package/app_uid pair. If starting that activity throws, it falls back to the app details
     * screen.
     */
    public static void enableNotification(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            // Matches the channel id that MyFirebaseMessagingService creates for displayed
            // notifications.
            intent.putExtra("android.provider.extra.CHANNEL_ID", "Default Channel");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    public void checkNotificationDialog(final Activity activity,final String title, final String message ,final String positiveText ,final String negativeText){

        if(activity == null){
            return;
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();

        // The dialog appears only when notifications are off, and it is built through
        // runOnUiThread so this method can be called from any thread.
        if (!areNotificationsEnabled) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Below API 26 the notification settings action with
                                    // app_package/app_uid extras is used; from API 26 the app
                                    // details page is opened. Neither branch has a fallback if the
                                    // activity cannot be started.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                        intent.putExtra("app_package", activity.getPackageName());
                                        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                                        activity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                        activity.startActivity(intent);
                                    }

                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }


                                }
                            })
                            .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .show();

                }
            });

        }

    }

    public String getCurrentFCMToken() {
        // currentFCMToken starts as "" and is only ever replaced by a non-empty token, so this
        // returns either "" or the last fetched token.
        return TextUtils.isEmpty(currentFCMToken) ? "" : currentFCMToken;
    }

    //获取应用配置
    public String getDID() { return MSDKManager.getInstance().getDid();}

    public int getAppID() {
        if (currentAppID != 0) { return currentAppID; }
        try {
            // Casting the config Object to int needs an Integer underneath; a missing key or any
            // other type throws into the empty catch. The result is then 0, and the next call
            // tries again.
            currentAppID = (int)AppConfigManager.getAppConfig("app_id");
        } catch (Exception e){
        }
        return currentAppID;
    }

    public int getRegionID() {
        if (currentRegionID != 0) {
            return currentRegionID;
        }
        try {
            currentRegionID = (int)AppConfigManager.getAppConfig("region_id");
        } catch (Exception e) {
        }
        return currentRegionID;
    }

    public String getStore() {
        if (!TextUtils.isEmpty(currentStore)) {
            return currentStore;
        }
        try {
            // A null config value passes the String cast, so this can return null, and isEmpty
            // then treats it as unloaded on the next call.
            currentStore = (String)AppConfigManager.getAppConfig("store");
        } catch (Exception e) {
        }
        return currentStore;
    }

    public int getStoreID() {
        if (currentStoreID != 0) {
            return currentStoreID;
        }
        try {
            currentStoreID = (int)AppConfigManager.getAppConfig("store_id");
        } catch (Exception e) {
        }
        return currentStoreID;
    }
    //获取应用配置 end
}
