/*
 * Hosts the time zone picker under the time zone settings title.
 */
package com.lorvoro.lib.settings;

import androidx.fragment.app.Fragment;

import app.resources4.StringResources;

/**
 *
 * fragment host for the time zone picker
 */
public class EpdZonePickerFragment extends SettingsEpdFragment {

    @Override
    protected int getTitleResourceId() {
        return StringResources.settings_time_zone;
    }

    @Override
    protected Fragment getContentFragment() {
        // Created on the first call and reused on later ones.
        if (mFragment == null) {
            mFragment = new EpdZonePicker();
        }
        return mFragment;
    }
}
