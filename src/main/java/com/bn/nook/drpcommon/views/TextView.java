/*
 * A plain FrameLayout named TextView; the two-argument constructor passes defStyle 0. Code in this
 * package names android.widget.TextView in full to avoid it.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextView extends FrameLayout {
    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
