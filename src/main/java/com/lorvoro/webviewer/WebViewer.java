/*
 * Base activity that hosts a WebView, loads the URL from the intent's "uri" extra and tracks page
 * loading. A nested client reports page start, finish and error. Start arms a thirty-second
 * timeout message on a shared handler, and finish cancels it; unless an error was seen during that
 * load, finish also reveals the page and may run a FAQ search script. Subclasses supply the layout
 * and choose behaviour through protected hooks for loading, errors, timeouts and URL overriding.
 * When deep links are enabled, FAQ fragments in the URL are rewritten into the page's anchor
 * format before loading.
 */
package com.lorvoro.webviewer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.usage.FAQDeepLinkKeyMappingUsage;
import com.lorvoro.lib.epdcommon.EpdUtils;

import org.json.JSONObject;

import app.async.CallbackHandler;
import app.resources5.ViewIds;
import app.webviewer.DefaultJavaScriptInterface;
import app.webviewer.WebViewerChromeClient;

public abstract class WebViewer extends AppCompatActivity {
    private FAQDeepLinkKeyMappingUsage faqMapping;

    /**
     * Process-wide switch for FAQ fragment rewriting in loadUrl; false by default.
     */
    public static boolean faqDeepLinkEnabled = false;

    private Handler messageHandler;
    /**
     * Set by onReceivedError and cleared by the next onPageFinished, so a load that errored is not
     * revealed but the following load is.
     */
    private boolean pageErrored;

    private class PageClient extends WebViewClient {
        private PageClient() {
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebViewer", "onPageStarted: " + url);
            // Message 0 is the load timeout: handleMessage turns it into onLoadTimeout if
            // onPageFinished has not removed it within 30 seconds.
            WebViewer.this.messageHandler.sendEmptyMessageDelayed(0, 30000L);
            onLoadStarted();
        }

        public void onPageFinished(WebView view, String url) {
            Log.d("WebViewer", String.format("onPageFinished() url=%s", url));
            WebViewer.this.messageHandler.removeMessages(0);
            if (pageErrored) {
                pageErrored = false;
            } else {
                WebViewer.this.revealPage(url);
                if (hasFaqSearchParams()) {
                    // JSONObject.quote turns the search text into a quoted, escaped JavaScript
                    // string literal, so it can sit directly inside the call.
                    WebViewer.this.runJavascript("doSearch(" + JSONObject.quote(getFaqSearchParams()) + ")");
                }
            }
        }

        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Log.d("WebViewer", String.format("shouldOverrideKeyEvent() event=%s", new Object[]{event}));
            return super.shouldOverrideKeyEvent(view, event);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return WebViewer.this.shouldOverrideUrl(url);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("WebViewer", String.format("onReceivedError() errorCode=%s description=%s failingUrl=%s", Integer.valueOf(errorCode), description, failingUrl));
            pageErrored = true;
            onLoadFailed(errorCode, description, failingUrl);
        }
    }

    public static final String EXTRA_FAQ_SEARCH_PARAMS = "extra_faq_search_params";
    private static final String IS_FAQ_PAGE_ACTIVATED = "IS_FAQ_PAGE_ACTIVATED";


    protected String getUri() {
        return getIntent().getStringExtra("uri");
    }

    protected String getFaqSearchParams() {
        return getIntent().getStringExtra("extra_faq_search_params");
    }

    protected boolean hasUri() {
        return getIntent().getStringExtra("uri") != null;
    }

    protected boolean hasFaqSearchParams() {
        return getIntent().getStringExtra("extra_faq_search_params") != null;
    }

    /**
     * True when the activation extra is set or when the URI contains "FAQ", which is matched
     * case-sensitively.
     */
    protected boolean isFaqPage() {

        Intent i = getIntent();
        if(i.getBooleanExtra(IS_FAQ_PAGE_ACTIVATED, false)) {
            return true;
        }

        String uri = getUri();

        return uri != null && uri.contains("FAQ");
    }

    protected boolean isWebViewHiddenWhileLoading() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Must exist before the first page starts, because PageClient posts timeout messages to
        // it.
        messageHandler = new CallbackHandler(this::handleMessage);

        WebView webView = getWebView();
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(2);// 無緩存模式
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (EpdUtils.isEnabled()) {
            webView.getSettings().setUseWideViewPort(true);
            webView.setHorizontalScrollBarEnabled(false);
        }

        setupChromeClient(webView);
        setupJavascriptInterface(webView);
    }

    protected void loadInitialUrl() {
        if (this.hasUri()) {
            // Posting runs the load on a later pass of the UI thread's queue instead of inside
            // onCreate.
            this.getWebView().post(this::loadCurrentUrl); // 延遲加載
        }

    }

    private void loadCurrentUrl() {
        this.loadUrl(this.getUri());
    }

    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    protected void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.d("WebViewer", "loadUrl() no url");
        } else {
            // JavaScript URLs, such as those from runJavascript, skip beginLoading, so running a
            // script does not show the loading view.
            if (url.startsWith("javascript")) {
                Log.d("WebViewer", String.format("loadUrl() invoking javascript '%s'", url));
            } else {
                this.beginLoading();
                Log.d("WebViewer", String.format("loadUrl() '%s'", url));
            }
        }
        // The rewrite is skipped while FAQ search params are present. For example, "page#faq_3_2"
        // becomes "page#2,1" through toFaqAnchor; other fragments are looked up in the FAQ key
        // mapping, and the URL is kept as it is when no anchor is found.
        if (faqDeepLinkEnabled && !TextUtils.isEmpty(url) && !hasFaqSearchParams()) {
            String anchor;
            String[] urls;
            if (url.contains("#faq_")) {
                urls = url.split("#");
                anchor = toFaqAnchor(urls[1]);

                if (anchor != null)
                    url = urls[0] + anchor;
            } else {
                faqMapping = FAQDeepLinkKeyMappingUsage.getInstance();
                faqMapping.setFAQURLMapping();
                urls = url.split("#");
                anchor = null;
                if (urls.length > 1) {
                    anchor = faqMapping.getFAQURLMapping(urls[1]);
                }
                if (anchor != null)
                    url = urls[0] + anchor;
            }
        }

        this.getWebView().stopLoading();
        this.getWebView().loadUrl(url);
    }

    protected void onLoadStarted() {
    }

    /**
     * Converts the 1-based numbers after "faq_" into 0-based ones: "faq_5" gives "#4" and
     * "faq_3_2" gives "#2,1". The tokens must be integers for Integer.valueOf, and input without
     * "faq_" returns null.
     */
    public String toFaqAnchor(String anchorString) {
        String anchor = null;
        if (anchorString.contains("faq_")) {
            String[] tokens = anchorString.split("_");
            if (tokens.length > 2) {
                anchor = "#" + (Integer.valueOf(tokens[1]) - 1) + "," + (Integer.valueOf(tokens[2]) - 1);
            } else
                anchor = "#" + (Integer.valueOf(tokens[1]) - 1);
        } else {
            String anchorString2 = anchorString.replace("_", " ");
        }
        return anchor;
    }

    protected void startLoading() {
        this.beginLoading();
    }

    /**
     * A WebView hidden here becomes visible again only through revealPage, and only when
     * shouldRevealOnPageLoad returns true.
     */
    private void beginLoading() {
        if (this.isWebViewHiddenWhileLoading()) {
            this.getWebView().setVisibility(View.GONE);
        }

        this.setLoadingVisible(true);
    }

    private void revealPage(String url) {
        if (this.shouldRevealOnPageLoad()) {
            this.getWebView().setVisibility(View.VISIBLE);
        }

        this.onPageLoaded(url);
    }


    protected boolean shouldRevealOnPageLoad() {
        return true;
    }

    protected void onLoadFailed(int errorCode, String description, String failingUrl) {
    }

    protected void onLoadTimeout() {
    }

    /**
     * The base implementation hides the loading view, so overrides that skip the super call leave
     * it showing.
     */
    protected void onPageLoaded(String url) {
        this.setLoadingVisible(false);
    }

    protected void runJavascript(String code) {
        this.loadUrl("javascript:" + code);
    }

    protected View getLoadingView() {
        return null;
    }

    public void clearFaqSearchParams() {
        getIntent().removeExtra(EXTRA_FAQ_SEARCH_PARAMS);
    }

    public void setLoadingVisible(boolean visible) {
        View loadingView = this.getLoadingView();
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Only what 0, the timeout armed in onPageStarted, triggers anything; every other code is
     * ignored.
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                this.onLoadTimeout();
            default:
        }
    }

    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }

    protected void onViewCreated() {
    }

    /**
     * Called when the content view is set, as by setContentView in onCreate. This happens before
     * loadInitialUrl, so the client, handler and JavaScript interface are in place before the
     * first load.
     */
    public void onContentChanged() {
        super.onContentChanged();
        this.setupWebView();
        this.onViewCreated();
        this.setupTouchListener();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int resId = this.getLayoutResId();
        // A layout id of 0 leaves setting the content view to the subclass.
        if (resId != 0) {
            this.setContentView(resId);
        }

        this.loadInitialUrl();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.getWebView() != null) {
            this.getWebView().destroy();
        }

        // Clears the activation extra, so a later isFaqPage check on this intent depends only on
        // the URI.
        if(this.isFaqPage()) {
            getIntent().putExtra(IS_FAQ_PAGE_ACTIVATED, false);
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity's stored intent is not updated here, so getUri and the FAQ extras still
        // read the first intent.
        this.loadUrl(intent.getStringExtra("uri"));
    }

    public void onPause() {
        super.onPause();
        if (this.getWebView() != null) {
            this.getWebView().onPause();
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one; onResume resumes them.
            this.getWebView().pauseTimers();
        }

    }

    public void onResume() {
        super.onResume();
        if (this.getWebView() != null) {
            this.getWebView().onResume();
            this.getWebView().resumeTimers();
        }

    }

    protected abstract int getLayoutResId();

    protected WebView getWebView() {
        // Looked up on each call, so it returns null until a content view containing this id has
        // been set.
        return (WebView)this.findViewById(ViewIds.webview);
    }

    protected void setupJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(new DefaultJavaScriptInterface(this, webView), DefaultJavaScriptInterface.getPrefix());
    }

    protected void setupChromeClient(WebView webView) {
        webView.setWebChromeClient(new WebViewerChromeClient(this));
    }

    protected void setupTouchListener() {
        getWebView().setOnTouchListener((v, event) -> {
            return handleWebTouch(v, event);
        });
    }

    private static boolean handleWebTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Down and up events give the WebView focus, so key events reach it.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                && !v.hasFocus()) {
            v.requestFocus();
        }

        // On EPD devices move events are consumed and not passed to the page.
        if (!EpdUtils.isEnabled()) {
            return false;
        }

        return (event.getAction() == MotionEvent.ACTION_MOVE);
    }
}
