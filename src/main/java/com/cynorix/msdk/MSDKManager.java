/*
 * Connects a Unity game to the SDK's native library and Java services, and sends results back to
 * Unity as JSON through UnityBridge. A single lazily created instance loads the native libraries,
 * and init runs in stages. First come network, data reporting, native init and logging. Then there
 * is either a device-identifier upload with one retry, driven by a main-thread Handler, or
 * straight away initPart2, which starts config download, heartbeat, push, DID lookup and AIHelp
 * and finally sets isInited. A push notification click that arrives before isInited is stored and
 * replayed by initPart2. Optional modules (purchases, push, AIHelp) are reached only by
 * reflection, so their absence fails silently.
 */
package com.cynorix.msdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.bean.InitAccountResult;
import com.cynorix.msdk.bean.MSDKDidAccount;
import com.cynorix.msdk.bean.ModuleInitResult;
import com.cynorix.msdk.bean.PushItemResult;
import com.cynorix.msdk.bean.PushResult;
import com.cynorix.msdk.core.config.AIHelpConfig;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.heartbeat.HeartbeatManager;
import com.cynorix.msdk.core.network.AWSLogCallback;
import com.cynorix.msdk.core.network.NetworkCheckManager;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.network.NetworkPingUtils;
import com.cynorix.msdk.core.network.SkyStoneManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : MSDKManager Android层逻辑管理
 * </pre>
 */
public class MSDKManager {
    //region 私有成员变量
    private static final String TAG = "[MSDK]MSDKManager_Android";

    /**
     * Unity game object and method names that every UnitySendMessage call in this class targets;
     * Unity must have an object and handlers with exactly these names to receive anything.
     */
    private static final String  MSDK_UNITY_GB_MANAGER = "MSDKManager";
    private static final String  MSDK_UNITY_METHOD_PING_RESULT = "CallBackPingResult";
    private static final String  MSDK_UNITY_METHOD_GET_DID_ACCOUNT = "OnCallbackInitDidAccount";
    private static final String  MSDK_UNITY_METHOD_PARALLEL_DID_ACCOUNT = "OnCallbackRequestDidAccount";
    private static final String  MSDK_UNITY_METHOD_MODULE_INIT = "OnCallbackModuleInit";
    private static final String MSDK_UNITY_METHOD_PUSH_CLICK = "OnCallbackPushModule";
    /**
     * Module identifiers that postModuleInitResult passes through unchanged into ModuleInitResult;
     * in this class only MSDK_MODULE_DATA_REPORT is actually sent, from initPart2.
     */
    public static final String MSDK_MODULE_ACCOUNT = "MSDK_MOUDLE_ACCOUNT";
    public static final String MSDK_MODULE_DATA_REPORT = "MSDK_MOUDLE_DATA_REPORT";
    public static final String MSDK_MODULE_DATA_GPM = "MSDK_MOUDLE_DATA_GPM";
    public static final String MSDK_MODULE_DATA_AIHELP = "MSDK_MOUDLE_DATA_AIHELP";

    /**
     * Set after the first setUserInfo call in which the native and Java user-info updates both
     * succeed, so retryPurchase runs once per process.
     */
    private boolean isSetUserInfo = false;
    /**
     * Set by initWithAccount before init; it makes lazyGetDID and isNeedLazyGetDid also require an
     * account ID and token, not just a DID.
     */
    public boolean isInitDidAccount = false;
    /**
     * Becomes true only at the end of initPart2 and is never reset; PerformIntent uses it to
     * choose between reporting a push click now and deferring it.
     */
    private boolean isInited = false;

    /**
     * Pending push click captured by PerformIntent before init finished; checkPushClickEvent
     * consumes these three values and then sets them to null.
     */
    private String push_event_desc = "";
    private String task_id = "";
    private String custom_extend = "";
    /**
     * In-memory copy of the last clicked push item as JSON, mirrored in app storage under
     * LAST_PUSH_ITEM_CLICKED so that loadPushItemClicked can return it once.
     */
    private String lastPushItem = "";
    /**
     * Storage key for the persisted push item; savePushItemClicked writes it and
     * loadPushItemClicked clears it back to "" after reading.
     */
    public static String  LAST_PUSH_ITEM_CLICKED = "last_push_item_clicked";
    /**
     * Written by isNeedUsSkyStone and by both upload callbacks: true while an identifier upload is
     * needed or has just failed, false after success.
     */
    public boolean isNeedEncrptUsSkyStone = false;
    /**
     * Chooses what handler codes 1 and 2 do: true when requestParallel started the upload (code 1
     * runs the parallel DID retry), false when init did (codes 1 and 2 run initPart2).
     */
    private boolean isSkyStoneForParallel = false;

    //endregion
    //region 回调接口

    public void postModuleInitResult(String msdkModule, boolean result) {
        // Serialises the module name and flag and delivers them to Unity's OnCallbackModuleInit.
        ModuleInitResult tmpResult = new ModuleInitResult(msdkModule, result);
        String msg = tmpResult.toJson();
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_MANAGER, MSDK_UNITY_METHOD_MODULE_INIT, msg);
    }

    /**
     * Unlike postInitDidAccount, there is no empty check here, so empty or null IDs are still
     * serialised and sent to Unity.
     */
    public void postDidAccount(String openId, String ssoid, String did) {
        MSDKDidAccount didAccount = new MSDKDidAccount(openId, ssoid,did);
        String msg = didAccount.toJson();
        BaseUtil.MSDKLogD("postDidAccount:", msg);
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_MANAGER, MSDK_UNITY_METHOD_PARALLEL_DID_ACCOUNT, msg);
    }

    public void postInitDidAccount(String openId, String sso, String did) {
        // An empty or null openId drops the callback entirely, so Unity's OnCallbackInitDidAccount
        // never fires for an account without an open ID.
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        InitAccountResult didAccount = new InitAccountResult(openId, sso,did);
        String msg = didAccount.toJson();
        BaseUtil.MSDKLogD("postInitDidAccount:", msg);
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_MANAGER, MSDK_UNITY_METHOD_GET_DID_ACCOUNT, msg);
    }

    /**
     * Reports a push click to Unity, wrapped in a PushResult labelled "CallbackClickPushItem"; an
     * empty taskId sends nothing.
     */
    public void postPushItemClick(String taskId,String params) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        PushItemResult item = new PushItemResult(taskId, params);
        PushResult result = new PushResult( "CallbackClickPushItem", item);
        String msg = result.toJson();
        BaseUtil.MSDKLogD("postPushItemClick:", msg);
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_MANAGER, MSDK_UNITY_METHOD_PUSH_CLICK, msg);
    }
    //endregion
    //region native api接口
    private static native void nativeInit();//初始化
    private static native void nativeSetUserDefault(String accountID, String roleIdentity, String zoneId,String level, String userCreateTime,String currentDiamond, String gameLanguage);//同步用户信息到MSDK
    private static native void nativeSetUserDefault2(String accountID, String roleIdentity, String zoneId,String level, String userCreateTime,String currentDiamond, String gameLanguage,String createCountry);//同步用户信息到MSDK
    private static native void nativeTracKEvent(String eventName, String eventData);//打点
    private static native void nativeTrackAttributionEvent(String eventName, String eventData);//打点
    private static native void nativeOnApplicationPause(boolean isPasue);//进后台处理
    private static native String nativeGetDid();//Did获取
    private static native String nativeGetCallbackInfo();//Callback Info获取
    private static native void nativeUpdateClientVersion(String clienr_version);//client_version更新
    //endregion

    //region-----------------------静态单例对象---------------------------

    private static class MSDKManagerHolder {
        /**
         * Initialization-on-demand holder: the JVM creates INSTANCE, and so runs the
         * library-loading constructor, on the first getInstance call only.
         */
        private static MSDKManager INSTANCE = new MSDKManager();
    }

    /**
     * Every caller, including this class's own callbacks, goes through this one instance, so all
     * the flags and pending push fields are process-wide.
     */
    public static MSDKManager getInstance() {
        return MSDKManagerHolder.INSTANCE;
    }

    //endregion
    //region 私有成员函数
    private MSDKManager() {
        // The shared C++ runtime and the xlog library are loaded first, in their own try block; a
        // failure is only logged, and the MSDK library load below is still attempted.
        try {
            // 加载c++_shared动态库
            System.loadLibrary("c++_shared");
            System.loadLibrary("marsxlog");
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"loadLibrary, XLog'so, Throwable: " + e.toString());
        }

        // If this load fails, the error is logged and construction still completes; later native*
        // calls would then throw, which the public wrappers catch and log.
        try {
            // 加载MSDK动态库
            System.loadLibrary("MSDK");
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"loadLibrary, MufSDK, Throwable: " + e.toString());
        }
    }

    /**
     * Builds a flat JSON object from the map with every value turned into a string; a null or
     * empty map gives "", and a failure outside the loop also gives "".
     */
    private String MapToJson(HashMap<String, String> map) {
        String jsonString = "";
        if (map != null) {
            try {
                if (!map.isEmpty()) {
                    JSONObject object = new JSONObject();
                    Iterator<String> iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            String key = String.valueOf(iterator.next());
                            String value = String.valueOf(map.get(key));
                            // rank以外的值做URL编码，空格编码为%20
                            if (!key.contentEquals("rank")) {
                                // Every value except the one under "rank" is form-URL-encoded,
                                // then "+" is swapped for "%20"; for example "a b&c" becomes
                                // "a+b%26c" and then "a%20b%26c".
                                String encoded = URLEncoder.encode(value);
                                if (encoded != null) {
                                    value = encoded.replace("+", "%20");
                                }
                            }
                            object.put(key, value);
                        } catch (Throwable e) {
                            // A failure on one entry only skips that entry; the other entries are
                            // still written to the object.
                            BaseUtil.MSDKLogE("JsonUtil", "MapToJson, JSONString  Throwable: " + e.toString());
                        }
                    }
                    jsonString = object.toString();
                }
            } catch (Throwable e) {
                BaseUtil.MSDKLogE("JsonUtil", "MapToJson, Throwable: " + e.toString());
                jsonString = "";
            }
        }
        return jsonString != null ? jsonString : "";
    }

    private void initXLog() {
        XLogger.getInstance().initXLog();
    }

    /**
     * Reaches the purchase module by reflection through its static "instance" method and calls
     * retryPurchase on it; any failure, including the class not being present, is silently
     * ignored.
     */
    private void retryPurchase() {
        try {
            Class ipmIapManagerClass = Class.forName("com.cynorix.msdk.iap.InAppPurchaseManager");
            Method getInstanceMethod = ipmIapManagerClass.getDeclaredMethod("instance");
            Object iapObject = null;

            if (getInstanceMethod != null) {
                // For a static method the receiver argument is ignored, so passing the Class
                // object here has the same effect as passing null.
                iapObject = getInstanceMethod.invoke(ipmIapManagerClass);

            }

            if (iapObject != null) {
                Method retryPurchase = ipmIapManagerClass.getMethod("retryPurchase");

                if (retryPurchase != null) {
                    retryPurchase.invoke(iapObject);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 开始心跳服务
     */
    private void startHeartService() {
        // The interval is read at call time from AppConfigManager, so the value from the config
        // already loaded when initPart2 runs is the one used.
        int heartbeatInterval = AppConfigManager.config_heartbeat_interval;
        HeartbeatManager.getInstance().startHeartbeat(heartbeatInterval);
    }

    /**
     * 上报配置文件更新结果
     */
    private void trackEventUpdateConfig(boolean isSuccess, String requestID, String message) {
        // Reports the outcome of a config download as "__get_configuration_event__" through
        // trackEvent; any JSON error is swallowed, so no event is sent in that case.
        try {
            JSONObject json = new JSONObject();
            json.put("config_result_code", isSuccess ? 1 : 0);
            // On failure the request ID is appended for tracing; for example msg "timeout" with
            // requestID "r1" gives "timeout reqID=r1", and on success the message is empty.
            json.put("config_result_message", isSuccess ? "" : message + " reqID=" + requestID);
            trackEvent("__get_configuration_event__", json.toString());
        } catch (Exception e) {}
    }
    //endregion

    //region 对外服务
    /**
     * 分发通知栏拉起参数到MSDKManager
     * @param bundle
     */
    public void PerformIntent(Bundle bundle) {
        // Reads the three extras a push notification puts in the launch bundle; without a
        // non-empty msdk_task_id nothing is recorded.
        if(bundle != null) {
            try {
                String taskID = bundle.getString("msdk_task_id");
                String diyParams = bundle.getString("msdk_diy_params");
                String customExtend = bundle.getString("msdk_custom_extend");

                // Missing or null optional extras become "", so the JSON and the Unity payload
                // always have string values.
                if (TextUtils.isEmpty(diyParams)) {
                    diyParams = "";
                }

                if (TextUtils.isEmpty(customExtend)) {
                    customExtend = "";
                }
                BaseUtil.MSDKLogD(TAG,"taskID" + taskID + " diyParams=" + diyParams + " customExtend=" + customExtend);
                // For example taskID "t1" with no other extras gives eventDesc
                // {"msdk_task_id":"t1","msdk_diy_params":"","msdk_custom_extend":""}.
                if(!TextUtils.isEmpty(taskID)) {
                    BaseUtil.MSDKLogD(TAG, "PerformIntent msdk_task_id=" +  taskID);
                    String eventDesc = new JSONObject().put("msdk_task_id", taskID).put("msdk_diy_params", diyParams).put("msdk_custom_extend", customExtend).toString();
                    BaseUtil.MSDKLogD(TAG, "eventDesc=" + eventDesc);
                    // After init the click is tracked and sent to Unity at once; Unity gets
                    // customExtend here, not diyParams.
                    if(isInited) {
                        BaseUtil.MSDKLogD(TAG,"isInited check: true");
                        pushClickEvent(eventDesc);
                        postPushItemClick( taskID, customExtend); //for Unity
                    } else {
                        BaseUtil.MSDKLogD(TAG,"isInited check: false");
                        // Before init the event cannot be tracked yet, so it is stored for
                        // checkPushClickEvent and also persisted, so that loadPushItemClicked can
                        // hand it to Unity later.
                        push_event_desc = eventDesc;
                        task_id = taskID;
                        custom_extend = customExtend;
                        savePushItemClicked(taskID, customExtend);
                    }
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Asks the server for a newer version of the named config file, sending the locally stored
     * version so the server can tell whether to return content.
     */
    public void UpdateLocalAppConfig(String fileName) {

        XLogger.d("update_config", "start request");
        BaseUtil.MSDKLogD(TAG, "通过本地版本号去请求获取更新配置文件：" + fileName);
        MSDKTrace.getInstance().startTrace("MSDKGetConfig");
        // The version for file "MSDKApp-Config.json" is stored under
        // "MSDKApp-Config.json_version"; this key is both sent in the request and updated on
        // success.
        String configVesionKey = fileName + "_version";
        String domain = (String) AppConfigManager.getAppConfig("domain");

        Map<String, Object> json = new HashMap<String, Object>();
        // store_id and region_id must already be in the app config as integers, because the casts
        // unbox them directly.
        int storeID =  (int) AppConfigManager.getAppConfig("store_id");
        int regionID = (int) AppConfigManager.getAppConfig("region_id");
        String version = AppConfigManager.getAppStringValue(configVesionKey) ; //getLocalVersion
        BaseUtil.MSDKLogD(TAG, "UpdateLocalAppConfig version:" + version);

        json.put("store_id", storeID);
        json.put("region_id", regionID);
        json.put("config_version", version);
        json.put("config_name", fileName); //"MSDKApp-Config.json"

        // The callbacks run wherever NetworkManager delivers them; both paths end the
        // "MSDKGetConfig" trace started above and report through trackEventUpdateConfig.
        NetworkManager.getInstance().requestPost(json, domain, "/config/v1/encrypt-download", false, new com.cynorix.msdk.core.network.Callback() {

            @Override
            public void onFailed(int code, String msg,String reqId, String traceId) {
                //上传缓存失败，记录失败原因
                trackEventUpdateConfig(false,reqId,msg);
                // Ends the trace as failed and writes the request and trace IDs to xlog as well as
                // to the data report.
                MSDKTrace.getInstance().endTrace("MSDKGetConfig", false);
                XLogger.e("update_config",  "failed:msg:" + msg + " reqId:" + reqId, traceId);

            }


            @Override
            public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceId) {
                XLogger.d("update_config",  "success", traceId);
                MSDKTrace.getInstance().endTrace("MSDKGetConfig", true);
                BaseUtil.MSDKLogD(TAG,"data=" + data);
                // Only code 0 with a body longer than 10 characters counts as new config. Any
                // other response is reported below as a successful check with no update.
                if (code == 0 && data != null && !TextUtils.isEmpty(data) && data .length() > 10) {

                    try {
                        String result = data;


                        // Content that BaseUtil recognises as encrypted is decoded first;
                        // otherwise the raw body is kept as is.
                        if(BaseUtil.isEncrptConfigFileString(result)) {
                            result = AppConfigManager.decodeFileString(result);
                            BaseUtil.MSDKLogD(TAG, "is base64 decode success:" + result);
                        } else {
                            BaseUtil.MSDKLogD(TAG, "is not base64" );
                        }
                        // The content is saved under the file name before its JSON is checked, so
                        // even a body that later fails to parse replaces the stored config.
                        AppConfigManager.setAppStringValue(fileName, result);

                        try {

                            JSONObject json = new JSONObject(result);
                            // getString throws when "version" is missing, which sends control to
                            // the catch below: the file stays saved, the version key is not
                            // updated, and a failure is reported.
                            String pcVersion = json.getString("version");
                            if(!TextUtils.isEmpty(pcVersion)){
                                AppConfigManager.setAppStringValue(configVesionKey,pcVersion);
                            }
                            trackEventUpdateConfig(true,reqId,msg);
                        }catch (Exception e) {
                            BaseUtil.MSDKLogD(TAG, "UpdateLocalAppConfig version error:" + e.toString());
                            trackEventUpdateConfig(false,reqId,e.toString());

                        }

                        // This runs whether or not the version parse above succeeded, so the newly
                        // stored config is applied in both cases.
                        AppConfigManager.configActionImmediately();
                    } catch (Exception e) {

                    }
                }else {
                    // Any response other than new content, for example a non-zero code or a body
                    // of 10 characters or fewer, is reported as a success with the server's
                    // message.
                    trackEventUpdateConfig(true,reqId,msg);
                }
            }
        });
    }

    /**
     * Runs the config request on a new background thread after a fixed 5000 ms wait; an
     * interruption or any other exception is swallowed.
     */
    public void updateAppConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    UpdateLocalAppConfig("MSDKApp-Config.json");
                } catch (Exception e) {}
            }
        }).start();
    }

    public void flushRecords() {
        try {
            BaseUtil.MSDKLogD(TAG, "DataReport flush Records");
            DataReportManager.getInstance().flushRecords();
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"MSDKManager flushRecords error, Throwable: " + e.toString());
        }
    }

    /**
     * Reads callback info from the native layer and returns "" if the call throws.
     */
    public String getCallbackInfo() {
        String callbackInfo = "";
        try {
            callbackInfo = nativeGetCallbackInfo();
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"MSDKManager getCallbackInfo error, Throwable: " + e.toString());
            trackAttributionEvent("msdk_callback_info", "{\"msg\":\"native get callback info error\"}");
        }

        // This check also catches the throwing case above, so a native failure reports two
        // attribution events, first the error and then "empty".
        if(TextUtils.isEmpty(callbackInfo)) {
            trackAttributionEvent("msdk_callback_info", "{\"msg\":\"callback info is empty\"}");
        }

        return callbackInfo;
    }

    /**
     * The DID comes from ShareDeviceUtils on the Java side, not from nativeGetDid; any error is
     * logged and "" is returned.
     */
    public String getDid() {
        String didstring = "";

        try {
            didstring = ShareDeviceUtils.getInstance().GetDid();
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"MSDKManager getDid error, Throwable: " + e.toString());
        }

        return didstring;
    }

    /**
     * Order matters: DID parallel setup, tracing and data reporting come before the network init
     * that the native init and later requests depend on; the whole sequence is wrapped, so a throw
     * stops the remaining steps silently apart from a log line.
     */
    public void init() {
        try {

            Log.d(TAG, "MSDK>>>>INIT>>>>>");
            DidManager.getInstance().initParallelRequest();
            MSDKTrace.getInstance().initTraceLog();

            DataReportManager.getInstance().init();
            initNetwork();
            nativeInit(); //Call To Native
            AppConfigManager.checkMSDKEnvironment();
            initXLog();

            //需要收集US Sky字段 ；否则按照原逻辑，请求config
            if(isNeedUsSkyStone()){
                // The handler must exist before the upload starts, because its callbacks post
                // messages to mHandler.
                isSkyStoneForParallel = false;
                initHandler();
                startUSSkyStoneEncrypt();
            }else {
                initPart2();
            }
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"MSDK init, Throwable " + e.toString());
        }
    }
    /**
     * Stores the activity for later AIHelp and Crashlytics use, then runs the normal init.
     */
    public void init(Activity activity) {
        BaseUtil.setDefaultActivity(activity);
        init();
    }

    /**
     * A reduced start-up for crash reporting only: it sets the activity, starts trace logging and
     * loads the local config, with no native, network or init stages.
     */
    public void initForCrashlytics(Activity activity) {
        BaseUtil.setDefaultActivity(activity);
        MSDKTrace.getInstance().initTraceLog();
        AppConfigManager.GetLocalAppConfigForCrashlytics();
    }

    /**
     * Each call replaces mHandler with a new main-looper handler, so messages already queued on
     * the old one are still handled by the old one.
     */
    public void initHandler(){
        // Message codes for this main-looper handler: 1 runs initPart2 on the UI thread (or the
        // parallel retry when requestParallel started the upload), 0 starts the single retry, and
        // 2 runs initPart2 for init only. Nothing here starts another attempt after code 2.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 在UI线程中执行的操作
                Log.d(TAG,"initHandler handleMessage!"+msg.what);
                // Codes other than 0, 1 and 2 are ignored.
                if(msg.what == 1){
                    if(isSkyStoneForParallel){
                        DidManager.getInstance().startParallelRetry();
                    }else {
                        initPart2();
                    }
                }else if (msg.what == 0){
                    retryStartUSSkyStoneEncrypt();
                }else if (msg.what == 2){
                    Log.d(TAG,"initHandler retryStartUSSkyStoneEncrypt failed!");
                    if(!isSkyStoneForParallel){
                        initPart2();
                    }
                }
            }
        };
    }

    /**
     * Sets up NetworkManager from the app config and the device DID; it always runs the IP and
     * IPv6 domain setup, even when no credentials were found.
     */
    public void initNetwork() {
        try {
            String appName = (String) AppConfigManager.getAppConfig("app_name");
            String msdkKey = (String) AppConfigManager.getAppConfig("msdk_key");
            String paymentSingKey = (String) AppConfigManager.getAppConfig("payment_sign_key");
            String did = getDid();
            // All three keys select the three-argument init; with the signing key missing, app
            // name and MSDK key are enough for the two-argument form; with either of those
            // missing, NetworkManager is not initialised here.
            if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(msdkKey) && !TextUtils.isEmpty(paymentSingKey)) {
                NetworkManager.getInstance().init(appName, msdkKey, paymentSingKey);
            } else if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(msdkKey)) {
                NetworkManager.getInstance().init(appName, msdkKey);
            }

            // An empty DID is not pushed to NetworkManager; lazyGetDID may obtain one later.
            if (!TextUtils.isEmpty(did)) {
                NetworkManager.getInstance().setDid(did);
            }
            BaseUtil.MSDKLogD(TAG,"MSDKManager initNetwork()");
            NetworkManager.getInstance().initIPDomain();
            NetworkManager.getInstance().initIPv6Domain();
        }catch (Exception e) {
            BaseUtil.MSDKLogE(TAG,"MSDKManager initNetwork error：" + e.toString());
        }
    }

    /**
     * 初始化第二阶段：网络探测、配置更新、心跳、push、DID、AIHelp
     */
    public void initPart2(){
        // Runs on the calling thread; config download, DID lookup and AIHelp start their own
        // delayed threads, so this method returns before any of them complete.
        Log.d(TAG, "MSDK>>>>InitPart2>>>>>");
        NetworkPingUtils.msdkPing();
        NetworkPingUtils.msdkPingProbes();

        NetworkCheckManager.getInstance().init();
        //网络请求获取配置文件
        updateAppConfig();
        // 开始心跳
        startHeartService();
        // 初始化push
        initPushManager();
        // 取DID
        lazyGetDID();

        initAIHelp();

        // Unity hears that data reporting is ready before isInited flips, and before the stored
        // push click is replayed.
        MSDKManager.getInstance().postModuleInitResult(MSDK_MODULE_DATA_REPORT, true);
        BaseUtil.MSDKLogD(TAG, "isInited set to true");
        // Must be set before checkPushClickEvent; from here on PerformIntent reports clicks
        // directly instead of storing them.
        isInited = true;

        // Replays a click that PerformIntent stored before init; the click is tracked now and
        // saved for loadPushItemClicked.
        checkPushClickEvent();

    }


    /**
     * Switches DID handling into account mode before running the normal init.
     */
    public void initWithAccount() {
        isInitDidAccount = true;
        init();
    }

    /**
     * In account mode a lookup is needed when the DID, account ID or account token is empty;
     * otherwise only an empty DID triggers one.
     */
    public boolean isNeedLazyGetDid() {
        if (isInitDidAccount) {
            if (TextUtils.isEmpty(getDid()) || TextUtils.isEmpty(getInitAccountID()) || TextUtils.isEmpty(getInitAccountToken())) {
                return true;
            }
        }else {
            if (TextUtils.isEmpty(getDid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否需要收集美国Sky字段（AndroidID、GoogleAdID）
     *
     * 1 US Sky开关开启
     * 2 AndroidID不为空
     * 3 G_Ads_ID 不为空
     * 4 本地Sky参数尚未有效
     *
     * 否则为false，无须收集
     *
     * @return
     */
    public boolean isNeedUsSkyStone(){

        // Collection is needed only when the feature is enabled, both Android ID and Google ad ID
        // are present, and the stored parameters are not yet valid.
        if(AppConfigManager.isUsSkyStoneEnable() && !TextUtils.isEmpty(ShareDeviceUtils.getInstance().GetAndroidId())&&!TextUtils.isEmpty(ShareDeviceUtils.getInstance().GetGoogleAdId())){
            // In this branch isNeedEncrptUsSkyStone is left unchanged, unlike the other two
            // branches.
            if(ShareDeviceUtils.getInstance().isValidSkyStoneParam()){
                //无须收集
                Log.d(TAG,"isNeedUsSkyStone skyStone param is ready!");
                return false;
            }else {
                //需要收集
                Log.d(TAG,"isNeedUsSkyStone true");
                isNeedEncrptUsSkyStone = true;
                return true;
            }

        }else {
            //无须收集
            isNeedEncrptUsSkyStone = false;
            Log.d(TAG,"isNeedUsSkyStone is false");
            return false;
        }

    }


    /**
     * Created by initHandler; startUSSkyStoneEncrypt and the retry post to it from their
     * callbacks, so it must be set before either runs.
     */
    private Handler mHandler;


    /**
     * Three cases: account mode with parallel requests calls startParallelRetry and skips the
     * delayed check; account mode without parallel requests and with a DID calls getDidJava and
     * then the delayed check; outside account mode only the delayed check runs.
     */
    public void lazyGetDID() {
        if (isInitDidAccount) {
            // 并行需要在一次initAccount 之后重新拉取
            if (AppConfigManager.isEnableParallelRequest()) {
                // With parallel requests on, the retry starts right away, in account mode only.
                DidManager.getInstance().startParallelRetry();
            }
            // Also reached in account mode only, and only when parallel requests are off and a DID
            // is already known.
            if(!AppConfigManager.isEnableParallelRequest()&&!TextUtils.isEmpty(getDid())){
                //get DID
                DidManager.getInstance().getDidJava();
            }
        }

       // This test matches the case that started startParallelRetry above, so only that case skips
       // the fallback thread.
       if((AppConfigManager.isEnableParallelRequest()&& isInitDidAccount)){
           //如果并行获取 ， 则不做Delay
       }else {
           new Thread(new Runnable() {
               @Override
               public void run() {
                   try {
                       // After a 2000 ms wait, the conditions are checked again, so a DID that
                       // arrived in the meantime prevents the lookup by IP.
                       Thread.sleep(2000);
                       if(isNeedLazyGetDid()){
                           BaseUtil.MSDKLogD(TAG,"lazyGetDID From IP");
                           BaseUtil.MSDKLogD(TAG,"isNeedLazyGetDid true");
                           DidManager.getInstance().getDidFromIP();
                       }else {
                           BaseUtil.MSDKLogD(TAG,"lazyGetDID did is " + getDid());
                       }

                   } catch (Exception e) {
                       BaseUtil.MSDKLogE(TAG,"lazyGetDID error "+ e);
                   }
               }
           }).start();
       }

    }
    /**
     * Both account values come from DidManager and feed the account-mode check in
     * isNeedLazyGetDid.
     */
    public String getInitAccountID() {
        return DidManager.getInstance().getInitAccountID();
    }

    public String getInitAccountToken() {
        return DidManager.getInstance().getInitAccountToken();
    }
    /**
     * Returns the last clicked push item JSON once: first from memory, otherwise from storage;
     * both sources are cleared on read, and "" means there is nothing pending.
     */
    public String loadPushItemClicked() {
        BaseUtil.MSDKLogE(TAG,"loadPushItemClicked():"+lastPushItem);
        try {
            // The stored value is cleared together with the memory copy, so a restart does not
            // return the same item again.
            if(!TextUtils.isEmpty(lastPushItem)) {
                String item = lastPushItem;
                lastPushItem = "";

                //update native
                AppConfigManager.setAppStringValue(LAST_PUSH_ITEM_CLICKED,"");
                return item;
            }

            String item = AppConfigManager.getAppStringValue(LAST_PUSH_ITEM_CLICKED);
           if(!TextUtils.isEmpty(item)) {
                AppConfigManager.setAppStringValue(LAST_PUSH_ITEM_CLICKED,"");
                return item;
            }

        }catch (Exception e) {

        }
        return "";

    }

    /**
     * Uses a default callback that forwards the result string to Unity's CallBackPingResult.
     */
    public void networkCheck(String[] checkHostList, int checkCount,String funcBeginWith) {
        NetworkCheckManager.NetworkCheckCallback callback = result -> UnityBridge.UnitySendMessage(MSDK_UNITY_GB_MANAGER, MSDK_UNITY_METHOD_PING_RESULT, result);
        networkCheck(checkHostList, checkCount, funcBeginWith,callback);
    }

    /**
     * Hands the host list, count and prefix to NetworkCheckManager unchanged; the result is
     * delivered only through the given callback.
     */
    public void networkCheck(String[] checkHostList, int checkCount,String funcBeginWith, NetworkCheckManager.NetworkCheckCallback callback) {
        NetworkCheckManager.getInstance().checkNetworkStatus(checkHostList,checkCount,funcBeginWith,callback);
    }

    /**
     * 应用进入后台或者回到前台
     * @param isPause
     */
    public void onApplicationPause(boolean isPause) {
        // Each call starts its own thread for the native call, so the caller returns without
        // waiting for it.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    nativeOnApplicationPause(isPause);
                }
            }).start();
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"onApplicationPause, Throwable: " + e.toString());
        }
    }

    /**
     * 设置游戏内用户信息
     * @param userInfo 用户信息，可包含accountId、roleId、zoneId、level、userCreateTime、currentDiamond、gameLanguage、userCreateCountry，缺少的参数按""处理
     */
    public void setUserInfo(HashMap<String, String> userInfo) {
        // A null or empty map does nothing; any key that is absent is sent as "".
        if(null == userInfo || userInfo.isEmpty()) {
            return;
        }
        //初始化
        String accountID = "";
        String roleIdentity = "";
        String zoneId = "";
        String level = "";
        String userCreateTime = "";
        String currentDiamond = "";
        String gameLanguage = "";
        String userCreateCountry = "";

        //解析信息
        if(userInfo.containsKey("accountId")) {
            accountID = userInfo.get("accountId");
        }

        if(userInfo.containsKey("roleId")) {
            roleIdentity = userInfo.get("roleId");
        }

        if(userInfo.containsKey("zoneId")) {
            zoneId = userInfo.get("zoneId");
        }

        if(userInfo.containsKey("level")) {
            level = userInfo.get("level");
        }

        if(userInfo.containsKey("userCreateTime")) {
            userCreateTime = userInfo.get("userCreateTime");
        }

        if(userInfo.containsKey("currentDiamond")) {
            currentDiamond = userInfo.get("currentDiamond");
        }

        if(userInfo.containsKey("gameLanguage")) {
            gameLanguage = userInfo.get("gameLanguage");
        }

         // The create country is also passed to ShareDeviceUtils, but only when the key is
         // present; an absent key leaves the earlier value there unchanged.
         if(userInfo.containsKey("userCreateCountry")) {
             userCreateCountry = userInfo.get("userCreateCountry");
             ShareDeviceUtils.getInstance().setUserCreateCountry(userCreateCountry);
        }

        // The native and Java user-info stores are updated in that order; if either throws, the
        // purchase retry and the flag below are skipped, so the next call tries again.
        try {
            //同步用户信息,Native层
            nativeSetUserDefault2(accountID, roleIdentity, zoneId, level, userCreateTime, currentDiamond, gameLanguage,userCreateCountry);
            MSDKUserInfoManager.getInstance().setUserInfo2(accountID,roleIdentity,zoneId,level,userCreateTime,currentDiamond,gameLanguage,userCreateCountry);
            BaseUtil.MSDKLogD(TAG, "retryPurchase");
            // 首次设置用户信息后，重试一次内购订单
            if(!isSetUserInfo){
                // The flag is set only after retryPurchase returns, which it always does because
                // it swallows its own errors.
                retryPurchase();
                isSetUserInfo = true;
            }
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"MSDKManager setUserInfo error, Throwable: " + e.toString());
        }
    }

    /**
     * 设置是否只接收预定义事件
     * @param isPreEventEnable 是否只接收预定义的事件
     */
    public void setPreEventEnable(boolean isPreEventEnable) {
        // Passes the flag to DataReportManager, which applies the filtering to trackEvent calls.
        DataReportManager.getInstance().setPreEventsEnable(isPreEventEnable);
    }

    /**
     * Controls BaseUtil logging only; calls that use android.util.Log directly are not affected.
     */
    public void setMSDKLogEnable(boolean isEnable) {
        BaseUtil.setShowLog(isEnable);
    }

    /**
     * 打点接口
     * @param eventID 打点ID
     * @param json 相关自定义参数，json格式
     */
    public void trackEvent(String eventID, String json) {
        // Rejects a null or empty event ID; the JSON payload is passed on as given, including
        // null.
        if(TextUtils.isEmpty(eventID)) {
            BaseUtil.MSDKLogE(TAG,"trackEvent eventName is null or empty");
            return;
        }

        try {
            // Android层打点
            DataReportManager.getInstance().trackEvent(eventID, json);
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"MSDKManager trackEvent error, Throwable: " + e.toString());
        }
    }

    /**
     * Unlike trackEvent, this goes to the native layer; getCallbackInfo uses it to report its own
     * failures.
     */
    public void trackAttributionEvent(String eventID, String json){
        if(TextUtils.isEmpty(eventID)) {
            BaseUtil.MSDKLogE(TAG,"trackAttributionEvent eventName is null or empty");
            return;
        }

        try {
             nativeTrackAttributionEvent(eventID, json);
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"MSDKManager trackAttributionEvent error, Throwable: " + e.toString());
        }

    }

    /**
     * 设置客户端版本号
     * @param clientVersion 客户端版本号
     */
    public void updateClientVersion(String clientVersion){
        // A non-empty version is written to both the native layer and MSDKUserInfoManager, in that
        // order.
        if(TextUtils.isEmpty(clientVersion)) {
            BaseUtil.MSDKLogE(TAG,"updateClientVersion clientVersion is null or empty");
            return;
        }

        try {
            nativeUpdateClientVersion(clientVersion);
            MSDKUserInfoManager.getInstance().setClientVersion(clientVersion);
        }catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG,"MSDKManager updateClientVersion error, Throwable: " + e.toString());
        }
    }
    //endregion

    // region AIHelp

    private static void initAIHelp(){
            // Starts AIHelp on a background thread after a 3000 ms wait; without an AIHelp config
            // or a default activity at that moment it returns silently and does not try again.
            BaseUtil.MSDKLogD(TAG,"InitAIHelp") ;
        new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
                AIHelpConfig aiHelpConfig = AppConfigManager.getAiHelpConfig();
                Activity activity = BaseUtil.getDefaultActivity();

                if (aiHelpConfig == null) {
                    return;
                }

                if (activity == null) {
                    return;
                }
                try {
                    Class tempClass = Class.forName("com.cynorix.msdk.elva.MSDKElvaManager");
                    // The instance is looked up once, from a static getInstance or else by the
                    // no-argument constructor, and kept in aiHelpManagerObject for later calls.
                    if (MSDKManager.aiHelpManagerObject == null) {
                        Method getInstanceMethod = tempClass.getDeclaredMethod("getInstance");
                        if (getInstanceMethod != null) {
                            MSDKManager.aiHelpManagerObject = getInstanceMethod.invoke(tempClass);
                        }

                        if(MSDKManager.aiHelpManagerObject == null){
                            MSDKManager.aiHelpManagerObject = tempClass.newInstance();
                        }

                    }
                    if (MSDKManager.aiHelpManagerObject != null) {
                        // The module's init must have the signature (Activity, String, String,
                        // String); it gets app key, domain and app ID from the config, in that
                        // order.
                        Method initMethod = tempClass.getMethod("init",Activity.class,String.class,String.class,String.class);
                        if (initMethod != null) {
                            initMethod.invoke(MSDKManager.aiHelpManagerObject,BaseUtil.getDefaultActivity(),aiHelpConfig.getAIHelpAppKey(),aiHelpConfig.getAIHelpAppDomain(),aiHelpConfig.getAIHelpAppID());
                        }
                    }
                } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } catch (Exception e){
                }
            }
        }).start();
     }

    //通过反射中转
    private static Object aiHelpManagerObject = null;

    //endregion


    private void checkPushClickEvent() {
        
        // Consumes a click stored by PerformIntent before init; when nothing is pending, the
        // fields are empty or null and nothing happens.
        if(!TextUtils.isEmpty(push_event_desc)) {
            BaseUtil.MSDKLogD(TAG,"checkPushClickEvent true");
            MSDKManager.getInstance().trackEvent("__push_click__", push_event_desc);
            savePushItemClicked( task_id, custom_extend);
            // After this, TextUtils.isEmpty(null) is true, so a second call to this method does
            // nothing.
            push_event_desc = null;
            task_id = null;
            custom_extend = null;
        } else {
            BaseUtil.MSDKLogD(TAG,"checkPushClickEvent false");
        }
    }

    /**
     * Keeps the item in memory and in storage under LAST_PUSH_ITEM_CLICKED, replacing any earlier
     * item, until loadPushItemClicked reads it.
     */
    public void savePushItemClicked(String taskId,String params) {
        PushItemResult item = new PushItemResult(taskId, params);
        lastPushItem = item.toJson();
        BaseUtil.MSDKLogE(TAG,"savePushItemClicked:lastPushItem:"+lastPushItem);
        AppConfigManager.setAppStringValue(LAST_PUSH_ITEM_CLICKED,lastPushItem);
    }

    /**
     * Tracks the already built click JSON under the fixed event name "__push_click__".
     */
    private void pushClickEvent(String eventDesc) {
        BaseUtil.MSDKLogD(TAG,"pushClickEvent eventDesc=" + eventDesc);

        MSDKManager.getInstance().trackEvent("__push_click__", eventDesc);
    }


    /**
     * Cached push module instance; once it is set, later initPushManager calls reuse it and call
     * only its init.
     */
    private static Object pushManagerObject = null;

    /**
     * Reaches the optional push module by reflection and calls its no-argument init; any failure,
     * including the class being absent, is ignored.
     */
    public static void initPushManager(){
        try {
            Class tempClass = Class.forName("com.cynorix.msdk.push.MSDKPushManager");
            if (MSDKManager.pushManagerObject == null) {
                Method getInstanceMethod = tempClass.getDeclaredMethod("getInstance");
                if (getInstanceMethod != null) {
                    MSDKManager.pushManagerObject = getInstanceMethod.invoke(tempClass);

                }
                if(MSDKManager.pushManagerObject == null){
                    MSDKManager.pushManagerObject = tempClass.newInstance();
                }
            }
            if (MSDKManager.pushManagerObject != null) {
                Method initMethod = tempClass.getMethod("init");
                if (initMethod != null) {
                    initMethod.invoke(MSDKManager.pushManagerObject);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * First upload attempt, on a new thread. Success posts code 1 and failure posts code 0, the
     * single retry. If skyStonePost itself throws, only a log line is written and no message is
     * sent.
     */
    public void startUSSkyStoneEncrypt(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                   Log.d(TAG,"Sky Stone Post Start... ");
                    // The unique ID is the Android ID with the Google ad ID appended, for example
                    // "a1" and "g2" give "a1g2"; isNeedUsSkyStone has already checked that both
                    // are non-empty.
                    String unique_id = ShareDeviceUtils.getInstance().GetAndroidId() +  ShareDeviceUtils.getInstance().GetGoogleAdId();
                    SkyStoneManager.getInstance().skyStonePost(String.valueOf(AppConfigManager.getAppConfig("app_id")),unique_id,ShareDeviceUtils.getInstance().GetAndroidId(),ShareDeviceUtils.getInstance().GetGoogleAdId(), new AWSLogCallback(){
                        @Override
                        public void onFailed() {
                            BaseUtil.MSDKLogD(TAG,"Sky Stone Failed" );
                            //如果失败，记录失败状态并重试一次
                            isNeedEncrptUsSkyStone = true;
                            // Code 0 makes the handler start retryStartUSSkyStoneEncrypt, again on
                            // a new thread.
                            mHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onSuccess() {
                            BaseUtil.MSDKLogD(TAG,"Sky Stone Success" );
                            // The flag is cleared before the message is posted, so code 1 is
                            // handled with the flag already false.
                            isNeedEncrptUsSkyStone = false;
                            // Success posts code 1, so the second init stage (or requestParallel's
                            // parallel retry) runs on the main thread whichever path got here.
                            mHandler.sendEmptyMessage(1);
                        }
                    },false);
                }catch (Exception e) {
                    Log.d(TAG,"Sky Stone Post Error:" + e);
                }

            }
        }).start();
    }

    /**
     * Second and last upload attempt, started from handler code 0 with the same inputs as the
     * first; it differs only in passing true as the last argument to skyStonePost.
     */
    public void retryStartUSSkyStoneEncrypt(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG,"Sky Stone Post Start... ");
                    String unique_id = ShareDeviceUtils.getInstance().GetAndroidId() +  ShareDeviceUtils.getInstance().GetGoogleAdId();
                    // Success posts code 1, like the first attempt, so the second init stage or
                    // the parallel retry still runs after a late success.
                    SkyStoneManager.getInstance().skyStonePost(String.valueOf(AppConfigManager.getAppConfig("app_id")),unique_id ,ShareDeviceUtils.getInstance().GetAndroidId(),ShareDeviceUtils.getInstance().GetGoogleAdId(), new AWSLogCallback(){
                        @Override
                        public void onFailed() {
                            BaseUtil.MSDKLogD(TAG,"Sky Stone Failed" );
                            //如果失败，记录失败状态
                            isNeedEncrptUsSkyStone = true;
                            // Code 2 ends the sequence. After two failed uploads, init goes on
                            // with initPart2 all the same.
                            mHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onSuccess() {
                            BaseUtil.MSDKLogD(TAG,"Sky Stone Success" );
                            isNeedEncrptUsSkyStone = false;
                            mHandler.sendEmptyMessage(1);
                        }
                    },true);
                }catch (Exception e) {
                    Log.d(TAG,"Sky Stone Post Error:" + e);
                }

            }
        }).start();
    }

    /**
     * Entry point for repeating the DID parallel request; when identifiers still need uploading,
     * the retry waits for the upload result instead of starting now.
     */
    public void requestParallel(){

        BaseUtil.MSDKLogD(TAG,"requestParallel");

        //需要收集US Sky字段 ；否则直接并行请求
        if(isNeedUsSkyStone()){
            //重新采集
            isSkyStoneForParallel = true;
            // The flag must be set before the handler and the upload start, so that a later code 1
            // runs startParallelRetry rather than initPart2, and a code 2 does nothing further.
            initHandler();
            startUSSkyStoneEncrypt();

        }else {
            // Nothing is waiting on an upload here, so the parallel retry starts at once on the
            // calling thread.
            DidManager.getInstance().startParallelRetry();
        }
    }
}
