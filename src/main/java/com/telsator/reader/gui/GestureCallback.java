package com.telsator.reader.gui;

import android.view.MotionEvent;

/** Gesture related callbacks. */
public interface GestureCallback {
    /**
     * Called when the user lifts a finger from the screen after swiping it.
     */
    void onGestureEnd();

    /**
     * Called when the user swipes on the screen with one finger.
     *
     * @param e1
     *            the start MotionEvent for the swipe.
     * @param e2
     *            the current MotionEvent for the swipe.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2);
}
