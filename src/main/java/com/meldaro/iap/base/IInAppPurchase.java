/*
 * Operations an in-app purchase implementation must provide, from setup and purchase through
 * consumption, SKU registration and setting a listener.
 */
package com.meldaro.iap.base;

import android.app.Activity;

public interface IInAppPurchase {
     void init();
     void purchase(Activity activity, String productId, String accountId);
     void queryProducts();
     void retryPurchase();
     void consumeProducts();
     void consumeProduct(String productId);
     void addSku(String sku);
     void setListener(InAppPurchaseListener listener);
}
