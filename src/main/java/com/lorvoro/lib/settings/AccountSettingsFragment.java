/*
 * Shows account settings built from an XML preference resource and fills the email, owner name and
 * country summaries from the authenticated device user on a background task. Once the activity
 * exists the screen is rebuilt, the email row gets a click handler, and preferences for features
 * the application lacks are removed. On the email row, a tap that the multi-tap detector reports
 * as complete rebuilds the screen and reloads the summaries. Any other tap opens the account page
 * in a browser on non-EPD hardware.
 */
package com.lorvoro.lib.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;

import app.input.MultiTapDetector;
import app.resources4.ColorRes;
import app.resources4.StringResources;
import app.resources4.XmlIds;

import auth.AuthenticationManager;
import auth.UserData;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.app.NookApplication;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.entitlements.ProfileManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountSettingsFragment extends BasePreferenceFragment {
    private static final String KEY__cor = "cor";
    private static final String KEY__email_address = "email_address";
    private static final String KEY__facebook_account = "facebook_account";
    private static final String KEY__user_owner = "user_owner";
    private MultiTapDetector multiClickListener = new MultiTapDetector(5);

    /**
     * Builds the summary strings in doInBackground and binds them to preferences in onPostExecute
     * on the UI thread.
     */
    private class LoadSummariesTask extends AsyncTask<Void, Void, Map<String, String>> {
        private LoadSummariesTask() {
        }

        @Override
        protected Map<String, String> doInBackground(Void... arg0) {
            Map<String, String> summaries = null;
            Activity activity = getActivity();
            try {
                // With no live activity the map stays null and onPostExecute binds nothing; any
                // exception from the user lookup gives the same null result.
                if (!(activity == null || activity.isFinishing())) {
                    summaries = new LinkedHashMap();
                    UserData userInfo = AuthenticationManager.create(getActivity()).getDevice();
                    summaries.put("email_address", AccountSettingsFragment.this.getAccountSummary(userInfo.getEmail()));
                    summaries.put("user_owner", userInfo.getFirstName() + " " + userInfo.getLastName());
                    summaries.put("cor", DeviceUtils.getCountryOfResidence(getActivity()));
                }
            } catch (Exception authEx) {
                summaries = null;
            }
            return summaries;
        }

        @Override
        protected void onPostExecute(Map<String, String> summaries) {
            if (summaries != null) {
                bindSummary(summaries, "email_address");
                bindSummary(summaries, "user_owner");
                bindSummary(summaries, "cor");
            }
        }

        @Override
        protected void onCancelled(Map<String, String> result) {
            super.onCancelled(result);
            if (result != null) {
                // A map produced before cancellation is emptied, since it will never be bound.
                result.clear();
            }
        }

        private void bindSummary(Map<String, String> summaries, String key) {
            Preference pref = findPreference(key);
            if (pref != null) {
                // EPD hardware and every key other than the email get the plain string; only the
                // email row on other hardware is coloured.
                if (DeviceUtils.isHardwareEpd() || !pref.getKey().equals("email_address")) {
                    pref.setSummary((CharSequence) summaries.get(key));
                    return;
                }
                String prefStr = (String) summaries.get(key);
                SpannableString spnbl = new SpannableString(prefStr);
                // Colours six characters ending one before the end; e.g. for a 20-character
                // summary the span covers indices 13 to 18, as the end index is exclusive.
                spnbl.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.barnesnoble_blue)), spnbl.length() - 7, spnbl.length() - 1, 0);
                pref.setSummary(spnbl);
            }
        }
    }

    private String getAccountSummary(String accountId) {
        if (EpdUtils.isEnabled()) {
            // The hint goes on a second line only when EPD mode is off.
            return accountId;
        }
        return accountId + "\n" + getString(StringResources.email_change_hint);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(XmlIds.account_settings, rootKey);
    }

    private void readPreferencesFromXmlAndLoadAsync() {
        // Clearing first lets this method run again from the click handler without duplicating
        // preferences added by onCreatePreferences or an earlier call.
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().removeAll();
        }
        addPreferencesFromResource(XmlIds.account_settings);
        Preference pref = findPreference("email_address");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false leaves the click unhandled in EPD mode.
                    if (EpdUtils.isEnabled()) {
                        return false;
                    }
                    if (AccountSettingsFragment.this.multiClickListener.registerTap()) {
                        AccountSettingsFragment.this.readPreferencesFromXmlAndLoadAsync();
                    } else if (!DeviceUtils.isHardwareEpd()) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("https://m.bookstore.example/account/"));
                        // The browser is started only if some activity can handle the VIEW intent,
                        // so a device without one does nothing instead of throwing
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(AccountSettingsFragment.this.getActivity().getPackageManager()) != null) {
                            AccountSettingsFragment.this.startActivity(intent);
                        }
                    }
                    return true;
                }
            });
        }
        ProfileManager.ProfileInfo info = ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver());
        if (info.isPrimary()) {
            NookApplication.hasFeature(6);
        }
        // Summaries are loaded again after each rebuild, since the freshly added preferences need
        // them bound again.
        reloadSummaries();
    }

    @Override
    public String getFragmentTitle() {
        return getString(StringResources.account_settings_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rebuild has to come before the removals below, because it re-adds every preference
        // from XML.
        readPreferencesFromXmlAndLoadAsync();
        Preference adePref = findPreference("pref_ade_activation");
        if (!(adePref == null || NookApplication.hasFeature(17))) {
            getPreferenceScreen().removePreference(adePref);
        }
        Preference socialPref = findPreference(KEY__facebook_account);
        if (!(socialPref == null || NookApplication.hasFeature(11))) {
            getPreferenceScreen().removePreference(socialPref);
        }
    }

    private void reloadSummaries() {
        // A new task is created on each call, as an AsyncTask instance can execute only once.
        new LoadSummariesTask().execute(new Void[0]);
    }
}
