package com.lorvoro.lib.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;

import app.resources4.ViewIds;

import com.bn.nook.util.CommonLaunchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The settings screens that the app opens by their actions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void downloadSettingsOpenOnTheSettingsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        CommonLaunchUtils.openDownloadSettings(app);
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(SettingsActivity.class.getName(), target.activityInfo.name);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        Fragment shown = settings.getSupportFragmentManager().findFragmentById(ViewIds.for_fragment);
        assertTrue(shown instanceof DownloadSettingsFragment);
    }
}
