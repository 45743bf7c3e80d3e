/*
 * Carries an account transfer code with its status and expiry, parsed from JSON by Gson;
 * convertToObject returns null on any parse failure.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 账号转移码 Bean
 */
public class MSDKAccountTransferCode implements Serializable {

    /**
     * Each field reads either the camelCase name or the snake_case alternate, and Gson writes the
     * camelCase form.
     */
    @SerializedName(value = "transferCode", alternate = {"transfer_code"})
    public String transferCode; //TCode code

    @SerializedName(value = "transferCodeStatus", alternate = {"code_status"})
    public int transferCodeStatus; //TCode Status

    /**
     * Stays 0 when the key is absent, which is also the value the transfer-code event records for
     * a null bean.
     */
    @SerializedName(value = "transferCodeExpirationTime", alternate = {"expiration_time"})
    public int transferCodeExpirationTime; // TCode ExpirationTime

    //==============================================================================================

    public static MSDKAccountTransferCode convertToObject(String json) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, MSDKAccountTransferCode.class);
        } catch (Exception e) {
            return null;
        }
    }

    //==============================================================================================

    @Override
    public String toString() {
        // The int fields are wrapped in quotes in this text, unlike the toString output of the
        // other beans.
        return "MSDKTransferCode{" +
                "transferCode='" + transferCode + '\'' +
                ", transferCodeStatus='" + transferCodeStatus + '\'' +
                ", transferCodeExpirationTime='" + transferCodeExpirationTime + '\'' +
                '}';
    }
}
