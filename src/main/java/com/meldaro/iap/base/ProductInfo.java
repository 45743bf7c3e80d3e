/*
 * Has setters only and no getters, so the values are read through serialization of the fields.
 * Renaming a field changes its key in the query result JSON.
 */
package com.meldaro.iap.base;

import java.io.Serializable;

/**
 * One store product as the game sees it; the field names are the JSON keys of the query result.
 * productPrice is in hundredths of the currency unit.
 */
public class ProductInfo implements Serializable {
    private String productName;
    private String productId;
    /**
     * Since the price is in hundredths of the unit, 4.99 in the store currency is stored as 499.
     */
    private int productPrice;
    /**
     * Holds the price as display text, next to the integer price used for amounts.
     */
    private String formatPrice;
    private String currency;
    private String desc;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public void setFormatPrice(String formatPrice) {
        this.formatPrice = formatPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
