/*
 * Checks, with a three-page listener, that PageFooter asks its listener to turn back only above
 * page 1 and forward only below the total, so repeated turns stop at each end.
 */
package com.lorvoro.lib.epdcommon.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The footer turns the pages of its content only within the first and the last page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageFooterTest {

    /** Three pages, counted from 1. */
    private static class Pages implements PageFooter.PageNavigationListener {
        /**
         * Starts at 1; the footer reads it through getCurrentPage, and only the listener's
         * callbacks change it.
         */
        int current = 1;

        @Override public int getCurrentPage() { return current; }
        @Override public int getTotalPage() { return 3; }
        @Override public void onPrevPage() { current--; }
        @Override public void onNextPage() { current++; }
    }

    @Test
    public void pagesTurnWithinTheFirstAndLastPage() {
        PageFooter footer = new PageFooter(RuntimeEnvironment.getApplication());
        Pages pages = new Pages();
        footer.setContent(pages);

        // On page 1 a previous turn is refused, leaving 1; of the three next turns, two reach page
        // 3 and the third is refused.
        footer.previousPage();
        assertEquals(1, pages.current);
        footer.nextPage();
        footer.nextPage();
        footer.nextPage();
        assertEquals(3, pages.current);
        footer.previousPage();
        assertEquals(2, pages.current);
    }
}
