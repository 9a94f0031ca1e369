package com.lorvoro.app.oobe;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import app.resources4.RawIds;

import com.lorvoro.app.oobe.recovery.WelcomeVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in flow's welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    /** The intro clip, wider than the square space it is given, is letterboxed within it. */
    @Test
    public void theIntroClipIsLetterboxedWithinItsSpace() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeVideoView video = new WelcomeVideoView(app, null);
        // the host reads no size from the clip, so the view takes 1920x1080
        video.setVideoURI(Uri.parse("android.resource://" + app.getPackageName() + "/" + RawIds.intro_video));
        int space = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        video.measure(space, space);
        assertEquals(1000, video.getMeasuredWidth());
        assertEquals(562, video.getMeasuredHeight());
    }
}
