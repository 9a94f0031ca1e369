/*
 * Starts several screens the way the launch helpers start them and takes the intent each helper
 * fired from Robolectric's shadows. It then builds the resolved activity from that intent and
 * checks the toolbar title's text, its size and its contrast against the bar. Two screens are
 * opened from explicit intents instead of through a helper.
 */
package style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.shape.MaterialShapeDrawable;

import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.shop.filterbar.StackResultsActivity;
import com.lorvoro.usage.AnalyticsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Screens that make the toolbar of their layout their action bar, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarScreensTest {

    @Test
    public void eachScreenShowsItsTitleInItsToolbar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A plain activity to launch from, for helpers that need an Activity rather than the
        // application.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonLaunchUtils.openDownloadSettings(app);
        // This helper starts from the application context, so the intent is taken from the
        // application's shadow.
        assertTitle(Shadows.shadowOf(app).getNextStartedActivity(), app.getString(StringResources.download_settings_header));
        CommonLaunchUtils.startGetConnected(from, "Wishlist");
        // This helper starts for a result, so its intent sits in the for-result queue, not the
        // plain one.
        assertTitle(Shadows.shadowOf(from).getNextStartedActivityForResult().intent, "Wishlist");
        CommonLaunchUtils.openQuoteOfTheDay(from, "9780000000011", "The Shore", "Ann Lee", "The sea was calm.",
                AnalyticsUtils.ShareScreenType.READER);
        // The quote screen's title is the app label, not any text of the quote.
        assertTitle(Shadows.shadowOf(from).getNextStartedActivity(), app.getString(StringResources.app_label_nook));
        // the stack's results hide the title
        assertTitle(new Intent(app, StackResultsActivity.class), "");
        assertTitle(new Intent(app, com.lorvoro.lib.library.MainActivity.class), app.getString(StringResources.app_label_library));
    }

    private static void assertTitle(Intent open, String title) throws Exception {
        // The intent is resolved through the package manager to the activity class it names; a
        // screen missing from the manifest would fail here.
        Class<? extends Activity> screen = Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(open, 0).activityInfo.name).asSubclass(Activity.class);
        // Passing the intent lets the screen read its extras, such as the title, while it is set
        // up.
        Activity shown = Robolectric.buildActivity(screen, open).setup().get();
        TextView shownTitle = shown.findViewById(ViewIds.toolbar_title);
        assertEquals(screen.getName(), title, shownTitle.getText().toString());
        // a title that shows is readable: no smaller than a caption's 12sp
        assertTrue(screen.getName(), title.isEmpty() || shownTitle.getTextSize()
                >= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, shown.getResources().getDisplayMetrics()));
        // a title stands out from the bar behind it (the first background under it): no less than 3:1
        View behind = shownTitle;
        // Climbs the parents until a view has a background; that is the colour the title is judged
        // against.
        while (behind.getBackground() == null) {
            behind = (View) behind.getParent();
        }
        // The colour is a shape drawable's default fill or a plain colour drawable's colour; an
        // empty title skips both the size and the contrast checks.
        assertTrue(screen.getName(), title.isEmpty() || ColorUtils.calculateContrast(shownTitle.getCurrentTextColor(),
                behind.getBackground() instanceof MaterialShapeDrawable ? ((MaterialShapeDrawable) behind.getBackground())
                        .getFillColor().getDefaultColor() : ((ColorDrawable) behind.getBackground()).getColor()) >= 3);
    }
}
