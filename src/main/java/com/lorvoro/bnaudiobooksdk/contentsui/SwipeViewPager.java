/*
 * A ViewPager that sends every touch event to a gesture detector and turns flings into four swipe
 * callbacks on a listener set through setOnSwipeListener. onTouchEvent never calls
 * super.onTouchEvent, so the base pager's touch paging does not run from this method, and every
 * event is reported as handled.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class SwipeViewPager extends ViewPager {
    private GestureDetector gestureDetector;
    private SwipeListener listener = null;

    public SwipeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        return true;
    }
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener{

        /**
         * Distance is compared in pixels from MotionEvent coordinates, and speed in the
         * pixels-per-second velocities given to onFling; both thresholds must be exceeded.
         */
        private int velocityThreshold = 100;
        private int distanceThreshold = 100;
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * The larger axis of movement decides the direction, and a tie counts as vertical.
         * Positive Y movement calls onSwipeUp and positive X movement calls onSwipeLeft. Example:
         * from (0,0) to (50,300) at vertical speed 800 is vertical, 300 > 100, so onSwipeUp runs.
         * A fling that passes the thresholds returns true even with no listener set; otherwise it
         * returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(e2.getY() - e1.getY()) >= Math.abs(e2.getX() - e1.getX())) {
                if (Math.abs(e2.getY() - e1.getY()) > distanceThreshold && Math.abs(velocityY) > velocityThreshold) {
                    if ((e2.getY() - e1.getY()) > 0) {
                        if (listener != null) {
                            listener.onSwipeUp();
                        }
                    } else {
                        if (listener != null) {
                            listener.onSwipeDown();
                        }
                    }
                    return true;
                }
            } else {
                if (Math.abs(e2.getX() - e1.getX()) > distanceThreshold && Math.abs(velocityX) > velocityThreshold) {
                    if ((e2.getX() - e1.getX()) > 0) {
                        if (listener != null) {
                            listener.onSwipeLeft();
                        }
                    } else {
                        if (listener != null) {
                            listener.onSwipeRight();
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    }

    public void setOnSwipeListener(SwipeListener listener){
        this.listener = listener;
    }

    public interface SwipeListener {
        void onSwipeLeft();
        void onSwipeRight();
        void onSwipeUp();
        void onSwipeDown();
    }
}
