// Stand-in for TapTap IAP's ProductDetails (TapTap is not served): a product id of its catalogue.
package com.taptap.payment.iap.api.bean;

public class ProductDetails {
    final String productId;

    public ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
