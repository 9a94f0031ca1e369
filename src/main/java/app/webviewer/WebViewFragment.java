/*
 * Hosts a WebView inside a fragment and manages its page-load cycle: it configures the view, swaps
 * a placeholder with the web content, enforces a load timeout and forwards lifecycle events.
 * onActivityCreated finds the WebView in the activity, installs PageClient, the chrome client and
 * the script interface, then loads the 'uri' intent extra. PageClient drives the flow:
 * onPageStarted arms a 30-second timeout, and onPageFinished cancels it and shows content unless
 * onReceivedError flagged the load. Subclasses react through the empty hooks such as onPageError,
 * onTimeout and onPageLoaded.
 */
package app.webviewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.resources5.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;

public abstract class WebViewFragment extends Fragment {
    /**
     * Set by onReceivedError and consumed by the next onPageFinished, so a failed load keeps the
     * placeholder instead of showing the error page.
     */
    private boolean pageErrored;
    private Handler timeoutHandler;
    private WebView webView;

    private void setUpWebView() {
        // Created with the current thread's looper; message 0 means the page-load timeout elapsed.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        onTimeout();
                        break;
                }
            }
        };

        WebView webView = getWebView();
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Every load goes to the network rather than the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (EpdUtils.isEnabled()) {
            webView.getSettings().setUseWideViewPort(true);
            webView.setHorizontalScrollBarEnabled(false);
        }
        setChromeClient(webView);
        addJsInterface(webView);
    }

    private void showPlaceholder() {
        if (shouldHideWebView()) {
            getWebView().setVisibility(View.GONE);
        }
        View view = getPlaceholderView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void showWebContent(String url) {
        // shouldShowWebView and shouldHideWebView let subclasses leave the WebView's visibility
        // unchanged when it is swapped with the placeholder.
        if (shouldShowWebView() && getWebView() != null) {
            getWebView().setVisibility(View.VISIBLE);
        }
        View view = getPlaceholderView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        onPageLoaded(url);
    }

    protected void addJsInterface(WebView view) {
        view.addJavascriptInterface(new DefaultJavaScriptInterface(this, view), DefaultJavaScriptInterface.getPrefix());
    }

    protected void setChromeClient(WebView view) {
        view.setWebChromeClient(new WebViewerChromeClient(getActivity()));
    }

    protected boolean shouldHideWebView() {
        return false;
    }

    protected boolean shouldShowWebView() {
        return true;
    }

    protected void installTouchFocus() {
        // Requests focus for the WebView when it is touched.
        getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
                    if (!view.hasFocus())
                        view.requestFocus();
                }
                // Returning false lets the WebView still handle the touch normally.
                return false;
            }
        });
    }

    // ===========================================================
    // Methods
    // ===========================================================

    protected abstract int getLayoutId();

    protected String getUri() {
        // Reads from the hosting activity's intent, so it needs an attached fragment; it returns
        // null when no 'uri' extra was given.
        return getActivity().getIntent().getStringExtra("uri");
    }

    protected View getPlaceholderView() {
        return null;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected boolean hasUri() {
        return getActivity().getIntent().getStringExtra("uri") != null;
    }

    protected void loadInitialUrl() {
        if (hasUri()) {
            loadUrl(getUri());
        }
    }

    protected void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Script URLs run in the current page, so the placeholder is not shown for them.
            if (url.startsWith("javascript")) {
                Log.d("WebViewer", String.format("loadUrl() invoking javascript '%s'", url));
            } else {
                showPlaceholder();
                Log.d("WebViewer", String.format("loadUrl() '%s'", url));
            }
        } else {
            Log.d("WebViewer", "loadUrl() no url");
        }
        // Empty or null URLs are still handed to the WebView once it exists.
        if (getWebView() != null) {
            getWebView().loadUrl(url);
        }
    }

    protected void onPageLoaded(String url) {
    }

    protected void onPageLoadStarted() {
    }

    protected void onPageError(int errorCode, String description, String failingUrl) {
    }

    protected void onTimeout() {
    }

    protected void onWebViewReady() {
    }

    protected void showLoading() {
        showPlaceholder();
    }

    protected boolean shouldOverrideUrl(String url) {
        return false; // Default
    }

    // ===========================================================
    // Lifecycle
    // ===========================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up in the activity's layout, not this fragment's view; without it the fragment
        // does no setup or loading.
        webView = (WebView) getActivity().findViewById(ViewIds.webview);
        if (webView == null) {
            return;
        }
        // Setup must come before the first load so the client and timeout handler exist when
        // callbacks fire.
        setUpWebView();
        onWebViewReady();
        installTouchFocus();
        loadInitialUrl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getWebView() != null) {
            getWebView().destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
        // Cleared so that later calls through the base getWebView, such as the one in onDestroy,
        // see null and skip.
        webView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getWebView() != null) {
            getWebView().onPause();
            // pauseTimers affects all WebViews in the process, not only this one.
            getWebView().pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getWebView() != null) {
            getWebView().onResume();
            getWebView().resumeTimers();
        }
    }

    // ===========================================================
    // Inner classes
    // ===========================================================

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true from shouldOverrideUrl stops the WebView from loading that URL
            // itself.
            return shouldOverrideUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("WebViewer", String.format("onPageFinished() url=%s", url));
            // Removes all pending message-0 timeouts, including any posted by earlier starts.
            timeoutHandler.removeMessages(0);
            // An errored load only resets the flag, so the placeholder stays; otherwise content is
            // shown while the activity is alive.
            if (pageErrored) {
                pageErrored = false;
            } else if (getActivity() != null && !getActivity().isFinishing()) {
                showWebContent(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
            Log.d("WebViewer", "onPageStarted: " + urlStr);
            // Each start posts a timeout; if onPageFinished does not arrive within 30 s, onTimeout
            // is called.
            timeoutHandler.sendEmptyMessageDelayed(0, 30 * 1000);
            onPageLoadStarted();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("WebViewer", String.format("onReceivedError() errorCode=%s description=%s failingUrl=%s", errorCode, description, failingUrl));
            // Set before the hook so that onPageFinished, which follows the error, skips showing
            // content.
            pageErrored = true;
            onPageError(errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Log.d("WebViewer", String.format("shouldOverrideKeyEvent() event=%s", event));
            return super.shouldOverrideKeyEvent(view, event);
        }
    }
}
