/*
 * An account result that Gson writes out in full, including the nested msdkAccount; by Gson's
 * default, null fields are left out.
 */
package com.cynorix.msdk.account.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class MSDKAccountResult implements Serializable, IToJson {
    public int resultCode;
    public String resultMessage;
    public MSDKAccount msdkAccount;

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
