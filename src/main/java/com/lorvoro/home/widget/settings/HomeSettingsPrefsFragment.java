/*
 * Builds the home settings screen for the current profile. onCreate points the preference manager
 * at the profile's HomeSettings file, loads the XML, drops rows for unsupported features, and
 * fills two static lookup maps that turn stored issue and download values into summary text. While
 * resumed, the fragment listens for preference changes, refreshes the matching summary, keeps the
 * downloads row in step with the my-files checkbox, and broadcasts a change action. When no
 * profile is found, nothing is loaded and mSettings stays null, which the pause and resume
 * handlers check.
 */
package com.lorvoro.home.widget.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;

import app.resources4.StringResources;
import app.resources4.XmlIds;

import app.home.HomeSettings;

import com.bn.nook.util.IntentUtils;
import com.lorvoro.view.SafeToast;

import app.resources4.ArrayRes2;

import java.util.TreeMap;

public class HomeSettingsPrefsFragment extends BasePreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "HomeSettingsPrefsFragment";

	/**
	 * Static, so shared by all instances; keyed by the entry-value strings and refilled on each
	 * onCreate, with the same keys overwritten.
	 */
	private static TreeMap<CharSequence, CharSequence> sIssuesEntryValuesMap = new TreeMap<CharSequence, CharSequence>();
	private static TreeMap<CharSequence, CharSequence> sDownloadsEntryValuesMap = new TreeMap<CharSequence, CharSequence>();

	/**
	 * Null when onCreate found no profile.
	 */
	private HomeSettings mSettings;
	private ListPreference mNewspaperIssues;
	private ListPreference mMagazineIssues;
	private ListPreference mCatalogIssues;
	private ListPreference mDownloadsIssues;

	/**
	 * Mirrors the custom_type_myfiles checkbox onto the downloads row: checked means enabled and
	 * checked, and unchecked means disabled and unchecked. The cast needs the downloads preference
	 * to be a NookListWithCheckBoxAndSettingsPreference.
	 */
	private void checkDownloadsIssueState() {
		if (mDownloadsIssues == null) return;
		CheckBoxPreference customMyfiles = (CheckBoxPreference) findPreference("custom_type_myfiles");
		if (!customMyfiles.isChecked()) {
			mDownloadsIssues.setEnabled(false);
			NookListWithCheckBoxAndSettingsPreference downloads = (NookListWithCheckBoxAndSettingsPreference) mDownloadsIssues;
			downloads.setChecked(false);
		} else {
			mDownloadsIssues.setEnabled(true);
			NookListWithCheckBoxAndSettingsPreference downloads = (NookListWithCheckBoxAndSettingsPreference) mDownloadsIssues;
			downloads.setChecked(true);
		}
	}

	private void setDownloadSummary(Preference preference, String key) {
		setSummary(preference, key, sDownloadsEntryValuesMap);
	}

	private void setIssueSummary(Preference preference, String key) {
		setSummary(preference, key, sIssuesEntryValuesMap);
	}

	/**
	 * A stored value with no map entry yields a null summary, clearing the text.
	 */
	private void setSummary(Preference preference, String key, TreeMap<CharSequence, CharSequence> valueMap) {
		CharSequence summary = valueMap.get(key);
		preference.setSummary(summary);
	}

	@Override
	public String getFragmentTitle() {
		return getString(StringResources.settings_header_label);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    final Activity activity = getActivity();
	    final ContentResolver cr = activity.getContentResolver();
		ProfileManager.ProfileInfo info = ProfileManager.getCurrentProfileInfo2(cr);
		long profileId = info.getProfileId();
        // Returns before any preferences are added, so the screen stays empty.
        if (profileId == 0) {
        	Log.e(TAG, "Profile id == 0, no HomeSettings object is created");
        	SafeToast.makeText(activity, "No profile found",
        			0);
    		return;
        }
		profileId = info.getProfileId();
	    mSettings = new HomeSettings(NookApplication.getContext(), profileId);
		// Must run before addPreferencesFromResource so the inflated preferences read and write
		// the profile's own preferences file.
		getPreferenceManager().setSharedPreferencesName(mSettings.getPrefsName());
		addPreferencesFromResource(XmlIds.nookhome_settings);
		Resources resources = getResources();
		if (!NookApplication.hasFeature(65)) {
		    // Remove Audiobooks if the feature is missing
		    final Preference audiobooksPref = findPreference("custom_type_audiobooks");
		    if (audiobooksPref != null) {
		        getPreferenceScreen().removePreference(audiobooksPref);
		    }
		}
		
		if (!NookApplication.hasFeature(1)) {
            // Remove Apps if the feature is missing
            Preference appsPref = findPreference("custom_type_apps");
            if (appsPref != null) {
            	getPreferenceScreen().removePreference(appsPref);
            }
        }
		
		if (!NookApplication.hasFeature(3)) {
            // Remove Comics if the feature is missing
            Preference comicsPref = findPreference("show_comics");
            if (comicsPref != null) {
            	getPreferenceScreen().removePreference(comicsPref);
            }
        }
		
		if (!NookApplication.hasFeature(60)) {
            // Remove Kids if it's not supported.
            Preference kidsPref = findPreference("show_kids");
            if (kidsPref != null) {
            	getPreferenceScreen().removePreference(kidsPref);
            }
        }

		mNewspaperIssues = (ListPreference) findPreference("issues_news");

		mMagazineIssues = (ListPreference) findPreference("issues_mags");

		mCatalogIssues = (ListPreference) findPreference("issues_cats");

		mDownloadsIssues = (ListPreference) findPreference("downloads");
		
		// Nulling the field makes the summary code below skip the removed row.
		if (!NookApplication.hasFeature(61) && mCatalogIssues != null) {
            // remove catalogs for feature
			getPreferenceScreen().removePreference(mCatalogIssues);
			mCatalogIssues = null;
		}

		// The downloads row is also dropped on any release newer than Android 10 (SDK above Q),
		// regardless of the feature.
		if (!NookApplication.hasFeature(62)
			|| android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q ) {
            // remove downloads for feature or newer Android versions
			if (mDownloadsIssues != null) {
				getPreferenceScreen().removePreference(mDownloadsIssues);
				mDownloadsIssues = null;
			}
		}
		
		CharSequence[] entries = resources.getTextArray(ArrayRes2.settings_issues_entries);
		CharSequence[] downloadsEntries = resources.getTextArray(ArrayRes2.settings_downloads_entries);
		CharSequence[] values = resources.getTextArray(ArrayRes2.settings_issues_entry_values);

		// Builds the value-to-label maps by index, so both entry arrays must be at least as long
		// as the values array. For example, values[0] maps to entries[0] in the issues map and to
		// downloadsEntries[0] in the downloads map.
		int n = values.length;
		for (int i = 0; i != n; i++) {
			sIssuesEntryValuesMap.put(values[i], entries[i]);
			sDownloadsEntryValuesMap.put(values[i], downloadsEntries[i]);
		}

		setIssueSummary(mNewspaperIssues, mSettings.getNewspapersValue());
		setIssueSummary(mMagazineIssues, mSettings.getMagazinesValue());
		if (mDownloadsIssues != null) {
			setDownloadSummary(mDownloadsIssues, mSettings.getDownloadsValue());
			// Runs after the summary so the row's enabled and checked state matches the my-files
			// checkbox at load time.
			checkDownloadsIssueState();
		}
		if (mCatalogIssues != null) {
			setIssueSummary(mCatalogIssues, mSettings.getIssueCatsValue());
		}
	}

	/**
	 * Left empty because preferences are loaded in onCreate instead.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onPause() {
		// Unregisters before super.onPause, pairing with the registration in onResume so changes
		// are only handled while resumed.
		if (mSettings != null) {
			mSettings.unregisterListener(this);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mSettings != null) {
			mSettings.registerListener(this);
		}

		// Verify the content view is ready
		View container = getView();
		// Throws if the fragment has no view by the time it resumes.
		if (container == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		// With the downloads row present and read-storage permission granted, each resume resets
		// its value to "0".
		if (mDownloadsIssues != null && NookSystemUtils.hasStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE))
		{
			((ListPreference)mDownloadsIssues).setValue("0");
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The summary is always read back from mSettings rather than from the sharedPreferences
		// argument.
		if (key.equals("issues_news")) {
			setIssueSummary(mNewspaperIssues, mSettings.getNewspapersValue());
		} else if (key.equals("issues_mags")) {
			setIssueSummary(mMagazineIssues, mSettings.getMagazinesValue());
		} else if (key.equals("downloads")) {
			setDownloadSummary(mDownloadsIssues, mSettings
					.getDownloadsValue());
            // Any downloads value other than "0", with read-storage permission granted, launches
            // the "launch_sd_card" activity.
            if (!mSettings.getDownloadsValue().equals("0")
                    && NookSystemUtils.hasStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                IntentUtils.launchActivity(getContext(), null, "launch_sd_card");
            }
		} else if (key.equals("issues_cats")) {
			setIssueSummary(mCatalogIssues,
					mSettings.getIssueCatsValue());
		} else if (key.equals("custom_type_myfiles")) {
			checkDownloadsIssueState();
		}
		// Broadcast for every changed key, including ones not handled above.
		Intent intent = new Intent();
		intent.setAction("com.lorvoro.home.widget.ACTION_SHARE_PREFERENCE_CHANGE");
		IntentUtils.broadcastPreferenceChange(getActivity(), intent);
	}
}
