/*
 * Holds a query's status, error message and list of ProductInfo, and serializes all three to JSON
 * with Gson, the list as a JSON array.
 */
package com.meldaro.iap.base.interfaces;

import com.google.gson.Gson;
import com.meldaro.iap.base.ProductInfo;

import java.io.Serializable;
import java.util.List;

public class PaymentQueryResult implements Serializable {
    public int status;
    public String errorMsg;
    public List<ProductInfo> productsList;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
