/*
 * Builds the tutorial screen from the extras the library's tutorial hint hands on, then checks
 * that the filter text extra shows as the all-items label and that tapping the got-it button
 * finishes the screen.
 */
package com.lorvoro.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.resources4.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's tutorial, as the library's tutorial hint opens it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void theTutorialOpensFromTheLibraryAndGotItClosesIt() {
        // The extras LibraryActivity.onTutorialLetGo hands on.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class);
        open.putExtra("tutorial_extra_view_opportunity", 2);
        open.putExtra("tutorial_extra_active_component", "Books");
        open.putExtra("tutorial_extra_filter_text", "All Books");
        // setup() takes the screen through create, start and resume, so its views exist and hold
        // the extras before the assertions read them.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, open).setup().get();
        assertEquals("All Books", ((TextView) tutorial.findViewById(ViewIds.all_item_text)).getText().toString());

        tutorial.findViewById(ViewIds.got_it).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
