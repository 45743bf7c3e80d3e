/*
 * Wraps the A/B test data under "ab_info" and an instance ID under "firebase_app_instance_id".
 * toJsonString lets Gson nest ABTestConfig using its own short keys.
 */
package com.cynorix.msdk.core.config;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientExt implements Serializable {
  @SerializedName("ab_info")
  private ABTestConfig abTestConfig;

  @SerializedName("firebase_app_instance_id")
  private String firebaseAppInstanceID;

  public ABTestConfig getAbTestConfig() {
    return abTestConfig;
  }

  public String getFirebaseAppInstanceID() {
    return firebaseAppInstanceID;
  }

  public void setAbTestConfig(ABTestConfig abTestConfig) {
    this.abTestConfig = abTestConfig;
  }

  public void setFirebaseAppInstanceID(String firebaseAppInstanceID) {
    this.firebaseAppInstanceID = firebaseAppInstanceID;
  }

  public String toJsonString() {
    return new Gson().toJson(this);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ClientExt{abTestConfig=");
    // Appends ABTestConfig.toString, or null when no test data is set.
    sb.append(abTestConfig);
    sb.append(", firebaseAppInstanceID='");
    sb.append(firebaseAppInstanceID);
    sb.append('\'');
    sb.append('}');
    return sb.toString();
  }
}
