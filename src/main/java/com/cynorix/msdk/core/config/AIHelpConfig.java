/*
 * Holds the AIHelp app ID, key and domain, set only through the setters and null until then. No
 * validation is done.
 */
package com.cynorix.msdk.core.config;

public class AIHelpConfig {
  private String AIHelpAppID;
  private String AIHelpAppKey;
  private String AIHelpAppDomain;

  public String getAIHelpAppDomain() {
    return AIHelpAppDomain;
  }

  public String getAIHelpAppID() {
    return AIHelpAppID;
  }

  public String getAIHelpAppKey() {
    return AIHelpAppKey;
  }

  public void setAIHelpAppDomain(String AIHelpAppDomain) {
    this.AIHelpAppDomain = AIHelpAppDomain;
  }

  public void setAIHelpAppID(String AIHelpAppID) {
    this.AIHelpAppID = AIHelpAppID;
  }

  public void setAIHelpAppKey(String AIHelpAppKey) {
    this.AIHelpAppKey = AIHelpAppKey;
  }

  /**
   * Writes all three values verbatim, in key, domain, ID order.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("AIHelpConfig{AIHelpAppKey='");
    sb.append(AIHelpAppKey);
    sb.append('\'');
    sb.append(", AIHelpAppDomain='");
    sb.append(AIHelpAppDomain);
    sb.append('\'');
    sb.append(", AIHelpAppID='");
    sb.append(AIHelpAppID);
    sb.append('\'');
    sb.append('}');
    return sb.toString();
  }
}
