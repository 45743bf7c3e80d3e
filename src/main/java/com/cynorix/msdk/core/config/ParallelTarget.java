/*
 * Holds one host with its candidate targets and a type string. isDomain, isIPV4 and isIPV6 match
 * that string exactly against the lowercase words domain, ipv4 and ipv6, so any other value
 * matches none of them.
 */
package com.cynorix.msdk.core.config;

import java.util.ArrayList;

public class ParallelTarget {
   public String paralletHost;
      public String paralletType;
      public ArrayList<String> paralletTarget;
   
      public ParallelTarget(String paralletHost, ArrayList<String> paralletTarget, String paralletType) {
          // The new empty list is replaced at once by the argument, so passing null leaves the
          // field null.
          this.paralletTarget = new ArrayList();
          this.paralletHost = paralletHost;
          this.paralletTarget = paralletTarget;
          this.paralletType = paralletType;
      }
   
      // Picks a target based on the current time; returns "" when there are none
      public String getRandomIP() {
          if (this.paralletTarget == null || this.paralletTarget.size() <= 0) {
              return "";
          } else {
              int size = this.paralletTarget.size();
              // With three targets and a clock reading ending in 1234 ms, 1234 % 3 = 1, which
              // picks the second target. Calls within the same millisecond return the same target.
              long index = System.currentTimeMillis() % size;
              return this.paralletTarget.get((int)index);
          }
      }
   
      public boolean isDomain() {
          return "domain".equals(this.paralletType);
      }
   
      public boolean isIPV4() {
          return "ipv4".equals(this.paralletType);
      }
   
      public boolean isIPV6() {
          return "ipv6".equals(this.paralletType);
      }
   
      public String toString() {
          StringBuilder sb = new StringBuilder();
          sb.append("ParallelTarget{paralletHost='");
          sb.append(this.paralletHost);
          sb.append('\'');
          sb.append(", paralletTarget=");
          sb.append(this.paralletTarget);
          sb.append(", paralletType='");
          sb.append(this.paralletType);
          sb.append('\'');
          sb.append('}');
          return sb.toString();
      }
}
