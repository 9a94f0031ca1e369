/*
 * Hosts the locale picker in the shared e-paper settings screen: the content fragment is created
 * on first request, reused from mFragment, and shown under the language title.
 */
package com.lorvoro.lib.settings;

import androidx.fragment.app.Fragment;

import app.resources4.StringResources;

public class EpdLocalePickerFragment extends SettingsEpdFragment {

    @Override
    protected Fragment getContentFragment() {
        if (mFragment == null) {
            mFragment = new EpdLocalePicker();
        }
        return mFragment;
    }

    @Override
    protected int getTitleResourceId() {
        return StringResources.oobe_language_text;
    }
}
