/*
 * Frames child views so that releasing Back, or a touch that lands outside the frame, calls the
 * listener's onDismiss and consumes the event; every other event goes through normal FrameLayout
 * dispatch.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DismissableFrameLayout extends FrameLayout {
    private DismissListener listener;

    public interface DismissListener {
        void onDismiss();
    }

    public DismissableFrameLayout(Context context, DismissListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back needs a full press: the first down (repeat count zero) starts tracking and is
        // consumed, and only a later up that is still tracked and not canceled dismisses, so a
        // stray or canceled up falls through. With no dispatcher state the key is passed on
        // untouched.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state == null) {
                return super.dispatchKeyEvent(event);
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (state != null) {
                    state.startTracking(event, this);
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (state != null && state.isTracking(event) && !event.isCanceled()) {
                    listener.onDismiss();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touch coordinates are relative to this view, so on a 300-pixel-wide frame a down at x =
        // 300 or x = -1 counts as outside.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
            listener.onDismiss();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            listener.onDismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
