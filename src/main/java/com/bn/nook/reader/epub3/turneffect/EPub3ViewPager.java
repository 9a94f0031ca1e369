package com.bn.nook.reader.epub3.turneffect;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of PagerTurnEffect: it pages through the page images while paging is on; while it is
 * off (a page is rendering in the reader's web view, or is shown there), touches go to the web view.
 */
public class EPub3ViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private WebView webView;

    public EPub3ViewPager(Context context) {
        super(context);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pagingEnabled) {
            return webView != null && webView.dispatchTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
