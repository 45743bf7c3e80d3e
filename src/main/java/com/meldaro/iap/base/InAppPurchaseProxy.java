/*
 * Forwards every IInAppPurchase call, with the same arguments, to the implementation passed to its
 * constructor. It keeps no state and adds no logic of its own.
 */
package com.meldaro.iap.base;

import android.app.Activity;

public class InAppPurchaseProxy implements IInAppPurchase {

    /**
     * Fixed at construction. A null argument is accepted, and every forwarded call then throws a
     * NullPointerException.
     */
    private IInAppPurchase inAppPurchase;

    public InAppPurchaseProxy(IInAppPurchase purchase){
        this.inAppPurchase = purchase;
    }

    @Override
    public void init() {
        inAppPurchase.init();
    }

    @Override
    public void purchase(Activity activity, String productId, String accountId) {
        inAppPurchase.purchase(activity, productId, accountId);
    }

    @Override
    public void queryProducts() {
        inAppPurchase.queryProducts();
    }

    @Override
    public void retryPurchase() {
        inAppPurchase.retryPurchase();
    }

    @Override
    public void consumeProducts() {
        inAppPurchase.consumeProducts();
    }

    @Override
    public void consumeProduct(String productId) {
        inAppPurchase.consumeProduct(productId);
    }

    @Override
    public void addSku(String sku) {
        inAppPurchase.addSku(sku);
    }

    @Override
    public void setListener(InAppPurchaseListener listener) {
        // The listener goes straight to the wrapped object, so callbacks come from it and never
        // pass through the proxy.
        inAppPurchase.setListener(listener);
    }
}
