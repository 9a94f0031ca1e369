/*
 * Common contract for page-turn effects, implemented here by PagerTurnEffect and SwipeTurnEffect.
 * Both need init with the ReaderController before attachView, since attachView uses it. onShow and
 * onHide do nothing unless overridden.
 */
package com.bn.nook.reader.epub3.turneffect;

import android.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import epub.ReaderController;

public abstract class TurnEffect
{
    public abstract void addPageChangeListener(ViewPager.OnPageChangeListener listener);

    public abstract void attachView();

    public abstract void disableFullSize();

    public abstract void enableFullSize();

    public abstract int getCurrentPage();

    public abstract int getMaxPage();

    public abstract int getPageCount();

    public abstract View getView();

    public abstract void goToPage(int pageNum, boolean smoothScroll);

    public abstract void init(FragmentManager fragmentManager, ReaderController reader);

    public abstract boolean isAttached();

    public void onHide() { }

    public abstract void onPageRendered(WebView webView);

    public void onShow() { }

    public abstract void refreshLayout();

    /**
     * Takes the highest page index; both implementations report a page count one higher, or 0 when
     * it is 0.
     */
    public abstract void setMaxPage(int maxPage);

    public abstract void setRightToLeft(boolean rightToLeft);

    public abstract void setWebView(WebView webView);
}
