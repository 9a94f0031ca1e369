/*
 * Checks that VolumeReceiver, on a media-unmounted intent for a card, clears two things. These are
 * the saved mounted-volume name and the stored content URI of that card's NOOK folder.
 */
package com.lorvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bn.nook.util.LaunchUtils;

import app.settings.SettingsAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An unmounted card is forgotten: its volume name and the NOOK folder access granted on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VolumeReceiverTest {

    @Test
    public void unmountForgetsTheVolumeAndItsFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // Both values are seeded first, so the assertions below can only pass if the receiver
        // actively clears them.
        LaunchUtils.saveMountedVolumeName("file:///storage/1A2B-3C4D");
        SettingsAccessor.setStringSetting(app, "contentUriNookFolderSDCard", "content://sd/tree/NOOK");

        new VolumeReceiver().onReceive(app,
                new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/1A2B-3C4D")));

        assertNull(LaunchUtils.loadMountedVolumeName());
        // The expected value is an empty string rather than the null default, so the setting is
        // overwritten with "" instead of removed.
        assertEquals("", SettingsAccessor.getStringSetting(app, "contentUriNookFolderSDCard", null));
    }
}
