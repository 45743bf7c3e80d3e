/*
 * Static fields shared by all purchase implementations; they are read and written directly, with
 * no accessors.
 */
package com.meldaro.iap.base;

import com.cynorix.msdk.iap.GoogleBillingManager;

/**
 * Shared state of every purchase implementation: the game's listener and the Unity object and
 * methods that the payment results go to.
 */
public class InAppPurchaseBaseImpl {
    /**
     * There is only one listener, so setting it replaces any earlier one for every implementation.
     */
    public static InAppPurchaseListener purchaseListener;

    /**
     * These values are copied once when the class loads; reassigning them does not change the
     * GoogleBillingManager constants.
     */
    public static String MSDK_UNITY_GB_PAYMENT = GoogleBillingManager.MSDK_UNITY_GB_PAYMENT;
    public static String MSDK_UNITY_METHOD_PAYMENT_INIT = GoogleBillingManager.MSDK_UNITY_METHOD_PAYMENT_INIT;
    public static String MSDK_UNITY_METHOD_PAYMENT_QUERY = GoogleBillingManager.MSDK_UNITY_METHOD_PAYMENT_QUERY;
    public static String MSDK_UNITY_METHOD_PAYMENT_BUY = GoogleBillingManager.MSDK_UNITY_METHOD_PAYMENT_BUY;
}
