/*
 * Holds a purchase's status, order id and response text, and turns all three into JSON with Gson.
 */
package com.meldaro.iap.base.interfaces;

import com.google.gson.Gson;

import java.io.Serializable;

public class PaymentBuyResult implements Serializable {
    public int status;
    public String orderId;
    public String res;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
