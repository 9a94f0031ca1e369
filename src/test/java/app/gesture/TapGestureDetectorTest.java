/*
 * Drives the tap detector with two-finger touch streams built in code and records, in the shared
 * calls list, which listener callbacks fire and in what order. A stroke starts with a second
 * pointer going down and then either lifts in place or moves. The tests check that the first kind
 * reads as down then tap, and the second as down then scroll. The detector gets a Handler on the
 * main looper, which Robolectric runs on the test thread.
 */
package app.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TapGestureDetectorTest {

    /**
     * Filled by the listener in callback order; JUnit makes a new instance for each test, so the
     * list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Only down, single tap up, scroll and fling are recorded; show press and long press add
     * nothing, so they cannot change the expected lists.
     */
    private final TapGestureDetector.OnGestureListener listener = new TapGestureDetector.OnGestureListener() {
        public boolean onDown2(MotionEvent e) { calls.add("down"); return true; }
        public void onShowPress2(MotionEvent e) { }
        public boolean onSingleTapUp2(MotionEvent e) { calls.add("tap"); return true; }
        public boolean onScroll2(MotionEvent e1, MotionEvent e2, float dx, float dy) { calls.add("scroll"); return true; }
        public void onLongPress2(MotionEvent e) { }
        public boolean onFling2(MotionEvent e1, MotionEvent e2, float vx, float vy, int numTaps) { calls.add("fling"); return true; }
    };

    /**
     * Builds a two-pointer event at the given time with a down time of 0: pointer ids are 0 and 1,
     * the second is 100 px right of the first, and both are at y.
     */
    private static MotionEvent twoFingers(int action, long time, float x, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i * 100;
            coords[i].y = y;
        }
        return MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private TapGestureDetector detector() {
        return new TapGestureDetector(RuntimeEnvironment.getApplication(), listener, new Handler(Looper.getMainLooper()));
    }

    @Test
    public void aTwoFingerTapIsReportedAndItsLastUpConsumed() {
        TapGestureDetector detector = detector();
        // The action code carries pointer index 1 in its index bits, so the event says the second
        // finger went down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        detector.onTouchEvent(twoFingers(pointerDown, 0, 100, 100));
        detector.onTouchEvent(twoFingers(pointerUp, 50, 100, 100));
        // The final single-pointer up comes 10 ms after the second finger lifts; its return value
        // shows whether the detector took it.
        boolean lastUpConsumed = detector.onTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 100, 100, 0));

        assertEquals(List.of("down", "tap"), calls);
        assertTrue(lastUpConsumed);
    }

    @Test
    public void aTwoFingerDragScrollsInsteadOfTapping() {
        TapGestureDetector detector = detector();
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        detector.onTouchEvent(twoFingers(pointerDown, 0, 100, 100));
        // Both pointers move 300 px right within 20 ms, well past the touch slop, so the stroke
        // becomes a scroll and no tap is reported.
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 20, 400, 100));

        assertEquals(List.of("down", "scroll"), calls);
    }
}
