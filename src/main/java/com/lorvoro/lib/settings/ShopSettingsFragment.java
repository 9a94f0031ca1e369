/*
 * Preference screen for shop settings: the purchase password, payment cards, sideload suggestion,
 * and clearing shop search history and recently viewed items. onCreate inflates the XML, wires
 * listeners and removes entries by country of residence. onResume re-syncs the password checkbox
 * and starts two background checks that record whether each history is already empty. Both checks
 * share one loading dialog. It then applies demo-mode and child-profile restrictions. A clear
 * click shows a toast when its flag says the history is empty, or a confirmation dialog otherwise.
 */
package com.lorvoro.lib.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceCategory;

import app.entitlements.ProfileManager;
import app.resources4.StringResources;
import app.resources4.XmlIds;
import app.shop.product.ShopPreferences;
import app.cursor.ShopProviderHelper;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.lib.search.SearchConfig;
import com.lorvoro.lib.search.ShortcutRepository;
import com.lorvoro.lib.shop.PasswordPurchaseActivity;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import hooks.ActivityHooks;

public class ShopSettingsFragment extends BasePreferenceFragment implements OnPreferenceClickListener {

    public static final String KEY_cards_category = "cards_category";
    private static final String CLEAR_SHOP_RECENTLY_VIEWED_PREF = "clear_shop_recently_viewed";
    private static final int CLEAR_RECENTLY_VIEWED_CONFIRM_DIALOG = 2;
    private static final int CLEAR_SHORTCUTS_CONFIRM_DIALOG = 0;
    private static final String KEY_PREF__CLEAR_SHOP_SEARCH = "clear_shop_search";
    private static final String KEY_PREF__CREDIT_CARD = "credit_card";
    private static final String KEY_PREF__GIFT_CARD = "gift_card";
    private static final String KEY_PREF__REDEEM_ACCESS_CODE = "redeem_access_code";
    private static final String KEY_PREF__PAYMENT_METHODS = "payment_methods";
    private static final String KEY_PREF__PASSWORD = "pref_password";
    private static final int REQUEST_PASSWORD_DIALOG = 1;
    private static final String KEY_PREF__SIDELOAD_SUGGESTION = "pref_sideload_suggestion";
    private static final String TAG = "ShopSettingsFragment";

    private CheckBoxPreference mPasswordProtect;
    private Preference mClearRecenlyViewedPreference;

    private Preference mClearShopSearchPreference;
    private LoadingDialog mDialog;
    private CheckSearchHistoryTask mCheckSearchHistoryTask;
    private CheckBrowseHistoryTask mCheckBrowseHistoryTask;
    private Preference mCreditCardPreference;
    private Preference mGiftCardPreference;
    private Preference mRedeemAccessPreference;
    private Preference mPaymentMethodsPreference;
    private Activity mActivity;
    private CheckBoxPreference mSideloadSuggestion;

    /**
     * Set from the search-history check or after the clear broadcast. When true, tapping clear
     * shows the empty-history toast instead of a dialog.
     */
    private boolean mSearchHistoryCleared = false;

    private boolean mBrowserHistoryCleared = false;

    /**
     * This runs after reactToDemoMode in onResume, so for a child profile it overrides any
     * re-enabling done by demo mode.
     */
    private void reactToCurrentProfile() {
        ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(
                getActivity().getContentResolver());
        if (profileInfo.isChild()) {
            mCreditCardPreference.setEnabled(false);
            mGiftCardPreference.setEnabled(false);
            mRedeemAccessPreference.setEnabled(false);
            mPasswordProtect.setEnabled(false);
        }
    }

    /**
     * Outside the US the three separate card entries are removed, leaving the single payment
     * methods entry. In the US only the payment methods entry is removed.
     */
    private void reactToInternationalMode() {
        PreferenceCategory cards = (PreferenceCategory) findPreference(KEY_cards_category);
        if (!DeviceUtils.isCountryOfResidenceUS(getActivity())) {
            cards.removePreference(mCreditCardPreference);
            cards.removePreference(mGiftCardPreference);
            cards.removePreference(mRedeemAccessPreference);
        }else {
            cards.removePreference(mPaymentMethodsPreference);
        }
    }

    private void reactToDemoMode() {
        boolean demoMode = ActivityHooks.isDemoMode(getActivity());
        mPasswordProtect.setEnabled(!demoMode);
        mCreditCardPreference.setEnabled(!demoMode);
        mGiftCardPreference.setEnabled(!demoMode);
        mRedeemAccessPreference.setEnabled(!demoMode);
    }

    /**
     * This only broadcasts the request; the receivers delete the data. The local flag is set right
     * away so the next tap shows the empty-history toast.
     */
    private void deleteSearchHistory() {
        Intent intent = new Intent("com.lorvoro.action.ACTION_SEARCH_HISTORY_CLEARED");
        IntentUtils.sendBroadcast(mActivity, intent);
        mSearchHistoryCleared = true;
    }


    @Override
    public String getFragmentTitle() {
        return getString(StringResources.shop_settings_title_name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves protection unchanged, because the change listener rejected the
        // checkbox flip.
        if (requestCode == REQUEST_PASSWORD_DIALOG && resultCode == Activity.RESULT_OK) {
            togglePreference();

            // The success message is shown only when protection has just been switched on.
            if (!mActivity.isFinishing()&& mPasswordProtect.isChecked()) {
                new NookAlertDialog.Builder(getActivity())
                        .setMessageResource(StringResources.settings_password_protect_message_success)
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                        .show3();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(XmlIds.shop_settings);

        mPasswordProtect =
                (CheckBoxPreference)findPreference(KEY_PREF__PASSWORD);
        mPasswordProtect.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return false; // bubble up to onPreferenceChange
            }
        });
        mPasswordProtect.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            // Returning false rejects the checkbox change. The checkbox state flips only in
            // togglePreference, after the password activity returns RESULT_OK.
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Intent intent = new Intent(getActivity(), PasswordPurchaseActivity.class);
                intent.setAction("com.lorvoro.lib.shop.action.password");
                startActivityForResult(intent, REQUEST_PASSWORD_DIALOG);
                return false;
            }
        });
        mSideloadSuggestion =
                (CheckBoxPreference)findPreference(KEY_PREF__SIDELOAD_SUGGESTION);
        // The sideload suggestion entry is removed when the application lacks feature 39.
        if(mSideloadSuggestion!=null && !NookApplication.hasFeature(39)){
            PreferenceCategory others = (PreferenceCategory) findPreference("others_category");
            others.removePreference(mSideloadSuggestion);
        }
        mClearShopSearchPreference = findPreference(KEY_PREF__CLEAR_SHOP_SEARCH);
        mClearShopSearchPreference.setOnPreferenceClickListener(this);
        mClearRecenlyViewedPreference = findPreference(CLEAR_SHOP_RECENTLY_VIEWED_PREF);
        mClearRecenlyViewedPreference.setOnPreferenceClickListener(this);
        mCreditCardPreference = findPreference(KEY_PREF__CREDIT_CARD);
        mGiftCardPreference = findPreference(KEY_PREF__GIFT_CARD);
        mPaymentMethodsPreference = findPreference(KEY_PREF__PAYMENT_METHODS);
        mRedeemAccessPreference = findPreference(KEY_PREF__REDEEM_ACCESS_CODE);
        // This must come after the four card lookups above, because it removes those preferences
        // from the category.
        reactToInternationalMode();
    }

    /**
     * Left empty because onCreate loads the preferences with addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and both check tasks cancelled before destruction. A cancelled
        // AsyncTask delivers onCancelled instead of onPostExecute, so their result handlers do not
        // run.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mCheckSearchHistoryTask != null) {
            mCheckSearchHistoryTask.cancel(true);
            mCheckSearchHistoryTask = null;
        }
        if (mCheckBrowseHistoryTask != null) {
            mCheckBrowseHistoryTask.cancel(true);
            mCheckBrowseHistoryTask = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true only for the two clear entries. Each passes its cached cleared flag, which
     * decides between toast and dialog.
     */
    public synchronized boolean onPreferenceClick(Preference preference) {
        if (preference == mClearShopSearchPreference) {
            showDialog(CLEAR_SHORTCUTS_CONFIRM_DIALOG, mSearchHistoryCleared);
            return true;
        } else if (preference == mClearRecenlyViewedPreference) {
            showDialog(CLEAR_RECENTLY_VIEWED_CONFIRM_DIALOG, mBrowserHistoryCleared);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPasswordProtect.setChecked(ShopPreferences.isPasswordProtected());
        // Both tasks share mDialog. The first onPreExecute creates it and the second reuses it.
        // The first onPostExecute to finish dismisses it and sets it to null, so the other finds
        // null and skips.
        updateClearShortcutsPreference();
        updateClearRecentlyViewedPreferences();

        reactToDemoMode();
        reactToCurrentProfile();
    }

    /**
     * Inverts the stored flag and keeps the checkbox in step. Stored true, for example, becomes
     * false with the box unchecked.
     */
    private void togglePreference() {
        if (ShopPreferences.isPasswordProtected()) {
            ShopPreferences.setPasswordProtected(false);
            mPasswordProtect.setChecked(false);
        } else {
            ShopPreferences.setPasswordProtected(true);
            mPasswordProtect.setChecked(true);
        }
    }

    private void updateClearRecentlyViewedPreferences() {
        // Cancelling the previous task means only the newest check records a result, since
        // onPostExecute returns early when cancelled.
        if (mCheckBrowseHistoryTask != null) {
            mCheckBrowseHistoryTask.cancel(true);
        }
        mCheckBrowseHistoryTask = new CheckBrowseHistoryTask();
        mCheckBrowseHistoryTask.execute();
    }

    private void updateClearShortcutsPreference() {
        if (mCheckSearchHistoryTask != null) {
            mCheckSearchHistoryTask.cancel(true);
        }
        mCheckSearchHistoryTask = new CheckSearchHistoryTask();
        mCheckSearchHistoryTask.execute();
    }
    private  Activity getFragmentActivity(){
        return mActivity;
    }
    private  LoadingDialog getProgressDialog(){
        return mDialog;
    }
    private  void setSearchHistoryCleared(boolean sc){
         mSearchHistoryCleared =sc;
    }
    private  void setBrowserHistoryCleared(boolean sc){
        mBrowserHistoryCleared =sc;
    }
    private  void setProgressDialog(LoadingDialog ld){
         mDialog =ld;
    }


    /**
     * Nothing is shown while the activity is finishing. A cleared flag shows only a toast.
     */
    public void showDialog(int id, boolean hasHistoryCleared) {
        if(mActivity.isFinishing()) return;
        NookAlertDialog.Builder builder = null;
        if (hasHistoryCleared) {
            SafeToast.makeText(getActivity(), StringResources.settings_empty_history_message, Toast.LENGTH_LONG)
                    .show();
            return;
        } else
            builder = new NookAlertDialog.Builder(getActivity()).setPositiveButton(android.R.string.cancel, null);
        // Id 0 confirms clearing search history and id 2 confirms clearing recently viewed. OK is
        // wired as the negative button and cancel as the positive one.
        switch (id) {
            case CLEAR_SHORTCUTS_CONFIRM_DIALOG:
                builder.setTitle5(StringResources.clear_shop_search_history)
                        .setMessageResource(StringResources.clear_shop_search_dialog_msg)
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            deleteSearchHistory();
                        })
                        .setPositiveButton(android.R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                        })
                .show3();
                break;
            case CLEAR_RECENTLY_VIEWED_CONFIRM_DIALOG:
                builder.setTitle5(StringResources.clear_shop_recently_viewed)
                        .setMessageResource(StringResources.clear_recently_viewed_dialog_msg)
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            // Browse history is deleted on a background thread with its own
                            // progress dialog.
                            new ClearHistoryTask().execute();
                        })
                        .setPositiveButton(android.R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show3();
                break;
            default:
                Log.d(TAG, "unknown dialog" + id);
                break;
        }
    }

    private class CheckBrowseHistoryTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // A shared dialog is created only if none exists, so a second running check reuses the
            // first one's dialog.
            if (getProgressDialog() == null) {
                ShopSettingsFragment.this.setProgressDialog(LoadingDialog.show(getFragmentActivity(), "",
                        getFragmentActivity().getString(StringResources.updating_progress_dialog_msg),
                        true, false));
            }
            if (!getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }


        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // True means browse history exists for the activity's provider.
            return ShopProviderHelper.hasBrowseHistory(getActivity());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "hasBrowseHistory =" + result);
            // On early return the shared dialog stays up until a later task or onDestroy dismisses
            // it.
            if (isCancelled() || getFragmentActivity().isFinishing() || isRemoving()) {
                return;
            }

            if (getProgressDialog() != null) {
                getProgressDialog().dismiss();
                ShopSettingsFragment.this.setProgressDialog(null);
            }

            // The cleared flag is the inverse of hasBrowseHistory. A null result leaves the flag
            // unchanged.
            if (result != null)
                setBrowserHistoryCleared( !result);
        }
    }

    private class CheckSearchHistoryTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Fetched on the UI thread in onPreExecute and read in doInBackground. It stays null if
         * fetching failed.
         */
        ShortcutRepository shortcutRepository;

        @Override
        protected Boolean doInBackground(Void... params) {

            // Any exception, including one caused by a missing repository, yields false. That
            // marks search history as cleared, so a tap shows the empty-history toast.
            try {
                return shortcutRepository.hasShortcuts();
            } catch (Exception e) {
                Log.e(TAG, "Check History from ShortcutRepository failed. " + e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean hasHistory) {
            Log.d(TAG, "hasSearchHistory =" + hasHistory);
            if (isCancelled() || getFragmentActivity(). isFinishing() || isRemoving()) {
                return;
            }

            if (getProgressDialog() != null) {
                getProgressDialog().dismiss();
                setProgressDialog(null);
            }

            if (hasHistory != null)
                setSearchHistoryCleared( !hasHistory);


        }


        @Override
        protected void onPreExecute() {
            if (getProgressDialog() == null) {
                ShopSettingsFragment.this.setProgressDialog(LoadingDialog.show(ShopSettingsFragment.this.getFragmentActivity(), "",
                        getFragmentActivity().getString(StringResources.updating_progress_dialog_msg),
                        true, false));
            }
            if (!getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }

            try {
                shortcutRepository = SearchConfig.getInstance(getActivity()).getShortcutRepository();
            } catch (Exception e) {
                Log.e(TAG, "Get ShortcutRepository failed. " + e);
            }

        }
    }

    private class ClearHistoryTask extends AsyncTask<Void, Void, Void> {

        /**
         * Kept separate from the shared mDialog, so the check tasks never dismiss it.
         */
        private LoadingDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            ShopProviderHelper.deleteBrowseHistoryForCurrentProfile(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After deletion the flag is set so the next tap on clear recently viewed shows the
            // empty-history toast.
            progressDialog.dismiss();
            ShopSettingsFragment.this.setBrowserHistoryCleared(true);
        }


        @Override
        protected void onPreExecute() {
            progressDialog = LoadingDialog.show(getFragmentActivity(), "",
                    "Processing. Please wait...", true, false);
        }
    }


}
