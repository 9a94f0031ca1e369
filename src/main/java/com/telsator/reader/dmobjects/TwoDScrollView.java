/*
 * Scrolls its first child in both directions by dragging. onMeasure lets children take their full
 * natural size, and each move shifts the scroll by the finger's travel, clamped by
 * scrollToPosition.
 */
package com.telsator.reader.dmobjects;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** The frame of a scroll area: its one child scrolls both ways under the finger, within its size. */
final class TwoDScrollView extends FrameLayout {

    private float lastX;
    private float lastY;

    TwoDScrollView(final Context context) {
        super(context);
    }

    /** Scrolls to the position, kept within the child's size. */
    void scrollToPosition(final int x, final int y) {
        if (getChildCount() == 0) {
            scrollTo(0, 0);
            return;
        }
        final View child = getChildAt(0);
        // Example: a child 800 px wide in a 300 px frame gives maxX 500, so a request of 620
        // becomes 500 and -10 becomes 0. A child smaller than the frame gives 0.
        final int maxX = Math.max(0, child.getWidth() - getWidth());
        final int maxY = Math.max(0, child.getHeight() - getHeight());
        scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Unspecified specs let the child grow larger than the frame; fitting it to the frame
            // would leave nothing to scroll.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // This keeps parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                final int dx = (int) (lastX - event.getX());
                final int dy = (int) (lastY - event.getY());
                scrollToPosition(getScrollX() + dx, getScrollY() + dy);
                // Subtracting the truncated step keeps the fraction, e.g. lastX 100.0 with x 97.6
                // scrolls 2 px and leaves lastX 98.0, so the 0.4 counts on the next move.
                lastX -= dx;
                lastY -= dy;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
