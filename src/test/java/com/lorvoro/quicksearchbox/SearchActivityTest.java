package com.lorvoro.quicksearchbox;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import app.resources4.ViewIds;

import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.library.LibrarySearchTest;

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
    public void theQuickSearchBoxOpensTheSearchScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(com.lorvoro.lib.search.SearchActivity.class.getName(), next.getComponent().getClassName());
        // The search screen opens from that intent with its query box empty, ready for the query.
        assertEquals("", ((EditText) Robolectric.buildActivity(com.lorvoro.lib.search.SearchActivity.class, next).setup().get()
                .findViewById(ViewIds.search_src_text)).getText().toString());
        LibrarySearchTest.awaitSearchHistory();
    }
}
