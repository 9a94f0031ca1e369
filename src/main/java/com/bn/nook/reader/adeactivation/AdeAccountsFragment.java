/*
 * A settings screen that lists the ADE accounts known to the reader settings and offers rows to
 * add an account or open a help link. onActivityCreated initializes the accounts and creates the
 * network monitor. Every onResume then starts an AccountLoader, which reads the accounts off the
 * UI thread and rebuilds the account category on it. Tapping the add row opens ADE activation, or
 * the get-connected screen when the monitor reports offline. The info row opens the help link in a
 * viewer, if one can be resolved.
 */
package com.bn.nook.reader.adeactivation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources3.StringResources2;
import app.resources3.StyleResources;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdeAccountsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    /*
     * Ade accounts list
     */
    
    private static final String KEY__ADE_ACCOUNTS_CATEGORY = "ade_accounts_category";
    /**
     * Set in onCreatePreferences; onPostExecute clears and refills it.
     */
    private PreferenceCategory mCategory;

    private static final String KEY__ADD_ADE_USER = "add_ade_user";
    private static final String KEY__ADE_INFORMATION = "learn_more_information";

    /**
     * Stripped from account ids before they are shown as summaries.
     */
    private static final String sAdobeIdPrefix = "urn:uuid:";

    /**
     * Static, so all instances share it; each onActivityCreated replaces it with a monitor bound
     * to the new activity.
     */
    protected static NetworkMonitor mConnectivityWatcher;

    @Override
    public String getFragmentTitle() {
        return getString(StringResources2.settings_adobe_drm_activation);
    }

    public AdeAccountsFragment() {
        super();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume in the fragment lifecycle, so the accounts are initialized before
        // the loader reads them.
        ReaderActivity.getSettings().initAdeAccounts();
        mConnectivityWatcher = new NetworkMonitor(getActivity());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(StyleResources.ade_accounts_settings, rootKey);
        mCategory = (PreferenceCategory) findPreference(KEY__ADE_ACCOUNTS_CATEGORY);

        // Not null-checked, so the preference resource must define the add-user row; the info row
        // is optional.
        Preference addUser = findPreference(KEY__ADD_ADE_USER);
        addUser.setOnPreferenceClickListener(this);

        Preference adeInfoPreference = findPreference(KEY__ADE_INFORMATION);
        if (adeInfoPreference != null) {
            adeInfoPreference.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Returns true only for the info row. The add-user row is acted on but still returns false. If
     * the monitor is null, the device is treated as online and activation is launched.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if(KEY__ADD_ADE_USER.equals(key)) {
            if(mConnectivityWatcher != null && mConnectivityWatcher.isOffline()) {
                CommonLaunchUtils.startGetConnected(getActivity(), getString(StringResources2.settings_adobe_drm_activation));
            } else {
                ReaderUtils.launchAdeActivation(getActivity(), false);
            }
        }
        else if(KEY__ADE_INFORMATION.equals(key)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(StringResources2.ade_accounts_help_link_text)));
            // Starts the viewer only when an activity can handle the link, which avoids
            // ActivityNotFoundException; true is returned either way.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (EpdUtils.isEnabled()) {
            EpdUtils.fullRefresh(getListView(), true);
        }

        // A new task is built on every resume, because an AsyncTask instance can execute only
        // once.
        new AccountLoader().execute();
    }

    /**
     * Load ADE accounts info in the background, then update the display
     */
    private class AccountLoader extends AsyncTask<Void, Void, Map<String, String>> {
        
        public AccountLoader() {
            super();
        }

        /*
         * Build up a map of account names to account ids.
         */
        protected Map<String, String> doInBackground(Void... params) {
            // LinkedHashMap keeps the order the settings returned. A repeated name keeps its first
            // slot but takes the later id.
            Map<String, String> accountMap = new LinkedHashMap<String, String>();
            String[] accountNames = new String[10];
            String[] accountStrings = new String[10];
            // The returned count bounds the loop below and indexes both arrays.
            int accountHighIndex = ReaderActivity.getSettings().getAdeAccounts(accountNames, accountStrings);

            for (int i = 0; i < accountHighIndex; i++) {
                String accountUuid = null;
                // A null account string maps to a null id. Example: "urn:uuid:abc" becomes "abc",
                // while a string without the prefix is kept whole.
                if(accountStrings[i] !=null) {
                    if(accountStrings[i].startsWith(sAdobeIdPrefix)) {
                        accountUuid = accountStrings[i].substring(sAdobeIdPrefix.length());
                    }
                    else {
                        accountUuid = accountStrings[i];
                    }
                }
                accountMap.put(accountNames[i], accountUuid);
            }

            return accountMap;
        }
        
        /**
         * Placeholder row carrying only the no-active-user message as its summary.
         */
        private void addNoAccountsPreference(Context context) {
            Preference noAccountsPreference = new AdeAccountPreference(context);
            noAccountsPreference.setSummary(StringResources2.ade_error_msg_no_active_user);
            mCategory.addPreference(noAccountsPreference);
        }
        
        /*
         * Once the account objects have been loaded, loop through them displaying the user
         * info in a preference.  First remove any existing Preferences, then create new
         * ones for each entry in the map.
         */
        protected void onPostExecute(Map<String, String> accountMap) {
            // The task can finish after the fragment has left its activity, so it stops here
            // rather than touching a detached category.
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                Log.d("AdeAccountsFragment", "onPostExecute: null Activity or Activity is going to finish, return");
                return;
            }
            // Clearing first keeps repeated resumes from stacking duplicate rows.
            mCategory.removeAll();
            int accountMapSize = accountMap.size();

            // If the account map is empty then add no active account message to list.
            if (accountMapSize == 0) {
                addNoAccountsPreference(activity);
            }

            for (String accountName : accountMap.keySet()) {
                // Get the account Uuid...
                String accountUuid = accountMap.get(accountName);
                AdeAccountPreference adeAccount = new AdeAccountPreference(activity);

                // We use the account name as the key to the adeAccount
                adeAccount.setKey(accountName);
                adeAccount.setTitle(accountName);
                adeAccount.setSummary(accountUuid);
                mCategory.addPreference(adeAccount);
            }
        }
    }
}
