package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The place of a page object's view on the page, from which the view can go full screen and come back. */
public class InPageView extends FrameLayout {

    public InPageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the view out of this frame (to show it elsewhere). */
    public void detach(final View view) {
        if (view.getParent() == this) {
            removeView(view);
        }
    }

    /** Puts the view back into this frame, out of wherever it was shown. */
    public void attach(final View view) {
        if (view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
    }
}
