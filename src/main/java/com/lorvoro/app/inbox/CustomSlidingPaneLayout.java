package com.lorvoro.app.inbox;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

// SlidingPaneLayout used in in-app messaging. While the pane is closed, a gesture that starts further right
// than edgeSizeDp from the left edge is left to the child views until it ends; only gestures starting
// at the left edge are offered to the sliding pane.
public class CustomSlidingPaneLayout extends SlidingPaneLayout
{
    // Width of the left edge, in dp, from which sliding may start.
    public static int edgeSizeDp = 32;
    /**
     * 160 dpi is Android's baseline density, where 1 dp is 1 px. densityDpi / 160 gives the
     * px-per-dp scale.
     */
    private static int baseDpi = 160;

    float edgePx;
    /**
     * Set when a gesture starts away from the edge while the pane is closed. It stays set until
     * that gesture's up or cancel, so its moves are never intercepted.
     */
    boolean dragging = false;


    public CustomSlidingPaneLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomSlidingPaneLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Convert dp to px
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = (float)metrics.densityDpi / baseDpi;
        // For example, a 480 dpi screen gives scale 3, so 32 dp becomes 96 px. edgeSizeDp is read
        // only here, so changing it affects only layouts built afterwards.
        edgePx = edgeSizeDp * scale;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean result = true;

        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                float x = ev.getX();

                // An open pane always lets super decide, wherever the touch lands.
                if (x > edgePx && isOpen() == false)
                {
                    dragging = true;
                    return false; // Do not call super, so that sliding works inside the child elements.
                }

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if (dragging)
                {
                    dragging = false;
                    // Clear the flag and skip super, so the next gesture is judged afresh.
                    return false;
                }

                break;
            }
        }

        // While dragging, super never sees move events, so the pane cannot take over mid-gesture.
        if (dragging || !super.onInterceptTouchEvent(ev))
            result = false;
        else
            result = true;

        return result;
    }
}
