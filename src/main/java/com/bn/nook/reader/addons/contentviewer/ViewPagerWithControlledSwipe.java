/*
 * ViewPager whose swipe paging can be switched off. While swipingEnabled is false, both touch
 * hooks return false before the ViewPager code runs, so the pager does not intercept touches or
 * page on drag.
 */
package com.bn.nook.reader.addons.contentviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerWithControlledSwipe extends ViewPager {
    private boolean swipingEnabled = true;

    public ViewPagerWithControlledSwipe(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // androidx.viewpager.widget.ViewPager
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.swipingEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override // androidx.viewpager.widget.ViewPager
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.swipingEnabled && super.onTouchEvent(motionEvent);
    }

    public void setSwipingEnabled(boolean enabled) {
        this.swipingEnabled = enabled;
    }
}
