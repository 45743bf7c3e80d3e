/*
 * Launches WebViewActivity for a URL after checking it against the configured domain allow list.
 * All callers share one lazily created instance. openWebView passes the style, URL, title and bar
 * visibility to the activity as intent extras. checkWhiteList is also used by NativeBridge when
 * deciding whether a page may receive the account id.
 */
package com.cynorix.msdk.webview;

import android.content.Intent;
import android.net.Uri;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.util.BaseUtil;

public class WebViewManager {
    private static final String TAG = "webViewManager";

    private WebViewManager() {
    }

    /**
     * Returns true when the URL must be blocked. Switch 0 turns checking off. With a non-empty
     * list, a host passes if it equals a domain or ends with "." plus that domain, so
     * "example.com" admits "a.example.com" but not "badexample.com". An empty or null list blocks
     * everything, and so does a URL with no host.
     */
    boolean checkWhiteList(String url) {
        if (AppConfigManager.webview_switch == 0) {
            return false;
        }
        if (AppConfigManager.config_webview_white_domains != null && AppConfigManager.config_webview_white_domains.size() > 0) {
            boolean match = false;
            String host = Uri.parse(url).getHost();
            for (String domain : AppConfigManager.config_webview_white_domains) {
                if (host != null && (host.equals(domain) || host.endsWith("." + domain))) {
                    match = true;
                    break;
                }
            }
            return !match;
        }
        return true;
    }

    /**
     * The holder class gives lazy, thread-safe creation on the first call.
     */
    public static WebViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init() {
    }

    /**
     * Starts the activity from the application context, which requires FLAG_ACTIVITY_NEW_TASK. The
     * start event is reported only for URLs that pass the check.
     */
    public void openWebView(String url, int style, String titleStr, boolean titleBarVisible) {
        if (checkWhiteList(url)) {
            BaseUtil.MSDKLogD(TAG, "webView not in white list, skip to webview" + url);
            return;
        }
        DataReportManager.getInstance().trackEvent("__webview_start__", "");
        Intent webViewIntent = new Intent(BaseUtil.getContext(), WebViewActivity.class);
        webViewIntent.putExtra("style", style);
        webViewIntent.putExtra("url", url);
        webViewIntent.putExtra("title", titleStr);
        webViewIntent.putExtra("titleBarVisible", titleBarVisible);
        webViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseUtil.getContext().startActivity(webViewIntent);
    }

    public void setWebViewSize(int size) {

    }

    public void setOrientation(int orien) {

    }

    public void showTitleBar(boolean show) {

    }

    private static class SingletonHolder {
        private static WebViewManager INSTANCE = new WebViewManager();
    }
}
