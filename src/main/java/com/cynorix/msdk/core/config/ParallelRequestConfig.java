/*
 * Holds the settings for parallel requests: a target list, a version string, an interval and a
 * heartbeat time. The interval starts at 300 and the heartbeat starts at 0 unless their setters
 * are called.
 */
package com.cynorix.msdk.core.config;

import java.util.ArrayList;

public class ParallelRequestConfig {
  private ArrayList<ParallelTarget> parallelTargets;
  private String parallelVersion;
  /**
   * The 300 default applies only until setParallelIntervalTime replaces it.
   */
  private int parallelIntervalTime = 300;
  private int parallelHeartBeatTime;

  public ParallelRequestConfig() {
    this.parallelTargets = new ArrayList();
  }

  public int getParallelHeartBeatTime() {
    return this.parallelHeartBeatTime;
  }

  public int getParallelIntervalTime() {
    return this.parallelIntervalTime;
  }

  public ArrayList<ParallelTarget> getParallelTargets() {
    return this.parallelTargets;
  }

  public String getParallelVersion() {
    return this.parallelVersion;
  }

  /**
   * Only the exact string "2" passes. A null or any other version fails no matter what targets are
   * present.
   */
  public boolean isValid() {
    return "2".equals(this.parallelVersion);
  }

  public void setParallelHeartBeatTime(int parallelHeartBeatTime) {
    this.parallelHeartBeatTime = parallelHeartBeatTime;
  }

  public void setParallelIntervalTime(int parallelIntervalTime) {
    this.parallelIntervalTime = parallelIntervalTime;
  }

  public void setParallelTargets(ArrayList<ParallelTarget> parallelTargets) {
    this.parallelTargets = parallelTargets;
  }

  public void setParallelVersion(String parallelVersion) {
    this.parallelVersion = parallelVersion;
  }
}
