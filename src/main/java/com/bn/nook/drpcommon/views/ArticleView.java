package com.bn.nook.drpcommon.views;

import android.database.DataSetObserver;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bn.nook.drpcommon.DRPCommonActivity;

import app.resources3.LayoutRes2;
import app.resources6.ResourceIds;

import reader.model.PageIndex;

/**
 * A page of text (an article, or a product's details) shown in a web view over the page reader.
 * Its first child holds the web view. The page callbacks that the owner hands in shift to the
 * previous or next article when the page's links ask, keep each page's scroll position, and count
 * the links opened from it.
 */
public class ArticleView extends FrameLayout {

    /** What the owner of article pages is told, and keeps for them. */
    public interface PageCallbacks {
        PageIndex getPageIndex(String path);

        void putPageIndex(String fullPath, PageIndex pageIndex);

        /** Shifts to the next article (true) or the previous one (false). */
        void setPageLoading(boolean pageLoading);

        int getHitCount(String hash);

        void postHitCountCheck();

        void incrementHitCount(String hash);

        void postLayoutCheck();

        void onClose();
    }

    protected final DRPCommonActivity activity;
    protected View contentView;
    protected WebView webView;
    protected View closeButton;
    protected View modeButton;
    protected Handler handler;
    protected boolean initialized;
    private boolean animating;
    private PageCallbacks callbacks;

    /** Lays the page out again when the articles behind it change. */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public ArticleView(DRPCommonActivity activity) {
        super(activity);
        this.activity = activity;
        initViews();
        webView = (WebView) findViewById(ResourceIds.web_view);
        setUp();
    }

    /** Builds the page: a frame holding the web view, its close and mode buttons. */
    protected void initViews() {
        FrameLayout page = new FrameLayout(getContext());
        contentView = View.inflate(getContext(), LayoutRes2.article_view, page);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeButton = contentView.findViewById(ResourceIds.popup_menu_close_button);
        modeButton = contentView.findViewById(ResourceIds.mode_button);
    }

    /**
     * Reports the page's links to the callbacks: the previous and next article links shift the
     * article, other links load. The close button closes the page.
     */
    public void setUp() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (callbacks == null) {
                    return;
                }
                PageIndex saved = callbacks.getPageIndex(url);
                if (saved != null) {
                    view.scrollTo(0, saved.getIndex());
                }
                callbacks.postLayoutCheck();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (callbacks != null && (url.equals("http://previous_article/") || url.equals("http://next_article/"))) {
                    callbacks.setPageLoading(url.equals("http://next_article/"));
                    return true;
                }
                if (callbacks != null) {
                    callbacks.incrementHitCount(url);
                    callbacks.postHitCountCheck();
                }
                return false;
            }
        });
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                if (callbacks != null) {
                    callbacks.onClose();
                }
            });
        }
    }

    public void setPageCallbacks(PageCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** A page that is being animated takes no touches. */
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return !animating && super.dispatchTouchEvent(event);
    }

    /** In quick-read mode the page has no reading-mode button. */
    public void setIsQRMode(boolean qrMode) {
        if (modeButton != null) {
            modeButton.setVisibility(qrMode ? View.GONE : View.VISIBLE);
        }
    }

    public View getModeButton() {
        return modeButton;
    }

    public void loadPage(String baseUrl, String html) {
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    public DataSetObserver getDataObserver() {
        return dataObserver;
    }

    public void pauseContent() {
        webView.onPause();
    }

    public void resumeContent() {
        webView.onResume();
    }

    /** The page's scroll position is kept for when it is shown again. */
    @Override
    protected void onDetachedFromWindow() {
        if (callbacks != null && webView.getUrl() != null) {
            callbacks.putPageIndex(webView.getUrl(), new PageIndex(webView.getScrollY()));
        }
        super.onDetachedFromWindow();
    }
}
