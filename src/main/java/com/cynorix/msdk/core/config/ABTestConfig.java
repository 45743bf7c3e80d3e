/*
 * Gson-mapped A/B test data. The SerializedName annotations bind the short JSON keys status, eid,
 * subid, st, et and days to these fields. Incoming JSON must therefore use those short keys, and
 * toJsonString writes them back out the same way. toString uses the Java field names instead, for
 * logs. ClientExt nests this object under its "ab_info" key.
 */
package com.cynorix.msdk.core.config;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ABTestConfig implements Serializable {
  @SerializedName("status")
  private int abtStatus;

  @SerializedName("eid")
  private int abtID;

  @SerializedName("subid")
  private String abtSubID;

  /**
   * Start and end are read as plain ints; nothing here checks their order or converts them.
   */
  @SerializedName("st")
  private int abtStartTime;

  @SerializedName("et")
  private int abtEndTime;

  @SerializedName("days")
  private int abtDays;

  public int getAbtDays() {
    return abtDays;
  }

  public int getAbtEndTime() {
    return abtEndTime;
  }

  public int getAbtID() {
    return abtID;
  }

  public int getAbtStartTime() {
    return abtStartTime;
  }

  public int getAbtStatus() {
    return abtStatus;
  }

  public String getAbtSubID() {
    return abtSubID;
  }

  public void setAbtDays(int abtDays) {
    this.abtDays = abtDays;
  }

  public void setAbtEndTime(int abtEndTime) {
    this.abtEndTime = abtEndTime;
  }

  public void setAbtID(int abtID) {
    this.abtID = abtID;
  }

  public void setAbtStartTime(int abtStartTime) {
    this.abtStartTime = abtStartTime;
  }

  public void setAbtStatus(int abtStatus) {
    this.abtStatus = abtStatus;
  }

  public void setAbtSubID(String abtSubID) {
    this.abtSubID = abtSubID;
  }

  public String toJsonString() {
    return new Gson().toJson(this);
  }

  /**
   * Prints the fields in a different order from their declaration, starting with the ID.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ABTestConfig{abtID=");
    sb.append(this.abtID);
    sb.append(", abtSubID='");
    sb.append(this.abtSubID);
    sb.append('\'');
    sb.append(", abtStatus=");
    sb.append(this.abtStatus);
    sb.append(", abtStartTime=");
    sb.append(this.abtStartTime);
    sb.append(", abtDays=");
    sb.append(this.abtDays);
    sb.append(", abtEndTime=");
    sb.append(this.abtEndTime);
    sb.append('}');
    return sb.toString();
  }
}
