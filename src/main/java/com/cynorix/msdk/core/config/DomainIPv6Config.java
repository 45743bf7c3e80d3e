/*
 * Pairs a domain with its IPv6 hosts. Both start empty, so isValid stays false until a domain and
 * at least one host are set.
 */
package com.cynorix.msdk.core.config;

import android.text.TextUtils;

import com.cynorix.msdk.core.network.IPv6Host;

import java.util.ArrayList;

public class DomainIPv6Config {
   private ArrayList<IPv6Host> ipv6Hosts;
      private String domain;
   
      public DomainIPv6Config() {
          this.domain = "";
          this.ipv6Hosts = new ArrayList();
      }
   
      public String getDomain() {
          return this.domain;
      }
   
      /**
       * Returns the stored list itself, so changes a caller makes to it also change what isValid
       * sees.
       */
      public ArrayList<IPv6Host> getIPHosts() {
          return this.ipv6Hosts;
      }
   
      public boolean isValid() {
          return !TextUtils.isEmpty(this.domain) && this.ipv6Hosts != null && this.ipv6Hosts.size() > 0;
      }
   
      public void setDomain(String domain) {
          this.domain = domain;
      }
   
      public void setIPs(ArrayList<IPv6Host> ipv6Hosts) {
          this.ipv6Hosts = ipv6Hosts;
      }
}
