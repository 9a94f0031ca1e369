/*
 * Turns a horizontal list into a paged strip where finger drags do nothing and each fling moves
 * exactly one page by scrolling a computed pixel offset. currentPage and scrollOffset carry the
 * position from one fling to the next. The view's left margin switches between a first-page margin
 * and zero as pages change. setItemPerPage must be called before any fling, because the page count
 * and the offsets both depend on itemsPerPage. Drawing is held back while the e-paper scroll
 * helper asks for a delay.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdScroll;
import com.lorvoro.lib.epdcommon.view.EpdViewInterface;
import com.lorvoro.productview.EpdHomeRecentProductView;
import com.lorvoro.productview.ProductView2;

public class EpdHorizontalListView2 extends HorizontalListView2 implements EpdViewInterface {
    /**
     * Number of cells visible per page, which may be fractional; its whole part sets how many
     * cells a page holds, and its fractional part pulls the offset back on later pages.
     */
    private float itemsPerPage;
    private int currentPage = 1;
    /**
     * Pixels already scrolled from the start; each new target is applied to the list as a delta
     * from this value.
     */
    private int scrollOffset = 0;
    private EpdScroll epdScroll = new EpdScroll(this);
    private int firstPageMargin;

    public EpdHorizontalListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replacing the inherited listener with one whose onScroll does nothing stops drag
        // scrolling, so only flings move the list.
        gestureListener = new NoScrollGestureListener();
        firstPageMargin = getResources().getDimensionPixelSize(ResourceIds.Dimens.epd_horizontal_list_view_first_page_margin);
    }

    /**
     * Left margin for page 1, chosen by the first item's view type; it is 0 when there is no
     * adapter, no items, or the first view is of another type.
     */
    private int getMarginWithFirstItem() {
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            View firstItemView = obtainViewAt(0, true);
            if (firstItemView instanceof ProductView2) {
                return firstPageMargin - ((ProductView2) firstItemView).getCoverMargin();
            } else if (firstItemView instanceof EpdHomeRecentProductView) {
                return firstPageMargin / 2;
            }
        }
        return 0;
    }

    private int getTotalPage() {
        // The first item is left out of the count. Example: 10 items and itemsPerPage 4.5 give
        // ceil(9 / 4) = 3 pages.
        return (int) Math.ceil((float) (getAdapter().getCount() - 1) / (float) Math.floor(itemsPerPage));
    }

    private void setLeftMargin(int margin) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) getLayoutParams();
        p.setMargins(margin, 0, 0, 0);
        setLayoutParams(p);
    }

    @Override
    protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (this.firstIndex == -1 && lastIndex == 0) {
            Log.d("EpdHorizontalListView2", "list not ready, skip processing fling");
            return  true;
        }
        // Cell width is read from the child after firstIndex, and numOfColum is the whole number
        // of cells that fit across the view.
        int cellWidth = obtainViewAt(firstIndex + 1, true).getMeasuredWidth();
        int numOfColum = getMeasuredWidth() / cellWidth;
        // A negative velocity advances a page and any other velocity, zero included, goes back;
        // either way the page stays within 1 to getTotalPage().
        if (velocityX < 0) {
            if (currentPage < getTotalPage()) {
                currentPage++;
            }
        } else {
            if (currentPage > 1) {
                currentPage--;
            }
        }
        if (currentPage == 1) {
            setLeftMargin(getMarginWithFirstItem());
            // Scrolling by the negative of scrollOffset returns the list to its start, and the
            // first-page margin is applied again.
            scrollList(false, -scrollOffset);
            scrollOffset = 0;
        } else if (currentPage == getTotalPage()){
            setLeftMargin(0);
            // The last page is pulled back by the whole fractional cell. Example: cellWidth 200,
            // numOfColum 4 and itemsPerPage 4.5 on page 3 give 2*200*4 - 200*0.5 = 1500.
            int newOffset = (int) ((currentPage - 1) * cellWidth * numOfColum - cellWidth * ((itemsPerPage - Math.floor(itemsPerPage)) / 1));
            scrollList(false, newOffset - scrollOffset);
            scrollOffset = newOffset;
        } else {
            setLeftMargin(0);
            // Middle pages are pulled back by half the fractional cell, so the partial cell is
            // split between both edges; page 2 in the same example gives 800 - 50 = 750.
            int newOffset = (int) ((currentPage - 1) * cellWidth * numOfColum - cellWidth * ((itemsPerPage - Math.floor(itemsPerPage)) / 2));
            scrollList(false, newOffset - scrollOffset);
            scrollOffset = newOffset;
        }
        return true;
    }

    @Override
    public void resetList() {
        super.resetList();
        currentPage = 1;
        scrollOffset = 0;
        // Page state is cleared together with the inherited reset, so the next fling computes its
        // delta from zero.
        setLeftMargin(getMarginWithFirstItem());
    }

    protected class NoScrollGestureListener extends GestureListener {

        protected NoScrollGestureListener() {
            super();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // While the e-paper helper requests a delay, the frame is skipped entirely instead of
        // being drawn.
        if (EpdUtils.isEnabled() && epdScroll.shouldDelayDraw()) {
            return;
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void setDefaultWaveform() {
        // nothing to do
    }

    public void setItemPerPage(float itemPerPage) {
        this.itemsPerPage = itemPerPage;
    }

    @Override
    public void setWaveform(int waveform) {
        //not needed
    }

    @Override
    public View toView() {
        return this;
    }
}
