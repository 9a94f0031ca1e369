/*
 * A LinearLayout that draws its second child first and then the first and third, so those two
 * children paint over the middle one. The popover pulls its arrows over the frame's padding and
 * depends on this order.
 */
package com.lorvoro.lib.epdcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EpdPopOverLayout extends LinearLayout {

    private static final int[] sChildOrder = { 1, 0, 2 };

    public EpdPopOverLayout(Context context) {
        super(context);

        setChildrenDrawingOrderEnabled(true);
    }

    public EpdPopOverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setChildrenDrawingOrderEnabled(true);
    }

    public EpdPopOverLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Indexes a fixed three-entry table, so the layout must have at most three children.
        return sChildOrder[i];
    }
}
