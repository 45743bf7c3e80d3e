/*
 * Schedules, lists and cancels local notifications through a single shared manager. Results go
 * either to a caller's ILocalPushCallback or, through the overloads without one, to the Unity
 * object MSDKPushMgr as JSON. Every add path keeps the same order: it refuses when the stored
 * entry count has reached the limit, refuses when exact alarms are not allowed, saves the record
 * under its identifier through bindNotification, and then passes the record's alarm id to an
 * AlarmTimer scheduling method. The SharedPreferences file of JSON records is the shared state
 * behind the limit check, the lookups, the listing and the cancellations. init has to run first:
 * until then that store is null, so nothing is saved, no limit applies and lookups return empty
 * strings.
 */
package com.cynorix.msdk.localpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.UnityBridge;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.localpush.callback.ILocalPushCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MSDKLocalPushManager {

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this nested
     * class, so creating the singleton needs no locking.
     */
    private static class SingletonHolder {
        private static MSDKLocalPushManager INSTANCE = new MSDKLocalPushManager();
    }
    private static final String TAG = "MSDKLocalPushManager";
    /**
     * Result code passed to onFail when hasPermission reports false.
     */
    private static final int MSDK_LOCALPUSH_PERMISSION_DENIED = 1001;
    /**
     * Result code passed to onFail when the stored count has reached notificationLimit;
     * generateUnityCallbackJson puts its own error text in place of the caller's message for this
     * code.
     */
    private static final int MSDK_LOCALPUSH_OUT_OF_RANGE = 1002 ;
    /**
     * Created in init and registered there for the alarm broadcast action.
     */
    private AlarmReceiver receiver;
    /**
     * Unity receiver object and method names used with UnityBridge.UnitySendMessage:
     * OnCallbackPush gets the result of each single add, and OnCallbackPushItems gets the full
     * stored list.
     */
    private static final String MSDK_UNITY_LOCAL_PUSH    = "MSDKPushMgr";
    private static final String MSDK_UNITY_METHOD_PUSH_CALLBACK = "OnCallbackPush";
    private static final String MSDK_UNITY_METHOD_PUSH_LIST = "OnCallbackPushItems";


    SharedPreferences countSp ;
    int notificationCount  =0 ;
    /**
     * Cap on stored records. It is 50 until init loads the saved value, and setLocalPushLimit
     * changes it. Because the check is count >= limit, a value of 0 or below makes every add fail.
     */
    int notificationLimit = 50 ;
    /**
     * Preference file of JSON LocalPushModel records keyed by identifier; it stays null until init
     * or one of the remove methods assigns it.
     */
    SharedPreferences notificationSp ;
    /**
     * Keeps the limit under notification_limit_key so the value outlasts the process.
     */
    SharedPreferences maxCountSp ;

    private MSDKLocalPushManager() {}

    public static MSDKLocalPushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds the record and persists it before the caller schedules anything, so the alarm id that
     * gets scheduled is the one stored under the identifier and a later remove can cancel it. The
     * model is returned even when no store exists and nothing was saved.
     */
    private LocalPushModel bindNotification(String title, String message, String identifier, String externalParam) {
        LocalPushModel model = new LocalPushModel(title, message, identifier, externalParam);
        String jsonStr = model.toJson();
        Log.i(TAG,"bindNotification: "+jsonStr);
        if (notificationSp != null) {
            // Entries are keyed by identifier, so reusing one overwrites its record and does not
            // raise the count; the alarm of the record it replaces is cancelled. Without a store
            // nothing is saved, but the caller still schedules the alarm.
            LocalPushModel old = new Gson().fromJson(notificationSp.getString(identifier, ""), LocalPushModel.class);
            if (old != null) AlarmTimer.cancelTimer(BaseUtil.getContext(), old.getAlarmId());
            notificationSp.edit().putString(identifier, jsonStr).apply();
        }
        return model;
    }


    /**
     * Reports whether a new record must be refused: true once the number of stored entries is at
     * or above notificationLimit, e.g. 50 entries against the default limit of 50. Every key in
     * the file is counted, including one the new record would overwrite, so re-adding an existing
     * identifier is still refused when the store is full. With no store it returns false, so no
     * limit applies before init.
     */
    private boolean calculateNotificationCount() {

        if (notificationSp!=null){
            int count  = notificationSp.getAll().size() ;
            if (count >= notificationLimit ){
                return true ;
            }
        }

        return false;
    }
    /**
     * Builds the JSON sent to OnCallbackPush. For code 1002 the error is the fixed limit text
     * whatever msg is, so the wrappers that always pass the permission text still report the limit
     * correctly. Code 1001 keeps the permission text, and code 0 keeps "success".
     */
    private String generateUnityCallbackJson(int resultCode, String identifier, String msg){
        PushResult  pushResult = new PushResult() ;
        pushResult.resultCode = resultCode ;
        pushResult.error = resultCode == MSDK_LOCALPUSH_OUT_OF_RANGE ? "failed local push limit reached" : msg ;
        pushResult.identifier = identifier ;

        String  content  = pushResult.toJson() ;
        Log.i(TAG,"getLocalNotifications: "+ content);
        return content ;
    }



    /**
     * @param pushTime       推送时间
     * */
    public void addLocalNotification(final String title, final String message, final int pushTime, final String identifier, final String externalParam) {
        // Unity-facing overload: each outcome becomes a JSON message to MSDKPushMgr.OnCallbackPush
        // instead of a Java callback.
        addLocalNotification(title, message, pushTime, identifier, externalParam, new ILocalPushCallback() {
            @Override
            public void onFail(int resultCode) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson(resultCode, identifier, "failed permission denied")) ;
            }

            @Override
            public void onSuccess(String identifier) {
                // This parameter shadows the outer identifier; the core method passes the same
                // value back, so the JSON carries the caller's identifier.
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson( 0, identifier, "success")) ;
            }
        });
    }


    /**
     * @param pushTime       推送时间
     * */
    public void addLocalNotification(final String title, final String message, final int pushTime, final String identifier, final String externalParam , ILocalPushCallback resultCallback) {
        // 检查通知数量
        if (calculateNotificationCount() == true) {
            // Callbacks run synchronously on the calling thread, and the method returns right
            // after reporting.
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_OUT_OF_RANGE);
            return  ;
        }

        // Both checks run before bindNotification, so a refused call leaves the store and any
        // alarm already saved for this identifier untouched.
        if (!hasPermission()) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_PERMISSION_DENIED);
            return;
        }
        // Persists first, which cancels any alarm saved under this identifier, then schedules with
        // the new model's alarm id; pushTime goes to AlarmTimer unchanged.
        LocalPushModel model =   bindNotification(title, message, identifier, externalParam);
        Context context = BaseUtil.getContext();
        AlarmTimer.setAlarmTimer(context, model.getAlarmId(), pushTime, model);
        // Success here means the request was handed to AlarmTimer; the callback receives the
        // caller's identifier.
        if (resultCallback != null) resultCallback.onSuccess(identifier);

    }

    /**
     * @param pushTime       推送时间
     * */
    public void addLocalNotification(final String title, final String message, final Calendar pushTime, final String identifier, final String externalParam) {
        // Same Unity reporting as the int overload, with the time given as a Calendar.
        addLocalNotification(title, message, pushTime, identifier, externalParam, new ILocalPushCallback() {
            @Override
            public void onFail(int resultCode) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson(resultCode, identifier, "failed permission denied")) ;
            }

            @Override
            public void onSuccess(String identifier) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK,  generateUnityCallbackJson( 0, identifier, "success")) ;
            }
        });
    }


    /**
     * @param pushTime       推送时间
     * */
    public void addLocalNotification(final String title, final String message, final Calendar pushTime, final String identifier, final String externalParam , ILocalPushCallback resultCallback) {
        // pushTime is dereferenced before any check, so a null Calendar throws here instead of
        // being reported through the callback.
        Log.i(TAG,"addLocalNotification: "+pushTime.getTimeZone().getDisplayName());
        // 检查通知数量
        if (calculateNotificationCount() == true) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_OUT_OF_RANGE);
            return  ;
        }
        if (!hasPermission()) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_PERMISSION_DENIED);
            return;
        }
        // Same check, persist and schedule order as the int overload; only the AlarmTimer call
        // takes a Calendar.
        LocalPushModel model =   bindNotification(title, message, identifier, externalParam);

        Context context = BaseUtil.getContext();
        AlarmTimer.setAlarmTimer(context, model.getAlarmId(), pushTime, model);
        if (resultCallback != null) resultCallback.onSuccess(identifier);
        ;

    }

    /**
     * @param identifier     推送任务唯一标识
     * @param externalParam  推送外部参数，用于开发者自定义，如果需跳转界面，请通过该参数判断
     * @description: 每天循环地发出通知信息
     */
    public void addRepeatDayLocalNotification(final String title, final String message, final Calendar pushTime, final String identifier, final String externalParam) {
        // Unity-facing form of the daily repeat; results go to OnCallbackPush.
        addRepeatDayLocalNotification(title, message, pushTime, identifier, externalParam, new ILocalPushCallback() {
            @Override
            public void onFail(int resultCode) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson(resultCode, identifier, "failed permission denied")) ;
            }

            @Override
            public void onSuccess(String identifier) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson( 0, identifier, "success")) ;
            }
        });
    }

    /**
     * @param identifier     推送任务唯一标识
     * @param externalParam  推送外部参数，用于开发者自定义，如果需跳转界面，请通过该参数判断
     * @description: 每天循环地发出通知信息
     */
    public void addRepeatDayLocalNotification(final String title, final String message, final Calendar pushTime, final String identifier, final String externalParam, ILocalPushCallback resultCallback) {
        // 检查通知数量
        if (calculateNotificationCount() == true) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_OUT_OF_RANGE);
            return  ;
        }
        if (!hasPermission()) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_PERMISSION_DENIED);
            return;
        }
        // bindNotification takes no schedule argument, so the record is stored the same way for
        // every schedule kind; only the AlarmTimer call that follows sets the daily repeat.
        LocalPushModel model =  bindNotification(title, message, identifier, externalParam);

        Context context = BaseUtil.getContext();
        AlarmTimer.setDayRepeatTimer(context, model.getAlarmId(), pushTime, model);
        if (resultCallback != null) resultCallback.onSuccess(identifier);
        ;



    }

    /**
     * @param pushTime       推送时间
     * @param identifier   用户指定的推送tag，便于后续对指定通知进行操作，例如removeLocalNotification(String identifier),getExternalParam(String identifier)方法
     * */
    public void addRepeatLocalNotification(final String title, final String message, final int pushTime, final String identifier, final String externalParam) {
        // Unity-facing form of the int-based repeat; results go to OnCallbackPush.
        addRepeatLocalNotification(title, message, pushTime, identifier, externalParam, new ILocalPushCallback() {
            @Override
            public void onFail(int resultCode) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson(resultCode, identifier, "failed permission denied")) ;
            }

            @Override
            public void onSuccess(String identifier) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson(0, identifier, "success")) ;
            }
        });
    }

    /**
     * @param pushTime       推送时间
     * @param identifier   用户指定的推送tag，便于后续对指定通知进行操作，例如removeLocalNotification(String identifier),getExternalParam(String identifier)方法
     * */
    public void addRepeatLocalNotification(final String title, final String message, final int pushTime, final String identifier, final String externalParam , ILocalPushCallback resultCallback) {

        // 检查通知数量
        if (calculateNotificationCount() == true) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_OUT_OF_RANGE);
            return  ;
        }
        if (!hasPermission()) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_PERMISSION_DENIED);
            return;
        }
        LocalPushModel model =   bindNotification(title, message, identifier, externalParam);
        Context context = BaseUtil.getContext();
        // pushTime is an int here and is passed to setRepeatTimer unchanged; that method
        // interprets both its unit and the repeat.
        AlarmTimer.setRepeatTimer(context, model.getAlarmId(), pushTime, model);
        if (resultCallback != null) resultCallback.onSuccess(identifier);
        ;

    }

    /**
     * @param identifier     推送任务唯一标识
     * @param externalParam  推送外部参数，用于开发者自定义，如果需跳转界面，请通过该参数判断
     * @description: 每月循环地发出通知信息
     * @param week 每个月的第几周，注 Calendar.WEEK_OF_MONTH
     * @param dayOfWeek  day of week
     * @param hourOfDay hour of day
     * @param minute  minute
     * @param second second
     *
     */
    public void addRepeatMonthLocalNotification(final String title, final String message, final int week ,int dayOfWeek , final int hourOfDay, final int minute, final int second, final String identifier, final String externalParam , ILocalPushCallback resultCallback) {
        // The Calendar starts from the current moment, so year, month and milliseconds come from
        // now. Setting WEEK_OF_MONTH and DAY_OF_WEEK, with no DAY_OF_MONTH, makes Calendar resolve
        // the date from week and weekday. For example, week 2 with Calendar.MONDAY gives the
        // Monday of the second week of the current month, as the locale counts weeks.
        Calendar calendar = Calendar.getInstance() ;
        calendar.set(Calendar.WEEK_OF_MONTH, week);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        addRepeatMonthLocalNotification(title,message,calendar,identifier,externalParam,resultCallback);

    }
    /**
     * @param identifier     推送任务唯一标识
     * @param externalParam  推送外部参数，用于开发者自定义，如果需跳转界面，请通过该参数判断
     * @description: 每月循环地发出通知信息
     * @param day 每个月的第几天
     * @param hourOfDay 到达时间
     * @param minute 到达时间
     * @param second 到达时间
     */
    public void addRepeatMonthLocalNotification(final String title, final String message, final int day , final int hourOfDay, final int minute, final int second, final String identifier, final String externalParam , ILocalPushCallback resultCallback) {
        // Year, month and milliseconds come from now. Calendar is lenient by default, so a day
        // past the month's end rolls forward: day 31 in a 30-day month becomes the 1st of the next
        // month. The result can lie before the current time, and this method does not move it.
        Calendar calendar = Calendar.getInstance() ;
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        addRepeatMonthLocalNotification(title,message,calendar,identifier,externalParam,resultCallback);
    }

    /**
     * @param identifier     推送任务唯一标识
     * @param externalParam  推送外部参数，用于开发者自定义，如果需跳转界面，请通过该参数判断
     * @description: 每月循环地发出通知信息
     * @param calender  日历对象
     */
    public void addRepeatMonthLocalNotification(final String title, final String message, final Calendar calender ,final String identifier, final String externalParam) {
        // Unity-facing form of the monthly repeat; results go to OnCallbackPush.
        addRepeatMonthLocalNotification(title, message, calender, identifier, externalParam, new ILocalPushCallback() {
            @Override
            public void onFail(int resultCode) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson(resultCode, identifier, "failed permission denied")) ;
            }

            @Override
            public void onSuccess(String identifier) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson(0, identifier, "success")) ;
            }
        });
    }

    /**
     * @param identifier     推送任务唯一标识
     * @param externalParam  推送外部参数，用于开发者自定义，如果需跳转界面，请通过该参数判断
     * @description: 每月循环地发出通知信息
     * @param calender                 日历对象
     */
    public void addRepeatMonthLocalNotification(final String title, final String message, final Calendar calender ,final String identifier, final String externalParam , ILocalPushCallback resultCallback) {
        // 检查通知数量
        if (calculateNotificationCount() == true) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_OUT_OF_RANGE);
            return  ;
        }
        if (!hasPermission()) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_PERMISSION_DENIED);
            return;
        }
        LocalPushModel model = bindNotification(title, message, identifier, externalParam);
        Context context = BaseUtil.getContext();
        // The whole Calendar, year and month included, goes to setMonthRepeatTimer as given.
        AlarmTimer.setMonthRepeatTimer(context,model.getAlarmId(), calender, model);
        if (resultCallback != null) resultCallback.onSuccess(identifier);
        ;


    }

    /**
     * @param identifier     推送任务唯一标识
     * @param externalParam  推送外部参数，用于开发者自定义，如果需跳转界面，请通过该参数判断
     * @description: 每周循环地发出通知信息
     * @param calender                 日历对象
     */
    public void addRepeatWeekLocalNotification(final String title, final String message, final Calendar calender ,final String identifier, final String externalParam) {
        // Unity-facing form of the weekly repeat; results go to OnCallbackPush.
        addRepeatWeekLocalNotification(title, message, calender, identifier, externalParam, new ILocalPushCallback() {
            @Override
            public void onFail(int resultCode) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson(resultCode, identifier, "failed permission denied")) ;
            }

            @Override
            public void onSuccess(String identifier) {
                UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_CALLBACK, generateUnityCallbackJson(0, identifier, "success")) ;
            }
        });
    }

    /**
     * @param identifier     推送任务唯一标识
     * @param externalParam  推送外部参数，用于开发者自定义，如果需跳转界面，请通过该参数判断
     * @description: 每周循环地发出通知信息
     * @param calender                 日历对象
     */
    public void addRepeatWeekLocalNotification(final String title, final String message, final Calendar calender ,final String identifier, final String externalParam , ILocalPushCallback resultCallback) {
        // 检查通知数量
        if (calculateNotificationCount() == true) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_OUT_OF_RANGE);
            return  ;
        }
        if (!hasPermission()) {
            if (resultCallback != null) resultCallback.onFail(MSDK_LOCALPUSH_PERMISSION_DENIED);
            return;
        }
        LocalPushModel model = bindNotification(title, message, identifier, externalParam);
        Context context = BaseUtil.getContext();
        // The weekly schedule is taken from the given Calendar by setWeekRepeatTimer; this method
        // does no date arithmetic of its own.
        AlarmTimer.setWeekRepeatTimer(context,model.getAlarmId(), calender, model);
        if (resultCallback != null) resultCallback.onSuccess(identifier);
        ;


    }
    /**
     * @param identifier 用户指定的推送tag，便于后续对指定通知进行操作，例如removeLocalNotification(String identifier),getLocalPushExt(String identifier)方法
     * @return: 返回推送外部参数
     */
    public String getExternalParam(String identifier) {
        // Returns the stored externalParam for identifier. It returns an empty string when the
        // store is absent or no record is saved under that key, because the empty default parses
        // to null.
        String jsonStr = "";
        if (notificationSp == null) return "";
        jsonStr = notificationSp.getString(identifier, "");
        LocalPushModel model = new Gson().fromJson(jsonStr, LocalPushModel.class);
        if (model == null) return "";
        return model.getExternalParam();
    }

    /**
     * Same lookup as getExternalParam, except that an empty or null identifier returns an empty
     * string before the store is read.
     */
    public String getLocalPushExt(String identifier) {
        String jsonStr = "";
        if (TextUtils.isEmpty(identifier)) {
            return "";
        }
        if (notificationSp == null) return "";
        jsonStr = notificationSp.getString(identifier, "");
        LocalPushModel model = new Gson().fromJson(jsonStr, LocalPushModel.class);
        if (model == null) return "";
        return model.getExternalParam();
    }

    /**
     * Must run before the add methods: it registers the receiver for the alarm broadcast action,
     * opens the record store and loads the saved limit. Any exception is swallowed, so a failure
     * partway leaves later fields unset, e.g. a null notificationSp, and the class then runs
     * without persistence or a limit.
     */
    public void init() {
        try {
            receiver = new AlarmReceiver();
            IntentFilter filter = new IntentFilter("com.cynorix.msdk.localpush.AlarmReceiver");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // RECEIVER_NOT_EXPORTED keeps the receiver from being reached by broadcasts from
                // other apps.
                BaseUtil.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                BaseUtil.getContext().registerReceiver(receiver, filter);
            }

            this.countSp  =  BaseUtil.getContext().getSharedPreferences("msdk_notification_cnt_sharedPreference",  Context.MODE_PRIVATE) ;
            this.notificationCount   = this.countSp.getInt("msdk_notification_count_key", 0) ;
            notificationSp = BaseUtil.getContext().getSharedPreferences("msdk_notification_sharedPreference", Context.MODE_PRIVATE);

            maxCountSp = BaseUtil.getContext().getSharedPreferences("msdk_notification_limit_sharedPreference", Context.MODE_PRIVATE);
            if (maxCountSp!=null){
                // Replaces any value setLocalPushLimit set before init with the saved value, or
                // with 50 when none was saved.
                notificationLimit  = maxCountSp.getInt("notification_limit_key", 50);
            }

        }catch (Throwable err){

        }
    }


    /**
     * @description: 移除本地所有推送通知
     */
    public void removeLocalNotification() {
        try{
            // Reopens the store and also assigns it to notificationSp, so this works without init
            // and leaves the store open for the calls that follow.
            SharedPreferences sp = notificationSp = BaseUtil.getContext().getSharedPreferences("msdk_notification_sharedPreference", Context.MODE_PRIVATE);
            Map<String, ?> allNotification = sp.getAll();
            // Each record's alarm is cancelled before the file is cleared; a record that does not
            // parse is dropped without a cancel.
            for (Map.Entry<String, ?> entry : allNotification.entrySet()) {
                String jsonStr = sp.getString(entry.getKey(), "");
                LocalPushModel model =  new Gson().fromJson(jsonStr, LocalPushModel.class);
                if (model != null) {
                    AlarmTimer.cancelTimer(BaseUtil.getContext(), model.getAlarmId());
                }
            }
            // apply writes to disk in the background but empties the in-memory map at once, so an
            // add right after this sees zero entries against the limit.
            sp.edit().clear().apply();
        }catch (Throwable err){

        }

    }

    /**
     * @param identifier 用户指定的推送tag，便于后续对指定通知进行操作，例如removeLocalNotification(String identifier),getExternalParam(String identifier)方法
     * @description: 根据推送唯一标识删除本地通知
     */
    public void removeLocalNotification(String identifier) {
        try {
            // Like the clear-all variant, this opens the store itself and assigns it to
            // notificationSp.
            SharedPreferences sp = notificationSp = BaseUtil.getContext().getSharedPreferences("msdk_notification_sharedPreference", Context.MODE_PRIVATE);
            String jsonStr = sp.getString(identifier, "");
            LocalPushModel model = new Gson().fromJson(jsonStr, LocalPushModel.class);
            // 从列表中清除
            if (model != null) {
                AlarmTimer.cancelTimer(BaseUtil.getContext(), model.getAlarmId());
                sp.edit().remove(identifier).apply();
            }
        }catch (Throwable err){

        }

    }


    /**
     * Sends every stored record, as a list inside one PushResult JSON, to
     * MSDKPushMgr.OnCallbackPushItems. There is no Java callback form. Before init nothing is
     * sent, and an empty store sends an empty list.
     */
    public void getLocalNotifications() {
        if (notificationSp!=null){

            List<LocalPushModel> list = new ArrayList<>();
            Map<String, ?> allNotification = notificationSp.getAll();
            for (Map.Entry<String, ?> entry : allNotification.entrySet()) {
                String jsonStr = notificationSp.getString(entry.getKey(), "");
                LocalPushModel model = new Gson().fromJson(jsonStr, LocalPushModel.class);
                Log.i(TAG,"removeLocalNotification: "+model.getAlarmId());
                list.add(model);
            }
            PushResult pushResult = new PushResult() ;
            pushResult.error = "success" ;
            pushResult.identifier = "" ;
            pushResult.pushItems = list ;

            String  pushItemStr  = pushResult.toJson() ;

            Log.i(TAG,"getLocalNotifications: "+pushItemStr);
            UnityBridge.UnitySendMessage(MSDK_UNITY_LOCAL_PUSH, MSDK_UNITY_METHOD_PUSH_LIST, pushItemStr) ;
        }


    }

    /**
     * From Android S, exact alarms need the user's grant, read through
     * AlarmManager.canScheduleExactAlarms; on older versions this returns true. Every add method
     * calls it and fails with 1001 when it returns false.
     */
    public boolean hasPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            AlarmManager alarmManager= (AlarmManager)BaseUtil.getContext().getSystemService(Context.ALARM_SERVICE) ;
            boolean hasPermission = alarmManager.canScheduleExactAlarms() ;
            if (hasPermission) {
                BaseUtil.MSDKLogD(TAG,"alarm permission allowed");
                return true;
            } else {
                Log.i(TAG,"alarm permission not allowed");
                return false ;
            }

        }
        return true ;
    }

    /**
     * Opens the system screen where the user can allow exact alarms, and does nothing below
     * Android S. The user's choice is not reported back, so call hasPermission again afterwards.
     */
    public void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent alarmIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            BaseUtil.getDefaultActivity().startActivity(alarmIntent);
        }

    }
    /**
     * 需要自定义，调用此方法时则弹出一个窗口提醒用户给权限
     */
    public void  requestPermission(String title,String message,String positiveText,String negativeText){
        // The dialog is built on the UI thread of the default activity. The positive button opens
        // the same settings screen as requestPermission(), and either button closes the dialog.
        Activity activity = BaseUtil.getDefaultActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Opening the screen is guarded by the same Android S check,
                                    // and any failure is caught, so the dialog still closes.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        Intent alarmIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                                        BaseUtil.getDefaultActivity().startActivity(alarmIntent);
                                    }
                                }catch (Throwable e ){
                                    if(dialog != null){
                                        dialog.dismiss();
                                    }
                                }
                                if(dialog != null){
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(dialog != null){
                                    dialog.dismiss();
                                }
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * @description: 设置本地推送数量上限
     */
    public void setLocalPushLimit( int limit) {
        // Takes effect on the next add; records already stored stay even when they exceed the new
        // limit. Before init maxCountSp is null, so the value is not saved and init later
        // overwrites it.
        notificationLimit = limit ;
        if (maxCountSp!=null){
            maxCountSp.edit().putInt("notification_limit_key",  limit).apply();
        }
    }
}
