/*
 * Times named SDK steps, such as config fetch, ID lookups and each module init, and reports them
 * once to the remote logger. The timing records live in one static list, shared by every caller.
 * Each record is found by its type string and measured from a single zero point. Call initTraceLog
 * first, so that new items capture a non-zero start time. Then call startTrace and endTrace for
 * each step. Once isNeedUpload reports true, call uploadToXlogger and then setUploaded.
 */
package com.cynorix.msdk.core.trace;

import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.LoggerItem;
import com.cynorix.msdk.core.xlog.XLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MSDKTrace {
    // InitCore 流程
    public final static String TT_GET_CONFIG = "MSDKGetConfig";
    public final static String TT_INIT_CORE = "MSDKInitCore";

    // Get 流程
    public final static String TT_GET_ADID = "MSDKGetADID";
    public final static String TT_GET_ASID = "MSDKGetASID";
    public final static String TT_GET_DID = "MSDKGetDID";
    public final static String TT_UPDATE_DID = "MSDKUpdateDID";
    public final static String TT_GET_DRMID = "MSDKGetDrmID";
    public final static String TT_GET_ANDROIDID = "MSDKGetAndroidID";
    public final static String TT_GET_FCMTOKEN = "MSDKGetFCMToken";

    // Init 流程
    public final static String TT_INIT_PUSH = "MSDKInitPush";
    public final static String TT_INIT_XLOGGER = "MSDKInitXlogger";
    public final static String TT_INIT_ACCOUNT = "MSDKInitAccount";
    public final static String TT_INIT_PAYMENT = "MSDKInitPayment";
    public final static String TT_INIT_DR = "MSDKInitDR";
    public final static String TT_INIT_ELVA = "MSDKInitElva";
    public final static String TT_INIT_CRASHLY_GPM = "MSDKInitCrashlyticsGPM";
    public final static String TT_INIT_CRASHLY_FIREBASE = "MSDKInitCrashlyticsFirebase";
    public final static String TT_INIT_CRASHLY_BUGLY = "MSDKInitCrashlyticsBugly";
    public final static String TT_INIT_ANALYTIC_FIREBASE = "MSDKInitAnalyticsFirebase";
    public final static String TT_INIT_ANALYTIC_APPFLYER = "MSDKInitAnalyticsAppsflyer";
    public final static String TT_INIT_ANALYTIC_FACEBOOKADS = "MSDKInitAnalyticsFacebookAds";
    public final static String TT_INIT_ANALYTIC_ADJUST = "MSDKInitAnalyticsAdjust";

    // Action 流程
    public final static String TT_GET_ACCOUNT_LOGIN = "MSDKAccountLogin";

    private static final String TAG = "MSDKTrace";
    private static volatile MSDKTrace INSTANCE = null;
    /**
     * Shared by all callers; add and lookup are synchronized on the instance, while upload and
     * print read it directly.
     */
    private static ArrayList<TraceItem> traceItemList = new ArrayList<>();
    /**
     * Zero point in epoch milliseconds, shared by all items created after it is set; 0 means
     * initTraceLog has not run yet.
     */
    private static long TRACE_MSDK_INIT = 0;
    /**
     * Once set, isNeedUpload returns false from then on, unless getInstance later creates a new
     * instance.
     */
    private static boolean isUploaded = false;

    public long getTraceInitTime() {
        return TRACE_MSDK_INIT;
    }

    /**
     * The first call also replaces the list and clears the upload flag, which discards any earlier
     * trace state.
     */
    public static MSDKTrace getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new MSDKTrace();
            traceItemList = new ArrayList<>();
            isUploaded = false;
        }
        return INSTANCE;
    }

    public void initTraceLog() {
        // Only the first call sets the zero point, so later calls cannot move it and all items
        // share one baseline.
        if(TRACE_MSDK_INIT == 0) {
            TRACE_MSDK_INIT = System.currentTimeMillis();
        }
        BaseUtil.MSDKLogD(TAG, "initTraceLog:" + TRACE_MSDK_INIT);
    }

    /**
     * 紀錄初始開始的執行時間
     */
    public void startTrace(String traceType) {
        BaseUtil.MSDKLogD(TAG, "startTrace:" + traceType);
        // A type already in the list is reused, so a repeated start only resets its start time and
        // adds no duplicate entry.
        TraceItem traceObj = getTraceItem(traceType);
        if(traceObj == null) {
            // add to list
            traceObj = new TraceItem(traceType, TRACE_MSDK_INIT);
            traceObj.startTrace();
            addTraceItem(traceObj);
        } else {
            traceObj.startTrace();
        }
    }

    /**
     * 紀錄初始結束的執行時間
     */
    public void endTrace(String traceType, boolean isSuccess) {
        BaseUtil.MSDKLogD(TAG, "endTrace:" + traceType + (isSuccess ? " Success" : " Failed"));
        // Ending a type that was never started does nothing, and repeated ends overwrite both the
        // end time and the result.
        TraceItem traceObj = getTraceItem(traceType);
        if(traceObj != null) {
            traceObj.endTrace();
            traceObj.traceResult = isSuccess;
        }
    }

    public synchronized void addTraceItem(TraceItem traceObj) {
        if(traceItemList != null) {
            traceItemList.add(traceObj);
        }
    }

    public synchronized TraceItem getTraceItem(String traceType) {
        if(traceItemList == null) {
            return null;
        }
        // Linear scan that returns the first match; items with an empty type never match.
        for(int i=0; i < traceItemList.size(); i++) {
            if(traceItemList.get(i).isMyTrace(traceType)) {
                return traceItemList.get(i);
            }
        }
        return null;
    }

    public void uploadToXlogger() {
        try {
            // Keyed by trace type, so an item whose type repeats in the list overwrites the
            // earlier one in the output.
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (int i = 0; i < traceItemList.size(); i++) {
                TraceItem traceItem = traceItemList.get(i);
                // A failure while building one item only drops that item; the remaining items are
                // still uploaded.
                try {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("type", traceItem.traceType);
                    itemObj.put("result", traceItem.traceResult);
                    // Becomes -1 when the end precedes the start, for example when a step was
                    // started but never ended (end 0).
                    itemObj.put("time_used", traceItem.getTraceTimeUsed());
                    itemObj.put("time_by_zero", traceItem.traceTimeByZero);
                    map.put(traceItem.traceType, itemObj);
                }
                catch (Exception e) {
                    BaseUtil.MSDKLogE(TAG, "uploadToXlogger error:" + e);
                }
            }
            String jsonString = LoggerItem.MapToJson2(map);
            BaseUtil.MSDKLogD(TAG, "Trace UploadToXlogger:" + jsonString);
            // Sent at debug level under the "init_log" tag as one JSON string that maps each type
            // to its record.
            XLogger.d("init_log", jsonString);
        }
        catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "uploadToXlogger error:" + e);
        }
    }

    public void printTraceResult() {
        for (int i = 0; i < traceItemList.size(); i++) {
            BaseUtil.MSDKLogD(TAG, traceItemList.get(i).toString());
        }
    }

    public boolean isNeedUpload() {
        if(isUploaded) {
            return false;
        }
        // For example, with init at 1,000,000 ms and now at 1,061,000 ms, 61,000 > 60,000, so an
        // upload is due; at 59,000 ms elapsed it returns false.
        long msdkUsedTime = System.currentTimeMillis() - TRACE_MSDK_INIT;
        if(msdkUsedTime > 60 * 1000) {
            // 如果初始至現在超過 60 秒則開始執行 upload to xlogger
            return true;
        }
        return isUploaded;
    }

    public void setUploaded() {
        isUploaded = true;
    }
}
