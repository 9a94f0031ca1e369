package com.lorvoro.usage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import auth.AuthenticationManager;
import auth.UserData;

import app.entitlements.ProfileManager;

import app.settings.SettingsAccessor;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.AccessibilityUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvoro.app.DeviceManager;

import hooks.ActivityHooks;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Wrapper for Firebase analytics
 *
 */
public class FirebaseAnalyticsUtils {
    /**
     * Log tag shared by this class and the nested task.
     */
    private static final String TAG = "FirebaseAnalyticsUtils";
    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    private static FirebaseAnalyticsUtils sInstance;
    private static String sUnregisteredUserID;
    public static final String NEVER = "NEVER";
    public static final String CURRENT = "CURRENT";
    public static final String LAPSED = "LAPSED";
    public static final String UNKNOWN = "UNKNOWN";
    /**
     * Last screen name passed to setCurrentScreen. It is static and public so other code can read
     * it, and it is null until the first call.
     */
    public static String sCurrentScreen;

    /**
     * Set by create, or fetched lazily with the application context by getFirebaseAnalytics when
     * create has not run yet.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Becomes true only at the end of create. reportDeviceHome and reportWidgetEvent check it so
     * they can run create on demand.
     */
    private boolean mIsCreated = false;

    /**
     * Firebase user property names. Renaming a value changes the property name sent, so later
     * reports no longer line up with values already recorded.
     */
    private enum UserProperty {
        SOURCE_ID("SourceID"),
        CUSTOMER_ID_TYPE("CustomerIdType"),
        STORE_COUNTRY("StoreCountry"),
        CRM_ENABLED("CRMEnabled"),
        MAJOR_MINOR("MajorMinor"),
        ANDROID_ID("AndroidId"),
        PROFILE_TYPE("ProfileType"),
        PROFILE_ID("ProfileID"),
        STORE_VERSION("StoreVersion"),
        READOUTS_VERSION("ReadoutsVersion"),
        DEVICE_SOFTWARE_VERSION("DeviceSoftwareVersion"),
        ACCESSIBILITY_ENABLED("AccessibilityEnabled"),
        INSTORE_ID("InStoreId"),
        DESKTOP_MODE_ENABLE("DesktopModeEnabled"),
        SUBSCRIPTION_STATUS("SubscriptionStatus");

        private final String property;

        UserProperty(String property) {
            this.property = property;
        }

        public String getProperty() {
            return property;
        }
    }

    /**
     * Sets the profile information of this report
     *
     * @param profileID profileId
     * @param type      profileType
     */
    void setUserPropertyProfileIDANDProfileType(final long profileID, final int type){
        // A profile ID of 0 means there is no profile, so the type is reported as UNKNOWN and not
        // mapped. onSignOut relies on this by passing (0, 0).
        wrappedSetUserProperty(FirebaseAnalyticsUtils.UserProperty.PROFILE_ID.getProperty(), Long.toString(profileID));
        wrappedSetUserProperty(FirebaseAnalyticsUtils.UserProperty.PROFILE_TYPE.getProperty(), (profileID == 0) ?
                                    UNKNOWN : AnalyticsUtils.profileTypeToString(type));
    }

    /**
     * Sets the profile information of this report
     *
     * @param context of application
     */
    void setUserPropertyProfileIDANDProfileType(final Context context){
        // The profile lookup goes through the content resolver, so it runs on its own thread.
        // These two properties are set after create has already returned.
        Thread thread = new Thread() {
            @Override
            public void run() {
                ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
                wrappedSetUserProperty(FirebaseAnalyticsUtils.UserProperty.PROFILE_ID.getProperty(), Long.toString(profileInfo.getProfileId()));
                wrappedSetUserProperty(FirebaseAnalyticsUtils.UserProperty.PROFILE_TYPE.getProperty(), (profileInfo.getProfileId() == 0) ?
                        UNKNOWN : AnalyticsUtils.profileTypeToString(profileInfo.getType()));
            }
        };
        thread.start();
    }

    /* package */
    static String getUnregisteredUserId() {
        // In-memory copy of the unregistered ID. GetUserIDTask fills it from preferences, or
        // generates it, the first time it is needed.
        return sUnregisteredUserID;
    }

    /* package */
    static void setUnregisteredUserId(String value) {
        sUnregisteredUserID = value;
    }

    /* package */
    static String resolveCustomerIdType(String customerID, String customerIDType)
    {
        return getCustomerIdType(customerID, customerIDType);
    }

    /**
     * Filter key-values out from the parameters map to support a specific event
     *
     * @param paramMap  parameters to filter in place
     * @param paramKeys keys to remove
     */
    private void filterParamsNotNeededForFirebase(final Map<String, String> paramMap,
                                                  final String[] paramKeys) {
        // Removes entries from the caller's map in place, so the caller sees the reduced map
        // afterwards. Keys not listed in paramKeys are kept.
        List<String> dropList = Arrays.asList(paramKeys);
        Iterator paramMapIt = paramMap.keySet().iterator();
        while(paramMapIt.hasNext()){
            String mapKey = (String) paramMapIt.next();
            if(dropList.contains(mapKey)){
                paramMapIt.remove();
            }
        }
    }

    /**
     * Modify the input to support Firebase requirements: spaces become underscores,
     * parentheses and colons are dropped, '#' and '%' are spelled out.
     *
     * @return converted event/param key names
     */
    private String generateFirebaseParamKey(final String key){
        // replaceAll takes a regex, which is why the parentheses are escaped. Example: "Content
        // Consumed (Audiobooks)" becomes "Content_Consumed_Audiobooks" and "Read %" becomes
        // "Read_Percent". All other characters pass through unchanged.
        return key.replaceAll(" ", "_").replaceAll("\\(", "").replaceAll("\\)", "")
                .replaceAll(":", "").replaceAll("#", "Number_of").replaceAll("%", "Percent");
    }

    /**
     * Removes all spaces from a user property name.
     *
     * @param value The user property name.
     * @return String representing the Firebase-modified user property name.
     */
    private String generateFirebaseUserProperty(final String value){
        // Example: "Total items" becomes "Totalitems".
        return value.replaceAll(" ", "");
    }

    /**
     * Determines the customer id type based on the given input parameters.
     * @param customerID given customer id
     * @param customerIDType given customer id type
     * @return the customer id type that should be used
     */
    private static String getCustomerIdType(String customerID, String customerIDType) {
        // The type is worked out only when the caller passed UNKNOWN and the ID is exactly 16
        // characters long. The length check keeps both substrings in range. A null or other-length
        // ID returns the given type unchanged.
        if (customerIDType == UNKNOWN && customerID != null && customerID.length() == 16) {
            String firstThreeCharacters = customerID.substring(0, 3);
            String lastFiveCharacters = customerID.substring(11, 16);
            // DEMO needs one of the two listed prefixes together with one of the two listed
            // suffixes. Any other all-alphanumeric ID is REGISTERED. An ID with any other
            // character stays UNKNOWN.
            if(("000".compareTo(firstThreeCharacters) == 0 || "100".compareTo(firstThreeCharacters) == 0)
                    && ("N0150".compareTo(lastFiveCharacters) == 0 || "wvPK4".compareTo(lastFiveCharacters) == 0)){
                customerIDType = "DEMO";
            }
            else if (customerID.matches("[a-zA-Z0-9]+")) {
                customerIDType = "REGISTERED";
            }
        }
        return customerIDType;
    }

    /**
     * Get the properly configured Firebase object.
     *
     * @return Firebase Analytics object.
     */
    private FirebaseAnalytics getFirebaseAnalytics(){
        if(mFirebaseAnalytics == null) {
            // Uses the application context, so this works even when create was never called.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(NookApplication.getContext());
        }

        return mFirebaseAnalytics;
    }

    /**
     * Properly format event params for Firebase.
     *
     * @param eventParams Event parameters.
     * @return Firebase.Bundle with converted parameter names.
     */
    private Bundle getFirebaseEventParams(Map<String, String> eventParams) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : eventParams.entrySet()) {
            // Only the keys are converted; the values are passed through as they are.
            bundle.putString(generateFirebaseParamKey(entry.getKey()), entry.getValue());
        }
        return bundle;
    }

    /**
     * No locking. The first call creates the instance.
     */
    public static FirebaseAnalyticsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsUtils();
        }
        return sInstance;
    }

    /**
     * Calls Firebase.logEvent
     *
     * @param eventID Event name.
     * @param values Parameters to convert and log.
     */
    private void logEvent(String eventID, Bundle values) {
        // Writes every event and its parameters to the debug log.
        Log.d(TAG, "Event: "+eventID+", Values: "+values.toString());
        getFirebaseAnalytics().logEvent(eventID, values);
    }

    /**
     * Look up device customer ID type and set it via Firebase.setUserProperty.
     *
     * @param context Application context.
     */
    private void setCustomDimensionCustomerIdTypeAsync(Context context){
        // The task captures the Firebase instance as it is at call time. It sets the customer ID
        // type off the calling thread, after create has returned.
        new GetUserIDTask(context, getFirebaseAnalytics()).execute();
    }

    /**
     * @param storeCountry user country
     */
    private void setUserPropertyStoreCountry(String storeCountry){
        // A null or empty country is skipped, so the previously set value stays in place.
        if(!TextUtils.isEmpty(storeCountry)){
            wrappedSetUserProperty(UserProperty.STORE_COUNTRY.getProperty(), storeCountry);
        }
    }

    /**
     * Handles setting user properties, which is just a wrapper around FirebaseAnalytics.setUserProperty.
     *
     * @param name User property name.
     * @param value User property value.
     */
    private void wrappedSetUserProperty(String name, String value){
        getFirebaseAnalytics().setUserProperty(name, value);
        Log.d(TAG, "SetUserProperty("+name+") = "+value);
    }

    public void create(Context context) {
        // Each call sends every property again and starts another profile thread and another ID
        // task.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.d(TAG, "FirebaseAnalytics create");

        String sourceId = DeviceManager.getSourceId(context);

        wrappedSetUserProperty(UserProperty.SOURCE_ID.getProperty(), sourceId);

        // With a null ID the type stays UNKNOWN. The task started at the end of create replaces it
        // later.
        setUserPropertyCustomerIdType(null, UNKNOWN);
        setUserPropertyStoreCountry(DeviceUtils.getCountryOfResidence(context));
        wrappedSetUserProperty(UserProperty.MAJOR_MINOR.getProperty(), DeviceUtils.getTwoDigitSoftwareVersionFromManifest(context));
        // "NA" placeholders until real store and readouts versions are set.
        setUserPropertyStoreVersion("NA");
        setUserPropertyReadoutsVersion("NA");

        boolean pushEnabledValue = SettingsAccessor
                .getBooleanSetting(context, "pushEnabled", true);
        String pushEnabledString = pushEnabledValue ? "Yes" : "No";
        wrappedSetUserProperty(UserProperty.CRM_ENABLED.getProperty(), pushEnabledString);

        String id = ActivityHooks.getAndroidId(context);
        wrappedSetUserProperty(UserProperty.ANDROID_ID.getProperty(), id);

        String softwareVersion = AnalyticsManager.getDeviceSoftwareVersion();
        wrappedSetUserProperty(UserProperty.DEVICE_SOFTWARE_VERSION.getProperty(), softwareVersion);

        setUserPropertyProfileIDANDProfileType(context);

        setUserPropertyAccessibilityEnabled(AccessibilityUtils.isAccessibilityEnabled(context));

        // An in-store type of 0 is reported as "NA". Any other value is sent as its decimal
        // string.
        String instoreId = InStoreUtils.getInStoreType() != 0 ? Integer
                           .toString(InStoreUtils.getInStoreType()) : "NA";
        setUserPropertyInstoreId(instoreId);

        setUserPropertySubscriptionStatus(ProductInfoUtils.getAudiobookSubscriptionStatus(context));

        // Runs last. mIsCreated is set before the task finishes, so the customer ID type may still
        // read UNKNOWN for a while.
        setCustomDimensionCustomerIdTypeAsync(context);
        mIsCreated = true;
    }

    public boolean isCreated() {
        return mIsCreated;
    }

    /**
     * Firebase.setUserProperty wrapper.
     * Reset values for the user on sign out.
     */
    /* package */
    void onSignOut() {
        // Puts back the same placeholders create uses. The customer type is set directly to
        // UNREGISTERED, which is not UNKNOWN, so no type is worked out from an ID. The country
        // "NA" is not empty, so it overwrites the old value.
        setUserPropertyStoreVersion("NA");
        setUserPropertyReadoutsVersion("NA");
        setUserPropertyCustomerIdType(null, "UNREGISTERED");
        setUserPropertyStoreCountry("NA");
        setUserPropertyProfileIDANDProfileType(0L, 0);
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Content Consumed (Audiobooks)".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportAudiobookContentConsumed(Map<String, String> parameters) {
        // Event names go through the same conversion as parameter keys.
        logEvent(generateFirebaseParamKey("Content Consumed (Audiobooks)"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Auto Viewed".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportAutoViewedEvent(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Auto Viewed"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Content Consumed".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportContentConsumed(Map<String, String> parameters) {
        // Drops the listed keys from the caller's map before logging.
        filterParamsNotNeededForFirebase(parameters, AnalyticsKeys.CONTENT_CONSUMED_PARAMS_TO_FILTER);

        logEvent(generateFirebaseParamKey("Content Consumed"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Device Home".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportDeviceHome(Map<String, String> parameters) {
        // Events may arrive before create has run, so this initializes on demand.
        if(!isCreated()) {
            create(NookApplication.getContext());
        }

        logEvent(generateFirebaseParamKey("Device Home"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Error Occurred".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportErrorOccurredEvent(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Error Occurred"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportJsiEvent(String eventName, Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey(eventName), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Library Modified".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportLibraryModified(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Library Modified"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Library Viewed".
     *
     * @param parameters The event parameters.
     */
    /* package */
    void reportLibraryViewed(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Library Viewed"), getFirebaseEventParams(parameters));
    }

    /**
     * Generic wrapper to report events that all logged the same way.
     *
     * @param eventName  The analytics event name.
     * @param parameters The event parameters.
     */
    /* package */
    void reportListViewed(String eventName, Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey(eventName), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Module Launched".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportModuleLaunched(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Module Launched"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Product Detail Viewed".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportProductDetailViewed(Map<String, String> parameters) {
        filterParamsNotNeededForFirebase(parameters, AnalyticsKeys.PRODUCT_DETAIL_PARAMS_TO_FILTER);

        logEvent(generateFirebaseParamKey("Product Detail Viewed"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Purchase".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportPurchase(Map<String, String> parameters) {
        // The single-word name needs no conversion, so it is sent as is.
        logEvent("Purchase", getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Push Notification Enablement".
     *
     * @param enabled    Whether or not notifications should be enabled.
     * @param parameters Event parameters.
     */
    /* package */
    void reportPushNotificationEnabledChange(boolean enabled, Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Push Notification Enablement"), getFirebaseEventParams(parameters));
        // Keeps the CRM_ENABLED property in line with the setting just reported.
        wrappedSetUserProperty(UserProperty.CRM_ENABLED.getProperty(), (enabled) ? "Yes" : "No");
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Push Notification Viewed".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportPushNotificationViewed(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Push Notification Viewed"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Reading Speed".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportReadingSpeedEvent(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Reading Speed"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Search Used".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportSearchUsed(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Search Used"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Send Feedback".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportSendFeedbackData(Map<String, String> parameters) {
        filterParamsNotNeededForFirebase(parameters, AnalyticsKeys.SEND_FEEDBACK_PARAMS_TO_FILTER);
        logEvent(generateFirebaseParamKey("Send Feedback"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Series Correction".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportSeriesCorrectionEvent(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Series Correction"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Share".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportShare(Map<String, String> parameters) {
        logEvent("Share", getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Signin".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportSignin(Map<String, String> parameters) {
        logEvent("Signin", getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Subscription Viewed".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportSubscriptionViewed(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Subscription Viewed"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Synced".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportSyncEvent(Map<String, String> parameters) {
        logEvent("Synced", getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Tutorial Viewed".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportTutorialViewed(Map parameters) {
        logEvent(generateFirebaseParamKey("Tutorial Viewed"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "UGC Migrated".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportUGCMigrated(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("UGC Migrated"), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Welcome Start".
     */
    /* package */
    void reportWelcomeStart() {
        // Logged with no parameters.
        logEvent(generateFirebaseParamKey("Welcome Start"), new Bundle());
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Welcome Viewed".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportWelcomeViewed(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Welcome Viewed"), getFirebaseEventParams(parameters));
    }

    /**
     * Generic wrapper to report events that all are logged the same way.
     */
    /* package */
    void reportWidgetEvent(String eventName, Map<String, String> parameters) {
        if(!isCreated()) {
            create(NookApplication.getContext());
        }

        logEvent(generateFirebaseParamKey(eventName), getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Wishlist".
     *
     * @param parameters Event parameters.
     */
    /* package */
    void reportWishListEvent(Map<String, String> parameters) {
        logEvent("Wishlist", getFirebaseEventParams(parameters));
    }

    /**
     * Firebase.logEvent wrapper.
     * Report "Your NOOK Viewed".
     */
    /* package */
    void reportYourNookToday(Map<String, String> parameters) {
        logEvent(generateFirebaseParamKey("Your NOOK Viewed"), getFirebaseEventParams(parameters));
    }

    /**
     * Set's the most recent screen shown to the user via
     * Firebase.setCurrentScreen
     *
     * @param activity   The current activity.
     * @param screenName The modified screen name.
     */
    void resume(Activity activity, String screenName) {
        setCurrentScreen(activity, screenName);
    }

    /**
     * Firebase.setCurrentScreen wrapper.
     * Sets the most recent screen shown to the user.
     *
     * @param activity   The current activity.
     * @param screenName The modified screen name.
     */
    void setCurrentScreen(Activity activity, String screenName) {
        Log.d(TAG, "setCurrentScreen: "+screenName);
        // Recorded before the Firebase call, so sCurrentScreen changes even if that call fails.
        sCurrentScreen = screenName;
        getFirebaseAnalytics().setCurrentScreen(activity, screenName, null);
    }

    /**
     * Send the specified values as Firebase user properties.
     */
    /* package */
    void setLibraryProfileAttribute(int totalCount, int purchasedCount, int sideloadCount, int sampleCount) {
        // Every failure is caught and logged, so library statistics never throw to the caller.
        try {
            wrappedSetUserProperty(generateFirebaseUserProperty("Total items"), String.valueOf(totalCount));
            wrappedSetUserProperty(generateFirebaseUserProperty("Purchased Items"), String.valueOf(purchasedCount));
            wrappedSetUserProperty(generateFirebaseUserProperty("Sideloaded items"), String.valueOf(sideloadCount));
            wrappedSetUserProperty(generateFirebaseUserProperty("Sample Items"), String.valueOf(sampleCount));

            // A total of 0 skips the ratio calculation, which would divide by zero, and reports
            // "0" for all three ratios.
            if (totalCount > 0) {
                wrappedSetUserProperty(generateFirebaseUserProperty("Purchase Ratio"), AnalyticsKeys.calculateRatio(purchasedCount, totalCount));
                wrappedSetUserProperty(generateFirebaseUserProperty("Sample Ratio"), AnalyticsKeys.calculateRatio(sampleCount, totalCount));
                wrappedSetUserProperty(generateFirebaseUserProperty("Sideload Ratio"), AnalyticsKeys.calculateRatio(sideloadCount, totalCount));
            } else {
                wrappedSetUserProperty(generateFirebaseUserProperty("Purchase Ratio"), "0");
                wrappedSetUserProperty(generateFirebaseUserProperty("Sample Ratio"), "0");
                wrappedSetUserProperty(generateFirebaseUserProperty("Sideload Ratio"), "0");
            }
        } catch (Exception e) {
            Log.d(TAG, "reportLibraryProfileAttribute failed", e);
        }
    }

    /**
     * Firebase.setUserProperty wrapper.
     * Sets the users accessibility enabled value
     *
     * @param enabled Accessibility enabled (or not.)
     */
    void setUserPropertyAccessibilityEnabled(boolean enabled){
        wrappedSetUserProperty(UserProperty.ACCESSIBILITY_ENABLED.getProperty(), enabled ? "Yes" : "No");
    }

    /**
     * Firebase.setUserProperty wrapper.
     * Determines the customer id type depending on the given inputs and sets it in Firebase.
     *
     * @param customerID given customer id
     * @param customerIDType given customer id type
     */
    public void setUserPropertyCustomerIdType(String customerID, String customerIDType){
        String customerIdType = getCustomerIdType(customerID, customerIDType);
        wrappedSetUserProperty(UserProperty.CUSTOMER_ID_TYPE.getProperty(), customerIdType);
    }

    /**
     * Firebase.setUserProperty wrapper.
     * Set desktop enabled mode if user is in desktop mode
     *
     * @param desktopMode Desktop mode enabled/disabled
     */
    void setUserPropertyDesktopMode(String desktopMode) {
        wrappedSetUserProperty(UserProperty.DESKTOP_MODE_ENABLE.getProperty(), desktopMode);
    }

    /**
     * Firebase.setUserProperty wrapper.
     * Sets the users InStore ID mode if given. Not set otherwise.
     *
     * @param instoreId in store mode ID.
     */
    void setUserPropertyInstoreId(String instoreId){
        if(instoreId != null){
            wrappedSetUserProperty(UserProperty.INSTORE_ID.getProperty(), instoreId);
        }
    }

    /**
     * Firebase.setUserProperty wrapper.
     * @param readoutsVersion Readouts Version
     */
    void setUserPropertyReadoutsVersion(String readoutsVersion) {
        wrappedSetUserProperty(UserProperty.READOUTS_VERSION.getProperty(), readoutsVersion);
    }

    /**
     * Firebase.setUserProperty wrapper.
     * @param storeVersion Store Version
     */
    void setUserPropertyStoreVersion(String storeVersion) {
        wrappedSetUserProperty(UserProperty.STORE_VERSION.getProperty(), storeVersion);
    }

    /**
     * Firebase.setUserProperty wrapper.
     * Set Audiobook Subscription status
     *
     * @param subStatus subscription status
     */
    void setUserPropertySubscriptionStatus(String subStatus) {

        // "ACTIVE" becomes CURRENT and "INACTIVE" becomes LAPSED. Any other status becomes NEVER.
        wrappedSetUserProperty(UserProperty.SUBSCRIPTION_STATUS.getProperty(),
                                subStatus.equals("ACTIVE") ? CURRENT
                                        : subStatus.equals("INACTIVE") ? LAPSED
                                        : NEVER);
    }

    /**
     * GetUserIDTask is an AsyncTask used to fetch the new customer ID in the background and set it
     * via Firebase.setUserProperty in {@link FirebaseAnalyticsUtils#setCustomDimensionCustomerIdTypeAsync(Context)}.
     * Since the task is static, need to pass in a reference to the Firebase object.
     *
     * @see AsyncTask
     */
    private static class GetUserIDTask extends AsyncTask<Void, Void, Void> {

        /**
         * Static nested class with no link to the outer instance, so the Firebase object is passed
         * in.
         */
        private FirebaseAnalytics analytics;
        /**
         * Weak, so the task does not keep the context alive. If the context has been collected,
         * get() returns null, and the resulting exception ends in the catch below.
         */
        private WeakReference<Context> context;

        GetUserIDTask(final Context context, final FirebaseAnalytics firebaseAnalytics) {
            this.context = new WeakReference<Context>(context);
            this.analytics = firebaseAnalytics;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                UserData ud;
                // Stays empty when there is no device user data, which sends the task down the
                // unregistered path.
                String customerID = "";
                String customerIDType = "UNKNOWN";
                ud = AuthenticationManager.create(context.get()).getDevice();
                if(ud != null) {
                    customerID = ud.getCustomerId();
                }

                //check to see if we're on the unregistered user path
                if (TextUtils.isEmpty(customerID)) {
                    // Changing the file name or key loses the stored ID, and a new one is
                    // generated.
                    final String localyticsPreferences = "Localytics"; //preferences file to store unregistered userID
                    final String unregisteredidKey = "unregisteredid";

                    if (TextUtils.isEmpty(getUnregisteredUserId())) {
                        //getUnregisteredUserId returned null we haven't initialized the sUnregisteredUserID
                        //get the unregisteredId from the preferences file
                        SharedPreferences sharedPreferences = context.get().getSharedPreferences(
                                localyticsPreferences, Context.MODE_PRIVATE);
                        // The stored ID is read only when the in-memory copy is empty. After that,
                        // the static copy is used.
                        setUnregisteredUserId(sharedPreferences.getString(unregisteredidKey, null));

                        if (TextUtils.isEmpty(getUnregisteredUserId())) {
                            //sharedPreferences does not contain unregisteredid
                            //so one was never generated so lets generate one and save it
                            setUnregisteredUserId("unregistered_".concat(UUID.randomUUID()
                                    .toString()));
                            //store in preferences so it stays persistent
                            sharedPreferences.edit().putString("unregisteredid",
                                    getUnregisteredUserId()).apply();
                        }
                    }

                    // The customer type becomes UNREGISTERED and the customer ID becomes the
                    // unregistered ID.
                    customerIDType = "UNREGISTERED";
                    customerID = getUnregisteredUserId();
                }

                // UNREGISTERED passes through unchanged. Only a signed-in ID with the UNKNOWN type
                // is inspected further.
                String customerIdType = resolveCustomerIdType(customerID, customerIDType);
                analytics.setUserProperty(UserProperty.CUSTOMER_ID_TYPE.getProperty(), customerIdType);
            } catch (Exception e) {
                // Any failure is only logged, so the customer ID type keeps its earlier value.
                Log.e(TAG, "setCustomDimension error:"+e);
            }

            return null;
        }
    }
}
