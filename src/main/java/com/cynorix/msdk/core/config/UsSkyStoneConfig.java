/*
 * Holds the on/off flag and the primary and backup URLs read from the us_sky_stone section.
 */
package com.cynorix.msdk.core.config;

import android.text.TextUtils;

public class UsSkyStoneConfig {
  private boolean enable;
  private String skyStoneUrl;
  private String skyStoneUrlBK;

  public UsSkyStoneConfig(boolean enable, String skyStoneUrl, String skyStoneUrlBK) {
    this.enable = enable;
    this.skyStoneUrl = skyStoneUrl;
    this.skyStoneUrlBK = skyStoneUrlBK;
  }

  public boolean isEnable() {
    // Enabled only when the flag is true and the primary URL has text; a backup URL alone never
    // enables it.
    return enable && !TextUtils.isEmpty(skyStoneUrl);
  }

  public String getSkyStoneUrl() {
    return skyStoneUrl;
  }

  public String getSkyStoneUrlBK() {
    return skyStoneUrlBK;
  }

  public boolean isBackupValid() {
    // Independent of the flag: the backup can count as valid while the feature itself is off.
    return !TextUtils.isEmpty(skyStoneUrlBK);
  }
}
