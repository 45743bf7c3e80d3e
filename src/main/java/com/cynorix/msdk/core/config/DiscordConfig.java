/*
 * Holds one Discord auth URI, fixed at construction because there is no setter.
 */
package com.cynorix.msdk.core.config;

public class DiscordConfig {
  private String DiscordAuthUri;

  public DiscordConfig(String DiscordAuthUri) {
    this.DiscordAuthUri = DiscordAuthUri;
  }

  public String getDiscordAuthUri() {
    return this.DiscordAuthUri;
  }
}
