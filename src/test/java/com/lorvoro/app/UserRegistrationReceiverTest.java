/*
 * Checks that UserRegistrationReceiver, given the registration-success action, sends exactly one
 * broadcast. That broadcast must carry the running-and-signed-in action and have
 * FLAG_INCLUDE_STOPPED_PACKAGES set.
 */
package com.lorvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A registered user is announced to other apps, stopped ones included, as running and signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserRegistrationReceiverTest {

    @Test
    public void registrationIsAnnouncedAsRunningAndSignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        new UserRegistrationReceiver().onReceive(app, new Intent("com.lorvoro.action.USER_REGISTRATION_SUCCESS"));

        // Robolectric records every broadcast the application sends, so the list holds what the
        // receiver emitted.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.lorvoro.action.RUNNING_AND_SIGNEDIN", sent.get(0).getAction());
        // The flag is masked out of the whole flag word because other flags may also be set.
        assertTrue((sent.get(0).getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
    }
}
