/*
 * Wraps the TapTap IAP client in a lazily created singleton for querying in-app products and
 * launching a purchase. The constructor loads the native MSDK library and opens the same
 * MSDK_PURCHASE_ORDER preferences that uploadReceipt reads. build must be called before
 * queryProducts or launchBilling, since both dereference the client it creates. SKUs registered
 * through addSku are queried as "inapp" products, and query failures go to the listener set by
 * setMsdkGoogleBillingListener. A successful purchase from launchBilling is then finished with its
 * order id and tokens.
 */
package com.cynorix.msdk.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;
import com.cynorix.msdk.tools.ActivityUtil;
import com.taptap.payment.iap.api.BillingFlowParams;
import com.taptap.payment.iap.api.FinishPurchaseParams;
import com.taptap.payment.iap.api.ProductDetailsResponseListener;
import com.taptap.payment.iap.api.PurchaseUpdatedListener;
import com.taptap.payment.iap.api.QueryProductDetailsParams;
import com.taptap.payment.iap.api.TapTapIAP;
import com.taptap.payment.iap.api.bean.ProductDetails;
import com.taptap.payment.iap.api.bean.Purchase;
import com.taptap.payment.protocol.bean.TapPaymentResponseCode;
import com.taptap.payment.protocol.bean.TapPaymentResult;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;

import java.util.ArrayList;
import java.util.List;

public class TapBillingManager {

    private static final String TAG = "TapBillingManager";

    private List<String> mSkuList = new ArrayList<>();

    private SharedPreferences mPreference;

    /**
     * Runs on the first getInstance and needs a current activity; any failure is only logged.
     * Because both steps share one try, a failed library load also leaves mPreference null.
     */
    private TapBillingManager() {
        try {
            System.loadLibrary("MSDK");
            mPreference = ActivityUtil.getInstance().getCurrentActivity().getSharedPreferences("MSDK_PURCHASE_ORDER", Context.MODE_PRIVATE);
        } catch (Throwable t) {
            BaseUtil.MSDKLogE(TAG, "loadLibrary, MSDK, Throwable: " + t.toString());
        }
    }

    /**
     * The JVM initializes INSTANCE on first access to this holder class, giving lazy, thread-safe
     * creation without explicit locking.
     */
    private static class InstanceHolder {
        private static TapBillingManager INSTANCE = new TapBillingManager();
    }

    public static TapBillingManager getInstance() {
        return TapBillingManager.InstanceHolder.INSTANCE;
    }

    /**
     * A linear scan skips duplicates, so mSkuList keeps insertion order with each SKU once, and
     * that order is the order of the query.
     */
    public void addSku(String sku) {
        for (String item : mSkuList) {
            if (sku.equals(item)) {
                return;
            }
        }
        BaseUtil.MSDKLogD(TAG, "addSku: " + sku);
        mSkuList.add(sku);
    }

   private TapTapIAP  tapTapIAP;
    /**
     * Double-checked under the instance lock, so the SDK is initialized and the client built once;
     * later calls return this unchanged.
     */
    public TapBillingManager build(Activity activity) {
        if (tapTapIAP == null) {
            synchronized (TapBillingManager.this) {
                if (tapTapIAP == null) {
                    TapTapSdkOptions tapSdkOptions = new TapTapSdkOptions("YOUR_TAPTAP_CLIENT_ID", "YOUR_TAPTAP_CLIENT_TOKEN", 1, "", "", false, false, null, null, false);
                    TapTapSdk.init(BaseUtil.getDefaultActivity(), tapSdkOptions);
                    tapTapIAP=TapTapIAP.newBuilder().build();
                }
            }
        }
        return this;
    }

    public void queryProducts() {
        // With no registered SKUs nothing is queried and the listener is never called.
        if (mSkuList == null || mSkuList.size() <= 0) {
            return;
        }
        XLogger.d("iap_query_products","start query");
        List<QueryProductDetailsParams.Product> products=new ArrayList<>();
        for(String sku:mSkuList) {
            products.add(                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType("inapp")
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        tapTapIAP.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(TapPaymentResult tapPaymentResult, List<ProductDetails> productDetailsList, List<String> unfetchedProductList) {
                // The else branch reports QUERY with code 2001 and the response code followed
                // directly by the debug message, e.g. code 3 with message "x" gives "3x". With no
                // listener set, a failure is neither reported nor logged.
                if(tapPaymentResult.getResponseCode()==TapPaymentResponseCode.OK&&productDetailsList!=null){
                if(msdkGoogleBillingListener!=null) {
                    XLogger.d("iap_query_products","query success");

                }
                }else {
                    if (msdkGoogleBillingListener != null) {
                        msdkGoogleBillingListener.onFail(GoogleBillingManager.GoogleBillingTag.QUERY, 2001,
                                String.valueOf(tapPaymentResult.getResponseCode()) + tapPaymentResult.getDebugMessage());
                        XLogger.d("iap_query_products","query failed, result code: " +  String.valueOf(tapPaymentResult.getResponseCode())
                                + "result msg: " + tapPaymentResult.getDebugMessage());
                    }
                }

            }

        });

    }

    public void queryProducts(String productID,MQueryProductDetailListener mQueryProductDetailListener){

    }
    private MSDKGoogleBillingListener msdkGoogleBillingListener;

    public TapBillingManager setMsdkGoogleBillingListener(MSDKGoogleBillingListener msdkGoogleBillingListener) {
        this.msdkGoogleBillingListener = msdkGoogleBillingListener;
        return this;
    }

    public void launchBilling(ProductDetails productDetails){
        BillingFlowParams.ProductDetailsParams productDetailsParams=BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
        BillingFlowParams billingFlowParams=BillingFlowParams.newBuilder().setProductDetailsParams(productDetailsParams).setObfuscatedAccountId("xxx").build();
        tapTapIAP.launchBillingFlow(BaseUtil.getDefaultActivity(), billingFlowParams, new PurchaseUpdatedListener() {
            @Override
            public void onPurchaseUpdated(TapPaymentResult tapPaymentResult, Purchase purchase) {
                // Any other result, or a null purchase, is ignored; the result of finishing is
                // also ignored.
                if(tapPaymentResult.getResponseCode()==TapPaymentResponseCode.OK&&purchase!=null) {
                    Log.i(TAG, "onPurchaseUpdated: "+ purchase.getOrderId());
                    FinishPurchaseParams finishPurchaseParams = FinishPurchaseParams.newBuilder().setId(purchase.getOrderId()).setOrderToken(purchase.getOrderToken()).setPurchaseToken(purchase.getPurchaseToken()).build();
                    tapTapIAP.finishPurchaseAsync(finishPurchaseParams, (finishResult, finishedPurchase) -> {
                    });
                }
            }
        });
    }

    public void retryPurchase() {
        BaseUtil.MSDKLogD(TAG, "GoogleBillingManager retry purchase");

    }


}
