/*
 * The UI thread decides which items should exist. queueAround moves their entries in pageStates
 * with compareAndSet and puts their indices on loadQueue. The loader thread started in
 * onAttachedToWindow fills or clears loadedPages, and showPage adds finished views as children. A
 * data change rebuilds pageStates, loadedPages and the queue together under loaderLock, so each
 * array always has pageCount entries. Children are positioned by item index, and the holder
 * scrolls by whole page sizes.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * A pager over the views of a {@link ViewHolderAdapter}: one item fills the holder, a swipe moves
 * to the next or previous one. Views are made and dropped on a loader thread
 * ({@link ImageLoadRunnable}), for the current item and its neighbours, and shown on the UI thread
 * ({@link LoadedPagesRunnable}).
 *
 * Page states: 0 unloaded, 1 queued for loading, 2 loading, 3 loaded, 4 shown, 5 queued for
 * unloading, 6 unloading.
 */
public class ViewHolder extends ViewGroup {

    /** Distance in pixels a finger must travel for a swipe. */
    private static final int SWIPE_THRESHOLD = 80;

    final Object queueLock = new Object();
    /**
     * handleDataSetChanged notifies on this after a reset, waking any thread waiting on it.
     */
    final Object loaderLock = new Object();
    final LinkedBlockingQueue<Integer> loadQueue = new LinkedBlockingQueue<Integer>();
    volatile boolean dataDirty;
    final Scroller scroller;
    /**
     * Atomic so the UI and loader threads can step a page between states without a lock. The whole
     * array is replaced on reset rather than cleared.
     */
    AtomicIntegerArray pageStates = new AtomicIntegerArray(0);
    View[] loadedPages = new View[0];
    int pageCount;

    private boolean vertical;
    private final ViewHolderDataSetObserver observer = new ViewHolderDataSetObserver(this);
    private ViewHolderAdapter adapter;
    private Thread loaderThread;
    private int currentItem;
    private float downX;
    private float downY;

    public ViewHolder(final Context context, final AttributeSet attrs) {
        this(context, attrs, false);
    }

    protected ViewHolder(final Context context, final AttributeSet attrs, final boolean vertical) {
        super(context, attrs);
        this.vertical = vertical;
        this.scroller = new Scroller(context);
    }

    public static int getSwipeThreshold() {
        return SWIPE_THRESHOLD;
    }

    /** 1 (vertical) lays the items out one above the other, anything else side by side. */
    public void setOrientation(final int orientation) {
        vertical = orientation == 1;
        requestLayout();
    }

    public void setAdapter(final ViewHolderAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        handleDataSetChanged();
    }

    public ViewHolderAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** The view of the current item, or null while it isn't loaded. */
    public View getCurrentView() {
        // The bounds check covers a current item left past the end after the arrays shrank.
        return currentItem < loadedPages.length ? loadedPages[currentItem] : null;
    }

    public void setCurrentItem(final int item, final boolean smooth) {
        // Out-of-range items are ignored, so every call is a no-op while there are no pages.
        if (item < 0 || item >= pageCount) {
            return;
        }
        final int old = currentItem;
        currentItem = item;
        // Item 2 on a 1080-pixel-wide holder scrolls to 2160. Before the first layout the size is
        // 0 and so is the target, and onLayout corrects the scroll once the size is known.
        final int target = item * pageSize();
        final int from = vertical ? getScrollY() : getScrollX();
        if (smooth) {
            // Only the axis of this orientation moves. computeScroll then steps the animation
            // frame by frame.
            scroller.startScroll(vertical ? 0 : from, vertical ? from : 0, vertical ? 0 : target - from, vertical ? target - from : 0);
        } else {
            scroller.forceFinished(true);
            scrollTo(vertical ? 0 : target, vertical ? target : 0);
        }
        if (old != item && old < loadedPages.length && loadedPages[old] != null) {
            adapter.onViewHidden(old, loadedPages[old]);
        }
        // Items that are not loaded yet get onViewShown from showPage once their view arrives.
        queueAround(item);
        if (loadedPages.length > item && loadedPages[item] != null) {
            adapter.onViewShown(item, loadedPages[item]);
        }
        invalidate();
    }

    /** The adapter's data changed: every page is dropped and the ones around the current item load again. */
    void handleDataSetChanged() {
        // Stops any scroll, builds empty state for the new count and drops the children without a
        // layout pass, then wakes waiters on the lock.
        synchronized (loaderLock) {
            scroller.forceFinished(true);
            resetPages();
            removeAllViewsInLayout();
            dataDirty = false;
            loaderLock.notifyAll();
        }
        // Clamps a current item that fell off the end, so 5 with 3 pages becomes 2, and 0 pages
        // gives 0.
        if (currentItem >= pageCount) {
            currentItem = Math.max(0, pageCount - 1);
            final int target = currentItem * pageSize();
            scrollTo(vertical ? 0 : target, vertical ? target : 0);
        }
        queueAround(currentItem);
        requestLayout();
    }

    void resetPages() {
        pageCount = adapter == null ? 0 : adapter.getCount();
        pageStates = new AtomicIntegerArray(pageCount);
        loadedPages = new View[pageCount];
        // Queued indices belong to the old data, so they are dropped.
        loadQueue.clear();
    }

    /** Called on the loader thread: makes the view of one item. */
    View loadPage(final int pageNumber) {
        return adapter.createView(pageNumber, this);
    }

    /** Called on the loader thread: drops the view of one item. */
    void unloadPage(final int pageNumber) {
        // The slot is cleared on the loader thread. Removing the child and the adapter callbacks
        // are posted to the UI thread, using the captured view.
        final View view = loadedPages[pageNumber];
        loadedPages[pageNumber] = null;
        if (view != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    removeView(view);
                    adapter.onViewDetached(pageNumber, view);
                    adapter.recycleView(pageNumber, view);
                }
            });
        }
    }

    /** Called on the UI thread once an item's view is loaded. */
    void showPage(final int pageNumber) {
        final View view = loadedPages[pageNumber];
        // A view that already has a parent is not added or announced twice.
        if (view != null && view.getParent() == null) {
            addView(view);
            adapter.onViewAttached(pageNumber, view);
            if (pageNumber == currentItem) {
                adapter.onViewShown(pageNumber, view);
            }
        }
    }

    /**
     * With 6 pages and item 3, items 2 to 4 are near, and each still unloaded (0) becomes queued
     * for loading (1). Far items that are loaded or shown (3, 4) become queued for unloading (5).
     * Pages in states 1, 2, 5 and 6 are left alone, so no index is queued twice.
     */
    private void queueAround(final int item) {
        for (int i = 0; i < pageCount; i++) {
            final boolean near = Math.abs(i - item) <= 1;
            if (near && pageStates.compareAndSet(i, 0, 1)) {
                loadQueue.add(i);
            } else if (!near && (pageStates.compareAndSet(i, 4, 5) || pageStates.compareAndSet(i, 3, 5))) {
                loadQueue.add(i);
            }
        }
    }

    private int pageSize() {
        return vertical ? getHeight() : getWidth();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One loader per holder; as a daemon it does not keep the process alive.
        if (loaderThread == null) {
            loaderThread = new Thread(new ImageLoadRunnable(this), "ViewHolder loader");
            loaderThread.setDaemon(true);
            loaderThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loaderThread != null) {
            // A later attach starts a fresh thread.
            loaderThread.interrupt();
            loaderThread = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured to exactly the holder's size, so each item fills one screen.
        final int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        final int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int width = r - l;
        final int height = b - t;
        // Item i sits at i times the page size, whatever the child order. Views still waiting for
        // showPage are skipped.
        for (int i = 0; i < pageCount; i++) {
            final View view = loadedPages[i];
            if (view != null && view.getParent() == this) {
                final int left = vertical ? 0 : i * width;
                final int top = vertical ? i * height : 0;
                view.layout(left, top, left + width, top + height);
            }
        }
        // After a size change with no scroll running, snaps back to the current item. Turning from
        // 1080 to 1920 wide on item 2 moves the scroll to 3840.
        if (changed && scroller.isFinished()) {
            scrollTo(vertical ? 0 : currentItem * width, vertical ? currentItem * height : 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // DOWN is never taken, so taps reach the children. A move of more than 80 pixels
                // along the axis takes the gesture over.
                return Math.abs(vertical ? event.getY() - downY : event.getX() - downX) > SWIPE_THRESHOLD;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            final float delta = vertical ? event.getY() - downY : event.getX() - downX;
            // Only UP decides. A delta of -100 (finger moved left or up) goes to the next item,
            // +100 to the previous one, and anything smaller stays. setCurrentItem ignores going
            // past either end.
            if (delta <= -SWIPE_THRESHOLD) {
                setCurrentItem(currentItem + 1, true);
            } else if (delta >= SWIPE_THRESHOLD) {
                setCurrentItem(currentItem - 1, true);
            }
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }
}
