// Stand-in for TapTap IAP's FinishPurchaseParams (TapTap is not served): the purchase to finish.
package com.taptap.payment.iap.api;

public class FinishPurchaseParams {
    final String purchaseToken;

    private FinishPurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        /**
         * The id and the order token are ignored and only the purchase token is kept, while
         * TapTap's builder keeps all three.
         */
        public Builder setId(String id) {
            return this;
        }

        public Builder setOrderToken(String orderToken) {
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public FinishPurchaseParams build() {
            return new FinishPurchaseParams(purchaseToken);
        }
    }
}
