/*
 * Lets the user pick the dark-mode setting with three radio preferences: follow device, always on
 * and always off. The fragment makes them act as one group by remembering the checked one. Each
 * click unchecks the previous preference, checks the clicked one, stores the matching
 * AppCompatDelegate night mode through DeviceUtils, and applies that stored mode app-wide.
 */
package com.lorvoro.lib.settings;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.util.DeviceUtils;

import app.resources4.StringResources;
import app.resources4.XmlIds;

public class DarkModeSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private static final String TAG = "DarkModeSettingsFragment";

    private RadioButtonPreference mUseDeviceSettingsPref;
    private RadioButtonPreference mAlwaysOnPref;
    private RadioButtonPreference mAlwaysOffPref;
    /**
     * The preference checked now; it is null until setInitialCheckedState matches a stored mode.
     */
    private RadioButtonPreference mCurCheckedPreference = null;

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(XmlIds.darkmode_settings, rootKey);
        mUseDeviceSettingsPref = findPreference(getString(StringResources.pref_key_dark_mode_use_device_setting));
        if (mUseDeviceSettingsPref != null) {
            mUseDeviceSettingsPref.setOnPreferenceClickListener(this);
        }

        mAlwaysOnPref = findPreference(getString(StringResources.pref_key_dark_mode_always_on));
        if (mAlwaysOnPref != null) {
            mAlwaysOnPref.setOnPreferenceClickListener(this);
        }

        mAlwaysOffPref = findPreference(getString(StringResources.pref_key_dark_mode_always_off));
        if (mAlwaysOffPref != null) {
            mAlwaysOffPref.setOnPreferenceClickListener(this);
        }

        // Runs after all lookups, and it dereferences all three preferences without null checks,
        // so the XML must define every key.
        setInitialCheckedState();
    }

    @Override
    public String getFragmentTitle() {
        return getString(StringResources.settings_title_dark_mode);
    }

    /**
     * Maps the preference key to a night-mode constant and saves it. It then applies the value
     * read back from DeviceUtils, so the app uses whatever was stored. An unknown key stores
     * nothing and re-applies the previous mode.
     */
    private void setDarkModePref(RadioButtonPreference r) {
        String key = r.getKey();
        if (key.equals(getString(StringResources.pref_key_dark_mode_use_device_setting))) {
            DeviceUtils.setDarkModeSetting(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (key.equals(getString(StringResources.pref_key_dark_mode_always_on))) {
            DeviceUtils.setDarkModeSetting(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (key.equals(getString(StringResources.pref_key_dark_mode_always_off))) {
            DeviceUtils.setDarkModeSetting(AppCompatDelegate.MODE_NIGHT_NO);
        }

        AppCompatDelegate.setDefaultNightMode(DeviceUtils.getDarkModeSetting());
    }

    private void setInitialCheckedState() {
        // A stored mode outside the three cases leaves every radio unchecked and
        // mCurCheckedPreference null.
        switch (DeviceUtils.getDarkModeSetting()) {
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                mUseDeviceSettingsPref.setChecked(true);
                mAlwaysOnPref.setChecked(false);
                mAlwaysOffPref.setChecked(false);
                mCurCheckedPreference = mUseDeviceSettingsPref;
                break;
            case AppCompatDelegate.MODE_NIGHT_NO:
                mUseDeviceSettingsPref.setChecked(false);
                mAlwaysOnPref.setChecked(false);
                mAlwaysOffPref.setChecked(true);
                mCurCheckedPreference = mAlwaysOffPref;
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                mUseDeviceSettingsPref.setChecked(false);
                mAlwaysOnPref.setChecked(true);
                mAlwaysOffPref.setChecked(false);
                mCurCheckedPreference = mAlwaysOnPref;
                break;
        }
    }

    /**
     * Clicking the already-checked radio unchecks it and checks it again at once, which re-applies
     * the same mode.
     */
    private void updateCheckedButtonState(RadioButtonPreference r) {
        if (mCurCheckedPreference != null) {
            mCurCheckedPreference.setChecked(false);
        }

        r.setChecked(true);
        setDarkModePref(r);
        mCurCheckedPreference = r;
    }

    @Override
    public boolean onPreferenceClick(@NonNull Preference preference) {
        if (preference instanceof RadioButtonPreference) {
            updateCheckedButtonState((RadioButtonPreference)preference);
        }
        // Always reports the click as handled, even for a preference that is not a
        // RadioButtonPreference.
        return true;
    }
}
