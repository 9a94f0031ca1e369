package app.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/*
 * Detects taps, double taps, long presses, scrolls and flings that are made with more than one pointer.
 * Events with a single pointer only report, on their up action, whether a multi-pointer gesture has just ended.
 *
 * @see TapGestureDetector.OnGestureListener
 */
public class TapGestureDetector {
    /**
     * Message codes for the handler; they must stay distinct because handleMessage dispatches on
     * them and removeMessages drops each kind separately.
     */
    private static final int TAP = 1;
    private static final int LONG_PRESS = 2;
    private static final int SINGLE_TAP_CONFIRM = 3;
    /**
     * Read once when the class is initialized and then shared by every detector.
     */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();


    private final OnGestureListener listener;
    private DoubleTapListener doubleTapListener;
    private final Handler handler;

    /**
     * Cleared when the pointer moves beyond mCancelSlopSquare; isConsideredDoubleTap rejects the
     * next pointer down while it is false.
     */
    private boolean doubleTapCandidate;
    private boolean inLongPress;
    /**
     * True from a pointer down until the movement exceeds the touch slop; while true, an up counts
     * as a tap, not a fling.
     */
    private boolean alwaysInTapRegion;
    private boolean longPressEnabled;

    /**
     * Both events are copies owned by this detector and recycled when replaced.
     */
    private MotionEvent currentDownEvent;
    private MotionEvent previousUpEvent;


    /**
     * Handler to send events
     */
    private class GestureHandler extends Handler {
        /**
         * Messages then run on the looper of the given handler.
         */
        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        /**
         * Binds to the looper of the calling thread; Handler throws if that thread has none.
         */
        GestureHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TAP: {
                    // Fires TAP_TIMEOUT after the down unless a scroll or pointer up removed it
                    // first.
                    listener.onShowPress2(currentDownEvent);
                    break;
                }
                case LONG_PRESS: {
                    performLongPress();
                    break;
                }
                case SINGLE_TAP_CONFIRM: {
                    // While a pointer is still down, the confirmation is left to the
                    // ACTION_POINTER_UP branch, which reports it once no message is pending.
                    if (doubleTapListener != null && !mPointerDown) {
                        doubleTapListener.onSingleTapConfirmed2(currentDownEvent);
                    }
                    break;
                }

                default:
                    throw new RuntimeException("Unknown message " + msg); //never
            }
        }
    }

    /**
     * A listener that is called when gestures are detected.
     */
    public interface OnGestureListener {

        /**
         * Notified when a tap occurs with the down
         * {MotionEvent} that triggered it. This will be triggered
         * immediately for every down event. All other events should be
         * preceded by this.
         *
         * @param e The down motion event.
         */
        boolean onDown2(MotionEvent e);

        /**
         * The user has performed a down {MotionEvent} and not performed
         * a move or up yet. This event is commonly used to provide visual
         * feedback to the user to let them know that their action has been
         * recognized i.e. highlight an element.
         *
         * @param e The down motion event
         */

        void onShowPress2(MotionEvent e);

        /**
         * Notified when a tap occurs with the up {MotionEvent}
         * that triggered it.
         *
         * @param e The up motion event that completed the first tap
         * @return true if the event is consumed, false
         * if the event should continue to propagate.
         */
        boolean onSingleTapUp2(MotionEvent e);

        /**
         * Notified when a scroll occurs with the initial on down {MotionEvent}
         * and the current move {MotionEvent}. The distance in x and y is
         * also supplied for convenience.
         *
         * @param e1        The first down motion event that started the scrolling.
         * @param e2        The move motion event that triggered the current onScroll.
         * @param distanceX The distance along the X axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between {e1}
         *                  and {e2}.
         * @param distanceY The distance along the Y axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between {e1}
         *                  and {e2}.
         * @return true if the event is consumed, false
         * if the event should continue to propagate.
         */
        boolean onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * Notified when a long press occurs with the initial on down {MotionEvent}
         * that trigged it.
         *
         * @param e The initial on down motion event that started the longpress.
         */
        void onLongPress2(MotionEvent e);

        /**
         * Notified of a fling event when it occurs with the initial on down {MotionEvent}
         * and the matching up {MotionEvent}. The calculated velocity is supplied along
         * the x and y axis in pixels per second.
         *
         * @param e1        The first down motion event that started the fling.
         * @param e2        The up motion event that triggered the current onFling.
         * @param velocityX The velocity of this fling measured in pixels per second
         *                  along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per second
         *                  along the y axis.
         * @return true if the event is consumed, false
         * if the event should continue to propagate.
         */
        boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int numTaps);
    }

    /**
     * The listener that is used to notify when double-tap related gestures occur.
     * <p>
     * DoubleTapListener is a separate interface to filter
     * notifications related to double tap gestures from single tap
     * and down touch events. It is assigned null by default. When set to a
     * non-null listener, the {@link #onDoubleTap2} and
     * {@link #onDoubleTapEvent2} methods will be called appropriately.
     * If the {@link OnGestureListener} given to the constructor also implements
     * this interface, it is set as the DoubleTapListener.
     */
    public interface DoubleTapListener {
        /**
         * Notified when a single-tap occurs.
         * <p>
         * This callback is triggered only after the current tap is confirmed
         * not to be a double-tap. This is useful for implementations
         * that need to differentiate between a tap and a double-tap gesture.
         * <p>
         * If you unconditionally want to handle single-tap events, use
         * {@link OnGestureListener#onSingleTapUp2(MotionEvent)}.
         *
         * @param e The down motion event of the single-tap.
         * @return true if the event is consumed, else false
         */
        boolean onSingleTapConfirmed2(MotionEvent e);

        /**
         * Notified when the gesture detector has detected a double tap.
         *
         * @param e The down motion event of the first tap of the double-tap.
         * @param numTaps The total number of taps in this event
         * @return true if the event is consumed, else false
         */
        boolean onDoubleTap2(MotionEvent e, int numTaps);

        /**
         * Notified when an event within a double-tap gesture occurs, including
         * the down, move, and up events.
         *
         * @param e The motion event that occurred during the double-tap gesture.
         * @return true if the event is consumed, else false
         */
        boolean onDoubleTapEvent2(MotionEvent e);
    }

    /**
     * Creates a TapGestureDetector with the supplied listener.
     * Without a handler, you may only use this constructor from a {@link android.os.Looper} thread.
     *
     * @param context the application's context
     * @param listener the listener invoked for all the callbacks, this must
     *                 not be null.
     * @param handler  the handler to use
     *
     * @throws NullPointerException if {@code listener} is null.
     */
    public TapGestureDetector(Context context, OnGestureListener listener, Handler handler) {
        // The handler is created before init checks the listener, so a null listener fails only
        // after this point.
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }
        this.listener = listener;
        // A listener that also implements DoubleTapListener receives double-tap callbacks without
        // a separate setter call.
        if (listener instanceof DoubleTapListener) {
            setDoubleTapListener((DoubleTapListener) listener);
        }
        init(context);
    }
    private void cancel() {
        handler.removeMessages(TAP);
        handler.removeMessages(LONG_PRESS);
        handler.removeMessages(SINGLE_TAP_CONFIRM);

        // Only reached from onTouchEvent after the tracker was obtained, so it is not null here.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDoubleTapHandled = false;

        // mMaxPointerCount is kept, so a later single-pointer ACTION_UP still reports that a
        // multi-pointer gesture took place.
        mPointerDown = false;

        alwaysInTapRegion = false;
        doubleTapCandidate = false;

        if (inLongPress) {
            inLongPress = false;
        }

    }

    private void performLongPress() {
        // A long press must not also be confirmed as a single tap.
        handler.removeMessages(SINGLE_TAP_CONFIRM);
        // While set, moves are ignored and the next pointer up neither taps nor flings.
        inLongPress = true;
        listener.onLongPress2(currentDownEvent);
    }

    /**
     * Point the next scroll distance is measured from; it moves only when onScroll2 fires, so
     * small moves add up until they pass one pixel.
     */
    private float mLastFocusX;
    private float mLastFocusY;

    private VelocityTracker mVelocityTracker;
    private boolean mDoubleTapHandled;

    /**
     * Used both as the delay of the single-tap confirmation and as the longest gap between the
     * first up and the second down.
     */
    private static final int DOUBLETAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private boolean mPointerDown;

    private int mDoubleTapSlopSquare;

    private int mMaximumFlingVelocity;
    private int mMinimumFlingVelocity;

    /**
     * Slops are kept squared so distances can be compared without a square root.
     */
    private int mTouchSlopSquare;

    /**
     * Squared raw pixels: 400 means movement beyond 20 px ends the double-tap candidate.
     */
    private int mCancelSlopSquare = 400;
    /**
     * Highest pointer count seen since the last single-pointer ACTION_UP.
     */
    private int mMaxPointerCount = 0;
    private void init(Context context) {
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        // Set here, so a long press is scheduled on every pointer down.
        longPressEnabled = true;

        int touchSlop, doubleTapSlop;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Example: a touch slop of 8 px gives 64.
        mTouchSlopSquare = touchSlop * touchSlop;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Analyzes the given motion event.
     *
     * Events with a single pointer only return, on ACTION_UP, whether more than one pointer
     * was down during the gesture. Events with more pointers are detected as taps, double taps,
     * long presses, scrolls and flings on their ACTION_POINTER_DOWN, ACTION_MOVE and ACTION_POINTER_UP actions.
     *
     * @param ev the motion event
     * @return true if the event was consumed
     */
    public boolean onTouchEvent(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        // Single-pointer events never touch the gesture state or the velocity tracker.
        if (pointerCount == 1) {
            int action = ev.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            boolean result = false;

            if (actionCode == MotionEvent.ACTION_UP) {
                // True only if more than one pointer was down since the last reset; the count is
                // reset so the next gesture starts from zero.
                result = mMaxPointerCount > 1;

                mMaxPointerCount = 0;
            }
            return result;
        }

        final int action = ev.getAction();
        // getX and getY give the first pointer's position, so all distances follow that pointer
        // rather than a centroid.
        final float y = ev.getY();
        final float x = ev.getX();


        boolean handled = false;
        // Obtained lazily and released on every pointer up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        // The mask strips the pointer index bits so pointer downs and ups match their action
        // constants.
        final int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            case MotionEvent.ACTION_POINTER_DOWN :
                if (doubleTapListener != null) {
                    // A pending confirmation means the previous tap ended less than
                    // DOUBLETAP_TIMEOUT ago; removing it keeps that first tap from being confirmed
                    // as single.
                    final boolean hadTapMessage = handler.hasMessages(SINGLE_TAP_CONFIRM);
                    if (hadTapMessage) handler.removeMessages(SINGLE_TAP_CONFIRM);
                    // This check runs before currentDownEvent is replaced below, so it still holds
                    // the previous down; previousUpEvent is null until the first pointer up.
                    if ((currentDownEvent != null) && (previousUpEvent != null) && hadTapMessage &&
                            isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev)) {

                        mDoubleTapHandled = true;
                        handled = doubleTapListener.onDoubleTap2(currentDownEvent, 1);        // the first tap will be received during the second down event
                        handled |= doubleTapListener.onDoubleTapEvent2(ev);     // the second tap will be handled below at the move or up motion event
                    } else {    // This is a first tap
                        // The confirmation is scheduled from this down, not from the later up.
                        handler.sendEmptyMessageDelayed(SINGLE_TAP_CONFIRM, DOUBLETAP_TIMEOUT);
                    }
                }

                mLastFocusX = x;
                mLastFocusY = y;

                // The previous copy is recycled before it is replaced.
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }

                currentDownEvent = MotionEvent.obtain(ev);
                alwaysInTapRegion = true;
                doubleTapCandidate = true;
                mPointerDown = true;

                if (longPressEnabled) {
                    // Only one long press may be pending at a time.
                    handler.removeMessages(LONG_PRESS);
                    // getDownTime is the time of the gesture's first down. Example: down at 1000
                    // ms with timeouts of 100 and 400 ms fires at 1500 ms, or at once if a later
                    // pointer arrives after that.
                    handler.sendEmptyMessageAtTime(LONG_PRESS, currentDownEvent.getDownTime()
                            + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
                }
                handler.sendEmptyMessageAtTime(TAP,
                        currentDownEvent.getDownTime() + TAP_TIMEOUT);

                // Records the fullest contact, which decides whether a fling is reported on
                // pointer up.
                if (ev.getPointerCount() > mMaxPointerCount) mMaxPointerCount = ev.getPointerCount();

                // onDown2 is called on every pointer down, including the second tap of a double
                // tap.
                handled |= listener.onDown2(ev);
                break;
            case MotionEvent.ACTION_MOVE :
                if (inLongPress) {    // Skip everything
                    break;
                }

                // Positive when the pointer moves left or up, since it is last minus current.
                final float scrollX = mLastFocusX-x;
                final float scrollY = mLastFocusY-y;

                // During the second tap of a double tap, moves go to onDoubleTapEvent2 and never
                // scroll.
                if (mDoubleTapHandled) {
                    handled = doubleTapListener.onDoubleTapEvent2(ev); // again, the second tap
                } else if (alwaysInTapRegion) {
                    // Truncated to int before squaring. Example: dx 6 and dy 7 give 85, which
                    // exceeds a squared slop of 64 and starts a scroll.
                    final int deltaX = (int) (x - currentDownEvent.getX());
                    final int deltaY = (int) (y - currentDownEvent.getY());
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    if (distance > mTouchSlopSquare) {
                        handled = listener.onScroll2(currentDownEvent, ev, scrollX, scrollY);
                        mLastFocusX = x;
                        mLastFocusY = y;
                        alwaysInTapRegion = false;
                        // Once scrolling, no tap, long press or single-tap confirmation may
                        // follow.
                        handler.removeMessages(SINGLE_TAP_CONFIRM);
                        handler.removeMessages(TAP);
                        handler.removeMessages(LONG_PRESS);
                    }

                    // Larger movements end the double tap candidate
                    if (distance > mCancelSlopSquare ) doubleTapCandidate = false;

                } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                    // Outside the tap region, moves under one pixel on both axes are not reported,
                    // so jitter accumulates into mLastFocus deltas.
                    handled = listener.onScroll2(currentDownEvent, ev, scrollX, scrollY);
                    mLastFocusX = x;
                    mLastFocusY = y;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Cleared first so a SINGLE_TAP_CONFIRM message firing after this up is reported.
                mPointerDown = false;

                // A copy is kept because it becomes previousUpEvent for the next double-tap check.
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);

                // Captured before inLongPress is cleared below, for the confirmation check.
                boolean wasLongPress = inLongPress;
                if (mDoubleTapHandled) {
                    handled = doubleTapListener.onDoubleTapEvent2(ev);

                } else if (wasLongPress) {
                    handler.removeMessages(SINGLE_TAP_CONFIRM);
                    inLongPress = false;

                } else if (alwaysInTapRegion) {
                    handled = listener.onSingleTapUp2(ev);

                } else {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Units of 1000 give pixels per second, capped at the maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity();
                    final float velocityX = velocityTracker.getXVelocity();

                    if ((Math.abs(velocityY) > mMinimumFlingVelocity)
                            || (Math.abs(velocityX) > mMinimumFlingVelocity)) {
                        // At a pointer up the count includes the lifting pointer, so only the
                        // first finger leaving the fullest contact flings; lifting the rest does
                        // not fling again.
                        if (ev.getPointerCount() == mMaxPointerCount) {
                            handled = listener.onFling2(currentDownEvent, ev, velocityX, velocityY, 1);
                        }
                    }
                }

                // Confirm the single tap only without a double tap, a pending confirmation, a scroll or a long press
                if (!mDoubleTapHandled && (doubleTapListener != null)
                        && !handler.hasMessages(SINGLE_TAP_CONFIRM) && (alwaysInTapRegion) && (!wasLongPress) ) {
                    // No pending message means DOUBLETAP_TIMEOUT already elapsed while the pointer
                    // was down and the handler skipped it, so the tap is confirmed here.
                    doubleTapListener.onSingleTapConfirmed2(currentDownEvent);
                }

                // The previous up is kept only for the next isConsideredDoubleTap check.
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }
                previousUpEvent = currentUpEvent;

                // Velocity is measured per contact; the next multi-pointer event obtains a new
                // tracker.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDoubleTapHandled = false;

                // SINGLE_TAP_CONFIRM stays pending so a later tap can still turn this one into a
                // double tap.
                handler.removeMessages(TAP);
                handler.removeMessages(LONG_PRESS);
                break;

        }

        return handled;
    }

    /**
     * Set the doubleTapListener.
     *
     * @param doubleTapListener The listener invoked for all the callbacks, or
     *        null to stop listening for double-tap gestures.
     */
    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        // Null stops double-tap detection; pointer downs then schedule no confirmation.
        this.doubleTapListener = doubleTapListener;
    }

    /**
     * Helper method to determine if two events can be considered as double tap (a double tap candidate
     * in the same location in a short amount of time)
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {

        if (!doubleTapCandidate) {
            return false;
        }
        // Different times
        if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLETAP_TIMEOUT) {
            return false;
        }

        // Coordinates are truncated before subtracting. Example: a slop of 100 gives 10000; dx 60
        // and dy 80 give exactly 10000, which fails the strict comparison.
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return (deltaX * deltaX) + (deltaY * deltaY) < mDoubleTapSlopSquare;
    }
}
