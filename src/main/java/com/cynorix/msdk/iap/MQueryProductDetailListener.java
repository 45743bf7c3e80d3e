/*
 * Reports the product details found for one product before it is bought.
 */
package com.cynorix.msdk.iap;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Result of a single-product query made before a purchase.
 */
public interface MQueryProductDetailListener {
    void onQuerySuccess(List<ProductDetails> list);

    void onQueryFailed();
}
