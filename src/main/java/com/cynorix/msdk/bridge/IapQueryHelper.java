/*
 * Looks up the current account's recent payment orders over HTTP and hands them to a
 * caller-supplied callback as PurchaseOrder objects. init sets the shared static host from the
 * "environment" app config value, and a non-empty "payment_host" value takes precedence over it.
 * requestRecentList then sends a GET to that host and a fixed path, passing app_id and account_id
 * as parameters. init must run first, because host stays null until it is set. The response is
 * parsed inside the network callback, and the caller hears back only when every order parses.
 */
package com.cynorix.msdk.bridge;

import android.util.Log;

import com.cynorix.msdk.MSDKUserInfoManager;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.HttpClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapQueryHelper {

    private static final String TAG = "IapQueryHelper";

    /**
     * Shared by both methods. When the environment matches none of the four names and no
     * payment_host is set, init leaves this unchanged, which is null on a first call.
     */
    private static String host;
    private static String path = "/payment/order/recent-list";

    public static void init() {
        String env = (String) AppConfigManager.getAppConfig("environment");
        if ("dev".equals(env)) {
            host = "https://dev.api.example";

        } else if ("test".equals(env)) {
            host = "https://test.api.example";

        } else if ("pre".equals(env)) {
            host = "https://pre.api.example";

        } else if ("prod".equals(env)) {
            host = "https://api.example";
        }
        // A payment_host in the app config points the query at another server, such as a test one.
        Object paymentHost = AppConfigManager.getAppConfig("payment_host");
        // The config value is an Object, so a non-String value is also accepted, and
        // String.valueOf turns it into text.
        if (paymentHost != null && !"".equals(paymentHost)) {
            host = String.valueOf(paymentHost);
        }
    }

    public static void requestRecentList(RecentListCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", AppConfigManager.getAppConfig("app_id"));
        params.put("account_id", MSDKUserInfoManager.getInstance().getAccountId());

        HttpClientUtils.getInstance()
                .doGet(host).setRequestPath(path)
                .setHeaders("moa-token", "sdk-payment-token")
                .setParams(params)
                .execute(
                        new Callback() {
                            // Failures are only logged, and the caller's callback is never
                            // invoked, so the caller gets no signal that the query failed.
                            @Override
                            public void onFailed(int code, String msg, String reqId, String traceId) {
                                Log.i(TAG, "onFailed: " + msg);
                            }

                            @Override
                            public void onSuccess(
                                    int code,
                                    String msg,
                                    String response,
                                    String reqId,
                                    int serverTime,
                                    String traceId) {
                                Log.i(TAG, "onSuccess: " + response);
                                // A missing "list" array or a missing order field throws
                                // JSONException. The catch below then drops the whole result, so
                                // the caller never receives a partial list.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray list = jsonObject.getJSONArray("list");
                                    List<PurchaseOrder> orderItems = new ArrayList<>();
                                    for (int i = 0; i < list.length(); i++) {
                                        Log.i(TAG, "onSuccess: " + list.get(i));
                                        // Each element is re-parsed from its string form.
                                        // getString, getInt and getLong require all six keys to be
                                        // present in every order.
                                        JSONObject orderJsonObj = new JSONObject(String.valueOf(list.get(i)));
                                        PurchaseOrder order = new PurchaseOrder();
                                        order.setFlow_id(orderJsonObj.getString("flow_id"));
                                        order.setOrder_id(orderJsonObj.getString("order_id"));
                                        order.setDeliver_status(orderJsonObj.getInt("deliver_status"));
                                        order.setRefund_status(orderJsonObj.getInt("refund_status"));
                                        order.setCreate_time(orderJsonObj.getLong("create_time"));
                                        order.setCreate_time_str(orderJsonObj.getString("create_time_str"));
                                        orderItems.add(order);
                                    }
                                    // An empty "list" array still reaches here and delivers an
                                    // empty list.
                                    callback.onQuerySuccess(orderItems);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }
}
