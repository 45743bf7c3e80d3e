/*
 * Static entry points for in-app purchases, all built on one static proxy that wraps
 * InAppPurchaseGoogleImpl. initIAP stores the activity, starts the "MSDKInitPayment" trace and
 * runs proxy initialization on the UI thread. The setup callbacks end that trace. Product queries,
 * purchases and consumption go through the same proxy. Java-side results reach native code through
 * nativeInAppPurchaseEvent_Java, which hops to the UI thread. Iab_purchaseCallback turns a
 * purchase result code and message into a listener call and a Unity message.
 */
package com.cynorix.msdk.iap;

import android.app.Activity;
import android.text.TextUtils;

import com.cynorix.msdk.UnityBridge;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;
import com.cynorix.msdk.tools.ActivityUtil;
import com.meldaro.iap.base.InAppPurchaseBaseImpl;
import com.meldaro.iap.base.InAppPurchaseListener;
import com.meldaro.iap.base.InAppPurchaseProxy;
import com.meldaro.iap.base.interfaces.PaymentBuyResult;

import java.util.HashMap;
import java.util.List;

public class InAppPurchaseManager{
    /**
     * Holder idiom: INSTANCE is created when instance() first loads SingletonHolder, and class
     * loading makes that creation happen once. Nearly everything here is static, so the instance
     * is only needed for retryPurchase.
     */
    private static class SingletonHolder {
        private static InAppPurchaseManager INSTANCE = new InAppPurchaseManager();
    }

    public static InAppPurchaseManager instance() {
        return SingletonHolder.INSTANCE;
    }

    private InAppPurchaseManager()
    {

    }

    /**
     * Created when this class initializes, so InAppPurchaseGoogleImpl exists before initIAP runs.
     * Every static method shares this one proxy.
     */
    private static InAppPurchaseProxy purchaseProxy = new InAppPurchaseProxy(new InAppPurchaseGoogleImpl());
    private final static String TAG = "InAppPurchaseManager";

    /// <summary>
    /// 不支持内购
    /// </summary>
    public static final int Purchase_Code_BillingNotSupport = 1001;
    /// <summary>
    /// 连接谷歌商店失败
    /// </summary>
    public static final int Purchase_Code_ConnectGp_Error = 1000;
    /// <summary>
    /// 购买时，商品sku不存在
    /// </summary>
    public static final int Purchase_Code_PurchaseSkuError = 3001;
    /// <summary>
    /// MSDK购买时，请求失败
    /// </summary>
    public static final int Purchase_Code_PurchaseRequestBuyFailed = 3002;
    /// <summary>
    /// Google支付失败
    /// </summary>
    public static final int Purchase_Code_PurchaseGPError = 3003;
    /// <summary>
    /// MSDK购买时，上报服务器失败
    /// </summary>
    public static final int Purchase_Code_PurchaseUploadFailed = 3004;
    /// <summary>
    /// 用户购买时，用户取消购买
    /// </summary>
    public static final int Purchase_Code_PurchaseUserCancel = 3005;
    /// <summary>
    /// 未定义的错误
    /// </summary>
    public static final int Purchase_Code_UndefinedError = 5001;
    /// <summary>
    /// 查询商品时，查询失败
    /// </summary>
    public static final int Purchase_Code_QueryInventoryFailed = 2001;
    /// <summary>
    /// 消耗性商品消耗失败
    /// </summary>
    public static final int Purchase_code_ConsumeFailed = 4001;

    /**
     * The Java side sends event tags as literal numbers, not through these constants. Changing a
     * value here does not change what is sent.
     */
    private final static int AppStore_Event_Exception = -1;

    /// <summary>
    /// BillingSupported被设置为true
    /// </summary>
    private final static int AppStore_Event_BillingSupported = 100;

    /// <summary>
    /// BillingSupported被设置为false
    /// </summary>
    private final static int AppStore_Event_BillingNotSupported = -100;

    /// <summary>
    /// 查询库存成功
    /// </summary>
    private final static int AppStore_Event_QueryInventorySucceeded = 200;

    /// <summary>
    /// 查询库存失败
    /// </summary>
    private final static int AppStore_Event_QueryInventoryFailed = -200;

    /// <summary>
    /// 购买失败
    /// </summary>
    private final static int AppStore_Event_PurchaseFailed = -300;

    /// <summary>
    /// 购买成功(包括非消耗和消耗类商品)
    /// </summary>
    private final static int AppStore_Event_PurchaseSucceeded = 300;

    /// <summary>
    /// 消耗成功
    /// </summary>
    private final static int AppStore_Event_ConsumePurchaseSucceeded = 400;

    /// <summary>
    /// 消耗失败
    /// </summary>
    private final static int AppStore_Event_ConsumePurchaseFailed = -400;

    /// <summary>
    /// 消耗失败，没有这个购买
    /// </summary>
    private final static int AppStore_Event_ConsumePurchaseFailed_No_Such_Purchase = -401;

    /// <summary>
    /// 购买商品时的sku错误，没找到sku指定商品
    /// </summary>
    private final static int AppStore_Event_PurchaseFailed_No_Such_SKU = -351;

    /// <summary>
    /// 购买商品时sku为空
    /// </summary>
    private final static int AppStore_Event_PurchaseFailed_SKU_Is_Nil = -352;

    /// <summary>
    /// 购买商品时Request购买失败
    /// </summary>
    private final static int AppStore_Event_PurchaseFailed_Request_Buy_Failed = -301;

    /// <summary>
    /// 购买失败，已拥有该商品
    /// </summary>
    private final static int AppStore_Event_PurchaseFailed_Already_Have = -353;

    /// <summary>
    /// 购买失败，商店太旧
    /// </summary>
    private final static int AppStore_Event_PurchaseFailed_Store_Too_Old = -354;

    /// <summary>
    /// 在Throwable的catch中调用的事件
    /// </summary>
    private final static int AppStore_Event_PurchaseFailed_Throwable = 0;

    /// <summary>
    /// 购买结果返回，但是购买失败
    /// </summary>
    private final static int AppStore_Event_PurchaseFailed_Purchase_State_Error = -355;

    /// <summary>
    /// 静态sku保存
    /// </summary>
    private static HashMap<String, String> mStaticSkus = new HashMap<>();

    /**
     * Native entry called by buy(). The Java purchase path through googlePurchase does not use it.
     */
    public static native void nativeBuy(String productId, String sKUID);

    /**
     * Private, so Java code reaches it only through nativeInAppPurchaseEvent_Java.
     */
    private static native void nativeInAppPurchaseEvent(int msgTag, int subTag, String msgVal);

    public static void nativeInAppPurchaseEvent_Java(final int msgTag, final int subTag, final String msgVal) {
        // Callers on billing callback threads never call the native method directly. The three
        // final parameters are captured by the Runnable and posted through
        // ActivityUtil.runTaskOnUIThread.
        ActivityUtil.runTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                nativeInAppPurchaseEvent(msgTag, subTag, msgVal);
            }
        });
    }

    /**
     * 消耗商品方法
     *
     * @param skuId 商品id
     */
    public static void IAB_consumeProduct(String skuId) {
        // Failures are only logged to XLogger. No failure event or callback comes from this
        // method.
        BaseUtil.MSDKLogD(TAG, "IAB_consumeProduct: " + skuId);
        XLogger.d("iap_consume_products", "consume product: " + skuId);
        try {
            purchaseProxy.consumeProduct(skuId);
        } catch (Throwable e) {
            XLogger.d("iap_consume_products", "consume failed, error msg: " + e.getMessage());
        }
    }

    /**
     * 购买商品方法
     *
     * @param productId    商品ID
     * @param developerStr 开发者透传字符串
     */
    public static void IAB_purchaseProduct(String productId, String developerStr) {
        BaseUtil.MSDKLogD(TAG, "IAB_purchaseProduct: " + productId);
        // Goes straight to the Google proxy and does not use nativeBuy.
        googlePurchase(productId, developerStr);
    }

    /// <summary>
    /// 系统购买回调
    /// </summary>
    /// <param name="code">购买回调的状态码</param>
    /// <param name="msg">回调信息</param>
    public static void Iab_purchaseCallback(int code, String msg) {
        //购买成功
        if (code == 300) {
            // Only code 300 counts as success, and msg is used as the order id. Any other code is
            // an error. For example, code 3005 with msg "cancel" gives listener.onError(3005,
            // "cancel") and a Unity message with status 3005, orderId "" and res "cancel".
            if (InAppPurchaseBaseImpl.purchaseListener != null) {
                InAppPurchaseBaseImpl.purchaseListener.onPurchaseSuccess(msg);
            }
            PaymentBuyResult buyResult = new PaymentBuyResult();
            buyResult.status = 0;
            buyResult.orderId = msg;
            buyResult.res = "success";
            String buyResultJson = buyResult.toJson();
            UnityBridge.UnitySendMessage(InAppPurchaseBaseImpl.MSDK_UNITY_GB_PAYMENT, InAppPurchaseBaseImpl.MSDK_UNITY_METHOD_PAYMENT_BUY, buyResultJson);
        } else {
            BaseUtil.MSDKLogD(TAG, "Iab_purchaseCallback: " + msg);
            //...错误回调
            if (InAppPurchaseBaseImpl.purchaseListener != null) {
                InAppPurchaseBaseImpl.purchaseListener.onError(code, msg);
            }
            PaymentBuyResult buyResult = new PaymentBuyResult();
            buyResult.status = code;
            buyResult.orderId = "";
            buyResult.res = msg;
            String buyResultJson = buyResult.toJson();
            UnityBridge.UnitySendMessage(InAppPurchaseBaseImpl.MSDK_UNITY_GB_PAYMENT, InAppPurchaseBaseImpl.MSDK_UNITY_METHOD_PAYMENT_BUY, buyResultJson);
        }
    }


    /**
     * 发起内购
     *
     * @param productId    商品id
     * @param developerStr 开发者透传字符串
     */
    public static void buy(String productId, String developerStr) {
        // The second argument is logged as a sub product id and passed to native code as sKUID.
        XLogger.d("iap_buy", "productId:" + productId + " subProcuctId: " + developerStr);
        nativeBuy(productId, developerStr);
    }

    /**
     * 发起google内购
     *
     * @param productId       商品id
     * @param developerString 开发者字符串
     */
    public static void googlePurchase(String productId, String developerString) {
        // A null or empty id is only logged. No listener, Unity or native notification follows, so
        // callers receive no result.
        if (TextUtils.isEmpty(productId)) {
            BaseUtil.MSDKLogD(TAG, "MSDK purchase failed, invalid sku");
            return;
        }
        try {
            // Uses the activity stored by initIAP rather than taking one as a parameter.
            // Exceptions are only logged.
            purchaseProxy.purchase(ActivityUtil.getInstance().getCurrentActivity(), productId, developerString);
        } catch (Throwable e) {
            BaseUtil.MSDKLogD(TAG, "buy: " + e.toString());
        }
    }



    /**
     * 初始化SDK
     *
     * @param activity 系统Activity
     */
    public static void initIAP(Activity activity) {
        try {
            // A null activity keeps whatever ActivityUtil already holds.
            if (activity != null) {
                ActivityUtil.getInstance().setCurrentActivity(activity);
            }
            InAppPurchaseNetwork.init();
            // Started before the UI-thread task, so onSetupSuccess or onSetupFailed in
            // InAppPurchaseGoogleImpl can end it with a result. The catch below ends it as failed.
            MSDKTrace.getInstance().startTrace("MSDKInitPayment");
            //放在UI线程进行初始化
            ActivityUtil.runTaskOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // If the Runnable runs after this method returns, an exception thrown inside
                    // it is outside this try block.
                    purchaseProxy.init();
                    XLogger.d("init_IAP", "success");
                }
            });
        } catch (Throwable t) {
            XLogger.d("init_IAP", "failed, error msg: " + t.getMessage());
            MSDKTrace.getInstance().endTrace("MSDKInitPayment", false);
        }
    }


    /**
     * 批量添加静态商品id
     *
     * @param productIds 商品ID集合
     */
    public static void queryProductsDetail(List<String> productIds) {
        if (productIds != null && productIds.size() > 0) {
            for (String productId : productIds) {
                // The map is used as a set, with null values. Each id is added to the proxy once
                // across all calls.
                if (!mStaticSkus.containsKey(productId)) {
                    mStaticSkus.put(productId, null);
                    purchaseProxy.addSku(productId);
                }
            }
            // The query runs on every call with a non-empty list, even when no new ids were added.
            // A null or empty list does nothing.
            purchaseProxy.queryProducts();
        }
    }

    public static void setPurchaseListener(InAppPurchaseListener purchaseListener) {
        // Ends up in the static InAppPurchaseBaseImpl.purchaseListener, which both the Google
        // implementation and Iab_purchaseCallback notify.
        purchaseProxy.setListener(purchaseListener);
    }

    /**
     * 重试购买
     */
    public void retryPurchase() {
        // The only instance method, reached through instance(). It uses the same static proxy as
        // the static methods.
        purchaseProxy.retryPurchase();
    }
}
