/*
 * Bundles the DID with the account id and token into one object for a single JSON message.
 */
package com.cynorix.msdk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Sent to Unity's OnCallbackRequestDidAccount when the DID and account race ends.
 */
public class MSDKDidAccount implements Serializable {
    public String did;
    public String accountId;
    public String token;

    public MSDKDidAccount(String did, String accountId, String token) {
        this.did = did;
        this.accountId = accountId;
        this.token = token;
    }

    public String toJson() {
        // Produces the keys did, accountId and token; with Gson's default settings, any null among
        // them is omitted.
        return new Gson().toJson(this);
    }
}
