/*
 * Switches a view's waveform while it is touched or scrolling and throttles how often it redraws.
 * While either flag is set, any pending restore is cancelled, waveform 3 is applied and the view
 * is registered through EpdUtils.setStaticView. When both flags clear, a delayed task restores the
 * default waveform, invalidates the view and clears the static view after 1500 ms.
 */
package com.lorvoro.lib.epdcommon.view;

import android.os.Handler;
import android.view.MotionEvent;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class EpdScroll {
    private static final int SCROLLING_DRAW_INTERVAL = 130;
    private static final int STATIC_DRAW_INTERVAL = 600;
    private EpdViewInterface mView;
    private boolean mTouched = false;
    private boolean mScrolling = false;
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mView != null) {
                mView.setDefaultWaveform();
                mView.toView().invalidate();
                EpdUtils.setStaticView(null);
            }
        }
    };
    /**
     * Time of the last draw in milliseconds, updated only by drawDelay.
     */
    long mLastDraw = 0;

    public EpdScroll(EpdViewInterface view) {
        mView = view;
    }

    private void checkScrolling() {
        if (mTouched || mScrolling) {
            mHandler.removeCallbacks(mRunnable);
            mView.setWaveform(3);
            EpdUtils.setStaticView(mView.toView());
        } else {
            mHandler.postDelayed(mRunnable, 1500);
        }
    }

    public void drawDelay() {
        long time = System.currentTimeMillis();
        int delay = (mTouched || mScrolling) ? SCROLLING_DRAW_INTERVAL : STATIC_DRAW_INTERVAL;

        if (time - mLastDraw < delay) {
            try {
                // Blocks the calling thread for the rest of the interval, e.g. last draw at 1000,
                // now 1050, not scrolling: sleeps 1000 + 600 - 1050 = 550 ms.
                Thread.sleep((mLastDraw + delay) - time, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mLastDraw = System.currentTimeMillis();
    }

    public void onScrollStateChanged(boolean scrolling) {
        mScrolling = scrolling;

        checkScrolling();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouched = true;
            EpdUtils.invalidateView(mView.toView(), 3);
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            mTouched = false;
        }

        checkScrolling();

        // Returns false so the event is never consumed.
        return false;
    }

    public boolean shouldDelayDraw() {
        long time = System.currentTimeMillis();
        int delay = (mTouched || mScrolling) ? SCROLLING_DRAW_INTERVAL : STATIC_DRAW_INTERVAL;

        // The same interval test as drawDelay, but without sleeping or updating mLastDraw.
        return time - mLastDraw < delay;
    }
}
