/*
 * Builds the app settings preference screen and keeps parts of it in step with device state,
 * feature flags and the active profile. onCreate starts an asynchronous cloud service connection.
 * When it connects on a device with purchases disabled, subscription details may be refreshed, and
 * the response is stored through SubscriptionUtil. onCreatePreferences wires listeners and removes
 * preferences that do not apply. onResume reapplies visibility and syncs the read-in-store switch
 * and the dark mode summary. The cloud client is released on destroy or disconnect.
 */
package com.lorvoro.lib.settings;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import app.cloud2.FailureResult;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import app.credit.CreditSubscriptionCommand;
import app.entitlements.ProfileManager;
import app.resources4.StringResources;
import app.resources4.XmlIds;
import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.app.InStoreNetworkManager;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.AccessibilityUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LegalTerm;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.inbox.PushNotificationUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

public class SettingsFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener,
        BnCloudRequestClient.ServiceListener, CreditSubscriptionCommand.RequestCallback {
    private static final String TAG = "SettingsFragment";

    private BnCloudRequestClient cloudRequestService;
    private Preference sendFeedbackPreference;
    private SwitchPreferenceCompat readInStorePreference;
    private InStoreNetworkManager readInStoreHelper;
    private HighlightedPreference highlightedPreference;
    private HighlightedPreference darkModePreference;
    /**
     * Key of a highlight requested while the fragment was not visible and the preference was not
     * found. It is replayed at the end of onCreatePreferences.
     */
    private String pendingHighlightKey;

    /**
     * Runs on every resume, so removals and re-additions follow changes in provisioning and in the
     * current profile.
     */
    private void updatePreferenceVisibility() {
        final boolean deviceProvisioned = NookSystemUtils.isDeviceProvisioned(getActivity());

        Preference shopPreference = findPreference("shop");
        Preference socialPreference = findPreference("social_settings");

        if(shopPreference != null) {
            shopPreference.setEnabled(deviceProvisioned);
        }

        if(!NookApplication.hasFeature(11)) {
            if(socialPreference != null) {
                PreferenceGroup root = getPreferenceScreen();
                Preference socialCategory = findPreference("social_category");
                // The whole social category is removed, not just the social preference.
                root.removePreference(socialCategory);
            }
        } else {
            if(socialPreference != null) {
                socialPreference.setEnabled(deviceProvisioned);
            }
        }

        Preference contactPreference = findPreference("send_feedback");

        // The feedback entry is removed for child profiles. For other profiles, the instance
        // cached in onCreatePreferences is added back if it is missing.
        if(ProfileManager.isCurrentChildProfile(getActivity())) {
            if(contactPreference != null) {
                PreferenceCategory aboutPreferenceCategory = (PreferenceCategory) findPreference("about_category");
                aboutPreferenceCategory.removePreference(sendFeedbackPreference);
            }
        } else {
            if(contactPreference == null) {
                PreferenceCategory aboutPreferenceCategory = (PreferenceCategory) findPreference("about_category");
                aboutPreferenceCategory.addPreference(sendFeedbackPreference);
            }
        }
    }

    /**
     * Any setting other than always off or always on, including follow system, keeps the default
     * device setting summary.
     */
    private void updateDarkModeSummary() {
        int darkMode = DeviceUtils.getDarkModeSetting();
        String summary = getString(StringResources.pref_title_dark_mode_use_device_setting);

        switch (darkMode) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                summary = getString(StringResources.pref_title_dark_mode_always_off);
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                summary = getString(StringResources.pref_title_dark_mode_always_on);
                break;
            default:
                break;
        }

        darkModePreference.setSummary(summary);
    }

    /**
     * The reference is cleared in finally, so a failing release still drops the client.
     */
    private void release() {
        if(cloudRequestService != null) {
            try {
                cloudRequestService.release();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                cloudRequestService = null;
            }
        }
    }

    public void refreshSubscriptionIfStale() {
        FragmentActivity activity = getActivity();

        if(activity == null) {
            return;
        }

        SubscriptionDetails details = SubscriptionUtil.getSubscriptionDetails(activity);
        // 3600000 ms is one hour. A fetchedAt of 0 means the details were never fetched.
        long expiresAt = System.currentTimeMillis() - 3600000;

        if(details.getFetchedAt() == 0 || details.getFetchedAt() >= expiresAt) {
            new CreditSubscriptionCommand(cloudRequestService, this).execute5();
        }
    }

    /**
     * The previous highlight is cleared first, so at most one preference is highlighted.
     * preference must not be null.
     */
    public void highlightPreference(HighlightedPreference preference) {
        if(highlightedPreference != null) {
            highlightedPreference.setHighlighted(false);
        }

        highlightedPreference = preference;
        highlightedPreference.setHighlighted(true);
    }

    public void highlightPreferenceByKey(String key) {
        Preference preference = findPreference(key);

        // Only HighlightedPreference entries can be highlighted. Others are ignored unless the
        // fragment is not visible, in which case the key is kept for later.
        if(preference instanceof HighlightedPreference) {
            highlightPreference((HighlightedPreference) preference);
        } else {
            if (!isVisible()) {
                pendingHighlightKey = key;
            }
        }
    }

    @Override
    public String getFragmentTitle() {
        return getString(StringResources.app_settings);
    }

    @Override
    public void handleCreditSubscriptionDetailsError(FailureResult failureResult) {
        Log.e(TAG, "handleCreditSubscriptionDetailsError: " + failureResult);
    }

    @Override
    public void handleCreditSubscriptionDetailsResponse(GpbAccount.CreditSubscriptionResponseV1 creditSubscriptionResponseV1) {
        FragmentActivity context = getActivity();

        if(context == null) {
            return;
        }

        SubscriptionDetails details = SubscriptionUtil.getSubscriptionDetails(context);

        // ACTIVE applies the full response. INACTIVE records the expiry, stamped with the current
        // time. Any other status leaves the details as they were, but they are still saved below.
        if("ACTIVE".equals(creditSubscriptionResponseV1.getSubscriptionStatus())) {
            details.applyResponse(creditSubscriptionResponseV1);
        } else if("INACTIVE".equals(creditSubscriptionResponseV1.getSubscriptionStatus())) {
            details.updateWithExpiry(creditSubscriptionResponseV1.getSubscriptionStatus(), creditSubscriptionResponseV1.getTotalAvailableCredit(), creditSubscriptionResponseV1.getCanceledSubscriptionDate(), System.currentTimeMillis(), creditSubscriptionResponseV1.getExpiryDays());
        }

        SubscriptionUtil.setSubscriptionDetails(context, details);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readInStoreHelper = new InStoreNetworkManager(getActivity());
        try {
            // The client arrives later in onServiceConnectedBnCloudRequestSvc. If the connection
            // fails, it is only logged.
            BnCloudRequestClient.connect(getActivity(), this);
            Log.d(TAG, "onCreate: Made Request to BnCloudRequestSvcManager");
        } catch (BnCloudServiceException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(XmlIds.app_settings, rootKey);

        Preference faqPref = findPreference("faq");
        if (faqPref != null) {
            faqPref.setOnPreferenceClickListener(this);
        }

        Preference accTutPref = findPreference("accessibility_tutorial");
        if (accTutPref != null) {
            accTutPref.setOnPreferenceClickListener(this);
            PreferenceGroup settingsMain = (PreferenceGroup) findPreference("settings_main");
            if (settingsMain != null && !AccessibilityUtils.isAccessibilityEnabled(getActivity())) {
                settingsMain.removePreference(accTutPref);
            }
        }

        readInStorePreference = findPreference("read_in_store");
        if (readInStorePreference != null) {
            readInStorePreference.setOnPreferenceChangeListener(this);
            // The read-in-store switch is removed unless feature 10 is present and feature 4 is
            // absent. onResume syncs it only under the opposite condition.
            if (NookApplication.hasFeature(4) || !NookApplication.hasFeature(10)) {
                PreferenceGroup category = (PreferenceGroup) findPreference("application_category");
                if (category != null) {
                    category.removePreference(readInStorePreference);
                }
            }
        }

        sendFeedbackPreference = findPreference("send_feedback");

        // The pending highlight is replayed now that the preferences exist.
        if (pendingHighlightKey != null) {
            highlightPreferenceByKey(pendingHighlightKey);
            pendingHighlightKey = null;
        }

        darkModePreference = (HighlightedPreference) findPreference("pref_key_dark_mode_setting");
    }

    public void onDestroy() {
        super.onDestroy();
        release();
    }

    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // The cast assumes that both handled keys are switch preferences with Boolean values.
        Boolean enabled = (Boolean) newValue;
        Log.d(TAG, "onPreferenceChange : " + enabled);
        String key = pref.getKey();
        if (TextUtils.equals("notifications", key)) {
            PushNotificationUtils.setPushEnabled(getActivity(), enabled);
        } else if (TextUtils.equals("read_in_store", key)) {
            // Turning the switch on either starts the in-store service or adds a network
            // suggestion, depending on isAttWifi. Both happen only when canEnableReadInStore
            // allows it. Turning it off removes the network and clears the stored setting.
            if (enabled) {
                if (IntentUtils.canEnableReadInStore(getActivity())) {
                    if (NookSystemUtils.isAttWifi(getActivity())) {
                        NookSystemUtils.startInStoreService(getActivity());
                    } else {
                        readInStoreHelper.addSuggestionInBackground();
                    }
                }
            } else {
                readInStoreHelper.removeNetworkInBackground();
                NookSystemUtils.setReadInStore(getActivity(), false);
            }
        } else {
            // For any other key the change is rejected, and the stored value is not updated.
            return false;
        }

        return true;
    }

    public boolean onPreferenceClick(Preference pref) {
        String key = pref.getKey();
        if (TextUtils.equals("faq", key)) {
            LegalTerm.launchLegalTerms(getActivity(), LegalTerm.FAQ);
        } else if (TextUtils.equals("accessibility_tutorial", key)) {
            LegalTerm.launchLegalTerms(getActivity(), LegalTerm.Accessibility);
        }

        // Returns false, so the preference's own click handling still runs after the terms screen
        // is launched.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().resume(this.getActivity(), AnalyticsTypes.ScreenType.PROFILE_SETTINGS);
        updatePreferenceVisibility();

        if (!NookApplication.hasFeature(4) && NookApplication.hasFeature(10)) {
            readInStorePreference.setChecked(NookSystemUtils.isReadInStoreEnabled(getActivity()));
        }

        if (darkModePreference != null) {
            updateDarkModeSummary();
        }
    }

    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestClient) {
        Log.d(TAG, "onServiceConnectedBnCloudRequestSvc: Successful call; handler received");
        cloudRequestService = bnCloudRequestClient;

        // The subscription refresh is attempted only when purchases are disabled, and only after
        // the client is available.
        if(DeviceUtils.purchaseDisabled()) {
            refreshSubscriptionIfStale();
        }
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        Log.w(TAG, "onServiceDisconnectedBnCloudRequestSvc: Service disconnected");
        release();
    }

    @Override
    public boolean updateActionBarTitle() {
        return true;
    }
}
