/*
 * Holds an account token, its signature and an expiry time in epoch seconds, and decides whether
 * the token can still be used. isValid requires all four fields, rejects the token once the
 * current time is past accountTokenTime, and then calls checkTokenSign. checkTokenSign verifies
 * the signature against the public key in the ATS config. isValidLite applies the same checks but
 * accepts a token that has no signature at all. Gson serialises the object for toJson and
 * toString.
 */
package com.cynorix.msdk.core.bean;

import android.os.Build;
import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.util.BaseUtil;
import com.google.gson.Gson;

import java.io.Serializable;

public class AccountTokenSign implements Serializable {
  public String accountID;
  public String accountToken;
  public String accountTokenSign;
  /**
   * Compared with epoch seconds. A value of 0 counts as unset.
   */
  public int accountTokenTime;

  public AccountTokenSign(
      String accountID, String accountToken, String accountTokenSign, int accountTokenTime) {
    this.accountID = accountID;
    this.accountToken = accountToken;
    this.accountTokenSign = accountTokenSign;
    this.accountTokenTime = accountTokenTime;
  }

  /**
   * The signed message is the token, a pipe, then the time; token "abc" with time 500 gives
   * "abc|500". Any exception, including one from reading the ATS config, yields false.
   */
  public boolean checkTokenSign() {
    boolean isValidRecovered = false;
    try {
      String msg = this.accountToken + "|" + this.accountTokenTime;
      String sig = this.accountTokenSign;
      String publicKeyBase64 = AppConfigManager.getATSConfig().atsPublicKey;
      // Signature checking runs only on API level 26 and above. Below that, the result is always
      // false, so isValid can never pass there.
      if (Build.VERSION.SDK_INT >= 26) {
        isValidRecovered = BaseUtil.isValidRecovered(msg, sig, publicKeyBase64);
        BaseUtil.MSDKLogD("checkTokenSign", "isValidRecovered _0:" + isValidRecovered);
        return isValidRecovered;
      }
      isValidRecovered = false;
      BaseUtil.MSDKLogD("checkTokenSign", "isValidRecovered _1:" + false);
      return isValidRecovered;
    } catch (Exception e) {
      BaseUtil.MSDKLogD("checkTokenSign", "isValidRecovered _2:" + false);
      return false;
    }
  }

  public String getAccountID() {
    return this.accountID;
  }

  public String getAccountToken() {
    return this.accountToken;
  }

  public String getAccountTokenSign() {
    return this.accountTokenSign;
  }

  public int getAccountTokenTime() {
    return this.accountTokenTime;
  }

  public boolean isValid() {
    if (TextUtils.isEmpty(this.accountID)
        || TextUtils.isEmpty(this.accountToken)
        || TextUtils.isEmpty(this.accountTokenSign)
        || this.accountTokenTime == 0) {
      return false;
    }
    // Truncated to whole seconds. A token whose time equals the current second still passes; one
    // second later it fails.
    int nt = (int) (System.currentTimeMillis() / 1000);
    BaseUtil.MSDKLogD("checkTokenSign", "nt:" + nt + " et" + this.accountTokenTime);
    if (nt > this.accountTokenTime) {
      return false;
    }
    return checkTokenSign();
  }

  /**
   * An empty signature returns true straight away, even when the ID, token and time are empty too.
   */
  public boolean isValidLite() {
    if (TextUtils.isEmpty(this.accountTokenSign)) {
      return true;
    }
    if (TextUtils.isEmpty(this.accountID)
        || TextUtils.isEmpty(this.accountToken)
        || TextUtils.isEmpty(this.accountTokenSign)
        || this.accountTokenTime == 0) {
      return false;
    }

    int nt = (int) (System.currentTimeMillis() / 1000);
    BaseUtil.MSDKLogD("checkTokenSign", "nt:" + nt + " et" + this.accountTokenTime);
    if (nt > this.accountTokenTime) {
      return false;
    }
    return checkTokenSign();
  }

  public void setAccountID(String accountID) {
    this.accountID = accountID;
  }

  public void setAccountToken(String accountToken) {
    this.accountToken = accountToken;
  }

  public void setAccountTokenSign(String accountTokenSign) {
    this.accountTokenSign = accountTokenSign;
  }

  public void setAccountTokenTime(int accountTokenTime) {
    this.accountTokenTime = accountTokenTime;
  }

  public String toJson() {
    return new Gson().toJson(this);
  }

  public String toString() {
    return toJson();
  }
}
