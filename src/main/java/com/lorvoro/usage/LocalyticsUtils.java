/*
 * Wraps the Localytics analytics SDK for the app. A lazily created singleton opens sessions, tags
 * screens and named events, and sets numbered custom dimensions and profile attributes. create()
 * sets the device and user dimensions before it opens the first session. Several entry points call
 * create() themselves when isCreated() is false. Customer identity is resolved on a background
 * AsyncTask, which generates and persists an unregistered id when no account is signed in. Static
 * helpers also read per-profile library settings under profile-prefixed keys, turn stored indexes
 * into report labels, and keep per-URL download retry counts in their own preference file.
 */
package com.lorvoro.usage;

import auth.AuthenticationManager;
import auth.DeviceData;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.AccessibilityUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.util.ReaderUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.localytics.androidx.Localytics;
import com.localytics.androidx.MessagingListenerV2Adapter;
import com.localytics.androidx.PushCampaign;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources5.ColorRes;
import app.resources5.MipmapIds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SettingsAccessor;

import hooks.ActivityHooks;

/**
 * Instance state (the creation flag and the stored topic list) lives on the single object from
 * getInstance(). Everything else is static or held inside the SDK.
 */
public class LocalyticsUtils {

    public static final int ARTIFICIAL_TYPE_KIDS = 8;

    public static final String ZERO = "0";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String NA = "NA";
    public static final String NONE = "NONE";
    public static final String UNKNOWN = "UNKNOWN";

    public static final String UPGRADE = "Upgrade";
    public static final String DOWNGRADE = "Downgrade";
    public static final String CANCEL = "Cancel";
    public static final String CURRENT = "CURRENT";
    public static final String LAPSED = "LAPSED";
    public static final String RENEW = "Renew";
    public static final String NEW = "New";
    public static final String NEVER = "NEVER";

    public static final String INTENT_EXTRA_PREVIOUS_SCREEN = "prevScreen";
    public static final String BACK_BUTTON = "Back Button";
    public static final String APP_CLOSE = "App Close";

    private static final String TAG = "LocalyticsUtils";

    /**
     * Download retry preference file name.
     */
    private static final String DOWNLOAD_RETRY_PREFERENCES_NAME =
            "download_retry_preference";

    /**
     * Default media type for All titles, Shelves and Archive.
     */
    private static final String LOCALYTICS_DEFAULT_MEDIA_TYPE = "ALL";

    /**
     * Default sort type for All titles, Shelves and Archive.
     */
    private static final int LOCALYTICS_DEFAULT_SORT_TYPE = 0;

    /**
     * The keys on the context map.
     */
    private static final String[] CONTEXT_KEYS = new String[] {
        "Previous screen",
        "Shop section",
        "List position",
        "List title",
        "List EAN position",
        "List View All clicked",
        "Promotion title",
        "Promotion position",
        "Promotion selected",
        "Promotion EAN"
    };

    public static String[] PROFILE_TYPE_TO_STRING = {"P", "S", "C"};

    public static String DESKTOP_MODE_NONE = "NONE";
    public static String DESKTOP_MODE_DEX = "DEX";
    public static String DESKTOP_MODE_ANDROID = "ANDROID";

    /**
     * Created on the first getInstance() call and never reset, so the creation flag and stored
     * topics last as long as the process.
     */
    private static LocalyticsUtils sInstance = null;

    /**
     * Cached unregistered customer id. It is null until the async customer-id task loads it from
     * the "Localytics" preferences or generates one. After that it is reused without another
     * preference read.
     */
    private static String sUnregisteredUserID = null;

    /**
     * Each constant carries the numeric index that wrappedSetCustomDimension passes to
     * Localytics.setCustomDimension. The indexes 1 to 17 are distinct, so changing one moves its
     * value to a different dimension in reports.
     */
    private static enum CustomDimension {
        SOURCE_ID(1),
        TEST_ID(2),
        CUSTOMER_ID_TYPE(3),
        STORE_COUNTRY(4),
        CRM_ENABLED(5),
        MAJOR_MINOR(6),
        ANDROID_ID(7),
        PROFILE_TYPE(8),
        PROFILE_ID(9),
        STORE_VERSION(10),
        READOUTS_VERSION(11),
        DEVICE_SOFTWARE_VERSION(12),
        ACCESSIBILITY_ENABLED(13),
        INSTORE_ID(14),
        DESKTOP_MODE_ENABLE(15),
        SUBSCRIPTION_STATUS(16),
        ORIENTATION_SCREEN_SIZE(17);

        private final int dimension;

        private CustomDimension(int dimension) {
            this.dimension = dimension;
        }

        public int getDimension() {
            return dimension;
        }
    }

    /**
     * Set to true only at the end of create(). The lazy-create guards in tagScreen, openSession,
     * reportDeviceHome and others read it through isCreated(). If create() throws before its end,
     * the flag stays false and the next guarded call runs create() again.
     */
    private boolean sIsCreated = false;

    //Profile preferences set in WelcomeActivity
    private String[] mProfilePreferencesArray = null;

    /**
     * Profile attribute key under which setProfileAttributeArray reports the stored topics that
     * are missing from the user's chosen list.
     */
    private static final String LOCALYTICS_KEY_TOPIC_AVERSIONS = "Topic_Aversions";

    /**
     * Forwards to the instance overload that passes lvt along with the event. Unlike tagScreen, it
     * does not call create() first.
     */
    static void reportJsiEvent(String eventName, Map<String, String> jsonAttributes, long lvt) {
        LocalyticsUtils.getInstance().reportEvent(eventName, jsonAttributes, lvt);

    }

    /**
     * Sets both profile dimensions synchronously on the caller's thread. A profileId of 0 makes
     * the type UNKNOWN whatever profileType is, and onSignOut relies on this.
     */
    static void setCustomDimensionProfileIDANDProfileType(final Context context, final long profileId, int profileType) {
        wrappedSetCustomDimension(CustomDimension.PROFILE_ID.getDimension(), Long.toString(profileId));
        wrappedSetCustomDimension(CustomDimension.PROFILE_TYPE.getDimension(), profileId == 0 ? UNKNOWN : AnalyticsUtils.profileTypeToString(profileType));
    }

    /**
     * Tags an event with no attributes. There is no try/catch here, so an SDK exception reaches
     * the caller, unlike the map overloads.
     */
    public void reportEvent(String eventName) {
        Log.d(TAG, "Event: " +eventName);
        Localytics.tagEvent(eventName);
    }

    /**
     * Reports the constant's name(), the Java identifier, rather than the getName() label that
     * getActiveTab returns.
     */
    void tagScreen(AnalyticsTypes.ScreenType screenType) {
        tagScreen(screenType.name());
    }

    static void reportJsiEvent(String eventName, Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent(eventName, jsonAttributes);
    }

    /**
     * Makes sure the SDK is set up before tagging. If create() has not run yet, it runs here with
     * the application context. The screen is then tagged, and the same string is left as a
     * crash-report breadcrumb.
     */
    void tagScreen(String screen) {
        Log.d(TAG, "TagScreen: " + screen);

        final LocalyticsUtils instance = LocalyticsUtils.getInstance();

        if (!instance.isCreated()) {
            instance.create(NookApplication.getContext());
        }

        Localytics.tagScreen(screen);
        CrashTracker.leaveBreadcrumb(screen);
    }

    /**
     * Asynchronous variant used by create(). The profile lookup queries the ContentResolver, so it
     * runs on a new plain thread, and both dimensions are set from that thread. Callers cannot
     * wait for it, so events sent right after create() may go out before these values are set.
     */
    static void setCustomDimensionProfileIDANDProfileType(final Context context) {

        // Reads the current profile on a new thread.
        new Thread(()->{
            ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
            wrappedSetCustomDimension(CustomDimension.PROFILE_ID.getDimension(), Long.toString(profileInfo.getProfileId()));
            wrappedSetCustomDimension(CustomDimension.PROFILE_TYPE.getDimension(), profileInfo.getProfileId() == 0 ? UNKNOWN :
                AnalyticsUtils.profileTypeToString(profileInfo.getType()));
        }).start();

    }



    /**
     * Value-bearing overload: lvt is passed to Localytics.tagEvent as the third argument. Any
     * exception is caught and logged as a warning, including a NullPointerException from logging a
     * null map. In that case the event is dropped rather than thrown.
     */
    public void reportEvent(String eventName, Map<String, String> jsonAttributes, long lvt) {
        try {
            Log.d(TAG, "Event: " + eventName + ", Values: " + jsonAttributes.toString() + ", LVT: " + lvt);
            Localytics.tagEvent(eventName, jsonAttributes, lvt);
        } catch (Exception e) {
            Log.w(TAG, "Error: " + e);
        }
    }

    /**
     * Main path for the report* helpers, with the same catch-all as the lvt overload. A null map
     * fails at toString() before tagEvent runs, so the event is dropped with only a warning.
     */
    private void reportEvent(String eventName, Map<String, String> jsonAttributes) {
        try {
            Log.d(TAG, "Event: " + eventName + ", Values: " + jsonAttributes.toString());
            Localytics.tagEvent(eventName, jsonAttributes);
        } catch (Exception e) {
            Log.w(TAG, "Error: " + e);
        }
    }

    /**
     * Only logs; create() calls it before auto-integration.
     */
    private void checkIsPlayServiceInstalled(final Context context) {
        Log.d(TAG, "checkIsPlayServiceInstalled");
    }

    /**
     * Flattens a JSON object string into a string map. Keys whose value is an empty string are
     * left out with a warning. If the string is not a JSON object, the constructor throws, the
     * exception is swallowed and an empty map is returned. Example: {"a":"1","b":""} yields {a=1}.
     */
    private static Map<String, String> jsonToMap(String jsonString)  {
         HashMap<String, String> jsonMap = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()) {
                String currentKey = iterator.next();
                String value = jsonObject.getString(currentKey);
                if(!TextUtils.isEmpty(value)) {
                    jsonMap.put(currentKey, value);
                }
                else {
                    Log.w(TAG, "Empty value encountered while trying to report event for attribute: " + currentKey);
                }
            }

        } catch (JSONException e) {
        }
        return jsonMap;
    }
    /**
     * Accessors for the static cache shared with the async customer-id task.
     */
    static String getUnregisteredUserId() {
        return sUnregisteredUserID;
    }

    static void setUnregisteredUserId(String mUnregisteredUserID) {
        LocalyticsUtils.sUnregisteredUserID = mUnregisteredUserID;
    }

    /**
     * Exposes the private classifier. The async task passes "UNKNOWN" for a signed-in user and
     * "UNREGISTERED" otherwise.
     */
    static void setCustomerIdAndType(String customerId, String customerIdType) {
        setCustomDimensionCustomerIdType(customerId, customerIdType);
    }

    /**
     * Maps the saved library tab index for this profile to a screen label. With nothing saved, EPD
     * devices default to 0 (recent) and others to 1 (all titles). Any index other than 0, 1 or 2
     * reports NA. Example: profile 7 reads "profile_id_7_library_tab_position".
     */
    public static String getActiveTab(SharedPreferences preferences, long profileId) {
        int index = preferences.getInt(getProfileKey(profileId) + "library_tab_position", !EpdUtils.isEnabled() ? 1 : 0);

        switch (index) {
            case 0:
                return AnalyticsTypes.ScreenType.LIBRARY_RECENT.getName();
            case 1:
                return AnalyticsTypes.ScreenType.LIBRARY_ALL_TITLES.getName();
            case 2:
                return AnalyticsTypes.ScreenType.LIBRARY_SHELVES.getName();
            default:
                return NA;
        }
    }

    /**
     * Get the media type used in All Titles page for the specified profile.
     *
     * @param preferences
     *           The preferences being used.
     * @param profileId
     *           The profile id.
     * @return Media type.
     */
    public static String getAllTitlesMediaType(SharedPreferences preferences, long profileId) {
        // A missing key falls back to "ALL", the same text as LOCALYTICS_DEFAULT_MEDIA_TYPE.
        return preferences.getString(getProfileKey(profileId) + "media_type_ALL", "ALL");

    }

    /**
     * Get the sort type used in All Titles page for the specified profile.
     *
     * @param preferences
     *           The preferences being used.
     * @param profileId
     *           The profile id.
     * @return Sort type.
     */
    public static String getAllTitlesSortType(SharedPreferences preferences, long profileId) {
        // The stored int is an ordinal of SortType, so the label depends on enum order: 0 gives
        // "Most Recent" and 1 gives "Title". A stored value outside 0 to 17 would throw
        // ArrayIndexOutOfBoundsException here.
        int sortType = preferences.getInt(getProfileKey(profileId) + "sort_type_ALL", LOCALYTICS_DEFAULT_SORT_TYPE);
        return SortType.values()[sortType].toString();
    }

    /**
     * Get the media type used in Archived page for the specified profile.
     *
     * @param preferences
     *           The preferences being used.
     * @param profileId
     *           The profile id.
     * @return Media type.
     */
    public static String getArchivedMediaType(SharedPreferences preferences, long profileId) {
        return preferences.getString(getProfileKey(profileId) + "media_type_ARCHIVED", "ALL");
    }

    /**
     * Get the sort type used in Archived page for the specified profile.
     *
     * @param preferences
     *           The preferences being used.
     * @param profileId
     *           The profile id.
     * @return Sort type.
     */
    public static String getArchivedSortType(SharedPreferences preferences, long profileId) {
        // Same ordinal lookup as the All Titles sort, giving 0 ("Most Recent") when the profile
        // has no saved value.
        int sortType = preferences.getInt(getProfileKey(profileId) + "sort_type_ARCHIVED", 0);
        return SortType.values()[sortType].toString();
    }

    /**
     * Get the shared preferences.
     *
     * @param context
     *           The context.
     * @return The preferences.
     */
    public static SharedPreferences getDownloadRetrySharedPreferences(@NonNull Context context) {
        // Retry counts live in their own private file, keyed by the raw URL string. This file is
        // separate from the library preferences passed to the getters above.
        return context.getSharedPreferences(DOWNLOAD_RETRY_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Maps the MIME type that ReaderUtils resolves from the product's launcher type and file name
     * to a short format label. A null MIME type is logged as an error and gives NA. Any type not
     * in the switch also stays NA.
     */
    public static String getFormatType(ProductModel product, String fileName) {
        String type = ReaderUtils.resolveMimeType(product.getLauncherType(), fileName);

        String formatType = NA;

        if(type == null) {
            Log.e(TAG, "mimeType is null");
            return NA;
        }

        switch (type) {
            case "application/epub":
                formatType = "EPUB";
                break;
            case "application/pdf":
                formatType = "PDF";
                break;
            case "application/ofip":
                formatType = "WW";
                break;
            case "application/epib":
                formatType = "EPIB";
                break;
            case "application/drp":
                formatType = "DRP";
                break;
            case "application/amv":
                formatType = "AMV";
                break;
        }
        return formatType;
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static LocalyticsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new LocalyticsUtils();
        }
        return sInstance;
    }

    /**
     * Get the number of download retries for the URL.
     *
     * @param context
     *           The context.
     * @param url
     *           The URL.
     * @return The number of retries that were already done.
     */
    public static int getNumberOfDownloadRetries(@NonNull Context context, @NonNull String url) {
        // Returns 0 for a URL with no record, so a first download reads as zero retries.
        return getDownloadRetrySharedPreferences(context).getInt(url, 0);
    }

    /**
     * Prefix shared by every per-profile key read here. For example, profile 42 plus
     * "sort_type_ALL" gives "profile_id_42_sort_type_ALL".
     */
    private static String getProfileKey(long profileId) {
        return "profile_id_" + profileId + "_";
    }

    /**
     * Get the current sort type used in Shelves.
     *
     * @param preferences
     *           The preferences being used.
     * @param profileId
     *           The profile id.
     * @return Sort type.
     */
    public static String getShelvesSortType(SharedPreferences preferences, long profileId) {
        // Shelves sort ordinal, defaulting to 0 ("Most Recent") like the other sort getters.
        int sortType = preferences.getInt(getProfileKey(profileId) + "sort_type_SHELVES", 0);
        return SortType.values()[sortType].toString();
    }

    /**
     * The four show-* getters turn per-profile booleans into YES or NO. Downloaded-only and
     * unread-only default to false (No); samples and shelf items default to true (Yes).
     */
    public static String getShowDownloadedItemsPref(SharedPreferences prefs, long profileId) {
        return prefs.getBoolean((getProfileKey(profileId) + "library_downloaded_only"), false) ? YES : NO;
    }

    public static String getShowSamplesPref(SharedPreferences prefs, long profileId) {
        return prefs.getBoolean(getProfileKey(profileId)+  "library_show_sample", true)? YES : NO;
    }

    public static String getShowShelvesItemsPref(SharedPreferences prefs, long profileId) {
        return prefs.getBoolean(getProfileKey(profileId)+ "library_show_shelves_item", true)? YES : NO;
    }

    public static String getShowUnreadItemsPref(SharedPreferences prefs, long profileId) {
        return prefs.getBoolean(getProfileKey(profileId)+ "library_unread_only", false)? YES : NO;
    }

    /**
     * This should be called when there is no user who is signed in. The
     * CustomDimension for customer id type will be reset to "UNREGISTERED".
     * After calling this method, you should call
     * setCustomDimensionCustomerIdTypeAsync if necessary.
     */
    public static void onSignOut(Context context) {
        setCustomDimensionStoreVersion(NA);
        setCustomDimensionReadoutsVersion(NA);
        // A null userId skips the 16-character classification, so the dimension becomes exactly
        // "UNREGISTERED".
        setCustomDimensionCustomerIdType(null, "UNREGISTERED");
        // When no user is signed in, there is no country of residence information.
        setCustomDimensionStoreCountry(NA);
        // Call setCustomDimensionProfileIDANDProfileType 0 and 0 special values that will cause
        // it to be UNKNOWN.
        setCustomDimensionProfileIDANDProfileType(context, 0,0);
    }


    /**
     * Returns null when no label was ever stored. create() passes the result to
     * setCustomDimensionTestId, which reports a null or empty label as Production.
     */
    public static String readTestLabelFromPreferences(Context context) {
        return SettingsAccessor.getStringSetting(context, "test_label", null);
    }

    /**
     * Removes the record from the number of retries preferences.
     *
     * @param context
     *           The context.
     * @param url
     *           The URL.
     */
    public static void removeNumberOfRetries(@NonNull Context context, @NonNull String url) {
        // Edits only when the URL is present, so removing an unknown URL writes nothing.
        SharedPreferences preferences = LocalyticsUtils.getDownloadRetrySharedPreferences(context);
        if (preferences.contains(url)) {
            preferences.edit().remove(url).apply();
        }
    }

    /**
     * Used by the app to report Content Consumed (Audiobooks) events
     *
     * @param jsonAttributes
     */
    public static void reportAudiobookContentConsumed(Map<String, String> jsonAttributes) {
        // Like the other fixed-name helpers below, this does not call create() first. Only a few
        // entry points start the SDK themselves: tagScreen, openSession, reportDeviceHome and
        // reportWidgetEvent.
        LocalyticsUtils.getInstance().reportEvent("Content Consumed (Audiobooks)", jsonAttributes);
    }

    /**
     * Used by the app to report auto view events
     *
     * @param jsonAttributes
     */
    public static void reportAutoViewedEvent(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Auto Viewed", jsonAttributes);
    }

    /**
     * Used by the app to report Content Consumed events
     *
     * @param jsonAttributes
     */
    public static void reportContentConsumed(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Content Consumed", jsonAttributes);
    }

    public static void reportDeviceHome(Map<String, String> jsonAttribues) {
        final LocalyticsUtils instance = LocalyticsUtils.getInstance();

        // Starts the SDK with the application context if no earlier call did, so this event is
        // tagged after the dimensions and session that create() sets up.
        if (!instance.isCreated()) {
            instance.create(NookApplication.getContext());
        }

        instance.reportEvent("Device Home", jsonAttribues);
    }

    /**
     * Used by the app to report error events
     *
     * @param jsonAttributes
     */
    public static void reportErrorOccurredEvent(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Error Occurred", jsonAttributes);
    }

    /**
     * Used by the app to report Library Add / Remove events
     *
     * @param jsonAttributes
     */
    public static void reportLibraryModified(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Library Modified", jsonAttributes);
    }

    /**
     * Used to report a change to the user profile attibute based on how many
     * items are in the library
     *
     * @param totalItems
     * @param purchasedItems
     * @param sideloadedItems
     * @param sampleItems
     */
    static void reportLibraryProfileAttribute(int totalItems, int purchasedItems, int sideloadedItems, int sampleItems) {
        // Counts go out as numeric profile attributes. The whole block is in one try, so a failure
        // on any attribute skips the ones after it and is logged only at debug level.
        try {
            Localytics.setProfileAttribute("Total items", totalItems);
            Localytics.setProfileAttribute("Purchased Items", purchasedItems);
            Localytics.setProfileAttribute("Sideloaded items", sideloadedItems);
            Localytics.setProfileAttribute("Sample Items", sampleItems);

            // Ratios are computed only for a positive total, so calculateRatio never receives a
            // zero total. An empty library reports 0 for all three ratios.
            if(totalItems > 0) {
                Localytics.setProfileAttribute("Purchase Ratio", AnalyticsKeys.calculateRatio(purchasedItems, totalItems));
                Localytics.setProfileAttribute("Sample Ratio", AnalyticsKeys.calculateRatio(sampleItems, totalItems));
                Localytics.setProfileAttribute("Sideload Ratio", AnalyticsKeys.calculateRatio(sideloadedItems, totalItems));
            }
            else {
                Localytics.setProfileAttribute("Purchase Ratio", 0L);
                Localytics.setProfileAttribute("Sample Ratio", 0L);
                Localytics.setProfileAttribute("Sideload Ratio", 0L);
            }
        }
        catch (Exception e) {
            Log.d(TAG, "reportLibraryProfileAttribute failed", e);
        }
    }

    static void reportLibraryViewed(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Library Viewed", jsonAttributes);
    }

    /**
     * The caller supplies the event name, so different list events share this path.
     */
    public static void reportListViewed(String eventName, Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent(eventName, jsonAttributes);
    }

    public static void reportModuleLaunched(Map<String, String> jsonAttribues) {
        LocalyticsUtils.getInstance().reportEvent("Module Launched", jsonAttribues);
    }

    public static void reportProductDetailViewed(Map<String, String> jsonAttribues) {
        LocalyticsUtils.getInstance().reportEvent("Product Detail Viewed", jsonAttribues);
    }

    static void reportPurchase(Map<String, String> jsonAttributes, long lvt) {
        LocalyticsUtils.getInstance().reportEvent("Purchase", jsonAttributes, lvt);
    }

    /**
     * Used by the app to report CRM events
     *
     * @param enabled
     * @param jsonAttribues
     */
    public static void reportPushNotificationEnabledChange(boolean enabled, Map<String, String> jsonAttribues) {
        // Tags the event first, then updates CRM_ENABLED so later events carry the new Yes or No.
        // create() sets the same dimension from the "pushEnabled" setting.
        LocalyticsUtils.getInstance().reportEvent("Push Notification Enablement", jsonAttribues);
        wrappedSetCustomDimension(CustomDimension.CRM_ENABLED.getDimension(), enabled ? "Yes" : "No");
    }

    static void reportPushNotificationViewed(Map<String, String> jsonAttributes) {
    	LocalyticsUtils.getInstance().reportEvent("Push Notification Viewed", jsonAttributes);
    }

    /**
     * Used by the app to report Reading Speed event
     *
     * @param jsonAttributes
     */
    public static void reportReadingSpeedEvent(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Reading Speed", jsonAttributes);
    }

    /**
     * Used by the app to report Search Usage events
     *
     * @param jsonAttributes
     */
    public static void reportSearchUsed(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Search Used", jsonAttributes);
    }

    public static void reportSendFeedbackData(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Send Feedback", jsonAttributes);
    }

    public static void reportSeriesCorrectionEvent(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Series Correction", jsonAttributes);
    }

    public static void reportShare(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Share", jsonAttributes);
    }

    static void reportSignin(Map<String, String> jsonAttribues) {
        LocalyticsUtils.getInstance().reportEvent("Signin", jsonAttribues);
    }

    public static void reportSubscriptionViewed(Map<String, String> jsonAttribues) {
        LocalyticsUtils.getInstance().reportEvent("Subscription Viewed", jsonAttribues);
    }

    public static void reportSyncEvent(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("Synced", jsonAttributes);
    }

    /**
     * Takes a raw Map, which is passed to the String-keyed overload through an unchecked
     * conversion.
     */
    public static void reportTutorialViewed(Map jsonAttribues) {
        LocalyticsUtils.getInstance().reportEvent("Tutorial Viewed",jsonAttribues);
    }

    public static void reportUGCMigrated(Map<String, String> jsonAttributes) {
        LocalyticsUtils.getInstance().reportEvent("UGC Migrated", jsonAttributes);
    }

    public static void reportWelcomeStart() {
        LocalyticsUtils.getInstance().reportEvent("Welcome Start");
    }

    public static void reportWelcomeViewed(Map<String, String> jsonAttribues) {
        LocalyticsUtils.getInstance().reportEvent("Welcome Viewed", jsonAttribues);
    }

    /**
     * Used by the App Widget to report KPI-related events
     *
     * @param eventName
     * @param jsonAttribues
     */
    static void reportWidgetEvent(String eventName, Map<String, String> jsonAttribues) {
        // Creates the SDK on demand like reportDeviceHome, then tags under the caller's event
        // name.
        final LocalyticsUtils instance = LocalyticsUtils.getInstance();

        if (!instance.isCreated()) {
            instance.create(NookApplication.getContext());
        }

        instance.reportEvent(eventName, jsonAttribues);
    }

    public static void reportWishListEvent(Map<String, String> jsonAttribues) {
        LocalyticsUtils.getInstance().reportEvent("Wishlist", jsonAttribues);
    }

    static void reportYourNookToday(Map<String, String> jsonAttribues) {
        LocalyticsUtils.getInstance().reportEvent("Your NOOK Viewed", jsonAttribues);
    }

    static void setCustomDimensionAccessibilityEnabled(boolean enabled) {
        wrappedSetCustomDimension(CustomDimension.ACCESSIBILITY_ENABLED.getDimension(), enabled?"Yes":"No");
    }

    /**
     * Set the custom dimension for customer id type which will be used in Localytics report.
     *
     * Note: When the user is not signed in. The customer ID type is unregistered. Or the
     * value is unknown.
     *
     * @param userId
     *           The user ID.
     * @param unknownValue
     *           If it is called when the user id info is not available, we may have to
     *           define a type other than "UNREGISTERED". Pass a "UNKNOWN" value in this
     *           case.
     */
    private static void setCustomDimensionCustomerIdType(String userId, String unknownValue) {
        // Only the pair match and the character check choose between DEMO, REGISTERED and UNKNOWN.
        // Every other input forwards unknownValue unchanged.
        final String value;
        // The classification path needs three things: unknownValue must be the UNKNOWN constant
        // itself (compared with ==), userId must be non-null, and it must be exactly 16
        // characters. The async task's "UNKNOWN" literal is the same interned string, so a
        // signed-in 16-character id takes this path.
        if((unknownValue == UNKNOWN) && (userId != null) && (userId.length() == 16)){
            // prefix is characters 0 to 2 and suffix is characters 11 to 15 of the 16-character id.
            // An id is DEMO only when both the prefix and the suffix match one of the listed pairs.
            String prefix = userId.substring(0,3);
            String suffix = userId.substring(11,16);

            if((("000".compareTo(prefix) == 0) || ("100".compareTo(prefix) == 0)) &&
               (("N0150".compareTo(suffix) == 0) || ("wvPK4".compareTo(suffix) == 0))){
                 value = "DEMO";
            }
            else{
                // When the id is not a listed pair, a 16-character id made only of ASCII letters
                // and digits is REGISTERED. Any other character, such as a hyphen, gives UNKNOWN.
                // Example: "abcdefgh12345678" is REGISTERED and "abcd-efgh1234567" is UNKNOWN.
                boolean kid_status = userId.matches("[a-zA-Z0-9]+");
                if(kid_status){
                    value = "REGISTERED";
                }
                else{
                    value = "UNKNOWN";
                }
            }
        }
        else{
            // Customer ID may be null when the user has not signed in yet
            value = unknownValue;
        }

        wrappedSetCustomDimension(CustomDimension.CUSTOMER_ID_TYPE.getDimension(), value);
    }

    /**
     *  The async task finds the customer id type and saves in Localytics.
     * @param context
     */
    public static void setCustomDimensionCustomerIdTypeAsync(Context context) {
        // The account lookup and the preference access happen in doInBackground, off the calling
        // thread. create() calls this right after opening the session, and the onSignOut javadoc
        // expects callers to run it again after a sign-out.
        Log.bugReport(context, TAG, "setCustomDimensionCustomerIdTypeAsync");
        final Context ctx = context;
        new AsyncTask<Void, Void, Void>(){
             @Override
             protected Void doInBackground(Void...nullArg) {
                 try {
                     DeviceData currentUserData = AuthenticationManager.create(ctx).getAccount();
                     // A missing account and an account with no id both fall through to the
                     // unregistered path below.
                     String userId = currentUserData != null ? currentUserData.getUserId() : "";
                     String type = "UNKNOWN";
                     if(TextUtils.isEmpty(userId)) {
                         // The unregistered id is resolved in this order: the static cache, then
                         // the "unregisteredid" preference, then a new "unregistered_" plus a
                         // random UUID. A new id is written back, so the same id survives
                         // restarts.
                         if(TextUtils.isEmpty(getUnregisteredUserId())) {
                             SharedPreferences pref = ctx.getSharedPreferences("Localytics", Context.MODE_PRIVATE);
                             setUnregisteredUserId(pref.getString("unregisteredid", null));
                             if(TextUtils.isEmpty(getUnregisteredUserId())) {
                                 setUnregisteredUserId("unregistered_" + UUID.randomUUID().toString());
                                 pref.edit().putString("unregisteredid", getUnregisteredUserId()).apply();
                             }
                         }

                         // With type UNREGISTERED the classifier takes its else branch, so the
                         // dimension is "UNREGISTERED" whatever the generated id is.
                         userId = getUnregisteredUserId();
                         type = "UNREGISTERED";
                     }

                     Log.bugReport(ctx, TAG, "Customer Id: " + userId);

                     // The same id goes to Localytics as the customer id, to the customer-id-type
                     // dimension and to the crash tracker, keeping the three in step.
                     Localytics.setCustomerId(userId);
                     setCustomerIdAndType(userId, type);
                     CrashTracker.setKeyValue("CustomerId", userId);

                 } catch (Exception spe) {
                     // A failure before setCustomerIdAndType leaves the earlier dimension value in
                     // place, such as the UNKNOWN placeholder from create(), and is only logged.
                     Log.e(TAG, "setCustomDimension error:" + spe);
                 }
                 return null;
             }}.execute();
    }

    static void setCustomDimensionDesktopMode(String examineMode) {
        wrappedSetCustomDimension(CustomDimension.DESKTOP_MODE_ENABLE.getDimension(), examineMode);
    }

    /**
     * Set the custom dimension for in store ID which will be used in Localytics report.
     *
     * @param inStoreId
     */
    static void setCustomDimensionInstoreId(String inStoreId){
        // A null id is skipped, keeping the earlier value. create() passes NA when
        // getInStoreType() is 0 and the type number as a string otherwise.
        if (inStoreId != null) {
            wrappedSetCustomDimension(CustomDimension.INSTORE_ID.getDimension(), inStoreId);
        }

    }

    static void setCustomDimensionOrientationScreenSize(String orientationScreenSize) {
        wrappedSetCustomDimension(CustomDimension.ORIENTATION_SCREEN_SIZE.getDimension(), orientationScreenSize);
    }

    static void setCustomDimensionReadoutsVersion(String readoutsVersion) {
        wrappedSetCustomDimension(CustomDimension.READOUTS_VERSION.getDimension(), readoutsVersion);
    }

    /**
     * Set the custom dimension for the three-letter ISO 3166 country code which will be used in Localytics report.
     *
     * @param countryOfResidence the three-letter ISO 3166 country code
     */
    private static void setCustomDimensionStoreCountry(String countryOfResidence) {
        // A null or empty country leaves the previous one in place. onSignOut passes NA, which is
        // non-empty, to replace it.
        if (!TextUtils.isEmpty(countryOfResidence)) {
            wrappedSetCustomDimension(CustomDimension.STORE_COUNTRY.getDimension(), countryOfResidence);
        }
    }

    static void setCustomDimensionStoreVersion(String storeVersion) {
        wrappedSetCustomDimension(CustomDimension.STORE_VERSION.getDimension(), storeVersion);
    }

    static void setCustomDimensionSubscriptionStatus(String status){
        String subStatus;
        // Switching on a String needs a non-null status. "ACTIVE" maps to CURRENT and "INACTIVE"
        // to LAPSED. Any other value, including an empty string, maps to NEVER.
        switch (status){
            case "ACTIVE":
                subStatus = CURRENT;
                break;
            case "INACTIVE":
                subStatus = LAPSED;
                break;
            default:
                subStatus = NEVER;
        }
        wrappedSetCustomDimension(CustomDimension.SUBSCRIPTION_STATUS.getDimension(), subStatus);
    }

    /**
     * Send 'test id' to Localytics as a custom dimension.
     *
     * Blank test labels are reported as "Production".
     *
     * @param testLabel
     *           The test label.
     */
    private static void setCustomDimensionTestId(String testLabel) {
        if (TextUtils.isEmpty(testLabel)) {
            wrappedSetCustomDimension(CustomDimension.TEST_ID.getDimension(), "Production");
        } else {
            wrappedSetCustomDimension(CustomDimension.TEST_ID.getDimension(), testLabel);
        }
    }

    /**
     * Set the test id as custom dimension and also save it to preference.
     */
    static void setCustomDimensionTestIdAndPersist(Context context, String testLabel) {
        // Sets the dimension now and stores the raw label, possibly empty, under "test_label".
        // create() then reports the same value on later runs.
        setCustomDimensionTestId(testLabel);
        SettingsAccessor.setStringSetting(context, "test_label", testLabel);
    }

    /**
     * Sets the number of retries for the download URL.
     *
     * @param context
     *           The context.
     * @param url
     *           The download URL.
     * @param numberOfRetries
     *           The number of retries.
     */
    public static void setNumberOfDownloadRetries(
            @NonNull Context context,
            @NonNull String url,
            int numberOfRetries) {
        // Overwrites any previous count for the URL. apply() updates the in-memory preferences at
        // once and writes to disk asynchronously, so getNumberOfDownloadRetries sees the new value
        // immediately.
        SharedPreferences.Editor editor = getDownloadRetrySharedPreferences(context).edit();
        editor.putInt(url, numberOfRetries);
        editor.apply();
    }

    static void setProfileAttribute(String key, String value) {
        Localytics.setProfileAttribute(key, value);
    }

    /**
     * Every dimension write passes through here, so each one is logged at debug level with its
     * index and value.
     */
    private static void wrappedSetCustomDimension(int dimension, String value) {
        Localytics.setCustomDimension(dimension, value);
        Log.d(TAG, "SetCustomDimension(" + dimension + ") = " + value);
    }


    public void checkPushRegistrationId(Context ctx) {
        // EPD devices skip FCM entirely, so no push registration id is set for them here.
        if(EpdUtils.isEnabled()) {
            Log.d(TAG, "Don't check FCM registration id for epd devices");
            return;
        }
        Log.debugFile(ctx, TAG, "checkPushRegistrationId");

        // Initialises the default Firebase app only when none exists, so repeated calls do not
        // initialise it again.
        if(FirebaseApp.getApps(ctx).isEmpty()) {
            FirebaseApp.initializeApp(ctx);
        }

        // The token arrives on a completion listener, after this method has returned.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.debugFile(ctx, TAG, "Task is not successful");
                AnalyticsManager.reportFCMTokenErrorOccurredEvents();
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            Log.debugFile(ctx, TAG, "Task is successful : " + token);

            // An empty token is reported as an error but is still passed on below. The
            // unsuccessful-task case, by contrast, returns early.
            if (TextUtils.isEmpty(token)) {
                AnalyticsManager.reportFCMTokenErrorOccurredEvents();
            }

            boolean pushEnabled = SettingsAccessor.getBooleanSetting(ctx, "pushEnabled", true);
            // With push disabled in settings, null is passed to clear the registration id;
            // otherwise the fresh token is sent. The setting defaults to enabled.
            Localytics.setPushRegistrationId(pushEnabled? token : null);
        });
    }

    /**
     * Closes the session, then uploads only when the network is available.
     */
    void closeSession() {
        Localytics.closeSession();
        if (NetworkMonitor.isNetworkAvailable(NookApplication.getContext())) {
            Localytics.upload();
        }
    }

    /**
     * Sets up the SDK in a fixed order: auto-integration, the messaging listener, the device and
     * user dimensions, then openSession and an immediate upload, so the first session carries
     * those values. The real customer-id type arrives later from the async task. The creation flag
     * is set after the upload, and push registration is checked last. There is no guard of its
     * own, so each call repeats the whole setup; guarded callers check isCreated() first.
     */
    public void create(Context context) {
        Log.debugFile(context, TAG, "Initialize Localytics");

        checkIsPlayServiceInstalled(context);

        Localytics.autoIntegrate(NookApplication.getApplication());
        Log.debugFile(context, TAG, "App key = " + Localytics.getAppKey());

        // Changes the push icon and its background colour on newer Android versions.
        Localytics.setMessagingListener(new MessagingListenerV2Adapter() {
            @NonNull
            @Override
            public NotificationCompat.Builder localyticsWillShowPushNotification(@NonNull NotificationCompat.Builder builder, @NonNull PushCampaign campaign) {
                // On API levels up to UPSIDE_DOWN_CAKE the builder is returned unchanged. Only
                // higher levels get the transparent small icon and the grey accent colour.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    return builder;
                }

                return builder
                    .setSmallIcon(MipmapIds.ic_notification_transparent)
                    .setColor(context.getResources().getColor(ColorRes.waikawa_grey));
            }
        });

        // Detects the device profile once, before the device dimensions are reported.
        DeviceUtils.getCurrentDevice();

        String deviceId = DeviceManager.getSourceId(context);
        wrappedSetCustomDimension(CustomDimension.SOURCE_ID.getDimension(), deviceId);

        String testLabel = readTestLabelFromPreferences(context);

        setCustomDimensionTestId(testLabel);

        //set to null and UNKNOWN first to avoid it to be used by first session by accident.
        setCustomDimensionCustomerIdType(null, UNKNOWN);

        //Set the country of residence. On sign out, this is set to NA so the previous residency is not used.
        setCustomDimensionStoreCountry(DeviceUtils.getCountryOfResidence(context));

        String majorMinor = DeviceUtils.getTwoDigitSoftwareVersionFromManifest(context);
        wrappedSetCustomDimension(CustomDimension.MAJOR_MINOR.getDimension(), majorMinor);

        // Casts the application to NookApplication to read its current version for STORE_VERSION;
        // the readouts version starts as NA just below.
        setCustomDimensionStoreVersion(((NookApplication) NookApplication.getApplication()).getCurrentVersion());

        setCustomDimensionReadoutsVersion(NA);

        boolean pushEnabled = SettingsAccessor.getBooleanSetting(context, "pushEnabled", true);
        wrappedSetCustomDimension(CustomDimension.CRM_ENABLED.getDimension(), pushEnabled ? "Yes" : "No");

        String androidId = ActivityHooks.getAndroidId(context);
        wrappedSetCustomDimension(CustomDimension.ANDROID_ID.getDimension(), androidId);

        String version = AnalyticsManager.getDeviceSoftwareVersion();
        wrappedSetCustomDimension(CustomDimension.DEVICE_SOFTWARE_VERSION.getDimension(), version);

        // Starts the background profile lookup, so PROFILE_ID and PROFILE_TYPE may be set after
        // openSession below.
        setCustomDimensionProfileIDANDProfileType(context);

        setCustomDimensionAccessibilityEnabled(AccessibilityUtils.isAccessibilityEnabled(context));
        // A zero in-store type is reported as NA; any other value is reported as its decimal
        // string.
        setCustomDimensionInstoreId(InStoreUtils.getInStoreType() != 0 ? Integer.toString(InStoreUtils.getInStoreType()):NA);
        setCustomDimensionSubscriptionStatus(ProductInfoUtils.getAudiobookSubscriptionStatus(context));

        // The orientation and screen-size dimension starts at the fixed value "PT FS", which
        // setCustomDimensionOrientationScreenSize can replace.
        wrappedSetCustomDimension(CustomDimension.ORIENTATION_SCREEN_SIZE.getDimension(),"PT FS");

        // Open session
        Localytics.openSession();
        // Resolves the real customer id and type in the background, replacing the UNKNOWN
        // placeholder set above.
        setCustomDimensionCustomerIdTypeAsync(context);
        // Force upload
        Localytics.upload();

        // The flag is raised only after setup and upload, so an exception earlier in create()
        // leaves it false.
        sIsCreated = true;

        checkPushRegistrationId(context);
    }

    /**
     * Creates the SDK on demand, then returns whatever registration id Localytics holds. The token
     * is set asynchronously by checkPushRegistrationId, so a call right after create() may not see
     * it yet.
     */
    public String getPushRegistrationId() {
        Log.debugFile(NookApplication.getContext(), TAG, "getPushRegistrationId");

        final LocalyticsUtils instance = LocalyticsUtils.getInstance();
        if (!instance.isCreated()) {
            instance.create(NookApplication.getContext());
        }
        return Localytics.getPushRegistrationId();
    }

    public void handlePushTestMode(Intent intent) {
        Log.d(TAG, "handlePushTestMode : " + intent.getExtras());
        final LocalyticsUtils instance = LocalyticsUtils.getInstance();
        if (!instance.isCreated()) {
            instance.create(NookApplication.getContext());
        }

        // Fetches and logs the registration id on AsyncTask's background executor. handleTestMode
        // then runs on the caller's thread without waiting for it.
        AsyncTask.execute(() -> {
            Log.debugFile(NookApplication.getContext(), TAG,
                    "handlePushTestMode --> PushRegistrationId: " + getPushRegistrationId());
        });

        Localytics.handleTestMode(intent);
    }

    public boolean isCreated() {
        return sIsCreated;
    }

    /**
     * Creates the SDK if needed, opens a session, and uploads only when the network is available.
     */
    void openSession() {
        Log.d(TAG, "openSession");

        final LocalyticsUtils instance = LocalyticsUtils.getInstance();
        if (!instance.isCreated()) {
            instance.create(NookApplication.getContext());
        }
        Localytics.openSession();
        if (NetworkMonitor.isNetworkAvailable(NookApplication.getContext())) {
            Localytics.upload();
        }
    }

    /**
     * Asks Localytics to register for push and uploads when online; it does not call create()
     * first.
     */
    public void registerPush() {
        Log.d(TAG, "registerPush");
        Localytics.registerPush();
        if (NetworkMonitor.isNetworkAvailable(NookApplication.getContext())) {
            Localytics.upload();
        }
    }

    void resume(AnalyticsTypes.ScreenType screenType) {
        tagScreen(screenType);
    }

    /**
     * Parses value as a JSON array of strings and sends it under key. The stored topics missing
     * from it go under Topic_Aversions. Both use organization scope, and a parse error skips both
     * attributes.
     */
    public void setProfileAttributeArray(String key, String value) {
        JSONArray json;
        try {
            json = new JSONArray(value);
            final String[] result = new String[json.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = json.getString(i);
            }

            //Send information of topics that the user is not interested
            String[] aversionsTopic = null;
            // With no stored topics, the aversion attribute is sent as null.
            if (mProfilePreferencesArray != null) {
                String[] tmpAversionsTopicsArray = new String[mProfilePreferencesArray.length];

                // The stored array is always 30 slots, so this holds whenever fewer than 30 topics
                // were chosen. With 30 or more, tmpAversionsTopicsArray stays all null.
                if (result.length < mProfilePreferencesArray.length) {
                    int i = 0;
                    int j = 0;

                    // A single forward walk that assumes result keeps the stored order. A stored
                    // topic equal to result[j] advances j; any other topic is an aversion; the
                    // first null slot ends the list. Example: stored [a, b, c] and chosen [a, c]
                    // give aversions [b, null, ...].
                    for (String mProfilePreferences : mProfilePreferencesArray) {
                        if (mProfilePreferences == null) {
                            break;
                        }
                        else if (j >= result.length || !mProfilePreferences.equals(result[j])) {
                            tmpAversionsTopicsArray[i] = mProfilePreferences;
                            i++;
                        }
                        else {
                            j++;
                        }
                    }
                }

                // The attribute gets the full 30-slot array, with aversions packed from index 0
                // and nulls after them.
                aversionsTopic = tmpAversionsTopicsArray;
            }

            Localytics.setProfileAttribute(LOCALYTICS_KEY_TOPIC_AVERSIONS, aversionsTopic, Localytics.ProfileScope.ORGANIZATION);
            Localytics.setProfileAttribute(key, result, Localytics.ProfileScope.ORGANIZATION);


        } catch (JSONException e) {
            Log.d(TAG, "Error parsing profile attribue array: " + value);
        }
    }

    public void setProfileAttributeString(String key, String value) {
        Localytics.setProfileAttribute(key, value, Localytics.ProfileScope.ORGANIZATION);
    }

    /**
     * Keeps the "topic" field of up to 30 objects from a JSON array, in order, for
     * setProfileAttributeArray. A null string leaves the previous topics untouched; any other call
     * first clears every slot.
     */
    public void storeProfilePreferencesMap(String jsonString) {
        if(jsonString != null) {
            //Array size is hardcoded.
            if(mProfilePreferencesArray == null) {
                // Allocated once and then reused. Later calls clear every slot and then fill
                // from index 0.
                mProfilePreferencesArray = new String[30];
            }
            Arrays.fill(mProfilePreferencesArray, null);

            JSONObject jsonObject = null;
            String topicId = null;

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(jsonString);

                // Entries past the 30th are ignored. An object without "topic" throws, keeping the
                // topics read before it and leaving the rest null.
                for (int i = 0; i < jsonArray.length() && i < mProfilePreferencesArray.length; i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    topicId = jsonObject.getString("topic");
                    mProfilePreferencesArray[i] = topicId;
                }

            } catch (JSONException e) {
                Log.e(TAG, "Error parsing profile preferences array: " + jsonString);

            }
        }
    }

    /**
     * Saved sort settings are ordinals of this enum, so inserting or reordering constants changes
     * the labels reported for values already saved. toString() returns the report label rather
     * than the constant name.
     */
    public enum SortType {
        MOST_RECENT("Most Recent"),
        TITLE("Title"),
        SHELF_NAME("Shelf Name A-Z"),
        SHELF_NAME_Z_A("Shelf Name Z-A"),
        AUTHOR("Author"),
        CATEGORY("Category"),
        FILE_NAME("Name"),
        FILE_TYPE("Type"),
        FILE_SIZE("Size"),
        TITLE_A_Z("Title - A to Z"),
        TITLE_Z_A("Title - Z to A"),
        AUTHOR_A_Z("Author - A to Z"),
        AUTHOR_Z_A("Author - Z to A"),
        SERIES_FIRST_LAST("Series - First to Last"),
        SERIES_LAST_FIRST("Series - Last to First"),
        NEWEST_OLDEST("Newest - Oldest"),
        OLDEST_NEWEST("Oldest - Newest"),
        CUSTOM("Custom");

        private final String name;

        private SortType(String name) {
            this.name = name;
        }

        @Override
        @NonNull
        public String toString() {
            return this.name;
        }
    }
}
