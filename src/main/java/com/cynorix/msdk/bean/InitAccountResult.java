/*
 * Carries the account from the DID request as three strings and turns them into JSON with Gson;
 * the fields are public and the constructor only assigns them.
 */
package com.cynorix.msdk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Sent to Unity's OnCallbackInitDidAccount: the account the DID request handed back.
 */
public class InitAccountResult implements Serializable {
    public String accountId;
    public String token;
    public String epoch;

    public InitAccountResult(String accountId, String token, String epoch) {
        this.accountId = accountId;
        this.token = token;
        this.epoch = epoch;
    }

    public String toJson() {
        // Keys follow the field names: accountId, token and epoch; with Gson's default settings, a
        // null field is left out.
        return new Gson().toJson(this);
    }
}
