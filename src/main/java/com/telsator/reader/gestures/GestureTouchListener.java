package com.telsator.reader.gestures;

import android.view.MotionEvent;
import android.view.View;

import com.telsator.reader.issue.ReaderHost;

/**
 * Set on the views of page objects when page gestures are on. A touch on the object locks the
 * reader for that one tap, so the reader doesn't also take it as a tap on the page, and the page
 * holders above stay free to take a swipe that starts on the object. The object's own handling
 * goes on (the listener never consumes the event).
 */
public final class GestureTouchListener implements View.OnTouchListener {

    private final ReaderHost host;

    public GestureTouchListener(final ReaderHost host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (host != null) {
                host.setLocked(true);
            }
            if (view.getParent() != null) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }
}
