/*
 * Defines the event names, payload keys, and step and result codes used for account analytics,
 * together with the helpers that send them. Each trackEvent helper packs its arguments into a
 * JSONObject under fixed keys and passes the JSON text to trackEvent. trackEvent logs the text and
 * forwards it to MSDKManager. The bind, unbind, switch and cancellation helpers also write the
 * text to XLogger under a matching tag. Failures inside a helper's try block are logged rather
 * than rethrown.
 */
package com.cynorix.msdk.account.request;

import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.account.bean.MSDKAccountTransferCode;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

import org.json.JSONObject;

public class MSDKEventConst {

    // MSDK 统计数据
    public static final String EVENT_RESULT_CODE = "result_code";

    /**
     * Used together with EVENT_RESULT_CODE as the result keys of the transfer-code event payload.
     */
    public static final String EVENT_RESULT_MSG = "result_msg";

    // Xlog
    public static final String XLOG_INIT_ACCOUNT = "init_account";     // 账号系统初始化
    public static final String XLOG_INIT_FACEBOOK = "init_facebook";    // FB SDK 初始化
    public static final String XLOG_INIT_GOOGLEPLAY = "init_googleplay";  // GP SDK 初始化
    public static final String XLOG_INIT_TIKTOK = "init_tiktok";      // Tiktok 初始化

    public static final String XLOG_LOGIN_AUTO = "login_auto";       // 是否自动登录

    public static final String XLOG_ACCOUNT_INFO = "account_info";     // 当前账号信息

    /**
     * Passed to XLogger.d by trackEventAccountBind; the unbind, switch and cancellation tags below
     * pair with their helpers in the same way.
     */
    public static final String XLOG_ACCOUNT_BIND = "account_bind";     // 账号绑定日志

    public static final String XLOG_ACCOUNT_UNBIND = "account_unbind";   // 账号解绑日志

    public static final String XLOG_ACCOUNT_SWITCH = "account_switch";   // 账号切换日志

    public static final String XLOG_ACCOUNT_CANCELLATION = "account_cancellation";   // 账号注销日志

    // ================================================================================

    /**
     * 事件：登录方式
     * 常量：自动登录
     */
    public static final String CONST_LOGIN_METHOD_AUTO = "autologin";
    /**
     * Key that names the login method; CONST_LOGIN_METHOD_AUTO is the value for automatic login.
     */
    public static final String EVENT_LOGIN_METHOD = "login_method";

    /**
     * 事件：游戏账号信息
     */
    public static final String EVENT_ACCOUNT_BIND = "__account_bind_event__";

    /**
     * Like EVENT_ACCOUNT_BIND, these are event names passed as the key of trackEvent, while the
     * JSON payload is passed as its value.
     */
    public static final String EVENT_ACCOUNT_UNBIND = "__account_unbind_event__";

    public static final String EVENT_ACCOUNT_SWITCH = "__account_switch_event__";

    public static final String EVENT_ACCOUNT_CANCELLATION = "__account_cancellation_event__";

    /**
     * 事件：账号返回错误码
     */
    public static final String EVENT_LOGIN_RESULT_CODE = "login_result_code"; // 返回码

    public static final String EVENT_LOGIN_RESULT_MESSAGE = "login_result_message"; // 返回码消息

    /**
     * 事件：转移码过期时间
     */
    public static final String EVENT_EXPIRATION_TIME = "expiration_time";

    // ================================================================================

    /**
     * 账号信息 - 绑定类型：Third
     */
    public static final int CONST_ACCOUNT_BINDING_STEP_THIRD = 1;

    /**
     * 账号信息 - 绑定类型：API
     */
    public static final int CONST_ACCOUNT_BINDING_STEP_API = 2;

    /**
     * 账号信息 - 解绑类型：Third
     */
    public static final int CONST_ACCOUNT_UNBINDING_STEP_THIRD = 1;

    /**
     * 账号信息 - 解绑类型：API
     */
    public static final int CONST_ACCOUNT_UNBINDING_STEP_API = 2;

    /**
     * 账号信息 - 结果码：失败
     */
    public static final int RESULT_FAILED = 0;

    /**
     * 账号信息 - 结果码：成功
     */
    public static final int RESULT_SUCCESS = 1;

    /**
     * 账号信息 - 注销状态
     */
    public static final int CONST_CANCELLATION_STEP_REQUEST = 1;   //注销申请登录
    /**
     * Steps 1, 2 and 3 are the values that trackEventCancellation records under cancellation_step.
     */
    public static final int CONST_CANCELLATION_STEP_QUERY = 2;    //注销查询登录
    public static final int CONST_CANCELLATION_STEP_CANCEL = 3;   //注销撤回登录

    /**
     * 账号信息 - 绑定成功状态
     */
    public static final String EVENT_ACCOUNT_BIND_TYPE = "bind_type";

    /**
     * For example, trackEventAccountBind(k, CONST_ACCOUNT_BINDING_STEP_API, RESULT_SUCCESS, "ok")
     * sends {"bind_type":k,"bind_step":2,"bind_result_code":1,"bind_result_message":"ok"}.
     */
    public static final String EVENT_ACCOUNT_BIND_STEP = "bind_step";

    public static final String EVENT_ACCOUNT_BIND_RESULT_CODE = "bind_result_code";

    public static final String EVENT_ACCOUNT_BIND_RESULT_MSG = "bind_result_message";

    /**
     * 账号信息 - 解绑成功状态
     */
    public static final String EVENT_ACCOUNT_UNBIND_TYPE = "unbind_type";

    /**
     * The unbind keys mirror the bind keys, and the unbind step takes the same values 1 and 2
     * through the CONST_ACCOUNT_UNBINDING_STEP constants.
     */
    public static final String EVENT_ACCOUNT_UNBIND_STEP = "unbind_step";

    public static final String EVENT_ACCOUNT_UNBIND_RESULT_CODE = "unbind_result_code";

    public static final String EVENT_ACCOUNT_UNBIND_RESULT_MSG = "unbind_result_message";

    /**
     * 账号信息 - 切换成功状态
     */
    public static final String EVENT_ACCOUNT_SWITCH_TYPE = "switch_type";

    /**
     * The switch payload has a type, a code and a message, but no step key.
     */
    public static final String EVENT_ACCOUNT_SWITCH_CODE = "switch_result_code";

    public static final String EVENT_ACCOUNT_SWITCH_MSG = "switch_result_message";

    /**
     * Holds the step passed to trackEventCancellation, which is one of the CONST_CANCELLATION_STEP
     * values.
     */
    public static final String EVENT_ACCOUNT_CANCELLATION_SETP = "cancellation_step";

    public static final String EVENT_ACCOUNT_CANCELLATION_RESULT_CODE = "cancellation_result_code";

    public static final String EVENT_ACCOUNT_CANCELLATION_RESULT_MSG = "cancellation_result_message";

    /**
     * 账号信息 - 生成TCode指令
     */
    public static final String EVENT_ACCOUNT_TCODE_CREATE = "__transfer_regist_event__";

    // ================================================================================

    /**
     * Track Event
     */
    public static void trackEvent(String key, String value) {
        // Logs the name and payload through BaseUtil, then forwards them unchanged to the
        // MSDKManager singleton. There is no try block here, so exceptions reach the caller, but
        // every helper below makes this call inside its own try.
        BaseUtil.MSDKLogD(MSDKEventConst.class.toString(), "eventName:" + key + " eventDesc:" + value);

        MSDKManager.getInstance().trackEvent(key, value);
    }

    /**
     * TrackEvent - MSDK - 账号绑定（EVENT）__account_bind_event__
     *
     * @param key     绑定类型
     * @param step    绑定步骤
     * @param code    绑定状态
     * @param message 结果信息
     */
    public static void trackEventAccountBind(int key, int step, int code, String message) {
        // org.json removes a key when put is given a null value, so a null message leaves
        // bind_result_message out of the payload instead of writing null.
        try {
            JSONObject object = new JSONObject();
            object.put(EVENT_ACCOUNT_BIND_TYPE, key);
            object.put(EVENT_ACCOUNT_BIND_STEP, step);
            object.put(EVENT_ACCOUNT_BIND_RESULT_CODE, code);
            object.put(EVENT_ACCOUNT_BIND_RESULT_MSG, message);

            // The same JSON text goes to the analytics event and to XLogger; if trackEvent throws,
            // the XLogger line is skipped and the catch logs the error instead.
            trackEvent(EVENT_ACCOUNT_BIND, object.toString());
            XLogger.d(XLOG_ACCOUNT_BIND, object.toString());
        } catch (Exception e) {
            // The error is logged and swallowed, so the caller carries on as if tracking had
            // succeeded.
            BaseUtil.MSDKLogE(MSDKEventConst.class.toString(), e.toString());
        }
    }

    /**
     * TrackEvent - MSDK - 账号切换（EVENT）__account_switch_event__
     *
     * @param key     切换类型
     * @param code    切换结果码
     * @param message 结果信息
     */
    public static void trackEventAccountSwitch(int key, int code, String message) {
        // Builds the switch payload without a step field, then sends and logs it the same way as
        // the bind helper.
        try {
            JSONObject object = new JSONObject();
            object.put(EVENT_ACCOUNT_SWITCH_TYPE, key);
            object.put(EVENT_ACCOUNT_SWITCH_CODE, code);
            object.put(EVENT_ACCOUNT_SWITCH_MSG, message);

            trackEvent(EVENT_ACCOUNT_SWITCH, object.toString());
            XLogger.d(XLOG_ACCOUNT_SWITCH, object.toString());
        } catch (Exception e) {
            BaseUtil.MSDKLogE(MSDKEventConst.class.toString(), e.toString());
        }
    }

    /**
     * TrackEvent - MSDK - 账号解绑（EVENT）__account_unbind_event__
     *
     * @param key     解绑类型
     * @param step    解绑步骤
     * @param code    解绑结果码
     * @param message 返回结果信息
     */
    public static void trackEventAccountUnBind(int key, int step, int code, String message) {
        // Same shape as the bind payload, but under the unbind_ keys and the account_unbind event
        // and tag.
        try {
            JSONObject object = new JSONObject();
            object.put(EVENT_ACCOUNT_UNBIND_TYPE, key);
            object.put(EVENT_ACCOUNT_UNBIND_STEP, step);
            object.put(EVENT_ACCOUNT_UNBIND_RESULT_CODE, code);
            object.put(EVENT_ACCOUNT_UNBIND_RESULT_MSG, message);

            trackEvent(EVENT_ACCOUNT_UNBIND, object.toString());
            XLogger.d(XLOG_ACCOUNT_UNBIND, object.toString());
        } catch (Exception e) {
            BaseUtil.MSDKLogE(MSDKEventConst.class.toString(), e.toString());
        }
    }

    /**
     * TrackEvent - MSDK - 账号转移码生成（EVENT）__transfer_regist_event__
     *
     * @param code    账号转移码Code
     * @param message 账号转移码信息
     * @param bean    账号转移码Bean
     */
    public static void trackEventCreateTCode(int code, String message, MSDKAccountTransferCode bean) {
        // Unlike the other helpers, this one uses the generic result_code and result_msg keys and
        // does not write to XLogger.
        try {
            JSONObject object = new JSONObject();
            object.put(EVENT_RESULT_CODE, code);
            object.put(EVENT_RESULT_MSG, message);
            // A null bean records an expiration_time of 0 instead of throwing, so the event is
            // still sent without a transfer code.
            object.put(EVENT_EXPIRATION_TIME, bean == null ? 0 : bean.transferCodeExpirationTime);

            trackEvent(EVENT_ACCOUNT_TCODE_CREATE, object.toString());
        } catch (Exception e) {
            BaseUtil.MSDKLogE(MSDKEventConst.class.toString(), e.toString());
        }
    }

    /**
     * Records a cancellation step, one of the REQUEST, QUERY or CANCEL step constants, with its
     * result code and message, and logs the same JSON to XLogger under account_cancellation.
     */
    public static void trackEventCancellation(int step, int code, String message) {
        try {
            JSONObject object = new JSONObject();
            object.put(EVENT_ACCOUNT_CANCELLATION_SETP, step);
            object.put(EVENT_ACCOUNT_CANCELLATION_RESULT_CODE, code);
            object.put(EVENT_ACCOUNT_CANCELLATION_RESULT_MSG, message);

            trackEvent(EVENT_ACCOUNT_CANCELLATION, object.toString());
            XLogger.d(XLOG_ACCOUNT_CANCELLATION, object.toString());
        } catch (Exception e) {
            BaseUtil.MSDKLogE(MSDKEventConst.class.toString(), e.toString());
        }
    }
}
