/*
 * Opens the library as a user who has seen its pull-to-refresh tip, clicks each tab from last to
 * first and gathers the tab name the analytics record after each click, expecting exactly the
 * three library screen types. Idling the main looper after opening and after each click lets the
 * selection's posted work run before the tag is read; the finally block stops the shop account
 * even when the assertion fails.
 */
package com.lorvoro.lib.library.stack;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.resources4.ViewIds;

import com.bn.nook.util.PreferenceStore;
import com.google.android.material.tabs.TabLayout;
import com.lorvoro.lib.library.MainActivity;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes.ScreenType;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The library's tabs, as the analytics learn which one the user looks at. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsAnalyticsTest {

    @Test
    public void eachLibraryTabTagsItsScreen() throws Exception {
        ShopAccount account = new ShopAccount();
        // a user who has seen the library's pull-to-refresh tip
        PreferenceStore.setTutorialBoolean("pref_library_pull_to_refresh_banner_showed", true);
        try {
            MainActivity library = Robolectric.buildActivity(MainActivity.class,
                    new Intent(account.app, MainActivity.class)).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TabLayout tabs = library.findViewById(ViewIds.tab_layout);
            Set<String> tagged = new HashSet<>();
            for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
                tabs.getTabAt(i).view.performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                // A set ignores the order and any repeated tags, so a tab that records nothing new
                // leaves it smaller and the comparison fails.
                tagged.add(AnalyticsManager.getLibraryViewedData().mTabSelected);
            }
            assertEquals(Set.of(ScreenType.LIBRARY_ALL_TITLES.getName(), ScreenType.LIBRARY_RECENT.getName(),
                    ScreenType.LIBRARY_SHELVES.getName()), tagged);
        } finally {
            account.stop();
        }
    }
}
