/*
 * Reports the result of device id and account lookups as a "__id_init__" event. Each track method
 * builds a JSON object with the action type, id source, result code and message, then sends it
 * through MSDKManager and logs it. Any exception while doing so is caught and logged. The
 * did-and-account variant also reads and sets DidManager.isAccountInited so that local results are
 * not reported again after one success.
 */
package com.cynorix.msdk;

import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

import org.json.JSONObject;

public class DAInitEventConst {
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_SUCCESS = 1;
    /**
     * The tens digit of each id source code below equals the action type it belongs to, e.g. 21
     * and 22 go with DA_ACTION_GET_ACCOUNT.
     */
    public static final int DA_ACTION_GET_DID = 1;
    public static final int DA_ACTION_GET_ACCOUNT = 2;
    public static final int DA_ACTION_GET_DID_AND_ACCOUNT = 3;
    public static final int DA_ID_FROM_DID_NETWORK = 11;
    public static final int DA_ID_FROM_ACCOUNT_LOCAL = 21;
    public static final int DA_ID_FROM_ACCOUNT_NETWORK = 22;
    public static final int DA_ID_FROM_DID_AND_ACCOUNT_LOCAL = 31;
    public static final int DA_ID_FROM_DID_AND_ACCOUNT_NETWORK = 32;

    public static final String EVENT_DA_INIT = "__id_init__";
    public static final String EVENT_DA_ACTION_TYPE = "action_type";
    public static final String EVENT_ID_FROM = "id_from";
    public static final String EVENT_RESULT_CODE = "result_code";
    public static final String EVENT_RESULT_MESSAGE = "result_message";

    public static final String TAG = "DAInitEventConst";

    /**
     * 测量did和account查询结果
     */
    public static void trackDAInit(String action_type, int id_from, int result_code, String result_message) {
        // Unlike the other track methods, action_type goes in here as a String, so the payload
        // holds "action_type":"2" rather than 2.
        try {
            JSONObject obj = new JSONObject();
            obj.put(EVENT_DA_ACTION_TYPE, action_type);
            obj.put(EVENT_ID_FROM, id_from);
            obj.put(EVENT_RESULT_CODE, result_code);
            obj.put(EVENT_RESULT_MESSAGE, result_message);
            trackEvent(DAInitEventConst.EVENT_DA_INIT, obj.toString());
            XLogger.d(DAInitEventConst.EVENT_DA_INIT, obj.toString());
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, e.toString());
        }
    }

    /**
     * 统计Account查询情况
     */
    public static void trackDAInitAccount(int id_from, int result_code, String result_message) {
        // The action type is fixed to DA_ACTION_GET_ACCOUNT, so the caller passes only the source
        // and result.
        try {
            JSONObject obj = new JSONObject();
            obj.put(EVENT_DA_ACTION_TYPE, DA_ACTION_GET_ACCOUNT);
            obj.put(EVENT_ID_FROM, id_from);
            obj.put(EVENT_RESULT_CODE, result_code);
            obj.put(EVENT_RESULT_MESSAGE, result_message);
            trackEvent(DAInitEventConst.EVENT_DA_INIT, obj.toString());
            XLogger.d(DAInitEventConst.EVENT_DA_INIT, obj.toString());
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, e.toString());
        }
    }

    /**
     * 统计DID查询返回结果
     */
    public static void trackDAInitDID(int id_from, int result_code, String result_message) {
        // Same payload as trackDAInitAccount but with action type DA_ACTION_GET_DID.
        try {
            JSONObject obj = new JSONObject();
            obj.put(EVENT_DA_ACTION_TYPE, DA_ACTION_GET_DID);
            obj.put(EVENT_ID_FROM, id_from);
            obj.put(EVENT_RESULT_CODE, result_code);
            obj.put(EVENT_RESULT_MESSAGE, result_message);
            trackEvent(DAInitEventConst.EVENT_DA_INIT, obj.toString());
            XLogger.d(DAInitEventConst.EVENT_DA_INIT, obj.toString());
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, e.toString());
        }
    }

    /**
     * 统计DID和Account查询结果
     */
    public static void trackDAInitDidAndAccount(int id_from, int result_code, String result_message) {
        try {
            // Once any success has set the flag, local-source reports are dropped; network-source
            // reports are still sent. Example: 32 with success is sent and sets the flag, a later
            // 31 is skipped, and a later 32 is sent.
            if (id_from == DA_ID_FROM_DID_AND_ACCOUNT_LOCAL && DidManager.isAccountInited) {
                return;
            }
            JSONObject obj = new JSONObject();
            obj.put(EVENT_DA_ACTION_TYPE, DA_ACTION_GET_DID_AND_ACCOUNT);
            obj.put(EVENT_ID_FROM, id_from);
            obj.put(EVENT_RESULT_CODE, result_code);
            obj.put(EVENT_RESULT_MESSAGE, result_message);
            trackEvent(DAInitEventConst.EVENT_DA_INIT, obj.toString());
            XLogger.d(DAInitEventConst.EVENT_DA_INIT, obj.toString());
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, e.toString());
        }
        // This sits outside the try, so a success sets the flag even when building or sending the
        // event threw.
        if (result_code == RESULT_SUCCESS) {
            DidManager.isAccountInited = true;
        }
    }

    /**
     * No exception handling here, so failures reach the caller; every track method above wraps
     * this call in its try.
     */
    public static void trackEvent(String eventName, String eventDesc) {
        BaseUtil.MSDKLogD(TAG, "eventName=" + eventName + " eventDesc=" + eventDesc);
        MSDKManager.getInstance().trackEvent(eventName, eventDesc);
    }
}
