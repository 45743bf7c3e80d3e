package com.cynorix.msdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.core.bean.AccountTokenSign;
import com.cynorix.msdk.core.config.ATSConfig;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.ParallelTarget;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.IPHost;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.CustomLog;
import com.cynorix.msdk.core.xlog.XLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static com.cynorix.msdk.DAInitEventConst.DA_ID_FROM_DID_AND_ACCOUNT_LOCAL;
import static com.cynorix.msdk.DAInitEventConst.DA_ID_FROM_DID_AND_ACCOUNT_NETWORK;
import static com.cynorix.msdk.DAInitEventConst.DA_ID_FROM_DID_NETWORK;
import static com.cynorix.msdk.DAInitEventConst.RESULT_FAILED;
import static com.cynorix.msdk.DAInitEventConst.RESULT_SUCCESS;

/**
 * Used as a process-wide singleton through getInstance(); its mutable fields and static flags are
 * read and written from the caller's thread, the race worker thread, main-looper handlers and
 * network callbacks without synchronization.
 */
public class DidManager {

    private static final String TAG = "[MSDK]DidManager";
    /**
     * Filled by init() from the "domain" app config entry; the request methods re-read it from
     * config whenever it is still empty, so calling them before init() does not leave it blank for
     * good.
     */
    private static String API_DOMAIN = "";
    private static final String API_GET_DID_ACCOUNT = "/api/v3/get-did-and-aid";
    private static final String API_GET_DID = "/api/v1/getDid";
    /**
     * Refresh endpoint used only by loopAccountSign; its response supplies a new id_token,
     * id_token_sign and expire_time.
     */
    private static final String API_ATS_REFRESH = "/account/v3/token/refresh";
    private static final String API_UPLOAD_DID = "/api/v1/upDeviceInfo";

    /**
     * Event name passed to trackAttributionEvent with the failure message when a request to
     * API_DOMAIN fails (getDidNormal, getDidAccount, uploadDid); the IP and race paths do not
     * report it.
     */
    public static final String MSDK_CURL_ERROR = "msdk_curl_error";
    /**
     * Name of the private SharedPreferences file shared by setDidDeviceInfo, getDidDeviceInfo,
     * getDidEpoch and setDidEpoch; SP_KEY_DID_DEVICE_INFO and SP_KEY_DID_EPOCH are the two keys
     * stored in it.
     */
    public static final String MSDK_DID_DEVICE_INFO = "msdk_did_device_info";
    public static final String SP_KEY_DID_DEVICE_INFO = "__Did_Device_Info__";
    public static final String SP_KEY_DID_EPOCH       = "__Did_EPOCH__";
    /**
     * Created lazily by whichever of the four preference methods runs first, using
     * BaseUtil.getContext(); if the context is unavailable those methods swallow the error and
     * return or store nothing.
     */
    private SharedPreferences preferences;

    // 上次GetDid时间
    private long LAST_GET_DID = 0;
    /**
     * Cached result of the reflective lookup in syncAccount, held statically so the class lookup
     * and instance creation happen only until one instance has been obtained.
     */
    private static Object accountManager;

    //--------------------------------------------------------
    // 单例模式
    private static class DidSingletonHolder {
        /**
         * Holder idiom: the JVM creates the instance when getInstance() first touches this class,
         * and class initialization guarantees it happens once even with concurrent callers.
         */
        private static DidManager INSTANCE = new DidManager();
    }

    private DidManager() {
    }

    public static DidManager getInstance() {
        return DidSingletonHolder.INSTANCE;
    }

    /**
     * Current account state: set from server responses or the cached signed token via setAIDToken,
     * read back by the parameter builders and race checks; empty strings mean "no account yet",
     * which checkParallelResult relies on.
     */
    private String initAccountID    = "";
    private String initAccountToken = "";
    /**
     * Epoch is written by every successful DID response, forwarded to MSDKManager and persisted
     * only through setDidEpoch when a non-empty DID came back.
     */
    private String initAccountEpoch = "";

    //--------------------------------------------------------
    // 组装请求参数
    private Map<String, Object> generatePostParam() {
        // Device-only request body built fresh per call from ShareDeviceUtils; used for the plain
        // DID requests and uploadDid, so it carries no account data.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("system_language", ShareDeviceUtils.getInstance().GetSystemLanguage());
        paramMap.put("system_disk", ShareDeviceUtils.getInstance().GetSystemDisk());
        paramMap.put("system_memory", ShareDeviceUtils.getInstance().GetSystemMemory());
        paramMap.put("screen_height", ShareDeviceUtils.getInstance().GetScreenHeight());
        paramMap.put("screen_width", ShareDeviceUtils.getInstance().GetScreenWidth());
        paramMap.put("cpu_type", ShareDeviceUtils.getInstance().GetCpuType());
        paramMap.put("cpu_cores", ShareDeviceUtils.getInstance().GetCpuCores());
        paramMap.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());
        paramMap.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
        return paramMap;
    }

    /**
     * Builds the DID-and-account body: the device metrics of generatePostParam plus app_id,
     * region_id, store_id, the DID currently held by NetworkManager, the stored epoch, and the
     * in-memory account ID and token; the signed token is added only when AppConfigManager reports
     * ATS as valid.
     */
    private Map<String, Object> generatePostParamAndAccount() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("system_language", ShareDeviceUtils.getInstance().GetSystemLanguage());
        paramMap.put("system_disk", ShareDeviceUtils.getInstance().GetSystemDisk());
        paramMap.put("system_memory", ShareDeviceUtils.getInstance().GetSystemMemory());
        paramMap.put("screen_height", ShareDeviceUtils.getInstance().GetScreenHeight());
        paramMap.put("screen_width", ShareDeviceUtils.getInstance().GetScreenWidth());
        paramMap.put("cpu_type", ShareDeviceUtils.getInstance().GetCpuType());
        paramMap.put("cpu_cores", ShareDeviceUtils.getInstance().GetCpuCores());
        paramMap.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());
        paramMap.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
        paramMap.put("app_id", AppConfigManager.getAppConfig("app_id"));
        paramMap.put("region_id", AppConfigManager.getAppConfig("region_id"));
        paramMap.put("store_id", AppConfigManager.getAppConfig("store_id"));
        paramMap.put("did", NetworkManager.getInstance().getDid());
        paramMap.put("epoch", ShareDeviceUtils.getInstance().getDidEpoch());
        // Anything thrown inside this block is swallowed: keys already put remain and later ones
        // are skipped, so the request is still sent, possibly without id_token or id_token_sign.
        try {
            paramMap.put("account_id", getInitAccountID());
            paramMap.put("id_token", getInitAccountToken());
            if (AppConfigManager.isATSValid()) {
                paramMap.put("id_token_sign",
                            ShareDeviceUtils.getInstance().getATSObject().getAccountTokenSign());
            }
        } catch (Exception e) {
        }
        return paramMap;
    }

    /**
     * Same body as generatePostParamAndAccount() plus login_traceparent, so every request of one
     * race run carries the same trace value (UUID_LOGIN_TRACE); only getDidAccountByParallel uses
     * this overload.
     */
    private Map<String, Object> generatePostParamAndAccount(String traceParent) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("system_language", ShareDeviceUtils.getInstance().GetSystemLanguage());
        paramMap.put("system_disk", ShareDeviceUtils.getInstance().GetSystemDisk());
        paramMap.put("system_memory", ShareDeviceUtils.getInstance().GetSystemMemory());
        paramMap.put("screen_height", ShareDeviceUtils.getInstance().GetScreenHeight());
        paramMap.put("screen_width", ShareDeviceUtils.getInstance().GetScreenWidth());
        paramMap.put("cpu_type", ShareDeviceUtils.getInstance().GetCpuType());
        paramMap.put("cpu_cores", ShareDeviceUtils.getInstance().GetCpuCores());
        paramMap.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());
        paramMap.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
        paramMap.put("app_id", AppConfigManager.getAppConfig("app_id"));
        paramMap.put("region_id", AppConfigManager.getAppConfig("region_id"));
        paramMap.put("store_id", AppConfigManager.getAppConfig("store_id"));
        paramMap.put("did", NetworkManager.getInstance().getDid());
        paramMap.put("epoch", ShareDeviceUtils.getInstance().getDidEpoch());
        paramMap.put("login_traceparent", traceParent);
        try {
            paramMap.put("account_id", getInitAccountID());
            paramMap.put("id_token", getInitAccountToken());
            if (AppConfigManager.isATSValid()) {
                paramMap.put("id_token_sign",
                            ShareDeviceUtils.getInstance().getATSObject().getAccountTokenSign());
            }
        } catch (Exception e) {
        }
        return paramMap;
    }

    /**
     * The heartbeat handler is created first so the race can schedule messages, then the domain is
     * read, then initParams pushes the stored epoch and DID into the shared components that later
     * requests read from.
     */
    public void init() {
        initHandler();
        API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
        initParams();
    }

    // 初始化参数
    private void initParams() {
        // The two results are not kept here; these calls are made before the stored epoch and DID
        // are loaded.
        ShareDeviceUtils.getInstance().GetGoogleAdId();
        ShareDeviceUtils.getInstance().GetGoogleAsId();
        //保存 Did Epoch
        ShareDeviceUtils.getInstance().setDidEpoch(getDidEpoch());
        // Seeds NetworkManager with the DID stored by ShareDeviceUtils, so the "did" field of
        // generatePostParamAndAccount and later requests carry the previously saved value before
        // any network reply.
        NetworkManager.getInstance().setDid(ShareDeviceUtils.getInstance().GetDid());
    }

    /**
     * One race round: counts the attempt, recomputes the cap, schedules the next heartbeat on
     * mHandler (whose handleMessage calls this method again), then starts a worker thread that
     * tries each configured target in order with getParallelIntervalTime() ms between them.
     */
    public void startParallelRequestInit() {
        if (!checkParallelResult()) {
            // The counter rises before the comparison and the cap used here is the one computed in
            // the previous round (initially 3); with a cap of 3, rounds 1 to 3 run and round 4
            // clears isParallelingDidAccount and stops without scheduling another heartbeat.
            parallelTaskCount++;
            if (parallelTaskCount > parallelTaskCountMax) {
                BaseUtil.MSDKLogD(TAG, "已达到最大竞速任务次数：" + parallelTaskCountMax);
                isParallelingDidAccount = false;
                return;
            }

            BaseUtil.MSDKLogD(TAG, "开启竞速任务 第 " + parallelTaskCount + " 次");
        }

        int parallelHeartBeatTime =
                AppConfigManager.getParallelRequestConfig().getParallelHeartBeatTime();
        try {
            // Caps the number of rounds at about 15 s worth of heartbeats, never more than 3:
            // heartbeat 10000 ms gives 15000/10000 + 1 = 2; heartbeat 5000 gives 3 + 1 = 4, cut to
            // 3; a heartbeat of 0 throws ArithmeticException and the catch sets 3.
            parallelTaskCountMax = (15000 / parallelHeartBeatTime ) + 1;
            if (parallelTaskCountMax > 3) {
                parallelTaskCountMax = 3;
            }
        } catch (Exception e) {
            // 计算出错时使用默认竞速次数
            parallelTaskCountMax = 3;
        }
        BaseUtil.MSDKLogD(TAG, "计算最大竞速次数:" + parallelTaskCountMax);

        // checkParallelResult and completeParallelRetry null mHandler through clearHandler, so it
        // must be rebuilt before the next heartbeat can be posted.
        if (mHandler == null) {
            initHandler();
        }
        // Set before the worker starts so startParallelRetry sees a race in progress and does not
        // launch a second one.
        isParallelingDidAccount = true;
        Handler handler = mHandler;
        if (handler != null) {
            // The message content is ignored by the handler; only the delay matters, so each round
            // is re-entered parallelHeartBeatTime ms after the previous one.
            handler.sendEmptyMessageDelayed(0, parallelHeartBeatTime);
        }

        BaseUtil.MSDKLogD(TAG, "startParallelRequestInit 竞速登录任务开启：" + UUID_LOGIN_TRACE);
        final int intervalTime = AppConfigManager.getParallelRequestConfig().getParallelIntervalTime();
        // Stored in a static field and read by the worker thread by reference, so a later round
        // replacing it changes what a still-running worker indexes into.
        parallelTargets = AppConfigManager.getParallelRequestConfig().getParallelTargets();
        BaseUtil.MSDKLogD(TAG, "parallelTargets size = " + parallelTargets.size() + " IntervalTime = " + intervalTime);

        // The worker walks the targets in list order, checking after each request whether a result
        // already exists and returning early if so; any exception, including an interrupted or
        // negative-duration sleep, ends the loop and is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int size = parallelTargets.size();
                    for (int i = 0; i < size; i++) {
                        getDidAccountByParallel(parallelTargets.get(i), UUID_LOGIN_TRACE);
                        // Catches a result produced by an earlier target's callback, or found in
                        // the cached signed token, so no further targets are contacted.
                        if (checkParallelResult()) {
                            BaseUtil.MSDKLogD(TAG, "竞速成功，线程提前结束");
                            return;
                        }
                        BaseUtil.MSDKLogD(TAG, "Parallel Request 等待毫秒: " + intervalTime);
                        Thread.sleep(intervalTime);
                    }
                    BaseUtil.MSDKLogD(TAG, "竞速结束，线程正常结束");
                } catch (Exception e) {
                    BaseUtil.MSDKLogD(TAG, "Parallel Request e: " + e.toString());
                }
            }
        }).start();
    }

    /**
     * mHandler drives the heartbeat re-entry of startParallelRequestInit; mRetryHandler carries
     * the single 15000 ms timeout armed by startParallelRetry. Both run on the main looper.
     */
    private Handler mHandler;
    private Handler mRetryHandler;
    /**
     * Read by checkParallelResult to decide whether a local-cache success is reported as an init
     * event; startParallelRetry resets it to false.
     */
    public static boolean isAccountInited;
    // 是否正在竞速登录中
    public static boolean isParallelingDidAccount;
    public static ArrayList<ParallelTarget> parallelTargets;
    // 竞速任务重试到第几次
    public int parallelTaskCount    = 0;
    // 竞速任务重试最多15s
    public int parallelTaskCountMax = 3;
    /**
     * Trace parent shared by all requests of one race, regenerated by initParallelRequest and
     * startParallelRetry; empty until one of them runs.
     */
    public String UUID_LOGIN_TRACE  = "";

    /**
     * Removes every pending heartbeat message so no further round is re-entered, then drops the
     * handler; reading into a local first avoids a null between the check and the call if another
     * path clears the field.
     */
    public void clearHandler() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void clearHandlerRetry() {
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
            mRetryHandler = null;
        }
    }

    /**
     * Ends a race: clears the in-progress flag, cancels both the retry timeout and the heartbeat,
     * then hands DID, account ID and token to MSDKManager. Reached from race success callbacks,
     * from the retry timeout with whatever values are current (possibly empty), and from
     * startParallelRetry when a result already exists.
     */
    public void completeParallelRetry(String did, String aid, String token) {
        isParallelingDidAccount = false;
        clearHandlerRetry();
        clearHandler();
        MSDKManager.getInstance().postDidAccount(did, aid, token);
        BaseUtil.MSDKLogD(TAG, "竞速任务结束~！");
    }

    /**
     * Reports whether a race result exists, with side effects. A valid ATS config plus a cached
     * signed token that passes isValidLite loads that account into memory, stops the heartbeat and
     * posts it to MSDKManager; otherwise it is true only when DID, account ID and token are all
     * non-empty.
     */
    public boolean checkParallelResult() {
        ATSConfig atsc = AppConfigManager.getATSConfig();
        if (atsc != null && atsc.isValid()) {
            BaseUtil.MSDKLogD(TAG, atsc.toString());

            AccountTokenSign ats = ShareDeviceUtils.getInstance().getATSObject();
            if (ats != null && ats.isValidLite()) {
                BaseUtil.MSDKLogD(TAG, "有缓存:" + ats);

                // Copies the cached account into the in-memory fields and ShareDeviceUtils so
                // later request bodies and the second condition below see it; initAccountEpoch is
                // not touched and is posted as it currently stands.
                setAIDToken(ats.getAccountID(), ats.getAccountToken());

                clearHandler();
                MSDKManager.getInstance().postInitDidAccount(initAccountID, initAccountToken, initAccountEpoch);
                if (!isAccountInited) {
                    // The local-cache success event is reported only while isAccountInited is
                    // false; this branch does not change that flag.
                    DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_LOCAL, RESULT_SUCCESS, "");
                }
                BaseUtil.MSDKLogD(TAG, "直接返回CP缓存结果");
                return true;
            }
        }

        // Network-derived result: e.g. DID "x" with an account ID but empty token is still false,
        // so the race keeps going until the token arrives.
        if (!TextUtils.isEmpty(MSDKManager.getInstance().getDid())
            && !TextUtils.isEmpty(getInitAccountID())
            && !TextUtils.isEmpty(getInitAccountToken())) {
            BaseUtil.MSDKLogD(TAG, "checkParallelResult is true,登录成功，结束竞速任务!");
            clearHandler();
            return true;
        }
        return false;
    }

    //------------------------------------------------------------
    // 1. 是否支持获取Did和Account
    public static boolean isSupportDidAndAccount() {
        // Fixed answer; no configuration or state is consulted, and the following capability
        // checks behave the same way.
        return true;
    }

    // 2. 是否支持Did和Account竞速
    public static boolean isSupportDidAccountParallel() {
        return true;
    }

    public boolean isAccountTokenValid() {
        return true;
    }

    public boolean isAccountTokenNeedExpireTime() {
        return true;
    }

    //------------------------------------------------------------

    // 获取IP渠道DID
    public void getDidAccountFromIP() {

        // 校验ipDomain
        if (!AppConfigManager.getDomainIPConfig().isValid()) {
            // Without a valid domain-to-IP configuration no request is made and no native callback
            // fires, so the caller gets no completion signal from this path.
            XLogger.d("get_did", "ipDomain read failed!");
            return;
        }

        BaseUtil.MSDKLogD(TAG, "getDidAccountFromIP start");
        XLogger.d("get_did", "start request getDid from ip");

        // 获取IP
        IPHost ipHost = NetworkManager.getInstance().getIPHostForDomain();
        // Uses plain HTTP to the resolved IP and passes the original host name separately to
        // requestPostForIP.
        String ip_request_post_url = "http://" + ipHost.ip;
        BaseUtil.MSDKLogD(TAG, "start request getDid from ip:" + ipHost.toString());
        NetworkManager.getInstance().requestPostForIP(generatePostParamAndAccount(),
                                                      ip_request_post_url,
                                                      API_GET_DID_ACCOUNT, ipHost.host, false,
                                                      new Callback() {
                @Override
                public void onFailed(int code, final String msg, String reqId,
                                     final String traceId) {
                    // Failure still triggers the native completion call, with no DID saved, and is
                    // recorded as a network failure carrying the code and message.
                    BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                    // 获取失败，也需要回调DID为空
                    nativeOnGetDid();
                    XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + msg), traceId);
                    DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_FAILED,
                                                              "code=" + code + " errorMessage=" + msg);
                }

                @Override
                public void onSuccess(int code, String msg, String data, String reqId,
                                      int serverTime, String traceId) {
                    BaseUtil.MSDKLogD(TAG, "onSuccess: requestPostForIP " + msg + data);
                    try {
                        // Missing keys make getString throw; the Throwable catch records a
                        // failure, but any account already stored by setAIDToken before the throw
                        // stays in memory.
                        final JSONObject jsonObj = new JSONObject(data);
                        final String did = jsonObj.getString("did");

                        // The account is stored and posted to MSDKManager before the DID is
                        // checked, so an empty DID in the reply still updates the account.
                        setAIDToken(jsonObj.getString("account_id"),
                                    jsonObj.getString("id_token"));
                        // Kept in the field and forwarded immediately, but persisted via
                        // setDidEpoch only when the DID is non-empty.
                        initAccountEpoch = jsonObj.getString("epoch");
                        MSDKManager.getInstance()
                                   .postInitDidAccount(initAccountID, initAccountToken,
                                                       initAccountEpoch);

                        // 保存本地DID
                        if (!TextUtils.isEmpty(did)) {
                            NetworkManager.getInstance().setDid(did);
                            saveLocalDid(did);

                            // 回调 native GetDid 完成
                            nativeOnGetDid();
                            setDidEpoch(initAccountEpoch);
                        }
                        // Success is recorded once the reply parses, whether or not a DID was
                        // present.
                        MSDKTrace.getInstance().endTrace("MSDKGetDID", true);
                        XLogger.d("get_did", "success from ipDomain:" + did, traceId);
                        DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_SUCCESS, "");
                    } catch (Throwable e) {
                        XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR,
                                                "failed from ipDomain:" + e), traceId);
                        DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_FAILED, "");
                    }
                }
            });
    }

    // 获取IP渠道DID
    public void getDidFromIP() {
        // Chooses the request shape by MSDKManager's isInitDidAccount: true sends the
        // account-bearing request to the DID-and-account endpoint, false sends only device metrics
        // to the DID endpoint.
        if (MSDKManager.getInstance().isInitDidAccount) {
            getDidAccountFromIP();   // DidAccount
        } else {
            getDidFromIPNormal();  //  Did
        }
    }

    public void getDidFromIPNormal() {

        // Same IP-config guard as the account path: an invalid config returns without any request
        // or native callback.
        if (!AppConfigManager.getDomainIPConfig().isValid()) {
            XLogger.d("get_did", "ipDomain read failed!");
            return;
        }
        BaseUtil.MSDKLogD(TAG, "getDidFromIPNormal start");

        XLogger.d("get_did", "start request getDid from ip");

        // 获取IP
        IPHost ipHost = NetworkManager.getInstance().getIPHostForDomain();
        String ip_request_post_url = "http://" + ipHost.ip;
        BaseUtil.MSDKLogD(TAG, "start request getDid from ip:" + ipHost.toString());
        // Device-only body to the DID endpoint; the reply's account fields, if any, are ignored
        // and only did and epoch are read.
        NetworkManager.getInstance().requestPostForIP(generatePostParam(), ip_request_post_url, API_GET_DID, ipHost.host, false, new Callback() {
            @Override
            public void onFailed(int code, final String msg, String reqId, final String traceId) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                nativeOnGetDid();
                XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + msg), traceId);
                DAInitEventConst.trackDAInitDID(DA_ID_FROM_DID_NETWORK, RESULT_FAILED, msg);
            }

            @Override
            public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceId) {
                BaseUtil.MSDKLogD(TAG, "onSuccess: requestPostForIP " +  msg + data);
                try {

                    final JSONObject jsonObj = new JSONObject(data);
                    final String did = jsonObj.getString("did");
                    // A missing epoch key throws here, after the DID was read but before it is
                    // saved, so nothing is stored for that reply.
                    initAccountEpoch = jsonObj.getString("epoch");

                    // 保存本地DID
                    if (!TextUtils.isEmpty(did)) {
                        NetworkManager.getInstance().setDid(did);

                        saveLocalDid(did);

                        // 回调 native GetDid 完成
                        nativeOnGetDid();
                        setDidEpoch(initAccountEpoch);
                    }

                    MSDKTrace.getInstance().endTrace("MSDKGetDID", true);
                    XLogger.d("get_did", "success from ipDomain:" + did, traceId);
                    DAInitEventConst.trackDAInitDID(DA_ID_FROM_DID_NETWORK, RESULT_SUCCESS, "");

                } catch (Throwable e) {
                    XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed from ipDomain:" + e), traceId);
                    DAInitEventConst.trackDAInitDID(DA_ID_FROM_DID_NETWORK, RESULT_FAILED, e.getMessage());
                }
            }
        });
    }

    public void getDidJava() {
        // Returns immediately while MSDKManager's isNeedEncrptUsSkyStone is set; unlike getDid
        // there is no 5 s throttle here.
        if (MSDKManager.getInstance().isNeedEncrptUsSkyStone) { return; }

        if (MSDKManager.getInstance().isInitDidAccount) {
            getDidAccount();   // DidAccount
        } else {
            getDidNormal();  //  Did
        }

    }

    public void getDid() {
        // Same early return on isNeedEncrptUsSkyStone as getDidJava; this entry always uses the
        // DID-only request regardless of isInitDidAccount.
        if (MSDKManager.getInstance().isNeedEncrptUsSkyStone) { return; }

        // 本地防刷
        if (System.currentTimeMillis() - LAST_GET_DID < 5000) {
            // Rejected calls send nothing and fire no native callback, so a caller waiting on
            // native completion gets no signal from them.
            BaseUtil.MSDKLogD(TAG, "local rejected");
            return;
        }
        // The time is recorded before the request, so a failing request also blocks calls for 5 s:
        // a call at T+3000 after one at T is rejected, one at T+5000 goes through. The initial 0
        // lets the first call pass.
        LAST_GET_DID = System.currentTimeMillis();
        getDidNormal();
    }

    // 获取Did
    public void getDidNormal() {
        BaseUtil.MSDKLogD(TAG, "start request getDidNormal");
        // The trace is ended with success only after a reply parses; the failure callback and the
        // parse-error branch do not end it here.
        MSDKTrace.getInstance().startTrace("MSDKGetDID");
        // Re-reads the domain from config when init() has not set it; if the reloaded value is
        // still empty the method returns without sending a request.
        if (TextUtils.isEmpty(API_DOMAIN)) {
            XLogger.w(new CustomLog(CustomLog.CL_GET_DID_ERR, "API domain is empty"));
            try {
                API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
                BaseUtil.MSDKLogD(TAG, "API_DOMAIN: " + API_DOMAIN);
                if (TextUtils.isEmpty(API_DOMAIN)) {
                    return;
                }
            } catch (Exception e) {
                BaseUtil.MSDKLogD(TAG, "API_DOMAIN Exception: " + e);
            }
            if (!TextUtils.isEmpty(API_DOMAIN)) {
                XLogger.w(new CustomLog(CustomLog.CL_GET_DID_ERR, "API domain is reloaded"));
            }
        }

        // Failures here also report MSDK_CURL_ERROR to attribution tracking, in addition to the
        // native callback and the init event.
        NetworkManager.getInstance().requestPost(generatePostParam(), API_DOMAIN, API_GET_DID,
                                                 false, new Callback() {
                @Override
                public void onFailed(int code, final String msg, String reqId,
                                     final String traceId) {
                    BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                    nativeOnGetDid();
                    MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, msg);
                    XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + msg), traceId);
                    DAInitEventConst.trackDAInitDID(DA_ID_FROM_DID_NETWORK, RESULT_FAILED, msg);
                }

                @Override
                public void onSuccess(int code, String msg, String data, String reqId,
                                      int serverTime, String traceId) {
                    BaseUtil.MSDKLogD(TAG, "onSuccess: " + msg + data);
                    try {
                        final JSONObject jsonObj = new JSONObject(data);
                        final String did = jsonObj.getString("did");
                        // Read before the DID is saved, so a reply without "epoch" throws and
                        // leaves the DID unsaved even when it was present.
                        initAccountEpoch = jsonObj.getString("epoch");

                        // 保存本地DID
                        if (!TextUtils.isEmpty(did)) {
                            NetworkManager.getInstance().setDid(did);
                            saveLocalDid(did);

                            // 回调 native GetDid 完成
                            nativeOnGetDid();
                            setDidEpoch(initAccountEpoch);
                        }
                        MSDKTrace.getInstance().endTrace("MSDKGetDID", true);
                        XLogger.d("get_did", "success:" + did, traceId);
                        DAInitEventConst.trackDAInitDID(DA_ID_FROM_DID_NETWORK, RESULT_SUCCESS, "");
                    } catch (Throwable e) {
                        XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + e), traceId);
                        DAInitEventConst.trackDAInitDID(DA_ID_FROM_DID_NETWORK, RESULT_FAILED, e.getMessage());
                    }

                }
            });
    }

    public void initParallelRequest() {
        // Prepares a new race: resets the round counter and creates the trace parent that every
        // request of this race sends as login_traceparent.
        parallelTaskCount = 0;
        UUID_LOGIN_TRACE = NetworkManager.generateTraceParent();
    }

    // 获取did和account
    public void getDidAccount() {
        // Domain-based counterpart of getDidAccountFromIP with the same account-first ordering;
        // the domain reload rule is the same as in getDidNormal.
        BaseUtil.MSDKLogD(TAG, "start request getDidAndAccount");
        if (TextUtils.isEmpty(API_DOMAIN)) {
            XLogger.w(new CustomLog(CustomLog.CL_GET_DID_ERR, "API domain is empty"));
            try {
                API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
                BaseUtil.MSDKLogD(TAG, "API_DOMAIN: " + API_DOMAIN);
                if (TextUtils.isEmpty(API_DOMAIN)) {
                    return;
                }
            } catch (Exception e) {
                BaseUtil.MSDKLogD(TAG, "API_DOMAIN Exception: " + e);
            }
            if (!TextUtils.isEmpty(API_DOMAIN)) {
                XLogger.w(new CustomLog(CustomLog.CL_GET_DID_ERR, "API domain is reloaded"));
            }
        }
        NetworkManager.getInstance().requestPost(generatePostParamAndAccount(), API_DOMAIN,
                                                 API_GET_DID_ACCOUNT, false, new Callback() {
            @Override
            public void onFailed(int code, final String msg, String reqId, final String traceId) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                nativeOnGetDid();
                MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, msg);
                XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + msg), traceId);
                DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_FAILED, "");
            }

            @Override
            public void onSuccess(int code, String msg, String data, String reqId,
                                  int serverTime, String traceId) {
                BaseUtil.MSDKLogD(TAG, "onSuccess: " + msg + data);
                try {
                    final JSONObject jsonObj = new JSONObject(data);
                    final String did = jsonObj.getString("did");

                    // Account ID and token are stored before the DID check; if "id_token" or
                    // "epoch" is missing, the throw happens after the account ID may already have
                    // been set.
                    setAIDToken(jsonObj.getString("account_id"),
                                jsonObj.getString("id_token"));
                    initAccountEpoch = jsonObj.getString("epoch");

                    MSDKManager.getInstance()
                               .postInitDidAccount(initAccountID, initAccountToken, initAccountEpoch);

                    // 保存本地DID
                    if (!TextUtils.isEmpty(did)) {
                        NetworkManager.getInstance().setDid(did);
                        saveLocalDid(did);

                        // 回调 native GetDid 完成
                        nativeOnGetDid();
                        // 保存 Did Epoch
                        setDidEpoch(initAccountEpoch);
                    }
                    MSDKTrace.getInstance().endTrace("MSDKGetDID", true);
                    XLogger.d("get_did", "success:" + did, traceId);
                    DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_SUCCESS, "");
                } catch (Throwable e) {
                    XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + e), traceId);
                    DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_FAILED, "");
                }

            }
        });
    }

    // 竞速获取 did and account
    public void getDidAccountByParallel(ParallelTarget pTarget, final String traceparent) {
        // Does nothing when a result already exists; IPv6 targets and a null target are skipped
        // without a callback, so only domain and IPv4 targets produce requests.
        if (checkParallelResult()) { return; }
        BaseUtil.MSDKLogD(TAG, " 竞速:getDidAccountByParallel" + pTarget
                               + ",login_traceparent:" + traceparent);
        if (pTarget == null || pTarget.isIPV6()) { return; }
        if (pTarget.isDomain()) {
            // For a domain target the value from getRandomIP is used directly as the request
            // domain, so each call may hit a different entry of the target.
            String domain = pTarget.getRandomIP();
            NetworkManager.getInstance()
                          .requestPost(generatePostParamAndAccount(traceparent),
                                       domain, API_GET_DID_ACCOUNT, false, new Callback() {
                                         @Override
                                         public void onFailed(int code, final String msg,
                                                              String reqId,
                                                              final String traceId) {
                                             BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);

                                             // 获取失败，也需要回调DID为空
                                             nativeOnGetDid();
                                             XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR,
                                                                     "failed:" + msg), traceId);
                                             DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_FAILED,
                                                                                               "code=" + code + " errorMsg=" + msg);
                                         }

                                         @Override
                                         public void onSuccess(int code, String msg,
                                                               String data, String reqId,
                                                               int serverTime, String traceId) {
                                             BaseUtil.MSDKLogD(TAG, "onSuccess: " + msg + data);
                                             try {
                                                 final JSONObject jsonObj = new JSONObject(data);
                                                 final String did = jsonObj.getString("did");

                                                 setAIDToken(jsonObj.getString("account_id"),
                                                             jsonObj.getString("id_token"));
                                                 initAccountEpoch = jsonObj.getString("epoch");
                                                 MSDKManager.getInstance()
                                                            .postInitDidAccount(initAccountID,
                                                                                initAccountToken,
                                                                                initAccountEpoch);

                                                 // Ends the race and passes the reply's DID to
                                                 // MSDKManager before the DID is saved locally, so
                                                 // postDidAccount receives it even when it is empty
                                                 // and not saved.
                                                 completeParallelRetry(did, initAccountID,
                                                                       initAccountToken);

                                                 // 保存本地DID
                                                 if (!TextUtils.isEmpty(did)) {
                                                     NetworkManager.getInstance().setDid(did);
                                                     saveLocalDid(did);

                                                     // 回调 native GetDid 完成
                                                     nativeOnGetDid();
                                                     setDidEpoch(initAccountEpoch);
                                                 }
                                                 // The signature fields are optional: if
                                                 // id_token_sign or expire_time is missing, no signed
                                                 // token is saved but the reply still counts as a
                                                 // success.
                                                 try {
                                                     // 保存TokenSign 签名
                                                     String idTokenSign = jsonObj.getString("id_token_sign");
                                                     int expireTime = jsonObj.getInt("expire_time");
                                                     AccountTokenSign ats =
                                                             new AccountTokenSign(initAccountID,
                                                                                  initAccountToken,
                                                                                  idTokenSign,
                                                                                  expireTime);
                                                     // Persists the account with its signature and expiry
                                                     // via saveATSJson, the same ShareDeviceUtils
                                                     // instance whose getATSObject feeds
                                                     // checkParallelResult and loopAccountSign.
                                                     ShareDeviceUtils.getInstance().saveATSJson(ats);
                                                 } catch (Exception e) {}
                                                 DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_SUCCESS,
                                                                                                   "");
                                                 XLogger.d("get_did",
                                                           "success:" + "did=" + did + " aid="
                                                           + initAccountID, traceId);
                                             } catch (Throwable e) {
                                                 XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR,
                                                                         "failed:" + e), traceId);
                                                 DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_FAILED,
                                                                                                   "");
                                             }
                                         }
                                     });

        } else if (pTarget.isIPV4()) {
            final String domain = pTarget.paralletHost;
            final String ip = pTarget.getRandomIP();
            String url = "http://" + ip;
            NetworkManager.getInstance().requestPostForIP(generatePostParamAndAccount(traceparent),
                                                          url,
                                                          API_GET_DID_ACCOUNT, domain, false,
                                                          new Callback() {
                @Override
                public void onFailed(int code, final String msg, String reqId, final String traceId) {
                    BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);

                    // 获取失败，也需要回调DID为空
                    nativeOnGetDid();
                    XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed:" + msg), traceId);
                    DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_FAILED, "code=" + code + " errorMsg=" + msg);
                }

                @Override
                public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceId) {
                    BaseUtil.MSDKLogD(TAG, "onSuccess: requestPostForIP " +
                                           msg + data);
                    try {
                        final JSONObject jsonObj = new JSONObject(data);
                        final String did = jsonObj.getString("did");
                        setAIDToken(jsonObj.getString("account_id"),
                                    jsonObj.getString("id_token"));
                        initAccountEpoch = jsonObj.getString("epoch");
                        MSDKManager.getInstance().postInitDidAccount(initAccountID,
                                                                     initAccountToken,
                                                                     initAccountEpoch);

                        completeParallelRetry(did, initAccountID,
                                              initAccountToken);

                        // 保存本地DID
                        if (!TextUtils.isEmpty(did)) {
                            NetworkManager.getInstance().setDid(did);
                            saveLocalDid(did);

                            // 回调 native GetDid 完成
                            nativeOnGetDid();
                            setDidEpoch(initAccountEpoch);
                        }
                        MSDKTrace.getInstance().endTrace("MSDKGetDID", true);
                        DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_SUCCESS, "");
                        XLogger.d("get_did", "success from ipDomain:" + did, traceId);
                    } catch (Throwable e) {
                        XLogger.e(new CustomLog(CustomLog.CL_GET_DID_ERR, "failed from ipDomain:" + e), traceId);
                        DAInitEventConst.trackDAInitDidAndAccount(DA_ID_FROM_DID_AND_ACCOUNT_NETWORK, RESULT_FAILED, "");
                    }
                }
            });
        }
    }

    // 通过反射调用 MSDKAccountManager.syncAccount 同步账号
    public void syncAccount(String aid, String account_token) {
        try {
            // Loads the account class by name at run time; if it is absent, the
            // ClassNotFoundException is caught below and only its stack trace is printed.
            Class cls = Class.forName("com.cynorix.msdk.account.MSDKAccountManager");
            if (accountManager == null) {
                // getInstance is invoked as a static method, so the cls argument passed as target
                // is ignored; if it yields null the public no-arg constructor is tried next.
                Method getInstanceMethod = cls.getDeclaredMethod("getInstance");
                if (getInstanceMethod != null) {
                    accountManager = getInstanceMethod.invoke(cls);
                }
                if (accountManager == null) {
                    accountManager = cls.newInstance();
                }
            }

            if (accountManager == null) { return; }

            // Requires a public syncAccount(String, String) on that class; it is looked up on
            // every call while the instance stays cached.
            Method syncAccountMethod = cls.getMethod("syncAccount", String.class, String.class);
            if (syncAccountMethod != null) {
                syncAccountMethod.invoke(accountManager, aid, account_token);
            }
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable ignored) {}
        }
    }

    // 定时刷新Account签名
    public void loopAccountSign() {
        // Renews the signed account token when due: skips when ShareDeviceUtils reports no valid
        // signed token or ATS config says refresh is not yet needed for the stored token time,
        // otherwise posts the account body to the refresh endpoint.
        if (!ShareDeviceUtils.getInstance().checkATSValid()) {
            BaseUtil.MSDKLogD(TAG, "loopAccountSign  ATS is not valid!");
            return;
        }
        // The outer catch also covers a null ATS config or token object in the refresh-time check,
        // in which case the method returns silently.
        try {
            // 没有到刷新时间直接跳过
            if (!AppConfigManager.getATSConfig()
                    .isNeedRefresh(ShareDeviceUtils.getInstance().getATSObject().getAccountTokenTime())) {
                BaseUtil.MSDKLogD(TAG, "loopAccountSign 还没到刷新时间");
                return;
            }
            BaseUtil.MSDKLogD(TAG, "loopAccountSign start...");
            if (TextUtils.isEmpty(API_DOMAIN)) { API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain")); }
            NetworkManager.getInstance().requestPost(generatePostParamAndAccount(), API_DOMAIN,
                                                     API_ATS_REFRESH, false,
                                                     new Callback() {
                                                         @Override
                                                         public void onFailed(int code,
                                                                              final String msg,
                                                                              String req_trace_id,
                                                                              final String reqId) {
                                                             BaseUtil.MSDKLogD(TAG,
                                                                               "onFailed: " + msg);
                                                         }

                                                         // The parameter names here differ from the other
                                                         // callbacks, but the positions are the same; the
                                                         // third parameter is the response body parsed below.
                                                         @Override
                                                         public void onSuccess(int code,
                                                                               String post_msg,
                                                                               String msg,
                                                                               String headers,
                                                                               int req_duration,
                                                                               String reqId) {
                                                             BaseUtil.MSDKLogD(TAG, "onSuccess: " +
                                                                                    post_msg + msg);
                                                             try {
                                                                 final JSONObject jsonObj =
                                                                         new JSONObject(msg);

                                                                 String idTokenSign = jsonObj.getString("id_token_sign");

                                                                 // An empty id_token_sign means the server did not
                                                                 // renew; the stored signed token and in-memory token
                                                                 // are left as they were.
                                                                 if (TextUtils.isEmpty(idTokenSign)) {
                                                                     // 不用续期
                                                                     BaseUtil.MSDKLogD(TAG,
                                                                                       "loopAccountSign 不用续期");
                                                                     return;
                                                                 }

                                                                 int expireTime =
                                                                         jsonObj.getInt("expire_time");
                                                                 // Overwrites only the in-memory token, not
                                                                 // ShareDeviceUtils' current token as setAIDToken
                                                                 // would, and before the completeness check, so the
                                                                 // field changes even if the check below then aborts.
                                                                 initAccountToken =
                                                                         jsonObj.getString("id_token");
                                                                 BaseUtil.MSDKLogE(TAG,
                                                                                   "loopAccountSign aid:" +
                                                                                   initAccountID +
                                                                                   " etime:" +
                                                                                   expireTime);
                                                                 // All three parts must be present to build a signed
                                                                 // token; the account ID comes from memory, so an
                                                                 // empty initAccountID aborts the renewal even when
                                                                 // the reply was complete.
                                                                 if (TextUtils.isEmpty(initAccountID)
                                                                     ||
                                                                     TextUtils.isEmpty(initAccountToken)
                                                                     ||
                                                                     TextUtils.isEmpty(idTokenSign)) {
                                                                     BaseUtil.MSDKLogD(TAG,
                                                                                       "loopAccountSign 续期失败! 数据缺失");
                                                                     return;
                                                                 }
                                                                 AccountTokenSign ats =
                                                                         new AccountTokenSign(initAccountID,
                                                                                              initAccountToken,
                                                                                              idTokenSign,
                                                                                              expireTime);
                                                                 // Saves the renewed signed token, then pushes the
                                                                 // new token to the account module through
                                                                 // syncAccount.
                                                                 ShareDeviceUtils.getInstance().saveATSJson(ats);
                                                                 // 重新上报
                                                                 syncAccount(initAccountID,
                                                                         initAccountToken);
                                                                 BaseUtil.MSDKLogD(TAG,
                                                                                   "loopAccountSign 续期成功!");
                                                             } catch (Throwable e) {
                                                                 BaseUtil.MSDKLogE(TAG,
                                                                                   "loopAccountSign 续期失败:" +
                                                                                   e);
                                                             }
                                                         }
                                                     });
        } catch (Exception e) {
        }
    }

    // 上传Did备案
    public void uploadDid() {
        // Sends device metrics to the upload endpoint; on a reply with a DID it updates
        // NetworkManager's DID and records the device identifiers that were in effect.
        XLogger.d("upload_did", "start request upload did");
        MSDKTrace.getInstance().startTrace("MSDKUpdateDID");
        if (TextUtils.isEmpty(API_DOMAIN)) { API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain")); }
        NetworkManager.getInstance().requestPost(generatePostParam(), API_DOMAIN, API_UPLOAD_DID, false, new Callback() {
            @Override
            public void onFailed(int code, final String msg, String reqId, final String traceId) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, msg);
                MSDKTrace.getInstance().endTrace("MSDKUpdateDID", false);
                XLogger.e("upload_did", "failed:meg:" + msg + " reqId:" + reqId,
                          traceId);
            }

            @Override
            public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceId) {
                BaseUtil.MSDKLogD(TAG, "onSuccess: uploadDid" + data);
                try {
                    final JSONObject jsonObj = new JSONObject(data);
                    final String did = jsonObj.getString("did");

                    // Unlike the get-DID paths, no native callback is made and the DID is not
                    // written through saveLocalDid.
                    if (!TextUtils.isEmpty(did)) {
                        // 更新 DID
                        NetworkManager.getInstance().setDid(did);
                        setDidDeviceInfo();
                    }

                    MSDKTrace.getInstance().endTrace("MSDKUpdateDID", true);
                    XLogger.d("upload_did", "success:" + did, traceId);
                } catch (Throwable e) {
                    XLogger.e("upload_did", "failed:" + e);
                    MSDKTrace.getInstance().endTrace("MSDKUpdateDID", false);
                }
            }
        });
    }

    /**
     * Notifies native code of the DID before ShareDeviceUtils persists it; an empty DID only logs
     * an error and changes nothing.
     */
    public void saveLocalDid(String did) {
        if (!TextUtils.isEmpty(did)) {
            nativeOnGetDidCallback(did);
            ShareDeviceUtils.getInstance().SaveDid(did);
        } else {
            Log.e(TAG, "saveLocalDid error: did is empty");
        }
    }

    /**
     * Keeps the in-memory copy and ShareDeviceUtils' current account in step; null or empty values
     * are stored as given.
     */
    public void setAIDToken(String aid, String token) {
        initAccountID = aid;
        initAccountToken = token;
        ShareDeviceUtils.getInstance().setCurrentAccountID(aid);
        ShareDeviceUtils.getInstance().setCurrentAccountToken(token);
    }

    public void clearLocalCacheAccount() {
        BaseUtil.MSDKLogD(TAG, "clearLocalCacheAccount");
        ShareDeviceUtils.getInstance().clearAccountAndToken();
    }

    /**
     * Stores the advertising ID, app-set ID, DRM ID and Android ID concatenated with no separator
     * as one string under SP_KEY_DID_DEVICE_INFO; any failure is swallowed and nothing is written.
     */
    private void setDidDeviceInfo() {
        try {
            Context context = BaseUtil.getContext();
            if (preferences == null) {
                preferences = context.getSharedPreferences(MSDK_DID_DEVICE_INFO,
                                                                   Context.MODE_PRIVATE);
            }
            String did = ShareDeviceUtils.getInstance().GetGoogleAdId() + ShareDeviceUtils.getInstance()
                                                                                          .GetGoogleAsId()
                         + ShareDeviceUtils.getInstance()
                                           .GetDrmId() + ShareDeviceUtils.getInstance().GetAndroidId();
            BaseUtil.MSDKLogD(TAG, did);
            preferences.edit().putString(SP_KEY_DID_DEVICE_INFO, did).apply();
        } catch (Throwable e) {}
    }

    /**
     * Returns the string written by setDidDeviceInfo, or "" when none was stored or the
     * preferences could not be opened.
     */
    public String getDidDeviceInfo() {
        String value = "";
        try {
            Context context = BaseUtil.getContext();
            if (preferences == null) {
                preferences = context.getSharedPreferences(MSDK_DID_DEVICE_INFO,
                                                                   Context.MODE_PRIVATE);
            }
            value = preferences.getString(SP_KEY_DID_DEVICE_INFO, "");
        } catch (Throwable e) {}
        return value;
    }

    //=================================================
    // native sync method
    //=================================================
    private native void nativeOnGetDidCallback(String did);

    private native void nativeOnUploadDidCallback(String did);

    /**
     * Called after each completed DID attempt, including failures, and after a saved DID; calling
     * a native method whose library is not loaded raises UnsatisfiedLinkError.
     */
    private native void nativeOnGetDid();

    /**
     * Replaces any existing heartbeat handler without clearing its queued messages; each message
     * it receives runs one more race round on the main thread.
     */
    public void initHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                startParallelRequestInit();
            }
        };
    }

    // 竞速重试超时后结束竞速并回调结果
    public void initHandlerRetry() {
        // The timeout handler ends the race with whatever DID, account ID and token are current
        // when it fires, even if they are empty.
        mRetryHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                completeParallelRetry(MSDKManager.getInstance().getDid(), getInitAccountID(), getInitAccountToken());
            }
        };
    }

    /**
     * Public entry for the race: ends at once if a result exists, does nothing if a race is
     * already running, otherwise resets the counter and trace, arms the timeout handler, starts
     * the first round and schedules the timeout.
     */
    public void startParallelRetry() {
        if (MSDKManager.getInstance().isNeedEncrptUsSkyStone) { return; }

        // Reset before checking, so a result found in the cached signed token is reported as a
        // local-cache init event.
        isAccountInited = false;
        // 已经有结果，直接发送结果
        if (checkParallelResult()) {
            completeParallelRetry(MSDKManager.getInstance().getDid(), getInitAccountID(),
                                  getInitAccountToken());
            return;
        }
        // Prevents two workers and two heartbeat chains; the flag is cleared by
        // completeParallelRetry or when the round cap is exceeded.
        if (isParallelingDidAccount) {
            BaseUtil.MSDKLogD(TAG, "DidAccount竞速循环任务正在进行中!");
            return;
        }
        BaseUtil.MSDKLogD(TAG, "DidAccount竞速循环任务Retry开启!");
        parallelTaskCount = 0;
        UUID_LOGIN_TRACE = NetworkManager.generateTraceParent();
        initHandlerRetry();
        startParallelRequestInit();
        if (mRetryHandler != null) {
            // 15000 ms matches the 15 s budget used for the round cap, so the race is ended by
            // timeout even if no target answers.
            mRetryHandler.sendEmptyMessageDelayed(0, 15000);
        }
    }

    public String getInitAccountID() {
        // Logs the account ID on every read; the token getter below logs "***" instead of the
        // value, or "" when the token is empty.
        Log.d("MSDKManager", "initAccountID:" + initAccountID);
        return initAccountID;
    }

    public String getInitAccountToken() {
        Log.d("MSDKManager", "initAccountToken:" + (TextUtils.isEmpty(initAccountToken) ? "" : "***"));
        return initAccountToken;
    }

    /**
     * Reads the stored epoch, returning "" when none has been saved or the preferences cannot be
     * opened; initParams pushes this value to ShareDeviceUtils at start-up.
     */
    public String getDidEpoch() {
        String value = "";
        try {
            Context context = BaseUtil.getContext();
            if (preferences == null) {
                preferences = context.getSharedPreferences(MSDK_DID_DEVICE_INFO,
                                                                   Context.MODE_PRIVATE);
            }
            value = preferences.getString(SP_KEY_DID_EPOCH, "");
            BaseUtil.MSDKLogD(TAG, "getDidEpoch:" + value);
        } catch (Throwable e) { }
        return value;
    }

    private void setDidEpoch(String didEpoch) {
        try {
            // An empty epoch is ignored, so a reply without a usable epoch leaves the previously
            // saved one in place in both preferences and ShareDeviceUtils.
            if(TextUtils.isEmpty(didEpoch)){
                return;
            }
            Context context = BaseUtil.getContext();
            if (preferences == null) {
                preferences = context.getSharedPreferences(MSDK_DID_DEVICE_INFO,
                                                                   Context.MODE_PRIVATE);
            }
            // apply() writes asynchronously; the in-memory ShareDeviceUtils copy is updated right
            // after, so readers there see the new epoch at once.
            preferences.edit().putString(SP_KEY_DID_EPOCH, didEpoch).apply();
            ShareDeviceUtils.getInstance().setDidEpoch(didEpoch);
            BaseUtil.MSDKLogD(TAG, "setDidEpoch:" + didEpoch);
        } catch (Throwable e) {}
    }
}
