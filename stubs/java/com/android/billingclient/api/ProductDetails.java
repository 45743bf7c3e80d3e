// Stand-in for Play Billing's ProductDetails (Play Billing is not served): one catalogue entry as
// the product API shows it, read from its JSON; a one-time product has one offer.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }

        public String getFormattedPrice() {
            return json.optString("price");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }
    }

    private final JSONObject json;

    ProductDetails(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails(json);
    }
}
