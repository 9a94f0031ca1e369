/*
 * Static helpers that start the app's screens through intents, route in-app deep links, decide
 * whether social sharing is restricted, and build and email a diagnostic report. The report path
 * runs from showFeedbackEmailDialog to DiagnosticEmailTask. That task calls buildDiagnosticReport,
 * writeTextFile, dumpSharedPreferences and the append helpers, zips the collected text into the
 * external cache and hands it to sendEmailChooser. The static attachmentUris list is the state
 * these steps share: writeTextFile creates it and adds to it, addFileToEmailAttachments adds the
 * zip, sendEmailChooser reads it, and onPostExecute resets it through setAttachments(null).
 * handleDeepLink splits a URL into path segments and dispatches to the open* launchers, and falls
 * back to openInBrowser when no branch handles the URL.
 */
package com.bn.nook.util;

import android.widget.Toast;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import applinks.AppLinks;

import auth.AuthenticationManager;
import auth.UserData;

import app.cloud.CloudUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.draverel.util.AdobeNativeInterface;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.app.share.QuoteOfTheDayActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.usage.AnalyticsUtils;
import com.lorvoro.usage.LocalyticsUtils;
import com.lorvoro.usage.ShareIntentListAdapter;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import debug.DebugConfig;

import hooks.ActivityHooks;

import app.entitlements.Entitlements;
import app.entitlements.ProfileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lists.CustomListType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import packages.AppPackages;

import app.resources5.StringResources;

import app.cursor.SearchParams;

import app.settings.SettingsAccessor;

import app.support.FileUtils2;
import app.support.LocaleUtil;

/**
 * Declared abstract and holding only static members, so it is used through the class name and
 * never as an instance; every static field below is shared by all callers in the process.
 */
public abstract class CommonLaunchUtils {

    /**
     * Content URIs to attach to the next feedback email. It is a raw ArrayList so it can go
     * straight into putParcelableArrayListExtra. It stays null until writeTextFile first runs and
     * is set back to null when DiagnosticEmailTask finishes, so each report starts with an empty
     * list.
     */
    private static ArrayList attachmentUris;
    /**
     * Last search text taken from a deep link's query in handleDeepLink; it keeps its value until
     * the next store or audiobook search link overwrites it, and nothing here clears it.
     */
    public static String searchQuery;
    /**
     * Receiver that sends the reader-restart broadcast when the screen turns off; it is registered
     * at most once, through registerScreenOffReceiver, and nothing here unregisters it.
     */
    private static BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter passed at registration already limits delivery to SCREEN_OFF, but the
            // action is checked again so that any other intent reaching this receiver is ignored.
            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                Log.e("CommonLaunchUtils", "restart due to critical low memory");
                CommonLaunchUtils.restartReader(context);
            }
        }
    };
    /**
     * Guards registerScreenOffReceiver so the same receiver is not registered twice; being static,
     * the flag lasts as long as the process.
     */
    private static boolean receiverRegistered;

    /**
     * Returns the app's shared-preference files as one text block, with one section per file built
     * by appendSharedPreferences. A missing shared_prefs folder gives an empty string. The
     * Activity is used only for its data directory and for getSharedPreferences.
     */
    public static String dumpSharedPreferences(Activity anyActivity) {
        StringBuffer buffer = new StringBuffer();
        // Shared preferences are stored as XML files under <dataDir>/shared_prefs, so listing that
        // folder finds every preference file the app has written.
        File prefFolder = new File(anyActivity.getApplicationInfo().dataDir, "shared_prefs");
        if (prefFolder.exists() && prefFolder.isDirectory()) {
            String[] prefFileNames = prefFolder.list();
            // The count log treats a null listing as zero files.
            Log.d("CommonLaunchUtils", "Number of Shared Preferences: " + (prefFileNames != null ? prefFileNames.length : 0));
            for (String prefFileName : prefFileNames) {
                // Files matched by isExcludedSharedPrefsFile are skipped as a whole, so none of
                // their keys reach the dump.
                if (!isExcludedSharedPrefsFile(prefFileName)) {
                    appendSharedPreferences(anyActivity, prefFileName, buffer);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Matches by substring, so a file name that contains any of the three markers anywhere is
     * excluded, whatever comes before or after it.
     */
    private static boolean isExcludedSharedPrefsFile(String prefFileName) {
        return prefFileName.contains("GSLIB") || prefFileName.contains("com.google.android.gms.appid") || prefFileName.contains("com.google.android.gms.signin");
    }

    /**
     * Key filter applied to each entry. The first three markers must start the key, but the last
     * one matches anywhere in it, so a key that carries that marker in the middle is dropped too.
     */
    private static boolean isExcludedPreference(String key) {
        return key.startsWith("com.urbanairship") || key.startsWith("com.facebook") || key.startsWith("savedProperties") || key.contains("google");
    }

    /**
     * Appends one preference file as its name, a blank line, a JSON array of one-entry objects,
     * then a space and two newlines; a file with no entries adds nothing. Example: a file holding
     * count=5 and flag=null yields [{"count":"5"},{"flag":null}]. Because every non-null value is
     * stored through toString(), numbers and booleans appear as JSON strings.
     */
    public static void appendSharedPreferences(Activity anyActivity, String prefFileName, StringBuffer prefBuf) {
        // strip the ".xml" extension to get the preferences name
        String prefName = prefFileName.substring(0, prefFileName.length() - 4);
        SharedPreferences prefs = anyActivity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // The JSON array follows the iteration order of the map returned by getAll, so entries are
        // not sorted by key.
        Map<String, ?> all = prefs.getAll();
        if (all.isEmpty()) {
            Log.d("CommonLaunchUtils", "Empty SharedPreference: " + prefFileName);
            return;
        }
        prefBuf.append(prefName);
        prefBuf.append("\n\n");
        JSONArray jsonArray = new JSONArray();
        // A JSONException from put stops the loop, but the entries gathered so far are still
        // written below, so the section can be partial rather than missing.
        try {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    if (!isExcludedPreference(key)) {
                        JSONObject jo = new JSONObject();
                        if (entry.getValue() != null) {
                            Object value = entry.getValue();
                            // Values are flattened with toString(), so a string set is written as
                            // its bracketed list text, e.g. "[a, b]", not as a nested JSON array.
                            jo.put(entry.getKey(), value.toString());
                        } else {
                            // JSONObject.NULL keeps the key in the output with a JSON null;
                            // passing a plain null to put would remove the key instead.
                            jo.put(entry.getKey(), JSONObject.NULL);
                        }
                        jsonArray.put(jo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written outside the try block, so a failure part way through still outputs the entries
        // collected before it.
        prefBuf.append(jsonArray.toString());
        prefBuf.append(" \n\n");
    }

    /**
     * Collects storage, sync, account, library, shop, wishlist and network state, reports most of
     * these figures to analytics through reportSendFeedBackData, and returns them as "Key, value"
     * lines for the diagnostic CSV. It is called from DiagnosticEmailTask.doInBackground.
     * lastFunctionUsedInfo and detailInfo go only to analytics and never appear in the returned
     * text.
     */
    public static String buildDiagnosticReport(Activity context, String lastFunctionUsedInfo, String detailInfo) {
        long currPhoneUsage = DeviceUtils.getAvailableSpace(NookApplication.getMainFilePath());
        long maxPhoneUsage = DeviceUtils.getMaxSpace(NookApplication.getMainFilePath());
        // The long division by 2^30 runs before the cast to double, so sizes are whole GiB:
        // 6,000,000,000 free bytes gives 5.0, not 5.59.
        double primaryPhoneFreeSize = (double) (currPhoneUsage / 1073741824L);
        // The total is truncated the same way, so a volume of 68,000,000,000 bytes (about 63.3
        // GiB) is reported as 63.0.
        double primaryPhoneTotalSize = (double) (maxPhoneUsage / 1073741824L);
        // The current profile supplies the per-profile library preferences and the ProfileName and
        // ProfileID lines. It is also set on the DAO before any of the DAO's queries run.
        ProfileManager.ProfileInfo profile = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
        SharedPreferences prefs = NookApplication.getContext().getSharedPreferences("LibraryPreferences", Context.MODE_PRIVATE);
        StringBuilder body = new StringBuilder();
        LibraryDao libraryDao = new LibraryDao((Context) context, false);
        libraryDao.setProfile(profile.getProfileId(), profile.getType());
        // A stored value of 0 is the default when no sync date was saved. When getDateStringOrNull
        // returns null, the text report shows the pref_sync_date_none string, while analytics
        // receives the null and the raw long.
        long date = SettingsAccessor.getLongSetting(context, "lastSyncDate", 0L);
        String lastSyncDate = DeviceUtils.getDateStringOrNull(date);
        String lastSyncDateText = lastSyncDate != null ? lastSyncDate : context.getString(StringResources.pref_sync_date_none);
        long lastUpgradeSyncDate = SettingsAccessor.getLongSetting((Context) context, "lastSyncUpgradeDate", 0L);
        String lastUpgradeSyncDateString = DeviceUtils.getLastSyncUpgradeDateStringOrNull(lastUpgradeSyncDate);
        String lastUpgradeSyncDateText = lastUpgradeSyncDateString != null ? lastUpgradeSyncDateString : context.getString(StringResources.pref_sync_date_none);
        // The last connection date, session length and list size fall back to "NA", so these three
        // report lines always carry a value.
        String androidAutoLastConnect = DeviceUtils.getDateStringOrNull(SettingsAccessor.getLongSetting((Context) context, "lastConnectionDateAndroidAuto", 0L));
        if (androidAutoLastConnect == null) {
            androidAutoLastConnect = "NA";
        }
        String androidAutoLastSessionLength = SettingsAccessor.getStringSetting((Context) context, "lastSessionLengthAndroidAuto", "NA");
        String androidAutoLastListSize = SettingsAccessor.getStringSetting((Context) context, "lastSizeListAndroidAuto", "NA");
        // Sign-in state is taken from device provisioning; when the device is not provisioned,
        // both the login email and the profile name are replaced by "notsignedin".
        boolean isLoggedIn = NookSystemUtils.isDeviceProvisioned(context);
        AuthenticationManager authenticationManager = AuthenticationManager.create(context);
        UserData userData = authenticationManager.getDevice();
        String email = isLoggedIn ? userData.getEmail() : "notsignedin";
        int numOfItemsNotInLibrary = libraryDao.countNotInLibrary(ProfileManager.getProfileIds(context));
        int numOfProfiles = ProfileManager.countProfiles(context);
        int numOfProducts = LibraryDao.countProducts(context.getContentResolver());
        String deviceLocation = DeviceUtils.getCountryOfResidence(context);
        String orientation = AnalyticsUtils.getScreenOrientation(context);
        boolean internetConnection = NookSystemUtils.isNetworkConnected();
        int countAllEntitlements = Entitlements.countAllEntitlements(context.getContentResolver());
        int countAllUnentitled = Entitlements.countAllUnentitled(context.getContentResolver());
        boolean downloadToSdCard = LaunchUtils.isSdCardEnabled(NookApplication.getContext());
        String mechanism = LaunchUtils.getIdentityProvider(NookApplication.getContext());
        boolean cellularBackgroundData = !NookSystemUtils.isMeteredBackgroundRestricted();
        String networkType = NookSystemUtils.getNetworkTypeName(context);
        // These values are read from the shared object returned by
        // AnalyticsManager.getSendFeedbackData(); a null selection is replaced by a fixed default
        // such as "All Result", "Top Matches" or "Recently Added".
        String feedbackSearchInfo = AnalyticsManager.getSendFeedbackData().mSearchString;
        String lastSelectedAllTitlesMediatype = LocalyticsUtils.getAllTitlesMediaType(prefs, profile.getProfileId());
        String lastSelectedAllTitlesSortType = LocalyticsUtils.getAllTitlesSortType(prefs, profile.getProfileId());
        String lastSelectedTab = LocalyticsUtils.getActiveTab(prefs, profile.getProfileId());
        String lastSelectedFilterOption = AnalyticsManager.getSendFeedbackData().mShopFilterSelection == null ? "All Result" : AnalyticsManager.getSendFeedbackData().mShopFilterSelection;
        String lastSelectedLanguage = AnalyticsManager.getSendFeedbackData().mShopLanguageSelection == null ? "All Languages" : AnalyticsManager.getSendFeedbackData().mShopLanguageSelection;
        String lastSelectedSort = AnalyticsManager.getSendFeedbackData().mShopSortSelection == null ? "Top Matches" : AnalyticsManager.getSendFeedbackData().mShopSortSelection;
        String shopSearch = AnalyticsManager.getSendFeedbackData().mShopSearchString;
        String feedbackWishlist = isLoggedIn ? profile.getFirstName() : "notsignedin";
        // The wishlist profile filter defaults to the profile name, which is itself "notsignedin"
        // when the device is not provisioned.
        String lastSelectedFilterWishlist = AnalyticsManager.getSendFeedbackData().mWishlistProfileSelection == null ? feedbackWishlist : AnalyticsManager.getSendFeedbackData().mWishlistProfileSelection;
        String lastSelectedSortWishlist = AnalyticsManager.getSendFeedbackData().mWishlistSortSelection == null ? "Recently Added" : AnalyticsManager.getSendFeedbackData().mWishlistSortSelection;
        String searchStringWishlist = AnalyticsManager.getSendFeedbackData().mWishListSearchString;
        long time = ContentUtil.getDictionaryInstalledTime(context);
        int numOfNotEntitled = LibraryDao.countNotEntitled(context.getContentResolver());
        LibraryDao.MediaType mediaType = LibraryDao.MediaType.ALL;
        LibraryDao.SortOrder sortOrder = LibraryDao.SortOrder.MOST_RECENT;
        // Counts the rows this query returns with the last argument true, then closes the cursor
        // at once; a null cursor counts as 0.
        Cursor cursor = libraryDao.queryItems(mediaType, sortOrder, null, true);
        int numOfItemDownloadedPrimary = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        boolean isSecondaryStorageAvailable = LaunchUtils.hasExternalStoragePath(context);
        long secondaryFreeSize = 0;
        int numOfItemDownloadedSecondary = 0;
        long secondaryTotalSize = 0;
        if (isSecondaryStorageAvailable) {
            // The second query, with false, is counted and the primary count is subtracted from
            // it: 12 rows against 8 primary gives 4 for the SD card line.
            Cursor cursor2 = libraryDao.queryItems(mediaType, sortOrder, null, false);
            if (cursor2 != null) {
                numOfItemDownloadedSecondary = cursor2.getCount() - numOfItemDownloadedPrimary;
                cursor2.close();
            }
            // Secondary sizes stay as raw byte counts and are formatted by DeviceUtils.formatSize
            // only when written; without external storage they stay 0 and the lines read NA.
            secondaryFreeSize = DeviceUtils.getAvailableSpace(LaunchUtils.getExternalStoragePath(context));
            secondaryTotalSize = DeviceUtils.getMaxSpace(LaunchUtils.getExternalStoragePath(context));
        }
        // The DAO is closed once all counts are read, before the analytics call and before any
        // report text is built.
        libraryDao.close();
        AnalyticsManager.getInstance().tagScreen(context, AnalyticsTypes.ScreenType.SETTINGS_FEEDBACK_EMAIL);
        // Analytics receives used space as total minus free (both in whole GiB), the
        // background-restriction flag as the negation of cellularBackgroundData, and the two
        // caller strings that the text report leaves out.
        AnalyticsManager.reportSendFeedBackData(lastFunctionUsedInfo, deviceLocation, lastSyncDate, lastUpgradeSyncDateString, date, lastUpgradeSyncDate, lastSelectedAllTitlesMediatype, lastSelectedAllTitlesSortType, numOfProfiles, numOfProducts, countAllEntitlements, countAllUnentitled, orientation, primaryPhoneTotalSize - primaryPhoneFreeSize, primaryPhoneFreeSize, primaryPhoneTotalSize, internetConnection, mechanism, !cellularBackgroundData, detailInfo, networkType, numOfItemsNotInLibrary, numOfNotEntitled);
        // From here on each appendLine adds one "Key, value" line, and the empty strings add blank
        // lines that separate the groups.
        appendLine(body, "Login, " + email);
        appendLine(body, "Identity Provider, " + mechanism);
        appendLine(body, "DeviceID, " + DeviceManager.getSerialNumber(context));
        appendLine(body, "AndroidID, " + ActivityHooks.getAndroidId(NookApplication.getContext()));
        appendLine(body, "CustomerID, " + userData.getCustomerId());
        appendLine(body, "Build.Model, " + DeviceUtils.getAndroidSp_ro_product_model());
        appendLine(body, "Build.DeviceName, " + DeviceUtils.getAndroidSp_ro_product_name());
        appendLine(body, "");
        appendLine(body, "AppVersion, " + DeviceUtils.getVersionNameFromManifest(context));
        appendLine(body, "StoreVersion, " + DeviceUtils.getShopVersion());
        appendLine(body, "RMSDKVersion, " + AdobeNativeInterface.getRmsdkVersion());
        appendLine(body, "Model, " + DeviceManager.getModel(context));
        appendLine(body, "SystemName, Android");
        appendLine(body, "SystemVersion, " + DeviceUtils.getAndroidVersionString());
        Locale locale = LocaleUtil.getAppLocale();
        appendLine(body, "");
        appendLine(body, "Language, " + locale.getLanguage() + "_" + locale.getCountry());
        appendLine(body, "Country, " + deviceLocation);
        appendLine(body, "");
        appendLine(body, "Sync Date, " + lastSyncDateText);
        appendLine(body, "Sync Upgrade Date, " + lastUpgradeSyncDateText);
        appendLine(body, "");
        appendLine(body, "LibraryActiveTab, " + lastSelectedTab);
        appendLine(body, "AllItemsFilterSelection, " + lastSelectedAllTitlesMediatype);
        appendLine(body, "AllItemsSortSelection, " + lastSelectedAllTitlesSortType);
        appendLine(body, "ShelvesSortSelection, " + LocalyticsUtils.getShelvesSortType(prefs, profile.getProfileId()));
        appendLine(body, "ArchiveFilterSelection, " + LocalyticsUtils.getArchivedMediaType(prefs, profile.getProfileId()));
        appendLine(body, "ArchiveSortSelection, " + LocalyticsUtils.getArchivedSortType(prefs, profile.getProfileId()));
        appendLine(body, "DownloadedItemsOnly, " + LocalyticsUtils.getShowDownloadedItemsPref(prefs, profile.getProfileId()));
        appendLine(body, "UnreadItemsOnly, " + LocalyticsUtils.getShowUnreadItemsPref(prefs, profile.getProfileId()));
        appendLine(body, "ShowSamples, " + LocalyticsUtils.getShowSamplesPref(prefs, profile.getProfileId()));
        appendLine(body, "ShowShelvedItems, " + LocalyticsUtils.getShowShelvesItemsPref(prefs, profile.getProfileId()));
        appendLine(body, "SearchString, " + feedbackSearchInfo);
        appendLine(body, "");
        appendLine(body, "ShopFilterSelection, " + lastSelectedFilterOption);
        appendLine(body, "ShopLanguageSelection, " + lastSelectedLanguage);
        appendLine(body, "ShopSortSelection, " + lastSelectedSort);
        appendLine(body, "ShopSearchString, " + shopSearch);
        appendLine(body, "");
        appendLine(body, "WishlistProfileSelection, " + lastSelectedFilterWishlist);
        appendLine(body, "WishlistSortSelection, " + lastSelectedSortWishlist);
        appendLine(body, "WishlistSearchString, " + searchStringWishlist);
        appendLine(body, "");
        appendLine(body, "ProfileName, " + feedbackWishlist);
        appendLine(body, "ProfileID, " + profile.getProfileId());
        appendLine(body, "ProfileCount, " + numOfProfiles);
        appendLine(body, "ProductCount, " + numOfProducts);
        appendLine(body, "ActiveEntitlementCount, " + countAllEntitlements);
        appendLine(body, "InactiveEntitlementCount, " + countAllUnentitled);
        appendLine(body, "");
        appendLine(body, "ItemsNoLibrary, " + numOfItemsNotInLibrary);
        appendLine(body, "ItemsNoEntitlements, " + numOfNotEntitled);
        appendLine(body, "");
        appendLine(body, "Orientation, " + orientation);
        appendLine(body, "AccessibilityEnabled, " + (AccessibilityUtils.isAccessibilityEnabled(context) ? "Yes" : "No"));
        appendLine(body, "FreeSpaceGB, " + primaryPhoneFreeSize + " GB");
        appendLine(body, "MaxSpaceGB, " + primaryPhoneTotalSize + " GB");
        // The percentage uses the truncated GiB values: 5.0 free of 64.0 total gives 7.8125. With
        // a total of 0 the float division yields NaN or Infinity instead of throwing.
        appendLine(body, "FreeSpacePct, " + ((float) primaryPhoneFreeSize / (float) primaryPhoneTotalSize * 100.0f));
        appendLine(body, "DownloadToSDCard, " + (LaunchUtils.isSdCardEnabled(context) ? "Yes" : "No"));
        appendLine(body, "SDCardPresent, " + (isSecondaryStorageAvailable ? "Yes" : "No"));
        appendLine(body, "ItemsDownloaded, " + numOfItemDownloadedPrimary);
        appendLine(body, "SDFreeSpaceGB, " + (isSecondaryStorageAvailable ? DeviceUtils.formatSize(secondaryFreeSize) : "NA"));
        appendLine(body, "SDMaxSpaceGB, " + (isSecondaryStorageAvailable ? DeviceUtils.formatSize(secondaryTotalSize) : "NA"));
        // The values are boxed to Float and Integer so that both arms of the conditional can share
        // a type with the "NA" string. Unlike the primary line, this percentage uses raw bytes
        // rather than GiB.
        appendLine(body, "SDFreeSpacePct, " + (isSecondaryStorageAvailable ? Float.valueOf((float) secondaryFreeSize / secondaryTotalSize * 100.0f) : "NA"));
        appendLine(body, "SDItemsDownloaded, " + (isSecondaryStorageAvailable ? Integer.valueOf(numOfItemDownloadedSecondary) : "NA"));
        appendLine(body, "NetworkConnection, " + internetConnection);
        appendLine(body, "NetworkStatus, " + networkType);
        appendLine(body, "");
        appendLine(body, "ReaderAccessibilityEnabled, " + (NookSystemUtils.isAccessibilityEnabled(context) ? "Yes" : "No"));
        appendLine(body, "");
        // pushEnabled reads as true when the setting has never been stored.
        appendLine(body, "MsgOn, " + SettingsAccessor.getBooleanSetting((Context) context, "pushEnabled", true));
        appendLine(body, "SDCardEnabled, " + downloadToSdCard);
        appendLine(body, "CellularDownloadEnabled, " + NookSystemUtils.getNetworkStatusLabel(context));
        appendLine(body, "Background Restriction Enabled, " + !cellularBackgroundData);
        appendLine(body, "Dictionary download time, " + DateUtils2.formatDateTime(time));
        appendLine(body, "Install Location, " + NookSystemUtils.getAppInstallLocation(context));
        appendLine(body, "Android Auto Last Connection Date, " + androidAutoLastConnect);
        appendLine(body, "Android Auto Last Session Length, " + androidAutoLastSessionLength);
        // The last line is appended without appendLine, so the report has no trailing newline.
        body.append("Android Auto Last Max List Size, ").append(androidAutoLastListSize);
        return body.toString();
    }

    /**
     * Identifies a context as <package>/<class>, e.g. a.b/a.b.MainActivity for an activity of
     * package a.b.
     */
    public static String describeContext(Context context) {
        return context.getApplicationInfo().packageName + "/" + context.getClass().getName();
    }

    /**
     * Builds the email text from the feedback, the optional extra text, a blank line, the
     * feedback_email_text resource rendered from HTML, and a final newline. A null diagnostics
     * adds nothing. Appending the Spanned returned by Html.fromHtml copies only its characters, so
     * no markup from the resource appears in the plain-text body.
     */
    private static String buildFeedbackBody(Context context, String feedback, String diagnostics) {
        StringBuilder b = new StringBuilder();
        b.append(feedback);
        if (diagnostics != null) {
            b.append(diagnostics);
        }
        b.append("\n\n");
        b.append(Html.fromHtml(context.getString(StringResources.feedback_email_text)));
        b.append("\n");
        return b.toString();
    }

    /**
     * Package-visible entry used by DiagnosticEmailTask; footerText fills the optional slot that
     * comes right after the feedback text.
     */
    static String buildFeedbackBodyWithFooter(Context context, String feedback, String footerText) {
        return buildFeedbackBody(context, feedback, footerText);
    }

    /**
     * Adds the line and a newline; used for every report line except the last.
     */
    private static void appendLine(StringBuilder builder, String line) {
        builder.append(line);
        builder.append("\n");
    }

    /**
     * Offers each email app that handles mailto, giving each one a SEND_MULTIPLE intent with the
     * recipients, subject, body and current attachmentUris. Returns false when no mail app
     * resolves, or when the only one found is an excluded package; otherwise it starts the chooser
     * and returns true. The first intent becomes the chooser target and the rest are added as
     * initial intents.
     */
    public static boolean sendEmailChooser(Context context, String[] recipients, String subject, String bodyMsg) {
        List<Intent> emailIntents = new ArrayList<>();
        // SENDTO with a bare mailto: URI is used only to find apps that handle email; the intents
        // actually sent are SEND_MULTIPLE so that attachments can go along.
        Intent preIntent = new Intent("android.intent.action.SENDTO");
        preIntent.setData(Uri.parse("mailto:"));
        List<ResolveInfo> emailAppsList = context.getPackageManager().queryIntentActivities(preIntent, 0);
        if (emailAppsList.isEmpty()) {
            return false;
        }
        for (ResolveInfo resolveInfo : emailAppsList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Packages whose name contains the excluded marker are left out of the list. When such
            // a package is the only match, there is no email app to offer, so the method returns
            // false.
            if (packageName.contains("org.chromium.arc")) {
                Log.d("CommonLaunchUtils", "Skip Package :" + packageName);
                if (emailAppsList.size() == 1) {
                    return false;
                }
                Log.d("CommonLaunchUtils", " Don't show the Chrome browser in email chooser");
            } else {
                Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                emailIntent.setType("text/plain");
                emailIntent.putExtra("android.intent.extra.EMAIL", recipients);
                emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
                // Attachments are added only once writeTextFile has created the list; the same
                // list object goes to every intent built in this loop.
                if (attachmentUris != null) {
                    emailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachmentUris);
                }
                emailIntent.putExtra("android.intent.extra.TEXT", bodyMsg);
                // Setting both the package and the class name sends each intent to exactly that
                // app's activity.
                emailIntent.setPackage(packageName);
                emailIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                emailIntents.add(emailIntent);
            }
        }
        // Example: apps A, an excluded package and B give intents [A, B]. A becomes the chooser
        // target and B goes into EXTRA_INITIAL_INTENTS, so each usable app is listed once.
        Intent chooserIntent = Intent.createChooser(emailIntents.remove(0), context.getString(StringResources.nook_app_send_email));
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) emailIntents.toArray(new Parcelable[0]));
        // Lets the chosen app read the FileProvider attachment URIs.
        chooserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(chooserIntent);
        return true;
    }

    /**
     * Opens the file in append mode and writes the text in the platform default charset; the
     * stream creates a missing file. An IOException is printed and swallowed so the caller carries
     * on. The context argument is not used.
     */
    public static void appendTextToFile(Context context, String text, String fileName) {
        File file = new File(fileName);
        try (FileOutputStream fos = new FileOutputStream(file, true)) {
            if (!file.exists()) {
                file.createNewFile();
            }
            byte[] bytes = text.getBytes();
            fos.write(bytes);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites fileName with the text, creating the shared attachment list first if needed. With
     * addToAttachments, the file's FileProvider URI is added before the write, so the URI is in
     * the list even if the write then fails. getUriForFile throws for a path outside the
     * provider's configured roots.
     */
    public static void writeTextFile(Context context, String text, String fileName, boolean addToAttachments) {
        if (attachmentUris == null) {
            // This is the only place the list is created, so it must run before
            // addFileToEmailAttachments adds to the list.
            attachmentUris = new ArrayList();
        }
        File file = new File(fileName);
        if (addToAttachments) {
            attachmentUris.add(FileProvider.getUriForFile(context, "com.lorvoro.fileprovider", file));
        }
        // Without the append flag the stream truncates any previous content, unlike in
        // appendTextToFile.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (!file.exists()) {
                file.createNewFile();
            }
            byte[] bytes = text.getBytes();
            fos.write(bytes);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies sourceFile onto the end of targetFile in 2048-byte chunks: a 5,000-byte source is
     * written as 2048, 2048 and 904 bytes, then read returns -1 and the method returns. Both
     * streams close through try-with-resources. An IOException is printed, and whatever was copied
     * before it stays in the target.
     */
    public static void appendFileTo(String sourceFile, String targetFile) {
        try (FileInputStream is = new FileInputStream(new File(sourceFile));
                FileOutputStream fos = new FileOutputStream(new File(targetFile), true)) {
            byte[] buffer = new byte[2048];
            while (true) {
                int length = is.read(buffer);
                if (length != -1) {
                    fos.write(buffer, 0, length);
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends every entry of the directory to targetFile with no separators between them; callers
     * write their own heading first.
     */
    static void copyFilesInto(File directory, String targetFile) {
        appendDirectoryFiles(directory, targetFile);
    }

    /**
     * Sorting by File's natural order fixes the concatenation order by path name, whatever order
     * listFiles returns. The order is lexicographic, so log1.txt, log10.txt and log2.txt come out
     * in that order.
     */
    private static void appendDirectoryFiles(File directory, String targetFile) {
        File[] files = directory.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            appendFileTo(file.getAbsolutePath(), targetFile);
        }
    }

    /**
     * Package-visible wrapper that DiagnosticEmailTask uses to zip its list of files and register
     * the archive as an attachment.
     */
    static void attachDiagnosticFile(Context context, List list, String zipName) {
        addFileToEmailAttachments(context, list, zipName);
    }

    /**
     * Finishes the activity only when its local class name equals one of the two reader names or
     * contains ErrorDialogActivity; any other activity is left open, and a null activity is
     * ignored.
     */
    private static void finishReaderActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        String clazz = activity.getLocalClassName();
        if (clazz.equals("com.bn.nook.reader.activities.ReaderActivity") || clazz.equals("com.bn.nook.reader.epub3.EPub3ReaderActivity") || clazz.contains("ErrorDialogActivity")) {
            activity.finish();
        }
    }

    /**
     * Called after a successful handoff to an email app, so that a matching reader or error screen
     * closes.
     */
    static void finishActivityIfReader(Activity activity) {
        finishReaderActivity(activity);
    }

    /**
     * Registers the archive's URI first and then writes the archive. With DebugConfig.enabled the
     * zip is plain; otherwise it is password-protected with a password built from the device
     * serial number. attachmentUris must already exist, which DiagnosticEmailTask ensures by
     * calling writeTextFile first. No extension is added to the name here, so "nook_data" stays as
     * given.
     */
    private static void addFileToEmailAttachments(Context context, List<String> filesToAdd, String zipName) {
        File dataFile = new File(context.getExternalCacheDir() + File.separator + zipName);
        attachmentUris.add(FileProvider.getUriForFile(context, "com.lorvoro.fileprovider", dataFile));
        if (DebugConfig.enabled) {
            FileUtils2.zipFiles(filesToAdd, dataFile.getAbsolutePath());
        } else {
            FileUtils2.zipWithPassword(filesToAdd, dataFile.getAbsolutePath(), "Archive-" + DeviceManager.getSerialNumber(context));
        }
    }

    /**
     * Background job that builds the diagnostic files, zips them and opens the email chooser.
     * onPreExecute shows a loading dialog. doInBackground does the file work and returns whether
     * an email app was started. onPostExecute clears the attachments, dismisses the dialog, and
     * then either closes a reader screen or shows the unsupported-client dialog. The activity is
     * held through a WeakReference, so the task alone does not keep it from being collected.
     */
    public static class DiagnosticEmailTask extends AsyncTask<Void, Void, Boolean> {
        private LoadingDialog progressDialog;
        private String[] recipients;
        private String subject;
        private String headerText;
        private WeakReference<FragmentActivity> activityRef;
        private String userMessage;
        private String footerText;
        private String feedbackDetails;

        /**
         * The argument names differ from the fields. feedback becomes headerText, the start of the
         * email body. msg becomes userMessage, sent to analytics as lastFunctionUsedInfo.
         * footerText follows the header in the body. diagnostics becomes feedbackDetails, sent to
         * analytics as detailInfo.
         */
        public DiagnosticEmailTask(FragmentActivity anyActivity, String[] recipients, String subject, String feedback, String msg, String footerText, String diagnostics) {
            this.recipients = recipients;
            this.subject = subject;
            this.headerText = feedback;
            this.activityRef = new WeakReference<>(anyActivity);
            this.userMessage = msg;
            this.footerText = footerText;
            this.feedbackDetails = diagnostics;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the activity was collected before the task ran, nothing is written and FALSE is
            // returned; onPostExecute then calls showFeedbackDialog with a null activity, which
            // returns at once.
            FragmentActivity activity = this.activityRef.get();
            if (activity == null) {
                return Boolean.FALSE;
            }
            String diagnosticInfo = CommonLaunchUtils.buildDiagnosticReport(activity, this.userMessage, this.feedbackDetails);
            // The CSV report is the only file added to attachmentUris directly, and this call also
            // creates the list that the zip step relies on.
            String outPropFileName = activity.getExternalCacheDir() + File.separator + "nook_diagnostic_info.csv";
            CommonLaunchUtils.writeTextFile(activity, diagnosticInfo, outPropFileName, true);
            // The preference dump starts nook_data.txt, overwriting any earlier copy, and every
            // append below grows that file; it is not attached by itself but goes into the zip.
            String shardPreferences = CommonLaunchUtils.dumpSharedPreferences(activity);
            String outDataFileName = activity.getExternalCacheDir() + File.separator + "nook_data.txt";
            CommonLaunchUtils.writeTextFile(activity, shardPreferences, outDataFileName, false);
            // Each optional source gets a heading line before its content and is skipped when its
            // file is absent.
            if (new File(NookApplication.getActivationLocation()).exists()) {
                CommonLaunchUtils.appendTextToFile(activity, "activation.xml:\n\n", outDataFileName);
                CommonLaunchUtils.appendFileTo(NookApplication.getActivationLocation(), outDataFileName);
            }
            File bugfile = new File(Log.getBugReportPath(activity));
            if (bugfile.exists()) {
                CommonLaunchUtils.appendTextToFile(activity, "\n\n" + bugfile.getName() + ":\n\n", outDataFileName);
                // copyFilesInto treats the bug-report path as a directory and appends each file in
                // it in sorted order.
                CommonLaunchUtils.copyFilesInto(bugfile, outDataFileName);
            }
            File debugfile = new File(Log.getDebugReportPath(activity));
            if (debugfile.exists()) {
                CommonLaunchUtils.appendTextToFile(activity, "\n\n" + debugfile.getName() + ":\n\n", outDataFileName);
                CommonLaunchUtils.copyFilesInto(debugfile, outDataFileName);
            }
            CommonLaunchUtils.appendTextToFile(activity, "\n\nADB logs:\n\n", outDataFileName);
            // The cached log is written last, so it ends the text file.
            Log.writeCachedLogToFile(outDataFileName);
            List<String> filesToAdd = new ArrayList<>();
            // The system ANR trace files are zipped only when they exist and this process can read
            // them; nook_data.txt is always included and comes first in the list.
            File anrFile = new File("/data/anr/traces.txt");
            File bugFromAnrFile = new File("/data/anr/traces.txt.bugreport");
            filesToAdd.add(outDataFileName);
            if (anrFile.exists() && anrFile.canRead()) {
                filesToAdd.add(anrFile.getAbsolutePath());
            }
            if (bugFromAnrFile.exists() && bugFromAnrFile.canRead()) {
                filesToAdd.add(bugFromAnrFile.getAbsolutePath());
            }
            // Must follow the writeTextFile call above, which created attachmentUris. The zip is
            // written to the external cache as nook_data, and its URI is added to the list before
            // sendEmailChooser reads it.
            CommonLaunchUtils.attachDiagnosticFile(activity, filesToAdd, "nook_data");
            // The result is whether the chooser was started; it is false when no usable email app
            // exists.
            return Boolean.valueOf(CommonLaunchUtils.sendEmailChooser(activity, this.recipients, this.subject, CommonLaunchUtils.buildFeedbackBodyWithFooter(activity, this.headerText, this.footerText)));
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the loading dialog stays up until
            // onPostExecute.
            FragmentActivity context = this.activityRef.get();
            this.progressDialog = LoadingDialog.show(context, "", context.getString(StringResources.loading_message), true, false);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            FragmentActivity activity = this.activityRef.get();
            // Attachments are cleared on success and failure alike, so a later email does not
            // carry these files.
            CommonLaunchUtils.setAttachments(null);
            LoadingDialog loadingDialog = this.progressDialog;
            // The dialog is dismissed only while the activity still exists and is not finishing;
            // otherwise the dismiss call is skipped.
            if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()) {
                this.progressDialog.dismiss();
            }
            // On failure the email-client-not-supported dialog appears; on success a matching
            // reader or error activity is finished.
            if (!success.booleanValue()) {
                CommonLaunchUtils.showFeedbackDialog(activity);
            } else {
                CommonLaunchUtils.finishActivityIfReader(activity);
            }
        }
    }

    /**
     * Shows errMsg in a dialog and starts DiagnosticEmailTask when that dialog is dismissed, so
     * the report is built only after the user closes it. A null activity returns at once.
     */
    public static void showFeedbackEmailDialog(final FragmentActivity activity, final String errMsg, final String[] recipients, final String subject, final String feedback, final String msg, final String footerText, final String diagnostics) {
        if (activity == null) {
            return;
        }
        BuilderDialogFragment.create(activity.getSupportFragmentManager(), "", frag -> createFeedbackErrorDialog(activity, errMsg, frag))
                .setDismissListener(dialog -> startDiagnosticTask(activity, recipients, subject, feedback, msg, footerText, diagnostics, dialog));
    }

    /**
     * Sends to the single recipient read from nook_preference_feedback_bugs. The arguments shift
     * position on the way into showFeedbackEmailDialog. feedback becomes the dialog message,
     * subjectPrefix the subject and subjectSuffix the body header. The literal "BUG" becomes the
     * msg sent to analytics, msg becomes the footer, and diagnosticInfo the detail info.
     */
    public static void showBugFeedbackDialog(FragmentActivity activity, String feedback, String subjectPrefix, String subjectSuffix, String msg, String diagnosticInfo) {
        String[] recipients = {activity.getResources().getString(StringResources.nook_preference_feedback_bugs)};
        showFeedbackEmailDialog(activity, feedback, recipients, subjectPrefix, subjectSuffix, "BUG", msg, diagnosticInfo);
    }

    /**
     * Package-visible route from DiagnosticEmailTask to the email-client-not-supported dialog.
     */
    static void showFeedbackDialog(FragmentActivity activity) {
        showFeedbackUnsupportedDialog(activity);
    }

    /**
     * The DialogInterface is not used; a new task object is created on each call because an
     * AsyncTask instance can execute only once.
     */
    private static void startDiagnosticTask(FragmentActivity activity, String[] recipients, String subject, String feedback, String msg, String footerText, String diagnostics, DialogInterface dialog) {
        new DiagnosticEmailTask(activity, recipients, subject, feedback, msg, footerText, diagnostics).execute(new Void[0]);
    }

    /**
     * Replaces the shared attachment list; passing null resets it, so the next writeTextFile
     * creates a fresh list.
     */
    static void setAttachments(ArrayList list) {
        attachmentUris = list;
    }

    /**
     * Appends the package name to the given URI prefix and starts a VIEW intent for the result. It
     * returns false instead of throwing when no activity handles it, which lets openAppStore try a
     * second prefix.
     */
    public static boolean tryLaunchUri(Context context, String apkUrl) {
        String marketUri = apkUrl + context.getPackageName();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(marketUri));
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("CommonLaunchUtils", "Unable to start activity for " + marketUri + "; Exception=" + e);
            return false;
        }
    }

    /**
     * wifi_auto_finish_on_connect is set on whichever intent getWifiSettingsIntent returns.
     */
    public static void startWifiSettings(Context context, boolean startAsNewTask) {
        Intent intent = getWifiSettingsIntent();
        if (startAsNewTask) {
            // Needed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("wifi_auto_finish_on_connect", true);
        context.startActivity(intent);
    }

    /**
     * When EpdUtils.isEnabled(), uses the picker intent from EpdUtils; otherwise uses the system
     * Wi-Fi settings action.
     */
    public static Intent getWifiSettingsIntent() {
        return EpdUtils.isEnabled() ? EpdUtils.createWifiPickerIntent(false) : new Intent("android.settings.WIFI_SETTINGS");
    }

    /**
     * Starts an explicit component. newTask sets NEW_TASK and CLEAR_TOP; otherwise the flag is
     * REORDER_TO_FRONT, and REORDER_TO_FRONT is then added in both cases. Extras are copied only
     * when given. For an Activity context the transition animation is turned off right after the
     * start.
     */
    public static void startComponent(Context context, ComponentName component, boolean newTask, Bundle extras) {
        Intent intent = new Intent();
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // addFlags keeps the flags set above, so with newTask true the final set is NEW_TASK,
        // CLEAR_TOP and REORDER_TO_FRONT.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setComponent(component);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
        // overridePendingTransition applies to the transition just requested, so it has to follow
        // startActivity.
        if (context instanceof Activity) {
            suppressActivityTransition((Activity) context);
        }
    }

    /**
     * Same effect as suppressActivityTransition: zero enter and exit animations for the pending
     * transition.
     */
    public static void disableActivityAnimation(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }

    public static void suppressActivityTransition(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }

    public static void initAnalytics(Context context) {
        AnalyticsManager.getInstance().create(context);
    }

    /**
     * Takes one of three routes. With EpdUtils enabled, the system home screen is brought forward.
     * On a provisioned device, the library MainActivity is started. Otherwise the application is
     * restarted through NookSystemUtils. singleTaskInstance matters only for the library route,
     * where it selects NEW_TASK with CLEAR_TOP in startComponent.
     */
    public static void openHomeOrLibrary(Context ctx, boolean singleTaskInstance) {
        if (EpdUtils.isEnabled()) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ctx.startActivity(intent);
        } else if (NookSystemUtils.isDeviceProvisioned(ctx)) {
            startActivityByComponentClearing(ctx, new ComponentName(ctx.getPackageName(), "com.lorvoro.lib.library.MainActivity"), singleTaskInstance);
        } else {
            NookSystemUtils.restartApplication(ctx, null, false, false);
        }
    }

    /**
     * Only logs an error; no share takes place, so the non-feature path of shareProductQuote ends
     * here.
     */
    public static void shareQuoteToFacebook(Context context, String ean, String quote, String author, String url, String webPath, AnalyticsUtils.ShareScreenType purchaseSource) {
        Log.e("CommonLaunchUtils", "Facebook share is no longer supported");
    }

    /**
     * Lists every activity that accepts SEND of text/plain and shows them in a Share via dialog.
     * Choosing one starts that app and reports the share, while cancelling reports it with the
     * target NA. The dialog lambdas capture all the arguments, which are used only when the user
     * acts.
     */
    public static void shareProductViaIntent(final FragmentActivity context, final AnalyticsUtils.ShareActionType actionType, final String productEan, final String message, final AnalyticsUtils.ShareScreenType purchaseSource) {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sendIntent, 0);
        final ShareIntentListAdapter shareAdapter = new ShareIntentListAdapter(context, resInfo.toArray());
        BuilderDialogFragment.create(context.getSupportFragmentManager(), "", frag -> createShareDialog(context, shareAdapter, message, productEan, actionType, purchaseSource, frag))
                .setCancelListener(dialog -> reportShareDismissed(context, actionType, productEan, purchaseSource, dialog));
    }

    private static Dialog createShareDialog(final FragmentActivity context, final ShareIntentListAdapter shareAdapter, final String message, final String productEan, final AnalyticsUtils.ShareActionType actionType, final AnalyticsUtils.ShareScreenType purchaseSource, BuilderDialogFragment frag) {
        return new NookAlertDialog.Builder(context).setTitle4("Share via")
                .setAdapter(shareAdapter, (dialog, which) -> onShareItemSelected(shareAdapter, message, context, productEan, actionType, purchaseSource, dialog, which))
                .create();
    }

    /**
     * A null message is replaced by the product's URL. If starting the chosen activity throws, the
     * exception is swallowed and no share is reported, because reportShare follows startActivity
     * inside the same try.
     */
    private static void onShareItemSelected(ShareIntentListAdapter shareAdapter, String message, FragmentActivity context, String productEan, AnalyticsUtils.ShareActionType actionType, AnalyticsUtils.ShareScreenType purchaseSource, DialogInterface dialog, int which) {
        ResolveInfo info = (ResolveInfo) shareAdapter.getItem(which);
        if (info == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.setType("text/plain");
        if (message == null) {
            message = ProductUtils.getProductUrl(context, productEan);
        }
        intent.putExtra("android.intent.extra.TEXT", message);
        try {
            context.startActivity(intent);
            AnalyticsUtils.reportShare(context, actionType, productEan, purchaseSource, info.activityInfo.packageName);
        } catch (Exception x) {
            // the chosen share target could not be started; nothing to report
        }
    }

    /**
     * ean is the parent EAN for a part and otherwise the product's path value as it stands. With
     * feature 27, the generic share runs unless social sharing is restricted. Without it, an
     * offline device gets a toast and an online one reaches shareQuoteToFacebook, which only logs.
     */
    public static void shareProductQuote(FragmentActivity activity, ProductModel product, AnalyticsUtils.ShareScreenType purchaseSource) {
        if (activity == null || product == null) {
            return;
        }
        String ean = product.isPart() ? product.getParentEan() : product.getPath();
        if (NookApplication.hasFeature(27)) {
            if (!isSocialRestricted(activity)) {
                shareProductViaIntent(activity, AnalyticsUtils.ShareActionType.QUOTE, ean, null, purchaseSource);
            }
        } else if (!NookSystemUtils.isNetworkConnected()) {
            SafeToast.makeText(activity, StringResources.message_no_internet_connection, Toast.LENGTH_LONG).show();
        } else {
            shareQuoteToFacebook(activity, ean, product.getTitle(), product.getBrand(), product.getSeriesNumberText(), "", purchaseSource);
        }
    }

    /**
     * Returns early when sharing is restricted for the active profile; otherwise it only logs, so
     * nothing is shared in either case.
     */
    public static void shareToFacebook(Context context, String ean) {
        if (isSocialRestricted(context, true)) {
            return;
        }
        Log.e("CommonLaunchUtils", "Facebook share no longer supported");
    }

    /**
     * Returns true only when AppLinks resolves a target URI that starts with the store's /s/
     * prefix. The last path segment is taken as the EAN, so a target ending in /s/123 opens
     * product 123 through openProductOrPdp. An unresolved or different link returns false and is
     * left to the caller.
     */
    public static boolean handleAppLink(Context context, Intent intent) {
        Uri targetUrl = AppLinks.resolveUri(context, intent);
        if (targetUrl != null) {
            String url = targetUrl.toString();
            Log.i("CommonLaunchUtils", "App Link Target URL: " + url);
            if (url.startsWith("http://www.bookstore.example/s/")) {
                String ean = targetUrl.getLastPathSegment();
                Log.i("CommonLaunchUtils", "Redirecting to PDP/Web page for ean " + ean);
                openProductOrPdp(context, ean, null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Only when both width and height are negative is the overload that works out the size itself
     * used; any other pair, even width -1 with height 800, goes to the explicit overload. The two
     * result strings are joined with no separator, so ["a", "b"] becomes "ab".
     */
    public static void reportOrientationScreenSize(Context context, int orientation, int screenWidth, int screenHeight) {
        String[] results;
        if (screenWidth < 0 && screenHeight < 0) {
            results = DeviceUtils.getOrientationAndScreenSize(context, orientation);
        } else {
            results = DeviceUtils.getOrientationAndScreenSize(context, orientation, screenWidth, screenHeight);
        }
        if (results != null) {
            String value = results[0] + results[1];
            AnalyticsManager.setPropertyOrientationScreenSize(value);
        }
    }

    /**
     * Cancelling the share dialog is still reported, with NA as the target package.
     */
    private static void reportShareDismissed(FragmentActivity context, AnalyticsUtils.ShareActionType actionType, String productEan, AnalyticsUtils.ShareScreenType purchaseSource, DialogInterface dialog) {
        AnalyticsUtils.reportShare(context, actionType, productEan, purchaseSource, "NA");
    }

    /**
     * Does nothing unless feature 27 is present. The intent is started from the application
     * context, which is why NEW_TASK is set. Only ActivityNotFoundException is caught, so other
     * exceptions from startActivity reach the caller.
     */
    public static void openInBrowser(String url) {
        if (!NookApplication.hasFeature(27)) {
            return;
        }
        try {
            Context context = NookApplication.getContext();
            Intent browserIntent = new Intent().setAction("android.intent.action.VIEW").addCategory("android.intent.category.BROWSABLE").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Log.d("CommonLaunchUtils", "could not launch browser - check security settings");
        }
    }

    /**
     * Thin wrapper over startComponent that never requests a new task and passes no extras.
     */
    public static void startActivityByComponent(Context ctx, ComponentName component) {
        startComponent(ctx, component, false, null);
    }

    /**
     * newTask is passed through unchanged and no extras are added.
     */
    public static void startActivityByComponentClearing(Context ctx, ComponentName component, boolean newTask) {
        startComponent(ctx, component, newTask, null);
    }

    /**
     * Dismiss callback of the unsupported-client dialog; the DialogInterface is not needed.
     */
    private static void finishReaderAfterDialog(FragmentActivity activity, DialogInterface dialog) {
        finishReaderActivity(activity);
    }

    /**
     * Shows the email-client-not-supported dialog; when it is dismissed, a reader or error
     * activity is finished. A null activity is a no-op.
     */
    private static void showFeedbackUnsupportedDialog(final FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        BuilderDialogFragment.create(activity.getSupportFragmentManager(), "", frag -> createUnsupportedEmailDialog(activity, frag))
                .setDismissListener(dialog -> finishReaderAfterDialog(activity, dialog));
    }

    /**
     * The single OK button only dismisses; the dismiss listener set in
     * showFeedbackUnsupportedDialog does the follow-up work.
     */
    private static Dialog createUnsupportedEmailDialog(final FragmentActivity activity, BuilderDialogFragment frag) {
        return new NookAlertDialog.Builder(activity).setTitle4(activity.getString(StringResources.nook_app_feedback_title))
                .setMessage2(activity.getString(StringResources.feedback_email_client_not_supported))
                .setNeutralButton(StringResources.ok, (dialog, which) -> dismissUnsupportedDialog(dialog, which)).create();
    }

    /**
     * As with the unsupported dialog, OK only dismisses; the listener set in
     * showFeedbackEmailDialog then starts the diagnostic task.
     */
    private static Dialog createFeedbackErrorDialog(final FragmentActivity activity, String errMsg, BuilderDialogFragment frag) {
        return new NookAlertDialog.Builder(activity).setTitle4(activity.getString(StringResources.nook_app_feedback_title))
                .setMessage2(errMsg)
                .setNeutralButton(StringResources.ok, (dialog, which) -> dismissErrorDialog(dialog, which)).create();
    }

    private static void dismissErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissUnsupportedDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * OK handler for the dialog in showKidsSubscriptionDisabled; it only dismisses.
     */
    private static void dismissNoticeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** A mailto link in a book opens the mail app, as sendFeedbackEmail does. */
    public static void launchLink(String url) {
        sendFeedbackEmail(url);
    }

    /**
     * Starts SENDTO with the given URL as data and a fixed subject line, from the application
     * context, which is why NEW_TASK is added. It is skipped without feature 27. Any exception
     * from startActivity is logged by its message and not rethrown.
     */
    public static void sendFeedbackEmail(String url) {
        if (!NookApplication.hasFeature(27)) {
            return;
        }
        Intent i = new Intent("android.intent.action.SENDTO");
        i.putExtra("android.intent.extra.SUBJECT", "Subject for new email");
        i.addCategory("android.intent.category.DEFAULT");
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            NookApplication.getContext().startActivity(i);
        } catch (Exception mail) {
            Log.d("CommonLaunchUtils", mail.getMessage());
        }
    }

    /**
     * This and the settings openers below each start one implicit action or named class with
     * NEW_TASK, so they can be called from any context; they differ only in the action and in
     * extra flags.
     */
    public static void openManageProfiles(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.profiles.MANAGE_PROFILES");
        // CLEAR_TOP together with NEW_TASK brings an existing profiles screen forward and removes
        // the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openProfileActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.lorvoro.app.profiles.ProfileV5Activity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.lorvoro.lib.settings.SettingsActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // REORDER_TO_FRONT moves an existing SettingsActivity forward instead of stacking a second
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void openShopSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.lib.shop.action.show.settings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openDownloadSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.app.settings.action.DOWNLOAD_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openLegalSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.app.settings.action.LEGAL_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * All FAQ openers go through LegalTerm.launchLegalTerms; faqId and search may each be null.
     */
    public static void openFaq(Context context) {
        LegalTerm.launchLegalTerms(context, LegalTerm.FAQ);
    }

    public static void openFaqItem(Context context, String faqId) {
        openFaqSearch(context, faqId, null);
    }

    public static void openFaqSearch(Context context, String faqId, String search) {
        LegalTerm.launchLegalTerms(context, LegalTerm.FAQ, faqId, search);
    }

    /**
     * setFlags replaces REORDER_TO_FRONT, so for a non-Activity context or when singleTaskInstance
     * is set the intent carries only NEW_TASK. The EAN extra is put even when it is null, as it is
     * when openLibrary calls this.
     */
    public static void openLibraryItem(Context context, String mediaType, boolean singleTaskInstance, String productEan) {
        Intent intent = new Intent("com.encore.intent.action.library");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!(context instanceof Activity) || singleTaskInstance) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (mediaType != null) {
            intent.putExtra("media.type", mediaType);
        }
        intent.putExtra("product_details_ean", productEan);
        LaunchUtils.startIntent(context, intent);
    }

    public static void openLibrary(Context context, String mediaType, boolean singleTaskInstance) {
        openLibraryItem(context, mediaType, singleTaskInstance, null);
    }

    /**
     * Uses single-task mode exactly when EpdUtils is enabled.
     */
    public static void openLibraryDefault(Context context) {
        openLibrary(context, null, EpdUtils.isEnabled());
    }

    public static void openLibrarySettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.app.settings.action.LIBRARY_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Offers the text to the apps that take shared text. */
    public static void shareText(String text) {
        // The chooser is started from the application context, so NEW_TASK goes on the chooser
        // intent itself; the null title leaves the default chooser title.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        NookApplication.getContext().startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openLibraryContentTypeSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.app.settings.action.LIBRARY_SETTINGS_CONTENT_TYPE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * shop_goto carries a route, such as the ones handleDeepLink builds, and tab_selection 0 is
     * added only with EpdUtils enabled. As in openLibraryItem, the later setFlags drops
     * REORDER_TO_FRONT for a non-Activity context.
     */
    public static void openShop(Context context, String gotoMode) {
        Intent intent = new Intent("com.encore.intent.action.shop");
        if (gotoMode != null) {
            intent.putExtra("shop_goto", gotoMode);
        }
        if (EpdUtils.isEnabled()) {
            intent.putExtra("tab_selection", 0);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        LaunchUtils.startIntent(context, intent);
    }

    /**
     * With EpdUtils enabled the shop action is reused and tab_selection 1 is added; otherwise a
     * separate audiobook action is used.
     */
    public static void openAudiobooks(Context context, String gotoMode) {
        Intent intent = new Intent(EpdUtils.isEnabled() ? "com.encore.intent.action.shop" : "com.encore.intent.action.audiobook");
        if (gotoMode != null) {
            intent.putExtra("shop_goto", gotoMode);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (EpdUtils.isEnabled()) {
            intent.putExtra("tab_selection", 1);
        }
        LaunchUtils.startIntent(context, intent);
    }

    public static void openAboutSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.app.settings.action.ABOUT_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null feedbackId opens the screen with no preselected type; handleDeepLink passes ids such
     * as feedbackBugs.
     */
    public static void openFeedbackSettings(Context context, String feedbackId) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.app.settings.action.show.feedback_settings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (feedbackId != null) {
            intent.putExtra("feedbackType", feedbackId);
        }
        context.startActivity(intent);
    }

    public static void openProductDetails(final Context context, String productEan, String messageId) {
        openProductDetailsFrom(context, productEan, messageId, null);
    }

    /**
     * The package: URI names this app, so the system opens this app's details page.
     */
    public static void openAppDetailsSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The settings page is not kept in the back stack or in Recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Compares the device's source id with one fixed code; a null source id gives false, because
     * equals is called on the constant.
     */
    public static boolean isKnownDeviceCode(Context context) {
        return "DBA0000001".equals(DeviceManager.getSourceId(context));
    }

    /**
     * A known device code opens a fixed store page. Otherwise the market URI prefix is tried first
     * and, if nothing handles it, the web store prefix; the result of that second try is ignored.
     */
    public static void openAppStore(Context context) {
        if (isKnownDeviceCode(context)) {
            Intent theIntent = new Intent("android.intent.action.VIEW");
            theIntent.setData(Uri.parse("http://slideme.org/application/nook"));
            context.startActivity(theIntent);
        } else if (!tryLaunchUri(context, "market://details?id=")) {
            tryLaunchUri(context, "http://play.google.com/store/apps/details?id=");
        }
    }

    public static void openReaderSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bn.nook.reader.intent.action.readersettings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the last-read book as a launch that did not come from the reading icon.
     */
    public static void openLastReadBook(Context context, boolean fromKeyEvent) {
        openLastReadBookWithOptions(context, fromKeyEvent, false);
    }

    /**
     * NEW_TASK is always set, and with EpdUtils enabled CLEAR_TASK also empties the task first.
     * The reading-icon path also sets launch_from_widget to false explicitly.
     */
    public static void openLastReadBookWithOptions(Context context, boolean fromKeyEvent, boolean fromReadingIcon) {
        Intent intent = new Intent("com.bn.nook.intent.action.OPEN_LAST_READ_BOOK");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (EpdUtils.isEnabled()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (fromKeyEvent) {
            intent.putExtra("currentRead_keyPressed", true);
        }
        if (fromReadingIcon) {
            intent.putExtra("current_read_from_bottom_bar_icon", true);
            intent.putExtra("launch_from_widget", false);
        }
        context.startActivity(intent);
    }

    /**
     * NO_HISTORY keeps the quick settings screen out of the back stack, and SINGLE_TOP reuses it
     * when it is already on top; NEW_TASK is added only outside an Activity.
     */
    public static void openQuickSettings(Context ctx) {
        Intent intent = new Intent("com.lorvoro.profiles.quick_settings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Only an Activity can start the confirmation, for a result with request code 1560; from any
     * other context the method does nothing. All purchase details travel in one nested Bundle.
     */
    public static void startAudiobookConfirmation(Context context, String ean, float price, int numOfCredits, int caller) {
        Bundle purchasingInfo = new Bundle();
        purchasingInfo.putString("com.lorvoro.lib.settings.extra.ean", ean);
        purchasingInfo.putFloat("com.lorvoro.lib.settings.extra.subscription.price", price);
        purchasingInfo.putInt("com.lorvoro.lib.settings.extra.number.of.credits", numOfCredits);
        purchasingInfo.putInt("com.lorvoro.lib.settings.extra.caller", caller);
        Intent i = new Intent();
        i.putExtra("com.lorvoro.lib.settings.extra.purchasing.info", purchasingInfo);
        i.setAction("com.lorvoro.lib.settings.action.audiobook_confirmation_dialog");
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(i, 1560);
        }
    }

    /**
     * Same as startAudiobookConfirmation, but the nested Bundle carries only the caller.
     */
    public static void startAudiobookConfirmationByCaller(Context context, int caller) {
        Bundle purchasingInfo = new Bundle();
        purchasingInfo.putInt("com.lorvoro.lib.settings.extra.caller", caller);
        Intent i = new Intent();
        i.putExtra("com.lorvoro.lib.settings.extra.purchasing.info", purchasingInfo);
        i.setAction("com.lorvoro.lib.settings.action.audiobook_confirmation_dialog");
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(i, 1560);
        }
    }

    /**
     * Request code 1600; a null product is allowed and only leaves out the product extra.
     */
    public static void showAudiobookPdpError(Context context, ProductModel product) {
        Intent i = new Intent();
        i.setAction("com.lorvoro.lib.shop.action.audiobooks_pdp_error_dialog");
        if (product != null) {
            i.putExtra("product_details_product", ProductUtils.toParcelable(product));
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(i, 1600);
        }
    }

    /**
     * -1 means no source, so search_from_type is left out.
     */
    public static void openWishlist(Context context) {
        openWishlistFrom(context, -1);
    }

    public static void openAudiobookSubscriptionSettings(Context context) {
        openAudiobookSubscriptionSettingsFrom(context, null);
    }

    /**
     * Looks the EAN up in the library. If the first matching row has a raw file path, the item
     * opens directly: an audiobook plays and anything else starts the reader. Otherwise an
     * entitled item that is not downloading first starts an audiobook preview or a sync of its
     * format, and then the product details page opens. An unknown EAN goes straight to the details
     * page. The cursor and DAO are closed at the end.
     */
    public static void openProductOrPdp(Context context, String productEan, String messageId, String referrerUri) {
        LibraryDao dao = new LibraryDao(context, false);
        // The EAN list holds a single element, and only row 0 is read.
        LimitedCursor productCursor = dao.queryProducts(LibraryDao.MediaType.ALL, null, LibraryDao.StackFilter.WITH_STACKS, 0, new ArrayList<>(Collections.singletonList(productEan)));
        ProductModel prod = null;
        String rawPath = null;
        if (productCursor.getCount() > 0) {
            prod = ProductUtils.productAtPosition(productCursor, 0);
            rawPath = prod.getRawFilePath();
        }
        if (rawPath != null) {
            if (prod != null && prod.isAudiobook()) {
                ProductUtils.playAudiobook(context, ProductUtils.parcelableProductAt(productCursor, 0));
            } else {
                ReaderUtils.launchReaderSimple(context, productEan, rawPath);
            }
        } else {
            if (prod != null && prod.isEntitled() && !prod.isDownloadingOrPaused()) {
                if (prod.isAudiobook()) {
                    ProductUtils.playAudiobookPreview(context, ProductUtils.toParcelable(prod));
                } else {
                    // Entitled non-audiobook content without a local file is synced by its format,
                    // and the details page still opens after the call.
                    CloudUtils.syncProductType(context, productEan, prod.getFormat());
                }
            }
            openProductDetailsFrom(context, productEan, messageId, referrerUri);
        }
        productCursor.close();
        dao.close();
    }

    /**
     * With web purchase enabled and a non-empty source, the purchase flow replaces the settings
     * screen. An empty or null source always opens settings, with no from_component extra.
     */
    public static void openAudiobookSubscriptionSettingsFrom(Context context, String fromComponent) {
        if (DeviceUtils.isPurchaseEnableViaWeb() && !TextUtils.isEmpty(fromComponent)) {
            LaunchUtils.launchAudiobookSubscriptionPurchase(context, true);
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.app.settings.action.AUDIOBOOK_SUBSCRIPTION_SETTINGS");
        if (!TextUtils.isEmpty(fromComponent)) {
            intent.putExtra("from_component", fromComponent);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The messageId is stored per EAN, and referringLink is stored as mFromComponent, both on the
     * shared AnalyticsManager pdpData. They stay there after this call, and empty values leave any
     * earlier entries in place.
     */
    public static void openProductDetailsFrom(Context context, String ean, String messageId, String referringLink) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.lib.shop.action.show.details");
        intent.putExtra("product_details_ean", ean);
        if (messageId != null && !messageId.isEmpty()) {
            AnalyticsManager.getInstance().pdpData.mEanToMessageId.put(ean, messageId);
        }
        if (!TextUtils.isEmpty(referringLink)) {
            AnalyticsManager.getInstance().pdpData.mFromComponent = referringLink;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startPurchase(Context ctx, final String ean, ProductModel product) {
        startPurchaseActivity(ctx, ean, product, false);
    }

    /**
     * When ctx is an Activity, the caller picks the request code through result; any other context
     * starts the screen without asking for a result.
     */
    public static void startShareReview(Context ctx, final String ean, String title, int rating, String headline, String content, int result) {
        Bundle extras = new Bundle();
        extras.putString("product_details_ean", ean);
        extras.putString("product_details_title", title);
        extras.putString("extra_review_headline", headline);
        extras.putString("extra_review_content", content);
        extras.putInt("extra_review_rate_score", rating);
        Intent intent = new Intent();
        intent.setAction("com.encore.intent.action.share.review");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extras);
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, result);
        } else {
            ctx.startActivity(intent);
        }
    }

    /**
     * Service and other non-Activity contexts start the screen with NEW_TASK, while an Activity
     * starts it for a result with request code 7562. The credit flag is added only when true, and
     * the product Parcelable only when toParcelable returns non-null.
     */
    public static void startPurchaseActivity(Context context, final String ean, ProductModel product, boolean creditsToUse) {
        Intent intent = new Intent();
        intent.setAction("com.encore.intent.action.purchase");
        intent.putExtra("product_details_ean", ean);
        if (creditsToUse) {
            intent.putExtra("extra_is_credit_purchase", true);
        }
        Parcelable productData = ProductUtils.toParcelable(product);
        if (productData != null) {
            intent.putExtra("product_details_product", productData);
        }
        if (context instanceof Service) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 7562);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Started with NEW_TASK so it can be shown from a non-Activity context; all the details travel
     * as extras.
     */
    public static void showPurchaseErrorDialog(Context context, String ean, String subscriptionEan, String title, String message, String errorCode) {
        Intent intent = new Intent("com.bn.nook.purchase.error.ACTION_SHOW_DIALOG");
        intent.putExtra("com.bn.nook.purchase.error.ean", ean);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("errcode", errorCode);
        intent.putExtra("com.bn.intent.extra.do.purchase.subscription.ean", subscriptionEan);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startPurchaseConfirm(Context context, String ean, ProductModel product, Bundle purchaseResultData) {
        startPurchaseConfirmActivity(context, ean, product, purchaseResultData, false);
    }

    /**
     * The action depends on EpdUtils, and a Service context replaces it with the minipdp action.
     * Otherwise it is dispatched like startPurchaseActivity, with request code 7562 for
     * activities.
     */
    public static void startPurchaseConfirmActivity(Context context, String ean, ProductModel product, Bundle purchaseResultData, boolean creditToUse) {
        Intent intent = new Intent();
        intent.setAction(EpdUtils.isEnabled() ? "com.lorvoro.lib.shop.action.purchase.confirm.epd" : "com.lorvoro.lib.shop.action.purchase.confirm");
        intent.putExtra("product_details_ean", ean);
        if (purchaseResultData != null) {
            intent.putExtra("result_data.purchase", purchaseResultData);
        }
        if (creditToUse) {
            intent.putExtra("extra_is_credit_purchase", true);
        }
        Parcelable productData = ProductUtils.toParcelable(product);
        if (productData != null) {
            intent.putExtra("product_details_product", productData);
        }
        if (context instanceof Service) {
            intent.setAction("com.lorvoro.lib.shop.action.purchase.confirm.minipdp");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 7562);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Tags the wishlist screen, then opens shop results for the WishList custom list. Callers pass
     * -1 for no source, as openWishlist does; handleDeepLink passes 4 for the audiobook store.
     */
    public static void openWishlistFrom(Context context, int from) {
        AnalyticsManager.getInstance().tagScreen(AnalyticsTypes.ScreenType.WISHLIST);
        SearchParams params = new SearchParams(SearchParams.SearchType.CustomList).setLabel(context.getString(StringResources.my_wishlist));
        // The id is the enum's ordinal, so it depends on the declaration order in CustomListType;
        // reordering that enum changes which list opens.
        params.setId(CustomListType.WishList.ordinal());
        Intent i = new Intent().setAction("com.lorvoro.lib.shop.action.show.results").putExtras(params.getBundle());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (from != -1) {
            i.putExtra("search_from_type", from);
        }
        context.startActivity(i);
    }

    public static void openBarcodeCapture(Context context) {
        Intent intent = new Intent();
        // The class is resolved in AppPackages.PACKAGE_NAME rather than in
        // context.getPackageName().
        intent.setClassName(AppPackages.PACKAGE_NAME, "com.lorvoro.lib.shop.productdetails.BarcodeCaptureActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The log line is written on every call, but the receiver is registered only on the first; the
     * flag is then set, so later calls only log.
     */
    public static void registerScreenOffReceiver(Context context) {
        Log.e("CommonLaunchUtils", "will restart bnereader after screen off");
        if (!receiverRegistered) {
            IntentUtils.registerReceiver(context, screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        }
        receiverRegistered = true;
    }

    public static void startSearchResults(Context ctx, SearchParams params) {
        startSearchResultsFrom(ctx, params, -1);
    }

    /**
     * NEW_TASK together with CLEAR_TOP reuses an existing results screen. The keyword is also
     * copied into user_query next to the params bundle, and a from of -1 leaves search_from_type
     * out.
     */
    public static void startSearchResultsFrom(Context ctx, SearchParams params, int from) {
        Intent i = new Intent("com.lorvoro.lib.shop.action.show.results").putExtras(params.getBundle());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("user_query", params.getKeyword());
        if (from != -1) {
            i.putExtra("search_from_type", from);
        }
        ctx.startActivity(i);
    }

    /**
     * The overloads fill in defaults and all end in the five-argument form: profile and product
     * null, useActiveProfile true unless given, and checkFeature true.
     */
    public static boolean isSocialRestricted(Context context) {
        Log.d("CommonLaunchUtils", "isSocialRestricted: with 1 parameters");
        return isSocialRestricted(context, null, null);
    }

    public static boolean isSocialRestricted(Context context, boolean useActiveProfile) {
        Log.d("CommonLaunchUtils", "isSocialRestricted: with 2 parameters");
        return isSocialRestricted(context, null, null, useActiveProfile);
    }

    public static boolean isSocialRestricted(Context context, ProfileManager.ProfileInfo profile, ProductModel product) {
        Log.d("CommonLaunchUtils", "isSocialRestricted: with 3 parameters");
        return isSocialRestricted(context, profile, product, true);
    }

    public static boolean isSocialRestricted(Context context, ProfileManager.ProfileInfo profile, ProductModel product, boolean activeProfile) {
        Log.d("CommonLaunchUtils", "isSocialRestricted: with 4 parameters");
        return isSocialRestricted(context, profile, product, activeProfile, true);
    }

    /**
     * Checks in order. Without feature 11, when checkFeature is set, sharing is restricted
     * outright. With useActiveProfile, a non-adult profile restricts, using the current profile
     * when none is given. Otherwise a null profile restricts unless the current type is 0, and a
     * given profile restricts unless it is primary. Next, a rentable product that is standalone,
     * sample or bundled, or a system app restricts. Demo mode is checked last. Example: an adult
     * profile with a rentable sample product gives true.
     */
    public static boolean isSocialRestricted(Context context, ProfileManager.ProfileInfo profile, ProductModel product, boolean useActiveProfile, boolean checkFeature) {
        Log.d("CommonLaunchUtils", "isSocialRestricted: with 5 parameters");
        Log.d("CommonLaunchUtils", "isSocialRestricted: checkFeature = " + checkFeature);
        if (checkFeature && !NookApplication.hasFeature(11)) {
            return true;
        }
        boolean isRestricted;
        if (useActiveProfile) {
            boolean isAdult = profile == null ? ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).isAdult() : profile.isAdult();
            isRestricted = !isAdult;
        } else if (profile == null) {
            // Type 0 is the only current-profile type that is left unrestricted on this branch.
            isRestricted = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getType() != 0;
        } else {
            boolean isPrimary = profile.isPrimary();
            isRestricted = !isPrimary;
        }
        Log.d("CommonLaunchUtils", "isSocialRestricted: After check profile, is restricted? " + isRestricted);
        // The product is examined only when the profile check passed, and only a rentable product
        // can add a restriction.
        if (!isRestricted && product != null && product.isRentable()) {
            isRestricted = product.isStandalone() || product.isSampleOrBundled() || product.isSystemApp();
        }
        Log.d("CommonLaunchUtils", "isSocialRestricted: After check product, is restricted? " + isRestricted);
        if (!isRestricted) {
            // Demo mode is consulted only when nothing earlier restricted sharing, so it can only
            // turn a false result into true.
            isRestricted = ActivityHooks.isDemoMode(context);
        }
        Log.d("CommonLaunchUtils", "isSocialRestricted: After check demo mode, is restricted? " + isRestricted);
        return isRestricted;
    }

    /**
     * Broadcasts FINISH_READER with restart set to true; the screen-off receiver above calls this
     * method.
     */
    public static void restartReader(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bn.intent.action.FINISH_READER");
        intent.putExtra("restart", true);
        IntentUtils.broadcast(context, intent);
    }

    /**
     * Starts the home screen, shows an empty progress message through EpdUtils, and then ends the
     * process through NookSystemUtils.exitProcess, in that order.
     */
    public static void restartApp(Context ctx) {
        Log.d("CommonLaunchUtils", "Restart app...");
        goHome(ctx);
        EpdUtils.startProgress("");
        NookSystemUtils.exitProcess(null);
    }

    /**
     * Without feature 18, a top-level caller other than ProfileV5Activity just goes home.
     * Otherwise a provisioned device goes to the library and an unprovisioned one to the web
     * storefront, and a caller that is already that destination goes home instead. Example:
     * SettingsActivity on a provisioned device with feature 18 opens the library. callerClassName
     * must not be null, since equals is called on it.
     */
    public static void openLibraryOrStore(Context context, String callerClassName) {
        if (!NookApplication.hasFeature(18) && !callerClassName.equals("com.lorvoro.app.profiles.ProfileV5Activity") && isTopLevelActivity(callerClassName)) {
            goHome(context);
            return;
        }
        if (NookSystemUtils.isDeviceProvisioned(context)) {
            if ("com.lorvoro.lib.library.MainActivity".equals(callerClassName)) {
                goHome(context);
            } else {
                startActivityByComponent(context, new ComponentName(context.getPackageName(), "com.lorvoro.lib.library.MainActivity"));
            }
        } else if ("com.lorvoro.lib.shop.WebStorefrontActivity".equals(callerClassName)) {
            goHome(context);
        } else {
            startActivityByComponent(context, new ComponentName(context.getPackageName(), "com.lorvoro.lib.shop.WebStorefrontActivity"));
        }
    }

    /**
     * Exact string match against five fully qualified class names; any other name, subclasses
     * included, is not top level.
     */
    public static boolean isTopLevelActivity(String componentName) {
        return componentName.equals("com.lorvoro.lib.library.MainActivity") || componentName.equals("com.lorvoro.lib.shop.WebStorefrontActivity")
                || componentName.equals("com.lorvoro.webapp.quickreads.QuickReadsActivity")
                || componentName.equals("com.lorvoro.lib.search.SearchActivity") || componentName.equals("com.lorvoro.lib.settings.SettingsActivity");
    }

    /**
     * Opens the system home screen; NEW_TASK lets any context start it.
     */
    public static void goHome(Context ctx) {
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    /**
     * Does nothing unless EpdUtils is enabled.
     */
    public static void showEpdTutorial(Context ctx) {
        if (EpdUtils.isEnabled()) {
            startActivityByComponent(ctx, new ComponentName(ctx.getPackageName(), "com.lorvoro.lib.library.EpdTutorialWelcomeActivity"));
        }
    }

    /**
     * Request code 99 lets the caller's onActivityResult recognise this flow, and the animation is
     * switched off right after the start.
     */
    public static void startGetConnected(final Activity activity, String launchModuleName) {
        String action = EpdUtils.isEnabled() ? "com.lorvoro.intent.epd.GET_CONNECTED" : "com.lorvoro.intent.GET_CONNECTED";
        Intent intent = new Intent(action);
        intent.putExtra("LaunchModuleName", launchModuleName);
        activity.startActivityForResult(intent, 99);
        activity.overridePendingTransition(0, 0);
    }

    public static void openCellularDownloadConfirm(Context context, String ean) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.lorvoro.lib.library.DownloadOnCellularConfirmationActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_product_ean", ean);
        context.startActivity(intent);
    }

    /**
     * SINGLE_TOP stops a second sign-out screen from stacking on one that is already on top.
     */
    public static void signOutWithRestart(Context context) {
        Intent intent = new Intent("com.lorvoro.app.action.SIGNOUT_WITH_RESTART_OOBE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("IS_SIGNOUT_FOR_DB", true);
        context.startActivity(intent);
    }

    /**
     * Only reports orientation and screen size, passing -1 for both sizes so the overload that
     * works out the size itself is used.
     */
    public static void showSearchResults(Context context, int orientation) {
        reportOrientationScreenSize(context, orientation, -1, -1);
    }

    /**
     * Whole-string regex match with group 1: /app/store/product/123/details against
     * /app/store/product/(\d+)/details returns 123, while an extra trailing segment returns null.
     * The pattern is compiled again on each call.
     */
    private static String matchFirstGroup(String pattern, String input) {
        return matchGroup(pattern, input, 1);
    }

    private static String matchGroup(String pattern, String input, int group) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        if (m.matches()) {
            return m.group(group);
        }
        return null;
    }

    /**
     * Passes no source component and no message id.
     */
    public static boolean handleDeepLinkSimple(Context context, String url) {
        return handleDeepLink(context, url, null, null);
    }

    // Handles in-app deep links of the form <scheme>://<host>/app/...; anything not handled opens in the browser.
    public static boolean handleDeepLink(Context context, String url, String fromComponent, String messageId) {
        // Returns true when a branch handled the URL; in every other case, a different host or
        // scheme included, the URL goes to openInBrowser.
        Log.d("CommonLaunchUtils", "checking url " + url);
        String deviceString = DeviceUtils.getDeviceString();
        Uri uri = Uri.parse(url.trim());
        boolean isSuccessful = false;
        String scheme = uri.getScheme();
        // Only the http or nook scheme with this exact authority is parsed; getAuthority includes
        // any port, so host:port does not match.
        if (!TextUtils.isEmpty(scheme) && (scheme.equals("http") || scheme.equals("nook")) && "www.bookstore.example".equals(uri.getAuthority())) {
            String path = uri.getPath();
            List<String> segments = uri.getPathSegments();
            // Segment 0 must be app; segment 1 picks the section, and later segments narrow it
            // down.
            if (segments.size() > 0 && segments.get(0).equals("app")) {
                // path without the leading "/app"
                String subPath = uri.getPath().substring(4);
                // For example, the path /app/store/ebooks gives the subPath /store/ebooks, which
                // the store branch passes to openShop unchanged.
                if (segments.size() > 1) {
                    switch (segments.get(1)) {
                        case "qr":
                            Log.d("CommonLaunchUtils", "Readouts");
                            openShop(context, null);
                            isSuccessful = true;
                            break;
                        case "yn":
                            Log.d("CommonLaunchUtils", "Home");
                            openHomeOrLibrary(context, true);
                            isSuccessful = true;
                            break;
                        case "faq":
                            Log.d("CommonLaunchUtils", "FAQ");
                            openFaq(context);
                            isSuccessful = true;
                            break;
                        case "shop":
                            // Only the /shop/gpb/search form with a params query is handled;
                            // anything else under shop falls through to the browser.
                            if (subPath.startsWith("/shop/gpb/search")) {
                                String query = uri.getQueryParameter("params");
                                if (query != null) {
                                    Log.d("CommonLaunchUtils", "Search " + query);
                                    ShopQueryUtils.openProductSearch(context, query, null, 0, 0, true, true, true, fromComponent, true, "");
                                    isSuccessful = true;
                                }
                            }
                            break;
                        case "inbox":
                            Log.d("CommonLaunchUtils", "Message Center");
                            openProfileMessages(context);
                            isSuccessful = true;
                            break;
                        case "store":
                            if (segments.size() > 2) {
                                String section = segments.get(2);
                                if (section.equals("lists")) {
                                    if (segments.size() > 3) {
                                        // Routes put the device string into a #/<device>/... shop
                                        // path, so list id 42 gives #/<device>/list/42.
                                        openShop(context, String.format("#/" + deviceString + "/list/%s", segments.get(3)));
                                        isSuccessful = true;
                                    }
                                } else if (section.equals("wishlist")) {
                                    Log.d("CommonLaunchUtils", "Wishlist");
                                    openWishlist(context);
                                    isSuccessful = true;
                                } else if (section.equals("product")) {
                                    String ean = matchFirstGroup("/app/store/product/(\\d+)/details", path);
                                    if (ean != null) {
                                        Log.d("CommonLaunchUtils", "Open Details " + ean);
                                        openProductDetails(context, ean, messageId);
                                        isSuccessful = true;
                                    }
                                } else if (section.equals("search")) {
                                    // searchQuery keeps the decoded query text after the first =
                                    // up to the next =. The query params=a b&x=1 splits into
                                    // params, a b&x and 1, so a b&x is stored. The search itself
                                    // reads params through getQueryParameter.
                                    if (uri.getQuery() != null && !TextUtils.isEmpty(uri.getQuery())) {
                                        String[] queryParts = uri.getQuery().split("=", -1);
                                        if (queryParts.length > 1) {
                                            searchQuery = queryParts[1];
                                        }
                                    }
                                    String query = uri.getQueryParameter("params");
                                    if (query != null) {
                                        Log.d("CommonLaunchUtils", "Search " + query);
                                        ShopQueryUtils.openProductSearchForResult(context, null, query, 0, 11, true, true, true, fromComponent, true, "", 1);
                                        isSuccessful = true;
                                    }
                                } else if (section.equals("channels")) {
                                    if (segments.size() > 3) {
                                        String channelPath = String.format("#/%s/channels/%s/affinity", deviceString, segments.get(3));
                                        Log.d("CommonLaunchUtils", "Shop " + channelPath);
                                        openShop(context, channelPath);
                                        isSuccessful = true;
                                    }
                                } else if (section.equals("listoflists")) {
                                    // A missing listIds or title is formatted as the text null
                                    // inside the route.
                                    String listPath = String.format("#/" + deviceString + "/listoflists/%s/%s", uri.getQueryParameter("listIds"), uri.getQueryParameter("title"));
                                    Log.d("CommonLaunchUtils", "Shop " + listPath);
                                    openShop(context, listPath);
                                    isSuccessful = true;
                                } else if (segments.size() > 3) {
                                    if (section.equals("nkbk")) {
                                        String categoryPath = String.format("#/" + deviceString + "/home/categories/nkbk/%s/list", segments.get(3));
                                        Log.d("CommonLaunchUtils", "Shop " + categoryPath);
                                        openShop(context, categoryPath);
                                        isSuccessful = true;
                                    }
                                } else {
                                    // A three-segment link with any other section passes the path
                                    // itself, so /app/store/ebooks opens the shop route
                                    // /store/ebooks.
                                    if (subPath.equals("/store")) {
                                        subPath = "/store/all";
                                    }
                                    Log.d("CommonLaunchUtils", "Shop " + subPath);
                                    openShop(context, subPath);
                                    isSuccessful = true;
                                }
                            } else {
                                Log.d("CommonLaunchUtils", "Launch Shop Activity");
                                openShop(context, null);
                                isSuccessful = true;
                            }
                            break;
                        // Every library link counts as handled, whichever route it takes.
                        case "library":
                            if (segments.size() > 2) {
                                String section = segments.get(2);
                                if (section.equals("product")) {
                                    String ean = matchFirstGroup("/app/library/product/(\\d+)/open", path);
                                    if (ean != null) {
                                        Log.d("CommonLaunchUtils", "Open Product " + ean);
                                        openProductOrPdp(context, ean, messageId, uri.getQueryParameter("referrer"));
                                    } else {
                                        String detailsEan = matchFirstGroup("/app/library/product/(\\d+)/details", path);
                                        Log.d("CommonLaunchUtils", "Open Product PDP " + detailsEan);
                                        openProductDetails(context, detailsEan, messageId);
                                    }
                                } else {
                                    Log.d("CommonLaunchUtils", "Library " + section);
                                    // The section becomes the media type in upper case, so
                                    // audiobooks gives AUDIOBOOKS.
                                    openLibrary(context, section.toUpperCase(), false);
                                }
                            } else {
                                Log.d("CommonLaunchUtils", "Library");
                                openLibrary(context, null, false);
                            }
                            isSuccessful = true;
                            break;
                        case "audiobookstore":
                            if (segments.size() > 2) {
                                String section = segments.get(2);
                                if (section.equals("lists")) {
                                    if (segments.size() > 3) {
                                        openAudiobooks(context, String.format("#/" + deviceString + "/list/%s", segments.get(3)));
                                        isSuccessful = true;
                                    }
                                } else if (section.equals("wishlist")) {
                                    Log.d("CommonLaunchUtils", "Wishlist");
                                    // The value 4 marks the audiobook store as the wishlist
                                    // source, whereas the store branch uses openWishlist, which
                                    // passes -1.
                                    openWishlistFrom(context, 4);
                                    isSuccessful = true;
                                } else if (section.equals("product")) {
                                    String ean = matchFirstGroup("/app/audiobookstore/product/(\\d+)/details", path);
                                    if (ean != null) {
                                        Log.d("CommonLaunchUtils", "Open Details " + ean);
                                        openProductDetailsFrom(context, ean, messageId, "AudiobookStore");
                                        isSuccessful = true;
                                    }
                                } else if (section.equals("search")) {
                                    if (uri.getQuery() != null && !TextUtils.isEmpty(uri.getQuery())) {
                                        String[] queryParts = uri.getQuery().split("=", -1);
                                        if (queryParts.length > 1) {
                                            searchQuery = queryParts[1];
                                        }
                                    }
                                    String query = uri.getQueryParameter("params");
                                    if (query != null) {
                                        Log.d("CommonLaunchUtils", "Search " + query);
                                        // Same call as the store search except that the last
                                        // argument is 4 instead of 1.
                                        ShopQueryUtils.openProductSearchForResult(context, null, query, 0, 11, true, true, true, fromComponent, true, "", 4);
                                        isSuccessful = true;
                                    }
                                } else if (section.equals("channels")) {
                                    if (segments.size() > 3) {
                                        String channelPath = String.format("#/%s/channels/%s/affinity", deviceString, segments.get(3));
                                        Log.d("CommonLaunchUtils", "Audiobooks " + channelPath);
                                        openAudiobooks(context, channelPath);
                                        isSuccessful = true;
                                    }
                                } else if (section.equals("listoflists")) {
                                    String listPath = String.format("#/" + deviceString + "/listoflists/%s/%s", uri.getQueryParameter("listIds"), uri.getQueryParameter("title"));
                                    Log.d("CommonLaunchUtils", "Audiobooks " + listPath);
                                    openAudiobooks(context, listPath);
                                    isSuccessful = true;
                                } else if (segments.size() <= 3) {
                                    if (subPath.equals("/audiobookstore")) {
                                        subPath = "/store/all";
                                    }
                                    Log.d("CommonLaunchUtils", "Audiobooks " + subPath);
                                    openAudiobooks(context, subPath);
                                    isSuccessful = true;
                                } else if (section.equals("nkbk")) {
                                    String categoryPath = String.format("#/" + deviceString + "/home/categories/nkbk/%s/list", segments.get(3));
                                    Log.d("CommonLaunchUtils", "Audiobooks " + categoryPath);
                                    openAudiobooks(context, categoryPath);
                                    isSuccessful = true;
                                }
                            } else {
                                Log.d("CommonLaunchUtils", "Launch AudiobooksShop Activity");
                                openAudiobooks(context, null);
                                isSuccessful = true;
                            }
                            break;
                        // Settings links are always reported as handled, even for an unknown
                        // subsection or feedback or legal type that opens nothing, so they never
                        // fall back to the browser.
                        case "settings":
                            if (segments.size() > 2) {
                                switch (segments.get(2)) {
                                    case "storage":
                                        Log.d("CommonLaunchUtils", "Download & Storage Settings Activity");
                                        openDownloadSettings(context);
                                        break;
                                    case "profiles":
                                        Log.d("CommonLaunchUtils", "Manage Profiles Activity");
                                        openManageProfiles(context);
                                        break;
                                    case "reader":
                                        Log.d("CommonLaunchUtils", "Reader Settings Activity");
                                        openReaderSettings(context);
                                        break;
                                    case "audiosubscription":
                                        openAudiobookSubscriptionSettings(context);
                                        break;
                                    case "feedback":
                                        if (segments.size() > 3) {
                                            switch (segments.get(3)) {
                                                case "questions":
                                                    openFeedbackSettings(context, "feedbackQuestions");
                                                    break;
                                                case "suggestions":
                                                    openFeedbackSettings(context, "feedbackSuggestions");
                                                    break;
                                                case "seriesproblems":
                                                    openFeedbackSettings(context, "feedbackSeries");
                                                    break;
                                                case "bugs":
                                                    openFeedbackSettings(context, "feedbackBugs");
                                                    break;
                                                case "bookproblems":
                                                    openFeedbackSettings(context, "feedbackBooks");
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            Log.d("CommonLaunchUtils", "Feedback Settings Activity");
                                            openFeedbackSettings(context, null);
                                        }
                                        break;
                                    case "os":
                                        Log.d("CommonLaunchUtils", "OS Settings Activity");
                                        openAppDetailsSettings(context);
                                        break;
                                    case "faq":
                                        if (segments.size() > 3) {
                                            String faqId = segments.get(3);
                                            if (faqId.equals("search")) {
                                                String query = uri.getQueryParameter("params");
                                                if (query != null) {
                                                    openFaqSearch(context, null, query);
                                                }
                                            } else {
                                                openFaqItem(context, faqId);
                                            }
                                        } else {
                                            Log.d("CommonLaunchUtils", "FAQ's");
                                            openFaq(context);
                                        }
                                        break;
                                    case "shop":
                                        Log.d("CommonLaunchUtils", "Shop Settings Activity");
                                        openShopSettings(context);
                                        break;
                                    case "about":
                                        Log.d("CommonLaunchUtils", "About Settings Activity");
                                        openAboutSettings(context);
                                        break;
                                    case "legal":
                                        if (segments.size() > 3) {
                                            switch (segments.get(3)) {
                                                case "termsofsale":
                                                case "store":
                                                    Log.d("CommonLaunchUtils", "Launch Digital Content Terms of Sale");
                                                    LegalTerm.launchLegalTerms(context, LegalTerm.DigitalContentTermsOfSale);
                                                    break;
                                                case "termsofuse":
                                                    Log.d("CommonLaunchUtils", "Launch Terms And Conditions Use");
                                                    LegalTerm.launchLegalTerms(context, LegalTerm.TermsAndConditionsOfUse);
                                                    break;
                                                case "privacy":
                                                    Log.d("CommonLaunchUtils", "Launch Privacy Terms");
                                                    LegalTerm.launchLegalTerms(context, LegalTerm.PrivacyPolicy);
                                                    break;
                                                case "app":
                                                // With feature 14 the EULA opens and the break ends
                                                // the case; without it, the break inside the if is
                                                // skipped and the device terms open instead.
                                                case "eula":
                                                    if (NookApplication.hasFeature(14)) {
                                                        Log.d("CommonLaunchUtils", "Launch End User License Agreement");
                                                        LegalTerm.launchLegalTerms(context, LegalTerm.EndUserLicenseAgreement);
                                                        break;
                                                    }
                                                    Log.d("CommonLaunchUtils", "Launch Device Terms");
                                                    LegalTerm.launchLegalTerms(context, LegalTerm.DeviceTerms);
                                                    break;
                                                case "licenses":
                                                    Log.d("CommonLaunchUtils", "Launch Nook Open Source Licenses");
                                                    LegalTerm.launchLegalTerms(context, LegalTerm.NookOpenSource);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            Log.d("CommonLaunchUtils", "Legal Activity");
                                            openLegalSettings(context);
                                        }
                                        break;
                                    case "library":
                                        Log.d("CommonLaunchUtils", "Library Settings Activity");
                                        openLibrarySettings(context);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                Log.d("CommonLaunchUtils", "App Settings Page");
                                openSettings(context);
                            }
                            isSuccessful = true;
                            break;
                        default:
                            break;
                    }
                }
            }
            Log.d("CommonLaunchUtils", "pattern match " + isSuccessful);
        }
        // openInBrowser itself needs feature 27, so without it an unhandled link is only logged.
        if (!isSuccessful) {
            Log.d("CommonLaunchUtils", "Launching Browser to load deeplink url : " + url);
            openInBrowser(url);
        }
        return isSuccessful;
    }

    /**
     * Opens ProfileV5Activity with message_tab set to true; NEW_TASK with CLEAR_TOP reuses an
     * existing instance.
     */
    private static void openProfileMessages(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.lorvoro.app.profiles.ProfileV5Activity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_tab", true);
        context.startActivity(intent);
    }

    /**
     * Builds and shows the dialog directly from the given context, unlike the other dialogs here,
     * which go through BuilderDialogFragment; its OK button only dismisses.
     */
    public static void showKidsSubscriptionDisabled(Context context) {
        new NookAlertDialog.Builder(context).setTitle4(context.getString(StringResources.kids_subscription_disabled_title))
                .setMessage2(context.getString(StringResources.kids_subscription_disabled_msg))
                .setNegativeButton(context.getString(StringResources.ok), (dialog, which) -> dismissNoticeDialog(dialog, which))
                .create().show();
    }

    /**
     * Skipped when social sharing is restricted for the active profile. Otherwise it starts
     * QuoteOfTheDayActivity by class with the book's fields, passing path as message and brand as
     * author, and then reports a NEWQUOTE share with the target Unknown.
     */
    public static void openQuoteOfTheDay(Context context, String productEan, String title, String brand, String path, AnalyticsUtils.ShareScreenType from) {
        if (isSocialRestricted(context)) {
            return;
        }
        Intent intent = new Intent(context, QuoteOfTheDayActivity.class);
        intent.putExtra("ean", productEan);
        intent.putExtra("title", title);
        intent.putExtra("author", brand);
        intent.putExtra("message", path);
        context.startActivity(intent);
        AnalyticsUtils.reportShare(context, AnalyticsUtils.ShareActionType.NEWQUOTE, productEan, from, "Unknown");
    }
}
