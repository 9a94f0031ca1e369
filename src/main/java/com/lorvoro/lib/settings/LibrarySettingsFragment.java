/*
 * Hosts the library settings screen: it inflates a preference XML, binds about a dozen switches to
 * stored values and writes each toggle back. onCreate loads the DAO and preference store that
 * every later step reads, and it attaches the two sideload switches' listeners. onResume re-syncs
 * those two switches and rebinds nine filter and stack switches, each through the shared
 * setLibrarySettingsPrefSummery helper, which picks the summary text by an integer index. The
 * sideload switches persist per profile through NookSystemUtils and push an entitlement change
 * through SideloadManager. The other switches persist through LibraryPreferences.
 */
package com.lorvoro.lib.settings;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;

import app.resources4.ColorRes;
import app.resources4.StringResources;
import app.resources4.XmlIds;
import app.cursor.SideloadManager;
import app.entitlements.ProfileManager;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.app.NookApplication;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.DefaultLibraryPreferences;
import com.lorvoro.lib.library.LibraryPreferences;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

/**
 * Assumes onCreate runs before onResume, because both fields and the inflated preference tree are
 * set up there and every handler in onResume depends on them.
 */
public class LibrarySettingsFragment extends BasePreferenceFragment {

    /**
     * Backing store for the nine filter and stack switches bound in onResume; it is built over
     * mLibraryDao so both share one profile view.
     */
    private LibraryPreferences mPreferences;
    /**
     * Source of the profile id that keys the per-profile EPUB and PDF download settings and their
     * entitlements.
     */
    private LibraryDao mLibraryDao;

    @Override
    public String getFragmentTitle() {
        return getString(StringResources.library_setting_title);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAO must exist before the preferences object, which takes it as a constructor
        // argument.
        mLibraryDao = new LibraryDao(getContext(), true);
        mPreferences = new DefaultLibraryPreferences(getContext(), mLibraryDao);
        addPreferencesFromResource(XmlIds.library_settings);

        // When NookApplication.hasFeature(57) reports false, the classic grid entry is removed
        // from the screen entirely rather than hidden.
        if (!NookApplication.hasFeature(57)) {
                getPreferenceScreen().removePreference(findPreference("pref_lib_classic_grid"));
        }

        // findPreference returns null when the inflated XML lacks this key, so each block below is
        // guarded and the screen still loads without it.
        final CustomSwitchPreference prefShowEnableEpubSideLoading = (CustomSwitchPreference) findPreference("pref_lib_enable_show_epub_downloads");
        if (prefShowEnableEpubSideLoading != null) {
            // When hasStoragePermission returns true the switch is forced off; only in the false
            // case does it show the stored per-profile EPUB setting.
            if (NookSystemUtils.hasStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                prefShowEnableEpubSideLoading.setChecked(false);
            } else {
                prefShowEnableEpubSideLoading.setChecked(NookSystemUtils.getEpubDownloadsSetting(getContext(), mLibraryDao.getProfileId()));
            }
            // The listener always returns true, so the switch takes the new value even in the
            // branch that launches a permission request instead of persisting.
            prefShowEnableEpubSideLoading.setOnPreferenceChangeListener((preference, o) -> {
                if (NookSystemUtils.hasStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    IntentUtils.launchPermissionRequest(getContext(), null, "launch_sideload");
                } else {
                    updateDownloadsEpubSettings((Boolean) o);
                }
                // Both branches end by clearing the media-type criteria lists and broadcasting a
                // downloads change, so dependent views requery whether or not the setting was
                // written.
                LibraryDao.MediaType.cleanCriteriaLists();
                sendShowDownloadChange();
                return true;
            });
        }

        // Mirrors the EPUB block above for PDF downloads, with its own stored setting and its own
        // request tag.
        final CustomSwitchPreference prefShowEnableSDSideLoading = (CustomSwitchPreference) findPreference("pref_lib_enable_show_pdf_downloads");
        if (prefShowEnableSDSideLoading != null) {
            if (NookSystemUtils.hasStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                prefShowEnableSDSideLoading.setChecked(false);
            } else {
                prefShowEnableSDSideLoading.setChecked(NookSystemUtils.getPdfDownloadsSetting(getContext(), mLibraryDao.getProfileId()));
            }
            prefShowEnableSDSideLoading.setOnPreferenceChangeListener((preference, o) -> {
                if (NookSystemUtils.hasStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    IntentUtils.launchPermissionRequest(getContext(), null, "launch_sd_card");
                } else {
                    updateDownloadsPDFSettings((Boolean) o);
                }
                LibraryDao.MediaType.cleanCriteriaLists();
                sendShowDownloadChange();
                return true;
            });
        }

    }

    /**
     * Returns a copy of the summary with padding appended. The padding is a run of spaces ending
     * in a period, and it is covered by a solid_white foreground span that starts at the original
     * text's length. For a 10-character summary the span runs from index 10 to the end of the
     * padded string, so only the added characters are recoloured and the original text keeps its
     * normal colour.
     */
    private SpannableStringBuilder addDummyTextForFlickerScreenToEPD(String origSummery) {
        ForegroundColorSpan
                    sp = new ForegroundColorSpan(getResources().getColor(ColorRes.solid_white));
        int nbrOfNewEntries = origSummery.length();
        String dummyChars = "                                    .";

        String dummyString = origSummery+dummyChars;
        SpannableStringBuilder builder = new SpannableStringBuilder(dummyString);
        builder.setSpan(sp, nbrOfNewEntries, dummyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Despite its name this returns a boolean: true when EpdUtils reports either the 520 or the
     * 510 model. It selects whether summaries get the padded form.
     */
    private boolean getDeviceType() {
        return (EpdUtils.isModel520() || EpdUtils.isModel510());
    }

    /**
     * Sent by both sideload listeners after every toggle; the receiving side is identified only by
     * this action string.
     */
    private void sendShowDownloadChange() {
        Intent intent = new Intent("com.lorvoro.home.widget.ACTION_SHOW_DOWNLOADS_CHANGE");
        IntentUtils.sendBroadcast(getActivity(), intent);
    }

    /**
     * Chooses a summary pair by index: 0 downloaded-only, 1 unread, 2 samples, 3 shelf items, 4
     * library stacks, 5 shelf stacks, 6 author stacks, 7 annotated, 8 unsupported. Only indexes 0,
     * 5, 6 and 7 use the padded text, and only when checked and the model check is true. Any other
     * index falls to default and leaves the summary unchanged, so new switches need a case here.
     */
    private void setLibrarySettingsPrefSummery(boolean checked, CustomSwitchPreference currentPref, int index) {
        switch (index) {
            case 0:
                if (checked) {
                    if (getDeviceType()) {
                        currentPref.setSummary(
                                addDummyTextForFlickerScreenToEPD(getString(StringResources.pref_show_downloaded_items_only_summary)));
                    } else {
                        // The non-padded paths pass the resource id straight to setSummary, while
                        // the padded path must resolve the string first, because the padding is
                        // built over text.
                        currentPref.setSummary(StringResources.pref_show_downloaded_items_only_summary);
                    }
                } else {
                    currentPref.setSummary(StringResources.pref_show_both_downloaded_undownload_items_only_summary);
                }
                break;
            case 1:
                if (checked) {
                    currentPref.setSummary(StringResources.pref_show_unread_items_only_summary);
                } else {
                    currentPref.setSummary(StringResources.pref_show_both_read_unread_items_only_summary);
                }
                break;
            case 2:
                if (checked) {
                    currentPref.setSummary(StringResources.pref_show_samples_only_summary);
                } else {
                    currentPref.setSummary(StringResources.pref_show_no_samples_only_summary);
                }
                break;
            case 3:
                if (checked) {
                    currentPref.setSummary(StringResources.pref_show_items_in_shelves_summary);
                } else {
                    currentPref.setSummary(StringResources.pref_show_no_items_in_shelves_summary);
                }
                break;
            case 4:
                if (checked) {
                    currentPref.setSummary(StringResources.pref_lib_stack_mode_summary);
                } else {
                    currentPref.setSummary(StringResources.pref_lib_no_stack_mode_summary);
                }
                break;
            case 5:
                if (checked) {
                    if (getDeviceType()) {
                        currentPref.setSummary(
                                addDummyTextForFlickerScreenToEPD(getString(StringResources.pref_shelf_stack_mode_summary)));
                    } else {
                        currentPref.setSummary(StringResources.pref_shelf_stack_mode_summary);
                    }
                } else {
                    currentPref.setSummary(StringResources.pref_shelf_no_stack_mode_summary);
                }
                break;
            case 6:
                if (checked) {
                    if (getDeviceType()) {
                        currentPref.setSummary(
                                addDummyTextForFlickerScreenToEPD(getString(StringResources.pref_lib_stack_by_author_summary)));
                    } else {
                        currentPref.setSummary(StringResources.pref_lib_stack_by_author_summary);
                    }
                } else {
                    currentPref.setSummary(StringResources.pref_lib_no_stack_by_author_summary);
                }
                break;
            case 7:
                if (checked) {
                    if (getDeviceType()) {
                        currentPref.setSummary(
                                addDummyTextForFlickerScreenToEPD(getString(StringResources.pref_show_annotated_items_only_summary)));
                    } else {
                        currentPref.setSummary(StringResources.pref_show_annotated_items_only_summary);
                    }
                } else {
                    currentPref.setSummary(StringResources.pref_show_both_annotated_clean_items_summary);
                }
                break;
            case 8:
                if (checked) {
                    currentPref.setSummary(StringResources.pref_show_unsupported_summary);
                } else {
                    currentPref.setSummary(StringResources.pref_show_no_unsupported_summary);
                }
                break;
            default:
        }
    }

    /**
     * Runs on every return to the screen, so the switch states and summaries are reloaded from
     * storage each time and reflect changes made elsewhere. Listeners are reassigned on each call,
     * replacing the previous ones rather than adding more.
     */
    @Override
    public void onResume() {
        super.onResume();

        CustomSwitchPreference prefShowEnableEpubSideLoading = (CustomSwitchPreference) findPreference("pref_lib_enable_show_epub_downloads");
        if (prefShowEnableEpubSideLoading != null) {
            // Applies the same permission rule as onCreate. In the false branch the switch's
            // current state is pushed back into storage, which is a no-op when it already matches
            // the stored value.
            if (NookSystemUtils.hasStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                prefShowEnableEpubSideLoading.setChecked(false);
            } else {
                updateDownloadsEpubSettings(prefShowEnableEpubSideLoading.isChecked());
            }
        }

        CustomSwitchPreference prefShowEnableSDSideLoading = (CustomSwitchPreference) findPreference("pref_lib_enable_show_pdf_downloads");
        if (prefShowEnableSDSideLoading != null) {
            if (NookSystemUtils.hasStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                prefShowEnableSDSideLoading.setChecked(false);
            } else {
                updateDownloadsPDFSettings(prefShowEnableSDSideLoading.isChecked());
            }
        }

        // Each block below follows one pattern: set the checked state from mPreferences, set the
        // matching summary, then on change update the summary before persisting and return true to
        // accept the new value.
        final CustomSwitchPreference prefShowItemsInShelves = (CustomSwitchPreference) findPreference("key_show_items_in_shelves");
        if (prefShowItemsInShelves != null) {
            prefShowItemsInShelves.setChecked(mPreferences.isShowShelvesItem());
            setLibrarySettingsPrefSummery(mPreferences.isShowShelvesItem(), prefShowItemsInShelves, 3);
            prefShowItemsInShelves.setOnPreferenceChangeListener((preference, o) -> {
                Boolean blnValue = (Boolean) o;
                setLibrarySettingsPrefSummery(blnValue, prefShowItemsInShelves, 3);
                mPreferences.setShowShelvesItem(blnValue);
                return true;
            });
        }

        // Index 0 selects the downloaded-only summaries, one of the four cases that pad the text
        // on the listed models.
        final CustomSwitchPreference prefShowDownloadedOnly = (CustomSwitchPreference) findPreference("key_show_downloaded_items_only");
        if (prefShowDownloadedOnly != null) {
            prefShowDownloadedOnly.setChecked(mPreferences.isDownloadedOnly());
            setLibrarySettingsPrefSummery(mPreferences.isDownloadedOnly(), prefShowDownloadedOnly, 0);
            prefShowDownloadedOnly.setOnPreferenceChangeListener((preference, o) -> {
                Boolean blnValue = (Boolean) o;
                setLibrarySettingsPrefSummery(blnValue, prefShowDownloadedOnly, 0);
                mPreferences.setDownloadedOnly(blnValue);
                return true;
            });
        }


        final CustomSwitchPreference prefShowAnnotatedOnly = (CustomSwitchPreference) findPreference("key_show_annotated_items_only");
        if (prefShowAnnotatedOnly != null) {
            prefShowAnnotatedOnly.setChecked(mPreferences.isAnnotatedOnly());
            setLibrarySettingsPrefSummery(mPreferences.isAnnotatedOnly(), prefShowAnnotatedOnly, 7);
            prefShowAnnotatedOnly.setOnPreferenceChangeListener((preference, o) -> {
                Boolean blnValue = (Boolean) o;
                setLibrarySettingsPrefSummery(blnValue, prefShowAnnotatedOnly, 7);
                mPreferences.setAnnotatedOnly(blnValue);
                return true;
            });
        }

        final CustomSwitchPreference prefShowUnReadOnly = (CustomSwitchPreference) findPreference("key_show_unread_items_only");
        if (prefShowUnReadOnly != null) {
            prefShowUnReadOnly.setChecked(mPreferences.isUnreadOnly());
            setLibrarySettingsPrefSummery(mPreferences.isUnreadOnly(), prefShowUnReadOnly, 1);
            prefShowUnReadOnly.setOnPreferenceChangeListener((preference, o) -> {
                Boolean blnValue = (Boolean) o;
                setLibrarySettingsPrefSummery(blnValue, prefShowUnReadOnly, 1);
                mPreferences.setUnreadOnly(blnValue);
                return true;
            });
        }

        final CustomSwitchPreference prefShowSampleOnly = (CustomSwitchPreference) findPreference("key_show_samples_only");
        if (prefShowSampleOnly != null) {
            prefShowSampleOnly.setChecked(mPreferences.isShowSample());
            setLibrarySettingsPrefSummery(mPreferences.isShowSample(), prefShowSampleOnly, 2);
            prefShowSampleOnly.setOnPreferenceChangeListener((preference, o) -> {
                Boolean blnValue = (Boolean) o;
                setLibrarySettingsPrefSummery(blnValue, prefShowSampleOnly, 2);
                mPreferences.setShowSample(blnValue);
                return true;
            });
        }

        final CustomSwitchPreference prefShowUnsuppOnly = (CustomSwitchPreference) findPreference("key_show_unsupported_only");
        if (prefShowUnsuppOnly != null) {
            prefShowUnsuppOnly.setChecked(mPreferences.isShowUnsupported());
            setLibrarySettingsPrefSummery(mPreferences.isShowUnsupported(), prefShowUnsuppOnly, 8);
            prefShowUnsuppOnly.setOnPreferenceChangeListener((preference, o) -> {
                Boolean blnValue = (Boolean) o;
                setLibrarySettingsPrefSummery(blnValue, prefShowUnsuppOnly, 8);
                mPreferences.setShowUnsupported(blnValue);
                return true;
            });
        }

        // The library-wide stack switch uses index 4, which has no padded variant, while the shelf
        // and author stack switches below use 5 and 6, which do.
        final CustomSwitchPreference prefEnableStacks = (CustomSwitchPreference) findPreference("pref_lib_enable_stacks");
        if (prefEnableStacks != null) {
            prefEnableStacks.setChecked(mPreferences.isStackEnabled());
            setLibrarySettingsPrefSummery(mPreferences.isStackEnabled(), prefEnableStacks, 4);
            prefEnableStacks.setOnPreferenceChangeListener((preference, o) -> {
                Boolean blnValue = (Boolean) o;
                setLibrarySettingsPrefSummery(blnValue, prefEnableStacks, 4);
                mPreferences.setStackEnabled(blnValue);
                return true;
            });
        }

        final CustomSwitchPreference prefShelfEnableStacks = (CustomSwitchPreference) findPreference("pref_shelf_enable_stacks");
        if (prefShelfEnableStacks != null) {
            prefShelfEnableStacks.setChecked(mPreferences.isShelvesStackEnabled());
            setLibrarySettingsPrefSummery(mPreferences.isShelvesStackEnabled(), prefShelfEnableStacks, 5);
            prefShelfEnableStacks.setOnPreferenceChangeListener((preference, o) -> {
                Boolean blnValue = (Boolean) o;
                setLibrarySettingsPrefSummery(blnValue, prefShelfEnableStacks, 5);
                mPreferences.setShelvesStackEnabled(blnValue);
                return true;
            });
        }

        // The preference key speaks of author stacks while the store methods speak of author
        // sorting; the switch reads isAuthorSortingEnabled and writes setAuthorSorting.
        final CustomSwitchPreference prefEnableAuthorStack = (CustomSwitchPreference) findPreference("pref_enable_author_stacks");
        if (prefEnableAuthorStack != null) {
            prefEnableAuthorStack.setChecked(mPreferences.isAuthorSortingEnabled());
            setLibrarySettingsPrefSummery(mPreferences.isAuthorSortingEnabled(), prefEnableAuthorStack, 6);
            prefEnableAuthorStack.setOnPreferenceChangeListener((preference, o) -> {
                Boolean blnValue = (Boolean) o;
                setLibrarySettingsPrefSummery(blnValue, prefEnableAuthorStack, 6);
                mPreferences.setAuthorSorting(blnValue);
                return true;
            });
        }

        // Reports the screen as SETTINGS_LIBRARY to analytics on each resume, after all switches
        // are bound.
        AnalyticsManager.getInstance().resume(getActivity(), AnalyticsTypes.ScreenType.SETTINGS_LIBRARY);

        // The show-downloads entry is looked up by a string resource rather than a literal key,
        // and removal happens after binding, so it can vanish on any resume where
        // shouldHideDownloadsOption becomes true.
        if (IntentUtils.shouldHideDownloadsOption()) {
            Preference showDownloadPref = findPreference(getString(StringResources.pref_show_donwloads));
            if (showDownloadPref != null) {
                getPreferenceScreen().removePreference(showDownloadPref);
            }
        }
    }

    /**
     * Writes only when the stored EPUB setting differs from newValue, so repeated calls with the
     * same value from onResume cause no writes. Example: stored true and newValue false stores the
     * string "false" for the DAO's profile, then updates the entitlement with false.
     */
    private void updateDownloadsEpubSettings(boolean newValue) {
        if (NookSystemUtils.getEpubDownloadsSetting(getContext(), mLibraryDao.getProfileId()) != newValue) {
            // The setting is stored in string form, so the value passed is
            // String.valueOf(newValue), which gives "true" or "false".
            NookSystemUtils.setEpubDownloadsEnabled(getContext(), mLibraryDao.getProfileId(), String.valueOf(newValue));

            // The entitlement is keyed by the DAO's profile and the current profile's type.
            SideloadManager.getInstance().updateEpubDownloadEntitlement(
                    newValue, mLibraryDao.getProfileId(), ProfileManager.getCurrentProfileInfo2(requireContext().getContentResolver()).getType());
        }
    }

    /**
     * Same change-only rule as the EPUB method, applied to the PDF setting and the PDF
     * entitlement. requireContext throws IllegalStateException when the fragment is not attached,
     * so this must run while the fragment is added.
     */
    private void updateDownloadsPDFSettings(boolean newValue) {
        if (NookSystemUtils.getPdfDownloadsSetting(getContext(), mLibraryDao.getProfileId()) != newValue) {
            NookSystemUtils.setPdfDownloadsEnabled(getContext(), mLibraryDao.getProfileId(), String.valueOf(newValue));

            // The profile id comes from the DAO while the profile type comes from the current
            // profile info, matching the EPUB entitlement call above.
            SideloadManager.getInstance().updatePdfDownloadEntitlement(
                    newValue, mLibraryDao.getProfileId(), ProfileManager.getCurrentProfileInfo2(requireContext().getContentResolver()).getType());
        }
    }
}
