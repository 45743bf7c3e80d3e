/*
 * Callback for a query of recent purchase orders; it has no failure method, only the list on
 * success.
 */
package com.cynorix.msdk.bridge;

import java.util.List;

public interface RecentListCallback {
    void onQuerySuccess(List<PurchaseOrder> orders);
}
