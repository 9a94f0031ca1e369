/*
 * Checks that the two-row radio group moves its checked index to the row that is clicked. A click
 * on the second row's radio button or on the first row's text takes the check away from the row
 * set beforehand.
 */
package com.lorvoro.lib.shop.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.resources4.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoButtonCustomRadioGroupTest {
    private final TwoButtonCustomRadioGroup group = new TwoButtonCustomRadioGroup(RuntimeEnvironment.getApplication(), null);

    @Test
    public void choosingOneRowUnchecksTheOther() {
        // Starting from row 0 checked means a result of 1 can only come from the click.
        group.setCheckedIndex(0, true);
        group.findViewById(ViewIds.second_button).findViewById(ViewIds.radio_button).performClick();
        assertEquals(1, group.getCheckedIndex());
    }

    @Test
    public void tappingARowsTextChoosesIt() {
        group.setCheckedIndex(1, true);
        group.findViewById(ViewIds.first_button).findViewById(ViewIds.text_extended).performClick();
        assertEquals(0, group.getCheckedIndex());
    }
}
