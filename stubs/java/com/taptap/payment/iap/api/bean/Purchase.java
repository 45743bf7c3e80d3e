// Stand-in for TapTap IAP's Purchase (TapTap is not served): its order id and tokens.
package com.taptap.payment.iap.api.bean;

public class Purchase {
    private final String orderId;
    private final String orderToken;
    private final String purchaseToken;

    public Purchase(String orderId, String orderToken, String purchaseToken) {
        this.orderId = orderId;
        this.orderToken = orderToken;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderToken() {
        return orderToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
