/*
 * Checks profile switching, a child's stored permission and the passcode offer's fate on rotation,
 * against the profile rows in the app's content provider. Before each test, addProfiles inserts
 * profile 1 (type 1, userid 0) and profile 2 (type 2, userid -1), so profile 1 starts as the
 * current one. The tests then call ProfileHelper and ProfileManager and read the results back
 * through the same resolver. The dialog test uses none of these rows, but it still gets them
 * because @Before runs for every test.
 */
package com.lorvoro.app.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.library.model.AudiobooksManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Profiles as the profile screens switch them and store a child's permissions. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private Application app;

    @Before
    public void addProfiles() {
        app = RuntimeEnvironment.getApplication();
        // Profile 1 is the only row without userid -1, which makes it current for the first
        // assertion of the switch test.
        addProfile(1, 1, "Ann", 0);
        addProfile(2, 2, "Kim", -1);
    }

    /** A profile as the profile sync stores it; userid -1 marks one that is not current. */
    private void addProfile(long profileId, int type, String firstName, int userId) {
        ContentValues values = new ContentValues();
        // luid holds the id as text (profile 2 gets "2"), beside the numeric profileId column.
        values.put("luid", String.valueOf(profileId));
        values.put("profileId", profileId);
        values.put("type", type);
        values.put("firstName", firstName);
        values.put("userid", userId);
        // Rows go in through ProfileUris.CLIENT_URI, the same URI ProfileScreensTest queries for a
        // new child's type.
        app.getContentResolver().insert(ProfileUris.CLIENT_URI, values);
    }

    @Test
    public void switchMakesTheChosenProfileCurrentAndAnnouncesIt() {
        // signed in, the audiobook service has opened its listening session
        AudiobooksManager.openBook(app, "session");
        // No switch has run yet, so the current profile is the seeded one with userid 0.
        assertEquals(1, ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getProfileId());

        // The first argument is the asking profile (1, current at this point); the last is the
        // profile to switch to.
        ProfileHelper.switchProfile(app, 1, ProfileManager.getProfileInfoFromId(app, 2));

        assertEquals(2, ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getProfileId());
        // Every broadcast the application sent is recorded; findFirst().get() throws if no switch
        // announcement was sent, which fails the test.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent switched = sent.stream().filter(i -> "com.bn.nook.intent.ACTION_PROFILE_SWITCHED".equals(i.getAction()))
                .findFirst().get();
        // The default of 0 makes a missing extra fail instead of matching.
        assertEquals(2L, switched.getLongExtra("profileId", 0));

        // a switch asked from a profile that is no longer current is dropped
        ProfileHelper.switchProfile(app, 1, ProfileManager.getProfileInfoFromId(app, 1));
        // The second call named profile 1 as the asker while profile 2 was current, so the id
        // stays 2.
        assertEquals(2, ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getProfileId());
    }

    @Test
    public void aChildSeesLibraryContentOnlyOnceAPermissionIsStored() {
        // With no prefs row stored yet, profile 1 is allowed and profile 2 (type 2) is not.
        assertTrue(ProfileHelper.isProfileAllowed(app, 1));
        assertFalse(ProfileHelper.isProfileAllowed(app, 2));

        ContentValues prefs = new ContentValues();
        prefs.put("entitleBooks", true);
        // Stores the single entitleBooks flag for profile 2 in the prefs table; this is the only
        // change between the two checks of profile 2.
        ProfileManager.upsertForProfile(app, 2, ProfileUris.PROFILE_PREFS_URI, prefs);

        assertTrue(ProfileHelper.isProfileAllowed(app, 2));
    }

    /** A screen showing the offer to set a passcode, as the profile creation shows it, is made again on a rotation; the offer, without its listener, goes. */
    @Test
    public void aScreenShowingTheSwitchToAdultOfferIsMadeAgain() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Both listener getters return null and cancel does nothing; the test looks only at what
        // survives recreation.
        SwitchToAdultDialogFragment.newInstance(new SwitchToAdultDialogFragment.SwitchToAdultListener() {
            @Override
            public DialogInterface.OnClickListener getLaterListener() {
                return null;
            }

            @Override
            public DialogInterface.OnClickListener getSetPasscodeListener() {
                return null;
            }

            @Override
            public void onCancelled() {
            }
        }).show(screen.get().getFragmentManager(), "passcodeDialog");
        // Makes show() take effect now, so the fragment is in the manager before the activity is
        // recreated.
        screen.get().getFragmentManager().executePendingTransactions();

        // Destroys and rebuilds the activity as a configuration change does.
        screen.recreate();
        screen.get().getFragmentManager().executePendingTransactions();

        // No fragment under the tag after the rebuild: the offer is not restored.
        assertNull(screen.get().getFragmentManager().findFragmentByTag("passcodeDialog"));
    }
}
