/*
 * Checks how the swipe manager keeps open or closed state per key for rows laid out by the helper
 * below. Opening such a row slides its front child left by the hidden child's width. One test
 * binds a fresh row to a key and expects that key's saved state back. The other turns on mutual
 * exclusion and expects opening a second row to close the first.
 */
package com.lorvoro.lib.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeRevealManagerTest {

    /** A row 400 px wide whose hidden view (the first child) is 100 px wide. */
    private static SwipeRevealLayout row(Context context) {
        SwipeRevealLayout layout = new SwipeRevealLayout(context);
        layout.addView(new View(context), new FrameLayout.LayoutParams(100, 50));
        layout.addView(new View(context), new FrameLayout.LayoutParams(400, 50));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 50);
        return layout;
    }

    private static float mainOffset(SwipeRevealLayout layout) {
        // Child 1 is the front view: its translation is 0 when closed and minus the hidden view's
        // width, -100, when open.
        return layout.getChildAt(1).getTranslationX();
    }

    @Test
    public void aRowBoundAgainToItsKeyGetsThatKeysOpenStateBack() {
        Context context = RuntimeEnvironment.getApplication();
        SwipeRevealManager manager = new SwipeRevealManager();
        SwipeRevealLayout first = row(context);
        manager.attachLayout(first, "bookmark-1");
        assertEquals(0f, mainOffset(first), 0f);
        first.open(false);
        assertEquals(-100f, mainOffset(first), 0f);

        SwipeRevealLayout recycled = row(context);
        // A different layout bound to the same key takes the open state stored for that key, as a
        // reused list row would.
        manager.attachLayout(recycled, "bookmark-1");
        assertEquals(-100f, mainOffset(recycled), 0f);

        // Binding the same layout to a key with no stored state shows it closed again.
        manager.attachLayout(recycled, "bookmark-2");
        assertEquals(0f, mainOffset(recycled), 0f);
    }

    @Test
    public void withMutualExclusionOpeningARowClosesTheOpenOne() {
        Context context = RuntimeEnvironment.getApplication();
        SwipeRevealManager manager = new SwipeRevealManager();
        manager.setMutualExclusive(true);
        SwipeRevealLayout a = row(context);
        SwipeRevealLayout b = row(context);
        manager.attachLayout(a, "a");
        manager.attachLayout(b, "b");

        a.open(false);
        b.open(false);
        // Advances the main looper two seconds so that any closing the manager posted has time to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(0f, mainOffset(a), 0f);
        assertEquals(-100f, mainOffset(b), 0f);
    }
}
