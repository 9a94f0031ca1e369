/*
 * Drives the help search bar through one open, query and close cycle, recording every listener
 * callback in order in one list. The bar starts hidden, and showSearch makes it visible and open.
 * setQuery with submit on raises a change and then a submit. closeSearch hides the bar and raises
 * a change with empty text before the closed event, which is how the test sees the query
 * forgotten.
 */
package com.lorvoro.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The help pages' search bar: opened, queried, submitted and closed as the terms viewer uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FAQSearchBarViewTest {

  @Test
  public void searchesWhileOpenAndForgetsTheQueryOnClose() {
    FAQSearchBarView bar = new FAQSearchBarView(RuntimeEnvironment.getApplication());
    List<String> events = new ArrayList<>();
    bar.setOnQueryTextListener(new FAQSearchBarView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextChange(String newText) {
        events.add("change " + newText);
        return false;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        events.add("submit " + query);
        return false;
      }
    });
    bar.setOnSearchViewListener(new FAQSearchBarView.SearchViewListener() {
      @Override
      public void onSearchViewShown() {
        events.add("shown");
      }

      @Override
      public void onSearchViewClosed() {
        events.add("closed");
      }
    });

    assertEquals(View.GONE, bar.getVisibility());
    bar.showSearch(false);
    assertTrue(bar.isSearchOpen());
    assertEquals(View.VISIBLE, bar.getVisibility());
    // The second argument true submits the query as well as setting it, which is why both a change
    // and a submit are recorded for "refund".
    bar.setQuery("refund", true);
    bar.closeSearch();

    assertFalse(bar.isSearchOpen());
    assertEquals(View.GONE, bar.getVisibility());
    assertEquals(List.of("shown", "change refund", "submit refund", "change ", "closed"), events);
  }
}
