/*
 * Holds an account's cancellation cool-down state and remaining period, and converts both to and
 * from JSON with Gson.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MSDKCDStatus implements Serializable, IToJson {

    @SerializedName("state")
    public int state;

    /**
     * The implicit no-arg constructor lets Gson run this initializer, so a JSON object without
     * period_left leaves it at 0.
     */
    @SerializedName("period_left")
    public int period_left = 0;

    //==============================================================================================

    public static MSDKCDStatus convertToObject(String json) {
        try {
            Gson gJsonUtil = new Gson();
            return gJsonUtil.fromJson(json, MSDKCDStatus.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toJson() {
        // Serializes under the snake_case keys state and period_left.
        return new Gson().toJson(this);
    }

    //==============================================================================================

    @Override
    public String toString() {
        return "MSDKCDStatus{" +
                "state=" + state +
                ", period_left=" + period_left +
                '}';
    }
}
