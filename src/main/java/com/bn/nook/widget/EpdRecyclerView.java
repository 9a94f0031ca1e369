/*
 * Makes a RecyclerView flip whole pages on an e-paper display. Flings above a speed threshold
 * become next or previous page jumps, and every jump goes through scrollToPosition. That method
 * clamps the position, asks the adapter for the matching page number and triggers a full refresh.
 * currentPage is shared by the paging methods, the footer and setTotalPages. The footer only
 * learns the page count if setFooterView is called before setAdapter. When e-paper is enabled,
 * redraws use the stored waveform; fast-flip mode switches it to 3 and skips the full refresh on
 * each jump, and leaving that mode restores waveform 1.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdObsaTorModeInterface;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;
import com.lorvoro.lib.epdcommon.view.EpdPagePositionInterface;
import com.lorvoro.lib.epdcommon.view.EpdViewInterface;

public class EpdRecyclerView extends RecyclerView implements EpdPageInterface, EpdViewInterface {
    private int currentPage = 1;
    /**
     * Waveform passed to EpdUtils.invalidateView on each redraw; it is 1 by default and 3 in
     * fast-flip mode.
     */
    protected int waveform;
    private EpdListFooterView footerView;
    /**
     * While this is true, page jumps skip the full root-view refresh.
     */
    private boolean obsaTorMode = false;
    /**
     * Set through setFromMixedResults; when it is true, fling returns false before any page flip
     * happens.
     */
    private boolean flingDisabled = false;

    public EpdRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpdRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No overscroll effect
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDefaultWaveform();
        // With no item animator, content changes appear at once instead of through animated
        // frames.
        setItemAnimator(null);
    }

    /**
     * A positive or zero velocity on the scrolling axis counts as forward. A layout manager that
     * scrolls in neither direction yields false, so the fling goes to the previous page.
     */
    private boolean isForwardFling(int velocityX, int velocityY) {
        LayoutManager lm = getLayoutManager();
        if (lm.canScrollVertically()) {
            return velocityY < 0 ? false : true;
        } else if (lm.canScrollHorizontally()) {
            return velocityX < 0 ? false : true;
        } else {
            return false;
        }
    }

    /**
     * Pushes currentPage to the footer; it does nothing when no footer is attached.
     */
    public void updateFooterPage() {
        if (footerView != null) {
            footerView.setPageNumber(currentPage);
        }
    }

    @Override
    public void enterObsaTorMode() {
        obsaTorMode = true;
        // Fast flip keeps waveform 3 until leaveObsaTorMode restores the default.
        waveform = 3;
        if (getAdapter() instanceof EpdObsaTorModeInterface) {
            ((EpdObsaTorModeInterface) getAdapter()).onObsaTorStateChanged(true);
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (flingDisabled) {
            return false;
        }

        // Fling with small velocity is ignored.
        final int minVelocity = 1500;
        // The velocity on the layout's scroll axis is compared against the threshold.
        LayoutManager lm = getLayoutManager();
        final int axisVelocity = (lm != null && !lm.canScrollVertically() && lm.canScrollHorizontally())
                ? velocityX : velocityY;
        // Example: on a vertical list, velocityY -1200 is below 1500 and is ignored, while -2000
        // goes back one page.
        if (Math.abs(axisVelocity) < minVelocity) {
            return false;
        }

        if (isForwardFling(velocityX, velocityY)) {
            goNextPage();
        } else {
            goPreviousPage();
        }

        // Flip a page instead of the default fling.
        return false;
    }

    @Override
    public void goNextPage() {
        // Go to next page
        if (getAdapter() instanceof EpdPagePositionInterface) {
            EpdPagePositionInterface adapter = (EpdPagePositionInterface) getAdapter();
            // The adapter maps the current page to the first position of the next page. An adapter
            // without that interface gets no scroll, only a redraw.
            scrollToPosition(adapter.getNextPositionByPage(currentPage));
        }
        // The redraw uses the current waveform. The footer update is posted so it runs after the
        // current message, and by then scrollToPosition has already set currentPage.
        invalidate();

        // Request page update
        post(this::updateFooterPage);
    }

    @Override
    public void goPreviousPage() {
        // Go to previous page
        if (getAdapter() instanceof EpdPagePositionInterface) {
            EpdPagePositionInterface adapter = (EpdPagePositionInterface) getAdapter();
            // Mirrors goNextPage, using the adapter's previous-page position instead.
            scrollToPosition(adapter.getPrevPositionByPage(currentPage));
        }
        invalidate();

        // Request page update
        post(this::updateFooterPage);
    }

    @Override
    public void invalidate() {
        // When the view is hidden or e-paper is disabled, the platform invalidate is used instead.
        if (EpdUtils.isEnabled() && isShown()) {
            EpdUtils.invalidateView(this, waveform);
        } else {
            super.invalidate();
        }
    }

    @Override
    public void leaveObsaTorMode() {
        obsaTorMode = false;
        setDefaultWaveform();
        // Leaving fast-flip mode triggers a full refresh of the root view, with the second
        // argument true, before the adapter is told.
        EpdUtils.fullRefresh(this.getRootView(), true);
        if (getAdapter() instanceof EpdObsaTorModeInterface) {
            ((EpdObsaTorModeInterface) getAdapter()).onObsaTorStateChanged(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keep the parent from intercepting touch events while dragging the list.
        if (MotionEvent.ACTION_MOVE == event.getActionMasked() && getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Returning true without calling super also keeps RecyclerView's own handling from
            // seeing these moves, so a drag does not scroll the content.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Static helper that handles three custom layout managers; any other type, or null, yields
     * NO_POSITION.
     */
    public static int findFirstVisiblePosition(LayoutManager layoutManager) {
        int itemPosition = RecyclerView.NO_POSITION;
        if (layoutManager instanceof CustomGridLayoutManager) {
            itemPosition = ((CustomGridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof CustomStaggeredGridLayoutManager) {
            CustomStaggeredGridLayoutManager staggeredGridLayoutManager = (CustomStaggeredGridLayoutManager)
                    layoutManager;
            // Each span of the staggered layout reports its own first visible item, and the
            // smallest is kept. Example: spans reporting [7, 5, 6] give 5, and an empty array
            // leaves -1.
            int[] firstVisibleItemPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
            int firstVisibleItem = -1;
            for (int pos : firstVisibleItemPositions) {
                if (firstVisibleItem == -1 || firstVisibleItem > pos) {
                    firstVisibleItem = pos;
                }
            }
            itemPosition = firstVisibleItem;
        } else if (layoutManager instanceof EpdGridLayoutManager) {
            itemPosition = ((EpdGridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return itemPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        Adapter adapter = getAdapter();
        // A position at or above the item count is moved to the last item.
        if (adapter != null && adapter.getItemCount() <= position) {
            // Example: with 20 items, position 25 scrolls to 19.
            position = adapter.getItemCount() - 1;
        }
        super.scrollToPosition(position);
        if (adapter instanceof EpdPagePositionInterface) {
            // currentPage is derived from the target position, so flings, page jumps and direct
            // calls all keep it matched to the adapter's pagination.
            currentPage = ((EpdPagePositionInterface) adapter).getPaginationPosition(position);
            if (!obsaTorMode) {
                EpdUtils.fullRefresh(this.getRootView());
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The page resets to 1 for any adapter, but the total page count reaches the footer only
        // if setFooterView was called first.
        super.setAdapter(adapter);
        // Reset current page
        currentPage = 1;
        if (adapter instanceof EpdPagePositionInterface) {
            if (footerView != null) {
                EpdPagePositionInterface adapterPos = (EpdPagePositionInterface) adapter;
                footerView.setTotalPages(adapterPos.getPaginationTotalPage());
            }
            EpdUtils.fullRefresh(this.getRootView());
        }
    }

    @Override
    public void setCurrentPage(int currentPage) {
        // Only stores the value; the footer shows it only after updateFooterPage runs.
        this.currentPage = currentPage;
    }

    public void setFooterView(EpdListFooterView footerView) {
        this.footerView = footerView;
    }

    @Override
    public void setDefaultWaveform() {
        waveform = 1;
    }

    public void setFromMixedResults(boolean flingDisabled) {
        this.flingDisabled = flingDisabled;
    }

    @Override
    public void setTotalPages(int totalPages) {
        // Without a footer the call does nothing and currentPage is not clamped. Example: page 5
        // with 3 total pages becomes page 3, and the footer is updated.
        if (footerView != null) {
            footerView.setTotalPages(totalPages);
            if (currentPage > totalPages) {
                currentPage = totalPages;
                updateFooterPage();
            }
        }
    }

    @Override
    public void setWaveform(int waveform) {
        this.waveform = waveform;
    }

    @Override
    public View toView() {
        return this;
    }
}
