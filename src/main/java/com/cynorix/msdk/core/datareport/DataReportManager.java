/*
 * Collects analytics events, stores them in a local database through MSDKDatabaseHelper and
 * uploads them as JSON batches through NetworkManager. trackEvent and trackEvent2 build each
 * event's JSON on a thread pool, insert it and count inserts in currentBatchNum. When the count
 * reaches the batch threshold, notifyReport sends a batch and checkMax trims the cache, and
 * trackEvent also sends install and launch events on their own right away. sendReport records the
 * outcome on the rows: a failed send resets them for reUploadData to retry, and a successful send
 * deletes them. init must run first, since it creates the database helper and the pool and reads
 * batch sizes and the upload URL.
 */
package com.cynorix.msdk.core.datareport;

import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.database.MSDKDatabaseHelper;
import com.cynorix.msdk.core.datareport.database.ReportEvent;
import com.cynorix.msdk.core.datareport.database.callbacks.MSDKDatabaseCallback;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Held as a lazy singleton through DataReportManagerHolder, so all callers share one counter, one
 * database helper and one thread pool.
 */
public class DataReportManager {

    private static final String TAG = "[MSDK]DataReportManager";

    public static final String MSDK_CURL_COUNT = "msdk_curl_count";

    public static final String MSDK_CURL_ERROR = "msdk_curl_error";

    /**
     * Log tag used by processSendData when reshaping the payload fails.
     */
    private static final String MSDK_DATA_REPORT_ERROR = "msdk_data_report_error";
    /**
     * Defaults only; init replaces all three from AppConfigManager. report_batch_num is the insert
     * count that triggers a batch upload, local_cache_limit is the stored-event count that
     * triggers checkMax trimming, and local_cache_batch_num caps how many rows reUploadData
     * fetches.
     */
    private int report_batch_num = 5;
    private int local_cache_limit  = 200;
    private int local_cache_batch_num = 50;

    /**
     * Counts inserts since the last notifyReport. notifyReport takes a copy and resets it to 0
     * before it queries.
     */
    private volatile int currentBatchNum = 0;
    private MSDKDatabaseHelper databaseHelper;
    /**
     * Cached result of the reflective getInstance call in getUserInfo, so the lookup runs only
     * until it yields an object.
     */
    private Object getUserInfoObject = null;
    /**
     * Static, so one flag covers every send. sendReport sets it, only the network callbacks clear
     * it, and reUploadData returns early while it is set.
     */
    private static boolean isSending = false;

    private String sendUrl;

    private boolean isInited = false;
    //预设事件上报开关
    private boolean enablePreEvent = true;
    /**
     * Created in init as a cached thread pool. Every trackEvent and trackEvent2 call builds and
     * inserts its event on it.
     */
    private ExecutorService dataReportTask;

    public static boolean isSupportTrackEventChars() {
        return true;
    }

    public static DataReportManager getInstance() {
        return DataReportManagerHolder.INSTANCE;

    }

    private static class DataReportManagerHolder {
        private static DataReportManager INSTANCE = new DataReportManager();
    }

    /**
     * Keys that processSendData keeps on each event in compact mode. Any other key goes into the
     * shared common object. eventParams is filled from this array with empty values and serves
     * only as a key set.
     */
    private static final String[] eventParamsList={

            "event", //事件名
            "event_desc", //事件描述
            "event_time", //事件时间
            "event_uuid", //事件的随机唯一id
            "session_uuid",
            "client_version", //游戏版本号
            "account_id", //账户id
            "role_id",  //角色id
            "zone_id", //区服id
            "level", //等级
            "user_create_time",//创号时间
            "current_diamond", //当前身上的余额
            "game_language", //游戏语言
            "network_type", //当前的网络类型
            "carrier", //运营商信息
            "idfa",
            "idfv",
            "gps_adid",
            "gps_asid",
            "android_id", //android_id
            "did",
            "drm_id",
            "block_id", //块的id
            "client_ext",//自定义字段
    };

    //传入预设事件
    private static final String[] preEvents={
            "__install_event__",//安装
            "__launch_event__",//启动
            "__exit_event__", //退出游戏
            "__online_time__", //在线时长
            "__get_configuration_event__", //读取配置
            "__account_login_event__", //登录
            "__account_cancellation_event__", //注销
            "__account_switch_event__", //账号切换
            "__account_bind_event__", // 账号绑定
            "__account_unbind_event__", //账号解绑
            "__adjust_callback__", //adjust回调
            "__push_off_notification__", //推送
            "__push_click__", //推送点击
            "__purchase_event__", // 购买事件
    };

    //传入立即上报事件
    private static final String[] eventsReportImmediately = {
            "__install_event__",  //安装
            "__launch_event__",   //启动
    };

    /**
     * Cached instance used by the static trackAttribution, filled on first successful reflective
     * lookup.
     */
    private static Object trackAttributionObject = null;

    /**
     * Fixed-size list views over the arrays above, used only for contains checks in trackEvent and
     * trackEvent2.
     */
    private final List<String> preEventsList = Arrays.asList(preEvents);
    private final List<String> immediatelyReportEvents = Arrays.asList(eventsReportImmediately);

    private HashMap<String, String> eventParams;

    /**
     * Fills eventParams with every compact-mode key mapped to an empty string, and wraps that work
     * in an MSDKInitDR trace.
     */
    private DataReportManager() {
        if (!isInited) {
            MSDKTrace.getInstance().startTrace("MSDKInitDR");
        }
        eventParams = new HashMap<>();
        for (int i = 0; i < eventParamsList.length; i++) {
            eventParams.put(eventParamsList[i],"");
        }
        if (!isInited) {
            isInited = true;
            MSDKTrace.getInstance().endTrace("MSDKInitDR", true);
        }
    }

    /**
     * Reads one user field by reflection. For a param such as "AccountId" it calls getAccountId on
     * the user info singleton and converts the result with String.valueOf, so a null result
     * becomes the text "null". A missing class or method, or any other Throwable, leaves the
     * default empty string.
     */
    public String getUserInfo(String param) {
        String value = "";
        try {
            Class userInfoClass = Class.forName("com.cynorix.msdk.MSDKUserInfoManager");
            if (getUserInfoObject == null) {
                Method method = userInfoClass.getDeclaredMethod("getInstance");
                if (method != null) {
                    // getInstance is static, so the receiver passed to invoke is ignored. If it
                    // returns null, a new instance is built through the no-argument constructor.
                    getUserInfoObject = method.invoke(userInfoClass);
                }
                if (getUserInfoObject == null) {
                    getUserInfoObject = userInfoClass.newInstance();
                }
            }
            if (getUserInfoObject != null) {
                Method method;
                method = userInfoClass.getMethod("get" + param);
                if (method != null) {
                    value = String.valueOf(method.invoke(getUserInfoObject));
                }
            }
            return value;
        } catch (Throwable t) {
        }
        return value;
    }

    public void setSendData(String data) {
        BaseUtil.MSDKLogD(TAG, "setSendData: " + data);
    }

    /**
     * Rebuilds the URL as host plus a token query parameter only when both config values are
     * non-empty. Otherwise it returns whatever init or setSendUrl last stored, which may be null.
     */
    public String getSendUrl() {
        if (!TextUtils.isEmpty(AppConfigManager.config_report_host) && !TextUtils.isEmpty(AppConfigManager.config_report_key)){
            sendUrl = AppConfigManager.config_report_host + "?token="+ AppConfigManager.config_report_key;
        }
        return sendUrl;
    }

    public void setSendUrl(String url) {
        BaseUtil.MSDKLogD(TAG, "setSendUrl: " + url);
        sendUrl = url;
    }

    /**
     * Only logs the total, not-uploaded and uploaded event counts. Each count arrives in its own
     * callback, so the three log lines may appear in any order.
     */
    public void getCountOfDataReport() {
        if (databaseHelper != null) {
            databaseHelper.getEventSize(new MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback() {
                @Override
                public void onQueryFinish(int size) {
                    BaseUtil.MSDKLogD(TAG, "all size = " + size);
                }
            });
            databaseHelper.getEventSizeOfUnUpload(new MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback() {
                @Override
                public void onQueryFinish(int size) {
                    BaseUtil.MSDKLogD(TAG, "unLoad size = " + size);
                }
            });
            databaseHelper.getEventSizeOfUpLoaded(new MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback() {
                @Override
                public void onQueryFinish(int size) {
                    BaseUtil.MSDKLogD(TAG, "loaded size = " + size);
                }
            });
        }
    }

    /**
     * When false, trackEvent and trackEvent2 drop any event listed in preEvents. Other events are
     * unaffected.
     */
    public void setPreEventsEnable(boolean enable){
        enablePreEvent = enable;
    }

    /**
     * @param event      Event name
     * @param value      Message of event
     */
    public void trackEvent(String event, String value) {
        try {
            // Two filters run on the caller's thread before any work is queued: the preset-event
            // switch, then the config blacklist. A blacklisted event is logged and dropped.
            if (!enablePreEvent && preEventsList.contains(event)) return;
            if (AppConfigManager.config_report_disable_events!=null && AppConfigManager.config_report_disable_events.size()>0
                    && AppConfigManager.config_report_disable_events.contains(event)){
                BaseUtil.MSDKLogD(TAG, "dataReport event in black list:" + event);
                return;
            }
            // Before init, dataReportTask is null. The call then throws, the outer catch swallows
            // it, and the event is lost without a log line.
            dataReportTask.execute(() -> {
                ReportEvent reportEvent = new ReportEvent();
                reportEvent.eventTime = System.currentTimeMillis();
                reportEvent.traceId = ShareDeviceUtils.getInstance().GetClientRandomId();
                // The content is cut to the length rule of checkValidReportContent before
                // processEvent wraps it in the event JSON, so an oversized value becomes a short
                // error text inside event_desc.
                reportEvent.eventContent = processEvent(event, checkValidReportContent(value));
                // 0 marks a stored row that is not being sent. sendReport and the notifyReport
                // methods set 2 while a send is in flight, and sendReport sets 0 again on failure.
                reportEvent.upload = 0;
                databaseHelper.insertEvent(reportEvent, id -> {
                    //保证同时有多个插入行为时，currentBatchNum上锁
                    synchronized (DataReportManager.class) {
                        BaseUtil.MSDKLogD(TAG, "insertEvent: " + event + "current num:" + currentBatchNum);
                        if (immediatelyReportEvents.contains(event)) {
                            // The row id from the insert is copied onto the event before it is
                            // passed to reportImmediately, which updates and sends that same
                            // object.
                            reportEvent.id = id;
                            reportImmediately(reportEvent);
                        }
                        currentBatchNum++;
                        // The threshold here is one below report_batch_num. With the default 5,
                        // the fourth insert since the last batch triggers notifyReport, while
                        // trackEvent2 waits for the fifth.
                        if (currentBatchNum >= report_batch_num - 1) {
                            notifyReport();
                            checkMax();
                        }
                    }
                });
            });
        } catch (Throwable t) {
        }

    }

    /**
     * Same flow as trackEvent for a char array value, converted with String.valueOf. It has no
     * immediate-send path, does not take the class lock around the counter, and uses
     * report_batch_num itself as the threshold. Failures are logged rather than silently dropped.
     */
    public void trackEvent2(String event, char[] value) {
        try {
            if (!enablePreEvent && preEventsList.contains(event)) return;
            if (AppConfigManager.config_report_disable_events!=null && AppConfigManager.config_report_disable_events.size()>0
                    && AppConfigManager.config_report_disable_events.contains(event)){
                BaseUtil.MSDKLogD(TAG, "dataReport event in black list:" + event);
                return;
            }
            dataReportTask.execute(() -> {
                BaseUtil.MSDKLogD(TAG, "trackEvent: " + event+"current num:"+currentBatchNum);
                ReportEvent reportEvent = new ReportEvent();
                reportEvent.eventTime = System.currentTimeMillis();
                reportEvent.traceId = ShareDeviceUtils.getInstance().GetClientRandomId();
                reportEvent.eventContent = processEvent(event, checkValidReportContent(String.valueOf(value)));
                reportEvent.upload = 0;
                databaseHelper.insertEvent(reportEvent, id -> {
                    currentBatchNum++;
                    if (currentBatchNum >= report_batch_num) {
                        notifyReport();
                        checkMax();
                    }
                });
            });
        } catch (Throwable t) {
            BaseUtil.MSDKLogD(TAG, "dataReport trackEvent2 error:" + t);
        }
    }

    /**
     * Order matters: the app config is loaded before the batch sizes, limits and URL are read from
     * it, and the database helper must exist before updatePending runs. The thread pool is created
     * last, so trackEvent calls made before init returns are dropped by its catch.
     */
    public void init() {
        BaseUtil.MSDKLogD(TAG, "DataReportManager:init()");
        AppConfigManager.getMSDKAppConfig();
        databaseHelper = new MSDKDatabaseHelper(5);
        report_batch_num = AppConfigManager.config_report_batch_num;
        local_cache_limit = AppConfigManager.config_local_cache_limit;
        local_cache_batch_num = AppConfigManager.config_local_cache_batch_num;
        // Built without the empty checks of getSendUrl, so empty config values still yield a URL
        // string here. sendReport refuses to send in that case.
        sendUrl = AppConfigManager.config_report_host+"?token="+AppConfigManager.config_report_key;
        databaseHelper.updatePending();
        dataReportTask = Executors.newCachedThreadPool();
    }

    /**
     * Retries stored events. It returns early while a send is in flight, fetches at most
     * local_cache_batch_num rows (default 50), marks each 2 and hands the list to
     * notifyReport(List).
     */
    public void reUploadData() {
        if(isSending) return;
        if (databaseHelper != null) {
            //至多只上传localCacheBatchNum条
            databaseHelper.getLocalCache(local_cache_batch_num, new MSDKDatabaseCallback.MSDKDatabaseQueryCallback() {
                @Override
                public void onQueryFinish(List<ReportEvent> events) {
                    for (ReportEvent event : events) {
                        event.upload = 2;
                        databaseHelper.updateEvent(event, new MSDKDatabaseCallback.MSDKDatabaseUpdateCallback() {
                            @Override
                            public void onUpdateFinished(int update) { }
                        });
                    }
                    notifyReport(events);
                }
            });
        }
    }

    /**
     * Flushes whatever was counted since the last batch. The counter is read and reset before the
     * query, so inserts finishing during the query count toward the next batch.
     */
    private void notifyReport() {
        if (databaseHelper == null) return;
        int batchNum = currentBatchNum;
        currentBatchNum = 0;
        // Each returned event gets the common device and app fields added, and all of them are
        // sent as one JSON array. An event whose content fails to parse is left out of the array
        // but stays in the list passed to sendReport.
        databaseHelper.reportAndUpdate(batchNum, events -> {
            if (events.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                BaseUtil.MSDKLogD(TAG, "notifyReport: " + events.size());
                for (ReportEvent event : events) {
                    //排除立即上报的部分类型
                    try {
                        JSONObject jo = new JSONObject(event.eventContent);
                        String eventType = jo.getString("event");
                        // Install and launch events are sent here too: reportImmediately marks
                        // them 2 while its own send is in flight, so the query only returns the
                        // ones whose immediate send failed.
                        jsonArray.put(new JSONObject(addCommonParams(event.eventContent)));
                        BaseUtil.MSDKLogD(TAG, "onQueryFinish: " + jsonArray.length() + "==========" + jsonArray.toString());
                    } catch (Throwable t1){}
                }
                sendReport(jsonArray.toString(), events);
            }
        });
    }

    /**
     * Sends a caller-supplied list as one batch, marking each row 2 first. Synchronized on the
     * instance like sendReport, so two list sends do not interleave their marking. An empty or
     * null list sends nothing.
     */
    public synchronized void notifyReport(List<ReportEvent> set) {
        if (databaseHelper == null) return;
        if(set!=null && set.size()>0) {
            JSONArray jsonArray = new JSONArray();
            for (ReportEvent event : set) {
                try {
                    jsonArray.put(new JSONObject(addCommonParams(event.eventContent)));
                    BaseUtil.MSDKLogD(TAG, "onQueryFinish: " + jsonArray.toString());
                    event.upload = 2;
                    databaseHelper.updateEvent(event, new MSDKDatabaseCallback.MSDKDatabaseUpdateCallback() {
                        @Override
                        public void onUpdateFinished(int update) {}
                    });
                } catch (Throwable t1){}
            }
            sendReport(jsonArray.toString(), set);
        }
    }

    /**
     * Public entry for sending the events counted so far without waiting for the batch threshold.
     */
    public void flushRecords() {
        notifyReport();
    }

    /**
     * Trims the cache once it is full. With local_cache_limit 200, a size of 200 or more calls
     * deleteHalfEvents(100). A limit of 0 or below turns trimming off.
     */
    private void checkMax() {
        if (databaseHelper!=null){
            //通过回调获取size，在回调中根据size大小进行相应处理达到删除的目的
            databaseHelper.getEventSize(new MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback() {
                @Override
                public void onQueryFinish(int eventSize) {
                    if (local_cache_limit > 0 && local_cache_limit <= eventSize) {
                        databaseHelper.deleteHalfEvents(local_cache_limit/2);
                        BaseUtil.MSDKLogD(TAG, "DataReport checkMax() deleteEvent success eventSize="+eventSize);
                    }
                }
            });
        }
    }

    /**
     * Sends one JSON payload and settles its rows. A null list returns at once. When host or key
     * is empty the rows go back to 0 and nothing is sent, and isSending is left untouched.
     */
    public synchronized void sendReport(String data, final List<ReportEvent> events){
        if(events == null) return;
        BaseUtil.MSDKLogD(TAG, "sendReport: eventSize=" + events.size());
        if (TextUtils.isEmpty(AppConfigManager.config_report_host) || TextUtils.isEmpty(AppConfigManager.config_report_key)){
            BaseUtil.MSDKLogD(TAG, "sendReport failed url："+sendUrl);
            XLogger.d("run_time_error", "report config load error");
            for (ReportEvent event : events) {
                event.upload = 0;
                databaseHelper.updateEvent(event, null);
            }
            return;
        }
        // Set once a send starts. The network callbacks are what clear it.
        isSending = true;
        // A URL containing "compact" switches to the common/events layout of processSendData.
        // Otherwise the plain array is sent as built.
        if (!TextUtils.isEmpty(sendUrl) && sendUrl.contains("compact")){
            data = processSendData(data);
        }
        // The callbacks run after the request completes. The events list captured here is the one
        // settled in them, so callers must not reuse it for another send.
        NetworkManager.getInstance().requestDataReport(data, sendUrl, "", new Callback() {
            @Override
            public void onFailed(int code, String message, String reqId, String traceId) {
                BaseUtil.MSDKLogW(TAG, "onFailed: " + message);
                if (databaseHelper != null) {
                    for (ReportEvent event : events) {
                        event.upload = 0;
                        databaseHelper.updateEvent(event, new MSDKDatabaseCallback.MSDKDatabaseUpdateCallback() {
                            @Override
                            public void onUpdateFinished(int update) {
                                BaseUtil.MSDKLogD(TAG, "onUpdateFinished:" + event.toString());
                            }
                        });
                    }
                }
                isSending = false;
                XLogger.d("run_time_error", "send report error:traceParent="+traceId+",reqId="+reqId);
                DataReportManager.trackAttribution(MSDK_CURL_ERROR, message);
            }

            @Override
            public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceId) {
                BaseUtil.MSDKLogD(TAG, "onSuccess: " + msg);
                isSending = false;
                if (null != databaseHelper) {
                    for (ReportEvent event : events) {
                        databaseHelper.deleteEvent(event, () -> {
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends one event on its own without waiting for a batch. The row is marked 2 before
     * sendReport so a batch query made meanwhile can tell it is in flight. A failure while
     * building the JSON still leads to a send, with an empty array.
     */
    private void reportImmediately(ReportEvent reportEvent) {
        JSONArray jsonArray = new JSONArray();
        List<ReportEvent> events = new ArrayList<>();
        events.add(reportEvent);
        try {
            jsonArray.put(new JSONObject(addCommonParams(addCommonParams(reportEvent.eventContent))));
            BaseUtil.MSDKLogD(TAG, "onQueryFinish: " + jsonArray.toString());
            reportEvent.upload = 2;
            databaseHelper.updateEvent(reportEvent, new MSDKDatabaseCallback.MSDKDatabaseUpdateCallback() {
                @Override
                public void onUpdateFinished(int update) {
                }
            });
        } catch (Throwable t) {}
        sendReport(jsonArray.toString(), events);
    }

    /**
     * Parses the stored event JSON and adds device, app and SDK fields, replacing any keys of the
     * same name. If parsing fails, or if the proxy or root status text is not an integer and
     * parseInt throws, the result is an empty string, which the callers' JSONObject parse then
     * rejects.
     */
    private String addCommonParams(String value) {
        String contentWrapper = "";
        try {
            JSONObject jsonObject = new JSONObject(value);
            //MSDKDevice 信息
            jsonObject.put("zone_offset", ShareDeviceUtils.getInstance().GetZoneOffset());
            jsonObject.put("client_version", getUserInfo("ClientVersion"));
            jsonObject.put("proxy_type", Integer.parseInt(ShareDeviceUtils.getInstance().GetProxyStatus()));
            jsonObject.put("oaid", ShareDeviceUtils.getInstance().GetOaid());
            jsonObject.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
            jsonObject.put("did", nativeGetDid());
            jsonObject.put("os", ShareDeviceUtils.getInstance().GetOs());
            jsonObject.put("os_version", ShareDeviceUtils.getInstance().GetOsVersion());
            jsonObject.put("system_language", ShareDeviceUtils.getInstance().GetSystemLanguage());
            jsonObject.put("manufacturer", ShareDeviceUtils.getInstance().GetManufacture());
            jsonObject.put("brand", ShareDeviceUtils.getInstance().GetBrand());
            jsonObject.put("model", ShareDeviceUtils.getInstance().GetDeviceModel());
            jsonObject.put("screen_height", ShareDeviceUtils.getInstance().GetScreenHeight());
            jsonObject.put("screen_width", ShareDeviceUtils.getInstance().GetScreenWidth());
            jsonObject.put("system_memory", ShareDeviceUtils.getInstance().GetSystemMemory());
            jsonObject.put("system_disk", ShareDeviceUtils.getInstance().GetSystemDisk());
            jsonObject.put("cpu_type", ShareDeviceUtils.getInstance().GetCpuType());
            jsonObject.put("cpu_cores", ShareDeviceUtils.getInstance().GetCpuCores());
            jsonObject.put("network_type", ShareDeviceUtils.getInstance().GetNetworkType());
            jsonObject.put("carrier", ShareDeviceUtils.getInstance().GetCarrier());
            jsonObject.put("android_id", ShareDeviceUtils.getInstance().GetAndroidIDCacheMayEmpty());
            jsonObject.put("gps_adid", ShareDeviceUtils.getInstance().GetGoogleAdidCache());
            jsonObject.put("gps_asid", ShareDeviceUtils.getInstance().GetGoogleAsidCache());
            jsonObject.put("is_emulator", ShareDeviceUtils.getInstance().GetEmulatorType());
            jsonObject.put("app_id", AppConfigManager.getAppConfig("app_id"));
            jsonObject.put("app_name", AppConfigManager.getAppConfig("app_name"));
            jsonObject.put("sdk_version", AppConfigManager.getMSDKSDKVersion());
            //包类型
            jsonObject.put("store", AppConfigManager.getAppConfig("store"));
            jsonObject.put("app_name", AppConfigManager.getAppConfig("app_name"));
            jsonObject.put("block_id", "");
            jsonObject.put("is_root", Integer.parseInt(ShareDeviceUtils.getInstance().GetIsRoot()));
            jsonObject.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());
            jsonObject.put("app_version", ShareDeviceUtils.getInstance().GetAppVersion());
            jsonObject.put("package_name", ShareDeviceUtils.getInstance().GetPackageName());
            jsonObject.put("client_ext", ShareDeviceUtils.getInstance().GetClientExtJsonObject());
            jsonObject.put("hardware_info", "{}");
            contentWrapper = jsonObject.toString();
            BaseUtil.MSDKLogD(TAG, "addCommonParams: " + contentWrapper);

        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "addCommonParams: " + e);
        }
        return contentWrapper;
    }

    /**
     * Splits a JSON array of events into one object with a shared common part. For two events
     * {event:a, os:x} and {event:b, os:y}, the result is common {os:x} and events [{event:a},
     * {event:b}]: the first value seen for a common key wins. install_uuid is not a listed key, so
     * it always lands in common.
     */
    private String processSendData(String value) {
        String sendData = "";
        try {
            if (TextUtils.isEmpty(value)) return "";
            JSONArray jsonArray = new JSONArray(value);
            JSONArray tempArray = new JSONArray();
            HashMap<String, Object> commonParams = new HashMap();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                Iterator<String> keys = jsonObject.keys();
                HashMap<String, String> eventParams = new HashMap();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (this.eventParams.containsKey(key)) {
                        // Listed keys are copied with getString, so numbers such as event_time
                        // become strings in compact mode while common values keep their types.
                        eventParams.put(key, jsonObject.getString(key));
                    } else {
                        if (!commonParams.containsKey(key))  commonParams.put(key, jsonObject.get(key));
                    }
                }
                JSONObject jsonObj = new JSONObject(eventParams);
                tempArray.put(jsonObj);
            }
            JSONObject jsonSend = new JSONObject();
            JSONObject jsonCommon = new JSONObject(commonParams);
            jsonSend.put("common", jsonCommon);
            jsonSend.put("events", tempArray);
            sendData = jsonSend.toString();
        } catch (Throwable t) {
           XLogger.d(MSDK_DATA_REPORT_ERROR, t.getMessage());
        }
        return sendData;
    }

    /**
     * Determine whether the length is within the range
     *
     * @return the content if within range, otherwise a length error message
     */
    public String checkValidReportContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            if (content.length() < 1024 * 5f) {
                return content;
            } else {
                return "Data Length Out Of Limit " + content.length();
            }
        }
    }

    /**
     * Builds the base event JSON: name, description, its own timestamp and random event id, native
     * install and session ids, and user fields read by reflection. Each getUserInfo call fails on
     * its own to an empty string. An exception here yields an empty string, which later stops the
     * event from being added to a batch array.
     */
    private String processEvent(String event, String eventDesc) {
        String contentWrapper = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event", event);
            jsonObject.put("event_desc", eventDesc);
            jsonObject.put("event_time", System.currentTimeMillis());
            jsonObject.put("event_uuid", ShareDeviceUtils.getInstance().GetClientRandomId());
            jsonObject.put("install_uuid", nativeGetInstallUUid());
            jsonObject.put("session_uuid", nativeGetSessionUUid());
            jsonObject.put("account_id", getUserInfo("AccountId"));
            jsonObject.put("role_id", getUserInfo("RoleId"));
            jsonObject.put("zone_id", getUserInfo("ZoneId"));
            jsonObject.put("level", getUserInfo("Level"));
            jsonObject.put("user_create_time", getUserInfo("UserCreateTime"));
            jsonObject.put("current_diamond", getUserInfo("CurrentDiamond"));
            jsonObject.put("game_language", getUserInfo("GameLanguage"));
            contentWrapper = jsonObject.toString();
            BaseUtil.MSDKLogD(TAG, "processEvent: " + contentWrapper);
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "processEvent: " + e);
        }
        return contentWrapper;
    }

    /**
     * Static bridge that forwards an event and status to trackAttributionEvent on the SDK manager
     * found by reflection, caching the instance the same way getUserInfo does. Errors are logged
     * and swallowed, so callers such as the failure callback of sendReport keep running.
     */
    public static void trackAttribution(final String event, final String status){
        try{
            Class trackAttributionClass = Class.forName("com.cynorix.msdk.MSDKManager");
            if (trackAttributionObject == null) {
                Method method = trackAttributionClass.getDeclaredMethod("getInstance");
                if(method != null) {
                    trackAttributionObject = method.invoke(trackAttributionClass);
                }
                if (trackAttributionObject == null) {
                    trackAttributionObject = trackAttributionClass.newInstance();
                }
            }
            if (trackAttributionObject != null) {
                Method method;
                method = trackAttributionClass.getMethod("trackAttributionEvent", String.class,String.class);
                if (method != null) {
                    method.invoke(trackAttributionObject, event, status);
                }
            }
        }catch (Throwable e){
            BaseUtil.MSDKLogE(TAG, "trackAttribution: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Implemented in native code. processEvent uses the session and install ids, and
     * addCommonParams uses the device id.
     */
    private native String nativeGetSessionUUid();

    private native String nativeGetInstallUUid();

    private native String nativeGetDid();

    private native String nativeBlockId();
}
