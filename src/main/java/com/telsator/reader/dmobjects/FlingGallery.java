/*
 * Gallery that moves at most one item per touch gesture. A fling becomes one left or right key
 * press, and none if a drag already changed the selection. A drag can shift the selected view by
 * at most one gallery width. onTouchEvent() resets the flag and records the selected view on
 * ACTION_DOWN, and onItemSelected() and onScroll() rely on both until ACTION_UP or ACTION_CANCEL.
 */
package com.telsator.reader.dmobjects;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A Gallery implementation which moves one item per fling and limits scrolling
 * to one item width.
 */
public final class FlingGallery extends Gallery implements AdapterView.OnItemSelectedListener
{
    /**
     * Captured at ACTION_DOWN and null between gestures; onScroll() measures the drag against its
     * left edge.
     */
    private View selectedView;
    
    /**
     * Set by onItemSelected() once the selection moves during a gesture, so onFling() adds no
     * second step.
     */
    private boolean selectionChanged = false;
    
    
    /**
     * Constructor.
     * 
     * @param context
     */
    public FlingGallery(Context context)
    {
        super(context);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setOnItemSelectedListener(this);
        // Selection callbacks also fire while dragging, so selectionChanged is already true when a
        // drag crossed into the next item.
        setCallbackDuringFling(true);
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (!selectionChanged) {
            final int keyCode;
            final KeyEvent event;

            // check which direction the user is swiping
            if (e1.getRawX() - e2.getRawX() < 0) {
                // A finger moving right gives a negative difference: starting at 300 and ending at
                // 500 gives -200, which sends DPAD_LEFT.
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
            } else {
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
    
            // forward the key event to the "normal" flinger
            onKeyDown(keyCode, event);
        }
        
        // Returning true without calling super.onFling() stops the gallery from running its own
        // multi-item fling.
        return true;
    }
    
    @Override
    public void onItemSelected(AdapterView< ? > parent, View view, int position, long id)
    {
        selectionChanged = true;        
    }

    @Override
    public void onNothingSelected(AdapterView< ? > parent)
    {
        // Nothing here.        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        final int left = selectedView.getLeft();
        final int width = FlingGallery.this.getWidth();
                
        final float leftDx = left - distanceX;

        // Keeps the selected view's left edge within one width. With width 480, left -400 and
        // distanceX 100, leftDx is -500, so distanceX becomes 80 and the edge stops at -480.
        if (leftDx < -width) {
            distanceX = left + width;
        }
        else if (leftDx > width) {
            distanceX = left - width;
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // Disallow the parent to intercept touch events.
            getParent().requestDisallowInterceptTouchEvent(true);
            selectionChanged = false;
            
            selectedView = getSelectedView();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Allow the parent to intercept touch events.
            getParent().requestDisallowInterceptTouchEvent(false);
            selectedView = null;
        }

        return super.onTouchEvent(event);
    }
}
