/*
 * Robolectric tests run InAppPurchaseManager against PlayStore for billing and SdkServer for the
 * payment endpoints, and observe each step three ways. Those are the JSON messages sent through
 * UnityPlayer to the MSDKPaymentManager object, the listener callbacks collected in heard, and the
 * "number/number" strings in MSDKNative.iapEvents. Before each test the config is pointed at the
 * server, MSDK and the listener are set up, and initIAP runs until its init message arrives. After
 * each test the upload route is reset and every owned purchase is consumed.
 */
package com.cynorix.msdk.iap;

import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.Purchase;
import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.MSDKTestSupport;
import com.meldaro.iap.base.InAppPurchaseListener;
import com.meldaro.iap.base.ProductInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import billingstub.PlayStore;
import msdkstub.MSDKNative;
import msdkstub.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppPurchaseTest {
    /**
     * Several tests route this path to a failing handler and route it back to null afterwards.
     */
    private static final String UPLOAD = "/payment/v1/upload-receipt";
    private SdkServer server;
    /**
     * Holds one string per listener callback, in call order, such as "error 3005" or "bought
     * <orderId>".
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Size of the native event log at a baseline; newEvents returns only what was logged after it.
     */
    private int eventsBefore;

    @Before
    public void initPayment() throws Exception {
        server = MSDKTestSupport.pointConfigAtServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKManager.getInstance().init(activity);
        InAppPurchaseManager.setPurchaseListener(new InAppPurchaseListener() {
            @Override
            public void onInitSuccess() {
                heard.add("init");
            }

            @Override
            public void onError(int code, String msg) {
                heard.add("error " + code);
            }

            @Override
            public void onQuerySuccess(List<ProductInfo> productInfos) {
                heard.add("query " + productInfos.size());
            }

            @Override
            public void onPurchaseSuccess(String orderId) {
                heard.add("bought " + orderId);
            }
        });
        // Dropping leftover connections and idling the looper before clearing Unity messages means
        // the init message awaited below comes from this initIAP call.
        PlayStore.dropConnections();
        ShadowLooper.idleMainLooper();
        UnityPlayer.clearMessages();
        // The baseline is taken before initIAP so that init's own native event counts as new.
        eventsBefore = MSDKNative.iapEvents().size();
        InAppPurchaseManager.initIAP(activity);
        waitFor(() -> payment("OnCallbackPaymentInit") != null);
    }

    @After
    public void forgetOwnedPurchases() {
        // Consuming everything owned lets the owned() checks of the next test start from an empty
        // list.
        server.route(UPLOAD, null);
        for (Purchase purchase : PlayStore.owned()) {
            PlayStore.consume(purchase.getPurchaseToken());
        }
    }

    @Test
    public void initConnectsAndTellsTheListenerUnityAndNative() throws Exception {
        JSONObject init = new JSONObject(payment("OnCallbackPaymentInit"));
        assertEquals(0, init.getInt("status"));
        assertEquals("success", init.getString("res"));
        assertTrue(heard.contains("init"));
        // Init is expected to log "100/0" as a native event.
        assertTrue(newEvents().contains("100/0"));
    }

    @Test
    public void queryListsTheStoresProductsAndLeavesOutAnUnknownId() throws Exception {
        // The unknown id is left out, leaving two products in request order.
        InAppPurchaseManager.queryProductsDetail(Arrays.asList("gems_60", "no_such_item", "gems_330"));
        waitFor(() -> payment("OnCallbackPaymentQuery") != null);
        JSONObject query = new JSONObject(payment("OnCallbackPaymentQuery"));
        assertEquals(0, query.getInt("status"));
        JSONArray products = query.getJSONArray("productsList");
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("gems_60", gems.getString("productId"));
        // productPrice 99 next to formatPrice "$0.99" puts the integer price in hundredths of the
        // currency.
        assertEquals(99, gems.getInt("productPrice"));
        assertEquals("$0.99", gems.getString("formatPrice"));
        assertEquals("USD", gems.getString("currency"));
        assertTrue(heard.contains("query 2"));
    }

    @Test
    public void queryWhileThePlayServiceIsGoneGivesTheFailureEvent() throws Exception {
        // Dropping the connection after init makes the query fail, logging "-200/2001" natively
        // with no query message sent to Unity.
        PlayStore.dropConnections();
        UnityPlayer.clearMessages();
        InAppPurchaseManager.queryProductsDetail(Arrays.asList("gems_60"));
        waitFor(() -> newEvents().contains("-200/2001"));
        assertNull(payment("OnCallbackPaymentQuery"));
    }

    @Test
    public void unpaidBuyEndsAsAUserCancelAndConsumesNothing() throws Exception {
        int consumed = PlayStore.consumed().size();
        // Without payNextPurchase the store purchase goes unpaid. The buy is still expected to
        // call request-buy on the server first, then end as a user cancel with an empty orderId
        // and listener error 3005, leaving nothing consumed or owned.
        InAppPurchaseManager.buy("gems_60", "sub_60");
        waitFor(() -> payment("OnCallbackPaymentBuy") != null);
        JSONObject buy = new JSONObject(payment("OnCallbackPaymentBuy"));
        assertEquals(InAppPurchaseManager.Purchase_Code_PurchaseUserCancel, buy.getInt("status"));
        assertEquals("", buy.getString("orderId"));
        assertTrue(heard.contains("error 3005"));
        assertTrue(server.paths().contains("/payment/v1/request-buy"));
        assertEquals(consumed, PlayStore.consumed().size());
        assertTrue(PlayStore.owned().isEmpty());
    }

    @Test
    public void paidBuyUploadsTheReceiptConsumesAndReportsTheOrder() throws Exception {
        // Only the next purchase is paid; for gems_330 the uploaded receipt is expected to carry
        // local_price "4.99" in USD.
        PlayStore.payNextPurchase();
        InAppPurchaseManager.buy("gems_330", "sub_330");
        waitFor(() -> payment("OnCallbackPaymentBuy") != null);
        JSONObject buy = new JSONObject(payment("OnCallbackPaymentBuy"));
        assertEquals(buy.toString(), 0, buy.getInt("status"));
        List<Purchase> consumed = PlayStore.consumed();
        // Consumed purchases accumulate, so this buy is the last entry.
        Purchase bought = consumed.get(consumed.size() - 1);
        assertEquals("gems_330", bought.getProducts().get(0));
        assertEquals(bought.getOrderId(), buy.getString("orderId"));
        assertTrue(heard.contains("bought " + bought.getOrderId()));
        assertTrue(PlayStore.owned().isEmpty());
        List<JSONObject> receipts = server.receipts();
        JSONObject receipt = receipts.get(receipts.size() - 1);
        assertEquals("4.99", receipt.getString("local_price"));
        assertEquals("USD", receipt.getString("local_currency"));
        assertEquals("1.0.0", receipt.getString("app_version"));
    }

    @Test
    public void aPurchaseWhoseReceiptUploadFailedIsNoSuccessEvenWhenConsumed() throws Exception {
        // With the upload failing with 500, the buy message still arrives, but that message is
        // then cleared before the manual consume.
        server.route(UPLOAD, call -> SdkServer.fail(500, "payment service down"));
        PlayStore.payNextPurchase();
        InAppPurchaseManager.buy("gems_60", "");
        waitFor(() -> payment("OnCallbackPaymentBuy") != null);
        UnityPlayer.clearMessages();
        InAppPurchaseManager.IAB_consumeProduct("gems_60");
        // Consuming the product logs "400/300", yet no buy message and no "bought" callback may
        // follow.
        waitFor(() -> newEvents().contains("400/300"));
        // Idling a second of main looper time lets any delayed posting run before absence is
        // asserted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(payment("OnCallbackPaymentBuy"));
        assertFalse(heard.toString().contains("bought"));
    }

    @Test
    public void aRefusedServerOrderEndsTheBuyWithTheRequestFailure() throws Exception {
        // The server refuses the order with 403; the status becomes PurchaseRequestBuyFailed and
        // res carries the server's message.
        server.route("/payment/v1/request-buy", call -> SdkServer.fail(403, "account banned"));
        try {
            InAppPurchaseManager.buy("gems_60", "");
            waitFor(() -> payment("OnCallbackPaymentBuy") != null);
            JSONObject buy = new JSONObject(payment("OnCallbackPaymentBuy"));
            assertEquals(InAppPurchaseManager.Purchase_Code_PurchaseRequestBuyFailed, buy.getInt("status"));
            assertEquals("account banned", buy.getString("res"));
        } finally {
            // Resetting the route in finally puts it back even when an assertion fails.
            server.route("/payment/v1/request-buy", null);
        }
    }

    @Test
    public void retryPurchaseRedeliversAnOwnedPaidPurchaseAndDoesNothingWhenNoneIsOwned() throws Exception {
        // A failed upload ends the paid buy with PurchaseUploadFailed and leaves the purchase
        // owned, whose orderId is kept for the retry check.
        server.route(UPLOAD, call -> SdkServer.fail(500, "payment service down"));
        PlayStore.payNextPurchase();
        InAppPurchaseManager.buy("monthly_card", "");
        waitFor(() -> payment("OnCallbackPaymentBuy") != null);
        JSONObject failed = new JSONObject(payment("OnCallbackPaymentBuy"));
        assertEquals(InAppPurchaseManager.Purchase_Code_PurchaseUploadFailed, failed.getInt("status"));
        String orderId = PlayStore.owned().get(0).getOrderId();

        server.route(UPLOAD, null);
        UnityPlayer.clearMessages();
        // With the upload working again, retryPurchase is expected to redeliver the same orderId
        // and consume the purchase.
        InAppPurchaseManager.instance().retryPurchase();
        waitFor(() -> payment("OnCallbackPaymentBuy") != null);
        assertEquals(orderId, new JSONObject(payment("OnCallbackPaymentBuy")).getString("orderId"));
        assertTrue(PlayStore.owned().isEmpty());

        UnityPlayer.clearMessages();
        // Resetting the baseline limits newEvents to the second retry, which with nothing owned
        // must log no "300/0" and send no buy message.
        eventsBefore = MSDKNative.iapEvents().size();
        InAppPurchaseManager.instance().retryPurchase();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(newEvents().contains("300/0"));
        assertNull(payment("OnCallbackPaymentBuy"));
    }

    @Test
    public void consumingAProductLeavesOtherOwnedPurchasesAlone() throws Exception {
        for (String product : new String[]{"gems_60", "gems_330"}) {
            PlayStore.payNextPurchase();
            // The purchases go straight to PlayStore without the manager, so both stay owned until
            // consumeProduct removes only gems_330.
            PlayStore.buy("com.quarevo.silverblood.us", product, "", "", new ArrayList<>());
        }
        InAppPurchaseManager.IAB_consumeProduct("gems_330");
        waitFor(() -> PlayStore.owned().size() == 1);
        assertEquals("gems_60", PlayStore.owned().get(0).getProducts().get(0));
    }

    private List<String> newEvents() {
        List<String> events = MSDKNative.iapEvents();
        // Math.min keeps subList valid when the log is shorter than the baseline, returning an
        // empty list instead of throwing.
        return events.subList(Math.min(eventsBefore, events.size()), events.size());
    }

    /**
     * Each Unity message is {object, method, payload}; this returns the payload of the last
     * MSDKPaymentManager message for the method, or null if none was sent.
     */
    private static String payment(String method) {
        String last = null;
        for (String[] message : UnityPlayer.getMessages()) {
            if ("MSDKPaymentManager".equals(message[0]) && method.equals(message[1])) {
                last = message[2];
            }
        }
        return last;
    }
}
