package app.gesture2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LogPrinter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;

/**
 * Detects various gestures and events using the supplied {@link MotionEvent}s.
 * The {@link GestureDetector.OnGestureListener} callback will notify users when a particular
 * motion event has occurred. This class should only be used with
 * {@link MotionEvent}s reported via touch.
 */
public class NookGestureDetector {
    private static final String TAG = "NookGestureDetector";

    private boolean doubleTapping;

    /**
     * The useful gesture callbacks need the event of a down event, doubles as
     * a check for processing events in this class
     */
    private MotionEvent currentDownEvent;

    private MotionEvent previousUpEvent;

    /**
     * True while the user's finger is still down.
     */
    private boolean stillDown;
    private boolean inLongPress;

    private boolean alwaysInTapRegion;

    /**
     * Determines speed during touch scrolling
     */
    private VelocityTracker velocityTracker;

    private boolean longpressEnabled;

    /**
     * Determines whether multi-touch events cancel the current gesture and are
     * ignored for scrolling.
     */
    private boolean ignoreMultiTouch;

    /**
     * X and Y coordinates of the last touch event. We need them to track the
     * movement of finger from the time it was down till it was up for the scroll
     * function
     */
    private float lastMotionY;
    private float lastMotionX;

    /**
     * True if we are in the tap region and the interaction (so far) pertains only to a
     * single tap.
     */
    private boolean possibleDoubleTap;

    private final Handler handler;
    private final GestureDetector.OnGestureListener listener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    /**
     * Compared with squared distances, so no square root is needed.
     */
    private int biggerTouchSlopSquare = 400;// 20 * 20
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private static final int LONG_PRESS = 2;
    private static final int TAP = 3;
    private static final int SHOW_PRESS = 1;

    private int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private boolean doubleTapEnabled = false;
    private boolean hardwareEpd = false;
    /**
     * Creates a NookGestureDetector with the supplied listener.
     * You may only use this constructor from a {@link android.os.Looper} thread.
     *
     * @param listener the listener invoked for all the callbacks, this must
     * not be null.
     *
     * @throws NullPointerException if {@code listener} is null.
     * @see android.os.Handler#Handler()
     */
    public NookGestureDetector(Context context, GestureDetector.OnGestureListener listener) {
        this(context, listener, null);
    }

    /**
     * Creates a NookGestureDetector with the supplied listener that runs deferred events on the
     * thread associated with the supplied {@link android.os.Handler}.
     *
     * @param handler the handler to use
     * @param listener the listener invoked for all the callbacks, this must
     * not be null.
     *
     * @throws NullPointerException if {@code listener} is null.
     */
    public NookGestureDetector(Context context, GestureDetector.OnGestureListener listener, Handler handler) {
        // Multi-touch is ignored by default only when the app targets SDK 8 or higher. A null
        // context gives false.
        this(context, listener, handler, context != null ? (context.getApplicationInfo().targetSdkVersion >= 8) : false);
    }

    public NookGestureDetector(Context context, GestureDetector.OnGestureListener listener, Handler handler, boolean ignoreMultiTouch) {
        Log.d(TAG, "mIsEpdDrp = " + this.hardwareEpd);

        // With hardwareEpd set, deferred callbacks run on a dedicated "GestureHandler" thread
        // instead of the caller's looper.
        if (hardwareEpd) {
            HandlerThread mGestureThread = new HandlerThread("GestureHandler");
            mGestureThread.start();
            this.handler = new GestureHandler(mGestureThread.getLooper());
        } else {
            if (handler != null) {
                this.handler = new GestureHandler(handler);
            } else {
                this.handler = new GestureHandler();
            }
        }
        this.listener = listener;

        if (listener instanceof GestureDetector.OnDoubleTapListener) {
            setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) listener);
        }

        // A null listener is rejected here, after the handler has been created.
        init(context, ignoreMultiTouch);
    }

    public void setEpdDrp(boolean epd) {
        this.hardwareEpd = epd;
    }

    private void init(Context context, boolean ignore) {
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        this.longpressEnabled = true;
        this.ignoreMultiTouch = ignore;
        int touchSlop, doubleTapSlop;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;

        if (DeviceUtils.isHardwareEpd()) {
            // Multiplying before dividing keeps integer precision. For example, 400 ms becomes 600
            // ms.
            this.longPressTimeout = this.longPressTimeout * 3 / 2;
        }
    }

    /**
     * Sets the listener which will be called for double-tap and related
     * gestures.
     *
     * @param onDoubleTapListener the listener invoked for all the callbacks, or
     *        null to stop listening for double-tap gestures.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        this.doubleTapListener = onDoubleTapListener;
    }

    /**
     * Set whether longpress is enabled, if this is enabled when a user
     * presses and holds down you get a longpress event and nothing further.
     * If it's disabled the user can press and hold down and then later
     * moved their finger and you will get scroll events. By default
     * longpress is enabled.
     *
     * @param isLongpressEnabled whether longpress should be enabled.
     */
    public void setLongpressEnabled(boolean isLongpressEnabled) {
        this.longpressEnabled = isLongpressEnabled;
    }

    public void setDoubleTapEnabled(boolean enable) {
        this.doubleTapEnabled = enable;
    }

    /**
     * Analyzes the given motion event and if applicable triggers the
     * appropriate callbacks on the {@link GestureDetector.OnGestureListener} supplied.
     *
     * @param ev The current motion event.
     * @return true if the {@link GestureDetector.OnGestureListener} consumed the event,
     *              else false.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        float x = ev.getX();
        boolean handled = false;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ignoreMultiTouch) {
                    Log.d(TAG, "ACTION_POINTER_DOWN -> cancel");
                    cancel();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two pointers lifts, lastMotion is re-based on the remaining pointer
                // so the next move does not jump. The tracker is restarted so the lifted finger
                // does not skew a later fling.
                if (ignoreMultiTouch && ev.getPointerCount() == 2) {
                    int pointIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // This is a pointer index, 0 or 1, not a pointer id. It picks the pointer that
                    // is not lifting.
                    int pointId = (pointIndex == 0) ? 1 : 0;
                    lastMotionX = ev.getX(pointId);
                    lastMotionY = ev.getY(pointId);
                    velocityTracker.recycle();
                    velocityTracker = VelocityTracker.obtain();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "ACTION_DOWN");
                if (doubleTapListener != null) {
                    // A pending TAP means the previous up is still inside the double-tap window.
                    // Removing it stops onSingleTapConfirmed for the first tap.
                    boolean hasTapMsg = handler.hasMessages(TAP);
                    if (hasTapMsg) {
                        Log.d(TAG, "mHandler.removeMessages(TAP)");
                        handler.removeMessages(TAP);
                    }
                    // A double tap needs four things: a TAP still pending from the first tap,
                    // possibleDoubleTap still true, the second down within DOUBLE_TAP_TIMEOUT of
                    // the first up, and a position within the double-tap slop.
                    if (currentDownEvent != null && previousUpEvent != null && hasTapMsg && isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev)) {
                        Log.d(TAG, "mCurrentDownEvent : " + this.currentDownEvent + ", mPreviousUpEvent : " + this.previousUpEvent + ", mDoubleTapEnabled : " + this.doubleTapEnabled + ", mIsEpdDrp = " + this.hardwareEpd
                                + ", mIsDoubleTapping try set to true");
                        // The user has performed a down event soon after
                        // the up event in the first tap
                        if (!hardwareEpd) {
                            this.doubleTapping = true;
                        }
                    } else {
                        boolean isQueueIdle = handler.getLooper().getQueue().isIdle();
                        Log.d(TAG, "mHandler.getLooper().getQueue().isIdle() : " + isQueueIdle);
                        if (!isQueueIdle) {
                            LogPrinter lp = new LogPrinter(
                                    android.util.Log.DEBUG, TAG);
                            handler.dump(lp, "Handler dump :");
                        }
                        boolean sendResult = false;
                        if (doubleTapEnabled) {
                            Log.d(TAG, "send TAP msg after " + DOUBLE_TAP_TIMEOUT);
                            sendResult = handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                        } else {
                            Log.d(TAG, "send TAP msg after 10");
                            sendResult = handler.sendEmptyMessageDelayed(TAP, 10);
                        }
                        Log.d(TAG, "send TAP msg success : " + sendResult);
                    }
                }
                lastMotionX = x;
                lastMotionY = y;
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }
                // A copy is kept because the incoming event belongs to the caller. The previous
                // copy is recycled first.
                currentDownEvent = MotionEvent.obtain(ev);
                alwaysInTapRegion = true;
                possibleDoubleTap = true;
                stillDown = true;
                inLongPress = false;
                if (longpressEnabled) {
                    Log.d(TAG, "mHandler.removeMessages(LONG_PRESS)");
                    handler.removeMessages(LONG_PRESS);
                    // This is an absolute uptime: the down time plus the tap timeout plus the
                    // long-press timeout.
                    long msgTime = currentDownEvent.getDownTime() + TAP_TIMEOUT + this.longPressTimeout;
                    Log.d(TAG, "send LONG_PRESS msg at " + msgTime);
                    handler.sendEmptyMessageAtTime(LONG_PRESS, msgTime);
                }
                long msgTime = currentDownEvent.getDownTime() + TAP_TIMEOUT;
                Log.d(TAG, "send SHOW_PRESS msg at " + msgTime);
                handler.sendEmptyMessageAtTime(SHOW_PRESS, msgTime);
                handled |= listener.onDown(ev);
                Log.d(TAG, "ACTION_DOWN done");
                break;

            case MotionEvent.ACTION_MOVE:
                // During a long press, moves are ignored entirely and no scroll is produced.
                if (inLongPress || (ignoreMultiTouch && ev.getPointerCount() > 1)) {
                    break;
                }
                // Distances are the last position minus the current one, so they are positive when
                // the finger moves left or up.
                final float scrollX = lastMotionX - x;
                final float scrollY = lastMotionY - y;
                if (doubleTapping) {
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                }
                if (alwaysInTapRegion) {
                    // Measured from the down point, not the last point, and truncated to int
                    // before squaring.
                    int deltaX = (int) (x - currentDownEvent.getX());
                    int deltaY = (int) (y - currentDownEvent.getY());
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    Log.d(TAG, "distance : " + distance + ", mTouchSlopSquare : " + touchSlopSquare + ", mBiggerTouchSlopSquare : " + biggerTouchSlopSquare);
                    // Crossing the touch slop turns the gesture into a scroll and cancels the
                    // pending tap, show-press and long-press messages.
                    if (distance > touchSlopSquare) {
                        handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                        lastMotionX = x;
                        lastMotionY = y;
                        alwaysInTapRegion = false;
                        Log.d(TAG, "ACTION_MOVE -> mHandler.removeMessages(TAP, SHOW_PRESS, LONG_PRESS)");
                        handler.removeMessages(TAP);
                        handler.removeMessages(SHOW_PRESS);
                        handler.removeMessages(LONG_PRESS);
                        // a scroll ends any double tap
                        doubleTapping = false;
                    }
                    // Moving more than 20 px from the down point, compared squared, rules this tap
                    // out as the first half of a double tap, whatever the touch slop is.
                    if (distance > biggerTouchSlopSquare) {
                        possibleDoubleTap = false;
                    }
                } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                    handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                    lastMotionX = x;
                    lastMotionY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP");
                stillDown = false;
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                // Captured before inLongPress is reset below, so the confirmation check after the
                // branches still knows this gesture was a long press.
                boolean needHandleTap = inLongPress;
                Log.d(TAG, "mIsDoubleTapping : " + this.doubleTapping + ", mInLongPress : " + this.inLongPress + ", mAlwaysInTapRegion : " + this.alwaysInTapRegion);
                if (doubleTapping) {
                    handled |= doubleTapListener.onDoubleTap(this.currentDownEvent);
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                } else {
                    if (inLongPress) {
                        Log.d(TAG, "mHandler.removeMessages(TAP) by mInLongPress");
                        handler.removeMessages(TAP);
                        inLongPress = false;
                    } else if (alwaysInTapRegion) {
                        handled = listener.onSingleTapUp(ev);
                        Log.d(TAG, "handled = " + handled + ", mIsEpdDrp = " + hardwareEpd);
                        // On hardwareEpd the pending TAP is removed even when onSingleTapUp
                        // returns false. handled is reset to false so the caller sees false, and
                        // the check below then confirms the tap at once.
                        if (handled || hardwareEpd) {
                            // a handled single tap up cancels onSingleTapConfirmed
                            Log.d(TAG, "mHandler.removeMessages(TAP) by mAlwaysInTapRegion");
                            handler.removeMessages(TAP);
                            handled = false;
                        }
                    } else {
                        final VelocityTracker velocityTrackerTemp = velocityTracker;
                        // 1000 makes the velocities pixels per second, capped at maxFlingVelocity.
                        velocityTrackerTemp.computeCurrentVelocity(1000, maxFlingVelocity);
                        final float velocityY = velocityTrackerTemp.getYVelocity();
                        final float velocityX = velocityTrackerTemp.getXVelocity();
                        if ((Math.abs(velocityY) > minFlingVelocity) || (Math.abs(velocityX) > minFlingVelocity)){
                            handled = listener.onFling(currentDownEvent, ev, velocityX, velocityY);
                        }
                    }
                }

                // Confirm the single tap right away when no TAP message is pending
                // and the touch stayed in the tap region.
                Log.d(TAG, "!mIsDoubleTapping : " + !this.doubleTapping + ", mDoubleTapListener != null : " + (this.doubleTapListener != null)
                        + ", !mHandler.hasMessages(TAP) : " + !this.handler.hasMessages(TAP) + ", mAlwaysInTapRegion : " + this.alwaysInTapRegion + ", !wasLongPress : " + !needHandleTap);
                // This fires onSingleTapConfirmed on the up itself only when no TAP message is
                // pending. When double tap is disabled, TAP fires 10 ms after the down, is dropped
                // while the finger is still down, and the confirmation comes here instead. A TAP
                // still inside the double-tap window is left to the handler.
                if (!doubleTapping
                        && doubleTapListener != null && !handler.hasMessages(TAP) && alwaysInTapRegion && !needHandleTap) {
                    Log.d(TAG, "onSingleTapConfirmed");
                    doubleTapListener.onSingleTapConfirmed(this.currentDownEvent);
                }
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }
                // The up event is kept as a copy owned by this detector for the next down's
                // double-tap test.
                previousUpEvent = currentUpEvent;
                if (velocityTracker != null) {
                    // This may have been cleared when we called out to the
                    // application above.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                doubleTapping = false;

                Log.d(TAG, "ACTION_UP -> mHandler.removeMessages(SHOW_PRESS, LONG_PRESS)");
                handler.removeMessages(SHOW_PRESS);
                handler.removeMessages(LONG_PRESS);
                Log.d(TAG, "ACTION_UP done");

                break;

            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "ACTION_CANCEL -> cancel");
                cancel();
                break;

        }

        return handled;
    }

    private boolean isConsideredDoubleTap(MotionEvent firstDown,
                    MotionEvent firstUp, MotionEvent secondDown) {
        // This reads possibleDoubleTap from the gesture that just ended, because ACTION_DOWN
        // resets it only after this check.
        if (!possibleDoubleTap) {
            return false;
        } else {
            if ((secondDown.getEventTime() - firstUp.getEventTime()) > DOUBLE_TAP_TIMEOUT) {
                return false;
            }

            // Each coordinate is truncated before subtracting.
            int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
            int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
            return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
        }
    }

    /**
     * Afterwards alwaysInTapRegion is false, so a later ACTION_UP in the same gesture goes to the
     * fling check, not to the tap callbacks.
     */
    private void cancel() {
        Log.d(TAG, "cancel -> mHandler.removeMessages(SHOW_PRESS, LONG_PRESS, TAP)");
        handler.removeMessages(SHOW_PRESS);
        handler.removeMessages(LONG_PRESS);
        handler.removeMessages(TAP);
        velocityTracker.recycle();
        velocityTracker = null;

        doubleTapping = false;
        stillDown = false;
        alwaysInTapRegion = false;
        possibleDoubleTap = false;
        if (inLongPress) {
            inLongPress = false;
        }
    }

    /**
     * This only removes a pending LONG_PRESS. A long press already dispatched stays in effect.
     */
    public void cancelLongPress() {
        Log.d(TAG, "cancelLongPress -> mHandler.removeMessages(LONG_PRESS)");
        handler.removeMessages(LONG_PRESS);
    }

    private class GestureHandler extends Handler {
        GestureHandler() {
            super();
        }
        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        GestureHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
            case SHOW_PRESS:
                listener.onShowPress(currentDownEvent);
                break;

            case LONG_PRESS:
                dispatchLongPress();
                break;

            case TAP:
                // If the user's finger is still down, do not count it as a tap
                if (doubleTapListener != null && !stillDown) {
                    Log.d(TAG, "TAP -> onSingleTapConfirmed");
                    doubleTapListener.onSingleTapConfirmed(currentDownEvent);
                } else {
                    Log.d(TAG, "TAP -> not onSingleTapConfirmed, mDoubleTapListener != null : " + (doubleTapListener != null)
                            + ", !mStillDown : " + !stillDown);
                }
                break;

            default:
                // Only SHOW_PRESS, LONG_PRESS and TAP are ever posted.
                throw new RuntimeException("Unknown message " + msg);
            }
            Log.d(TAG, "handleMessage : " + msg.what + " done");
        }
    }

    /**
     * Setting inLongPress makes later moves ignored and makes the up skip the tap and fling
     * handling.
     */
    private void dispatchLongPress() {
        Log.d(TAG, "dispatchLongPress -> mHandler.removeMessages(TAP)");
        handler.removeMessages(TAP);
        inLongPress = true;
        doubleTapping = false;
        listener.onLongPress(currentDownEvent);
    }

}
