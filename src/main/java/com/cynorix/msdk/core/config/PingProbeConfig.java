/*
 * Holds the ping probes to run. It counts as valid only when the list is non-null and non-empty,
 * so a new instance stays invalid until setPingProbes supplies probes.
 */
package com.cynorix.msdk.core.config;

import com.cynorix.msdk.core.network.PingProbe;

import java.util.ArrayList;

public class PingProbeConfig {
   private ArrayList<PingProbe> pingProbes;
   
      public PingProbeConfig() {
          this.pingProbes = new ArrayList();
      }
   
      public ArrayList<PingProbe> getPingProbes() {
          return this.pingProbes;
      }
   
      public boolean isValid() {
          return this.pingProbes != null && this.pingProbes.size() > 0;
      }
   
      public void setPingProbes(ArrayList<PingProbe> pingProbes) {
          this.pingProbes = pingProbes;
      }
}
