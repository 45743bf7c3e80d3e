/*
 * The result of binding or unbinding a third-party account, written by a new Gson on each call.
 * Per-platform info fields that stay null are left out of the JSON, because Gson skips nulls by
 * default.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class MSDKBindingResult implements Serializable, IToJson {
    public int resultCode;
    public String resultMessage;
    public boolean isBinding;                     //true 绑定，false 解绑
    public String thirdParty;

    public MSDKInfoApple accountInfoApple;
    public MSDKInfoFB accountInfoFB;
    public MSDKInfoGP accountInfoGP;
    public MSDKInfoTiktok accountInfoTiktok;
    public MSDKInfoDiscord accountInfoDiscord;
    public MSDKTPInfo accountTPInfo;

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
