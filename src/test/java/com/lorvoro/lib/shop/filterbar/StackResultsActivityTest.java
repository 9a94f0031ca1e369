package com.lorvoro.lib.shop.filterbar;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvoro.lib.shop.widget.StackResultsView;

import app.resources4.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stack results screen, started as the search results start it, shows its results view. */
@RunWith(RobolectricTestRunner.class)
public class StackResultsActivityTest {

    @Test
    public void theStackResultsScreenOpensOnItsResultsView() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StackResultsActivity.class);
        StackResultsActivity stack = Robolectric.buildActivity(StackResultsActivity.class, open).setup().get();
        assertTrue(stack.findViewById(ViewIds.results_stack) instanceof StackResultsView);
    }
}
