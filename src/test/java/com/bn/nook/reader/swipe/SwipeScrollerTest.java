/*
 * Drives a scroller through a 300 ms slide of -1080 pixels in six 50 ms steps. It checks that the
 * position only moves toward the target, is more than nine tenths done at the halfway step, and
 * lands exactly on -1080.
 */
package com.bn.nook.reader.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeScrollerTest {

    @Test
    public void aPageSlideEasesOutAndStopsExactlyOnTheNextPage() {
        SwipeScroller scroller = new SwipeScroller(RuntimeEnvironment.getApplication());
        scroller.startScroll(0, 0, -1080, 0, 300);

        int last = 0;
        for (int step = 1; step <= 6; step++) {
            // Robolectric's SystemClock.sleep advances the simulated clock, so each step is
            // exactly 50 ms.
            SystemClock.sleep(50);
            assertTrue(scroller.computeOffset());
            assertTrue(scroller.getCurrentPos() <= last);
            last = scroller.getCurrentPos();
            if (step == 3) {
                // Half the time has passed and most of the way is done.
                assertTrue(last < -1080 * 9 / 10);
            }
        }
        assertEquals(-1080, scroller.getCurrentPos());
        // Once the slide has finished, no further offset is computed.
        assertFalse(scroller.computeOffset());
    }
}
