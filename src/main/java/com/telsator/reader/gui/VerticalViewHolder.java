/*
 * A vertical pager for one article's pages. It adds a page counter of its own and visibility
 * states that the article list switches between.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The inner holder of one article: its pages, one above the other. */
public class VerticalViewHolder extends ViewHolder {

    /**
     * Kept apart from the pager's current item and changed only by setCurrentPage and recycle, so
     * scrolling does not update it.
     */
    private int currentPage;

    public VerticalViewHolder(final Context context, final AttributeSet attrs) {
        super(context, attrs, true);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(final int page) {
        currentPage = page;
    }

    public View getPageView() {
        return getCurrentView();
    }

    public ViewHolderAdapter getPageAdapter() {
        return getAdapter();
    }

    public void scrollToPage(final int page, final boolean smooth) {
        setCurrentItem(page, smooth);
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void attach() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void detach() {
        setVisibility(View.GONE);
    }

    /** Drops the loaded pages and goes back to the first one. */
    public void recycle() {
        // Scrolls while the old page count still holds. If there are no pages, setCurrentItem
        // returns at once and this does nothing.
        scrollToPage(0, false);
        currentPage = 0;
        // Same lock that handleDataSetChanged resets under. No pages are queued again afterwards,
        // so nothing loads until the current item or the data changes.
        synchronized (loaderLock) {
            resetPages();
            removeAllViewsInLayout();
        }
    }
}
