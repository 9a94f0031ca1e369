package com.lorvoro.quicksearchbox;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.bn.nook.util.NookSystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The quick search box's entry opens the search screen, where the query is typed. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void theQuickSearchBoxOpensTheSearchScreen() {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(com.lorvoro.lib.search.SearchActivity.class.getName(), next.getComponent().getClassName());
    }
}
