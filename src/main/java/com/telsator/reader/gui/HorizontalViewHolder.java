package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The outer holder of the articles, side by side; two-finger swipes go to its listener. */
public class HorizontalViewHolder extends ViewHolder {

    private GestureCallback listener;
    private MotionEvent downEvent;

    public HorizontalViewHolder(final Context context, final AttributeSet attrs) {
        super(context, attrs, false);
    }

    public void setListener(final GestureCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downEvent = MotionEvent.obtain(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downEvent != null && event.getPointerCount() == 2 && listener.onFling(downEvent, event)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onGestureEnd();
                    if (downEvent != null) {
                        downEvent.recycle();
                        downEvent = null;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
