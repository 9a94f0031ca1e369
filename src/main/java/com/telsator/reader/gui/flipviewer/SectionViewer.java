package com.telsator.reader.gui.flipviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery implementation that supports onSingleTapUp on long presses that result in actionUp.
 */
public class SectionViewer extends Gallery {

    /**
     * Kept from the last long press and replayed to onSingleTapUp on release, so the tap uses the
     * press event rather than the up event.
     */
    private MotionEvent pressedEvent;
    private boolean longPressed = false;

    public SectionViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores long press and corresponding event.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        // Gallery's own long-press handling is not called, so a long press only arms the pending
        // tap.
        longPressed = true;
        pressedEvent = event;
    }

    /**
     * Abort longpress when scrolling.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A scroll after a long press cancels the pending tap, so releasing after a drag goes
        // through Gallery as usual.
        longPressed = false;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * After a long press, actionUp bypasses Gallery and dispatches
     * onSingleTapUp with the stored event.
     * @param event the touch event
     * @return true when onSingleTapUp was dispatched, else the result of Gallery.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first ACTION_UP after a long press is taken over. The flag is cleared first, so
        // later events reach Gallery again.
        if(longPressed && event.getAction() == MotionEvent.ACTION_UP) {
            longPressed = false;
            onSingleTapUp(pressedEvent);
            return true;
        }
        if(event.getAction() == MotionEvent.ACTION_CANCEL) {
            longPressed = false;
        }
        return super.onTouchEvent(event);
    }
}
