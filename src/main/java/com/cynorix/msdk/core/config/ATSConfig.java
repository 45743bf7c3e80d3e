/*
 * Holds the public key used to verify account token signatures, a refresh window in seconds, and a
 * status flag. isValid is true only when the status equals 1.
 */
package com.cynorix.msdk.core.config;

import com.cynorix.msdk.core.util.BaseUtil;

public class ATSConfig {
  public String atsPublicKey;
  public int atsRefreshTime;
  public int atsStatus;

  public boolean isNeedRefresh(int tokenGetTime) {
    try {
      int et = tokenGetTime;
      int nt = (int) (System.currentTimeMillis() / 1000);
      int ct = et - nt;
      BaseUtil.MSDKLogD(
          "loopAccountSign",
          "et:"
              + tokenGetTime
              + " nt:"
              + nt
              + " ct="
              + (et - nt)
              + " rt="
              + this.atsRefreshTime);
      // Refresh is needed only while expiry is ahead by no more than the window. For example, with
      // expiry 1000 and window 300, a current time of 900 gives ct 100, which returns true. A
      // current time of 1100 gives ct -100, which returns false.
      if (ct >= 0 && ct <= this.atsRefreshTime) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  public boolean isValid() {
    return 1 == this.atsStatus;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ATSConfig{publicKey='");
    sb.append(this.atsPublicKey);
    sb.append('\'');
    sb.append(", refreshTime='");
    sb.append(this.atsRefreshTime);
    sb.append('\'');
    sb.append(", status=");
    sb.append(this.atsStatus);
    sb.append('}');
    return sb.toString();
  }
}
