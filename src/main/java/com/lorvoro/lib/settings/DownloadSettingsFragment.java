/*
 * Builds the download-settings preference screen and keeps its switches in step with stored
 * settings and device storage. onCreate inflates the preference XML, looks up every switch by key,
 * and seeds the audiobook switches from AudiobooksBridge, which also receives their changes. It
 * then migrates a legacy "never" value, sets up the SD card switch, and shows or hides each
 * cellular companion switch depending on cellular support and its parent switch. A worker thread
 * computes the storage summary, and an SdCardReceiver, registered only when EPD is off, updates
 * the SD card switch until onDestroy unregisters it. The field lookups in onCreate must come
 * before the helper methods that use those fields.
 */
package com.lorvoro.lib.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.library.model.AudiobooksBridge;
import app.cloud.CloudUtils;
import app.resources4.StringResources;
import app.resources4.XmlIds;

import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

public class DownloadSettingsFragment extends BasePreferenceFragment {
    private static final String TAG = "DownloadSettingsFragment";
    /**
     * Delay in milliseconds (500) before rechecking the external storage path after a mount or
     * unmount broadcast.
     */
    private static final int CHECK_MEDIA_PATH_DELAY = 500;

    /**
     * Legacy value of "pref_automatic_downloads", read in onCreate with "sometimes" as the
     * fallback; only the value "never" triggers the migration.
     */
    private String mAutoDownloadPrefOlderVersion;
    private CustomSwitchPreference mDownloadToSDCard;
    private PreferenceGroup mAutoDownloadPrefGroup;
    private PreferenceGroup mAudiobooksPrefGroup;
    private CustomSwitchPreference mAutoDownloadBooks;
    private CustomSwitchPreference mAutoDownloadBooksOnCellular;
    private CustomSwitchPreference mAutoDownloadMagazines;
    private CustomSwitchPreference mAutoDownloadMagazinesOnCellular;
    private CustomSwitchPreference mAutoDownloadNewspapers;
    private CustomSwitchPreference mAutoDownloadNewspapersOnCellular;
    private CustomSwitchPreference mAutoDownloadAudiobooks;
    private CustomSwitchPreference mAutoDownloadAudiobooksOnCellular;
    private CustomSwitchPreference mAllowAudiobookStreaming;
    private CustomSwitchPreference mAutoArchiveMagazineAndNewspaper;
    /**
     * Summary shown on each cellular switch while it is on; loaded once in onCreate.
     */
    private String mCellularSummary;
    /**
     * One receiver instance is registered for both the media filter and the external-application
     * filter. It is null until onCreate registers it and is set back to null by onDestroy.
     */
    private SdCardReceiver mSDCardBroadcastReceiver = null;

    /**
     * Constant true, so setSDCardEnablement always runs its body.
     */
    private static final boolean DISABLE_SDCARD_SETTING = true;
    /**
     * Non-static inner class so it can reach the fragment's mDownloadToSDCard and getActivity();
     * it expects mDownloadToSDCard to be assigned before any broadcast arrives.
     */
    class SdCardReceiver extends BroadcastReceiver {

        /**
         * Enables the SD card switch only when LaunchUtils reports an external storage path for
         * the given context.
         */
        private void refreshSdCardEnabled(Context context) {
            mDownloadToSDCard.setEnabled(LaunchUtils.hasExternalStoragePath(context));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
           final Activity activity = getActivity();
           final String action=intent.getAction();
           // External-application broadcasts are handled first and return early, so the context
           // null check below only guards media broadcasts.
           if(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action) || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
               String[] externalPkgs = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
               // For each changed package whose name contains "adaptivestoragesupport", the switch
               // becomes checked on an available broadcast and unchecked on an unavailable one. A
               // list without such a package leaves the checked state alone.
               for(String pkg:externalPkgs) {
                   if(pkg.contains("adaptivestoragesupport") ) {
                       if(intent.getAction().equals(
                               Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
                           mDownloadToSDCard.setChecked(true);
                       } else if(intent.getAction().equals(
                               Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) {
                           mDownloadToSDCard.setChecked(false);
                       }

                   }
               }

               // Without an activity the enablement is left unchanged, but any checked-state
               // change made above still applies.
               if(activity!=null)
                   // Enable or disable the SD card switch based on whether external storage is available
               mDownloadToSDCard.setEnabled(LaunchUtils.hasExternalStoragePath(activity));

               return;
           }
           if(context==null) return;

            if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                // new Handler() binds to the receiving thread's Looper, which is the main thread
                // for a receiver registered without a handler. So the delayed path check runs on
                // the UI thread.
                new Handler().postDelayed(() -> refreshSdCardEnabled(context), CHECK_MEDIA_PATH_DELAY);
            } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                // Removal events disable the switch at once, with no path check and no delay.
                mDownloadToSDCard.setEnabled(false);
            }
        }
    }

    /**
     * Removes both legacy keys. On the next onCreate the lookup falls back to "sometimes", so the
     * "never" migration runs only once.
     */
    private void clearOldSharedPreferences() {
        Log.d(TAG, "clearOldSharedPreferences");
        sharedPreferences().edit().remove("pref_automatic_downloads").
                remove("pref_allow_cellular_download").apply();
    }

    /**
     * onCreate calls this after looking up mDownloadToSDCard; it does nothing when that preference
     * is missing.
     */
    private void setSDCardEnablement() {
        if (DISABLE_SDCARD_SETTING) {
            if( mDownloadToSDCard != null) {
                mDownloadToSDCard.setEnabled(LaunchUtils.hasExternalStoragePath(getActivity()));
                 // Forces the switch off when the app holds read-storage permission, adaptive
                 // storage support is absent and the SDK is below Android 13 (TIRAMISU). onResume
                 // repeats the same check.
                 if( NookSystemUtils.hasSdCardStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                       && !LaunchUtils.isAdaptiveStorageSupport(NookApplication.getContext()) &&
                               Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                       mDownloadToSDCard.setChecked(false);

                // Never vetoes the change. Under the same three conditions it launches the
                // "launch_sd_card" target through IntentUtils, and it separately shows a
                // permission-denied message when the SD card is not writable.
                mDownloadToSDCard.setOnPreferenceChangeListener((preference, newValue) -> {
                    if( NookSystemUtils.hasSdCardStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            !LaunchUtils.isAdaptiveStorageSupport(NookApplication.getContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        IntentUtils.launch(getContext(), null, "launch_sd_card");
                    }
                    if(NookSystemUtils.isSdCardNotWritable(getContext())){
                        LaunchUtils.showSdCardPermissionDenied(getContext());
                    }
                    return true;
                });
            }
        }
    }

    /**
     * When cellular is unavailable, the four cellular switches are removed unless EPD is enabled.
     * Otherwise each cellular switch gets the shared summary and stays in the group only while its
     * parent switch is checked. Audiobook items require features 65 and 77 both.
     */
    private void setupDownloadSettingsScreen(boolean isCellularUnavailable) {
        if (isCellularUnavailable) {
            if (!EpdUtils.isEnabled()) {
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadBooksOnCellular);
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadAudiobooksOnCellular);
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadMagazinesOnCellular);
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadNewspapersOnCellular);
            }

            // With both features but no cellular, the audiobook items stay and only the streaming
            // summary changes. Without them, the audiobook switches and the whole audiobook group
            // are removed from the screen.
            if(NookApplication.hasFeature(65) &&
                    NookApplication.hasFeature(77)) {
                mAllowAudiobookStreaming.setSummary(getString(StringResources.settings_allow_audiobook_streaming_no_cellular_summary));
            } else {
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadAudiobooks);
                if(mAutoDownloadAudiobooksOnCellular != null){
                    mAutoDownloadPrefGroup.removePreference(mAutoDownloadAudiobooksOnCellular);
                }

                getPreferenceScreen().removePreference(mAudiobooksPrefGroup);
            }
        } else {
            // The switch is added and then possibly removed, so it ends up in the group exactly
            // when books auto-download is checked. For example, an unchecked books switch leaves
            // it out.
            mAutoDownloadPrefGroup.addPreference(mAutoDownloadBooksOnCellular);
            mAutoDownloadBooksOnCellular.setSummaryOn(mCellularSummary);

            if (!mAutoDownloadBooks.isChecked()) {
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadBooksOnCellular);
            }

            // Keeps the cellular switch in step with its parent. Turning books off also unchecks
            // the cellular switch, so a hidden cellular switch is not left checked.
            mAutoDownloadBooks.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    mAutoDownloadPrefGroup.addPreference(mAutoDownloadBooksOnCellular);
                } else {
                    mAutoDownloadPrefGroup.removePreference(mAutoDownloadBooksOnCellular);
                    mAutoDownloadBooksOnCellular.setChecked(false);
                }
                return true;
            });

            if(NookApplication.hasFeature(65) &&
                    NookApplication.hasFeature(77)) {
                mAutoDownloadPrefGroup.addPreference(mAutoDownloadAudiobooksOnCellular);
                mAutoDownloadAudiobooksOnCellular.setSummaryOn(mCellularSummary);

                if (!mAutoDownloadAudiobooks.isChecked()) {
                    mAutoDownloadPrefGroup.removePreference(mAutoDownloadAudiobooksOnCellular);
                }

                // This listener replaces mAudiobookSettingChangeListener, which onCreate set on
                // the same switch before this method runs. So it sends the EPD download-settings
                // broadcast itself.
                mAutoDownloadAudiobooks.setOnPreferenceChangeListener((preference, newValue) -> {
                    // Writes through AudiobooksBridge.playBook. Turning the parent off writes
                    // false for both the parent key and the cellular key, then hides and unchecks
                    // the cellular switch.
                    boolean isEnabledForAudiobooks = (Boolean) newValue;
                    if (isEnabledForAudiobooks) {
                        // set this to true on Audiobooks SDK
                        AudiobooksBridge.playBook(NookApplication.getContext(), preference.getKey(), true);
                        mAutoDownloadPrefGroup.addPreference(mAutoDownloadAudiobooksOnCellular);
                    } else {
                        // turn off the Scheduled Download setting for Audiobooks SDK
                        AudiobooksBridge.playBook(NookApplication.getContext(), preference.getKey(), false);

                        // turn off the Scheduled Download over Cellular setting for Audiobooks SDK
                        AudiobooksBridge.playBook(NookApplication.getContext(), "auto_download_audiobooks_using_cellular", false);

                        mAutoDownloadPrefGroup.removePreference(mAutoDownloadAudiobooksOnCellular);
                        mAutoDownloadAudiobooksOnCellular.setChecked(false);
                    }
                    if (EpdUtils.isEnabled() && getContext() != null) {
                        IntentUtils.sendBroadcast(getContext(), new Intent("com.lorvoro.bnaudiobooksdk.intent.download_settings_changed"));
                    }

                    return true;
                });

                // read the saved Scheduled Download over Cellular setting from Audiobooks SDK
                boolean checked = AudiobooksBridge.setBookFlag(NookApplication.getContext(),
                        "auto_download_audiobooks_using_cellular", false);
                // Seeds the cellular switch from the boolean that AudiobooksBridge.setBookFlag
                // returns for the cellular key, replacing whatever state the preference loaded
                // with.
                mAutoDownloadAudiobooksOnCellular.setChecked(checked);

                // Cellular changes only need the shared write-and-broadcast behaviour, so the
                // common listener is reused here.
                mAutoDownloadAudiobooksOnCellular.setOnPreferenceChangeListener(mAudiobookSettingChangeListener);
            } else {
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadAudiobooks);
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadAudiobooksOnCellular);

                getPreferenceScreen().removePreference(mAudiobooksPrefGroup);
            }

            // Magazines and newspapers follow the same add, prune and listener pattern as books.
            mAutoDownloadPrefGroup.addPreference(mAutoDownloadMagazinesOnCellular);
            mAutoDownloadMagazinesOnCellular.setSummaryOn(mCellularSummary);

            if (!mAutoDownloadMagazines.isChecked()) {
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadMagazinesOnCellular);
            }

            mAutoDownloadMagazines.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    mAutoDownloadPrefGroup.addPreference(mAutoDownloadMagazinesOnCellular);
                } else {
                    mAutoDownloadPrefGroup.removePreference(mAutoDownloadMagazinesOnCellular);
                    mAutoDownloadMagazinesOnCellular.setChecked(false);
                }
                return true;
            });

            mAutoDownloadPrefGroup.addPreference(mAutoDownloadNewspapersOnCellular);
            mAutoDownloadNewspapersOnCellular.setSummaryOn(mCellularSummary);

            if (!mAutoDownloadNewspapers.isChecked()) {
                mAutoDownloadPrefGroup.removePreference(mAutoDownloadNewspapersOnCellular);
            }

            mAutoDownloadNewspapers.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    mAutoDownloadPrefGroup.addPreference(mAutoDownloadNewspapersOnCellular);
                } else {
                    mAutoDownloadPrefGroup.removePreference(mAutoDownloadNewspapersOnCellular);
                    mAutoDownloadNewspapersOnCellular.setChecked(false);
                }
                return true;
            });
        }
    }

    /**
     * Relies on getActivity(). It is called from onCreate and, through the migration, from
     * clearOldSharedPreferences, both while the fragment is attached.
     */
    private SharedPreferences sharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public String getFragmentTitle() {
        return getString(StringResources.download_settings_header);
    }

    /**
     * Shared listener for audiobook switches. It writes the new boolean under the preference's own
     * key through AudiobooksBridge.playBook. When EPD is enabled and a context exists, it
     * broadcasts the download-settings-changed intent. It always accepts the change.
     */
    private Preference.OnPreferenceChangeListener mAudiobookSettingChangeListener
            = (preference, newValue) -> {
        AudiobooksBridge.playBook(NookApplication.getContext(), preference.getKey(), (Boolean) newValue);
        if (EpdUtils.isEnabled() && getContext() != null) {
            Log.d(TAG, "mAudiobookSettingChangeListener sendBroadcast INTENT_ACTION_DOWNLOAD_SETTINGS_CHANGED");
            IntentUtils.sendBroadcast(getContext(), new Intent("com.lorvoro.bnaudiobooksdk.intent.download_settings_changed"));
        }
        return true;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call below. onCreatePreferences is empty, so this
        // call alone populates the screen.
        addPreferencesFromResource(XmlIds.download_settings);

        mAutoDownloadPrefOlderVersion = sharedPreferences().getString("pref_automatic_downloads",
                "sometimes");

        mAutoDownloadPrefGroup = (PreferenceGroup) findPreference("automatically_download_prefs");
        mAudiobooksPrefGroup = (PreferenceGroup) findPreference("audiobook_pref");
        mCellularSummary = getString(StringResources.allow_cellular_auto_download_summary);
        mAutoDownloadBooks = (CustomSwitchPreference) findPreference("auto_download_books");
        mAutoDownloadBooksOnCellular = (CustomSwitchPreference) findPreference("auto_download_books_using_cellular");
        mAutoDownloadMagazines = (CustomSwitchPreference) findPreference("auto_download_magazines");
        mAutoDownloadMagazinesOnCellular = (CustomSwitchPreference) findPreference("auto_download_magazines_using_cellular");
        mAutoDownloadNewspapers = (CustomSwitchPreference) findPreference("auto_download_newspapers");
        mAutoDownloadNewspapersOnCellular = (CustomSwitchPreference) findPreference("auto_download_newspapers_using_cellular");
        mAutoDownloadAudiobooks = (CustomSwitchPreference) findPreference("auto_download_audiobooks");
        mAutoDownloadAudiobooksOnCellular = (CustomSwitchPreference) findPreference("auto_download_audiobooks_using_cellular");
        CustomSwitchPreference autoDownloadAudiobooksInParts = (CustomSwitchPreference) findPreference("auto_download_audiobooks_in_parts");
        mAllowAudiobookStreaming = (CustomSwitchPreference) findPreference("allow_audiobook_streaming");
        mAutoArchiveMagazineAndNewspaper = (CustomSwitchPreference) findPreference("auto_archive_magazine_and_newspaper");
        // With features 65 and 77 present, the three audiobook switches take their state from
        // AudiobooksBridge.setBookFlag rather than from local storage. Streaming passes
        // !EpdUtils.isEnabled() as its last argument, while the other two pass false.
        if(NookApplication.hasFeature(65) &&
                NookApplication.hasFeature(77)) {
            // set the basic auto download setting to whatever saved preference is
            boolean checked = AudiobooksBridge.setBookFlag(NookApplication.getContext(),
                    "auto_download_audiobooks", false);
            mAutoDownloadAudiobooks.setChecked(checked);

            mAutoDownloadAudiobooks.setOnPreferenceChangeListener(mAudiobookSettingChangeListener);

            // read the saved audiobook scheduled download parts setting from Audiobooks SDK
            checked = AudiobooksBridge.setBookFlag(NookApplication.getContext(),
                    "auto_download_audiobooks_in_parts", false);
            autoDownloadAudiobooksInParts.setChecked(checked);

            autoDownloadAudiobooksInParts.setOnPreferenceChangeListener(mAudiobookSettingChangeListener);

            // read the saved streaming setting from Audiobooks SDK
            checked = AudiobooksBridge.setBookFlag(NookApplication.getContext(),
                    "allow_audiobook_streaming", !EpdUtils.isEnabled());
            mAllowAudiobookStreaming.setChecked(checked);

            mAllowAudiobookStreaming.setOnPreferenceChangeListener(mAudiobookSettingChangeListener);
        }

        // A legacy "never" turns off book, magazine and newspaper auto-download, then deletes the
        // legacy keys so this branch is not taken again.
        if ("never".equals(mAutoDownloadPrefOlderVersion)) {
            mAutoDownloadBooks.setChecked(false);
            mAutoDownloadMagazines.setChecked(false);
            mAutoDownloadNewspapers.setChecked(false);
            clearOldSharedPreferences();
        }

        mDownloadToSDCard = (CustomSwitchPreference) findPreference("sdcard");

        // The SD card field must be assigned first. setupDownloadSettingsScreen reads the parent
        // switches' checked state, so the migration above has to run before it.
        setSDCardEnablement();
        boolean isCellularUnavailable = !showCellularCheckBox();
        setupDownloadSettingsScreen(isCellularUnavailable);

        boolean hasExternal = LaunchUtils.hasExternalStoragePath(getActivity());
        final Preference manageStoragePreference = findPreference("manage_storage");

        // Child profiles lose the manage-storage entry entirely. Other profiles get a summary
        // computed off the main thread and a click handler that opens storage management.
        ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver());
        if (profileInfo != null && profileInfo.isChild()) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("pref_download_storage_category");
            preferenceCategory.removePreference(manageStoragePreference);
        } else {
            // Storage sizes are read on a worker thread and the summary is set through
            // runOnUiThread. If the activity is null when the thread starts, nothing is updated.
            new Thread(() -> {
                final Activity act = getActivity();
                if(act == null)
                    return;

                String path = Environment.getExternalStorageDirectory().getPath();
                long availableSpace = DeviceUtils.getAvailableSpace(path);

                if (EpdUtils.isEnabled()) {
                    act.runOnUiThread(() -> {
                        if (NookApplication.hasFeature(55)) {
                            manageStoragePreference.setSummary(act.getResources().getString(
                                    StringResources.settings_storage_summary_sparse,
                                    DeviceUtils.getAvailableNookMemorySize(),
                                    DeviceUtils.getTotalNookMemorySize(),
                                    DeviceUtils.getAvailableExternalMemorySize(),
                                    DeviceUtils.getTotalExternalMemorySize()));
                        } else {
                            // The system setting "ums_resize" counts as locked when nonzero. The
                            // available internal size is requested with true only when it is not
                            // locked and DeviceUtils.isHardwareEmperor() is false.
                            boolean isUmsLocked =
                                    android.provider.Settings.System.getInt(act.getContentResolver(),
                                                          "ums_resize", 0) != 0;
                            manageStoragePreference.setSummary(act.getResources().getString(StringResources.settings_storage_summary,
                                    DeviceUtils.getAvailableInternalMemorySize(!isUmsLocked && !DeviceUtils.isHardwareEmperor()),
                                                        DeviceUtils.getTotalInternalMemorySize()));
                        }
                    });
                } else {
                    // The non-EPD summary shows internal free space, plus external free space on a
                    // second line when an external path existed at onCreate. hasExternal is
                    // captured before the thread starts, so a later mount does not change this
                    // summary.
                    String availableSpaceString = String.format(act.getString(StringResources.internal_space_available),
                                DeviceUtils.humanReadableByteCount(availableSpace, true));
                    String externalMemoryAvailable = null;
                    if (hasExternal) {
                        externalMemoryAvailable = String.format(
                                act.getString(StringResources.external_space_available),
                                DeviceUtils.humanReadableByteCount(
                                        DeviceUtils.getAvailableSpace(LaunchUtils.getExternalStoragePath(act)), true));
                    }
                    final String finalExternalMemoryAvailable=externalMemoryAvailable;
                    final String finalAvailableSpaceString=availableSpaceString;
                    act.runOnUiThread(() -> manageStoragePreference.setSummary(hasExternal ?
                            (finalAvailableSpaceString + " \n" +
                                    finalExternalMemoryAvailable) :
                            finalAvailableSpaceString));
                }
            }).start();
            manageStoragePreference.setOnPreferenceClickListener(preference -> {
                LaunchUtils.openManageStorage(getActivity());
                return true;
            });
        }

        // On EPD devices the SD card switch is visible only with feature 58; elsewhere its
        // visibility is left as inflated.
        if (mDownloadToSDCard != null && EpdUtils.isEnabled()) {
            mDownloadToSDCard.setVisible(NookApplication.hasFeature(58));
        }

        // Stores auto_archive under the primary profile's id, not the current profile's, then
        // triggers a profile sync. The change is always accepted.
        mAutoArchiveMagazineAndNewspaper.setOnPreferenceChangeListener((preference, newValue) -> {
            Log.d(TAG, "mAutoArchiveMagazineAndNewspaper : setOnPreferenceChangeListener" );
            ContentValues values = new ContentValues();
            values.put("auto_archive", (Boolean) newValue);
            long accountId = ProfileManager.getPrimaryProfileInfo(getContext().getContentResolver()).profileId;
            ProfileManager.upsertForProfile(getContext(), accountId,
                    ProfileUris.PROFILE_PREFS_URI, values);
            Log.d(TAG, "Invoking Profile sync call" );
            CloudUtils.syncUserProfilesCategory(getActivity());
            return true;
        });

         // Receivers are registered only when EPD is off. onDestroy unregisters under the same
         // condition, so both checks must stay identical.
         if(!EpdUtils.isEnabled() && getActivity()!=null) {
            // Media broadcasts carry file-scheme data, so this filter needs the "file" scheme to
            // match them.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addDataScheme("file");
            mSDCardBroadcastReceiver = new SdCardReceiver();
            getActivity().registerReceiver(mSDCardBroadcastReceiver, filter);

            IntentFilter packageFilter=new IntentFilter();
            packageFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            packageFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            filter.addDataScheme("package");
            getActivity().registerReceiver(mSDCardBroadcastReceiver, packageFilter);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {}

    /**
     * Returns false without feature 45 and true on phones. Otherwise it returns true only when the
     * connectivity service gives mobile network info; for example, a device with no mobile network
     * returns null info and gets false.
     */
    @SuppressLint("MissingPermission")
    private boolean showCellularCheckBox() {
        if (!NookApplication.hasFeature(45)){
            return false;
        }
        Context context = getActivity();

        if (DeviceUtils.isPhone()) {
            return true;
        }

        final ConnectivityManager conn =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (conn != null) && (conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!EpdUtils.isEnabled()) {
            // The null checks cover a skipped registration, such as onCreate running without an
            // activity, so nothing is unregistered that was never registered.
            if(getActivity() != null && mSDCardBroadcastReceiver != null) {
                getActivity().unregisterReceiver(mSDCardBroadcastReceiver);
                // Cleared so a repeated onDestroy won't unregister twice.
                mSDCardBroadcastReceiver = null;
            }
        }
    }

   @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Same forced-off rule as setSDCardEnablement, re-evaluated on every resume but only when
        // EPD is off.
        if(!EpdUtils.isEnabled() && NookSystemUtils.hasSdCardStoragePermission(
                NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                !LaunchUtils.isAdaptiveStorageSupport(NookApplication.getContext()) &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            mDownloadToSDCard.setChecked(false);
    }
}
