/*
 * Wraps a Google Play BillingClient as a single shared manager that connects to the store, looks
 * up in-app products, launches purchases and consumes completed purchases. Each result goes to one
 * MSDKGoogleBillingListener, set through setMsdkGoogleBillingListener. That listener gets setup,
 * query, purchase, consume, error and failure callbacks with GoogleBillingTag values and numeric
 * codes. Callers must call build with an Activity before the query, purchase and consume methods,
 * because those use the client without a null check. Product IDs registered with addSku drive the
 * bulk queries. Details fetched one product at a time are cached so purchase callbacks can be
 * paired with them. When purchase is called, the player fields from MSDKUserInfoManager are saved
 * in SharedPreferences under the developer payload string.
 */
package com.cynorix.msdk.iap;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cynorix.msdk.MSDKUserInfoManager;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;
import com.cynorix.msdk.tools.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GoogleBillingManager
{

    /**
     * Initialization-on-demand holder: the JVM runs the private constructor only when getInstance
     * first touches this class, and class loading guarantees that happens once across threads.
     */
    private static class InstanceHolder
    {
        private static GoogleBillingManager INSTANCE = new GoogleBillingManager();
    }

    /**
     * The first call runs the constructor, which reads the current Activity from ActivityUtil to
     * open preferences, so an Activity must already be current at that moment for purchase
     * payloads to be saved.
     */
    public static GoogleBillingManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    public static String MSDK_UNITY_METHOD_PAYMENT_INIT = "OnCallbackPaymentInit";
    public static String MSDK_UNITY_GB_PAYMENT = "MSDKPaymentManager";
    public static String MSDK_UNITY_METHOD_PAYMENT_QUERY = "OnCallbackPaymentQuery";
    public static String MSDK_UNITY_METHOD_PAYMENT_BUY = "OnCallbackPaymentBuy";

    private static final String TAG = "GoogleBillingManager";
    private static final String MSDK_MODULE_INIT = "MSDK_MODULE_INIT";

    /**
     * Created once by build and reused by every other method; query, purchase and consume paths
     * call it directly, so they throw if build has not run.
     */
    private BillingClient mBillingClient;
    /**
     * Single sink for all results; every callback checks it for null, so with no listener set the
     * results are silently dropped.
     */
    private MSDKGoogleBillingListener msdkGoogleBillingListener;
    /**
     * Maps a product ID to the ProductDetails returned by the single-product queryProducts
     * overload; purchase callbacks look up their first product here and pass null when that
     * product was never fetched that way.
     */
    private HashMap<String, ProductDetails> productDetailsHashMap = new HashMap<>();
    /**
     * Ordered, duplicate-free list of product IDs built by addSku and sent in full by the bulk
     * queryProducts and querySku.
     */
    private List<String> mSkuList = new ArrayList<>();
    /**
     * Stays null if the constructor threw, in which case purchase skips storing the player
     * snapshot.
     */
    private SharedPreferences mPreference;

    /**
     * Names reported to the listener as the text after the numeric response code when
     * onPurchasesUpdated maps a failure.
     */
    private final static String BILLING_UNAVAILABLE = "BILLING_UNAVAILABLE";
    private final static String ITEM_ALREADY_OWNED = "ITEM_ALREADY_OWNED";
    private final static String ITEM_NOT_OWNED = "ITEM_NOT_OWNED";
    private final static String SERVICE_TIMEOUT = "SERVICE_TIMEOUT";
    private final static String FEATURE_NOT_SUPPORTED = "FEATURE_NOT_SUPPORTED";
    private final static String SERVICE_DISCONNECTED = "SERVICE_DISCONNECTED";
    private final static String USER_CANCELED = "USER_CANCELED";
    private final static String SERVICE_UNAVAILABLE = "SERVICE_UNAVAILABLE";
    private final static String ITEM_UNAVAILABLE = "ITEM_UNAVAILABLE";

    /**
     * Set by the consume loop from each purchase it processes, so they hold the values of the last
     * purchase parsed and the consume log lines read whatever is there when they run.
     */
    String flowId = "";
    String orderId = "";

    /**
     * Private so the holder is the only source of instances; any Throwable here is logged and
     * swallowed, leaving mPreference null.
     */
    private GoogleBillingManager()
    {
        try
        {
            // Runs before the preferences lookup, so a failure to load the native library also
            // skips opening the preferences.
            System.loadLibrary("MSDK");
            // Throws, and is caught below, when ActivityUtil has no current Activity.
            mPreference = ActivityUtil.getInstance().getCurrentActivity().getSharedPreferences("MSDK_PURCHASE_ORDER", Activity.MODE_PRIVATE);
        }
        catch (Throwable t)
        {
            BaseUtil.MSDKLogE(TAG, "loadLibrary, " + "MSDK" + ", Throwable: " + t.toString());
        }
    }

    /**
     * 连接商店
     */
    private boolean startConnection()
    {
        // Returns true only when the client exists and is already ready; a false result means
        // either no client or a connection attempt has just been started and will finish
        // asynchronously.
        if (mBillingClient == null)
        {
            BaseUtil.MSDKLogE(TAG, "startConnection, BillingClient is null");
            return false;
        }
        BaseUtil.MSDKLogD(TAG, "startConnection...");
        // 未就绪时发起连接，已就绪则直接返回true
        if (!mBillingClient.isReady())
        {
            // The state listener reports the outcome later on the billing callback; the false
            // returned below therefore does not mean the connection failed, only that it is not
            // usable yet.
            mBillingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult)
                {
                    // On success the listener's setup callback fires first, then existing in-app
                    // purchases are re-queried so any left unconsumed are reported again through
                    // onPurchaseSuccess; products are not re-queried here, so retryPurchase or
                    // build must be called after setup for the product lists.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {// The BillingClient is ready. You can query purchases here.
                        BaseUtil.MSDKLogD(TAG, "onBillingSetupFinished: ");
                        BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP onBillingSetupFinished");
                        if (msdkGoogleBillingListener != null)
                        {
                            msdkGoogleBillingListener.onSetupSuccess();
                        }
                        // 查询已有的内购订单
                        queryPurchase(BillingClient.SkuType.INAPP);
                    }
                    else
                    {
                        // Handle any other error codes.
                        Log.w(TAG,
                              "startConnection, BillingClient setup failed");
                        BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP BillingClient setup failed");
                        if (msdkGoogleBillingListener != null)
                        {
                            // The response code and debug message are joined with no separator, so
                            // code 3 with message "x" arrives as "3x".
                            msdkGoogleBillingListener.onSetupFailed(
                                    billingResult.getResponseCode() + billingResult.getDebugMessage());
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    // Nothing reconnects here; the next call that goes through startConnection
                    // starts a new connection.
                    Log.w(TAG, "startConnection, onBillingServiceDisconnected");
                    if (msdkGoogleBillingListener != null)
                    {
                        msdkGoogleBillingListener.onBillingServiceDisconnected();
                    }
                }
            });

            // Callers treat this as not connected and skip their work this time.
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Tags passed to the listener so it can tell which operation a success, error or failure
     * belongs to; the TAG field holds the lower-case string form.
     */
    public enum GoogleBillingTag
    {
        QUERY("query"), PURCHASE("purchase"), SETUP("setup"),
        COMSUME("comsume");

        public String TAG;

        GoogleBillingTag(String tag)
        {
            this.TAG = tag;
        }
    }

    ;

    /**
     * Linear scan keeps the list free of duplicates while preserving insertion order; adding
     * "coin_a" twice leaves one entry.
     */
    public void addSku(String productId)
    {
        for (String oriProduct : mSkuList)
        {
            if (productId.equals(oriProduct))
            {
                return;
            }
        }
        BaseUtil.MSDKLogD(TAG, "addSku: " + productId);
        mSkuList.add(productId);
    }

    /**
     * Creates the client once, then tries to query products and purchases; on the first call the
     * client is not ready yet, so only a connection attempt starts and setup success later
     * triggers just the purchase query.
     */
    public GoogleBillingManager build(Activity activity)
    {
        if (mBillingClient == null)
        {
            synchronized (this)
            {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two clients.
                if (mBillingClient == null)
                {
                    // Purchase results from launchBillingFlow arrive in this listener;
                    // enablePendingPurchases is required by the billing library before build.
                    mBillingClient = BillingClient.newBuilder(activity)
                            .setListener(new PurchasesUpdatedListener()
                    {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
                        {
                            // Every purchase in the update is reported separately, paired with
                            // cached details for its first product ID, which may be null.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            {
                                if (msdkGoogleBillingListener != null)
                                {
                                    for (Purchase purchase : purchases)
                                    {
                                        ProductDetails productDetails = productDetailsHashMap
                                                .get(purchase.getProducts().get(0));
                                        msdkGoogleBillingListener.onPurchaseSuccess(purchase,
                                                                                    productDetails);
                                        BaseUtil.MSDKLogD(TAG, "onPurchasesUpdated: " + "purchase product token:" +
                                                purchase.getPurchaseToken() + "\n orderId: "
                                                + purchase.getOrderId() + "\n productId" + purchase.getProducts().get(0));
                                    }
                                }
                            }
                            else
                            {
                                if (msdkGoogleBillingListener != null)
                                {
                                    // Default code for failures whose response code is unmapped.
                                    int errorCode = 5001;
                                    String err_msg = "";
                                    {
                                        // Maps the Play response code to one of the names above
                                        // and a listener code: USER_CANCELED gives 3005, item
                                        // problems give 3001, connection or availability problems
                                        // give 3003, and anything else keeps 5001 with the
                                        // library's debug message.
                                        switch (billingResult.getResponseCode())
                                        {
                                            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                                err_msg = FEATURE_NOT_SUPPORTED;
                                                errorCode = 3003;
                                                break;
                                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                                err_msg = SERVICE_DISCONNECTED;
                                                errorCode = 3003;
                                                break;
                                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                                err_msg = USER_CANCELED;
                                                errorCode = 3005;
                                                break;
                                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                                err_msg = SERVICE_UNAVAILABLE;
                                                errorCode = 3003;
                                                break;
                                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                                err_msg = BILLING_UNAVAILABLE;
                                                errorCode = 3003;
                                                break;
                                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                                err_msg = ITEM_UNAVAILABLE;
                                                errorCode = 3001;
                                                break;
                                            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                                err_msg = SERVICE_TIMEOUT;
                                                errorCode = 3003;
                                                break;
                                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                                err_msg = ITEM_ALREADY_OWNED;
                                                errorCode = 3001;
                                                break;
                                            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                                err_msg = ITEM_NOT_OWNED;
                                                errorCode = 3001;
                                                break;
                                            default:
                                                err_msg = billingResult.getDebugMessage();
                                                break;
                                        }
                                    }

                                    // The message is the raw response code followed directly by
                                    // the name, so USER_CANCELED (code 1) arrives as errorCode
                                    // 3005 and message "1USER_CANCELED".
                                    msdkGoogleBillingListener.onFail(GoogleBillingTag.PURCHASE, errorCode,
                                                                     billingResult.getResponseCode() + err_msg);
                                }
                            }
                        }
                    }).enablePendingPurchases().build();
                }
            }
        }
        // Runs on every build call, including later ones, so calling build again after setup
        // succeeds is one way to get the product and purchase queries.
        synchronized (this)
        {
            // 已连接时才查询商品和订单
            if(startConnection()){
                // Product query runs before the purchase re-query, but both are asynchronous, so
                // their callbacks may arrive in either order.
                queryProducts();
                queryPurchase(BillingClient.SkuType.INAPP);
            }
        }
        return this;
    }

    /**
     * Same connect-then-query step as the end of build, for use after a disconnect or failed
     * setup; with a client that is not ready it only starts a connection and returns.
     */
    public void retryPurchase(){
        BaseUtil.MSDKLogD(TAG,"GoogleBillingManager retry purchase");
        if(startConnection()){
            queryProducts();
            queryPurchase(BillingClient.SkuType.INAPP);
        }
    }

    /**
     * 消耗所有商品; with a product id, only the purchase of that product
     */
    public void consumeProduct(final String productId)
    {
        // Lists current in-app purchases and consumes them one by one, so a consumable can be
        // bought again; this needs build to have created the client.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list)
            {
                // A non-OK query result produces no callback at all, and an empty list produces
                // none either.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // A null productId consumes every unconsumed in-app purchase the query returns.
                    // Each one gets its own consume call and its own success or fail callback.
                    for (final Purchase purchase : list)
                    {
                        // With a product ID, purchases whose product list does not contain it are
                        // skipped, so only matching purchases are consumed.
                        if (productId != null && !purchase.getProducts().contains(productId))
                        {
                            continue;
                        }
                        BaseUtil.MSDKLogD(TAG, "onQueryPurchasesResponse: " + purchase.getOrderId());
                        BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP onQueryPurchasesResponse: " + purchase.getOrderId());
                        try {
                            // orderId is set before parsing, so if the JSON below fails, orderId
                            // is current while flowId keeps the previous purchase's value.
                            orderId = purchase.getOrderId();
                            String original_json = purchase.getOriginalJson();
                            JSONObject json = new JSONObject(original_json);
                            // The purchase's original JSON echoes the account and profile IDs set
                            // in purchase; joining them restores the payload string that purchase
                            // split into those two fields.
                            String accountId = json.getString("obfuscatedAccountId");
                            String profileId = json.getString("obfuscatedProfileId");
                            // Worked case: a 100-character payload was stored as 60 characters of
                            // account ID plus 40 of profile ID; concatenating them gives back the
                            // 100 characters, which must be a JSON object with a "p" field for
                            // flowId to be set.
                            JSONObject new_json = new JSONObject(accountId + profileId);
                            flowId = new_json.getString("p");
                        }catch (Throwable t){
                            BaseUtil.MSDKLogD(TAG, "onQueryPurchasesResponse: " + t.getMessage());
                        }
                        // Returning here ends the whole loop, so later purchases in the list are
                        // not processed.
                        if(mBillingClient == null)
                        {
                            BaseUtil.MSDKLogE(TAG, "consumeProduct, BillingClient is null");
                            if (msdkGoogleBillingListener != null)
                            {
                                msdkGoogleBillingListener.onError(GoogleBillingTag.COMSUME,"BillingClient is null");
                                XLogger.d("iap_consume_products", "consume failed, error msg: " + "BillingClient is null" + ", flowId: " + flowId + "orderId: " + orderId);
                            }
                            return;
                        }

                        // When the client is not ready, this purchase gets an onError and a
                        // reconnect starts, but the loop carries on and later purchases hit the
                        // same branch until the connection is ready.
                        if (startConnection())
                        {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            ConsumeResponseListener listener =
                                    new ConsumeResponseListener()
                                    {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult,
                                                                      String purchaseToken)
                                        {
                                            // ITEM_NOT_OWNED counts as success, so a purchase
                                            // already consumed elsewhere still reports
                                            // onConsumeSuccess with its token.
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ||
                                                    billingResult.getResponseCode() ==
                                                            BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                                            {
                                                if (msdkGoogleBillingListener != null)
                                                {
                                                    msdkGoogleBillingListener.onConsumeSuccess(purchaseToken);
                                                    XLogger.d("iap_consume_products", "consume success");
                                                    BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP consume success");
                                                }
                                            }
                                            else
                                            {
                                                if (msdkGoogleBillingListener != null)
                                                {
                                                    // Other consume failures are reported with code 4001
                                                    // and the joined response code and debug message.
                                                    msdkGoogleBillingListener.onFail(GoogleBillingTag.COMSUME, 4001,
                                                                                     billingResult.getResponseCode() +
                                                                                             billingResult.getDebugMessage());

                                                    XLogger.d("iap_consume_products", "consume failed, error code: " +
                                                            billingResult.getResponseCode() + "error msg: " + billingResult
                                                            .getDebugMessage() + " flowId: " + flowId + "orderId: " + orderId);
                                                }
                                            }
                                        }
                                    };

                            // Consume is asynchronous; each purchase's result arrives in its own
                            // listener call, in no promised order.
                            mBillingClient.consumeAsync(consumeParams, listener);
                        }
                        else
                        {
                            BaseUtil.MSDKLogE(TAG, "consumeProduct, startConnection failed");
                            BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP consumeProduct, startConnection failed");
                            if (msdkGoogleBillingListener != null)
                            {
                                msdkGoogleBillingListener.onError(GoogleBillingTag.COMSUME,"BillingClient is not connected");
                                XLogger.d("iap_consume_products", "consume failed, BillingClient is not connected"  + " flowId: " + flowId + "orderId: " + orderId);
                            }
                        }
                    }
                }
            }
        });
    }

    ;

    /**
     * Returns false when build has not created a client; otherwise true only when the client
     * reports OK for the subscriptions feature.
     */
    public boolean isSubscriptionSupport()
    {
        boolean supported = false;
        if (mBillingClient != null)
        {
            // The feature check is asked again inside the log line, so it runs twice per call.
            supported = (mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                    .getResponseCode() == BillingClient.BillingResponseCode.OK);
            Log.d("PaymentManager", "isSubscriptionSupport() =" + supported + " code =" +
                    mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode());
        }

        return supported;
    }

    /**
     * Re-queries existing purchases, saves a player snapshot under the payload, looks up the
     * product, then launches the Play purchase screen; the outcome arrives later in the listener
     * set up in build.
     */
    public void purchase(final Activity context, String productId, final String developerLoad)
    {
        if (mBillingClient == null)
        {
            BaseUtil.MSDKLogE(TAG, "purchase, BillingClient is null");
            if (msdkGoogleBillingListener != null)
            {
                msdkGoogleBillingListener.onError(GoogleBillingTag.PURCHASE,"BillingClient is null");
            }
            return;
        }
        // Runs before the product lookup, so unconsumed earlier purchases are reported again
        // through onPurchaseSuccess as this purchase starts.
        queryPurchase(BillingClient.SkuType.INAPP);

        try {
            // Snapshot of the player fields at purchase time; any failure while building or saving
            // it is swallowed so the purchase still goes ahead.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("zoneId", MSDKUserInfoManager.getInstance().getZoneId());
            jsonObject.put("roleId", MSDKUserInfoManager.getInstance().getRoleId());
            jsonObject.put("accountId", MSDKUserInfoManager.getInstance().getAccountId());
            jsonObject.put("clientVersion", MSDKUserInfoManager.getInstance().getClientVersion());
            jsonObject.put("level", MSDKUserInfoManager.getInstance().getLevel());
            jsonObject.put("userCreateTime", MSDKUserInfoManager.getInstance().getUserCreateTime());
            jsonObject.put("currentDiamond", MSDKUserInfoManager.getInstance().getCurrentDiamond());
            jsonObject.put("gameLanguage", MSDKUserInfoManager.getInstance().getGameLanguage());
            jsonObject.put("userCreateCountry", MSDKUserInfoManager.getInstance().getUserCreateCountry());

            // Serialized JSON stored under the payload string, so the same payload key is
            // overwritten by the latest purchase made with it.
            final String sign = jsonObject.toString();
            if (mPreference != null)
            {
                // commit writes synchronously before returning, so the entry is on disk before the
                // billing flow starts.
                mPreference.edit().putString(developerLoad, sign).commit();
            }
        }
        catch (Throwable t)
        {

        }

        // When the client reports OK for this feature string, the ProductDetails API is used;
        // otherwise the older SkuDetails API handles the same steps.
        if (mBillingClient.isFeatureSupported("fff")
                .getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            queryProducts(productId, new MQueryProductDetailListener()
            {
                @Override
                public void onQuerySuccess(List<ProductDetails> list)
                {
                    // An empty or null result is reported as onError rather than onFail, so
                    // callers see no numeric code for a missing product.
                    if (list == null || list.size() <= 0)
                    {
                        // 商品不存在错误
                        if (msdkGoogleBillingListener != null)
                        {
                            msdkGoogleBillingListener
                                    .onError(GoogleBillingTag.PURCHASE,"BillingClient query product failed");
                        }
                        return;
                    }

                    // Only the first returned product is used, since the query asked for one ID.
                    ProductDetails productDetails = list.get(0);
                    BaseUtil.MSDKLogD(TAG, "onQuerySuccess: " + productDetails.getProductId());
                    BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP onQuerySuccess: " + productDetails.getProductId());
                    // A client that is not ready gets onError here and a reconnect attempt; the
                    // purchase is not retried automatically.
                    if (startConnection())
                    {
                        String productIdStr = developerLoad;
                        String zoneIdStr = "";
                        if (developerLoad.length() >= 120)
                        {
                            productIdStr = "";
                            zoneIdStr = "";
                        }
                        else if (developerLoad.length() >= 64)
                        {
                            // From 64 to 119 characters the first 60 go to the account ID and the
                            // rest to the profile ID; a 90-character payload gives 60 and 30, a
                            // 119-character one gives 60 and 59.
                            productIdStr = developerLoad.substring(0, 60);
                            int zoneIdLength = developerLoad.length() - 60;
                            if (zoneIdLength >= 60)
                            {
                                zoneIdLength = 60;
                            }
                            // consumeProduct joins these two fields back together to rebuild the
                            // payload and read its flowId.
                            zoneIdStr = developerLoad.substring(60, 60 + zoneIdLength);
                        }

                        List<BillingFlowParams.ProductDetailsParams> paramsList =
                                new ArrayList<>();
                        paramsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(productDetails)
                                        .build()
                        );

                        // Play echoes the account and profile IDs in the purchase's original JSON,
                        // which is how consumeProduct gets them back.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(paramsList)
                                .setObfuscatedAccountId(productIdStr)
                                .setObfuscatedProfileId(zoneIdStr)
                                .build();

                        // Launch the billing flow
                        mBillingClient.launchBillingFlow(context, billingFlowParams);
                    }
                    else
                    {
                        BaseUtil.MSDKLogE(TAG, "purchase, startConnection failed");
                        BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP purchase failed");
                        if (msdkGoogleBillingListener != null)
                        {
                            msdkGoogleBillingListener
                                    .onError(GoogleBillingTag.PURCHASE,"BillingClient is not connected");
                        }
                    }
                }

                @Override
                public void onQueryFailed()
                {
                    // Reached only through the listener's onQueryFailed, which querySku and
                    // queryProducts do not call in this class; their failures go straight to
                    // msdkGoogleBillingListener.
                    if (msdkGoogleBillingListener != null)
                    {
                        msdkGoogleBillingListener
                                .onFail(GoogleBillingTag.PURCHASE, 3002, "BillingClient query product failed");
                    }
                }
            });
        }
        else
        {
            // Same lookup, split and launch as the branch above, built with SkuDetails instead of
            // ProductDetails.
            querySku(productId, new MQuerySkuDetailListener()
            {
                @Override
                public void onQuerySuccess(List<SkuDetails> list)
                {
                    if (list == null || list.size() <= 0)
                    {
                        // 商品不存在错误
                        if (msdkGoogleBillingListener != null)
                        {
                            msdkGoogleBillingListener
                                    .onError(GoogleBillingTag.PURCHASE,"BillingClient query product failed");
                        }
                        return;
                    }

                    // SKU details are not cached, so purchases made through this branch are
                    // reported with null ProductDetails unless the single-product query stored
                    // them.
                    SkuDetails productDetails = list.get(0);
                    BaseUtil.MSDKLogD(TAG, "onQuerySuccess: " + productDetails.getSku());
                    BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP onQuerySuccess " + productDetails.getSku());
                    if (startConnection())
                    {
                        // Same payload split as the other branch: under 64 characters whole, 64 to
                        // 119 split at 60, 120 or more empty.
                        String productIdStr = developerLoad;
                        String zoneIdStr = "";
                        if (developerLoad.length() >= 120)
                        {
                            productIdStr = "";
                            zoneIdStr = "";
                        }
                        else if (developerLoad.length() >= 64)
                        {
                            productIdStr = developerLoad.substring(0, 60);
                            int zoneIdLength = developerLoad.length() - 60;
                            if (zoneIdLength >= 60)
                            {
                                zoneIdLength = 60;
                            }
                            zoneIdStr = developerLoad.substring(60, 60 + zoneIdLength);
                        }
                        // setSkuDetails takes the place of the product details list used in the
                        // other branch.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(productDetails)
                                .setObfuscatedAccountId(productIdStr)
                                .setObfuscatedProfileId(zoneIdStr)
                                .build();

                        // Launch the billing flow
                        mBillingClient.launchBillingFlow(context, billingFlowParams);
                    }
                    else
                    {
                        BaseUtil.MSDKLogE(TAG, "purchase, startConnection failed");
                        if (msdkGoogleBillingListener != null)
                        {
                            msdkGoogleBillingListener
                                    .onError(GoogleBillingTag.PURCHASE,"BillingClient is not connected");
                        }
                    }
                }

                @Override
                public void onQueryFailed()
                {
                    if (msdkGoogleBillingListener != null)
                    {
                        msdkGoogleBillingListener
                                .onFail(GoogleBillingTag.PURCHASE, 3002, "BillingClient query product failed");
                    }
                }
            });
        }

    }

    public void queryPurchaseAsync()
    {

    }

    /**
     * Looks up one in-app SKU and hands the list to the given listener; a failure goes to the
     * shared listener as a PURCHASE failure with code 3002, not to the given listener.
     */
    public void querySku(final String productId, final MQuerySkuDetailListener listener)
    {
        BaseUtil.MSDKLogD(TAG, "querySku: " + productId);
        BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP querySku: " + productId);
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // The result arrives asynchronously; a null listener is skipped silently on success.
        mBillingClient.querySkuDetailsAsync(params.build(),
                                            new SkuDetailsResponseListener()
                                            {
                                                @Override
                                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                                 List<SkuDetails> skuDetailsList)
                                                {
                                                    // A null list counts as failure even when the
                                                    // response code is OK.
                                                    if (billingResult.getResponseCode() ==
                                                            BillingClient.BillingResponseCode.OK
                                                            && skuDetailsList != null)
                                                    {

                                                        if (listener != null)
                                                        {
                                                            listener.onQuerySuccess(skuDetailsList);
                                                            BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP query success");
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // The code and debug message are joined with no
                                                        // separator, as in the other failure reports.
                                                        if (msdkGoogleBillingListener != null)
                                                        {
                                                            msdkGoogleBillingListener
                                                                    .onFail(GoogleBillingTag.PURCHASE, 3002,
                                                                            billingResult.getResponseCode() +
                                                                                    billingResult.getDebugMessage());
                                                            XLogger.d("iap_query_products",
                                                                      "query failed, result code: " + billingResult
                                                                              .getResponseCode() +
                                                                              "result msg: " + billingResult.getDebugMessage());
                                                            BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP query failed, result code: " + billingResult
                                                                    .getResponseCode() +
                                                                    "result msg: " + billingResult.getDebugMessage());
                                                        }
                                                    }
                                                }
                                            });
    }

    /**
     * 获取当前发布的所有商品列表
     */
    public void querySku()
    {
        BaseUtil.MSDKLogD(TAG, "querySku-----");
        // Does nothing when no IDs have been added with addSku, so no callback fires on an empty
        // list.
        if (mSkuList != null && mSkuList.size() > 0)
        {
            XLogger.d("iap_query_products", "start query");
            BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP start query");
            List<SkuDetails> skuDetailList = new ArrayList<>();
            List<String> skuListParams = new ArrayList<>();
            // Copies the registered IDs into a new list for the request parameters.
            for (String str : mSkuList)
            {
                skuListParams.add(str);
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // All registered IDs go in one request of type INAPP.
            SkuDetailsParams jk = params.setSkusList(skuListParams).setType(BillingClient.SkuType.INAPP).build();
            mBillingClient.querySkuDetailsAsync(jk,
                                                new SkuDetailsResponseListener()
                                                {
                                                    @Override
                                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                                     List<SkuDetails> skuDetailsList)
                                                    {
                                                        BaseUtil.MSDKLogD(TAG,
                                                                          "onProductDetailsResponse: " + billingResult
                                                                                  .getResponseCode());
                                                        if (billingResult.getResponseCode() ==
                                                                BillingClient.BillingResponseCode.OK
                                                                && skuDetailsList != null)
                                                        {

                                                            if (msdkGoogleBillingListener != null)
                                                            {
                                                                // Results go to onQuerySkuSuccess, a different
                                                                // callback from the onQuerySuccess used by the
                                                                // ProductDetails path, so a listener must handle
                                                                // both.
                                                                msdkGoogleBillingListener.onQuerySkuSuccess(skuDetailsList);
                                                                XLogger.d("iap_query_products", "query success");
                                                                BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP query success");
                                                            }
                                                        }
                                                        else
                                                        {
                                                            if (msdkGoogleBillingListener != null)
                                                            {
                                                                // Bulk query failures are tagged QUERY with code
                                                                // 2001, unlike single-product failures, which use
                                                                // PURCHASE and 3002.
                                                                msdkGoogleBillingListener
                                                                        .onFail(GoogleBillingTag.QUERY, 2001,
                                                                                billingResult.getResponseCode() +
                                                                                        billingResult.getDebugMessage());
                                                                XLogger.d("iap_query_products",
                                                                          "query failed, result code: " +
                                                                                  billingResult.getResponseCode() +
                                                                                  "result msg: " + billingResult
                                                                                  .getDebugMessage());
                                                                BaseUtil.MSDKLogD(MSDK_MODULE_INIT,
                                                                                  "IAP query failed, result code: " +
                                                                                          billingResult.getResponseCode() +
                                                                                          "result msg: " + billingResult.getDebugMessage());
                                                            }
                                                        }
                                                    }
                                                });
        }
    }

    /**
     * 获取当前发布的所有商品列表
     */
    public void queryProducts()
    {
        // Same feature check as in purchase: OK means the ProductDetails API is used; otherwise it
        // falls back to the SKU query.
        if (mBillingClient.isFeatureSupported("fff")
                .getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            // An empty ID list makes this a no-op with no callback.
            if (mSkuList != null && mSkuList.size() > 0)
            {
                XLogger.d("iap_query_products", "start query");
                BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP Start query");
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String str : mSkuList)
                {
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(str)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                }
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                // Results are passed to the listener but not stored in productDetailsHashMap; only
                // the single-product overload fills that cache.
                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener()
                        {
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetailsList)
                            {
                                BaseUtil.MSDKLogD(TAG, "onProductDetailsResponse: " + billingResult.getResponseCode());
                                // Check billingResult
                                // process returned productDetailsList
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && productDetailsList != null)
                                {
                                    if (msdkGoogleBillingListener != null)
                                    {
                                        // The whole returned list goes to the listener; products
                                        // Play does not know are just absent from it.
                                        msdkGoogleBillingListener.onQuerySuccess(productDetailsList);
                                        XLogger.d("iap_query_products", "query success");
                                        BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP query success");
                                    }
                                }
                                else
                                {
                                    if (msdkGoogleBillingListener != null)
                                    {
                                        // Failures are tagged QUERY with code 2001, with the
                                        // response code joined to the debug message.
                                        msdkGoogleBillingListener
                                                .onFail(GoogleBillingTag.QUERY, 2001,
                                                        billingResult.getResponseCode() +
                                                                billingResult.getDebugMessage());
                                        XLogger.d("iap_query_products",
                                                  "query failed, result code: " +
                                                          billingResult.getResponseCode() + "result msg: " + billingResult.getDebugMessage());
                                        BaseUtil.MSDKLogD(MSDK_MODULE_INIT,
                                                          "IAP query failed result code: " +
                                                                  billingResult.getResponseCode() + "result msg: " + billingResult.getDebugMessage());
                                    }
                                }
                            }
                        }
                );
            }
        }
        else
        {
            // Fallback path; it also does nothing when no IDs have been registered.
            querySku();
        }

    }

    /**
     * 查询单个商品详情
     */
    public void queryProducts(final String productId, final MQueryProductDetailListener listener)
    {
        // Asks for one in-app product and, on success, passes the list to the given listener and
        // caches the first entry for later purchase callbacks.
        XLogger.d("iap_query_products", "start query");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // The response is asynchronous, so purchase continues inside the listener rather than
        // after this call returns.
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener()
                {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList)
                    {
                        BaseUtil.MSDKLogD(TAG, "onProductDetailsResponse: " + billingResult.getResponseCode());
                        // Check billingResult
                        // process returned productDetailsList
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && productDetailsList != null)
                        {
                            // The listener runs before the cache write, so code in onQuerySuccess
                            // that reads productDetailsHashMap for this ID does not yet see the
                            // new entry.
                            if (listener != null)
                            {
                                listener.onQuerySuccess(productDetailsList);
                                XLogger.d("iap_query_products", "query success");
                            }

                            // Keyed by the requested ID, which is the key that the purchase
                            // callbacks look up through a purchase's first product.
                            productDetailsHashMap.put(productId, productDetailsList.get(0));
                        }
                        else
                        {
                            // Failures go to the shared listener as PURCHASE with code 3002 and
                            // are logged only when that listener is set.
                            if (msdkGoogleBillingListener != null)
                            {
                                BaseUtil.MSDKLogD(TAG,
                                                  "onProductDetailsResponse: " + billingResult.getResponseCode() +
                                                          billingResult.getDebugMessage());

                                msdkGoogleBillingListener.onFail(GoogleBillingTag.PURCHASE,
                                                                 3002,
                                                                 billingResult.getResponseCode() + billingResult.getDebugMessage());
                                XLogger.d("iap_query_products", "query failed, result code: " +
                                        billingResult.getResponseCode() + "result msg: " + billingResult.getDebugMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Lists purchases of the given type and reports each one through onPurchaseSuccess, the same
     * callback as a new purchase, so the listener must treat repeats as already seen.
     */
    public void queryPurchase(String ITEM_TYPE)
    {

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(ITEM_TYPE).build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // A non-OK response is ignored with no callback, and an empty list also
                    // produces none.
                    for (Purchase purchase : list)
                    {
                        BaseUtil.MSDKLogD(TAG, "onQueryPurchasesResponse: " + purchase.getOrderId());
                        BaseUtil.MSDKLogD(MSDK_MODULE_INIT, "IAP onQueryPurchasesResponse: " + purchase.getOrderId());
                        // Pairs the purchase with cached details for its first product ID; null
                        // when that product was never fetched through the single-product query.
                        ProductDetails productDetails = productDetailsHashMap
                                .get(purchase.getProducts().get(0));
                        if (msdkGoogleBillingListener != null)
                        {
                            msdkGoogleBillingListener.onPurchaseSuccess(purchase, productDetails);
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier listener and returns this so it can be chained with build; callbacks
     * already in flight use whichever listener is set when they run.
     */
    public GoogleBillingManager setMsdkGoogleBillingListener(MSDKGoogleBillingListener msdkGoogleBillingListener)
    {
        this.msdkGoogleBillingListener = msdkGoogleBillingListener;
        return this;
    }
}
