/*
 * Scroll view that reports reaching the top or bottom edge and every scroll change to one
 * registered ScrollListener. Any scroll also brings back the hosting activity's support action bar
 * if it is hidden.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

public class BNScrollView extends NestedScrollView {

    private ScrollListener actionListener;
    private ActionBar actionBar;

    /**
     * The context must be an AppCompatActivity, because otherwise the cast throws. The action bar
     * may be null when the activity has none, and each use checks for that.
     */
    public BNScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        actionBar  = ((AppCompatActivity) getContext()).getSupportActionBar();
    }

    public BNScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
    }

    // dispatch ScrollListener event to listener according to the scroll status
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A clamped Y means the scroll hit a vertical limit. A positive scrollY marks the bottom
        // edge, and 0 marks the top.
        if (clampedY && actionListener != null) {
            if (scrollY > 0) {
                actionListener.onScrollBottom();
            } else {
                actionListener.onScrollTop();
            }
        }
    }

    // dispatch ScrollListener event to listener, show the ActionBar again if it is hidden
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll change re-shows a hidden action bar before the new offsets reach the
        // listener.
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
        }
        if (actionListener != null) {
            actionListener.onScrolled(l, t);
        }
    }

    public void setActionListener(ScrollListener listener) {
        this.actionListener = listener;
    }

    public interface ScrollListener {

        /**
         * occur when scroll to bottom
         */
         void onScrollBottom();

        /**
         * occur when scroll to top
         */
         void onScrollTop();

        /**
         * occur when scroll action
         */
         void onScrolled(int newX, int newY);
    }

}
