/*
 * Tests WebViewManager and WebViewActivity under Robolectric. open() asks the manager for a page
 * as Unity does, then builds the activity it started, or returns null when nothing starts. The
 * layout is read by child position: a top bar at index 0 with the title at its index 2, and the
 * WebView at index 1. Page actions go through the NativeBridge JavaScript interface from a
 * separate thread, after which the main looper is idled so the bridge's queued UI work runs.
 * Answers are checked as the last javascript: URL the shadow WebView evaluated, and
 * AppConfigManager's static switch and domain list decide which URLs may open.
 */
package com.cynorix.msdk.webview;

import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.MSDKTestSupport;
import com.cynorix.msdk.account.MSDKAccountManager;
import com.cynorix.msdk.core.config.AppConfigManager;

import java.util.Collections;

import msdkstub.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewTest {
    /** Opens url through the manager as Unity does and returns the activity it started. */
    private static WebViewActivity open(String url, String title) throws Exception {
        WebViewManager.getInstance().openWebView(url, 1, title, true);
        // The start is read from the application's shadow, where the manager's activity start is
        // recorded.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page's postMessage, made on another thread as the JavaScript bridge makes it. */
    private static void post(NativeBridge bridge, String action, String data) throws Throwable {
        // A failure on the bridge thread is kept and rethrown on the test thread, because JUnit
        // does not see exceptions thrown on other threads.
        Throwable[] error = new Throwable[1];
        Thread js = new Thread(() -> {
            try {
                bridge.postMessage("{\"callbackId\":\"cb\",\"action\":\"" + action + "\",\"data\":" + data + "}");
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        js.start();
        // Joining before idling makes sure everything the bridge queued for the main looper is
        // there when the looper runs.
        js.join();
        if (error[0] != null) {
            throw error[0];
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensListedPagesOnlyAndAnswersThePageActions() throws Throwable {
        SdkServer server = MSDKTestSupport.pointConfigAtServer();
        MSDKManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        // With the switch at 1 and a single listed domain, only pages.test URLs open.
        AppConfigManager.webview_switch = 1;
        AppConfigManager.config_webview_white_domains = Collections.singletonList("pages.test");

        assertNull(open("https://elsewhere.test/", "No"));
        // A listed domain in the path or query does not count; this URL's host is elsewhere.test,
        // so nothing opens.
        assertNull(open("https://elsewhere.test/pages.test?to=pages.test", "No"));
        WebViewActivity page = open("https://pages.test/event", "Event");
        // Opening a listed page sends a __webview_start__ report; records are flushed on each poll
        // until the server has it.
        waitFor(() -> {
            MSDKManager.getInstance().flushRecords();
            return server.reports().stream().anyMatch(e -> "__webview_start__".equals(e.optString("event")));
        });

        ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup topBar = (ViewGroup) content.getChildAt(0);
        TextView title = (TextView) topBar.getChildAt(2);
        ShadowWebView web = shadowOf((WebView) content.getChildAt(1));
        assertEquals("https://pages.test/event", web.getLastLoadedUrl());
        NativeBridge bridge = (NativeBridge) web.getJavascriptInterface("NativeBridge");

        post(bridge, "getWebviewInfo", "{}");
        // getWebviewInfo answers with the title and nav visibility as a JSON string, quoted and
        // passed to the callback named by callbackId.
        assertEquals("javascript:window.NativeReceive[\"cb\"](" + JSONObject.quote("{\"title\":\"Event\",\"navVisible\":true}") + ")",
                web.getLastEvaluatedJavascript());
        post(bridge, "setWebviewTitle", "{\"title\":\"Shop\"}");
        assertEquals("Shop", title.getText().toString());
        post(bridge, "hideWebviewNav", "{}");
        assertEquals(View.GONE, topBar.getVisibility());
        post(bridge, "showWebviewNav", "{}");
        assertEquals(View.VISIBLE, topBar.getVisibility());
        post(bridge, "refreshWebview", "{}");
        assertEquals(1, web.getReloadInvocations());
        // With back history available, backWebview goes back instead of closing the page.
        web.setCanGoBack(true);
        post(bridge, "backWebview", "{}");
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // A link to a subdomain of the listed domain keeps the page allowed, so getAccountId still
        // answers below.
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) content.getChildAt(1), "https://shop.pages.test/");
        post(bridge, "getAccountId", "{}");
        assertEquals("javascript:window.NativeReceive[\"cb\"](" + JSONObject.quote(MSDKAccountManager.getInstance().getAccountID()) + ")",
                web.getLastEvaluatedJavascript());
        // Two messages from one thread: the last evaluated answer must be for callbackId "first",
        // since showWebviewNav evaluates nothing and must not take over the first message's
        // callback.
        Thread js = new Thread(() -> {
            bridge.postMessage("{\"callbackId\":\"first\",\"action\":\"getAccountId\"}");
            bridge.postMessage("{\"callbackId\":\"second\",\"action\":\"showWebviewNav\"}");
        });
        js.start();
        js.join();
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastEvaluatedJavascript().startsWith("javascript:window.NativeReceive[\"first\"]"));
        // closeWebview finishes the activity, which backWebview above did not.
        post(bridge, "closeWebview", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageALinkLeadsToElsewhereGetsNoAccountId() throws Throwable {
        // With the switch at 0, open() must still return an activity for pages.test.
        AppConfigManager.webview_switch = 0;
        WebView view = (WebView) ((ViewGroup) ((ViewGroup) open("https://pages.test/", "").findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        NativeBridge bridge = (NativeBridge) shadowOf(view).getJavascriptInterface("NativeBridge");
        // After a link to another host, even one that names pages.test in its query, getAccountId
        // evaluates nothing; going back to a pages.test URL brings the answer back.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.test/?from=pages.test");
        post(bridge, "getAccountId", "{}");
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://pages.test/next");
        post(bridge, "getAccountId", "{}");
        assertNotNull(shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    @Config(qualifiers = "land")
    public void keepsALandscapeGameInLandscape() throws Exception {
        AppConfigManager.webview_switch = 0;
        // With the landscape qualifier, the page must request landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open("https://pages.test/", "").getRequestedOrientation());
    }
}
