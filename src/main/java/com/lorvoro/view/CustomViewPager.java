/*
 * Reads two attributes at construction: a layout_height of wrap_content switches measuring to the
 * tallest child's height, and enableSwipe, default true, gates all touch handling and can be
 * changed later through setSwipeEnabled.
 */
package com.lorvoro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.resources5.StyleableIds;

/**
 * Custom ViewPager that can wrap its height to its tallest child
 * and can have swiping disabled.
 */
public class CustomViewPager extends ViewPager {

	private boolean wrapContent = false;
	private boolean swipeEnabled = true;
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.CustomViewPager,0, 0);
		try {
		    // The raw layout value is read so WRAP_CONTENT can be detected; an exact size or
		    // match_parent keeps normal measuring.
		    int height = styledAttrs.getLayoutDimension(StyleableIds.CustomViewPager_android_layout_height, "layout_height");
		    swipeEnabled = styledAttrs.getBoolean(StyleableIds.CustomViewPager_enableSwipe, true);
		    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
		    	wrapContent = true;
		    }
		} finally {
			styledAttrs.recycle();
		}
        
	}
	
	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    // With swiping off both methods return false, so the pager neither intercepts nor consumes
	    // touches and they reach its children.
	    return swipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    return swipeEnabled && super.onTouchEvent(event);
	}
	    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		if (wrapContent) {
	        // The first base measure lets ViewPager create its page children before they are
	        // scanned.
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        for(int i = 0; i < getChildCount(); i++) {
	            View child = getChildAt(i);
	            // Each child is measured with unspecified height to get its natural height; pages
	            // of 120 and 300 px give an exact spec of 300, which the final measure applies to
	            // the pager.
	            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	            int h = child.getMeasuredHeight();
	            if(h > height) height = h;
	        }
	        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
