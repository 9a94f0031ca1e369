/*
 * Builds the reader settings screen from a preference resource and wires each item to a listener
 * that stores the choice, through DisplayUtil or shared preferences, and broadcasts an intent to
 * the host activity. onCreate loads the resource and only then runs the init methods, since they
 * look items up by key. Every listener rejects the change when the fragment has no context.
 * Accessibility and two-page mode always send FINISH_READER, animation mode does so on every
 * selection, and orientation does so when the choice differs from the one shown at setup. Items
 * are removed on EPD devices or when application features are missing, and onResume refreshes the
 * dictionary summary.
 */
package com.bn.nook.reader.util;

import nook.data.AppContext;
import nook.data.Book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import app.entitlements.ProfileManager;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.StatusBarPreferences;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.settings.CustomSwitchPreference;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import app.resources3.ArrayResources;
import app.resources3.StringResources2;
import app.resources3.StyleResources;

import app.reader.DisplayUtil;

import reader.theme.DebugFlags;
import reader.theme.DebugFlags.ZoomState;
import reader.theme.ReaderCommonUIUtils;

import app.support.FileUtils2;

public class ReaderSettingsFragment extends BasePreferenceFragment {
    private static final String TAG = "ReaderSettingsFragment";
    /**
     * Set in onAttach. Listeners reach it through getHostActivity to target their intents and
     * preference writes.
     */
    private Activity mActivity;

    static Activity getHostActivity(ReaderSettingsFragment fragment) {
        return fragment.mActivity;
    }

    /**
     * Maps the stored orientation of the current profile to a list index: portrait 1, landscape 2,
     * anything else 0. This matches the switch in initOrientationPref.
     */
    private int getOrientationSettingIndex() {
        long profId = ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver()).getProfileId();
        int orientation = DisplayUtil.getOrientation(getActivity(), profId);

        return switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT -> 1;
            case Configuration.ORIENTATION_LANDSCAPE -> 2;
            default -> 0;
        };
    }

    private void initAccessibilityPreference() {
        CustomSwitchPreference accessibility_Pref = findPreference("pref_accessibility");
        accessibility_Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getContext() == null) {
                    return false;
                }
                if ((boolean) newValue) {
                    if (DebugFlags.ENABLED) {
                        Log.d(TAG, " [READER][SETTINGS]                                [ACCESSIBILITY MODE ON] ");
                    }
                } else {
                    if (DebugFlags.ENABLED) {
                        Log.d(TAG, " [READER][SETTINGS]                                [ACCESSIBILITY MODE OFF] ");
                    }
                }
                // Nothing is stored here; returning true lets the switch save the new value itself
                // before FINISH_READER goes out.
                Intent edp = new Intent("com.bn.intent.action.FINISH_READER");
                IntentUtils.sendIntent(getHostActivity(ReaderSettingsFragment.this), edp);

                return true;
            }
        });
    }


    private void initEPub3DisplayThumbnailPreference() {
        SwitchPreferenceCompat display_thumbnail_Pref = findPreference("pref_display_thumbnail");
        display_thumbnail_Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getContext() == null) {
                    return false;
                }
                Intent intent = new Intent("com.bn.intent.action.EPUB3_LAUNCH");
                // The "EAN" extra carries the preference key string, not the new switch value.
                intent.putExtra("EAN", ReaderSettingsFragment.display_thumbnail_pref);
                IntentUtils.sendIntent(ReaderSettingsFragment.this.getHostActivity(ReaderSettingsFragment.this), intent);
                return true;
            }

        });
    }


    private void initShowStatusBarPreference() {
        SwitchPreferenceCompat showStatusBarPref = (SwitchPreferenceCompat) findPreference("pref_show_statusbar");
        if (showStatusBarPref == null) {
            return;
        }
        if (NookSystemUtils.isDesktopModeEnabled(getContext())) {
            // In desktop mode the switch is greyed out but still wired below.
            showStatusBarPref.setEnabled(false);
        }
        final String key = StatusBarPreferences.getStatusBarKey(getActivity());
        SharedPreferences mPrefs;
        if (getActivity() != null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        } else {
            mPrefs = null;
        }
        // An effectively final copy is needed so the lambda can capture it.
        SharedPreferences finalMPrefs = mPrefs;
        showStatusBarPref.setOnPreferenceChangeListener((preference, newValue) -> {
            if (getContext() == null) {
                return false;
            }
            boolean isShow = (Boolean) newValue;
            if (isShow) {
                if (DebugFlags.ENABLED) {
                    Log.d(TAG, " [READER][SETTINGS]                                [ShowStatusBar MODE ON] ");
                }
            } else {
                if (DebugFlags.ENABLED) {
                    Log.d(TAG, " [READER][SETTINGS]                                [ShowStatusBar MODE OFF] ");
                }
            }

            if (finalMPrefs != null) {
                // The value is also written under the key from StatusBarPreferences, besides the
                // switch's own storage. With no activity at setup, nothing is written, but the
                // intent is still sent.
                finalMPrefs.edit().putBoolean(key, isShow).apply();
            }

            Intent statusIntent = new Intent("com.bn.intent.action.STATUS_BAR_MODE_CHANGE");
            IntentUtils.sendIntent(mActivity, statusIntent);
            return true;
        });

        if (mPrefs != null) {
            // The shown state comes from the StatusBarPreferences key, defaulting to false, rather
            // than from the switch's own key.
            showStatusBarPref.setChecked(mPrefs.getBoolean(key, false));
        }
    }


    private void initVolumeBtnPref() {

        Preference volumeBtnPref = findPreference("pref_volume_btn_page_turn");

        // On EPD devices the volume-button item is removed from the general category and gets no
        // listener.
        if (EpdUtils.isEnabled()) {
            PreferenceCategory generalPrefCategory = (PreferenceCategory) findPreference("pref_general_settings");
            generalPrefCategory.removePreference(volumeBtnPref);
            return;
        }

        volumeBtnPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getContext() == null) {
                    return false;
                }
                if ((boolean) newValue) {
                    if (DebugFlags.ENABLED) {
                        Log.d(TAG, " [READER][SETTINGS] [VOLUME BUTTONS ENABLED FOR PAGE TURN] ");
                    }
                } else {
                    if (DebugFlags.ENABLED) {
                        Log.d(TAG, " [READER][SETTINGS] [VOLUME BUTTONS DISABLED FOR PAGE TURN] ");
                    }
                }
                Intent intent = new Intent("com.bn.intent.action.VOLUME_BUTTON_PAGE_TURN");
                IntentUtils.sendIntent(ReaderSettingsFragment.this.getHostActivity(ReaderSettingsFragment.this), intent);
                return true;
            }

        });
    }

    /**
     * Maps the navigation mode to the animation list index: curl 2, slide 1, any other mode 0.
     */
    protected int getAnimationMode(Context context) {
        ZoomState mode = DisplayUtil.getNavigationMode(context);

        if (mode == ZoomState.NAVIGATION_CURL_MODE) {
            return 2;
        } else if (mode == ZoomState.NAVIGATION_SLIDE_MODE) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getFragmentTitle() {
        return getString(StringResources2.settings_title_reader);
    }

    protected int getPreferencesResource() {
        return StyleResources.epub_settings;
    }

    static final String display_thumbnail_pref = "pref_display_thumbnail";
    static final String animation_pref = "pref_animation";
    static final String pref_2pagemode = "pref_2pagemode";
    static final String pref_drp_animation = "pref_drp_animation";
    static final String pref_orientation_mode = "pref_orientation";

    /**
     * The list index is read per profile. The listener parses the selected value string as an
     * index, so entry values must be "0", "1" and so on in list order.
     */
    protected void init2PageModePref() {
        final long profId = ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver()).getProfileId();
        final ListPreference pagemode = (ListPreference) findPreference(pref_2pagemode);

        if (pagemode == null) {
            return;
        }

        int mode = DisplayUtil.getTwoPageMode(getActivity(), profId);
        pagemode.setValueIndex(mode);
        pagemode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getContext() == null) {
                    return false;
                }
                // For example, "1" stores mode 1 for the profile captured at setup, and the
                // summary shows entry 1 of the page-mode array.
                int i = Integer.parseInt((String) newValue);
                DisplayUtil.setTwoPageMode(getHostActivity(ReaderSettingsFragment.this), i, profId);
                String mapping[] = getResources().getStringArray(ArrayResources.epub2PageModeArray);
                pagemode.setSummary(mapping[i]);
                Intent finishIntent = new Intent("com.bn.intent.action.FINISH_READER");
                IntentUtils.sendIntent(getHostActivity(ReaderSettingsFragment.this), finishIntent);
                return true;
            }

        });
    }

    protected void initAnimationPref() {
        final ListPreference animationmode = (ListPreference) findPreference(animation_pref);
        // Without feature 19, the whole animation settings entry is removed. The early return also
        // skips the DRP setup below.
        if (animationmode != null && !NookApplication.hasFeature(19)) {
            PreferenceScreen prefScreen = getPreferenceScreen();
            Preference animPref = findPreference("pref_animation_settings");
            prefScreen.removePreference(animPref);
            return;
        } else {
            int mode = getAnimationMode(getActivity());
            animationmode.setValueIndex(mode);

            animationmode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (getContext() == null) {
                        return false;
                    }
                    if (DebugFlags.ENABLED) {
                        Log.d(TAG, "ANIMATION MODE = " + newValue);
                    }
                    int i = Integer.parseInt((String) newValue);

                    // Only 0, 1 and 2 set a navigation mode; case 0 falls through to the end of
                    // the switch.
                    switch (i) {
                        case 1:
                            animationmode.setValueIndex(1);
                            DisplayUtil.setNavigationMode(getHostActivity(ReaderSettingsFragment.this), ZoomState.NAVIGATION_SLIDE_MODE);
                            break;
                        case 2:
                            animationmode.setValueIndex(2);
                            DisplayUtil.setNavigationMode(getHostActivity(ReaderSettingsFragment.this), ZoomState.NAVIGATION_CURL_MODE);
                            break;
                        case 0: {
                            animationmode.setValueIndex(0);
                            DisplayUtil.setNavigationMode(getHostActivity(ReaderSettingsFragment.this), ZoomState.NAVIGATION_TAP_MODE);
                        }
                    }
                    String[] mapping = getResources().getStringArray(ArrayResources.epubAnimationArray);
                    animationmode.setSummary(mapping[i]);

                    Intent finishIntent = new Intent("com.bn.intent.action.FINISH_READER");
                    IntentUtils.sendIntent(getHostActivity(ReaderSettingsFragment.this), finishIntent);
                    // Returns false so the list does not save newValue itself; the index is set by
                    // hand above and the mode is kept by DisplayUtil.
                    return false;
                }

            });
        }

        // The DRP value is kept as a 1-based string, default "2", in the "<package>_preferences"
        // file, and the list index is that value minus 1. So "2" selects index 1. On EPD devices
        // only the shown index is forced to 0.
        final ListPreference drpmode = (ListPreference) findPreference(pref_drp_animation);

        if (EpdUtils.isEnabled()) {
            drpmode.setValueIndex(0);
        } else {
            int drpIndex = Integer.parseInt(getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).getString("pref_drp_animation", "2"));
            drpmode.setValueIndex(drpIndex - 1);
        }

        drpmode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getContext() == null) {
                    return false;
                }
                String animation = (String) newValue;
                int pos = Integer.parseInt(animation);
                String[] texts = getResources().getStringArray(ArrayResources.drpAnimationArray);
                // texts[pos - 1] follows the same 1-based mapping. The synchronous commit result
                // is returned, so a failed write rejects the change.
                drpmode.setSummary(texts[pos - 1]);
                SharedPreferences prefs = getHostActivity(ReaderSettingsFragment.this).getSharedPreferences(getHostActivity(ReaderSettingsFragment.this).getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(pref_drp_animation, animation);
                return editor.commit();
            }

        });
    }

    protected void initOrientationPref() {
        final ListPreference pref = (ListPreference) findPreference(pref_orientation_mode);
        if (pref == null) {
            return;
        }
        // Captured once at setup. Later changes are compared with this value, not with the
        // previous selection.
        final int original_index = getOrientationSettingIndex();
        pref.setValueIndex(original_index);

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getContext() == null) {
                    return false;
                }
                if (DebugFlags.ENABLED) {
                    Log.d(TAG, "ORIENTATION = " + newValue);
                }
                long profId = ProfileManager.getCurrentProfileInfo2(getHostActivity(ReaderSettingsFragment.this).getContentResolver()).getProfileId();

                int index = Integer.parseInt((String) newValue);
                switch (index) {
                    case 1:
                        pref.setValueIndex(1);
                        DisplayUtil.setOrientation(getHostActivity(ReaderSettingsFragment.this), Configuration.ORIENTATION_PORTRAIT, profId);
                        break;
                    case 2:
                        pref.setValueIndex(2);
                        DisplayUtil.setOrientation(getHostActivity(ReaderSettingsFragment.this), Configuration.ORIENTATION_LANDSCAPE, profId);
                        break;
                    // Covers 0 and any unexpected index, storing an undefined orientation.
                    default: {
                        pref.setValueIndex(0);
                        DisplayUtil.setOrientation(getHostActivity(ReaderSettingsFragment.this), Configuration.ORIENTATION_UNDEFINED, profId);
                    }
                }
                String[] mapping = getResources().getStringArray(ArrayResources.readerOrientationArray);
                pref.setSummary(mapping[index]);

                if (index != original_index) {
                    Intent edp = new Intent("com.bn.intent.action.FINISH_READER");
                    IntentUtils.sendIntent(getHostActivity(ReaderSettingsFragment.this), edp);
                }
                // Returns false for the same reason as the animation list: the index and the
                // stored orientation are already set by hand.
                return false;
            }

        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate, so it is in place when the fragment builds
        // its views.
        style.NookStyle.apply(this.getActivity());
        super.onCreate(savedInstanceState);
        if (DebugFlags.ENABLED) Log.d(TAG, " [READER][SETTINGS]      [ON CREATE] ");


        // The hot-spots migration runs before the preference resource loads.
        ReaderCommonUIUtils.migrateHotSpotsPreference(androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()));

        // Must come before the init calls, which find their items in this resource.
        addPreferencesFromResource(getPreferencesResource());
        initVolumeBtnPref();
        initAnimationPref();
        init2PageModePref();
        initOrientationPref();
        initAccessibilityPreference();
        initShowStatusBarPreference();


        {
            // test if the pref_ade_activation needed
            // if not remove it from the list
            Preference ade_pref = findPreference("pref_ade_activation");
            // Without feature 17, the ADE activation item is removed from the other-settings
            // category.
            if (ade_pref != null && !NookApplication.hasFeature(17)) {
                PreferenceCategory other_pref = (PreferenceCategory) findPreference("pref_other_settings");
                other_pref.removePreference(ade_pref);
            }
        }
        {
            initEPub3DisplayThumbnailPreference();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity the fragment was attached to, for use by listeners after setup.
        this.mActivity = activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed with no action, and every other item is left unhandled.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().resume(getActivity(), AnalyticsTypes.ScreenType.EPUB_READER_SETTINGS);

        // update dictionary summary
        Preference pref = findPreference("dictionary_settings");
        // The application context is expected to implement AppContext.ContextHolder.
        Book book = ((AppContext.ContextHolder) getActivity().getApplicationContext()).getNookCoreContext().getLookupManager().getBook();
        // The book's title is shown only when its local file exists; otherwise the summary is set
        // to the "none" string resource.
        if (book != null && FileUtils2.fileExists(((ParcelableProduct) book).getLocalFilePath())) {
            pref.setSummary(book.getTitle());
        } else {
            pref.setSummary(StringResources2.settings_dictionary_none);
        }
    }

}
