package com.lorvoro.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import app.resources4.ViewIds;

import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.usage.AnalyticsUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** A quote shared from the reader as an image, through the app's file provider. */
@RunWith(RobolectricTestRunner.class)
public class QuoteOfTheDayActivityTest {

    @Test
    public void aQuoteIsSharedAsAnImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Another app on the device takes shared images.
        ComponentName target = new ComponentName("org.example.share", "org.example.share.Share");
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(target);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        packages.addIntentFilterForActivity(target, images);
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        CommonLaunchUtils.openQuoteOfTheDay(reader, "9780000000011", "The Shore", "Ann Lee", "The sea was calm.",
                AnalyticsUtils.ShareScreenType.READER);
        Activity quote = Robolectric.buildActivity(QuoteOfTheDayActivity.class,
                Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();

        Shadows.shadowOf(quote).clickMenuItem(ViewIds.action_done);

        Intent chooser = Shadows.shadowOf(quote).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorvoro.fileprovider", image.getAuthority());
        File file = new File(new File(app.getCacheDir(), "quoteImages"), image.getLastPathSegment());
        assertTrue(file.length() > 0);
    }
}
