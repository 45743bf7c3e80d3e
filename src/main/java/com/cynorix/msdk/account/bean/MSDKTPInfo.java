/*
 * One third-party binding of an account, filled by Gson from the server's JSON.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 第三方平台帐号信息
 */
public class MSDKTPInfo implements Serializable {

    /**
     * Gson accepts either the camel-case or the snake_case key, e.g. "third_type_id": 3 fills
     * thirdTypeID; when writing, it always uses the camel-case name.
     */
    @SerializedName(value = "thirdTypeID", alternate = {"third_type_id"})
    public int thirdTypeID;                       //第三方平台类型，见 MSDKParamConst

    @SerializedName(value = "openID", alternate = {"open_id"})
    public String openID;                         //第三方用户 ID

    @SerializedName(value = "bindTime", alternate = {"bind_time"})
    public int bindTime;                          //绑定时间
}
