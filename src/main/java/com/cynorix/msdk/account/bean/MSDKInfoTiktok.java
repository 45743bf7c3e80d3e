/*
 * Reads accept either the camel-case or the underscore key for each field, while writes always use
 * the camel-case key.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * TikTok 账号信息，Gson 解析服务端返回并原样传给 Unity
 */
public class MSDKInfoTiktok implements Serializable {

    @SerializedName(value = "openID", alternate = {"open_id"})
    public String openID;                         //TikTok 用户 ID

    @SerializedName(value = "bindTime", alternate = {"bind_time"})
    public int bindTime;                          //绑定时间
}
