package com.lorvoro.lib.ynt3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import app.entitlements.ProfileManager;
import app.resources4.ViewIds;
import app.shelf.ActiveShelfItemManager;

import com.bn.nook.util.NookSystemUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The home screen's recent items: once the library has synced and finds nothing to show, a profile
 * whose home settings hide every content type gets the hidden-types layout with its settings
 * button, not the no-items text.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentItemsViewTest {

    @Test
    public void everyTypeHiddenShowsTheHiddenLayout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NookSystemUtils.setInitialSyncCompleted2(activity, true);
        long profileId = ProfileManager.getCurrentProfileInfo2(activity.getContentResolver()).getProfileId();
        activity.getSharedPreferences("home_settings-" + profileId, 0).edit()
                .putBoolean("custom_type_apps", false).putBoolean("custom_type_books", false)
                .putBoolean("show_comics", false).putBoolean("custom_type_myfiles", false)
                .putBoolean("show_kids", false).putString("issues_news", "0").putString("issues_mags", "0")
                .putString("issues_cats", "0").putString("downloads", "0").commit();

        RecentItemsView view = new RecentItemsView(activity, null);
        activity.setContentView(view);
        // The load runs on the shelf manager's single worker; a task queued after it ends after it.
        CountDownLatch loaded = new CountDownLatch(1);
        ActiveShelfItemManager.post2(loaded::countDown);
        assertTrue(loaded.await(30, TimeUnit.SECONDS));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, view.findViewById(ViewIds.items_hidden_layout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.settings_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(ViewIds.no_item).getVisibility());
        assertEquals(View.GONE, view.findViewById(ViewIds.items_list).getVisibility());
    }
}
