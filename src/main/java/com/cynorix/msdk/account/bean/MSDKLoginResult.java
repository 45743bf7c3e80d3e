/*
 * Result of a login, turned into JSON for callbacks. It holds the status code and message, the
 * platform used, the account id with its token and sign, per-platform info, account counters and
 * the bound third-party entries.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class MSDKLoginResult implements Serializable, IToJson {
    public int resultCode;
    public String resultMessage;
    public String thirdParty;                     //登录平台，转移码为 TCODE

    public String accoundID;                      //账号 ID
    public String accountToken;                   //账号 Token
    public String accountTokenSign;               //账号 Token 签名

    public MSDKInfoApple accountInfoApple;
    public MSDKInfoFB accountInfoFB;
    public MSDKInfoGP accountInfoGP;
    public MSDKInfoTiktok accountInfoTiktok;

    public int accountAppID;
    public int accountRegionID;
    public int accountStoreID;
    public int accountCreateTime;
    public int accountCDState;
    public int accountCRTimes;
    public int accountCDLeft;
    public int accountRefundTotalPrice;
    public int accountRefundTotalNum;
    public MSDKTPInfo[] accountTPInfos;

    @Override
    public String toJson() {
        // Builds a new Gson on each call and writes every public field under its Java name; with
        // default settings, null fields are left out.
        return new Gson().toJson(this);
    }
}
