package com.bn.nook.drpcommon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;

import java.io.InputStream;

import app.drp.AnimationEndAdapter;
import reader2.ContentReader;
import app.resources2.ColorIds;
import app.resources6.DimenResources;
import app.resources6.DrawableIds;
import app.resources6.LayoutIds;
import app.resources6.ResourceIds;

public class HotSpotView extends FrameLayout {
    
    /**
     * Anchor point of the bubble in this view's pixel coordinates; null until setCoords is called.
     */
    private PointF coords;
    private ScaleAnimation entryAnimation;
    /**
     * Built by setExpanded(true) to scale from bubble size up to full size; onLayout plays it
     * after a switch to full view.
     */
    private ScaleAnimation zoomAnimation;

    /**
     * Optional target for the message with what 942 and this view as obj, sent by
     * setExpanded(false).
     */
    private Handler handler;
    /**
     * A value of 1 selects the bubble geometry that tests the central column first; any other
     * value selects the second geometry in positionBubble.
     */
    private int layoutStyle;
    private ProgressBar progressBar;
    private WebView webView;
    private boolean fullScreen;
    /**
     * Written by shouldInterceptRequest, which WebView may call off the UI thread, and read by
     * setExpanded; that is why it is volatile.
     */
    private volatile boolean darkBackground;
    /**
     * The first URL passed to loadUrl; once it is set, later loadUrl calls are ignored, and
     * nothing in this class clears it.
     */
    private String loadedUrl;
    /**
     * Checked together with fullScreen in onLayout, so the zoom plays once per switch to full
     * view.
     */
    private boolean animationPending = true;
    /**
     * Used for all bubble geometry and scale ratios. Only the four-argument constructor sets
     * these, so they stay 0 after the XML constructor.
     */
    private int viewWidth;
    private int viewHeight;
    
    public HotSpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Delegates to the XML constructor, so the layout is already inflated before the size and
     * style are stored.
     */
    public HotSpotView(Context context, int width, int height, int layoutStyle) {
        this(context, null);
        viewWidth = width;
        viewHeight = height;
        this.layoutStyle = layoutStyle;
    }
    
    /**
     * Picks a bubble region from the tap point, writes the bubble's size and margins into params,
     * and gives border the matching drawable and padding. Padding is 95 on the side facing the tap
     * and 50 elsewhere. Regions are tested in order and the first rect that contains the point
     * wins; any point that matches none falls through to the right-hand bubble. Example: style 1
     * with a 600x800 view gives a 390x260 bubble, and a tap at (300,100) lies in the middle-top
     * rect 210..390 x 0..400, giving leftMargin 105 and topMargin 100.
     */
    private void positionBubble(float x, float y, LayoutParams params, View border) {
        int bubbleWidth;
        int bubbleHeight;
        int internalVer;
        int internalHor;

        RectF rect = new RectF();
        
        // Style 1 makes the bubble half the width plus 90 wide and two thirds of that tall. Its
        // central column is tested over the full upper and lower halves before any corner test.
        if (layoutStyle == 1) {
            internalVer = 90;
            bubbleWidth = viewWidth/2 + internalVer;
            bubbleHeight = 2*bubbleWidth/3;
            
            params.width = bubbleWidth;
            params.height = bubbleHeight;
            
            // Central column 180px wide, upper half: the bubble hangs below the tap and is centred
            // on it horizontally.
            rect.set(viewWidth/2 - internalVer, 0, viewWidth/2 + internalVer, viewHeight/2);
            if (rect.contains(x, y)) {  // middle top
                params.leftMargin = (int) (x - bubbleWidth/2);
                params.topMargin = (int) y;
                border.setBackgroundResource(DrawableIds.bubble_middle_top);
                border.setPadding(50, 95, 50, 50);
                return;
            }
            
            // Same column, lower half: the bubble is raised by its height so it sits above the
            // tap.
            rect.set(viewWidth/2 - internalVer, viewHeight / 2, viewWidth/2 + internalVer, viewHeight);
            if (rect.contains(x, y)) {  // middle bottom
                params.leftMargin = (int) (x - bubbleWidth/2);
                params.topMargin = (int) y - bubbleHeight;
                border.setBackgroundResource(DrawableIds.bubble_middle_down);
                border.setPadding(50, 50, 50, 95);
                return;
            }
            // Half-height of the horizontal band around the vertical centre, which the corner
            // tests exclude.
            internalHor = 110;
        } else {
            // Other styles make the bubble half the width plus 60 wide and half the height plus 40
            // tall; for example, 600x800 gives 360x440.
            internalVer = 60;
            bubbleWidth = viewWidth / 2 + internalVer;
            bubbleHeight = viewHeight / 2 + 40;
            
            params.width = bubbleWidth;
            params.height = bubbleHeight;
            internalHor = 60;
        }

        // Corners exclude a band of internalVer on each side of the vertical centre line and
        // internalHor on each side of the horizontal one. In the other style at 600x800, top-left
        // is 0..240 x 0..340, so a tap at (100,100) puts the bubble's top-left corner on the tap.
        rect.set(0, 0, viewWidth/2 - internalVer, viewHeight/2 - internalHor);
        if (rect.contains(x, y)) {  // top left
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            border.setBackgroundResource(DrawableIds.bubble_top_left);
            border.setPadding(50, 95, 50, 50);
            return;
        }
        
        // Right-side bubbles are shifted left by their full width so that their right edge meets
        // the tap point.
        rect.set(viewWidth/2 + internalVer, 0, viewWidth, viewHeight/2 - internalHor);
        if (rect.contains(x, y)) {  // top right
            params.leftMargin = (int) (x - bubbleWidth);
            params.topMargin = (int) y;
            border.setBackgroundResource(DrawableIds.bubble_top_right);
            border.setPadding(50, 95, 50, 50);
            return;
        }
        
        // Bottom bubbles are moved up by their full height so that their lower edge meets the tap
        // point.
        rect.set(0, viewHeight/2 + internalHor, viewWidth/2 - internalVer, viewHeight);
        if (rect.contains(x, y)) {  // bottom left
            params.leftMargin = (int) x;
            params.topMargin = (int) (y - bubbleHeight);
            border.setBackgroundResource(DrawableIds.bubble_bottom_left);
            border.setPadding(50, 50, 50, 95);
            return;
        }
        
        rect.set(viewWidth/2 + internalVer, viewHeight/2 + internalHor, viewWidth, viewHeight);
        if (rect.contains(x, y)) {  // bottom right
            params.leftMargin = (int) (x - bubbleWidth);
            params.topMargin = (int) (y - bubbleHeight);
            border.setBackgroundResource(DrawableIds.bubble_bottom_right);
            border.setPadding(50, 50, 50, 95);
            return;
        }
        
        // Central column between the upper corners; the bubble is centred horizontally below the
        // tap.
        rect.set(viewWidth / 2 - internalVer, 0, viewWidth / 2 + internalVer, viewHeight / 2 - internalHor);
        if (rect.contains(x, y)) {  // middle top
            params.leftMargin = (int) (x - bubbleWidth / 2);
            params.topMargin = (int) y;
            border.setBackgroundResource(DrawableIds.bubble_middle_top);
            border.setPadding(50, 95, 50, 50);
            return;
        }
        
        rect.set(viewWidth / 2 - internalVer, viewHeight / 2 + internalHor, viewWidth / 2 + internalVer, viewHeight);
        if (rect.contains(x, y)) {  // middle bottom
            params.leftMargin = (int) (x - bubbleWidth / 2);
            params.topMargin = (int) y - bubbleHeight;
            border.setBackgroundResource(DrawableIds.bubble_middle_down);
            border.setPadding(50, 50, 50, 95);
            return;
        }
        
        // Left half of the band around the horizontal centre; the bubble is centred vertically on
        // the tap and extends to its right.
        rect.set(0, viewHeight / 2 - internalHor, viewWidth / 2, viewHeight/2 + internalHor);
        if (rect.contains(x, y)) {  // left
            params.leftMargin = (int) x;
            params.topMargin = (int) y - bubbleHeight / 2;
            border.setBackgroundResource(DrawableIds.bubble_middle_left);
            border.setPadding(95, 50, 50, 50);
            return;
        }
        
        // right
        params.leftMargin = (int) x - bubbleWidth;
        // Fallback for every remaining point, including points outside the view: the bubble sits
        // left of the tap and is centred vertically on it.
        params.topMargin = (int) y - bubbleHeight / 2;
        border.setBackgroundResource(DrawableIds.bubble_middle_right);
        border.setPadding(50, 50, 95, 50);
    }
    
    /**
     * Inflates the hotspot layout into this view and wires the WebView's progress, request,
     * navigation and touch callbacks. It runs from the constructors, before the size and style are
     * stored.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.hotspot, this, true);
        
        progressBar = (ProgressBar) findViewById(ResourceIds.hotspot_progress);
        
        webView = (WebView) findViewById(ResourceIds.hotspot_view);
        webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the spinner once loading passes 85 percent rather than waiting for
                // onPageFinished.
                if (newProgress > 85) {
                    getProgressBar(HotSpotView.this).setVisibility(GONE);
                }
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        
        
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getProgressBar(HotSpotView.this).setVisibility(GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page load shows the spinner again; a finished load or an error hides
                // it.
                getProgressBar(HotSpotView.this).setVisibility(VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                getProgressBar(HotSpotView.this).setVisibility(GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if(DrpConstants.debugEnabled) {
                    Log.i("HotSpotView", " [DRP]      [shouldInterceptRequest] [URL] "+url);
                }
                
                // check if string starts with http://127.0.0.1/, then only DRP should intercept the url otherwise it should pass
                if (url.startsWith("http://127.0.0.1/")) {     // DRP has to intercept this
                    String mimeType;
                    String enc = "UTF-8";

                    // Quick check to identify object type
                    if (url.endsWith("css"))
                        mimeType = "text/css";
                    else if (url.endsWith("gif"))
                        mimeType = "image/gif";
                    else if (url.endsWith("png"))
                        mimeType = "image/png";
                    else if (url.endsWith("jpg"))
                        mimeType = "image/jpeg";
                    else if (url.endsWith("xml"))
                        mimeType = "text/html";
                    else if (url.endsWith("js"))
                        mimeType = "text/javascript";
                    else if (url.endsWith(".tiff"))
                        mimeType = "image/tiff";
                    else
                        mimeType = "text/html";
                    // Stays null when the open fails or throws; the failure is logged and a
                    // response is still built around this stream.
                    InputStream is = null;
                    try {
                        String realURL = url.replace("http://127.0.0.1/", "");
                        is = ContentReader.getInstance().openInputStream(realURL);
                    } catch (Exception e) {
                        Log.e("HotSpotView", " [DRP]      [failed to process request] [url] " + url, e);
                    }
                
                    if (is == null) {
                        Log.e("HotSpotView", " [DRP]      [failed to process request] [url] " + url);
                    }
                    
                    // Serving local content marks the page as dark for setExpanded, and the most
                    // recent request decides the flag.
                    setDarkBackground(HotSpotView.this, true);
                    
                    return new WebResourceResponse(mimeType, enc, is);
                } else {    // let the WebView load it
                    // Any non-local request clears the flag and falls back to the WebView's
                    // default loading.
                    setDarkBackground(HotSpotView.this, false);
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each navigated link in this same WebView and returns true, so the host
                // handles the navigation instead of the system.
                view.loadUrl(url);
                
                // the return value whould be true, which means the host
                // application overreide the mechanism to deal with the loading.
                // This is the value we want.
                return true; 
            }
            
        });
        
        webView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down in bubble mode switches to full view; returning false lets the
                // WebView still handle the touch. setWebViewOnTouchListener replaces this
                // listener.
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!HotSpotView.isFullScreen(HotSpotView.this)) {
                            setExpanded(false);
                        }
                    }
                }
                return false;
            }
        });
        
        // JavaScript is enabled, and overview mode with a wide viewport fits the page width into
        // the view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

    }
    
    /**
     * Builds a 700 ms scale from almost zero to full size with its pivot at coords in absolute
     * pixels, so the view grows out of the tap point; coords must be set first.
     */
    private void createEntryAnimation() {
        entryAnimation = new ScaleAnimation(0.001f, 1.0f, 0.001f, 1.0f, Animation.ABSOLUTE, coords.x, 
                Animation.ABSOLUTE, coords.y);
        entryAnimation.setDuration(700);
        entryAnimation.setAnimationListener(new AnimationEndAdapter() {
            
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (loadedUrl == null) {
            webView.loadUrl(url);
            loadedUrl = url;
        }
    }

    /**
     * Pauses this WebView; pauseTimers is process-wide, so it also pauses timers of every other
     * WebView.
     */
    public void pauseWebView() { 
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    public void reloadPage()
    {
        webView.reload();
    }
    /**
     * Requires setCoords first, because only setCoords builds entryAnimation.
     */
    public void playEntryAnimation() {
        startAnimation(entryAnimation);
    }
    
    /**
     * Passing true lays out the border as a bubble at coords and prepares the zoom back to full
     * size. Passing false stretches the border to fill the view over black. The spinner uses the
     * small dimension in bubble mode and the regular one otherwise.
     */
    public void setExpanded(boolean enabled) {
        View border = findViewById(ResourceIds.hotspot_border);
        View buttonBar = findViewById(ResourceIds.hotspot_buttonbar);
        LayoutParams border_p = (LayoutParams) border.getLayoutParams();
        int size = getResources().getDimensionPixelSize(
                enabled ? DimenResources.hotspot_progess_small_width : DimenResources.hotspot_progess_width);
        LayoutParams layout_param = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        progressBar.setLayoutParams(layout_param);
        progressBar.forceLayout();
        if (!enabled) {
            border_p.width = LayoutParams.MATCH_PARENT;
            border_p.height = LayoutParams.MATCH_PARENT;
            border_p.leftMargin = 0; 
            border_p.topMargin = 0;
            border.setPadding(0, 0, 0, 0);
            border.setBackgroundResource(ColorIds.solid_black);
            // Full view shows the page at 100 percent.
            webView.setInitialScale(100);
            
            // When a handler is set, it receives a message with what 942 and this view as obj.
            if (handler != null) {
                handler.obtainMessage(942, this).sendToTarget();
            }
            
            // Dark pages get a black WebView and leave the button bar and fullScreen untouched;
            // other pages hide the bar and set fullScreen.
            if (darkBackground) {
                webView.setBackgroundColor(0xFF000000);
                border.setPadding(0, 91, 0, 0);
            } else {
                border.setPadding(0, 91, 0, 0);
                buttonBar.setVisibility(View.GONE);
                fullScreen = true;
                // Marks the zoom to be played by the next onLayout, but only if setExpanded(true)
                // has already built one.
                animationPending = true;
                if (zoomAnimation == null)
                    animationPending = false;
            }
        } else {
            // Needs coords and the view size; positionBubble fills border_p with the bubble's size
            // and margins.
            positionBubble(coords.x, coords.y, border_p, border);
            
            // The pivot is the bubble's centre, and width/2 and height/2 are integer divisions
            // done before the float conversion.
            float pX = border_p.leftMargin + border_p.width / 2;
            float pY = border_p.topMargin + border_p.height / 2;
            
            // The start scale is bubble size over view size. For example, a 390x260 bubble in a
            // 600x800 view starts at 0.65 x 0.325 and grows around that pivot.
            float xScale = (float) border_p.width / viewWidth;
            float yScale = (float) border_p.height / viewHeight;
            
            zoomAnimation = new ScaleAnimation(xScale, 1, yScale, 1, Animation.ABSOLUTE, pX, 
                    Animation.ABSOLUTE, pY);
            zoomAnimation.setDuration(500);
            
            zoomAnimation.setAnimationListener(new AnimationEndAdapter() {
                
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            
            // Bubble mode hides the button bar and asks the host activity to refresh page
            // controls, so the context must be a DRPCommonActivity or the cast throws.
            buttonBar.setVisibility(View.GONE);
            fullScreen = false;
            ((DRPCommonActivity) getContext()).refreshPageControls();
            // Fits the page to the bubble's tighter ratio; for example, min(0.325, 0.65) gives an
            // initial scale of 32 percent.
            float scale = Math.min((float) border_p.height / viewHeight, (float) border_p.width / viewWidth);
            webView.setInitialScale((int)(scale * 100));
        }
        // Applies the edited params and requests a new layout, which runs onLayout and plays any
        // pending zoom.
        border.setLayoutParams(border_p);
        border.requestLayout();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Plays the zoom once on the layout that follows a switch to full view, then clears the
        // flag so later layouts do not replay it.
        if (fullScreen && animationPending) {
            startAnimation(zoomAnimation);
            animationPending = false;
        }
    }
    
    /**
     * Stores the anchor point and rebuilds the entry animation around it.
     */
    public void setCoords(PointF coords) {
        this.coords = coords;
        createEntryAnimation();
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Replaces the listener set in initViews, so a touch-down no longer switches to full view.
     */
    public void setWebViewOnTouchListener(OnTouchListener touchListener) {
        webView.setOnTouchListener(touchListener);
    }
    
    /**
     * These static accessors let the anonymous listeners read and write this view's private state.
     */
    static boolean isFullScreen(HotSpotView hotSpotView) {
        return hotSpotView.fullScreen;
    }

    static ProgressBar getProgressBar(HotSpotView hotSpotView) {
        return hotSpotView.progressBar;
    }

    static void setDarkBackground(HotSpotView hotSpotView, boolean darkBackground) {
        hotSpotView.darkBackground = darkBackground;
    }
}
