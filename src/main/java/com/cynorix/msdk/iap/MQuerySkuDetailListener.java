/*
 * Reports the SKU details found for one legacy SKU before it is bought.
 */
package com.cynorix.msdk.iap;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Result of a single-SKU query made before a purchase.
 */
public interface MQuerySkuDetailListener {
    void onQuerySuccess(List<SkuDetails> list);

    void onQueryFailed();
}
