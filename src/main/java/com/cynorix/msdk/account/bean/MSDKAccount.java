/*
 * Holds the account record that Gson builds from a JSON string: account ID, app, region and store
 * IDs, cancellation cool-down and refund counters, per-platform profile objects and a list of
 * third-party entries. Callers pass the JSON to convertToObject and read the public fields
 * directly, and toString renders every field for logging.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class MSDKAccount implements Serializable {

    /**
     * Each field reads either its camelCase name or the snake_case alternate, so both server JSON
     * and JSON that Gson wrote from this class will load; Gson itself writes only the camelCase
     * name.
     */
    @SerializedName(value = "accountID", alternate = {"account_id"})
    public String accountID;                      //账号 ID

    /**
     * An int key missing from the JSON leaves the field at 0, so a real 0 and a missing value look
     * the same.
     */
    @SerializedName(value = "accountAppID", alternate = {"app_id"})
    public int accountAppID;                      //App ID

    @SerializedName(value = "accountRegionID", alternate = {"region_id"})
    public int accountRegionID;                   //Region ID

    @SerializedName(value = "accountStoreID", alternate = {"store_id"})
    public int accountStoreID;                    //Store ID

    @SerializedName(value = "accountCreateTime", alternate = {"create_time"})
    public int accountCreateTime;                 //账号创建时间

    @SerializedName(value = "accountCDState", alternate = {"cancelation_state"})
    public int accountCDState;                    //账号注销冷却状态

    @SerializedName(value = "accountCRTimes", alternate = {"cancelation_revoke_times"})
    public int accountCRTimes;                    //账号注销-撤销次数

    @SerializedName(value = "accountCDLeft", alternate = {"cancelation_cooling_period_left"})
    public int accountCDLeft;                     //账号注销剩余冷却时间

    @SerializedName(value = "accountRefundTotalPrice", alternate = {"refund_malicious_total_price"})
    public int accountRefundTotalPrice;           //账号退款总金额

    @SerializedName(value = "accountRefundTotalNum", alternate = {"refund_malicious_total_num"})
    public int accountRefundTotalNum;             //账号退款总次数

    @SerializedName(value = "accountInfoApple", alternate = {"info_apple"})
    public MSDKInfoApple accountInfoApple;        //Apple 账号信息

    @SerializedName(value = "accountInfoFB", alternate = {"info_facebook"})
    public MSDKInfoFB accountInfoFB;              //FB 账号信息

    @SerializedName(value = "accountInfoGP", alternate = {"info_google"})
    public MSDKInfoGP accountInfoGP;              //GP 账号信息

    @SerializedName(value = "accountInfoTiktok", alternate = {"info_tiktok"})
    public MSDKInfoTiktok accountInfoTiktok;      //Tiktok 账号信息

    @SerializedName(value = "accountInfoDiscord", alternate = {"info_discord"})
    public MSDKInfoDiscord accountInfoDiscord;    //Discord 账号信息

    /**
     * Null when the key is absent; an empty JSON array gives a zero-length array.
     */
    @SerializedName(value = "accountTPInfos", alternate = {"third_party_user_infos"})
    public MSDKTPInfo[] accountTPInfos;           //第三方平台帐号信息 list

    //==============================================================================================

    public static MSDKAccount convertToObject(String json) {
        // A new Gson instance is made on each call. Any parse failure, such as malformed JSON or a
        // type mismatch, is caught and turned into null, and a null input string also yields null,
        // so callers must null-check the result.
        try {
            Gson gJsonUtil = new Gson();
            return gJsonUtil.fromJson(json, MSDKAccount.class);
        } catch (Exception e) {
            return null;
        }
    }

    //==============================================================================================

    @Override
    public String toString() {
        // Arrays.toString is needed for the list because an array's own toString prints only its
        // type and identity hash; the nested info objects print through whatever toString they
        // define.
        return "MSDKAccount{" +
                "accountID='" + accountID + '\'' +
                ", accountAppID=" + accountAppID +
                ", accountRegionID=" + accountRegionID +
                ", accountStoreID=" + accountStoreID +
                ", accountCreateTime=" + accountCreateTime +
                ", accountCDState=" + accountCDState +
                ", accountCRTimes=" + accountCRTimes +
                ", accountCDLeft=" + accountCDLeft +
                ", accountRefundTotalPrice=" + accountRefundTotalPrice +
                ", accountRefundTotalNum=" + accountRefundTotalNum +
                ", accountInfoApple=" + accountInfoApple +
                ", accountInfoFB=" + accountInfoFB +
                ", accountInfoGP=" + accountInfoGP +
                ", accountInfoTiktok=" + accountInfoTiktok +
                ", accountInfoDiscord=" + accountInfoDiscord +
                ", accountTPInfos=" + Arrays.toString(accountTPInfos) +
                '}';
    }
}
