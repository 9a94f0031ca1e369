/*
 * Shows reader pages as image pages in a ViewPager, backed by ImagePagerAdapter, and handles the
 * reader's WebView separately, hiding it or fading it in. init must run first, because it stores
 * the ReaderController and creates the adapter that attachView, the page-count methods and the
 * full-size methods use. setWebView turns paging off and starts a render wait. When renderListener
 * fires, the WebView fades in and paging is turned back on.
 */
package com.bn.nook.reader.epub3.turneffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.bn.nook.reader.epub3.EPub3WebView;

import app.reader2.ReaderColors;
import app.reader2.ReaderIds;

import epub.ReaderController;

import reader.theme.ReaderCommonUIUtils;

public class PagerTurnEffect extends TurnEffect
{

    EPub3ViewPager viewPager;
    EPub3WebView webView;
    ImagePagerAdapter adapter;
    Context context;
    ReaderController reader;
    boolean fullSize;
    /**
     * Delay in milliseconds passed with renderListener to startWaitingRender.
     */
    int hideDelayMs = 2500;

    EPub3WebView.RenderCompleteListener renderListener = new EPub3WebView.RenderCompleteListener()
    {
        @Override
        public void onRenderComplete()
        {
            // With no WebView to reveal, paging is turned back on at once so the pager is not left
            // locked.
            if (PagerTurnEffect.this.webView == null)
            {
                viewPager.setPagingEnabled(true);
                return;
            }

            // Fades from the near-zero alpha set in setWebView to fully opaque over 250 ms. Paging
            // resumes and media overlay is disabled only after the fade ends.
            PagerTurnEffect.this.webView.animate().alpha(1.f).setDuration(250).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);

                    viewPager.setPagingEnabled(true);
                    if (reader != null)
                        reader.setMediaOverlayEnabled(false);
                }
            });
        }
    };

    public PagerTurnEffect(Context context)
    {
        super();

        this.context = context;
        viewPager = new EPub3ViewPager(context);
        viewPager.setBackgroundResource(ReaderColors.epub3_reader_background);
        viewPager.setId(ReaderIds.epub3_view_pager);
    }

    private void updateLayout()
    {
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        // On the first call the pager gets screen-sized params whatever fullSize is; fullSize only
        // applies once params already exist.
        if  (lps == null) {
            lps  = new FrameLayout.LayoutParams(ReaderCommonUIUtils.getRealScreenWidth(), ReaderCommonUIUtils.getReaderContentHeight());
        }
        else {
            if (fullSize) {
                lps.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lps.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            else {
                lps.width = ReaderCommonUIUtils.getRealScreenWidth();
                lps.height = ReaderCommonUIUtils.getReaderContentHeight();
            }
        }

        viewPager.setLayoutParams(lps);
    }

    @Override
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        viewPager.addOnPageChangeListener(listener);
    }

    @Override
    public int getPageCount()
    {
        // Counts the extra item, e.g. a max page of 9 gives 10, while getMaxPage returns 9.
        return adapter.getCount();
    }

    @Override
    public int getCurrentPage()
    {
        return viewPager.getCurrentItem();
    }

    @Override
    public int getMaxPage()
    {
        return adapter.getPageCount();
    }

    @Override
    public View getView()
    {
        return viewPager;
    }

    @Override
    public void attachView()
    {
        // A non-null adapter is what isAttached tests for.
        viewPager.setAdapter(adapter);
        if (reader != null && reader.getWebView() != null)
            reader.getWebView().setVisibility(View.INVISIBLE);
        updateLayout();
    }

    @Override
    public boolean isAttached()
    {
        return viewPager.getAdapter() != null;
    }

    @Override
    public void onPageRendered(WebView view)
    {
        // The view must be an EPub3WebView. Clearing its render listener drops any pending render
        // wait callback.
        webView = (EPub3WebView) view;
        webView.setRenderCompleteListener(null);
        view.setVisibility(View.INVISIBLE);
        // Turning overview mode off and on again reapplies it, and an initial scale of 0 leaves
        // zoom at the WebView default.
        view.getSettings().setLoadWithOverviewMode(false);
        view.getSettings().setLoadWithOverviewMode(true);
        view.setInitialScale(0);
    }

    @Override
    public void refreshLayout()
    {
        adapter.notifyDataChanged();
        updateLayout();
    }

    @Override
    public void enableFullSize()
    {
        // The pager fills its parent, and the locked adapter stops sizing new page views, so
        // recreated pages keep the default params they get when added to their frame.
        fullSize = true;
        updateLayout();
        adapter.setLocked(fullSize);
        adapter.notifyDataChanged();
    }

    @Override
    public void disableFullSize()
    {
        fullSize = false;
        updateLayout();
        // Unlocking lets recreated pages be sized to the screen again.
        adapter.setLocked(fullSize);
        adapter.notifyDataChanged();
    }

    @Override
    public void setWebView(WebView webView)
    {
        if (webView == null)
            return;

        this.webView = (EPub3WebView) webView;
        // Paging stays off until renderListener runs after the render wait.
        viewPager.setPagingEnabled(false);
        this.webView.startWaitingRender(renderListener, hideDelayMs);
        // The view is made visible but nearly transparent; the fade in renderListener brings it to
        // full opacity.
        webView.setAlpha(0.01f);
        webView.setVisibility(View.VISIBLE);

    }

    @Override
    public void goToPage(int pageNum, boolean smoothScroll)
    {
        viewPager.setCurrentItem(pageNum, smoothScroll);
    }

    @Override
    public void init(FragmentManager fragmentManager, ReaderController reader)
    {
        this.reader = reader;
        this.adapter = new ImagePagerAdapter(context, reader);
        viewPager.setWebView(reader.getWebView());
    }

    @Override
    public void setRightToLeft(boolean rightToLeft)
    {
        // A false value does nothing, so an earlier mirroring stays in place.
        if (rightToLeft)
        {
            viewPager.setRotationY(180.f);
            webView = (EPub3WebView) reader.getWebView();
            if (webView != null)
                webView.setRotationY(180.f);
        }
    }

    @Override
    public void setMaxPage(int pageCount)
    {
        // The adapter ignores an unchanged count.
        adapter.setPageCount(pageCount);
    }
}
