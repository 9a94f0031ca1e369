/*
 * A FrameLayout that calls back one optional listener after each layout pass, once its children
 * have been placed.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HotSpotFrame extends FrameLayout {

    public interface OnLayoutListener {
        void onFrameLayout();
    }

    private OnLayoutListener layoutListener;

    public HotSpotFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The listener runs after the superclass has positioned the children, so it can read their
        // final bounds.
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onFrameLayout();
        }
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        layoutListener = listener;
    }
}
