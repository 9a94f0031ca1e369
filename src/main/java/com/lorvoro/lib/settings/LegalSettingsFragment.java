/*
 * Lists legal documents as preferences loaded from an XML resource and opens the matching document
 * when one is tapped. onCreate reads features 14, 15 and 32 from NookApplication and uses them to
 * remove the license entry, retitle the device terms entry and decide which entries get this
 * fragment as click listener. onPreferenceClick maps the clicked key to a LegalTerm and launches
 * it. The same flags steer both methods, so they must change together. Each resume also records a
 * screen view with AnalyticsManager.
 */
package com.lorvoro.lib.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.resources4.StringResources;
import app.resources4.XmlIds;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.app.NookApplication;
import com.bn.nook.util.LegalTerm;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

/**
 * Fragment class listing the legal terms.
 */
public class LegalSettingsFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener {

    private static final String TAG = "LegalSettingsFragment";

    private boolean mShowAppsLegal;
    private boolean mShowAdditionalAppsLegal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialize
        super.onCreate(savedInstanceState);

        // Load the settings from an XML resource and show them.
        addPreferencesFromResource(XmlIds.legal_settings);

        // Both flags are read once here; onPreferenceClick relies on these stored values.
        mShowAppsLegal = NookApplication.hasFeature(14);
        mShowAdditionalAppsLegal = NookApplication.hasFeature(15);
        Log.d(TAG, "mShowAdditionalAppsLegal = "
                + mShowAdditionalAppsLegal);

        final PreferenceGroup ps = getPreferenceScreen();
        // findPreference results are used without null checks, so each of these keys must exist in
        // the XML resource.
        final Preference endUserLicense
                = findPreference(getString(StringResources.key_end_user_license_agreement));
        // With feature 14 on and 15 off the license entry is removed from the screen; in every
        // other combination it stays and gets a listener.
        if (!mShowAdditionalAppsLegal && mShowAppsLegal) {
            ps.removePreference(endUserLicense);
        } else {
            endUserLicense.setOnPreferenceClickListener(this);
        }

        final Preference deviceTerms
                = findPreference(getString(StringResources.key_device_terms));
        deviceTerms.setOnPreferenceClickListener(this);
        // With feature 14 on, the device terms entry is titled, and in onPreferenceClick opens, as
        // the end user license agreement.
        if (mShowAppsLegal) {
            deviceTerms.setTitle(getResources().getString(
                    StringResources.terms_name_end_user_license_agreement));
        }

        final Preference digitalContentTermsSale
                = findPreference(getString(StringResources.key_digital_content_terms_sale));
        digitalContentTermsSale.setOnPreferenceClickListener(this);

        final Preference termsAndConditionsOfUse
                = findPreference(getString(StringResources.key_terms_and_conditions_of_use));
        termsAndConditionsOfUse.setOnPreferenceClickListener(this);

        final Preference membershipTermsAndConditions
                = findPreference(getString(StringResources.key_membership_terms_and_conditions));
        membershipTermsAndConditions.setOnPreferenceClickListener(this);

        final Preference privateyPolicy
                = findPreference(getString(StringResources.key_privacy_policy));
        privateyPolicy.setOnPreferenceClickListener(this);

        // Without feature 32 the platform open source entry gets no listener here, so taps on it
        // do not reach onPreferenceClick.
        if (NookApplication.hasFeature(32)) {
            final Preference platformOpenSource
                    = findPreference(getString(StringResources.key_platform_open_source));
            platformOpenSource.setOnPreferenceClickListener(this);
        }

        final Preference appsOpenSource
                = findPreference(getString(StringResources.key_apps_open_source));
        appsOpenSource.setOnPreferenceClickListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences are added in onCreate
    }

    @Override
    public String getFragmentTitle(){
        return getString(StringResources.legal_information);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        Log.d(TAG, "key = " + key);
        // Keys are matched against strings resolved from resources; TextUtils.equals also accepts
        // a preference with no key.
        if (TextUtils.equals(getString(
                StringResources.key_end_user_license_agreement), key)) {
            // Same condition under which onCreate removed this entry and set no listener.
            if (!mShowAdditionalAppsLegal && mShowAppsLegal) {
                // do nothing
            } else {
                LegalTerm.launchLegalTerms(getActivity(), LegalTerm.EndUserLicenseAgreement);
            }

        } else if (TextUtils.equals(
                getString(StringResources.key_device_terms), key)) {
            // Feature 14 turns device terms into the license agreement, matching the title set in
            // onCreate.
            if (mShowAppsLegal) {
                LegalTerm.launchLegalTerms(getActivity(), LegalTerm.EndUserLicenseAgreement);
            } else {
                LegalTerm.launchLegalTerms(getActivity(), LegalTerm.DeviceTerms);
            }

        } else if (TextUtils.equals(
                getString(StringResources.key_digital_content_terms_sale), key)) {
            LegalTerm.launchLegalTerms(getActivity(), LegalTerm.DigitalContentTermsOfSale);

        } else if (TextUtils.equals(
                getString(StringResources.key_terms_and_conditions_of_use), key)) {
            LegalTerm.launchLegalTerms(getActivity(), LegalTerm.TermsAndConditionsOfUse);

        } else if (TextUtils.equals(
                getString(StringResources.key_membership_terms_and_conditions), key)) {
            LegalTerm.launchLegalTerms(getActivity(), LegalTerm.MembershipTermsAndConditions);

        } else if (TextUtils.equals(
                getString(StringResources.key_privacy_policy), key)) {
            LegalTerm.launchLegalTerms(getActivity(), LegalTerm.PrivacyPolicy);

        } else if (TextUtils.equals(
                getString(StringResources.key_platform_open_source), key)) {
            LegalTerm.launchLegalTerms(getActivity(), LegalTerm.PlatformOpenSource);

        } else if (TextUtils.equals(
                getString(StringResources.key_apps_open_source), key)) {
            LegalTerm.launchLegalTerms(getActivity(), LegalTerm.NookOpenSource);
        }

        // Returning false reports the click as not consumed, so the preference framework continues
        // its own handling after whichever branch ran.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        final FragmentActivity activity = getActivity();

        // Tagged on every resume, so coming back to this screen counts again.
        AnalyticsManager.getInstance().tagScreen(activity, AnalyticsTypes.ScreenType.LEGAL_SELECT);
    }
}
