/*
 * A scroll view that does not intercept touches landing on a registered recent-items view, leaving
 * them to that view's horizontal list.
 */
package com.lorvoro.lib.ynt3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class YNTScrollView extends ScrollView {
    private View recentItemsView;

    public YNTScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YNTScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Works in screen coordinates with strict bounds, so edge pixels count as outside. Example: a
     * view at x 100 and 50 wide accepts rawx 120 but not 100 or 150.
     */
    public static boolean isPointInside(float rawx, float rawy, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (rawx <= ((float) x) || rawx >= ((float) (x + view.getWidth())) || rawy <= ((float) y) || rawy >= ((float) (y + view.getHeight()))) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // touches on the recent items view are left to that view
        return !isPointInside(ev.getRawX(), ev.getRawY(), this.recentItemsView) && super.onInterceptTouchEvent(ev);
    }

    /**
     * Must be called before the first touch reaches this view, because onInterceptTouchEvent
     * passes the stored view to isPointInside, which reads its location.
     */
    public void setRecentItemsView(View recentItemsView) {
        this.recentItemsView = recentItemsView;
    }
}
