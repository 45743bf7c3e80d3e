/*
 * Parses the login-style account response, which adds the ID token, its signature, its expiry and
 * a single third-party entry to the usual account fields, and can also persist the session.
 * convertToObject first parses the JSON. It then optionally saves an AccountTokenSign, hands the
 * account ID and token to DidManager, and stores them as the current account in ShareDeviceUtils.
 * convertToObjectClean only parses, and both methods return null on any exception.
 */
package com.cynorix.msdk.account.bean;

import com.cynorix.msdk.DidManager;
import com.cynorix.msdk.account.request.MSDKBaseResp;
import com.cynorix.msdk.core.bean.AccountTokenSign;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class MSDKAccountLite extends MSDKBaseResp implements Serializable {

    /**
     * Unlike most fields here, the ID and the token read and write only their snake_case keys, so
     * JSON produced from this class keeps the server names for them.
     */
    @SerializedName("account_id")
    public String accountID;                      //账号 ID

    @SerializedName("id_token")
    public String accountToken;                  //账号 Token

    /**
     * The signature travels with the token and expiry into AccountTokenSign when ATS saving is
     * enabled.
     */
    @SerializedName(value = "accountTokenSign", alternate = {"id_token_sign"})
    public String accountTokenSign;               //账号 Token 签名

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

    /**
     * The per-platform info objects here read only the snake_case keys, while MSDKAccount also
     * accepts the camelCase names.
     */
    @SerializedName("info_apple")
    public MSDKInfoApple accountInfoApple;        //Apple 账号信息

    @SerializedName("info_facebook")
    public MSDKInfoFB accountInfoFB;              //FB 账号信息

    @SerializedName("info_google")
    public MSDKInfoGP accountInfoGP;              //GP 账号信息

    @SerializedName("info_tiktok")
    public MSDKInfoTiktok accountInfoTiktok;      //Tiktok 账号信息

    @SerializedName("info_discord")
    public MSDKInfoDiscord accountInfoDiscord;    //Discord 账号信息

    /**
     * The single third-party entry and the list use separate keys, and either one stays null when
     * its key is absent.
     */
    @SerializedName(value = "accountTPInfo", alternate = {"third_party_user_info"})
    public MSDKTPInfo accountTPInfo;              //第三方平台帐号信息

    @SerializedName(value = "accountTPInfos", alternate = {"third_party_user_infos"})
    public MSDKTPInfo[] accountTPInfos;           //第三方平台帐号信息 list

    /**
     * Stored alongside the token in the saved AccountTokenSign.
     */
    @SerializedName("expire_time")
    public int accountTokenExpireTime;

    //==============================================================================================

    public static MSDKAccountLite convertToObject(String json) {
        try {
            Gson gJsonUtil = new Gson();
            // A null json string parses to null; the field access below then throws a
            // NullPointerException, and the catch turns it into a null return before anything is
            // saved.
            MSDKAccountLite msdkAccount = gJsonUtil.fromJson(json, MSDKAccountLite.class);

            // 判断是否存储ATS
            if (AppConfigManager.isATSValid()) {
                // The token bundle is saved only when AppConfigManager reports ATS as valid;
                // otherwise this step is skipped and the later steps still run.
                AccountTokenSign accountTokenSign = new AccountTokenSign(
                        msdkAccount.accountID,
                        msdkAccount.accountToken,
                        msdkAccount.accountTokenSign,
                        msdkAccount.accountTokenExpireTime
                );

                ShareDeviceUtils.getInstance().saveATSJson(accountTokenSign);
            }

            // 更新Token数据
            DidManager.getInstance().setAIDToken(msdkAccount.accountID, msdkAccount.accountToken);

            // SharedPreferences data save
            ShareDeviceUtils.getInstance().setCurrentAccountID(msdkAccount.accountID);
            ShareDeviceUtils.getInstance().setCurrentAccountToken(msdkAccount.accountToken);

            return msdkAccount;
        } catch (Exception e) {
            // Earlier steps are not undone: if a later save throws, the saves already made stay in
            // place and the caller still gets null.
            return null;
        }
    }

    /**
     * 解析JSON对象，但不进行任何保存操作
     *
     * @param json source of this object
     * @return MSDKAccountLite
     */
    public static MSDKAccountLite convertToObjectClean(String json) {
        // Leaves DidManager and the stored current account untouched, and fails to null in the
        // same way as convertToObject.
        try {
            Gson gJsonUtil = new Gson();
            return gJsonUtil.fromJson(json, MSDKAccountLite.class);
        } catch (Exception e) {
            return null;
        }
    }

    //==============================================================================================

    @Override
    public String toString() {
        // Prints the token and its signature but leaves out the app, region and store IDs, the
        // create time, the cool-down state and the token expiry.
        return "MSDKAccountLite{" +
               "accountID='" + accountID + '\'' +
               ", accountToken='" + accountToken + '\'' +
               ", accountTokenSign='" + accountTokenSign + '\'' +
               ", accountInfoApple=" + accountInfoApple +
               ", accountInfoFB=" + accountInfoFB +
               ", accountInfoGP=" + accountInfoGP +
               ", accountInfoTiktok=" + accountInfoTiktok +
               ", accountInfoDiscord=" + accountInfoDiscord +
               ", accountCRTimes=" + accountCRTimes +
               ", accountCDLeft=" + accountCDLeft +
               ", accountRefundTotalPrice=" + accountRefundTotalPrice +
               ", accountRefundTotalNum=" + accountRefundTotalNum +
               ", accountTPInfo=" + accountTPInfo +
               ", accountTPInfos=" + Arrays.toString(accountTPInfos) +
               '}';
    }
}
