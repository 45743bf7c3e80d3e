/*
 * Shows a web page in its own activity, either full screen or, with style 1, as a centred window,
 * with an optional bar of back, title, refresh and close controls. onCreate reads the style, URL,
 * title and bar visibility from the launching intent, builds the whole view tree in code through
 * generateLayout, and then loads the URL. The activity holds the title and bar state that
 * NativeBridge reads and changes from page script. All navigation stays inside its one WebView.
 */
package com.cynorix.msdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    /**
     * Start URL from the intent; NativeBridge reads the same extra again to compare hosts.
     */
    private String url;
    private WebView mWebView;

    private LinearLayout content;

    private LinearLayout topBar;

    private TextView mTitle;

    /**
     * Window style from the intent. The value 1, which is the default, gives the floating window;
     * any other value keeps the theme's size.
     */
    private int style;

    /**
     * Orientation at creation time, used to lock the activity to it.
     */
    private int orientation;
    /**
     * Title from the intent or from setTitleBar; when set, it takes priority over the page's own
     * title.
     */
    private String titleStr;
    /**
     * Tracks whether the top bar is shown; getWebViewContent reports it to the page.
     */
    private boolean titleBarVisible;

    private LinearLayout generateLayout() {
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Locks rotation to the orientation the device had at launch, so the sizes below stay
        // matched to it.
        setRequestedOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Style 1 shrinks the window to a centred box. For example, on a 1080x2400 portrait
            // display it becomes 972 wide and 1560 tall; in landscape the two ratios swap.
            if (style == 1) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.height = (int) (display.getHeight() * 0.65);
                lp.width = (int) (display.getWidth() * 0.9);
                getWindow().setGravity(Gravity.CENTER);
            }
        } else {
            if (style == 1) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.height = (int) (display.getHeight() * 0.9);
                lp.width = (int) (display.getWidth() * 0.65);
                getWindow().setGravity(Gravity.CENTER);
            }
        }
        content = new LinearLayout(this);
        content.setBackgroundResource(R.drawable.webviewbg);
        content.setOrientation(LinearLayout.VERTICAL);
        WindowManager.LayoutParams contentLayout = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.setLayoutParams(contentLayout);
        // This color replaces the drawable set above, so the final background is plain white.
        content.setBackgroundColor(Color.rgb(255, 255, 255));

        //top nav
        topBar = new LinearLayout(this);
        topBar.setPadding(dpToPx(9), dpToPx(0), dpToPx(9), dpToPx(0));
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(54));
        // The bar is 54dp tall across the full width. Its children sit in a row: back, a 40dp
        // spacer, title, refresh, a 24dp spacer, close.
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(54)
        );
        topBar.setLayoutParams(titleLayout);
        topBar.setGravity(10);
        //nav back
        ImageView returnBtn = new ImageView(this);
        LinearLayout.LayoutParams backLayout = new LinearLayout.LayoutParams(dpToPx(16), dpToPx(16));
        backLayout.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(returnBtn, backLayout);
        returnBtn.setImageDrawable(getResources().getDrawable(R.drawable.back));
        // mWebView is assigned later in this method, but a click can only come after the layout is
        // shown, so the field is set by then.
        returnBtn.setOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        });
        //title
        View seperator = new View(this);
        LinearLayout.LayoutParams sepLayout = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
        topBar.addView(seperator, sepLayout);

        mTitle = new TextView(this);
        // Weight 1 lets the title take all the width left over after the fixed-size icons and
        // spacers.
        LinearLayout.LayoutParams textViewWidth = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        int gravity = Gravity.CENTER;
        textViewWidth.gravity = gravity;
        mTitle.setGravity(gravity);
        mTitle.setTextColor(Color.parseColor("#000000"));
        mTitle.setTextSize(14f);
        mTitle.setMaxLines(1);
        Typeface titleFont = Typeface.create("sans-serif", Typeface.BOLD);
        mTitle.setTypeface(titleFont);
        topBar.addView(mTitle, textViewWidth);
        //nav refresh
        ImageView refresh = new ImageView(this);
        LinearLayout.LayoutParams refreshLayout = new LinearLayout.LayoutParams(dpToPx(16), dpToPx(16));
        refreshLayout.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(refresh, refreshLayout);
        refresh.setImageDrawable(getResources().getDrawable(R.drawable.reflash));
        refresh.setOnClickListener(v -> {
            mWebView.reload();
        });

        View seperator1 = new View(this);
        LinearLayout.LayoutParams sepLayout1 = new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24));
        topBar.addView(seperator1, sepLayout1);
        //nav close
        ImageView close = new ImageView(this);
        LinearLayout.LayoutParams closeLayout = new LinearLayout.LayoutParams(dpToPx(16), dpToPx(16));
        closeLayout.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(close, closeLayout);
        close.setImageDrawable(getResources().getDrawable(R.drawable.close));
        close.setOnClickListener(v -> {
            finish();
        });
        //webview
        mWebView = new WebView(this);
        // JavaScript must be on for pages to call the NativeBridge object added below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);

        content.addView(topBar);

        // The bar is built even when hidden, so hideTapBar can show it later.
        if (titleBarVisible) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams webViewLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f
        );
        content.addView(mWebView, webViewLayout);
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // Exposed to page script as window.NativeBridge. Only @JavascriptInterface methods, here
        // just postMessage, can be called from script.
        mWebView.addJavascriptInterface(new NativeBridge(this, mWebView), "NativeBridge");

        return content;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 54dp gives 148.5, which rounds to 149.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Returns a JSON string such as {"title":"Help","navVisible":true}. When titleStr is null,
     * org.json leaves out the title key.
     */
    public String getWebViewContent() {
        JSONObject result = new JSONObject();
        try {
            result.put("title", titleStr);
            result.put("navVisible", titleBarVisible);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Called from the bridge thread, so the change is posted to the content view's queue and the
     * flag is updated there, in step with what is shown. Does nothing before the layout exists.
     */
    public void hideTapBar(boolean hide) {
        if (topBar != null) {
            content.post(() -> {
                titleBarVisible = !hide;
                if (hide) {
                    topBar.setVisibility(View.GONE);
                } else {
                    topBar.setVisibility(View.VISIBLE);
                }
                this.getWindow().getDecorView().invalidate();
            });
        }
    }

    public void loadWeb(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Hardware back walks the page history first and closes the activity only when there is no
        // history left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before any view is created.
        setTheme(R.style.WebViewTheme);
        Intent myIntent = getIntent();
        orientation = this.getResources().getConfiguration().orientation;
        // Missing extras default to style 1 and a visible bar. A missing title leaves titleStr
        // null, so page titles are used.
        style = myIntent.getIntExtra("style", 1);
        url = myIntent.getStringExtra("url");
        titleStr = myIntent.getStringExtra("title");
        titleBarVisible = myIntent.getBooleanExtra("titleBarVisible", true);

        // The layout is built before the URL loads, because loadWeb uses mWebView.
        setContentView(generateLayout());

        super.onCreate(savedInstanceState);
        loadWeb(url);
    }

    /**
     * Empty or null titles are ignored, so the page cannot blank the bar. A stored title is also
     * kept across later page loads.
     */
    public void setTitleBar(String titleStr) {
        if (mTitle != null && !TextUtils.isEmpty(titleStr)) {
            this.titleStr = titleStr;
            mTitle.setText(titleStr);
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            String title = webView.getTitle();
            if (mTitle != null) {
                // A given title is reapplied on every finished page; otherwise the document's own
                // title is shown.
                if (!TextUtils.isEmpty(titleStr)) {
                    mTitle.setText(titleStr);
                } else {
                    mTitle.setText(title);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
