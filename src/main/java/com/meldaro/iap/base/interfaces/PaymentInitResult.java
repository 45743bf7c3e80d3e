/*
 * Holds a status and a response text and serializes both to JSON through Gson.
 */
package com.meldaro.iap.base.interfaces;

import com.google.gson.Gson;

import java.io.Serializable;

public class PaymentInitResult implements Serializable {
    public String res;
    public int status;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
