/*
 * Feeds the gesture detector synthesized touch events and records, in order, what its listener is
 * told, to check that a fast sideways drag ends in a fling, a drag held still before the lift does
 * not, and a drag ended by a cancel leaves nothing behind for the next tap.
 */
package touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The magazine page curl's gestures: a sideways drag turns the page, its quick release flings it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchGestureDetectorTest {

    /**
     * Shared by the listener and the assertions; a test clears it between gestures so that only
     * the later gesture's calls count.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records what the curl view is told. */
    private final GestureListener curl = new GestureListener() {
        public void onDoubleTap(float x, float y) { calls.add("doubleTap"); }
        public void onSingleTapConfirmed(float x, float y) { calls.add("tap"); }
        // The fling's direction comes from the sign of the horizontal velocity: negative is
        // leftward.
        public void onFling(float x, float y, float vx, float vy) { calls.add(vx < 0 ? "fling left" : "fling right"); }
        public void onScale(float scale, float x, float y) { calls.add("scale"); }
        public void onScaleBegin(float scale) { calls.add("scaleBegin"); }
        public void onScroll(float x, float y, float dx, float dy) { calls.add("scroll"); }
        public void onTouchUp(float x, float y) { calls.add("up"); }
        public void onLongPress(float x, float y) { calls.add("longPress"); }
        public void onTwoFingerScrollEnd() { calls.add("twoFingerEnd"); }
        // A drag the detector finds horizontal is recorded as "sideways", any other as "begin".
        public void onHorizontalScroll(float x, float y, boolean horizontal) { calls.add(horizontal ? "sideways" : "begin"); }
        public void onScrollCancelled() { calls.add("cancelled"); }
    };

    /** Down at fromX, moves in 10 ms steps, and lifts at toX after a pause of holdMs. */
    private void drag(float fromX, float toX, int steps, long holdMs) {
        // Each drag gets a new detector, so no state is carried from one drag into the next.
        TouchGestureDetector detector = new TouchGestureDetector(RuntimeEnvironment.getApplication());
        detector.setListener(curl);
        // y stays at 500 throughout, so the motion is purely horizontal.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        for (int i = 1; i <= steps; i++) {
            // For drag(900, 300, 6, 0) x runs 800, 700, 600, 500, 400, 300 at 10 to 60 ms.
            detector.onTouchEvent(MotionEvent.obtain(0, i * 10L, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, 500, 0));
        }
        long up = steps * 10L + holdMs;
        // A last move at the end point at steps × 10 + holdMs: with holdMs 500 the pointer rests
        // 500 ms before lifting 5 ms later; with 0 it lifts 5 ms after the last step.
        detector.onTouchEvent(MotionEvent.obtain(0, up, MotionEvent.ACTION_MOVE, toX, 500, 0));
        detector.onTouchEvent(MotionEvent.obtain(0, up + 5, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    @Test
    public void aSidewaysDragTurnsThePageAndAQuickReleaseFlingsIt() {
        // 600 px leftward in 60 ms with no pause, so the release is expected to fling left.
        drag(900, 300, 6, 0);
        assertEquals("sideways", calls.get(0));
        assertTrue(calls.contains("scroll"));
        assertEquals("fling left", calls.get(calls.size() - 1));

        // Held still before the lift, the page is let go where it is.
        calls.clear();
        // Rightward, but held still for 500 ms, so the lift ends in "up" and no fling.
        drag(300, 900, 6, 500);
        assertEquals("sideways", calls.get(0));
        assertEquals("up", calls.get(calls.size() - 1));
        assertTrue(!calls.contains("fling right"));
    }

    @Test
    public void aTapAfterADragThatWasCancelledIsJustATap() {
        TouchGestureDetector detector = new TouchGestureDetector(RuntimeEnvironment.getApplication());
        detector.setListener(curl);
        // A sideways drag that a parent view takes over ends with a cancel instead of a lift.
        long t = SystemClock.uptimeMillis();
        detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 500, 0));
        for (int i = 1; i <= 6; i++) {
            detector.onTouchEvent(MotionEvent.obtain(t, t + i * 10L, MotionEvent.ACTION_MOVE, 900 - 100 * i, 500, 0));
        }
        detector.onTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_CANCEL, 300, 500, 0));
        // The drag's calls are dropped, so only what the tap causes is checked.
        calls.clear();

        long tap = t + 1000;
        detector.onTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 500, 500, 0));
        // The tap lifts 50 ms after its down, at the same point, one second after the cancel.
        detector.onTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, 500, 500, 0));
        // Advances the main looper by 2 s so that any delayed message, such as one confirming a
        // single tap, runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only "tap" may be recorded: no "up", scroll or sideways call left over from the
        // cancelled drag.
        assertEquals(Arrays.asList("tap"), calls);
    }
}
