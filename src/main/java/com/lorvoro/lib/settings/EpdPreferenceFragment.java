/*
 * Shows the app settings preferences split into two pages driven by the PageFooter callbacks.
 * onResume sets which preferences are visible from feature flags, Bluetooth hardware, profile and
 * device restrictions. It also attaches this fragment as click listener for profile, glow light
 * and FAQ, then records after layout where page two starts. onPreferenceClick opens the brightness
 * dialog, the profile manager or the FAQ terms.
 */
package com.lorvoro.lib.settings;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.app.NookApplication;
import com.bn.nook.util.LegalTerm;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.settings.EpdErasePreference;
import com.lorvoro.lib.epdcommon.view.PageFooter;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.NookAlertDialog;

import app.resources4.StringResources;
import app.resources4.XmlIds;

import hooks.ActivityHooks;

public class EpdPreferenceFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener, PageFooter.PageNavigationListener {

    private static final int REFRESH_THRESHOLD = 0;
    private final int PAGE_TOTAL = 2;
    /**
     * Adapter position at which each page begins; page 0 starts at 0, and page 1 is filled in by
     * onResume once the list is laid out.
     */
    private final int[] PAGE_START = new int[PAGE_TOTAL];
    private int mCurPage = 0;
    private int mPendingRefreshCounter = 0;

    private static final String KEY_SHOP = "shop";
    private static final String KEY_BLUETOOTH = "settings_bluetooth";
    private static final String KEY_PROFILE = "profile_information";
    private static final String KEY_FAQ = "faq";
    private static final String KEY_ERASE = "settings_erase";
    private static final String KEY_GLOW_LIGHT = "settings_glowlight";

    /**
     * The threshold is 0, so every page turn performs a full refresh and resets the counter.
     */
    private void refreshIfNecessary() {
        mPendingRefreshCounter++;
        if (mPendingRefreshCounter >= REFRESH_THRESHOLD) {
            EpdUtils.fullRefresh(getActivity().getWindow().getDecorView());
            mPendingRefreshCounter = 0;
        }
    }

    @Override
    public int getCurrentPage() {
        return mCurPage + 1;
    }

    @Override
    public String getFragmentTitle() {
        return getString(StringResources.app_settings);
    }

    @Override
    public int getTotalPage() {
        return PAGE_TOTAL;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PAGE_START[0] = 0;
        // A placeholder until onResume measures the real start; if the user pages before that
        // runs, the second page scrolls to the top.
        PAGE_START[1] = 0; //dummy item
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(XmlIds.app_settings);
    }

    @Override
    public void onNextPage() {
        if (mCurPage < (PAGE_TOTAL - 1)) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)getListView().getLayoutManager();
            if (layoutManager != null) {
                // Pre-increments, then scrolls so the new page's first preference sits at the top
                // with no offset.
                layoutManager.scrollToPositionWithOffset(PAGE_START[++mCurPage], 0);
            }
            refreshIfNecessary();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case KEY_GLOW_LIGHT:
                // The brightness dialog opens only when feature 51 is absent; otherwise the case
                // breaks and the method returns false.
                if (!NookApplication.hasFeature(51)) {
                    EpdGlowLightView glView;
                    NookAlertDialog.Builder builder = new NookAlertDialog.Builder(getActivity());
                    // A new view is built on each click and registers its own receiver, so the
                    // dismiss listener must call close to unregister it.
                    glView = new EpdGlowLightView(getActivity());
                    builder.setView2(glView).setCancelable(true);
                    builder.setNegativeButton(android.R.string.ok,
                            (dialog, which) -> {
                                dialog.dismiss();
                            }
                    );
                    builder.setOnDismissListener(
                            dialog -> {
                                glView.close();
                            });
                    builder.setTitle4(getResources().getString(StringResources.preferences_adjustBrightness_title)).show3();
                    return true;
                }
                break;
            case KEY_PROFILE:
                ProfileHelper.openProfileManager(getActivity());
                return true;
            case KEY_FAQ:
                LegalTerm.launchLegalTerms(getActivity(), LegalTerm.FAQ);
                return true;
            default:
                break;
        }
        // False tells the framework that the click was not handled here.
        return false;
    }

    @Override
    public void onPrevPage() {
        if (mCurPage > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)getListView().getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(PAGE_START[--mCurPage], 0);
            }
            refreshIfNecessary();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManager.getInstance().resume(getActivity(), AnalyticsTypes.ScreenType.PROFILE_SETTINGS);

        if (getActivity() instanceof AppCompatActivity) {
            getActivity().setTitle(StringResources.app_settings);
        }

        // Posted so it runs after layout, once the RecyclerView has its adapter. The second page
        // begins one past the dummy preference, for example position 8 when the dummy sits at 7. A
        // missing key returns -1, giving 0.
        getView().post(() -> {
            RecyclerView listView = getListView();
            RecyclerView.Adapter adapter = (listView != null) ? listView.getAdapter() : null;
            if (adapter instanceof PreferenceGroup.PreferencePositionCallback) {
                int dummyItemPos = ((PreferenceGroup.PreferencePositionCallback)adapter).getPreferenceAdapterPosition("epd_dummy_preference") + 1;
                PAGE_START[1] = dummyItemPos;
            }
        });

        Preference btPref = findPreference(KEY_BLUETOOTH);
        // Hidden when feature 77 is off or when getDefaultAdapter returns null because the device
        // has no Bluetooth adapter.
        if (btPref != null && (!NookApplication.hasFeature(77) || BluetoothAdapter.getDefaultAdapter() == null)) {
            btPref.setVisible(false);
        }

        Preference shopPref = findPreference(KEY_SHOP);
        if (shopPref != null){
            // Visible only when feature 58 is present, and re-evaluated on each resume.
            shopPref.setVisible(NookApplication.hasFeature(58));
        }

        // Erase
        ProfileManager.ProfileInfo pinfo;

        Preference readerPref = findPreference(getString(StringResources.key_rmsdk_reader));
        // When feature 50 is absent, the reader choice is removed from the application category
        // rather than just hidden.
        if (!NookApplication.hasFeature(50) && (readerPref != null)) {
            PreferenceCategory parent = (PreferenceCategory) findPreference("application_category");
            parent.removePreference(readerPref);
        }

        Preference profilePref = findPreference(KEY_PROFILE);
        if (profilePref != null) {
            pinfo = ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver());
            if (pinfo != null) {
                profilePref.setSummary(pinfo.getFirstName());
            }
            // Listeners are set on every resume, and only these three keys reach onPreferenceClick
            // through this fragment.
            profilePref.setOnPreferenceClickListener(this);
        }
        Preference glowlightPref = findPreference(KEY_GLOW_LIGHT);
        if (glowlightPref != null) {
            glowlightPref.setOnPreferenceClickListener(this);
        }
        Preference faqPref = findPreference(KEY_FAQ);
        if (faqPref != null) {
            faqPref.setOnPreferenceClickListener(this);
        }

        // Profile info is read again for the erase check; erase is hidden on restricted devices or
        // when the current profile is a child.
        pinfo = ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver());
        boolean hideErase = ActivityHooks.isRestrictedDevice(getActivity()) || ((pinfo != null) && pinfo.isChild());

        EpdErasePreference erasePref = (EpdErasePreference)findPreference(KEY_ERASE);
        if (erasePref != null) {
            erasePref.setVisible(!hideErase);
        }
    }
}
