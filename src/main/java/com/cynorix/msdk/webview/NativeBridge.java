/*
 * Receives JSON messages that page scripts send through the NativeBridge object and turns each
 * action into a call on the hosting WebViewActivity or its WebView. Each message carries a
 * callbackId and an action. The id is kept in a field so that replies can call
 * window.NativeReceive[callbackId] in the page. Bridge calls arrive off the main thread, so every
 * WebView or view change is posted to the UI thread.
 */
package com.cynorix.msdk.webview;

import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cynorix.msdk.account.MSDKAccountManager;
import com.cynorix.msdk.core.config.AppConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeBridge {

    private WebViewActivity context;

    private WebView webView;

    /**
     * Empty until the first message parses, and not reset when a later message fails to parse.
     */
    String callbackID = "";

    String action = "";

    public NativeBridge(WebViewActivity context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public void postMessage(String messageObj) {
        try {
            JSONObject json = new JSONObject(messageObj);
            // getString throws if either key is missing, so such a message ends in the catch below
            // and the fields keep their earlier values.
            callbackID = json.getString("callbackId");
            action = json.getString("action");
            // Unknown actions fall through with no reply.
            if (action.equals("getWebviewInfo")) {
                getWebviewInfo();
            } else if (action.equals("closeWebview")) {
                context.finish();
            } else if (action.equals("setWebviewTitle")) {
                JSONObject data = json.getJSONObject("data");
                String title = data.getString("title");
                // setTitleBar changes a TextView, which must happen on the UI thread.
                context.runOnUiThread(() -> context.setTitleBar(title));
            } else if (action.equals("hideWebviewNav")) {
                hideTabBar(true);
            } else if (action.equals("showWebviewNav")) {
                hideTabBar(false);
            } else if (action.equals("backWebview")) {
                // Matches the toolbar back button: it steps back in history, or closes the
                // activity when there is no history.
                context.runOnUiThread(() -> {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        context.finish();
                    }
                });
            } else if (action.equals("refreshWebview")) {
                context.runOnUiThread(() -> {
                    webView.reload();
                });
            } else if(action.equals("getAccountId")) {
                getAccountInfo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This also runs after the catch, so a malformed message logs whatever action the previous
        // message set.
        Log.i("webViewJS", "postMessage: " + action);
    }

    private void getAccountInfo() {
        if (webView != null) {
            String accountID = MSDKAccountManager.getInstance().getAccountID();
            String callbackID = this.callbackID; // the next message may change the field before the reply
            context.runOnUiThread(() -> {
                // Only a page on the host the game opened, or on a listed domain, gets the account id.
                String page = webView.getUrl();
                String host = page == null ? null : Uri.parse(page).getHost();
                // Because && binds tighter than ||, this returns when the page has no host. It
                // also returns when the page's host differs from the opened URL's host and either
                // the switch is 0 or checkWhiteList reports the page as not listed.
                if (host == null || !host.equals(Uri.parse(String.valueOf(context.getIntent().getStringExtra("url"))).getHost())
                        && (AppConfigManager.webview_switch == 0 || WebViewManager.getInstance().checkWhiteList(page))) {
                    return;
                }
                // Both values pass through JSONObject.quote so they arrive as JS string literals;
                // a null account id becomes the text "null".
                webView.evaluateJavascript("javascript:window.NativeReceive[" + JSONObject.quote(callbackID) + "]("
                                + JSONObject.quote(String.valueOf(accountID)) + ")",
                        value -> Log.i("webViewJS", "postMessage:  receive" + value));
            });
        }
    }

    public void getWebviewInfo() {
        if (webView != null) {
            // This snapshot is taken now, on the bridge thread, and reads titleStr and
            // titleBarVisible as they stand.
            String infoJsonStr = context.getWebViewContent();
            String callbackID = this.callbackID; // the next message may change the field before the reply
            // pass the JSON text as a properly escaped JS string literal
            context.runOnUiThread(() -> {
                webView.evaluateJavascript("javascript:window.NativeReceive[" + JSONObject.quote(callbackID) + "](" + JSONObject.quote(infoJsonStr)
                        + ")", value -> Log.i("webViewJS", "postMessage:  receive" + value));
            });
        }
    }

    /**
     * WebViewActivity.hideTapBar posts its own work to the UI thread, so no runOnUiThread is
     * needed here.
     */
    public void hideTabBar(boolean hide) {
        context.hideTapBar(hide);
    }
}
