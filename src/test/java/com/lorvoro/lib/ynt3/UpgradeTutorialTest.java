/*
 * Marks the device provisioned, runs the tutorial check for the library screen and expects the
 * started intent to resolve to the tutorial activity. It then runs that activity and taps
 * continue. A second check for the same screen must start nothing, so finishing the page is
 * recorded between the two checks.
 */
package com.lorvoro.lib.ynt3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.resources4.ViewIds;

import com.bn.nook.util.NookSystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The upgrade tutorial as the library and settings screens start it on their start. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTutorialTest {

    @Test
    public void theWhatsNewPageClosesOnContinueAndIsNotShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        NookSystemUtils.checkTutorialAndLaunch(library, "LIBRARY");
        Intent open = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, open).setup().visible().get();
        ShadowLooper.idleMainLooper();
        tutorial.findViewById(ViewIds.button_continue).performClick();
        assertTrue(tutorial.isFinishing());
        // Runs whatever the finish posted to the main looper before the check is repeated.
        ShadowLooper.idleMainLooper();

        NookSystemUtils.checkTutorialAndLaunch(library, "LIBRARY");
        // No next started activity means the second check launched nothing.
        assertNull(Shadows.shadowOf(library).getNextStartedActivity());
    }
}
