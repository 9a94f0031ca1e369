/*
 * Turns raw MotionEvents into gesture callbacks by passing each event from onTouchEvent through a
 * two-finger swipe detector, a platform ScaleGestureDetector and a platform GestureDetector, in
 * that order. The detectors' callbacks share the flags multiTouch, scrolling, scaling,
 * scaleStarted, horizontalScroll and twoFingerScrolling, which gate one another: a horizontal
 * scroll blocks taps, long presses and pinch start, and several pointers block scroll, fling and
 * long press. Each outcome is packed into a Message and handed straight to
 * GestureHandler.dispatchMessage, so the GestureListener is called synchronously on the calling
 * thread, and nothing is delivered while disabled. A listener must be set before the first gesture
 * is dispatched, since the handler calls it without a null check.
 */
package touch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

import reader.theme.ReaderCommonUIUtils;

public class TouchGestureDetector {
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Reports finished two-finger swipes through onTwoFingerSwipe and tells onTouchEvent, event by
     * event, whether a two-finger drag is being tracked.
     */
    private TwoFingerScrollDetector twoFingerDetector;

    private GestureListener listener;
    private GestureHandler handler;

    private boolean enabled;
    /**
     * Set once an event with more than one pointer is seen; also cleared by enable() after
     * disable().
     */
    private boolean multiTouch;
    private boolean twoFingerScrolling;
    /**
     * Set only by onScroll once a drag is judged horizontal, and cleared by the fling paths, a
     * second pointer, ACTION_UP or ACTION_CANCEL.
     */
    private boolean scrolling;
    private boolean scaling;
    /**
     * Set in onScaleBegin so the first accepted onScale sends MSG_SCALE_BEGIN once before its
     * MSG_SCALE; cleared after that, on scale end and on a two-finger swipe.
     */
    private boolean scaleStarted;
    /**
     * Latched by onScroll when a drag turns out horizontal; reset on ACTION_DOWN, ACTION_UP and
     * ACTION_CANCEL so it lasts a single gesture.
     */
    private boolean horizontalScroll;

    /**
     * Static, so every new instance overwrites the slop used by all instances.
     */
    private static int touchSlop;

    public void setListener(GestureListener lis) {
        listener = lis;
    }

    public TouchGestureDetector(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();

        enabled = true;
        // The handler holds this detector weakly, and every message below goes through a direct
        // dispatchMessage call, never through the message queue.
        handler = new GestureHandler(this);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Tap coordinates travel as int arg1/arg2, so fractions of a pixel are dropped
                // before they reach the listener.
                if(!scrolling) {
                    Message msg = handler.obtainMessage(
                            GestureHandler.MSG_DOUBLE_TAP, (int)e.getX(),
                            (int)e.getY());
                    handler.dispatchMessage(msg);
                    return true;
                }

                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings during a multi-pointer gesture are consumed without any callback.
                if(multiTouch)
                    return true;
                // A vertical fling is forwarded whatever the drag direction was; otherwise the
                // outcome depends on whether this drag was latched as horizontal.
                boolean isVerticalFling = ReaderCommonUIUtils.isVerticalFling(e1, e2, velocityX, velocityY);
                if(isVerticalFling) {
                    Message msg = handler.obtainMessage(GestureHandler.MSG_SCROLL,
                            new float[] { e2.getX(), e2.getY(), velocityX, velocityY });
                    handler.dispatchMessage(msg);
                    return true;
                }else if(!horizontalScroll){
                    scrolling = false;
                    Message msg = handler.obtainMessage(GestureHandler.MSG_SCROLL_CANCELLED);
                    handler.dispatchMessage(msg);
                    return true;
                }

                Message msg = null;
                // For a horizontal drag the fling is reported only if the horizontal speed beats
                // touchSlop; e.g. with touchSlop 16, velocityX -900 flings, while velocityX 10
                // ends as a touch up at e2's position.
                if( Math.abs(velocityX) > touchSlop ){
                    msg = handler.obtainMessage(GestureHandler.MSG_SCROLL, new float[] { e2.getX(), e2.getY(), velocityX, velocityY });
                    handler.dispatchMessage(msg);
                }else{
                    msg = handler.obtainMessage(GestureHandler.MSG_TOUCH_UP, (int)e2.getX(), (int)e2.getY());
                    handler.dispatchMessage(msg);
                }

                // Clearing scrolling on this path means the ACTION_UP handling in onTouchEvent,
                // which runs after this callback, sends no second touch up.
                scrolling = false;

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Suppressed during a horizontal scroll, a pinch, or while a second finger is
                // down.
                if (!scrolling &&!scaling && !multiTouch){
                    handler.dispatchMessage(handler.obtainMessage(
                            GestureHandler.MSG_LONG_PRESS, (int)e.getX(),
                            (int)e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Distances are measured from the gesture's first down event, not from the
                // previous move.
                float disX = Math.abs(e1.getX() - e2.getX());
                float disY = Math.abs(e1.getY() - e2.getY());
                // Multi-pointer moves are consumed without a callback, leaving them to the scale
                // and two-finger detectors.
                if(multiTouch){
                    return true;
                }

                if(!scrolling) {
                    
                    // A drag becomes horizontal once it is past touchSlop along x and disX/disY
                    // exceeds 0.3; e.g. disX 40 and disY 100 give 0.4 and latch it, and with disY
                    // 0 the float division gives Infinity, so it latches as soon as disX passes
                    // the slop.
                    if(!horizontalScroll && disX > touchSlop && disX / disY > 0.3) {
                        horizontalScroll = true;
                    }
                    // Only a horizontal drag sets scrolling, so during a vertical drag
                    // MSG_BEGIN_SCROLL is sent again on every move with its flag 0.
                    if(horizontalScroll) {
                        scrolling = true;
                    }
                    // The begin message carries the start point from e1 and 1 or 0 for horizontal,
                    // packed into an int array.
                    Message msg1 = handler.obtainMessage(GestureHandler.MSG_BEGIN_SCROLL,
                            new int[] {(int) e1.getX(), (int) e1.getY(), horizontalScroll ? 1 : 0});
                    handler.dispatchMessage(msg1);
                }
                // Every accepted move, including the first, reports the latest position and the
                // platform's distance since the previous scroll callback.
                Message msg2 = handler.obtainMessage(GestureHandler.MSG_CONTINUE_SCROLL,
                        new float[] { e2.getX(), e2.getY(), distanceX, distanceY });
                handler.dispatchMessage(msg2);
                
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if(!scrolling) {
                    handler.dispatchMessage(handler.obtainMessage(
                            GestureHandler.MSG_SINGLE_TAP, (int)e.getX(),
                            (int)e.getY()));
                    return true;
                }

                return false;
            }
        }, null, true);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // Ignore scales during a two finger scroll
                if (twoFingerScrolling) {
                    // Returning false lets the platform detector keep accumulating the spread
                    // change into the next factor instead of discarding it.
                    return false;
                }

                // Ignore "scales" that are actually just the fingers moving with no change in
                // spread.
                if (detector.getScaleFactor() == 1.0f) {
                    return false;
                }

                // The first accepted step of a pinch also sends MSG_SCALE_BEGIN with that step's
                // factor, boxed as a Float in obj.
                if (scaleStarted) {
                    Message msg = handler.obtainMessage(
                            GestureHandler.MSG_SCALE_BEGIN, detector.getScaleFactor());
                    handler.dispatchMessage(msg);
                    scaleStarted = false;
                }

                // Each accepted step sends the incremental factor and the focus point; returning
                // true makes the platform detector measure the next factor from this step.
                Message msg = handler.obtainMessage(
                        GestureHandler.MSG_SCALE,
                        new float[] { detector.getScaleFactor(), detector.getFocusX(),
                                detector.getFocusY() });
                handler.dispatchMessage(msg);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // A pinch cannot start during a horizontal scroll; returning false makes the
                // platform detector ignore the rest of this scale gesture.
                if (scrolling) return false;

                scaling = true;
                scaleStarted = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Clearing scaling lets long presses through again.
                scaling = false;
                scaleStarted = false;
            }
        });

        // Uses the same slop as the horizontal-scroll test.
        twoFingerDetector = new TwoFingerScrollDetector(touchSlop);
        twoFingerDetector.setListener(direction -> onTwoFingerSwipe(direction));
    }

    /**
     * The direction flag is not passed on; the listener only learns that a two-finger swipe
     * finished, and clearing scaleStarted stops a later onScale in the same gesture from sending a
     * scale begin.
     */
    private void onTwoFingerSwipe(boolean direction) {
        scaleStarted = false;
        Message msg = handler.obtainMessage(GestureHandler.MSG_TWO_FINGER_SCROLL_END);
        handler.dispatchMessage(msg);
    }

    private void resetHorizontalScroll() {
        horizontalScroll = false;
    }

    /**
     * Only the flag changes: events still run through every detector and the flags keep updating,
     * but GestureHandler drops every message while disabled.
     */
    public void disable() {
        enabled = false;
    }

    public void enable() {
        // Flags are reset only when coming back from disabled, clearing any left by gestures seen
        // meanwhile; scrolling and horizontalScroll are left to the next ACTION_UP, ACTION_CANCEL
        // or ACTION_DOWN.
        if (!enabled) {
            scaling = false;
            scaleStarted = false;
            multiTouch = false;
            enabled = true;
        }
    }

    public boolean isGestureEnabled() {
        return enabled;
    }

    /**
     * multiTouch is recomputed only while false, so it stays set until ACTION_UP or ACTION_CANCEL.
     * The two-finger detector runs before the scale detector because onScale reads
     * twoFingerScrolling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // horizontalScroll is cleared at the start of each gesture, before any detector sees the
        // down event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetHorizontalScroll();
        }

        if (!multiTouch) {
            // A second pointer while scrolling ends the scroll with a touch up.
            if (scrolling && event.getPointerCount() > 1)
            {
                scrolling = false;
                Message msg1 = handler.obtainMessage(GestureHandler.MSG_TOUCH_UP,
                        (int) event.getX(), (int) event.getY());
                handler.dispatchMessage(msg1);
                // Returning early keeps this event from all three detectors, and multiTouch stays
                // false for it; the next event recomputes it.
                return false;
            }

            multiTouch = (event.getPointerCount() > 1);
        }

        // twoFingerScrolling reflects the two-finger detector's answer for this event only, and is
        // false whenever a single pointer is down.
        if((multiTouch) && (twoFingerDetector.onTouchEvent(event)))
            twoFingerScrolling = true;
        else
            twoFingerScrolling = false;

        scaleDetector.onTouchEvent(event);
        // Only the GestureDetector's result is returned to the caller.
        boolean result = gestureDetector.onTouchEvent(event);

        // On the final ACTION_UP, a scroll that no fling path closed sends one touch up at the
        // lifting point, unless the gesture had several pointers.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            resetHorizontalScroll();
            if (scrolling)
            {
                // We don't want a touch up if we have multi touches
                if (!multiTouch)
                {
                    scrolling = false;
                    Message msg1 = handler.obtainMessage(GestureHandler.MSG_TOUCH_UP,
                            (int) event.getX(), (int) event.getY());
                    handler.dispatchMessage(msg1);
                }
            }

            // The per-gesture flags are cleared after the detectors have seen the up event, so
            // callbacks fired by it, such as onFling, still read this gesture's state.
            twoFingerScrolling = multiTouch = scrolling = false;
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            resetHorizontalScroll();
            if (scrolling)
            {
                // A cancelled gesture that was scrolling gets a cancel message instead of a touch
                // up.
                handler.dispatchMessage(handler.obtainMessage(GestureHandler.MSG_SCROLL_CANCELLED));
            }
            twoFingerScrolling = multiTouch = scrolling = false;
        }

        return result;
    }

    // Forwards gesture messages to the listener while gestures are enabled.
    private static class GestureHandler extends Handler {
        /**
         * Message codes; each maps to one listener method in dispatchMessage.
         */
        public static final int MSG_DOUBLE_TAP          = 1;
        public static final int MSG_SINGLE_TAP          = 2;
        public static final int MSG_BEGIN_SCROLL        = 3;
        public static final int MSG_CONTINUE_SCROLL     = 4;
        public static final int MSG_SCROLL              = 5;
        public static final int MSG_TOUCH_UP            = 6;
        public static final int MSG_SCALE               = 7;
        public static final int MSG_LONG_PRESS          = 8;
        public static final int MSG_SCALE_BEGIN         = 9;
        public static final int MSG_TWO_FINGER_SCROLL_END = 10;
        public static final int MSG_SCROLL_CANCELLED    = 11;

        /**
         * Weak link back to the detector, so the handler does not keep it alive; a collected owner
         * makes dispatchMessage a no-op.
         */
        WeakReference owner;

        public GestureHandler(TouchGestureDetector dispatcher) {
            owner = new WeakReference(dispatcher);
        }

        @Override
        public void dispatchMessage(Message msg){
            TouchGestureDetector dispatcher= (TouchGestureDetector) owner.get();
            if (dispatcher == null) {
                return;
            }

            if(!dispatcher.enabled) {
                return;
            }

            switch(msg.what) {
                case MSG_TOUCH_UP:
                    dispatcher.listener.onTouchUp((float) msg.arg1, (float) msg.arg2);
                    break;
                case MSG_DOUBLE_TAP:
                    dispatcher.listener.onDoubleTap((float) msg.arg1, (float) msg.arg2);
                    break;
                case MSG_SINGLE_TAP:
                    dispatcher.listener.onSingleTapConfirmed((float)msg.arg1, (float)msg.arg2);
                    break;
                // MSG_SCROLL carries x, y, velocityX and velocityY and is delivered as onFling.
                case MSG_SCROLL: {
                    float[] points = (float[]) msg.obj;
                    dispatcher.listener.onFling(points[0], points[1], points[2], points[3]);
                    break;
                }
                case MSG_SCALE: {
                    float[] scales = (float[]) msg.obj;
                    dispatcher.listener.onScale(scales[0], scales[1], scales[2]);
                    break;
                }
                case MSG_LONG_PRESS: {
                    dispatcher.listener.onLongPress((float) msg.arg1, (float) msg.arg2);
                    break;
                }
                case MSG_SCALE_BEGIN: {
                    float scale = (Float) msg.obj;
                    dispatcher.listener.onScaleBegin(scale);
                    break;
                }
                case MSG_TWO_FINGER_SCROLL_END:
                    dispatcher.listener.onTwoFingerScrollEnd();
                    break;
                // A third element of 1 means the drag was judged horizontal; the int coordinates
                // widen to float for the listener.
                case MSG_BEGIN_SCROLL:
                    int[] points = (int[]) msg.obj;
                    dispatcher.listener.onHorizontalScroll(points[0], points[1], points[2] == 1);
                    break;
                case MSG_CONTINUE_SCROLL: {
                    float[] dispatcherPoints = (float[]) msg.obj;
                    dispatcher.listener.onScroll(dispatcherPoints[0], dispatcherPoints[1], dispatcherPoints[2], dispatcherPoints[3]);
                    break;
                }
                case MSG_SCROLL_CANCELLED:
                    dispatcher.listener.onScrollCancelled();
                    break;
                default:
                    break;
            }
        }
    }
}
