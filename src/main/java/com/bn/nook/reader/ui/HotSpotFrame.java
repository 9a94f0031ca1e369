/*
 * A FrameLayout that calls its one registered listener after every layout pass, once its own
 * children are placed. A new listener replaces the previous one, and null stops the calls.
 */
package com.bn.nook.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HotSpotFrame extends FrameLayout {
    private OnLayoutListener layoutListener;

    public interface OnLayoutListener {
        void onLayout3();
    }

    public HotSpotFrame(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read once into a local, so the null check and the call use the same listener.
        OnLayoutListener onLayoutListener = this.layoutListener;
        if (onLayoutListener != null) {
            onLayoutListener.onLayout3();
        }
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.layoutListener = listener;
    }
}
