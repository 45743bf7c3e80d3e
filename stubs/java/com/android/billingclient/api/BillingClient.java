// Stand-in for Play Billing's BillingClient (Play Billing is not served and billing is not
// rebuilt): a client of the billing stand-in's store (billingstub.PlayStore). It connects, queries
// the store's catalogue (ids the store lacks are left out), lists owned purchases, runs a purchase
// flow (unpaid, unless a test set the next one paid) and consumes; every answer comes back on the
// main thread, as Play Billing's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billingstub.PlayStore;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("Please provide a valid Context and PurchasesUpdatedListener.");
            }
            return new BillingClient(context, listener);
        }
    }

    private static final BillingResult DISCONNECTED =
            new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        PlayStore.connect(() -> {
            ready = false;
            main.post(listener::onBillingServiceDisconnected);
        });
        main.post(() -> listener.onBillingSetupFinished(OK));
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return DISCONNECTED;
        }
        // "fff" is the product-details feature, which a current Play Store supports.
        return FeatureType.SUBSCRIPTIONS.equals(feature) || "fff".equals(feature) ? OK
                : new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown feature " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        try {
            for (QueryProductDetailsParams.Product product : params.productList) {
                String details = PlayStore.details(product.productId);
                if (details != null) {
                    found.add(new ProductDetails(details));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        boolean connected = ready;
        main.post(() -> listener.onProductDetailsResponse(connected ? OK : DISCONNECTED, connected ? found : null));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                String details = PlayStore.details(sku);
                if (details != null) {
                    found.add(new SkuDetails(details));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        boolean connected = ready;
        main.post(() -> listener.onSkuDetailsResponse(connected ? OK : DISCONNECTED, connected ? found : null));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        boolean connected = ready;
        List<Purchase> owned = connected ? PlayStore.owned() : new ArrayList<>();
        main.post(() -> listener.onQueryPurchasesResponse(connected ? OK : DISCONNECTED, owned));
    }

    /** Starts the flow; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return DISCONNECTED;
        }
        List<Purchase> purchases = new ArrayList<>();
        BillingResult result;
        try {
            result = PlayStore.buy(context.getPackageName(), params.productId, params.obfuscatedAccountId,
                    params.obfuscatedProfileId, purchases);
        } catch (Exception e) {
            result = new BillingResult(BillingResponseCode.ERROR, String.valueOf(e));
        }
        BillingResult outcome = result;
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases.isEmpty() ? null : purchases));
        return OK;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = !ready ? DISCONNECTED : PlayStore.consume(params.purchaseToken) ? OK
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        main.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }
}
