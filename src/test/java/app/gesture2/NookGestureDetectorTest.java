/*
 * Checks the page gesture detector by feeding it single-finger events and recording the listener's
 * callbacks. The stroke helper produces a down, evenly spaced moves and an up. The tests tell a
 * fling from a scroll from a tap by the recorded names and by the sign of the fling's x velocity.
 * A fresh detector is made for each gesture, so no state carries from one stroke to the next. The
 * listener and the tests share the calls list and flingVelocityX.
 */
package app.gesture2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The swipe reader's page gestures: a swipe turns the page, a drag scrolls, a touch in place taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NookGestureDetectorTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Holds the x velocity of the latest fling; its sign gives the swipe's direction.
     */
    private float flingVelocityX;

    /** Records what the reader's page gallery is told. */
    private class Listener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            calls.add("scroll");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            calls.add("fling");
            flingVelocityX = vx;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            calls.add("tapUp");
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            calls.add("tap");
            return true;
        }
    }

    /** A finger that goes down at x=fromX and lifts at toX, moving in steps of 10 ms. */
    private void stroke(NookGestureDetector detector, float fromX, float toX, int steps) {
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        for (int i = 1; i <= steps; i++) {
            // Linear steps: with fromX 900, toX 200 and 5 steps, the moves land at 760, 620, 480,
            // 340 and 200, at 10, 20, 30, 40 and 50 ms.
            float x = fromX + (toX - fromX) * i / steps;
            detector.onTouchEvent(MotionEvent.obtain(0, i * 10L, MotionEvent.ACTION_MOVE, x, 500, 0));
        }
        // The up comes 5 ms after the last move at the final x, so the finger lifts while still
        // moving at the stroke's speed.
        detector.onTouchEvent(MotionEvent.obtain(0, steps * 10L + 5, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    private NookGestureDetector detector() {
        return new NookGestureDetector(RuntimeEnvironment.getApplication(), new Listener());
    }

    @Test
    public void aQuickSwipeIsAFlingTheWayTheFingerWentAndATouchInPlaceATap() {
        // 700 px leftward in about 55 ms is fast enough to be a fling, and leftward travel gives a
        // negative x velocity.
        stroke(detector(), 900, 200, 5);
        assertEquals("fling", calls.get(calls.size() - 1));
        assertTrue(flingVelocityX < 0);

        calls.clear();
        stroke(detector(), 200, 900, 5);
        assertTrue(flingVelocityX > 0);

        calls.clear();
        NookGestureDetector detector = detector();
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        // Advances the main looper by 100 ms while the finger is still down, so timed messages due
        // in that window run before the lift.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The lift is 1 px from the down, inside the touch slop, so the gesture counts as a touch
        // in place.
        detector.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 501, 500, 0));
        // With double taps off, the tap is confirmed once, on the finger's lift.
        assertEquals(List.of("tapUp", "tap"), calls);
    }

    @Test
    public void aSlowDragOnlyScrollsThePage() {
        // 30 px in 2 s: past the touch slop, far below a fling's speed.
        NookGestureDetector detector = detector();
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        for (int i = 1; i <= 20; i++) {
            // Each move is 1.5 px left, every 100 ms, reaching x=470 at 2 s.
            detector.onTouchEvent(MotionEvent.obtain(0, i * 100L, MotionEvent.ACTION_MOVE, 500 - i * 1.5f, 500, 0));
        }
        detector.onTouchEvent(MotionEvent.obtain(0, 2100, MotionEvent.ACTION_UP, 470, 500, 0));
        assertTrue(calls.contains("scroll"));
        assertTrue(!calls.contains("fling") && !calls.contains("tap"));
    }
}
