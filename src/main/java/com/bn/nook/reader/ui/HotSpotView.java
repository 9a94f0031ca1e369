/*
 * Shows a WebView inside a speech-bubble frame anchored at a touch point on the page, and can
 * switch that frame to a full-screen layout. The caller builds it with screen size and page mode,
 * sets the anchor with setCoords (which also builds the open animation), loads one URL, and calls
 * setExpanded(true) to lay out the bubble. A touch-down on the WebView then calls
 * setExpanded(false) to fill the parent, unless setWebViewOnTouchListener has replaced that
 * listener. Requests to the loopback prefix are served from ContentReader streams, and whether the
 * latest request was local decides how the full-screen layout is finished. The fullScreen and
 * animationPending flags set there are read in onLayout to start the zoom animation once.
 */
package com.bn.nook.reader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.bn.nook.reader.activities.ReaderActivity;

import reader.theme.DebugFlags;

import app.input.ViewUtils;
import app.resources3.BackgroundIds;
import app.resources3.Dimensions;
import app.resources3.DrawableIds;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

import drp.content.ContentReader;

import java.io.InputStream;

import reader.content.AnimationAdapter;

public class HotSpotView extends FrameLayout {

    /**
     * Grows the view from almost nothing to full size around coords; built by setupOpenAnimation
     * and played by startOpenAnimation.
     */
    private ScaleAnimation openAnimation;
    /**
     * Built by setExpanded(true) to grow from the bubble's size to full size; onLayout plays it
     * once after the switch to full screen.
     */
    private ScaleAnimation zoomAnimation;
    /**
     * Anchor point in pixels; setupOpenAnimation and setExpanded(true) both read it, so setCoords
     * must run before either.
     */
    private PointF coords;
    /**
     * Receives message 942, with this view as its object, on each switch to full screen; null
     * means no message is sent.
     */
    private Handler handler;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Together with fullScreen, tells onLayout to start zoomAnimation; it is cleared as soon as
     * the animation starts.
     */
    private boolean animationPending = true;
    /**
     * First URL passed to loadUrl; while it is set, later loadUrl calls do nothing.
     */
    private String url;
    /**
     * Screen size and page mode are set only by the four-argument constructor and stay zero when
     * the view comes from XML; placeBubble and the zoom scale factors use them.
     */
    private int screenWidth;
    private int screenHeight;
    private int pageMode;
    /**
     * Set true only by setExpanded(false) for remote content; while it is false, each touch-down
     * on the WebView asks for full screen again.
     */
    private boolean fullScreen;
    /**
     * Overwritten by every intercepted request, so it reflects whichever request was handled last.
     */
    private boolean localContent;

    /**
     * Delegates first so that init inflates the layout; the screen values are stored afterwards,
     * which works because init reads none of them.
     */
    public HotSpotView(Context context, int screenWidth, int screenHeight, int pageMode) {
        this(context, null);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.pageMode = pageMode;
    }

    public HotSpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // Sizes and positions the bubble around the touch point and picks the matching background.
    private void placeBubble(float xCoord, float yCoord, FrameLayout.LayoutParams viewParams, View rootView) {
        // Defaults for single-page mode: the bubble is half the screen plus 60 wide and half plus
        // 40 high, so a 1200x1600 screen gives 660x840.
        RectF rect = new RectF();
        int centerMargin = 60;
        int vertMargin = 60;
        int width = (screenWidth / 2) + 60;
        int height = (screenHeight / 2) + 40;
        // page mode 1 is the two-page spread
        if (pageMode == 1) {
            // Spread mode widens the centre strip to 90 on each side of the gutter and makes the
            // height two thirds of the width, e.g. width 1200/2+90 = 690, height 460.
            centerMargin = 90;
            width = screenWidth / 2 + centerMargin;
            height = width * 2 / 3;
            vertMargin = 110;
            viewParams.width = width;
            viewParams.height = height;
            // A touch in the upper half of the gutter strip centres the bubble horizontally on the
            // touch and hangs it below the touch.
            rect.set(screenWidth / 2 - centerMargin, 0, screenWidth / 2 + centerMargin, screenHeight / 2);
            if (rect.contains(xCoord, yCoord)) {
                viewParams.leftMargin = (int) (xCoord - width / 2);
                viewParams.topMargin = (int) yCoord;
                rootView.setBackgroundResource(DrawableIds.bubble_middle_top);
                rootView.setPadding(50, 95, 50, 50);
                return;
            }
            // A touch in the lower half of the gutter strip centres the bubble horizontally on the
            // touch, with its bottom edge at the touch.
            rect.set(screenWidth / 2 - centerMargin, screenHeight / 2, screenWidth / 2 + centerMargin, screenHeight);
            if (rect.contains(xCoord, yCoord)) {
                viewParams.leftMargin = (int) (xCoord - width / 2);
                viewParams.topMargin = (int) yCoord - height;
                rootView.setBackgroundResource(DrawableIds.bubble_middle_down);
                rootView.setPadding(50, 50, 50, 95);
                return;
            }
        } else {
            // Single-page mode keeps the default size and goes straight to the corner tests.
            viewParams.width = width;
            viewParams.height = height;
        }
        // RectF.contains includes the left and top edges but not the right and bottom ones, so a
        // point on a shared border goes to the rectangle that starts there. Top-left region: the
        // bubble's top-left corner sits on the touch. For example, on a 1200x1600 single page a
        // touch at (100, 200) lies in (0, 0, 540, 740) and gives margins 100 and 200.
        rect.set(0, 0, screenWidth/2 - centerMargin, screenHeight/2 - vertMargin);
        if (rect.contains(xCoord, yCoord)) {
            viewParams.leftMargin = (int) xCoord;
            viewParams.topMargin = (int) yCoord;
            rootView.setBackgroundResource(DrawableIds.bubble_top_left);
            // The 95-pixel padding always sits on the edge that is nearest the touch point; the
            // other three edges get 50.
            rootView.setPadding(50,95,50,50);
            return;
        }
        // Top-right region: the bubble's right edge is placed at the touch so that it opens
        // leftwards.
        rect.set(screenWidth / 2 + centerMargin, 0, screenWidth, screenHeight / 2 - vertMargin);
        if (rect.contains(xCoord, yCoord)) {
            viewParams.leftMargin = (int) (xCoord - width);
            viewParams.topMargin = (int) yCoord;
            rootView.setBackgroundResource(DrawableIds.bubble_top_right);
            rootView.setPadding(50,95,50,50);
            return;
        }
        // Bottom-left region: the bubble's bottom edge sits on the touch so that it opens upwards.
        rect.set(0, screenHeight/2 + vertMargin, screenWidth/2 - centerMargin, screenHeight);
        if (rect.contains(xCoord, yCoord)) {
            viewParams.leftMargin = (int) xCoord;
            viewParams.topMargin = (int) (yCoord - height);
            rootView.setBackgroundResource(DrawableIds.bubble_bottom_left);
            rootView.setPadding(50,50,50,95);
            return;
        }
        // Bottom-right region: the bubble's right and bottom edges meet at the touch.
        rect.set(screenWidth / 2 + centerMargin, screenHeight / 2 + vertMargin, screenWidth, screenHeight);
        if (rect.contains(xCoord, yCoord)) {
            viewParams.leftMargin = (int) (xCoord - width);
            viewParams.topMargin = (int) (yCoord - height);
            rootView.setBackgroundResource(DrawableIds.bubble_bottom_right);
            rootView.setPadding(50,50,50,95);
            return;
        }
        // Centre strip of the upper half: the bubble is centred horizontally on the touch and
        // hangs below it.
        rect.set(screenWidth / 2 - centerMargin, 0, screenWidth / 2 + centerMargin, screenHeight / 2  - vertMargin);
        if (rect.contains(xCoord, yCoord)) {
            viewParams.leftMargin = (int) (xCoord - width / 2);
            viewParams.topMargin = (int) yCoord;
            rootView.setBackgroundResource(DrawableIds.bubble_middle_top);
            rootView.setPadding(50, 95, 50, 50);
            return;
        }
        // Centre strip of the lower half: the bubble is centred horizontally on the touch and sits
        // above it.
        rect.set(screenWidth / 2 - centerMargin, screenHeight/2 + vertMargin, screenWidth / 2 + centerMargin, screenHeight);
        if (rect.contains(xCoord, yCoord)) {
            viewParams.leftMargin = (int) (xCoord - width / 2);
            viewParams.topMargin = (int) yCoord - height;
            rootView.setBackgroundResource(DrawableIds.bubble_middle_down);
            rootView.setPadding(50, 50, 50, 95);
            return;
        }
        // Middle band on the left half: the bubble is centred vertically on the touch and opens to
        // the right.
        rect.set(0, screenHeight / 2 - vertMargin, screenWidth / 2, screenHeight/2 + vertMargin);
        if (rect.contains(xCoord, yCoord)) {
            viewParams.leftMargin = (int) xCoord;
            viewParams.topMargin = (int) yCoord - (height / 2);
            rootView.setBackgroundResource(DrawableIds.bubble_middle_left);
            rootView.setPadding(95, 50, 50, 50);
            return;
        } else {
            // Every point the earlier tests miss, including points off the screen, gets a bubble
            // whose right edge is at the touch, centred vertically.
            viewParams.leftMargin = (int) xCoord - width;
            viewParams.topMargin = (int) yCoord - (height / 2);
            rootView.setBackgroundResource(DrawableIds.bubble_middle_right);
            rootView.setPadding(50, 50, 95, 50);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Inflates the hotspot layout directly into this frame, then attaches the clients that
        // drive the progress spinner and serve local content.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.hotspot, this, true);
        this.progressBar = (ProgressBar) findViewById(ResourceIds.hotspot_progress);
        this.webView = (WebView) findViewById(ResourceIds.hotspot_view);
        this.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner is hidden once loading passes 85 percent, so it can disappear before
                // onPageFinished fires.
                if (newProgress > 85) {
                    HotSpotView.this.progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        // The spinner is shown when a page starts and hidden when it finishes or fails.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                HotSpotView.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
                HotSpotView.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                HotSpotView.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (DebugFlags.verbose) {
                	Log.i("HotSpotView", " [DRP]      [shouldInterceptRequest] [URL] " + url);
                }
                String mimeType = "text/html";
                if(url.startsWith("http://127.0.0.1/")) {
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
                    InputStream inputStream = null;
                    // Exceptions from openStream are caught and logged so that a response is still
                    // returned; inputStream stays null in that case.
                    try {
                        String contentId = url.replace("http://127.0.0.1/", "");
                        inputStream = ContentReader.getInstance().openStream(contentId);
                    } catch (Exception e) {
                        Log.e("HotSpotView", " [DRP]      [failed to process request] [url] " + url, e);
                    }
                    if (inputStream == null) {
                        Log.e("HotSpotView", " [DRP]      [failed to process request] [url] " + url);
                    }
                    localContent = true;
                    return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                } else {
                    localContent = false;
                }
                // Non-loopback URLs fall through to the default handling, which returns null and
                // lets the WebView fetch them itself.
                return super.shouldInterceptRequest(view, url);
            }

            // Every followed link is loaded in this same WebView; returning true stops the system
            // from opening it elsewhere.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The first touch on a view that is not full screen switches it to the full-screen
                // layout. Returning false lets the WebView still handle the touch.
                // setWebViewOnTouchListener replaces this listener.
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && !HotSpotView.this.fullScreen) {
                    HotSpotView.this.setExpanded(false);
                }
                return false;
            }
        });
        // JavaScript is on, and overview mode with a wide viewport makes pages load scaled to fit
        // the view's width.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
    }

    private void setupOpenAnimation() {
        // Pivot type 0 is Animation.ABSOLUTE, so the view grows out of the anchor point from a
        // scale of 0.001 to 1 over 700 ms.
        this.openAnimation = new ScaleAnimation(0.001f, 1.0f, 0.001f, 1.0f, 0, this.coords.x, 0, this.coords.y);
        this.openAnimation.setDuration(700);
        this.openAnimation.setAnimationListener(new AnimationAdapter() {

            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    public void loadUrl(String url) {
        // Only the first call loads anything, because this.url is never cleared.
        if (this.url == null) {
            this.webView.loadUrl(url);
            this.url = url;
        }
    }

    public WebView getWebView() {
        return this.webView;
    }

    public void pause() {
        if (this.webView != null) {
            this.webView.onPause();
            // pauseTimers and resumeTimers act on every WebView in the process, not only this one.
            this.webView.pauseTimers();
        }
    }

    public void resume() {
        if (this.webView != null) {
            this.webView.onResume();
            this.webView.resumeTimers();
        }
    }

    public void startOpenAnimation() {
        // Needs setCoords to have run first, since openAnimation is built there.
        startAnimation(this.openAnimation);
    }

    public void setExpanded(boolean expanded) {
        // true lays out the bubble around coords, and false makes the frame fill its parent. Both
        // paths edit the existing layout params of the border view and write them back at the end.
        View mainView = findViewById(ResourceIds.hotspot_border);
        View bottomBar = findViewById(ResourceIds.hotspot_buttonbar);
        FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) mainView.getLayoutParams();
        int progressWidth = getResources().getDimensionPixelSize(expanded ? Dimensions.hotspot_progess_small_width : Dimensions.hotspot_progess_width);
        // The spinner uses the smaller size while the view is in bubble mode.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(progressWidth, progressWidth, Gravity.CENTER);
        this.progressBar.setLayoutParams(progressParams);
        this.progressBar.forceLayout();
        if (expanded) {
            placeBubble(this.coords.x, this.coords.y, viewParams, mainView);
            // The zoom animation pivots on the bubble's centre and scales from the
            // bubble-to-screen ratio up to 1. With a 660x840 bubble on a 1200x1600 screen this
            // gives 0.55 and 0.525, and the page's initial scale becomes (int)(0.525*100) = 52
            // percent.
            float centerX = (float) (viewParams.leftMargin + (viewParams.width / 2));
            float centerY = (float) (viewParams.topMargin + (viewParams.height / 2));
            float xScalePercent = ((float) viewParams.width) / ((float) this.screenWidth);
            float yScalePercent = ((float) viewParams.height) / ((float) this.screenHeight);
            this.zoomAnimation = new ScaleAnimation(xScalePercent, 1.0f, yScalePercent, 1.0f, 0, centerX, 0, centerY);
            this.zoomAnimation.setDuration(500);
            this.zoomAnimation.setAnimationListener(new AnimationAdapter() {

                public void onAnimationEnd(Animation animation) {
                }
            });
            // Bubble mode hides the button bar and clears fullScreen, so the next touch-down on
            // the WebView asks for full screen.
            bottomBar.setVisibility(View.GONE);
            this.fullScreen = false;
            float scale = Math.min(yScalePercent, xScalePercent);
            this.webView.setInitialScale((int) (scale * 100.0f));
        } else {
            // Full screen drops the margins and the bubble background, fills the parent in black
            // and resets the page scale to 100 percent.
            viewParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            viewParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            viewParams.leftMargin = 0;
            viewParams.topMargin = 0;
            mainView.setPadding(0, 0, 0, 0);
            mainView.setBackgroundResource(BackgroundIds.solid_black);
            this.webView.setInitialScale(100);
            if (HotSpotView.this.handler != null) {
            	HotSpotView.this.handler.obtainMessage(942, HotSpotView.this).sendToTarget();
            }
            // For local content fullScreen and the animation flags stay as they were, so onLayout
            // starts no zoom and each later touch-down calls setExpanded(false) again.
            if (localContent) {
                webView.setBackgroundColor(Color.BLACK);
                mainView.setPadding(0, ViewUtils.getActionBarHeight(ReaderActivity.fromView(this)), 0, 0);
            } else {
                mainView.setPadding(0, ViewUtils.getActionBarHeight(ReaderActivity.fromView(this)), 0, 0);
                bottomBar.setVisibility(View.GONE);
                this.fullScreen = true;
                // The zoom runs only if an earlier setExpanded(true) built it; otherwise the flag
                // is cleared so that onLayout does nothing.
                this.animationPending = true;
                if (this.zoomAnimation == null) {
                    this.animationPending = false;
                }
            }
        }
        // Writing the params back and requesting layout leads to onLayout, where a pending zoom
        // animation starts.
        mainView.setLayoutParams(viewParams);
        mainView.requestLayout();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Starts the zoom at most once per switch to full screen, because the flag is cleared
        // straight after.
        if (this.fullScreen) {
            if (this.animationPending) {
                startAnimation(this.zoomAnimation);
                this.animationPending = false;
            }
        }
    }

    public void setCoords(PointF coords) {
        this.coords = coords;
        // The open animation is rebuilt each time so that it pivots on the new point.
        setupOpenAnimation();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setWebViewOnTouchListener(OnTouchListener touchList) {
        // Replaces the touch listener set in init, so touches stop switching to full screen unless
        // the new listener does so itself.
        this.webView.setOnTouchListener(touchList);
    }
}
