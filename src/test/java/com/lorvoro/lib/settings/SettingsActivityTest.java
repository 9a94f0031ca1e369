/*
 * Robolectric tests follow the settings launches. A launch helper starts an intent on the
 * application, the package manager resolves it to check which activity it names, and that activity
 * is built from the intent to see which fragment it puts in its fragment container. The longest
 * test walks from the main settings fragment to search settings, sign-out and profiles, then to
 * the account screen, its accounts screen and that screen's sign-in form. startedScreen reads the
 * next intent an activity started and returns the activity name it resolves to.
 */
package com.lorvoro.lib.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import app.resources3.StringResources2;
import app.resources4.ViewIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.reader.adeactivation.AdeAccountsPreferenceActivity;
import com.bn.nook.reader.adeactivation.AdeActivationActivity;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.profiles.ProfileV5Activity;
import com.lorvoro.home.widget.settings.HomeSettingsPrefsFragment;
import com.lorvoro.lib.search.preferences.SearchSettingsActivity;

import search.settings.SearchSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The settings screens that the app opens by their actions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void downloadSettingsOpenOnTheSettingsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        CommonLaunchUtils.openDownloadSettings(app);
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager checks the intent against the declared activities,
        // not just the component it carries.
        ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(SettingsActivity.class.getName(), target.activityInfo.name);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // The fragment is looked up by container id, so this passes only if the activity picks the
        // download fragment from the intent it was given.
        Fragment shown = settings.getSupportFragmentManager().findFragmentById(ViewIds.for_fragment);
        assertTrue(shown instanceof DownloadSettingsFragment);
    }

    @Test
    public void contentTypeSettingsOpenWhileNoProfileIsSetUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing in this test writes a profile, so the home settings fragment has to open without
        // one.
        CommonLaunchUtils.openLibraryContentTypeSettings(app);
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(ViewIds.for_fragment) instanceof HomeSettingsPrefsFragment);
    }

    /** The screen that an intent started from the given activity opens. */
    private static String startedScreen(Activity from) {
        // Each call takes one intent off the activity's started queue, so calls must follow the
        // clicks in order.
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        return from.getPackageManager().resolveActivity(started, 0).activityInfo.name;
    }

    @Test
    public void settingsOpenFromTheAppAndLeadToProfilesSearchAdeAccountsAndSignOut() {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        CommonLaunchUtils.openSettings(app);
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        // openSettings starts from an application context, which has no task of its own, so the
        // intent needs FLAG_ACTIVITY_NEW_TASK; the mask tests that bit alone.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(SettingsActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // The cast assumes a preference fragment fills the container, and the next assertion pins
        // down which one.
        PreferenceFragmentCompat main = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(ViewIds.for_fragment);
        assertTrue(main instanceof SettingsFragment);

        // performClick runs the preference's own click handling, which here starts an activity
        // rather than swapping fragments.
        main.findPreference("search_settings").performClick();
        Intent search = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(SearchSettingsActivity.class.getName(), settings.getPackageManager().resolveActivity(search, 0).activityInfo.name);
        SearchSettingsActivity searchSettings = Robolectric.buildActivity(SearchSettingsActivity.class, search).setup().get();
        // SearchSettingsActivity's fragment is read from the platform fragment manager, not the
        // support one.
        assertTrue(searchSettings.getFragmentManager().getFragments().get(0) instanceof SearchSettingsFragment);
        // Sign-out also starts a separate activity; the search intent has already been taken off
        // the queue, so startedScreen sees the sign-out one.
        main.findPreference("sign_out").performClick();
        assertEquals(LogoutSettingsActivity.class.getName(), startedScreen(settings));

        // profiles: the settings screen hands the manage-profiles action on to the profile screen
        main.findPreference("profile_information").performClick();
        // The profile entry starts another SettingsActivity with its own intent, and that second
        // instance starts the profile screen.
        Intent manage = Shadows.shadowOf(settings).getNextStartedActivity();
        SettingsActivity forProfiles = Robolectric.buildActivity(SettingsActivity.class, manage).setup().get();
        assertEquals(ProfileV5Activity.class.getName(), startedScreen(forProfiles));

        // the account screen's Adobe entry (on the app's own reading devices, which have Adobe DRM
        // accounts: feature 17) opens the ADE accounts screen with its add-account entry
        NookApplication.setFeatureEnabled(17, true);
        main.findPreference("account_settings").performClick();
        // The account entry swaps the fragment inside the same activity, and idling commits the
        // transaction before the container is read.
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat account = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(ViewIds.for_fragment);
        assertTrue(account instanceof AccountSettingsFragment);
        account.findPreference("pref_ade_activation").performClick();
        Intent ade = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(AdeAccountsPreferenceActivity.class.getName(), settings.getPackageManager().resolveActivity(ade, 0).activityInfo.name);
        AdeAccountsPreferenceActivity accounts = Robolectric.buildActivity(AdeAccountsPreferenceActivity.class, ade).setup().get();
        // Idling lets the accounts fragment attach and set the toolbar title before it is looked
        // up by its tag.
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat adeScreen = (PreferenceFragmentCompat) accounts.getSupportFragmentManager().findFragmentByTag("AdeAccountsPreferenceActivity");
        // its toolbar shows the title that the fragment gives the screen
        assertEquals(app.getString(StringResources2.settings_adobe_drm_activation),
                ((TextView) accounts.findViewById(ViewIds.toolbar_title)).getText().toString());
        // adding an account opens the sign-in form; the engine refuses the ID, and the form stays with the error shown
        adeScreen.findPreference("add_ade_user").performClick();
        // The add entry is started for a result, so its intent is in the for-result queue, not the
        // plain started one.
        Intent add = Shadows.shadowOf(accounts).getNextStartedActivityForResult().intent;
        AdeActivationActivity form = Robolectric.buildActivity(AdeActivationActivity.class, add).setup().get();
        ((EditText) form.findViewById(ViewIds.ade_user_name_edit_text)).setText("reader@example.com");
        ((EditText) form.findViewById(ViewIds.ade_user_password_edit_text)).setText("secret");
        // button1 is the form's positive button, and clicking it submits the user name and
        // password just entered.
        form.findViewById(android.R.id.button1).performClick();
        TextView error = form.findViewById(ViewIds.ade_activation_error_lbl);
        // A refused ID leaves the form open rather than finishing it with a result.
        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, error.getVisibility());
        // The label shows the authentication-failure text resource, not some other error.
        assertEquals(app.getString(StringResources2.ade_activation_auth_error_password_lbl_text), error.getText().toString());
    }
}
