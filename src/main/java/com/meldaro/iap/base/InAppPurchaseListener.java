/*
 * The game gets these callbacks alongside the Unity messages.
 */
package com.meldaro.iap.base;

import java.util.List;

/**
 * What the game hears of the payment module besides the Unity messages: init, query, purchase and
 * every error with its code.
 */
public interface InAppPurchaseListener {
    void onInitSuccess();

    void onError(int code, String msg);

    /**
     * Receives the store products found by a query, each as a ProductInfo.
     */
    void onQuerySuccess(List<ProductInfo> productInfos);

    void onPurchaseSuccess(String orderId);
}
