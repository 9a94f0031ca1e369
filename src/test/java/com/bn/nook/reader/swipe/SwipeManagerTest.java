/*
 * Builds a reader screen with a swipe gallery at a 1080-pixel width and checks how single taps are
 * routed by their horizontal position. The gallery must be in the content view, and the main
 * looper idled, before the manager is made and handed to the gallery's init.
 */
package com.bn.nook.reader.swipe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.bn.nook.reader.activities.ReaderActivity;

import org.junit.Test;
import reader.theme.ReaderCommonUIUtils;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources3.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class SwipeManagerTest {

    /**
     * An ACTION_UP event at the given point, with zero down and event times and no meta state.
     */
    private static MotionEvent tap(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
    }

    @Test
    public void sideTapsTurnThePageAndAMiddleTapIsLeftToThePanels() {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).get();
        ReaderCommonUIUtils.updateScreenMetrics(activity, 1080, 1600);
        SwipeGallery gallery = new SwipeGallery(activity, null);
        gallery.setId(ResourceIds.sliding_view);
        activity.setContentView(gallery);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeManager manager = new SwipeManager(activity);
        gallery.onInit(manager, false);

        // The outer fifths of the 1080-pixel page turn it; the middle is left to the panels.
        assertTrue(manager.onSingleTap(tap(1070, 300)));
        // With fifths of 1080 the right zone starts past 864 and the left ends below 216, so 1070
        // and 10 fall inside them and 540 does not.
        assertTrue(manager.onSingleTap(tap(10, 300)));
        assertFalse(manager.onSingleTap(tap(540, 300)));
    }
}
