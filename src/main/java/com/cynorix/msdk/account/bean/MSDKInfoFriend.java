/*
 * A friend entry. When reading, Gson accepts accountID or account_id and openID or open_id, and it
 * writes only the first name of each pair.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 第三方好友信息（同样在玩游戏的好友）
 */
public class MSDKInfoFriend implements Serializable {

    @SerializedName(value = "accountID", alternate = {"account_id"})
    public String accountID;                      //好友的账号 ID

    @SerializedName(value = "openID", alternate = {"open_id"})
    public String openID;                         //好友的第三方用户 ID
}
