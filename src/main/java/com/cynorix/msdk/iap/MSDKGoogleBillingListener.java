/*
 * There are two query callbacks: one for product details and one for the older SKU details. onFail
 * carries the billing response code, while onError has only a description; both name the step that
 * failed with a GoogleBillingTag.
 */
package com.cynorix.msdk.iap;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * What a billing manager reports back: setup, queries, purchases, consumption and failures tagged
 * with the phase they happened in.
 */
public interface MSDKGoogleBillingListener {
    void onSetupSuccess();

    void onSetupFailed(String desc);

    void onBillingServiceDisconnected();

    void onPurchaseSuccess(Purchase purchase, ProductDetails productDetails);

    void onQuerySuccess(List<ProductDetails> productDetailsList);

    void onQuerySkuSuccess(List<SkuDetails> skuDetailsList);

    void onConsumeSuccess(String sku);

    void onFail(GoogleBillingManager.GoogleBillingTag googleBillingTag, int responseCode, String desc);

    void onError(GoogleBillingManager.GoogleBillingTag googleBillingTag, String desc);
}
