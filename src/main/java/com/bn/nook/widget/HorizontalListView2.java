/*
 * Lays out adapter items as a horizontally scrolling row, creating only the views that cover the
 * visible width and recycling the rest by item view type. All movement goes through scrollList:
 * touch scrolls from the gesture listener, fling frames posted from an OverScroller, and layout
 * passes with a zero distance. fillGap adds views on the side being revealed, clamps the distance
 * at either end and returns the offset for every child, while firstIndex and lastIndex bracket the
 * adapter positions of the children. Child layout reuses the measure specs saved by the last
 * onMeasure. Adapter changes only set a flag that the next measure or scroll turns into a rebuild
 * around the first visible item.
 */
package com.bn.nook.widget;

import android.view.Gravity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;


import com.bn.nook.util.AccessibilityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class HorizontalListView2 extends AdapterView<ListAdapter>
{
    private ListAdapter adapter;
    protected GestureListener gestureListener;
    private GestureDetector gestureHelper;
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private AbsListView.OnScrollListener onScrollListener;
    /**
     * Drives flings only; its X starts at 0 for each fling, and lastScrollX holds the value
     * reached on the previous frame, so each frame scrolls by the difference.
     */
    private OverScroller scroller;
    /**
     * Maps an item view type to the detached views waiting for reuse; each queue is created on
     * first use, and initState replaces the whole map.
     */
    private HashMap<Integer, Queue<View>> recycleQueues;
    /**
     * Adapter position just before the first child, so child i shows position firstIndex + i + 1;
     * -1 means item 0 can be the first child.
     */
    protected int firstIndex;
    /**
     * Adapter position just after the last child; with children at positions 3 to 7, firstIndex is
     * 2 and lastIndex is 8.
     */
    protected int lastIndex;
    private int lastScrollX;
    /**
     * One of AbsListView's SCROLL_STATE values, set by initState and setScrollState.
     */
    private int scrollState;
    private Runnable flingRunnable;
    /**
     * Sums of absolute pointer movement since the last ACTION_DOWN, compared in dispatchTouchEvent
     * to judge whether the gesture is mostly horizontal.
     */
    private float totalDx;
    private float totalDy;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Specs from the last onMeasure call; children measured later in layoutChild and obtainViewAt
     * use these, not fresh ones.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    /**
     * While set, requestLayout on this list does nothing.
     */
    private boolean suppressLayout;
    /**
     * Set by the data observer and cleared once refreshIfDataChanged has handled the change.
     */
    private boolean dataChanged;
    private final Rect listPadding;
    private int gravity;
    private boolean disallowInterceptWhenScroll;
    /**
     * Tallest measured child height so far; it only grows until resetList sets it back to 0, and
     * onMeasure sizes the list from it.
     */
    private int maxChildHeight;
    private final DataSetObserver dataObserver;
    /**
     * Scratch rectangle reused by pointToPosition so that no hit test allocates.
     */
    private final Rect hitRect;
    
    public ListAdapter getAdapter() {
        return this.adapter;
    }
    
    /**
     * The old adapter stops notifying this list before the new one is registered, and resetList
     * then drops every child and every queued view, so no view from the old adapter is reused.
     */
    public void setAdapter(final ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver((DataSetObserver)this.dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver((DataSetObserver)this.dataObserver);
        }
        this.resetList();
    }
    
    /**
     * Lays the children out again edge to edge from the first child's current left, so a new
     * gravity, padding or child size takes effect without moving the scroll position. Each child's
     * width after layout is its measured width, which places the next child.
     */
    private void relayoutChildren() {
        final int childCount = this.getChildCount();
        if (childCount == 0) {
            return;
        }
        int left = this.getChildAt(0).getLeft();
        for (int i = 0; i < childCount; ++i) {
            final View child = this.getChildAt(i);
            this.layoutChild(child, true, left);
            left += child.getWidth();
        }
    }
    
    /**
     * Views of an ignored view type are dropped instead of queued.
     */
    private void recycleView(final int position, final View view) {
        final Queue<View> recycleQueue = this.getRecycleQueue(position);
        if (recycleQueue != null) {
            recycleQueue.offer(view);
        }
    }
    
    /**
     * A positive offset moves every child to the right.
     */
    private void offsetChildren(final int offset) {
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            this.getChildAt(i).offsetLeftAndRight(offset);
        }
    }
    
    /**
     * Unlike pollRecycledView, the view stays in its queue.
     */
    private View peekRecycledView(final int position) {
        final Queue<View> recycleQueue = this.getRecycleQueue(position);
        if (recycleQueue != null) {
            return recycleQueue.peek();
        }
        return null;
    }
    
    private View pollRecycledView(final int position) {
        final Queue<View> recycleQueue = this.getRecycleQueue(position);
        if (recycleQueue != null) {
            return recycleQueue.poll();
        }
        return null;
    }
    
    /**
     * Removing the earlier callback first keeps at most one frame pending. Each frame scrolls by
     * the change in the scroller's X since the last frame, and scrollList posts the next frame
     * while the scroller still runs, so the chain ends when the fling finishes or is
     * force-finished.
     */
    private void startFlingRunnable() {
        this.removeCallbacks((Runnable)this.flingRunnable);
        this.post((Runnable)(this.flingRunnable = new Runnable() {
            @Override
            public void run() {
                if (scrollerOf(HorizontalListView2.this).computeScrollOffset()) {
                    final int currX = scrollerOf(HorizontalListView2.this).getCurrX();
                    // If currX moves from 40 to 65, the list scrolls by 25 pixels toward later
                    // items.
                    HorizontalListView2.this.scrollList(false, currX - lastScrollXOf(HorizontalListView2.this));
                    setLastScrollX(HorizontalListView2.this, currX);
                }
            }
        }));
    }
    
    /**
     * offset is the offset about to be applied. ++firstIndex and --lastIndex yield the position of
     * the child being dropped, so it is recycled under its own position.
     */
    private void removeOffscreenViews(final int offset) {
        View child = this.getChildAt(0);
        // A child whose right edge would land at or left of x = 0 after the offset is fully
        // hidden.
        while (child != null && child.getRight() + offset <= 0) {
            this.recycleView(++this.firstIndex, child);
            this.removeViewInLayout(child);
            child = this.getChildAt(0);
        }
        View lastChild = this.getChildAt(this.getChildCount() - 1);
        // Likewise, a child whose left edge would land at or past the width is dropped from the
        // right end.
        while (lastChild != null && lastChild.getLeft() + offset >= this.getWidth()) {
            this.recycleView(--this.lastIndex, lastChild);
            this.removeViewInLayout(lastChild);
            lastChild = this.getChildAt(this.getChildCount() - 1);
        }
    }
    
    /**
     * These static accessors give the fling runnable and GestureListener access to private state.
     */
    static ListAdapter adapterOf(final HorizontalListView2 view) {
        return view.adapter;
    }
    
    static int lastScrollXOf(final HorizontalListView2 view) {
        return view.lastScrollX;
    }
    
    static OnItemClickListener onItemClickListenerOf(final HorizontalListView2 view) {
        return view.onItemClickListener;
    }
    
    // Double-tap listeners are not retained, so there is never one to report.
    static OnItemDoubleTapListener onItemDoubleTapListenerOf(final HorizontalListView2 view) {
        return null;
    }
    
    static OnItemLongClickListener onItemLongClickListenerOf(final HorizontalListView2 view) {
        return view.onItemLongClickListener;
    }
    
    static OnItemSelectedListener onItemSelectedListenerOf(final HorizontalListView2 view) {
        return view.onItemSelectedListener;
    }
    
    static OverScroller scrollerOf(final HorizontalListView2 view) {
        return view.scroller;
    }
    
    static void setLastScrollX(final HorizontalListView2 view, final int lastScrollX) {
        view.lastScrollX = lastScrollX;
    }
    
    static int touchedPositionOf(final HorizontalListView2 view, final MotionEvent motionEvent) {
        return view.getPositionForEvent(motionEvent);
    }
    
    /**
     * Pins item 0 to the left edge when it is the first child. With a gap (left > 0) every child
     * shifts left by that gap and fillEdges fills the space freed on the right; for example, a
     * first child at left 40 moves every child by -40. Returns true when item 0 ends flush at x =
     * 0, and false when it sits left of it, when item 0 is not shown, or when the adapter is
     * empty.
     */
    private boolean fillLeftEdge() {
        final int count = this.adapter.getCount();
        boolean atStart = false;
        if (count > 0 && this.firstIndex == -1) {
            if (this.getChildCount() > 0) {
                final int left = this.getChildAt(0).getLeft();
                if (left > 0) {
                    this.offsetChildren(-left);
                    this.fillEdges();
                }
                else if (left != 0) {
                    return atStart;
                }
                atStart = true;
            }
        }
        return atStart;
    }
    
    /**
     * Mirror of fillLeftEdge for the last item: when it is shown and its right edge stops short of
     * the width, every child shifts right to close the gap and fillEdges fills the left. With
     * width 480 and a right edge of 400, every child moves 80 to the right. Returns true when the
     * last item ends flush with the right edge.
     */
    private boolean fillRightEdge() {
        final int count = this.adapter.getCount();
        boolean atEnd;
        if (count > 0 && this.lastIndex == count) {
            atEnd = true;
            final int right = this.getChildAt(this.getChildCount() - 1).getRight();
            final int width = this.getWidth();
            if (right < width) {
                this.offsetChildren(width - right);
                this.fillEdges();
            }
            else if (right != width) {
                atEnd = false;
            }
        }
        else {
            atEnd = false;
        }
        return atEnd;
    }
    
    /**
     * useMeasuredSize selects measured sizes, needed while children are laid out before their final
     * size is set. Only vertical gravity counts. Top and center respect the padding, bottom uses the
     * bottom padding, and any other value puts the child at y = 0.
     */
    private int getChildTop(final View view, final boolean useMeasuredSize) {
        int parentHeight;
        if (useMeasuredSize) {
            parentHeight = this.getMeasuredHeight();
        }
        else {
            parentHeight = this.getHeight();
        }
        int childHeight;
        if (useMeasuredSize) {
            childHeight = view.getMeasuredHeight();
        }
        else {
            childHeight = view.getHeight();
        }
        switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            default: {
                return 0;
            }
            case Gravity.BOTTOM: {
                // Bottom is the default gravity: with parentHeight 100, bottom padding 10 and a 40
                // pixel child, the top is 100 - 10 - 40 = 50.
                return parentHeight - this.listPadding.bottom - childHeight;
            }
            case Gravity.TOP: {
                return this.listPadding.top;
            }
            case Gravity.CENTER_VERTICAL: {
                // With parentHeight 100, top and bottom padding 10 and a 40 pixel child, the top
                // is 10 + (100 - 10 - 10 - 40) / 2 = 30.
                return this.listPadding.top + (parentHeight - this.listPadding.bottom - this.listPadding.top - childHeight) / 2;
            }
        }
    }
    
    private int getPositionForEvent(final MotionEvent motionEvent) {
        return this.pointToPosition((int)motionEvent.getX(), (int)motionEvent.getY());
    }
    
    /**
     * Scrolls by distance pixels and returns the offset the caller must apply to every child.
     * Positive distance moves content left and reveals later items. New views are placed in
     * pre-offset coordinates. Near an end the distance is clamped. For example, distance = -100
     * when item 0's left edge would be at -30 gives clampedDistance = -30 and a returned offset of
     * 30, which leaves item 0 flush at x = 0.
     */
    private int fillGap(final int distance) {
        // A zero distance, used by layout passes, only fills both edges, pins the content to
        // whichever end is shown and drops hidden views. Pinning the right end can shift the
        // content right and bring in item 0, so the left end is then pinned again; a list whose
        // items all fit stays flush left this way.
        if (distance == 0) {
            this.fillEdges();
            if (!this.fillLeftEdge() && this.fillRightEdge()) {
                this.fillLeftEdge();
            }
            this.removeOffscreenViews(0);
            return 0;
        }
        int clampedDistance = distance;
        final int width = this.getWidth();
        // Local copies: the fields change only after the distance has been checked against the
        // ends.
        int firstIndex = this.firstIndex;
        int i = this.lastIndex;
        // Views to add after the offset, each paired with the edge coordinate that places it: its
        // right edge when scrolling toward earlier items, its left edge when scrolling toward
        // later ones.
        final List<Pair<View, Integer>> list = new ArrayList<Pair<View, Integer>>();
        boolean atEnd = false;
        if (distance < 0) {
            // nextLeft tracks the left edge of the next view to the left, starting at the first
            // child's left edge.
            int nextLeft = this.obtainViewAt(firstIndex + 1, false).getLeft();
            // Views are collected leftward until they cover the distance or item 0 is taken;
            // position firstIndex is never a child, so obtainViewAt fetches it from a recycle
            // queue or the adapter.
            while (distance < nextLeft && firstIndex >= 0) {
                final View view = this.obtainViewAt(firstIndex, false);
                final int viewLeft = nextLeft - view.getMeasuredWidth();
                // The view is kept only if its right edge nextLeft is still on screen after shifting
                // by -distance.
                if (nextLeft - distance > 0) {
                    list.add(new Pair<View, Integer>(view, nextLeft));
                }
                else {
                    this.recycleView(firstIndex, view);
                }
                --firstIndex;
                nextLeft = viewLeft;
            }
            clampedDistance = distance;
            // The loop stopped at item 0 before covering the distance, so nextLeft is item 0's
            // left edge; the distance is cut to reach it exactly, or to 0 when item 0 already
            // starts at or right of x = 0.
            if (distance < nextLeft) {
                clampedDistance = Math.min(0, nextLeft);
            }
        }
        else if (distance > 0) {
            // overhang is how far the content overhangs the right edge. Each added view extends it
            // by its width.
            int overhang = this.obtainViewAt(i - 1, false).getRight() - width;
            // Views are collected rightward until they cover the distance or the last item is
            // taken; position i is never an existing child either.
            while (distance > overhang && i < this.adapter.getCount()) {
                final View view = this.obtainViewAt(i, false);
                final int viewLeft = overhang + width;
                overhang += view.getMeasuredWidth();
                // The view is kept only if its right edge, after shifting by -distance, lies right of
                // x = 0.
                if (overhang + width - distance > 0) {
                    list.add(new Pair<View, Integer>(view, viewLeft));
                }
                else {
                    this.recycleView(i, view);
                }
                ++i;
            }
            clampedDistance = distance;
            // The last item was reached first, so the distance is cut to the remaining overhang:
            // with overhang 50 and distance 200, only 50 pixels scroll and the last item ends
            // flush with the right edge.
            if (distance > overhang) {
                clampedDistance = Math.max(0, overhang);
            }
            // Views revealed on the right are appended, so addAndLayoutChild reads their edge as a
            // left edge.
            atEnd = true;
        }
        // On a clamp the pending views are given up, the scroller is stopped so a fling ends at
        // the boundary, and the fill is redone with the clamped distance; the nested call places
        // the views and updates the indices.
        if (distance != clampedDistance) {
            for (final Pair<View, Integer> pair : list) {
                this.recycleView((int)pair.second, pair.first);
            }
            list.clear();
            this.scroller.forceFinished(true);
            this.fillGap(clampedDistance);
            // The nested call returns the same offset, so its result is not needed.
            return -clampedDistance;
        }
        // This drops children that the coming offset of -clampedDistance moves fully off screen,
        // and it adjusts firstIndex and lastIndex itself.
        this.removeOffscreenViews(-clampedDistance);
        // Only the index on the revealed side moves here. If every old child was removed, the
        // other index is rebuilt from the views to add: firstIndex 2 with views for positions 5, 4
        // and 3 gives lastIndex 6.
        if (distance < 0) {
            this.firstIndex = firstIndex;
            if (this.getChildCount() == 0) {
                this.lastIndex = this.firstIndex + list.size() + 1;
            }
        }
        else if (distance > 0) {
            this.lastIndex = i;
            // Likewise, lastIndex 10 with views for positions 7, 8 and 9 gives firstIndex 6.
            if (this.getChildCount() == 0) {
                this.firstIndex = this.lastIndex - list.size() - 1;
            }
        }
        // New views are placed in pre-offset coordinates; scrollList then applies the returned
        // offset to them together with the old children.
        for (final Pair<View, Integer> pair : list) {
            this.addAndLayoutChild(pair.first, atEnd, (int)pair.second);
        }
        return -clampedDistance;
    }
    
    /**
     * Fills the right side first from the last child's right edge, then the left side from the
     * first child's left edge. With no children both start at 0, so items are placed from x = 0
     * and the left fill adds nothing.
     */
    private void fillEdges() {
        final View child = this.getChildAt(this.getChildCount() - 1);
        int right;
        if (child != null) {
            right = child.getRight();
        }
        else {
            right = 0;
        }
        this.fillRight(right);
        final View child2 = this.getChildAt(0);
        int left;
        if (child2 != null) {
            left = child2.getLeft();
        }
        else {
            left = 0;
        }
        this.fillLeft(left);
    }
    
    /**
     * Each view's right edge is placed at left, and left then moves past it; the loop stops once x
     * = 0 is covered or item 0 is added, which leaves firstIndex at -1.
     */
    private void fillLeft(int left) {
        while (left > 0 && this.firstIndex >= 0) {
            final View view = this.adapter.getView(this.firstIndex, this.pollRecycledView(this.firstIndex), this);
            this.addAndLayoutChild(view, false, left);
            left -= view.getMeasuredWidth();
            --this.firstIndex;
        }
    }
    
    /**
     * Each view's left edge goes at right; the loop stops once the width is covered or the last
     * item is added, which leaves lastIndex equal to the adapter count.
     */
    private void fillRight(int right) {
        while (right < this.getWidth() && this.lastIndex < this.adapter.getCount()) {
            final View view = this.adapter.getView(this.lastIndex, this.pollRecycledView(this.lastIndex), this);
            this.addAndLayoutChild(view, true, right);
            right += view.getMeasuredWidth();
            ++this.lastIndex;
        }
    }
    
    // One recycle queue per item view type; ignored view types get none.
    private Queue<View> getRecycleQueue(final int position) {
        final int itemViewType = this.adapter.getItemViewType(position);
        if (itemViewType == -1) {
            return null;
        }
        Queue<View> queue = this.recycleQueues.get(itemViewType);
        if (queue == null) {
            queue = new LinkedList<View>();
            this.recycleQueues.put(itemViewType, queue);
        }
        return queue;
    }
    
    /**
     * Rebuilds the children after the adapter reports a change, keeping the first visible position
     * and its left coordinate. If the data no longer reaches that position, the list is reset
     * instead. Only one fresh view is added; the following layout or scroll fills the rest through
     * fillGap.
     */
    private void refreshIfDataChanged() {
        if (this.dataChanged) {
            if (this.getChildCount() > 0) {
                final int count = this.adapter.getCount();
                int firstIndex = this.firstIndex;
                if (count == 0 || firstIndex + 1 >= count) {
                    this.resetList();
                    return;
                }
                ++firstIndex;
                this.scroller.forceFinished(true);
                final int left = this.getChildAt(0).getLeft();
                // Children are queued under their old positions, skipping any beyond the new
                // count, so getItemViewType is asked only about valid positions.
                for (int childCount = this.getChildCount(), i = 0; i < childCount && firstIndex + i < count; ++i) {
                    this.recycleView(firstIndex + i, this.getChildAt(i));
                }
                this.removeAllViewsInLayout();
                // The first view is built without a convertView; lastIndex is set one past it
                // while firstIndex keeps its value.
                this.addAndLayoutChild(this.adapter.getView(firstIndex, null, this), true, left);
                this.lastIndex = firstIndex + 1;
            }
            this.dataChanged = false;
        }
    }
    
    /**
     * Returns the list to its empty bracket of -1 and 0 with empty recycle queues and an idle
     * scroll state. Replacing the scroller drops any running fling, and its doubled friction makes
     * flings stop sooner than the platform default. The new gesture detector gets long press only
     * when a long-click listener is already set, and gestureListener must exist before this runs.
     */
    private void initState() {
        this.firstIndex = -1;
        this.lastIndex = 0;
        (this.scroller = new OverScroller(this.getContext())).setFriction(2.0f * ViewConfiguration.getScrollFriction());
        this.gestureHelper = new GestureDetector(this.getContext(), this.gestureListener);
        this.gestureHelper.setIsLongpressEnabled(this.onItemLongClickListener != null);
        this.recycleQueues = new HashMap<>(1);
        this.scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }
    
    private void relayout(final boolean relayoutFirst) {
        this.scrollList(relayoutFirst, 0);
    }
    
    /**
     * With relayoutFirst set, the existing children are laid out again first, as during a layout
     * pass.
     */
    protected void scrollList(final boolean relayoutFirst, final int distance) {
        this.invalidate();
        if (this.adapter == null) {
            return;
        }
        // Pending adapter changes are applied before any filling, so fillGap works on current
        // positions.
        this.refreshIfDataChanged();
        if (this.adapter.getCount() > 0) {
            if (relayoutFirst) {
                this.relayoutChildren();
            }
            // Applying the offset returned by fillGap here moves old and new children together.
            this.offsetChildren(this.fillGap(distance));
            if (distance != 0) {
                this.notifyScroll();
            }
        }
        // A running fling posts its next frame; an ended one moves the state from fling back to
        // idle.
        if (this.scroller.isFinished()) {
            if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                this.setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
        else {
            this.startFlingRunnable();
        }
    }
    
    /**
     * With fromLeftEdge set, edge is the left edge; otherwise it is the right edge. A child taller
     * than any seen before forces a new measure pass so the list grows to fit it.
     */
    protected void layoutChild(final View view, final boolean fromLeftEdge, final int edge) {
        this.measureChild(view, this.widthMeasureSpec, this.heightMeasureSpec);
        if (this.maxChildHeight < view.getMeasuredHeight()) {
            this.maxChildHeight = view.getMeasuredHeight();
            this.forceLayout();
        }
        // The top uses measured sizes because this child may not have been laid out yet.
        final int childTop = this.getChildTop(view, true);
        final int childBottom = childTop + view.getMeasuredHeight();
        final int measuredWidth = view.getMeasuredWidth();
        int childLeft;
        // For example, edge 300 and width 120 give 300 to 420 from a left edge, or 180 to 300 from
        // a right edge.
        if (fromLeftEdge) {
            childLeft = edge;
        }
        else {
            childLeft = edge - measuredWidth;
        }
        int childRight;
        if (fromLeftEdge) {
            childRight = edge + measuredWidth;
        }
        else {
            childRight = edge;
        }
        view.layout(childLeft, childTop, childRight, childBottom);
    }
    
    /**
     * Touching the list stops a fling at once. Returning true lets dispatchTouchEvent claim the
     * down event, so the rest of the gesture reaches the detector.
     */
    protected boolean handleDown(final MotionEvent motionEvent) {
        this.scroller.forceFinished(true);
        if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            this.setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        return true;
    }
    
    /**
     * The fling starts at X = 0 with the inverted velocity, so a leftward swipe (negative
     * velocity) gives growing X and positive scroll distances that reveal later items. X is
     * unbounded and Y stays 0; the ends come from fillGap's clamp, which force-finishes the
     * scroller.
     */
    protected boolean handleFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float velocityX, final float velocityY) {
        this.scroller.fling(0, 0, -(int)velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        this.lastScrollX = 0;
        this.startFlingRunnable();
        return true;
    }
    
    /**
     * x and y are in this view's coordinates, as the children's hit rects are. Invisible children
     * are skipped, child i maps to position firstIndex + i + 1, and -1 means no child was hit.
     */
    public final int pointToPosition(final int x, final int y) {
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(this.hitRect);
                if (this.hitRect.contains(x, y)) {
                    return this.firstIndex + i + 1;
                }
            }
        }
        return -1;
    }
    
    /**
     * The state is recorded and reported only when it differs and a listener is set; the listener
     * receives null as its AbsListView.
     */
    void setScrollState(final int scrollState) {
        if (scrollState != this.scrollState && this.onScrollListener != null) {
            this.onScrollListener.onScrollStateChanged(null, this.scrollState = scrollState);
        }
    }
    
    /**
     * Drops every child and every queued view, clears the height record and requests a layout,
     * which refills from item 0 at x = 0.
     */
    public void resetList() {
        this.maxChildHeight = 0;
        this.initState();
        this.removeAllViewsInLayout();
        this.requestLayout();
    }
    
    /**
     * With disallowInterceptWhenScroll set, the parent is told not to intercept while total
     * horizontal movement exceeds total vertical movement, and is allowed again on up or cancel.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        if (this.disallowInterceptWhenScroll) {
            switch (motionEvent.getAction()) {
                default: {
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float dx = motionEvent.getX() - this.lastTouchX;
                    if (dx < 0.0f) {
                        // Adding -dx when dx is negative keeps totalDx a sum of absolute moves:
                        // moves of -5 and +3 give 8.
                        this.totalDx = -1.0f * dx + this.totalDx;
                    }
                    else {
                        this.totalDx += dx;
                    }
                    final float dy = motionEvent.getY() - this.lastTouchY;
                    if (dy < 0.0f) {
                        this.totalDy = -1.0f * dy + this.totalDy;
                    }
                    else {
                        this.totalDy += dy;
                    }
                    this.lastTouchX = motionEvent.getX();
                    this.lastTouchY = motionEvent.getY();
                    // Keep the touch stream while the gesture is mostly horizontal.
                    if (this.totalDx > this.totalDy) {
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                // A new gesture resets both totals and the last pointer position.
                case MotionEvent.ACTION_DOWN: {
                    final float totalDx = 0.0f;
                    this.totalDy = totalDx;
                    this.totalDx = totalDx;
                    this.lastTouchX = motionEvent.getX();
                    this.lastTouchY = motionEvent.getY();
                    break;
                }
            }
        }
        // The non-short-circuit | passes every event to the gesture detector even when the default
        // dispatch consumed it.
        return super.dispatchTouchEvent(motionEvent) | this.gestureHelper.onTouchEvent(motionEvent);
    }
    
    public int getFirstVisiblePosition() {
        return this.firstIndex + 1;
    }
    
    /**
     * Returns null while accessibility is enabled; otherwise the selected position is used
     * directly as a child index.
     */
    public View getSelectedView() {
        if (!AccessibilityUtils.isAccessibilityEnabled(this.getContext())) {
            final int selectedItemPosition = this.getSelectedItemPosition();
            if (selectedItemPosition != -1) {
                return this.getChildAt(selectedItemPosition);
            }
        }
        return null;
    }
    
    /**
     * With atEnd set the view is appended on the right; otherwise it is inserted at index 0.
     */
    protected void addAndLayoutChild(final View view, final boolean atEnd, final int edge) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int index;
        if (atEnd) {
            index = -1;
        }
        else {
            index = 0;
        }
        ViewGroup.LayoutParams params = layoutParams;
        if (layoutParams == null) {
            params = this.generateDefaultLayoutParams();
        }
        this.addViewInLayout(view, index, params, true);
        this.layoutChild(view, atEnd, edge);
    }
    
    /**
     * Each layout pass lays the children out again from their current left and then fills gaps
     * with a zero distance, so a first layout, a resize and a data refresh all go through
     * scrollList.
     */
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.relayout(true);
    }
    
    /**
     * Sizes the list from item 0 and the tallest child seen: item 0 at 120 by 80, maxChildHeight
     * 100 and padding 8 on each side give a wanted size of 136 by 116. An empty list wants its
     * vertical padding in height, and its horizontal padding in width only when the width is
     * unspecified, else 0.
     */
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        this.refreshIfDataChanged();
        this.listPadding.left = this.getPaddingLeft();
        this.listPadding.top = this.getPaddingTop();
        this.listPadding.right = this.getPaddingRight();
        this.listPadding.bottom = this.getPaddingBottom();
        int height = 0;
        int width = 0;
        // The labeled block skips the width reset whenever a width has been chosen.
        sizes: {
            if (this.adapter != null && this.adapter.getCount() > 0) {
                // A view built only for measuring stays queued, so a later fill can reuse it.
                final View firstItem = this.obtainView(widthSpec, heightSpec, 0, true);
                final int max = Math.max(firstItem.getMeasuredHeight(), this.maxChildHeight);
                height = max + this.listPadding.top + this.listPadding.bottom;
                final int measuredWidth = firstItem.getMeasuredWidth();
                width = measuredWidth + this.listPadding.left + this.listPadding.right;
                break sizes;
            }
            else {
                final int mode = MeasureSpec.getMode(widthSpec);
                height = this.listPadding.top + this.listPadding.bottom;
                if (mode == MeasureSpec.UNSPECIFIED) {
                    width = this.listPadding.left + this.listPadding.right;
                    break sizes;
                }
            }
            width = 0;
        }
        final int max2 = Math.max(height, this.getSuggestedMinimumHeight());
        final int max3 = Math.max(width, this.getSuggestedMinimumWidth());
        this.setMeasuredDimension(View.resolveSizeAndState(max3, widthSpec, 0), View.resolveSizeAndState(max2, heightSpec, 0));
        this.widthMeasureSpec = widthSpec;
        this.heightMeasureSpec = heightSpec;
    }
    
    /**
     * A lift after a touch scroll sets the state to idle. dispatchTouchEvent runs this before the
     * gesture detector, so a fling detected on the same event then sets the fling state.
     */
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            this.setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        return super.onTouchEvent(motionEvent);
    }
    
    /**
     * Blocked while obtainView attaches default layout params.
     */
    public void requestLayout() {
        if (!this.suppressLayout) {
            super.requestLayout();
        }
    }
    
    /**
     * x is a relative scroll distance and y is ignored.
     */
    public void scrollBy(final int x, final int y) {
        this.scrollList(false, x);
    }
    
    /**
     * Absolute scroll positions are not supported; scrollBy moves the list.
     */
    public void scrollTo(final int x, final int y) {
        throw new UnsupportedOperationException();
    }
    
    public void setDisallowParentInterceptTouchWhenScroll(final boolean disallowInterceptWhenScroll) {
        this.disallowInterceptWhenScroll = disallowInterceptWhenScroll;
    }
    
    public void setGravity(final int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            this.requestLayout();
        }
    }
    
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    
    /**
     * The listener is not stored.
     */
    public void setOnItemDoubleTapListener(final OnItemDoubleTapListener onItemDoubleTapListener) {
    }
    
    /**
     * Long press is enabled even when the listener is null.
     */
    public void setOnItemLongClickListener(final OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
        this.gestureHelper.setIsLongpressEnabled(true);
    }
    
    public void setOnItemSelectedListener(final OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
    
    /**
     * The new listener gets the current scroll position at once.
     */
    public void setOnScrollListener(final AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
        this.notifyScroll();
    }
    
    public void setSelection(final int position) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * widthSpec and heightSpec are measure specs and position an adapter position. A child
     * already on screen is reused. With measureOnly set the view is only being measured: a
     * recycled view is peeked so it stays queued, and a newly made one is queued for later use.
     */
    protected View obtainView(final int widthSpec, final int heightSpec, final int position, boolean measureOnly) {
        // Position minus firstIndex minus 1 is the child index; for a position not on screen,
        // getChildAt returns null.
        View view = this.getChildAt(position - this.firstIndex - 1);
        if (view == null) {
            View recycledView;
            if (measureOnly) {
                recycledView = this.peekRecycledView(position);
                // A peeked view is still queued, so it must not be queued again.
                if (recycledView != null) {
                    measureOnly = false;
                }
            }
            else {
                recycledView = this.pollRecycledView(position);
            }
            view = this.adapter.getView(position, recycledView, this);
            if (measureOnly) {
                this.recycleView(position, view);
            }
        }
        if (view.getLayoutParams() == null) {
            // suppressLayout keeps the layout request that setLayoutParams can cause from reaching
            // this list.
            this.suppressLayout = true;
            view.setLayoutParams(this.generateDefaultLayoutParams());
            this.suppressLayout = false;
        }
        this.measureChild(view, widthSpec, heightSpec);
        // maxChildHeight grows here too, so onMeasure also sees heights from views measured while
        // filling.
        this.maxChildHeight = Math.max(this.maxChildHeight, view.getMeasuredHeight());
        return view;
    }
    
    /**
     * Uses the specs saved by the last onMeasure.
     */
    protected View obtainViewAt(final int position, final boolean measureOnly) {
        return this.obtainView(this.widthMeasureSpec, this.heightMeasureSpec, position, measureOnly);
    }
    
    /**
     * Reports the first visible position, child count and item count with a null AbsListView, then
     * runs View's scroll-change hook with all offsets 0.
     */
    void notifyScroll() {
        if (this.onScrollListener != null) {
            int count;
            if (this.adapter == null) {
                count = 0;
            }
            else {
                count = this.adapter.getCount();
            }
            this.onScrollListener.onScroll(null, this.firstIndex + 1, this.getChildCount(), count);
        }
        this.onScrollChanged(0, 0, 0, 0);
    }
    
    /**
     * The data observer only flags a change and requests layout; the rebuild happens in the next
     * onMeasure or scrollList, while an invalidation resets the list outright. gestureListener is
     * created before initState, which hands it to the GestureDetector.
     */
    public HorizontalListView2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.firstIndex = -1;
        this.lastIndex = 0;
        this.dataChanged = false;
        this.listPadding = new Rect();
        this.gravity = Gravity.BOTTOM | Gravity.LEFT;
        this.disallowInterceptWhenScroll = false;
        this.maxChildHeight = 0;
        this.dataObserver = new DataSetObserver() {
            public void onChanged() {
                HorizontalListView2.this.dataChanged = true;
                HorizontalListView2.this.requestLayout();
            }
            
            public void onInvalidated() {
                HorizontalListView2.this.resetList();
            }
        };
        this.gestureListener = new GestureListener();
        this.hitRect = new Rect();
        this.initState();
    }
    
    /**
     * Turns detector callbacks into list actions; every handler except the void onLongPress
     * reports the event as consumed.
     */
    protected class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * The listener lookup yields null, so a double tap is consumed without effect.
         */
        public boolean onDoubleTap(final MotionEvent motionEvent) {
            onItemDoubleTapListenerOf(HorizontalListView2.this);
            return true;
        }
        
        public boolean onDown(final MotionEvent motionEvent) {
            return HorizontalListView2.this.handleDown(motionEvent);
        }
        
        public boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float velocityX, final float velocityY) {
            HorizontalListView2.this.setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            return HorizontalListView2.this.handleFling(motionEvent, motionEvent2, velocityX, velocityY);
        }
        
        public void onLongPress(final MotionEvent motionEvent) {
            if (onItemLongClickListenerOf(HorizontalListView2.this) != null) {
                final int position = touchedPositionOf(HorizontalListView2.this, motionEvent);
                if (position != -1) {
                    // The child index is the position minus the first visible position.
                    onItemLongClickListenerOf(HorizontalListView2.this).onItemLongClick(HorizontalListView2.this, HorizontalListView2.this.getChildAt(position - (HorizontalListView2.this.firstIndex + 1)), position, adapterOf(HorizontalListView2.this).getItemId(position));
                }
            }
        }
        
        /**
         * distanceX is the previous X minus the current X, positive when the finger moves left,
         * which matches scrollList's sign for revealing later items.
         */
        public boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float distanceX, final float distanceY) {
            HorizontalListView2.this.setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            HorizontalListView2.this.scrollList(false, (int)distanceX);
            return true;
        }
        
        /**
         * Waiting for the tap to be confirmed keeps the first tap of a double tap from counting as
         * a click. The click and the selected listener both get the same tapped child and
         * position.
         */
        public boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
            if (onItemClickListenerOf(HorizontalListView2.this) != null || onItemSelectedListenerOf(HorizontalListView2.this) != null) {
                final int position = touchedPositionOf(HorizontalListView2.this, motionEvent);
                if (position != -1) {
                    final View child = HorizontalListView2.this.getChildAt(position - (HorizontalListView2.this.firstIndex + 1));
                    if (onItemClickListenerOf(HorizontalListView2.this) != null) {
                        onItemClickListenerOf(HorizontalListView2.this).onItemClick(HorizontalListView2.this, child, position, adapterOf(HorizontalListView2.this).getItemId(position));
                    }
                    if (onItemSelectedListenerOf(HorizontalListView2.this) != null) {
                        onItemSelectedListenerOf(HorizontalListView2.this).onItemSelected(HorizontalListView2.this, child, position, adapterOf(HorizontalListView2.this).getItemId(position));
                    }
                }
            }
            return true;
        }
    }
    
    /**
     * Declares no methods, so such a listener has no callback.
     */
    public interface OnItemDoubleTapListener
    {
    }
}
