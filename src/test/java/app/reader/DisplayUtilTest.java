/*
 * Checks that DisplayUtil keeps the page mode and orientation per profile id, and that newspapers
 * read the navigation mode as tap whatever mode is stored. Settings written for profile 7 are read
 * back for profile 7 and compared with the defaults seen for profile 8.
 */
package app.reader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import reader.theme.DebugFlags;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayUtilTest {

    @Test
    public void pageModeAndOrientationAreKeptPerProfile() {
        Application context = RuntimeEnvironment.getApplication();
        DisplayUtil.setTwoPageMode(context, 2, 7L);
        DisplayUtil.setOrientation(context, Configuration.ORIENTATION_LANDSCAPE, 7L);

        assertEquals(2, DisplayUtil.getTwoPageMode(context, 7L));
        // The column mode reads back the two-page setting of 2 for the same profile.
        assertEquals(2, DisplayUtil.getColumnMode(context, 7L));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, DisplayUtil.getOrientation(context, 7L));
        // Profile 8 was never written, so it gets the defaults: 0 and ORIENTATION_UNDEFINED.
        assertEquals(0, DisplayUtil.getTwoPageMode(context, 8L));
        assertEquals(Configuration.ORIENTATION_UNDEFINED, DisplayUtil.getOrientation(context, 8L));
    }

    @Test
    public void newspapersTurnByTapWhateverTheBooksAnimation() {
        Application context = RuntimeEnvironment.getApplication();
        DisplayUtil.setNavigationMode(context, DebugFlags.ZoomState.NAVIGATION_CURL_MODE);

        assertEquals(DebugFlags.ZoomState.NAVIGATION_CURL_MODE,
                DisplayUtil.getNavigationMode(context, DebugFlags.DisplayMode.READER_TYPE_RMSDK_BOOK));
        assertEquals(DebugFlags.ZoomState.NAVIGATION_TAP_MODE,
                DisplayUtil.getNavigationMode(context, DebugFlags.DisplayMode.READER_TYPE_RMSDK_NEWSPAPER));
        // The zoom state reports the stored curl mode; the newspaper lookup leaves it unchanged.
        assertEquals(DebugFlags.ZoomState.NAVIGATION_CURL_MODE, DisplayUtil.getZoomState(context));
    }
}
