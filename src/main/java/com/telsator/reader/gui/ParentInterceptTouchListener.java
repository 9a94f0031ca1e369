package com.telsator.reader.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener that disallows any parent to intercept the TouchEvents for a view.
 */
public final class ParentInterceptTouchListener implements View.OnTouchListener {

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view. View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View initiatingView, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Requesting this on ACTION_DOWN covers the whole gesture, because the framework
            // resets the flag at the next down. The view's own handling decides the result.
            initiatingView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return initiatingView.onTouchEvent(event);
    }

}
