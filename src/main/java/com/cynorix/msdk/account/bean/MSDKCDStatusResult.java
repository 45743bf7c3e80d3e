/*
 * Wraps the outcome of a cancellation cool-down call: which action ran, its result code and
 * message, and the returned status.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class MSDKCDStatusResult implements Serializable, IToJson {
    /**
     * These action codes are static, so Gson leaves them out of toJson and writes only the
     * instance fields.
     */
    public static int ACTION_REQUEST_STATUS = 0;
    public static int ACTION_REQUEST_CD = 1;
    public static int ACTION_CANCEL_CD = 2;

    public int resultAction;
    public int resultCode;
    public String resultMessage;
    public MSDKCDStatus msdkAccountCDStatus;

    /**
     * A new result reports the status-query action until a caller sets resultAction.
     */
    public MSDKCDStatusResult() {
        resultAction = ACTION_REQUEST_STATUS;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "MSDKCDStatusResult{" +
                "ACTION_REQUEST_STATUS=" + ACTION_REQUEST_STATUS +
                ", ACTION_REQUEST_CD=" + ACTION_REQUEST_CD +
                ", ACTION_CANCEL_CD=" + ACTION_CANCEL_CD +
                ", resultAction=" + resultAction +
                ", resultCode=" + resultCode +
                ", resultMessage='" + resultMessage + '\'' +
                ", msdkAccountCDStatus=" + msdkAccountCDStatus +
                '}';
    }
}
