/*
 * Feeds a LayoutWatcher.SizeChangeListener a sequence of layout changes and records every size it
 * reports. An overlay flag is toggled by the test, and height-only changes are set to be ignored.
 */
package readerutil;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutWatcherTest {

    @Test
    public void reportsNewSizesButNotUnderAnOverlayNorHeightAloneWhenIgnored() {
        // A one-element array lets the anonymous listener read a flag that the test changes
        // between calls.
        final boolean[] overlay = {false};
        final List<String> sizes = new ArrayList<>();
        View view = new View(RuntimeEnvironment.getApplication());
        LayoutWatcher.SizeChangeListener listener = new LayoutWatcher.SizeChangeListener(view) {
            @Override
            public boolean isOverlayShowing() {
                return overlay[0];
            }

            @Override
            public boolean ignoreHeightChange() {
                return true;
            }

            @Override
            public void onSizeChanged(int width, int height) {
                sizes.add(width + "x" + height);
            }
        };

        // Old bounds of all zeros count as a change, so 800x600 is reported.
        listener.onLayoutChange(view, 0, 0, 800, 600, 0, 0, 0, 0);
        // Same size as before: nothing is reported.
        listener.onLayoutChange(view, 0, 0, 800, 600, 0, 0, 800, 600);
        // Only the height moves, from 600 to 500, and ignoreHeightChange is true, so this is
        // skipped.
        listener.onLayoutChange(view, 0, 0, 800, 500, 0, 0, 800, 600);
        overlay[0] = true;
        // A turn to 600x800 while the overlay shows is not reported.
        listener.onLayoutChange(view, 0, 0, 600, 800, 0, 0, 800, 600);
        overlay[0] = false;
        // The same change once the overlay is gone is reported, because the old bounds 800x600
        // differ in width.
        listener.onLayoutChange(view, 0, 0, 600, 800, 0, 0, 800, 600);

        assertEquals(List.of("800x600", "600x800"), sizes);
    }
}
