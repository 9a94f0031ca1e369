/*
 * Checks that the zoom tip is stored per key passed in, that the pure reading tip is one flag a
 * second instance reads back, and that the tips never set are still shown.
 */
package config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TipPreferencesTest {

    @Test
    public void publicationTipsAreKeptPerPublicationAndTheOthersOnceForAll() {
        TipPreferences tips = new TipPreferences(RuntimeEnvironment.getApplication());
        tips.setShowZoomTip(false, "9780000000001");
        tips.setShowPureReadingTip(false);

        assertFalse(tips.shouldShowZoomTip("9780000000001"));
        assertTrue(tips.shouldShowZoomTip("9780000000002"));
        assertTrue(tips.shouldShowRtlTip("9780000000001"));
        // A new instance on the same context reads the saved flag, so the value is stored, not
        // just held in the first object.
        assertFalse(new TipPreferences(RuntimeEnvironment.getApplication()).shouldShowPureReadingTip());
        assertTrue(tips.shouldShowArticleSwipeTip());
    }
}
