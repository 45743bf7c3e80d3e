/*
 * Plain status result, a code and a message, serialized to JSON with Gson for callbacks that carry
 * no other data.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class MSDKNormalCallbackResult implements Serializable, IToJson {
    public int resultCode;
    public String resultMessage;

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
