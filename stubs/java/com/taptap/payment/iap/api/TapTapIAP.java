// Stand-in for TapTap IAP's TapTapIAP client (TapTap is not served and billing is not rebuilt).
// It answers unpaid: a query finds the ids of the billing stand-in's catalogue
// (billingstub.PlayStore) and leaves the rest unfetched, a purchase flow ends with the user
// cancelling, and finishing a purchase finds none owned.
package com.taptap.payment.iap.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import billingstub.PlayStore;

import com.taptap.payment.iap.api.bean.ProductDetails;
import com.taptap.payment.iap.api.bean.Purchase;
import com.taptap.payment.protocol.bean.TapPaymentResponseCode;
import com.taptap.payment.protocol.bean.TapPaymentResult;

import java.util.ArrayList;
import java.util.List;

public class TapTapIAP {
    public interface FinishPurchaseResponseListener {
        void onFinishPurchaseResponse(TapPaymentResult result, Purchase purchase);
    }

    public static class Builder {
        public TapTapIAP build() {
            return new TapTapIAP();
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public static Builder newBuilder() {
        return new Builder();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        List<String> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (PlayStore.details(product.productId) != null) {
                found.add(new ProductDetails(product.productId));
            } else {
                unfetched.add(product.productId);
            }
        }
        main.post(() -> listener.onProductDetailsResponse(new TapPaymentResult(TapPaymentResponseCode.OK, ""), found, unfetched));
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params, PurchaseUpdatedListener listener) {
        // Ignores the activity and params and never shows a payment screen, while TapTap's client
        // opens its checkout.
        main.post(() -> listener.onPurchaseUpdated(
                new TapPaymentResult(TapPaymentResponseCode.USER_CANCELED, "User canceled the purchase."), null));
    }

    public void finishPurchaseAsync(FinishPurchaseParams params, FinishPurchaseResponseListener listener) {
        main.post(() -> listener.onFinishPurchaseResponse(
                new TapPaymentResult(TapPaymentResponseCode.ITEM_NOT_OWNED, "Purchase is not owned."), null));
    }
}
