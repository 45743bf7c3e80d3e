/*
 * Holds the remote-logging switch, the target URL and the signing key. All three come from the
 * constructor, can be replaced through the setters, and are never checked.
 */
package com.cynorix.msdk.core.config;

public class AwsLogConfig {
  private boolean enableLog;
  private String logUrl;
  private String signKey;

  public AwsLogConfig(boolean enableLog, String logUrl, String signKey) {
    this.enableLog = enableLog;
    this.logUrl = logUrl;
    this.signKey = signKey;
  }

  public String getLogUrl() {
    return logUrl;
  }

  public String getSignKey() {
    return signKey;
  }

  public boolean isEnableLog() {
    return enableLog;
  }

  public void setEnableLog(boolean enableLog) {
    this.enableLog = enableLog;
  }

  public void setLogUrl(String logUrl) {
    this.logUrl = logUrl;
  }

  public void setSignKey(String signKey) {
    this.signKey = signKey;
  }

  /**
   * The output includes signKey verbatim.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("AwsLogConfig{enableLog=");
    sb.append(enableLog);
    sb.append(", logUrl='");
    sb.append(logUrl);
    sb.append('\'');
    sb.append(", signKey='");
    sb.append(signKey);
    sb.append('\'');
    sb.append('}');
    return sb.toString();
  }
}
