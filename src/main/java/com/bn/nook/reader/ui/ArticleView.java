/*
 * Shows one article in a WebView that loads only local content, and turns touches and page-script
 * signals into calls on an ArticleViewListener. Requests to the loopback host are answered from
 * app assets, from the string passed to loadArticle, or from ContentReader; requests to any other
 * host are stopped. Link loads are intercepted: fixed pseudo-URLs from the page report taps,
 * article navigation and analytics, and real links go to the activity's handler. Touch events
 * reach the children first and then TouchHandler, which saves the scroll position per article and
 * closes the view on taps outside the article column. setListener must be called before touches or
 * page errors arrive, because the callbacks use the listener without a null check.
 */
package com.bn.nook.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.reader.util.RequestHelper;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NetworkMonitor;

import drp.content.ContentReader;
import drp.content.DrpConstants;
import app.reader.FontInfo;
import packages.AppPackages;
import reader.content.PageIndex;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleView extends FrameLayout implements ToolbarManager.ToolbarListener {

    private ArticleViewListener listener;
    private DataSetObserver dataObserver;
    
    private String currentUrl;
    protected ReaderActivity activity;
    private DrpReaderEngine readerState;

    protected WebView webView;
    protected View modeButton;
    protected View closeButton;
    protected View rootView;
    protected Handler handler;
    private TouchHandler touchHandler = new TouchHandler();
    
    /**
     * Group 1 captures the EAN query value up to the next '&' or the end of the URL; group 2 takes
     * the rest of the query.
     */
    private Pattern linkPattern = Pattern.compile("^http://dshop.nook.com/us/detail\\?EAN=([^&]+)(&.+|$)");
    protected boolean qrMode;
    protected boolean ready;
    
    /**
     * Records which area the current gesture began on (touchedView). It is set on the down event
     * and read on up, move and single-tap events. The GestureDetector sees every event first so
     * that single taps can be confirmed.
     */
    private class TouchHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        
        private GestureDetector gestureDetector = new GestureDetector(this); 
        private Rect hitBounds = new Rect();
        View touchedView = null;        

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            // The detector is fed before the switch so its tap detection sees the whole sequence,
            // including the down event claimed below.
            boolean handledEvent = gestureDetector.onTouchEvent(event);
 
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                // See if the mode button (or the close button) was hit.
                if (modeButton != null) {
                    // Only one button is tested: the mode button when it exists, otherwise the
                    // close button.
                    hitBounds = boundsOf(modeButton);
                } else {
                    hitBounds = boundsOf(closeButton);
                }
                // A negative inset grows the rectangle by 15 pixels on each side, so near misses
                // count as hits. A hit is recorded as closeButton whichever button was tested, and
                // handledEvent keeps the detector's value.
                hitBounds.inset(-15, -15);
                
                if (hitBounds.contains((int)event.getRawX(), (int)event.getRawY())) {
                    touchedView = closeButton;
                    break;
                }
                
                // See if the inside bounds of the webview were hit.
                hitBounds = boundsOf(webView);
                int screenWidth = getWidth();
                int articlewidth = webView.getWidth();
                // The article column is taken as centred in this view. For example, a view width
                // of 1000 and a web view width of 600 give a pass-through range of 200 to 800. A
                // down event at x 150 then sets touchedView to the root view, and a later single
                // tap closes the article.
                int minPassThroughWidth = (screenWidth - articlewidth) / 2;
                int maxPassThroughWidth = (screenWidth + articlewidth) / 2;

                // The button was not hit; check whether the touch is within the article's horizontal span.
                if ((event.getX() > minPassThroughWidth) && (event.getX() < maxPassThroughWidth)) {
                    touchedView = webView;
                } else {
                    // Outside of the scrollable region, so stop scrollbars and close this view.
                    touchedView = v;
                }
                // Always claim the down event outside the button.
                handledEvent = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            {
                // Scroll state is handled only when the gesture began inside the article column;
                // the scrollbar shown during the move is hidden again here.
                if (touchedView == webView) {
                    if (webView.isVerticalScrollBarEnabled()) {
                        webView.setVerticalScrollBarEnabled(false);                    
                    }

                    // The web view tag is the key for saved positions. An existing PageIndex is
                    // updated in place; otherwise a new one is created and handed to the listener,
                    // so later gestures on the same article find it.
                    if (webView.getTag() != null) {
                        // Remember the scroll position of the article.
                        PageIndex pageIndex = listener.getSavedPosition((String) webView.getTag());
                        if (pageIndex != null) {
                            pageIndex.setIndex(webView.getScrollY());
                        }
                        else {
                            pageIndex = new PageIndex(webView.getScrollY());
                            listener.savePosition((String) webView.getTag(), pageIndex);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Scrollbars appear only while dragging inside the article column; the following
                // up, cancel or outside event hides them again.
                if (touchedView instanceof WebView) {
                   touchedView.setVerticalScrollBarEnabled(true);
                }
                break; 
            }
            default:
                break;
            } //End of Switch Statement
            
            return handledEvent;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // If the article is touched, do nothing.
            if (touchedView instanceof WebView) {
                return true;
            }
            
            // A tap on the visible button itself is handled by its click listener.
            View button = modeButton != null ? modeButton : closeButton;
            // This check uses the exact bounds, without the 15-pixel margin. A tap on the visible
            // button is left to its click listener, while a tap in the margin falls through to
            // onClose.
            if (touchedView == closeButton && button.getVisibility() == View.VISIBLE
                    && boundsOf(button).contains((int) e.getRawX(), (int) e.getRawY())) {
                return true;
            }
            
            // If anything else was touched, then close us.
            listener.onClose();
            return true;
        }
    }
    
    /**
     * Bounds are screen-relative, to match the raw coordinates the touch code compares against.
     */
    private Rect boundsOf(View view) {
        int[] coords = new int[2];
        view.getLocationOnScreen(coords);
        return new Rect(coords[0], coords[1], coords[0] + view.getWidth(), coords[1] + view.getHeight());
    }

    /**
     * Looks up the system navigation bar height dimension by name for the current orientation. It
     * returns 0 when the identifier is missing (getIdentifier gives 0) or when the resource cannot
     * be read.
     */
    public static int getNavigationBarHeight(Context context) { 
        try {
            int orientation =  context.getResources().getConfiguration().orientation; 
            Resources resources = context.getResources(); 

            int heightResourceId = orientation ==  Configuration.ORIENTATION_PORTRAIT ?
                resources.getIdentifier("navigation_bar_height", "dimen", "android"):
                resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
            return heightResourceId > 0 ? resources.getDimensionPixelSize(heightResourceId) : 0;
        } catch (Resources.NotFoundException ex) {
            Log.d("ArticleView", "error", ex);
        }
        return 0;
    }

    @Override
    public void onToolbarVisibilityChanged(boolean toolbarVisible) {
        
        // In QR mode the mode button stays visible. Its bottom padding grows by the navigation bar
        // height when the toolbar shows and shrinks by the same amount when it hides, so calls
        // must alternate between true and false for the padding to return to its start. For
        // example, padding 10 with a bar height of 48 gives 58 while the toolbar is shown and 10
        // again after it hides.
        if (qrMode == true) {
            modeButton.setVisibility(View.VISIBLE);
            int left = modeButton.getPaddingLeft();
            int top = modeButton.getPaddingTop();
            int right = modeButton.getPaddingRight();
            int bottom = modeButton.getPaddingBottom();
            int navigationBarHeight = getNavigationBarHeight(activity);
            if (toolbarVisible) {
                modeButton.setPadding(left, top, right, bottom + navigationBarHeight); 
            } else {
                modeButton.setPadding(left, top, right, bottom - navigationBarHeight); 
            }
        } else if (NookApplication.hasFeature(21)) {
            // With feature 21 the mode button shows only while the toolbar is hidden; INVISIBLE
            // keeps its layout space.
            modeButton.setVisibility(toolbarVisible ? View.INVISIBLE : View.VISIBLE);
        } else {
            modeButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Save the event.
        MotionEvent eventCopy = MotionEvent.obtain(event);

        // Let the children handle the event, then always run our own touch handling too.
        boolean dispatched = super.dispatchTouchEvent(event);
        // The copy made before dispatch goes to TouchHandler with the root view as target. The
        // handler sits on the left of the OR, so it runs even when a child already consumed the
        // event. The result is true if either of them handled it.
        return touchHandler.onTouch(rootView, eventCopy) || dispatched;

    }//dispatchTouchEvent()

    public View getModeButton() {
        return modeButton;
    }
    
    protected void initModeButton() {

        // Inflating with this as the parent returns this view itself, so rootView is this view and
        // the inflated layout becomes its first child, which the data observer later recolors.
        rootView = View.inflate(getContext(), LayoutRes2.article_view, this);

        closeButton = rootView.findViewById(ResourceIds.popup_menu_close_button);
        closeButton.setVisibility(View.GONE);
        
        modeButton = rootView.findViewById(ResourceIds.mode_button);
        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });

        // Without feature 21 the mode button starts hidden; onToolbarVisibilityChanged can show it
        // again in QR mode.
        if (!NookApplication.hasFeature(21)) {
            modeButton.setVisibility(View.GONE);
        }

    }

    protected void initWebView() {

        // This must run first, because it inflates the layout that rootView, closeButton and the
        // web view lookup below depend on.
        initModeButton();

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });

        final WebView webView = (WebView)rootView.findViewById(ResourceIds.web_view);
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (DrpConstants.debugEnabled) {
                    Log.v("ArticleView", " [DRP]      [onReceivedError][failingURL] " + failingUrl +" [error code] " + errorCode + " [desc] " + description);
                }
                
                // Errors are capped per URL. While the listener reports fewer than three errors,
                // another one is recorded; from the third on, nothing more is recorded.
                int errorCount = listener.getErrorCount(failingUrl);
                if ( errorCount < 3 ) {
                    listener.recordError(failingUrl);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 100);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 127.0.0.1 marks local resources served by the reader
                if (url.startsWith("http://127.0.0.1/")) {

                    String rsrcPath="";
                    String mimeType = "text/html"; //setting default
                    
                    if (url.endsWith("css")) {
                        mimeType = "text/css";
                    } else if (url.endsWith("gif")) {
                        mimeType = "image/gif";
                    } else if (url.endsWith("png")) {
                        mimeType = "image/png";
                    } else if (url.endsWith("jpg")) {
                        mimeType = "image/jpeg";
                    } else if (url.endsWith("xml")) {
                        mimeType = "text/html";
                    } else if (url.endsWith("js")) {
                        mimeType = "text/javascript";
                    } else if (url.endsWith(".tiff")) {
                        mimeType = "image/tiff";
                    }

                    
                    InputStream stream = null;

                    try {
                        int idxOfAndroidAsset = url.indexOf("/android_asset/");
                        if (idxOfAndroidAsset != -1) {
                            // 15 is the length of "/android_asset/", so the rest of the URL is
                            // opened under the DRP2.0 asset folder.
                            rsrcPath = url.substring(idxOfAndroidAsset + 15, url.length());
                            stream =  activity.getAssets().open("DRP2.0/" + rsrcPath);
                        } else if(url.startsWith("http://127.0.0.1/fonts/")) {
                            // fonts are read from the app's assets
                            int idxOfStartOfResourceName  = 23;
                            rsrcPath = url.substring(idxOfStartOfResourceName, url.length());
                            stream =  activity.getAssets().open("fonts/" + rsrcPath);
                        } else {
                            rsrcPath = url.replace("http://127.0.0.1/", "");
                            // An HTML request is answered with the bytes of the string last given
                            // to loadArticle, once one has been set; other requests are read
                            // through ContentReader.
                            if(mimeType == "text/html" && currentUrl != null) {
                                stream = new ByteArrayInputStream(currentUrl.getBytes());
                            } else {
                                stream = ContentReader.getInstance().openStream(rsrcPath);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("ArticleView", " [DRP]      [failed to process request] [url] " + url, e);
                        stream = null;
                    }
                    if (stream == null) {
                        Log.e("ArticleView", " [DRP]      [failed to process request] [url] " + url);
                    }
                    // A null stream still produces a response, so a failed resource loads as empty
                    // rather than being fetched by the WebView itself.
                    return new WebResourceResponse(mimeType, "UTF-8", stream);
                }

                else {
                    // if anyone tries to load content from the web
                    if (DrpConstants.debugEnabled) {
                        Log.e("ArticleView", " [DRP]      [External link in article view] " + url);
                    }

                    // shouldInterceptRequest runs off the UI thread, so stopLoading is posted to
                    // the view. The empty response keeps anything from being fetched from the
                    // network.
                    final WebView target = view;
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            target.stopLoading();
                        }
                    });
                    return new WebResourceResponse("text/plain", "UTF-8", null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The pseudo-URLs below are fixed signals sent by the page. They are checked in
                // order, and the first match sets forcedGoBack so the later checks are skipped.
                boolean forcedGoBack = false;

                // check to see if the view was clicked, so we can show the UI
                if (url.equals("http://webview_clicked/")) {
                    view.stopLoading();
                    listener.onWebViewClicked();
                    forcedGoBack = true;
                }
                
                // check to see if we need to show the prev article
                if (!forcedGoBack && url.equals("http://previous_article/")) {
                    view.stopLoading();
                    listener.onNavigate(false);
                    forcedGoBack = true;
                }
                
                // check to see if we need to show the next article
                if (!forcedGoBack && url.equals("http://next_article/")) {
                    view.stopLoading();
                    listener.onNavigate(true);
                    forcedGoBack = true;
                }

                // check for clicks to buy books
                if (!forcedGoBack && url.matches("^http://shop.lorvoro.com/detail\\?.*")) {
                    Matcher matcher = linkPattern.matcher(url);
                    if (matcher.find()) {
                        String ean = matcher.group(1);
                        LaunchUtils.openProductDetailsSimple(activity, ean);
                    }
                    forcedGoBack = true;
                }
                
                // Analytics hooks from the page; there is nothing to load.
                if(!forcedGoBack && url.equals("http://analytics_related_items_tab/")) {
                    view.stopLoading();
                    forcedGoBack = true;                    
                }
                    
                if(!forcedGoBack && url.equals("http://analytics_contact_tab/")) {
                    view.stopLoading();
                    forcedGoBack = true;         
                }
                    
                // Any other URL is a real navigation. If the network monitor reports offline, the
                // no-network screen is started. Otherwise the URL goes to the activity handler as
                // message 945, and the web view steps back if it has history.
                if (!forcedGoBack) {
                    NetworkMonitor networkMonitor = readerState.getStatusHelper();
                    if(networkMonitor != null && networkMonitor.isOffline()) {
                        if (DrpConstants.debugEnabled) {
                            Log.d("ArticleView", " [DRP]      [" + "Internet is unreachable, showing wifi dialog" + "] ");
                        }
                        Intent intent = new Intent(AppPackages.ACTION_NO_NETWORK).putExtra("extra_message", activity.getString(StringResources2.no_network));                            
                        activity.startActivity(intent);
                        return true;
                    }
                    
                    Handler handler = activity.getHandler();
                    if (handler != null) {
                        handler.obtainMessage(945, url).sendToTarget();
                    }
                    view.stopLoading();
                    if (view.canGoBack()) {
                        view.goBack();
                    }
                }
                
                // Every path returns true, so the WebView never follows a link by itself.
                return true;
            }

        };

        webView.setWebViewClient(webViewClient);

        // enable javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts may run, but they cannot open new windows on their own.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        //controls whether horizontal and vertical scrollbars are drawn within the WebView.
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //Draw the scrollbars outside the padding, overlaying the content
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        //Let the vertical scrollbar overlay the content
        webView.setVerticalScrollbarOverlay(true);
        this.webView = webView;

        // Runs when reader settings change. The font family and size settings are 1-based; for
        // example, font size setting 3 reads fontSizes[2]. The background is applied to the
        // inflated layout, and the remaining settings reach the page through a javascript: URL.
        this.dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                FontInfo fontInfo = (FontInfo) activity.getFontProvider().getFonts().get(activity.getReaderUtils().getFontFamily() - 1);
                int fontSize = DrpConstants.DisplayValues.fontSizes[activity.getReaderUtils().getFontSize() - 1];
                webView.getSettings().setDefaultFontSize(fontSize);
                ArticleView.this.getChildAt(0).setBackgroundColor(Color.parseColor(RequestHelper.getBackgroundName(activity.getReaderUtils())));
                webView.getSettings().setStandardFontFamily(fontInfo.getFontFamily());
                String js = "javascript:" + RequestHelper.buildLoadSettingsScript(activity.getReaderUtils());
                webView.loadUrl(js);
            }

            @Override
            public void onInvalidated() {
            }
        };
    }

    /**
     * This constructor leaves activity and readerState null, while link handling, request
     * interception and the settings observer use activity.
     */
    public ArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    /**
     * This is the only constructor that sets activity and the shared reader state.
     */
    public ArticleView(ReaderActivity context) {
        super(context);
        this.activity = context;
        this.readerState = ReaderActivity.getSharedReader();

        initWebView();
    }
    
    public interface ArticleViewListener {
    
        
        public void onClose();
        
        public void onNavigate(boolean forward);
        
        public int getErrorCount(String url);
        
        public void recordError(String url);
        
        public void onWebViewClicked();
        
        public PageIndex getSavedPosition(String url);
        public void savePosition(String url, PageIndex index);
    }
    
    public void setListener(ArticleViewListener listener) {
        this.listener = listener;
    }
    
    /**
     * items is stored before loading so that request interception can serve it as the body of this
     * page's HTML requests.
     */
    public void loadArticle(String url, String items) {
        currentUrl = items;
        webView.loadUrl(url);
    }
    
    public void pauseWebView() {
        if ( webView != null ) {
            webView.onPause();
            // pauseTimers applies to every WebView in the process, not just this one;
            // resumeWebView undoes it with resumeTimers.
            webView.pauseTimers();
        }
    }
    
    public void resumeWebView(){
        if ( webView != null ) {
            webView.onResume();
            webView.resumeTimers();
        }
    }
    
    public DataSetObserver getDataObserver() {
        return dataObserver; 
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is registered with the article helper only while it is attached to a window;
        // onDetachedFromWindow removes it.
        if (readerState != null) {
            readerState.getArticleHelper().addListener(this);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        if (readerState != null) {
            readerState.getArticleHelper().removeListener(this);
        }
        super.onDetachedFromWindow();
    }
    
    protected void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    /**
     * 
     * @param qrMode true if the view is shown in QR mode
     */
    public void setIsQRMode(boolean qrMode) {
        this.qrMode = qrMode;
    }
}
