/*
 * Wraps a WebView for the setup flow, adding a spinner, a back bar, stacked popup windows, a load
 * timeout and reload after connection errors. The host calls setListener, which hands over the
 * main WebView, and calls reload once connectivity returns. The shared clients drive the state:
 * onPageStarted shows the spinner, records the URL and starts a timeout thread; onPageFinished
 * stops both; errors hide the page and set reloadPending from the listener. Popups come from
 * new-window requests or loadInPopup and sit over their opener; popupWebView tracks the topmost
 * one.
 */
package com.lorvoro.app.oobe;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bn.nook.app.NookApplication;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import com.lorvoro.lib.epdcommon.EpdUtils;

public class OobeWebView extends FrameLayout {
    /**
     * Host callbacks. The value returned by showGetConnected becomes reloadPending, so returning
     * true makes the next reload() repeat the failed load.
     */
    public interface WebViewListener {
        void onWebViewReady(WebView webViewFirst);

        boolean showGetConnected();

        void onPageLoaded();

        void onLoadTimeout();

        void onBackNavigation();

        void setCaptivePortalVisible(boolean visible);
    }

    WebView webView;
    PopupWebView popupWebView;
    Context context;
    View progressContainer;
    View topActionBar;
    WebViewListener listener;
    /**
     * Set in onPageStarted and cleared only when setProgressVisible(false) runs with a progress
     * container present; the timeout reports only while it is still true.
     */
    boolean loading;
    private String lastUrl;
    /**
     * True after an error or a timeout that needs the page loaded again. While it is true,
     * onPageFinished leaves the view hidden; reload() acts on it and then clears it.
     */
    boolean reloadPending = false;

    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView popupview) {
            if (popupview instanceof PopupWebView && popupview == popupWebView) {
                // only close the popup that is currently shown
                closePopupView((PopupWebView) popupview);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The opener is hidden, not removed, so closing the popup can show it again.
            view.setVisibility(GONE);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

            popupWebView = new PopupWebView(getContext(), view);
            popupWebView.setVisibility(VISIBLE);
            FrameLayout.LayoutParams wvParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // The top margin leaves room for the back bar, which is brought to the front below.
            wvParams.topMargin = getResources().getDimensionPixelSize(DimensionIds.social_login_top_padding);
            popupWebView.setLayoutParams(wvParams);
            setWebViewSettings(popupWebView.getSettings());
            addView(popupWebView);
            // Returning the new view through the transport message routes the new window's content
            // into the popup, and returning true reports that the window was created.
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();

            // show back button
            if (topActionBar != null) {
                topActionBar.setVisibility(View.VISIBLE);
                topActionBar.bringToFront();
            }

            return true;
        }

    };

    WebViewClient viewClient = new WebViewClient() {
        private Thread timeoutThread;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older error callback handles every error it receives; the request-based
            // overload below acts only on main-frame errors.
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Stop the spinner
            setProgressVisible(false);

            Log.d("OobeWebView", "onReceiveError " + errorCode + ", " + description + ", " + failingUrl);

            if (listener != null) {
                if (EpdUtils.isEnabled()) {
                    listener.setCaptivePortalVisible(true);
                }
                reloadPending = listener.showGetConnected();
                // Only views belonging to this layout are hidden; onPageFinished keeps them hidden
                // while reloadPending is true.
                if (view == webView || view == popupWebView) {
                    // Temporarily suppress the webview
                    view.setVisibility(INVISIBLE);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads share one path, so newer and older API levels navigate the same way.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("OobeWebView", "shouldOverrideUrlLoading");
            view.getSettings().setUserAgentString("NOOK Browser");
            if (EpdUtils.isEnabled()) {
                checkDomain(url);
            }
            setProgressVisible(true);
            // The view loads the URL itself and returns true, so each navigation passes through
            // the agent reset, the domain check and the spinner first.
            view.loadUrl(url);
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {

            // Only main-frame errors replace the page; subresource failures are ignored.
            if (!request.isForMainFrame()) {
                return;
            }

            // Stop the spinner
            setProgressVisible(false);

            Log.d("OobeWebView", "onReceiveError " + error + ", " + request);

            if (listener != null) {
                if (EpdUtils.isEnabled()) {
                    listener.setCaptivePortalVisible(true);
                }
                reloadPending = listener.showGetConnected();
                if (view == webView || view == popupWebView) {
                    // Temporarily suppress the webview
                    view.setVisibility(INVISIBLE);
                }
            }
        }

        private void checkDomain(String url) {
            String urlLc = url.toLowerCase();
            if (urlLc.startsWith("http://") || urlLc.startsWith("https://")) {
                int start = urlLc.indexOf(':') + 3;
                int end = urlLc.indexOf('/', start);
                if (end < 0) {
                    end = urlLc.length();
                }
                String domain = urlLc.substring(start, end);
                // This is a substring match, so any host containing either listed name counts as
                // allowed.
                if (domain.contains("lorvoro.com") || domain.contains("gigya.com")) {
                    listener.setCaptivePortalVisible(false);
                    setTouchBlocked(false);
                } else {
                    Log.d("OobeWebView", "Not valid domain, show captive portal button");
                    if (listener != null) {
                        listener.setCaptivePortalVisible(true);
                    }
                    setTouchBlocked(true);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("OobeWebView", "onPageFinished");
            setProgressVisible(false);

            // If we don't need to reload the page after connection, make webview visible
            if (!reloadPending) {
                view.setVisibility(VISIBLE);
            }
            if (listener != null)
                listener.onPageLoaded();

            // Cancelling the pending timeout here stops a finished page from being reported later.
            if (timeoutThread != null) {
                timeoutThread.interrupt();
                timeoutThread = null;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("OobeWebView", "onPageStarted, url:" + url);

            setProgressVisible(true);
            loading = true;

            // We need to save the last url in case that the current url is null when we refresh the page after Error
            setLastUrl(url);

            // Set TimeoutThread
            if (timeoutThread != null)
                timeoutThread.interrupt();

            // Times out after 1000 * 40 = 40,000 ms. onLoadTimeout is posted from this background
            // thread to the UI thread. Interrupting the thread, when a page finishes or a new one
            // starts, ends it through the catch without reporting.
            timeoutThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 40);
                        OobeWebView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the UI thread. If the page finished in the
                                // meantime, loading is false and nothing is reported.
                                if (loading) {
                                    Log.d("OobeWebView", "Load URL Timeout");
                                    if (listener != null) {
                                        listener.onLoadTimeout();
                                        // A timeout marks the page for reload but does not hide
                                        // it.
                                        reloadPending = true;
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            timeoutThread.start();
        }
    };

    /**
     * Both constructors build the view tree at once; with no single-argument constructor, creating
     * the view in code needs an AttributeSet.
     */
    public OobeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupViews();
    }

    public OobeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    private void setLastUrl(String url) {
        this.lastUrl = url;
    }

    private void closePopupView(PopupWebView popupview) {
        removePopupView(popupview);
    }

    /**
     * Closing any popup clears all cookies, removes and destroys the popup, and shows its opener
     * again. If the opener is itself a popup it becomes current; otherwise no popup remains and
     * the back bar is hidden.
     */
    @SuppressLint("NewApi")
    private void removePopupView(PopupWebView popupview) {
        // clear cookies
        clearCookies(context);
        removeView(popupview);
        popupview.destroy();
        ((WebView) (popupview.getOpenerWebView())).setVisibility(VISIBLE);
        // try to nest popups correctly
        if (popupview.getOpenerWebView() instanceof PopupWebView) {
            popupWebView = (PopupWebView) popupview.getOpenerWebView();
        } else {
            popupWebView = null;
            if (topActionBar != null) {
                topActionBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With blocked false, a listener consumes each ACTION_MOVE, so drags never reach the WebView
     * while taps still do. With blocked true, the listener is removed and all touches pass
     * through. Only the main webView is affected, not popups.
     */
    private void setTouchBlocked(boolean blocked) {
        if (webView != null) {
            if (blocked) {
                webView.setOnTouchListener(null);
            } else {
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
            }
        }

    }

    private void setupViews() {
        // When the feature check fails, nothing is inflated: webView, progressContainer and
        // topActionBar stay null, and the methods that null-check them then do nothing.
        if (!NookApplication.hasFeature(52)) {
            return;
        }
        inflate(getContext(), LayoutRes2.oobe_webview, this);
        webView = (WebView) findViewById(ViewIds.webview);
        progressContainer = findViewById(ViewIds.progress_container);
        setWebViewSettings(webView.getSettings());
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);

        topActionBar = findViewById(ViewIds.top_actionbar_layout);
        View back = findViewById(ViewIds.back_button);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back acts only while a popup is shown. Closing a first-level popup also tells
                // the host that the main page is showing again.
                if (popupWebView != null) {
                    if (!(popupWebView.getOpenerWebView() instanceof PopupWebView)) {
                        // we are not popup
                        // - return to webview and notify ui
                        listener.onBackNavigation();
                    }
                    closePopupView(popupWebView);
                }
            }
        });
        /* Keep link on click */
        setTouchBlocked(false);

        // CookieManager is a process-wide singleton, so this setting applies to every WebView in
        // the app.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Clears the cache, including disk files, and the back history of the main view and the top
     * popup only. Openers lower in a popup stack are left untouched.
     */
    public void clearCaches(Context context) {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
        if (popupWebView != null) {
            popupWebView.clearCache(true);
            popupWebView.clearHistory();
        }
    }

    @SuppressLint("NewApi")
    public void clearCookies(Context context) {
        // A null callback means no notification is sent; flush then writes the emptied store to
        // disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Opens a first-level popup over the main view directly. The host receives it through
     * onWebViewReady before it is attached and loaded, so it can configure the popup first.
     */
    public void loadInPopup(String url) {
        webView.setVisibility(GONE);

        popupWebView = new PopupWebView(getContext(), webView);
        popupWebView.setVisibility(VISIBLE);
        FrameLayout.LayoutParams wvParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        wvParams.topMargin = getResources().getDimensionPixelSize(DimensionIds.social_login_top_padding);
        popupWebView.setLayoutParams(wvParams);
        setWebViewSettings(popupWebView.getSettings());
        if (listener != null) {
            listener.onWebViewReady(popupWebView);
        }
        addView(popupWebView);

        // show back button
        if (topActionBar != null) {
            topActionBar.setVisibility(View.VISIBLE);
            topActionBar.bringToFront();
        }

        popupWebView.loadUrl(url);
    }

    /**
     * Does nothing unless an error or timeout set reloadPending. It prefers the top popup, then
     * the main view's current URL, then the lastUrl recorded by onPageStarted. The flag is cleared
     * even when none of these applies.
     */
    public void reload() {
        // Connection established, let's re-load web page
        if (reloadPending) {
            if (popupWebView != null) {
                popupWebView.reload();
            } else if (webView.getUrl() != null) {
                Log.d("OobeWebView", "Reload webview, url not null case:" + webView.getUrl());
                webView.reload();
            } else if (lastUrl != null) {
                Log.d("OobeWebView", "Reload webview, url is null, use last URL:" + lastUrl);
                webView.loadUrl(lastUrl);
            }
            reloadPending = false;
        }
    }

    /**
     * Without a progress container nothing changes, and loading is not cleared either.
     */
    public void setProgressVisible(boolean visible) {
        if (progressContainer != null) {
            progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible)
                loading = false;
        }
    }

    /**
     * Hands over the main WebView at once; it is null when the feature check skipped setup.
     */
    public void setListener(WebViewListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onWebViewReady(webView);
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    void setWebViewSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);

        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);

        settings.setNeedInitialFocus(false);
        settings.setEnableSmoothTransition(true);
        settings.setAllowContentAccess(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);

        settings.setDomStorageEnabled(true);

        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setSupportMultipleWindows(true);
        settings.setUserAgentString("NOOK Browser");
    }

    /**
     * WebView for a popup window; keeps the WebView that opened it.
     */
    class PopupWebView extends WebView {

        /**
         * The view hidden when this popup opened; it is shown again on close and becomes
         * popupWebView again if it is itself a popup.
         */
        WebView openerWebView;

        @TargetApi(19)
        public PopupWebView(final Context context, WebView openerWebView) {
            super(context);
            // Sharing the outer clients gives popups the same spinner, error, timeout and
            // nested-popup handling as the main view.
            setWebViewClient(viewClient);
            setWebChromeClient(chromeClient);
            this.openerWebView = openerWebView;
        }

        public WebView getOpenerWebView() {
            return this.openerWebView;
        }

    }

}
