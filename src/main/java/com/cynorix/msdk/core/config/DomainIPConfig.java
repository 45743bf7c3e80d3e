/*
 * Pairs a domain with its IPv4 hosts. It starts with an empty domain and an empty list, so isValid
 * stays false until both are filled.
 */
package com.cynorix.msdk.core.config;

import android.text.TextUtils;

import com.cynorix.msdk.core.network.IPHost;

import java.util.ArrayList;

public class DomainIPConfig {
  private ArrayList<IPHost> ipHosts;
  private String domain;

  public DomainIPConfig() {
    this.domain = "";
    this.ipHosts = new ArrayList();
  }

  public String getDomain() {
    return this.domain;
  }

  public ArrayList<IPHost> getIPHosts() {
    return this.ipHosts;
  }

  public boolean isValid() {
    return !TextUtils.isEmpty(this.domain) && this.ipHosts != null && this.ipHosts.size() > 0;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  /**
   * Accepts null; isValid allows for that case.
   */
  public void setIPs(ArrayList<IPHost> ipHosts) {
    this.ipHosts = ipHosts;
  }
}
