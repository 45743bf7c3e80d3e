/*
 * Holds the client key and redirect URI from the config's tiktok section, as empty strings when
 * those keys are absent.
 */
package com.cynorix.msdk.core.config;

public class TikTokConfig {
  public String clientKey;
  public String redirectUri;

  public TikTokConfig(String clientKey, String redirectUri) {
    this.clientKey = clientKey;
    this.redirectUri = redirectUri;
  }
}
