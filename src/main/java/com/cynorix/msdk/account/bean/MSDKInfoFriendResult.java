/*
 * Groups a third-party friend list with the platform name and a result code and message, and
 * converts them to and from JSON through Gson.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MSDKInfoFriendResult implements Serializable, IToJson {

    /**
     * Reads either friends or list from JSON, but writes friends.
     */
    @SerializedName(value = "friends", alternate = {"list"})
    public MSDKInfoFriend[] friends;            //Third Party friend info list

    /**
     * These three fields carry no annotation, so their Java names are used as the JSON keys.
     */
    public String thirdParty;                   //Third Party type

    public int resultCode;                      //Third Party friend result code

    public String resultMessage;                //Third Party friend result message

    //==============================================================================================

    public static MSDKInfoFriendResult convertToObject(String json) {
        // Returns null on malformed JSON or a null input.
        try {
            Gson gJsonUtil = new Gson();
            return gJsonUtil.fromJson(json, MSDKInfoFriendResult.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    //==============================================================================================

}
