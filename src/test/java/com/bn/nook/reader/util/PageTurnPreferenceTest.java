/*
 * Checks how the page-turn preference maps its animation type to the checked radio button and
 * reports a new type when another button is checked: none is 0, slide 1, curl 2. The type and the
 * no-animation button's visibility are set before getView inflates the view, and an unknown type
 * falls back to no animation.
 */
package com.bn.nook.reader.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources3.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageTurnPreferenceTest {

    @Test
    public void choosingAnAnimationReportsItsType() {
        Application context = RuntimeEnvironment.getApplication();
        PageTurnPreference preference = new PageTurnPreference(context, null);
        List<Object> reported = new ArrayList<>();
        // Each reported value is kept; add returns true, so the change is accepted.
        preference.setOnPreferenceChangeListener((p, value) -> reported.add(value));
        preference.setAnimationType(2);

        View view = preference.getView(null, new FrameLayout(context));
        RadioGroup group = view.findViewById(ResourceIds.radioGroup);
        assertEquals(ResourceIds.curl_animation, group.getCheckedRadioButtonId());
        // Without setNoAnimationVisible the no-animation button is hidden, yet checking it below
        // still reports 0.
        assertEquals(View.GONE, view.findViewById(ResourceIds.no_animation).getVisibility());

        group.check(ResourceIds.slide_animation);
        // Only the last report is checked, since a single check may report more than once.
        assertEquals(1, reported.get(reported.size() - 1));
        group.check(ResourceIds.no_animation);
        assertEquals(0, reported.get(reported.size() - 1));
    }

    @Test
    public void anUnknownTypeChecksNoAnimation() {
        Application context = RuntimeEnvironment.getApplication();
        PageTurnPreference preference = new PageTurnPreference(context, null);
        preference.setNoAnimationVisible(true);
        preference.setAnimationType(7);

        View view = preference.getView(null, new FrameLayout(context));
        RadioGroup group = view.findViewById(ResourceIds.radioGroup);
        assertEquals(ResourceIds.no_animation, group.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, view.findViewById(ResourceIds.no_animation).getVisibility());
    }
}
