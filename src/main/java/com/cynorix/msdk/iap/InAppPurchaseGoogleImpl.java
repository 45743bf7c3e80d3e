/*
 * Connects the SDK's in-app purchase proxy to Google Play billing. Requests to add, query,
 * purchase, consume or retry are passed to the GoogleBillingManager singleton. init() registers
 * this object as that manager's listener before building it. Billing results come back through the
 * listener callbacks. Each callback turns a result into up to three outputs: numeric events sent
 * to native code through InAppPurchaseManager.nativeInAppPurchaseEvent_Java, calls on the static
 * purchaseListener shared with the base class, and JSON messages to Unity. The productInfos list
 * is emptied and refilled by each query callback.
 */
package com.cynorix.msdk.iap;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynorix.msdk.UnityBridge;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;
import com.cynorix.msdk.tools.ActivityUtil;
import com.meldaro.iap.base.IInAppPurchase;
import com.meldaro.iap.base.InAppPurchaseBaseImpl;
import com.meldaro.iap.base.InAppPurchaseListener;
import com.meldaro.iap.base.ProductInfo;
import com.meldaro.iap.base.interfaces.PaymentInitResult;
import com.meldaro.iap.base.interfaces.PaymentQueryResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Payment-IAP implementation with Google billing sdk
 */
public class InAppPurchaseGoogleImpl extends InAppPurchaseBaseImpl implements IInAppPurchase, MSDKGoogleBillingListener {
    private static final String TAG = "InAppPurchaseGoogleImpl";

    /**
     * A single list object is reused across queries and handed to both the listener and
     * PaymentQueryResult. A later query therefore clears and refills a list that earlier receivers
     * still hold.
     */
    private List<ProductInfo> productInfos;

    /**
     * Keeps only the digits and dots of a formatted price and drops symbols, spaces, commas and
     * signs. For example "$1,299.00" becomes "1299.00". Null or empty input returns "".
     */
    private String processLocalPrice(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < origin.length(); i++) {
            if ('0' <= origin.charAt(i) && origin.charAt(i) <= '9' || origin.charAt(i) == '.') {
                builder.append(origin.charAt(i));
            }
        }
        return builder.toString();
    }

    @Override
    public void addSku(String sku) {
        GoogleBillingManager.getInstance().addSku(sku);
    }

    @Override
    public void consumeProduct(String sku) {
        GoogleBillingManager.getInstance().consumeProduct(sku);
    }

    @Override
    public void consumeProducts() {
        // Passes null instead of a specific sku. What null selects is decided inside
        // GoogleBillingManager.consumeProduct.
        GoogleBillingManager.getInstance().consumeProduct(null);
    }

    @Override
    public void init() {
        // The listener is set in the same chain before build, so setup, query and purchase results
        // from the manager reach this object. The activity comes from ActivityUtil, not from a
        // parameter.
        GoogleBillingManager.getInstance()
                .setMsdkGoogleBillingListener(this)
                .build(ActivityUtil.getInstance().getCurrentActivity());

    }

    @Override
    public void onBillingServiceDisconnected() {
        // Uses the same -100 tag as a setup failure, with sub tag 0 and a plain text message
        // instead of JSON.
        InAppPurchaseManager.nativeInAppPurchaseEvent_Java(-100, 0, "Service Disconnected");
    }

    @Override
    public void onConsumeSuccess(String sku) {
        //在Java层调用nativeInAppPurchaseEvent_Java,在C++层调用nativeInAppPurchaseEvent
        try {
            // Tag 400 matches AppStore_Event_ConsumePurchaseSucceeded in InAppPurchaseManager. Any
            // Throwable from the dispatch is swallowed, so it does not escape into the billing
            // callback.
            InAppPurchaseManager.nativeInAppPurchaseEvent_Java(400 // Event Tag
                    , 300 // Event Sub Tag
                    , sku); // Event Desc
        } catch (Throwable e) {
        }
    }

    @Override
    public void onError(GoogleBillingManager.GoogleBillingTag googleBillingTag, String desc) {
        // Routes through onFail with 5001 (Purchase_Code_UndefinedError) as the response code.
        onFail(googleBillingTag, InAppPurchaseManager.Purchase_Code_UndefinedError, desc);
    }

    @Override
    public void onFail(GoogleBillingManager.GoogleBillingTag googleBillingTag, int responseCode, String desc) {
        // The payload is {"Code": responseCode, "errorMsg": desc}. The catch is there because
        // JSONObject.put declares a checked JSONException.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Code", responseCode);
            jsonObject.put("errorMsg", desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseUtil.MSDKLogD(TAG, "onFail: " + googleBillingTag.TAG + " responseCode: " + responseCode + " desc: " + desc);
        // Each billing stage maps to a negative event tag: QUERY to -200, PURCHASE to -300, SETUP
        // to -100, COMSUME to -400. Any other tag is only logged. For example, PURCHASE with code
        // 7 sends (-300, 7, {"Code":7,"errorMsg":desc}).
        if (googleBillingTag == GoogleBillingManager.GoogleBillingTag.QUERY) {
            InAppPurchaseManager.nativeInAppPurchaseEvent_Java(-200, responseCode, jsonObject.toString());
        } else if (googleBillingTag == GoogleBillingManager.GoogleBillingTag.PURCHASE) {
            InAppPurchaseManager.nativeInAppPurchaseEvent_Java(-300, responseCode, jsonObject.toString());
        } else if (googleBillingTag == GoogleBillingManager.GoogleBillingTag.SETUP) {
            InAppPurchaseManager.nativeInAppPurchaseEvent_Java(-100, responseCode, jsonObject.toString());
        } else if (googleBillingTag == GoogleBillingManager.GoogleBillingTag.COMSUME) {
            InAppPurchaseManager.nativeInAppPurchaseEvent_Java(-400, responseCode, jsonObject.toString());
        }
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase, ProductDetails productDetails) {
        try {
            // 支付商品购买成功
            // 购买的商品
            if (purchase != null && purchase.getProducts().size() > 0) {
                String purco = purchase.getProducts().get(0);
                String localPrice = "";
                String localCurrency = "";
                if (productDetails != null) {
                    // Price and currency come from the one-time offer details. If those details
                    // are missing, the exception lands in the catch below and is reported as -300.
                    localPrice = processLocalPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    localCurrency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("signature", purchase.getSignature());
                jsonObject.put("sku", purco);

                jsonObject.put("timeStamp", String.valueOf(purchase.getPurchaseTime()));
                // 订单原始数据
                jsonObject.put("originalJson", purchase.getOriginalJson());
                jsonObject.put("developerPayload", purchase.getAccountIdentifiers().getObfuscatedAccountId() + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                jsonObject.put("orderId", purchase.getOrderId());
                jsonObject.put("localPrice", localPrice);
                jsonObject.put("localCurrency", localCurrency);
                BaseUtil.MSDKLogD(TAG, "onPurchaseSuccess: " + purchase.getAccountIdentifiers().getObfuscatedAccountId() + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                String result = jsonObject.toString();
                BaseUtil.MSDKLogD(TAG, "onPurchaseSuccess: " + result);
                // Both branches use tag 300. A state other than PURCHASED, such as pending, is
                // sent with sub tag -355 (AppStore_Event_PurchaseFailed_Purchase_State_Error) and
                // the same JSON.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    BaseUtil.MSDKLogD(TAG, "onPurchaseSuccess: purchased");
                    InAppPurchaseManager.nativeInAppPurchaseEvent_Java(300, 0, result);
                } else {
                    BaseUtil.MSDKLogD(TAG, "onPurchaseSuccess: failed");
                    InAppPurchaseManager.nativeInAppPurchaseEvent_Java(300, -355, result);
                }
            }
        } catch (Throwable e) {
            BaseUtil.MSDKLogD(TAG, "onPurchaseSuccess: exception");
            // Any failure while building or sending the result becomes a purchase failure event.
            // The exception text is the message and the sub tag is 0.
            InAppPurchaseManager.nativeInAppPurchaseEvent_Java(-300, 0, e.toString());
        }
    }

    @Override
    public void onQuerySkuSuccess(List<SkuDetails> skuDetailsList) {
        if (productInfos == null) {
            productInfos = new ArrayList<>();
        } else {
            productInfos.clear();
        }
        for (SkuDetails skuDetails : skuDetailsList) {
            ProductInfo productInfo = new ProductInfo();
            productInfo.setProductName(skuDetails.getTitle());
            productInfo.setProductId(skuDetails.getSku());
            // Converts micros to hundredths of the currency unit. For example 1,990,000 micros
            // (1.99) divided by 10000f gives 199.0, which rounds to 199.
            productInfo.setProductPrice(Math.round(skuDetails.getPriceAmountMicros() / 10000f));
            productInfo.setFormatPrice(skuDetails.getPrice());
            productInfo.setCurrency(skuDetails.getPriceCurrencyCode());
            productInfo.setDesc(skuDetails.getDescription());
            productInfos.add(productInfo);
        }
        // The shared static listener is told before Unity is messaged. Both receive the same list.
        if (InAppPurchaseBaseImpl.purchaseListener != null) {
            InAppPurchaseBaseImpl.purchaseListener.onQuerySuccess(productInfos);
        }
        PaymentQueryResult queryResult = new PaymentQueryResult();
        queryResult.status = 0;
        queryResult.errorMsg = "";
        queryResult.productsList = productInfos;
        String queryResultJson = queryResult.toJson();

        // Status 0 is sent even when the query returned no products.
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_PAYMENT, MSDK_UNITY_METHOD_PAYMENT_QUERY, queryResultJson);
    }

    @Override
    public void onQuerySuccess(List<ProductDetails> productDetailsList) {
        if (productInfos == null) {
            productInfos = new ArrayList<>();
        } else {
            productInfos.clear();
        }
        for (ProductDetails productDetails : productDetailsList) {
            ProductInfo productInfo = new ProductInfo();
            productInfo.setProductName(productDetails.getName());
            productInfo.setProductId(productDetails.getProductId());
            // Reads price fields from the one-time offer details, the same source
            // onPurchaseSuccess uses. Unlike that method, there is no surrounding catch here. The
            // division gives the same hundredths-of-unit value as onQuerySkuSuccess.
            productInfo.setProductPrice(Math.round(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 10000f));
            productInfo.setFormatPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            productInfo.setCurrency(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            productInfo.setDesc(productDetails.getDescription());
            productInfos.add(productInfo);
        }
        if (InAppPurchaseBaseImpl.purchaseListener != null) {
            InAppPurchaseBaseImpl.purchaseListener.onQuerySuccess(productInfos);
        }
        PaymentQueryResult queryResult = new PaymentQueryResult();
        queryResult.status = 0;
        queryResult.errorMsg = "";
        queryResult.productsList = productInfos;
        String queryResultJson = queryResult.toJson();

        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_PAYMENT, MSDK_UNITY_METHOD_PAYMENT_QUERY, queryResultJson);
    }

    @Override
    public void onSetupFailed(String desc) {
        // A setup failure is reported in four places: listener.onError with 1001, a Unity init
        // message with status 1001, native event -100 with sub tag 0, and the end of the
        // "MSDKInitPayment" trace started in InAppPurchaseManager.initIAP.
        if (InAppPurchaseBaseImpl.purchaseListener != null) {
            InAppPurchaseBaseImpl.purchaseListener.onError(InAppPurchaseManager.Purchase_Code_BillingNotSupport, desc);
        }
        PaymentInitResult initResult = new PaymentInitResult();
        initResult.res = desc;
        initResult.status = InAppPurchaseManager.Purchase_Code_BillingNotSupport;

        String initResultJson = initResult.toJson();
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_PAYMENT, MSDK_UNITY_METHOD_PAYMENT_INIT, initResultJson);

        InAppPurchaseManager.nativeInAppPurchaseEvent_Java(-100, 0, desc);
        // Trace and log errors are swallowed so they cannot stop the failure report, which has
        // already been sent.
        try {
            MSDKTrace.getInstance().endTrace("MSDKInitPayment", false);
            XLogger.d("iap_billing_setup", "failed");
        } catch (Exception e) {

        }
    }

    @Override
    public void onSetupSuccess() {
        if (InAppPurchaseBaseImpl.purchaseListener != null) {
            InAppPurchaseBaseImpl.purchaseListener.onInitSuccess();
        }
        PaymentInitResult initResult = new PaymentInitResult();
        initResult.res = "success";
        initResult.status = 0;
        String initResultJson = initResult.toJson();
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_PAYMENT, MSDK_UNITY_METHOD_PAYMENT_INIT, initResultJson);

        // Tag 100 matches AppStore_Event_BillingSupported. The trace below closes the span opened
        // by initIAP, with a success flag.
        InAppPurchaseManager.nativeInAppPurchaseEvent_Java(100, 0, "");
        try {
            MSDKTrace.getInstance().endTrace("MSDKInitPayment", true);
            XLogger.d("iap_billing_setup", "success");
        } catch (Exception e) {

        }
    }

    @Override
    public void purchase(Activity activity, String sku, String developerPayload) {
        // The activity argument is not used. The purchase runs on ActivityUtil's current activity.
        GoogleBillingManager.getInstance().purchase(ActivityUtil.getInstance().getCurrentActivity(), sku, developerPayload);
    }

    @Override
    public void queryProducts() {
        GoogleBillingManager.getInstance().queryProducts();
    }

    @Override
    public void retryPurchase() {
        GoogleBillingManager.getInstance().retryPurchase();
    }

    @Override
    public void setListener(InAppPurchaseListener purchaseListener) {
        // Writes the static field on InAppPurchaseBaseImpl. It is shared by every instance and
        // also read by InAppPurchaseManager.Iab_purchaseCallback.
        InAppPurchaseBaseImpl.purchaseListener = purchaseListener;
    }
}
