package com.lorvoro.lib.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.bn.gpb.account.GpbAccount;
import com.bn.nook.afdrm.EPUBContentLoader;
import com.bn.nook.app.BasePreferenceFragment;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import com.draverel.util.AdobeNativeInterface;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.util.DiagnosticActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import app.settings.SettingsAccessor;
import app.cloud.tasks.UtcTimeTask;
import app.cloud2.FailureResult;
import debug.DebugConfig;
import app.input.MultiTapDetector;
import app.resources4.DimensionIds;
import app.resources4.DrawableIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.resources4.XmlIds;

import java.util.Locale;

/**
 * Extends the app's base preference fragment, and onCreateView nests the base class's preference
 * view inside this fragment's own layout.
 */
public class SettingsAboutFragment extends BasePreferenceFragment {
    private static final String TAG = "SettingsAboutFragment";
    private static final String NOOKHUB_CLASS_NAME = "com.bn.nook.hub.MainActivity";
    private static final String NOOKHUB_PACKAGE_NAME = "com.bn.nook.hub";
    private TextView copyrightTextView;
    /**
     * Tap counter for the icon label; when registerTap reports a completed sequence,
     * DiagnosticActivity is started.
     */
    private final MultiTapDetector mMultiClickListener = new MultiTapDetector(3);
    /**
     * A separate counter for the app-version row, so taps on one target never advance the other;
     * when it completes, the redo-sync dialog is shown.
     */
    private final MultiTapDetector mVersionMultiClickListener = new MultiTapDetector(3);
    /**
     * Created lazily on an OTA click that cannot launch the hub. onStop unregisters and clears it,
     * so the next click after a stop builds a new one.
     */
    private EpdDownloadRequestReceiver mEpdDownloadRequestReceiver;

    /**
     * These static helpers let the anonymous listeners below reach fragment members.
     */
    static TextView getCopyrightTextView(SettingsAboutFragment fragment) {
        return fragment.copyrightTextView;
    }

    static MultiTapDetector getMultiClickListener(SettingsAboutFragment fragment) {
        return fragment.mMultiClickListener;
    }

    static void triggerPiperOtaButtonClicked(SettingsAboutFragment fragment) {
        fragment.piperOtaButtonClicked();
    }

    static void triggerShowRedoSyncDialog(SettingsAboutFragment fragment) {
        fragment.showRedoSyncDialog();
    }


    /**
     * Runs on the calling thread from onViewCreated, after onCreatePreferences has inflated the
     * rows, so findPreference can locate them by key. It returns early if the activity is gone or
     * finishing.
     */
    private void loadPreferencesAsync() {
        Log.d(TAG, "loadPreferencesAsync");

        // Exit immediately if this fragment was closed before preferences are queried.
        final boolean isActivityInvalid = (getActivity() == null) || getActivity().isFinishing();
        if (isActivityInvalid) {

            Log.d(TAG, "loadPreferencesAsync, getActivity() == null || getActivity().isFinishing() return");
            return;
        }

        // Set model
        Preference pref = findPreference("model");
        if (pref != null) {
            String modelNo = DeviceUtils.getCurrentDevice().getProductCode();
            String modelName = DeviceUtils.getCurrentDevice().getModelName();

            // Both product codes display as BNRV700 and differ only in the appended size string.
            // For example, BNRV700A becomes "Name (BNRV700 <quill_size_32 text>)", while any other
            // code is shown unchanged.
            if (modelNo.equals("BNRV700")) {
                modelNo = "BNRV700" + " " + getString(StringResources.quill_size_8);
            }else if (modelNo.equals("BNRV700A")) {
                modelNo = "BNRV700" + " " + getString(StringResources.quill_size_32);
            }
            pref.setSummary(modelName + " (" +modelNo + ")");
        }

        // Set serial number.
        pref = findPreference("serial_number");
        if (pref != null) {
            String serialNumber = DeviceManager.getSerialNumber(getActivity());
            pref.setSummary(serialNumber);
        }

        // Update product version preferences with current versions.
        final Preference platformVersionPref = this.findPreference("platform_version");
        final Preference productVersionPref = this.findPreference("app_version");

        // Add developer-only info to platform version preference.
        if (EpdUtils.isEnabled()) {
            if (platformVersionPref != null) {
                platformVersionPref.setSummary(EpdUtils.getBuildVersionString());
            }
        }
        // Set product version.
        if (productVersionPref != null) {

            String versionString = DeviceUtils.getVersionNameFromManifest(getActivity(), getActivity().getPackageName());
            // Debug builds with EpdUtils enabled append the two native library versions, giving
            // "manifestVersion / rmsdk / afdrm".
            if (EpdUtils.isEnabled() && DebugConfig.DEBUG) {
                versionString = versionString + " / " + AdobeNativeInterface.getRmsdkVersion() + " / " + EPUBContentLoader.getAfdrmVersion();
            }
            productVersionPref.setSummary(versionString);

            productVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The listener reports the click as handled only on the tap that completes the
                    // sequence; earlier taps return false.
                    final MultiTapDetector multiTapDetector = mVersionMultiClickListener;
                    if (multiTapDetector.registerTap()) {
                        triggerShowRedoSyncDialog(SettingsAboutFragment.this);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Set language preference
        pref = findPreference("language");
        if (pref != null) {
            pref.setSummary(DeviceUtils.getCurrentLocaleAsString(getActivity()));
        }

        // Set country preference
        pref = findPreference("country");
        if (pref != null) {
            String countryOfResidence = DeviceUtils.getCountryOfResidence(getActivity());
            pref.setSummary(countryOfResidence);
        }

        // Set last synced date preference
        pref = findPreference("last_synced_date");

        // A stored 0, which is also the default when the key is absent, means no sync was
        // recorded, so "N/A" is shown instead of formatting epoch zero.
        long lastSynced = SettingsAccessor.getLongSetting(getActivity(), "lastSyncDate", 0);
        String date = ((lastSynced != 0) ? DeviceUtils.getDateStringOrNull(lastSynced) : "N/A");

        pref.setSummary(date);

        // Set nook version
        pref = findPreference("shop_version");
        String nookBuildVersion = ((NookApplication) NookApplication.getApplication()).getCurrentVersion();
        pref.setSummary(nookBuildVersion);

        // Set native version
        pref = findPreference("native_libraries_version");
        // Looked up before the native-version row may be removed from the screen below.
        final Preference signedInAs = findPreference("signed_in_as");

        if (pref != null) {
            // Show native version in debug builds only.
            if (DebugConfig.DEBUG) {
                // Both native libraries are loaded first so that the version getters called next
                // can run.
                AdobeNativeInterface.loadLibrary();
                EPUBContentLoader.loadNativeLibrary();
                pref.setSummary(String.format(Locale.US, "%s / %s",
                        AdobeNativeInterface.getRmsdkVersion(),
                        EPUBContentLoader.getAfdrmVersion()));
            } else {
                // Release builds remove the row from the screen entirely rather than leaving it
                // blank.
                getPreferenceScreen().removePreference(pref);
            }
        }

        if (signedInAs != null) {
            String value = "N/A";
            // The account email is read only on a provisioned device; otherwise the row keeps
            // "N/A".
            if (NookSystemUtils.isDeviceProvisioned(getActivity())) {
                value = DeviceManager.getValue(getActivity(), "com.bn.authentication.acctmgr.user.email");
            }
            signedInAs.setSummary(value);
        }
    }




    /**
     * Without a network connection, only a short toast is shown. With a context, the hub package
     * is looked up. If it is found, its main activity is started and the method returns; if the
     * lookup throws or returns null, the click goes to the download request receiver instead.
     */
    private void piperOtaButtonClicked() {
        if (NookSystemUtils.isNetworkConnectedSafe()) {
            Context ctx = getContext();
            if(ctx != null) {
                PackageManager pm = ctx.getPackageManager();
                try {
                    PackageInfo pi = pm.getPackageInfo(NOOKHUB_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
                    if (pi != null) {
                        Intent startIntent = new Intent();
                        startIntent.setClassName(NOOKHUB_PACKAGE_NAME, NOOKHUB_CLASS_NAME);
                        // NEW_TASK together with CLEAR_TASK starts the hub as the root of a new
                        // task, clearing any existing task for it.
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(startIntent);
                        return;
                    }
                } catch (Exception e) {
                    // Hub not available; fall back to the download request below
                }
                // Reused across clicks until onStop releases it.
                if (mEpdDownloadRequestReceiver == null)
                    mEpdDownloadRequestReceiver = new EpdDownloadRequestReceiver(getActivity());
                mEpdDownloadRequestReceiver.onClicked(getActivity());
            }
        } else {
            SafeToast.makeText(getActivity(), StringResources.error_conn_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks initial sync as not completed and sets both cloud-sync markers in SyncManagerPrefs to
     * 1. Each commit writes synchronously, so the values are stored before the caller goes on to
     * request a resync.
     */
    private void resetLibraryInitialSync() {
        // reset initial sync
        NookSystemUtils.setInitialSyncCompleted2(getContext(), false);

        // reset other settings
        SharedPreferences prefs = NookApplication.getContext().getSharedPreferences("SyncManagerPrefs", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("key_initialCloudSync", 1)
                .commit();
        prefs.edit()
                .putInt("initialLOCloudSync", 1)
                .commit();
    }


    /**
     * Shown through BuilderDialogFragment under the tag "RedoSyncDialog", with the alert built
     * from the current context. The button labelled yes resets the sync flags and then asks
     * CloudHandler to resync, while the one labelled no has no action; the dialog can be
     * cancelled.
     */
    private void showRedoSyncDialog () {
        BuilderDialogFragment.create(
                getParentFragmentManager(),
                "RedoSyncDialog",
                (f) -> new NookAlertDialog.Builder(getContext())
                        .setMessage2(getContext().getResources().getString(StringResources.msg_redo_full_sync))
                        .setNegativeButton(getContext().getResources().getString(StringResources.yes), (dialog, which) ->  {
                            // The reset is committed before the resync request is issued.
                            resetLibraryInitialSync();

                            // do resync
                            CloudHandler.triggerResyncSync(getContext(), null);
                        })
                        .setPositiveButton(getContext().getResources().getString(StringResources.no), null)
                        .setCancelable(true)
                        .create()
        );
    }

    public void getCurrentDate() {

        try {

            // requireActivity throws when the fragment is detached; the outer catch absorbs that,
            // so no task is started.
            SettingsAboutFragment.this.requireActivity().runOnUiThread(() -> {
                    UtcTimeTask utcTimeTask = new UtcTimeTask(((SettingsActivity) getActivity()).getCloudService()) {

                        @Override
                        protected void handleError(FailureResult m) {
                            Log.d(TAG, "main_processError");
                        }

                        @Override
                        protected void handleResponse(GpbAccount.GetUTCTimeResponseV1 m) {
                            Log.d(TAG, "main_processResponse");
                            try {

                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                String strUtcTime = m.getStrUtcTime();
                                java.util.Date date = dateFormat.parse(strUtcTime);

                                DateFormat year = new SimpleDateFormat("yyyy", Locale.US);

                                getCopyrightTextView(SettingsAboutFragment.this).setText(getResources().getString(StringResources.copyright, year.format(date)));
                            } catch (Exception e) {

                            }
                        }
                    };

                    utcTimeTask.execute5();

            });
        }catch (Exception e) {}
    }

    @Override
    public String getFragmentTitle() {
        return getString(StringResources.preferences_software_about);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the preference rows that loadPreferencesAsync later fills by key.
        addPreferencesFromResource(XmlIds.about_settings);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        // The fragment's own layout; the base class's preference view is added into its main_frame
        // further down.
        View v = inflater.inflate(LayoutRes2.preferences_about, parent, false);

// Change icon image
        copyrightTextView = (TextView)v.findViewById(ViewIds.nook_icon);

        getCurrentDate();


        // Check if this is Lenovo Display
        Drawable tempDrawable = null;

        // Icon choice: avatar or LCD hardware with device code 4194401 gets its own icon, other
        // avatar or LCD hardware gets the nook launcher icon, and all other hardware gets the
        // default reader icon.
        boolean hardwareAvatar       = DeviceUtils.isHardwareAvatar() || DeviceUtils.isHardwareLCD();
        boolean hardwareLenovoChest  = (hardwareAvatar && (DeviceUtils.getCurrentDevice().getDeviceCode() == 4194401));
        if (hardwareLenovoChest)
            tempDrawable = getResources().getDrawable(DrawableIds.bnereader_lenovo_icon);
        else if (hardwareAvatar)
            tempDrawable = getResources().getDrawable(DrawableIds.bn_ic_launcher_nook);
        else
            tempDrawable = getResources().getDrawable(DrawableIds.bnereader_icon);


        // Set icon size
        int size = getResources().getDimensionPixelSize(DimensionIds.settings_about_icon);
        // setCompoundDrawables draws using the drawable's bounds, so these are set to the square
        // icon size first. The icon sits above the text with 6 px of padding.
        tempDrawable.setBounds(0, 0, size, size);
        copyrightTextView.setCompoundDrawables(null, tempDrawable, null, null);
        copyrightTextView.setCompoundDrawablePadding(6);



        copyrightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the tap that completes the sequence opens the diagnostic screen; other taps
                // do nothing.
                if (getMultiClickListener(SettingsAboutFragment.this).registerTap()) {
                    final Intent intent = new Intent()
                            .setComponent(new ComponentName(getActivity(), DiagnosticActivity.class));
                    startActivity(intent);
                }
            }
        });

        // rate the app
        final TextView rateTheAppButton = (TextView) v.findViewById(ViewIds.nook_googlePlay_rating);
        rateTheAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonLaunchUtils.openAppStore(SettingsAboutFragment.this.getActivity());
            }
        });

        // Show the OTA button in place of the rating link when the feature is present
        if (NookApplication.hasFeature(31)) {
            Button piperOtaButton = (Button) v.findViewById(ViewIds.piperOtaButton);
            piperOtaButton.setVisibility(View.VISIBLE);
            piperOtaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    triggerPiperOtaButtonClicked(SettingsAboutFragment.this);
                }
            });
            rateTheAppButton.setVisibility(View.GONE);
        }

        // On M9 hardware the rating link is hidden whatever the feature check decided.
        if (DeviceUtils.isHardwareM9()) {
            rateTheAppButton.setVisibility(View.GONE);
        }

        final ViewGroup content = (ViewGroup) v.findViewById(ViewIds.main_frame);
        // The base class builds its view with main_frame as parent but does not attach it, so it
        // is added here; a null result leaves the frame empty.
        final View otherContent = super.onCreateView(inflater, content, savedState);
        if (otherContent != null) {
            content.addView(otherContent);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().tagScreen(getActivity(), AnalyticsTypes.ScreenType.SETTINGS_ABOUT);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters the receiver created by piperOtaButtonClicked and clears the field, so a
        // later click creates a fresh one.
        if (mEpdDownloadRequestReceiver != null) {
            getActivity().unregisterReceiver(mEpdDownloadRequestReceiver);
            mEpdDownloadRequestReceiver = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rows are filled only once the view, and with it the inflated preference list,
        // exists.
        loadPreferencesAsync();
    }
}
