/*
 * Collects app usage state and turns it into analytics events that go to both Localytics and
 * Firebase Analytics through LocalyticsUtils and FirebaseAnalyticsUtils. A lazily created
 * singleton holds one mutable data holder per event kind, such as sign-in, library, search,
 * product page, purchase and content consumed. Screens fill these holders in while the user works.
 * A matching static report method later reads the holder, turns its fields into a string map with
 * NA, Yes or No placeholders, sends it and usually calls clear() so the next event starts fresh.
 * Static fields carry the current screen, active component, search picks and other context that
 * several reports read. Content consumed reports and split error events are kept in
 * SharedPreferences and re-sent by reportMissingContentConsumed and uploadErrorOccurredEvents,
 * while sync reports raised in the background are handed to AnalyticsUtils.saveReportEvent.
 */
package com.lorvoro.usage;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.display.GlowLightUtils;
import app.entitlements.ProfileManager;
import app.settings.SettingsAccessor;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.ContentPathUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.LegalTerm;
import com.lorvoro.app.AppUtils;

import hooks.ActivityHooks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most holders are non-static inner classes created once together with the singleton and then
 * reused for its whole life. A caller that keeps the object returned by a getter such as
 * getSigninData() keeps seeing the same object after every clear().
 */
public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    public static final String YES = "Yes";
    public static final String NO = "No";
    private static final String ANNOTATED_ONLY_LIBRARY = "Library";
    private static final String ANNOTATED_ONLY_NO = "No";
    private static final String ANNOTATED_ONLY_HOME = "Home";
    private static final String ANNOTATED_ONLY_IN_BOOK = "InBook";
    /**
     * Public mutable map from EAN to an article id. reportPurchase reads it to fill "NR
     * Conversion" as the EAN, a dot and the id, so key 123 with value 45 is sent as "123.45".
     * Nothing in this class adds entries to it.
     */
    public static Map<String, String> sNookReadsEanToArticleIdList = new HashMap<String, String>();
    /**
     * EANs of items picked from search results. reportSearchUsed adds them and reportPurchase
     * reads them for "Search Conversion". The set is private and nothing here removes entries, so
     * it grows for the life of the process.
     */
    private static Set<String> sSearchList = new HashSet<String>();
    /**
     * Last screen name given to any tagScreen overload, and null until the first such call. The
     * wishlist, purchase and error reports read it.
     */
    public static String sCurrentScreen;
    /**
     * Set only through tagActiveComponent. Error events send NA while it is null or empty.
     */
    private static String sActiveComponent;
    /**
     * Lazily assigned by getInstance and never reset in this class.
     */
    private static AnalyticsManager sInstance;
    private static final String AUDIOBOOK = "AUDIOBOOK";

    public static final String NONE = "NONE";
    public static final String NA = "NA";
    /**
     * Set to true only at the end of create().
     */
    private boolean mIsCreated;
    private SigninData signinData = new SigninData();
    private WelcomeViewedData welcomeViewedData = new WelcomeViewedData();
    private LibraryViewedData libraryViewedData = new LibraryViewedData();
    private LibraryModifiedData libraryModifiedData = new LibraryModifiedData();
    /**
     * Context attributes saved by saveAttributes. reportListViewed merges them into its event and
     * then clears them, so one saved context applies to a single list view.
     */
    private Map cloudContextData = new HashMap();
    private SyncedData syncData = new SyncedData();
    public PurchaseData purchaseData = new PurchaseData();
    public PDPData pdpData = new PDPData();
    public AnalyticsData yourNookTodayData = new AnalyticsData();
    /**
     * Last affinity values that updateAffinities pushed as profile attributes. It is used to skip
     * pushing values that have not changed.
     */
    private Map customProfileCache = new HashMap();
    public static boolean sIsWelcomeStartEventReported = false;
    public ContentConsumedData contentConsumedData = new ContentConsumedData();
    public AudioContentConsumedData audioConsumedData = new AudioContentConsumedData();
    private SendFeedBackData sendFeedBackData = new SendFeedBackData();
    private SearchData searchData = new SearchData();
    private UGCMigratedData lrpMigratedData = new UGCMigratedData();
    private UGCMigratedData bookmarkMigratedData = new UGCMigratedData();
    private UGCMigratedData  annotationsMigratedData = new UGCMigratedData();
    private ReadingSpeedData readingSpeedData = new ReadingSpeedData();
    private AutoViewedData autoViewedData = new AutoViewedData();
    public List<PurchaseData> purchaseDataList = new ArrayList<PurchaseData>();

    private AnalyticsManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. Every static
     * report method reaches the shared holders through it.
     */
    public static AnalyticsManager getInstance() {
        if (sInstance == null) {
            AnalyticsManager localAnalytics = new AnalyticsManager();
            sInstance = localAnalytics;
        }
        return sInstance;
    }

    /**
     * Localytics half of create(), kept separate from the Firebase half.
     */
    private void initializeLocalytics(Context context) {
        LocalyticsUtils.getInstance()
                .create(context);
    }

    private void initializeFirebaseAnalytics(Context context) {
        FirebaseAnalyticsUtils.getInstance()
                .create(context);
    }

    /**
     * Initializes the Localytics helper before the Firebase helper, both with the given context,
     * and only then marks the manager as created. If either create call throws, isCreated stays
     * false.
     */
    public void create(Context context) {
        initializeLocalytics(context);
        initializeFirebaseAnalytics(context);
        mIsCreated = true;
    }

    /**
     * True once create has returned normally; nothing in this class sets it back to false.
     */
    public boolean isCreated() {
        return mIsCreated;
    }

    /**
     * Session control goes to Localytics only; Firebase has no session call here.
     */
    public void openSession() {
        LocalyticsUtils.getInstance()
                .openSession();
    }

    public void closeSession() {
        LocalyticsUtils.getInstance()
                .closeSession();
    }

    /**
     * Localytics receives the ScreenType itself, while Firebase receives only its name together
     * with the activity.
     */
    public void resume(Activity activity, AnalyticsTypes.ScreenType screenType) {
        LocalyticsUtils.getInstance().resume(screenType);
        FirebaseAnalyticsUtils.getInstance()
                .resume(activity, screenType.getName());
    }

    /**
     * Stores the screen name in sCurrentScreen before notifying the SDKs, so reports sent later in
     * the same flow read the new screen. Firebase is told only when an activity is supplied,
     * because its screen call takes one.
     */
    public void tagScreen(Activity activity, AnalyticsTypes.ScreenType screenType) {
        sCurrentScreen = screenType.getName();
        LocalyticsUtils.getInstance().tagScreen(screenType);
        if (activity != null) {
            FirebaseAnalyticsUtils.getInstance().setCurrentScreen(activity, screenType.getName());
        }
    }

    /**
     * Overload without an activity, so it updates only sCurrentScreen and Localytics. Firebase's
     * current screen is left as it was.
     */
    public void tagScreen(AnalyticsTypes.ScreenType screenType) {
        sCurrentScreen = screenType.getName();
        LocalyticsUtils.getInstance().tagScreen(screenType);
    }

    /**
     * Same as the ScreenType overload, but for screens that have only a free-form name.
     */
    public void tagScreen(Activity activity, String screenName) {
        sCurrentScreen = screenName;
        LocalyticsUtils.getInstance().tagScreen(screenName);
        if (activity != null) {
            FirebaseAnalyticsUtils.getInstance().setCurrentScreen(activity, screenName);
        }
    }

    /**
     * Name-only overload for callers without an activity; Firebase is not told.
     */
    public void tagScreen(String screenName) {
        sCurrentScreen = screenName;
        LocalyticsUtils.getInstance().tagScreen(screenName);
    }

    /**
     * Saves cloud context data, keeping only the context keys.
     */
    public void saveAttributes(String valuesJSON) {
        // jsonToMap never returns null; malformed JSON gives an empty or partial map, which then
        // matches no keys.
        Map values = jsonToMap(valuesJSON);
        Map filteredValues = new HashMap();
        // filter out unwanted parameters
        for (String key : AnalyticsTypes.CONTEXT_KEYS) {
            if (values.containsKey(key)) {
                String value = (String) values.get(key);
                filteredValues.put(key, value);
                if (key.equals("Shop section")) {
                    getInstance().pdpData.mShopSection = values.get(key)
                            .toString();
                }
            }
        }
        // The stored context is replaced only when at least one context key was present; a payload
        // with none leaves the previous context in place. If "Shop section" is in CONTEXT_KEYS,
        // {"Shop section":"Kids"} replaces everything stored, while {"foo":"bar"} changes nothing.
        if (filteredValues.size() > 0) {
            cloudContextData.clear();
            cloudContextData.putAll(filteredValues);
        }
    }

    /**
     * Saves the name of the active component
     */
    public void tagActiveComponent(String activeComponent) {
        // Null or empty values are later reported as NA by the error events.
        sActiveComponent = activeComponent;
    }

    /**
     * Builds the report map from the shared contentConsumedData and stores it, serialized, under
     * "content_consumed_event" in the default preferences. This replaces any report stored
     * earlier, so only the latest one can be re-sent.
     */
    public static void saveContentConsumed(ContentConsumedReport contentConsumedReport) {
        Log.d(TAG, "saveContentConsumed");

        ContentConsumedData data = AnalyticsManager.getInstance().contentConsumedData;
        // The cast assumes generateReport hands back a HashMap of strings.
        HashMap<String, String> reportObject = (HashMap<String, String>) contentConsumedReport.generateReport(data);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        SharedPreferences.Editor contentEditor = sharedPref.edit();

        contentEditor.putString("content_consumed_event",
                Report.ObjectSerializer.serialize(reportObject));
        // commit() writes synchronously, so the stored report is on disk before this method
        // returns, unless the write fails.
        contentEditor.commit();
    }

    /**
     * Returns the stored report. With no entry, the default is a serialized empty HashMap, so an
     * absent key reads back through the same deserializer as a saved report.
     */
    public static HashMap<String, String> getContentConsumedReport() {
        Log.d(TAG, "getContentConsumedReport");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        String serializedContentReport =
                sharedPref.getString("content_consumed_event", Report.ObjectSerializer.serialize(new HashMap<>()));
        return (HashMap<String, String>) Report.ObjectSerializer.deserialize(serializedContentReport);
    }

    /**
     * Removes the stored report, which leaves reportMissingContentConsumed with nothing to
     * re-send.
     */
    public static void clearContentConsumed() {
        Log.d(TAG, "clearContentConsumed");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        SharedPreferences.Editor contentEditor = sharedPref.edit();
        contentEditor.remove("content_consumed_event");
        contentEditor.commit();
    }

    /**
     * Re-sends a stored content consumed report through Localytics only. It does not remove the
     * entry, so calling it again without clearContentConsumed sends the same report again.
     */
    public static void reportMissingContentConsumed() {
        Log.d(TAG, "reportMissingContentConsumed");
        Map contentConsumedReport = getContentConsumedReport();
        Log.d(TAG, "reportMissingContentConsumed : " + contentConsumedReport);
        if (contentConsumedReport != null && !contentConsumedReport.isEmpty()) {
            LocalyticsUtils.reportContentConsumed(contentConsumedReport);
        }
    }

    /**
     * Looks up the store product to fill title and type, with each defaulting to NA when no
     * product is found or the value is unknown. FILE and UNKNOWN types also become NA before the
     * call to the full overload.
     */
    public static void reportWishListEvent(String action, AnalyticsTypes.ScreenType previousScreen, String ean) {
        String productType = NA;
        String productTitle = NA;
        String subscriptionProductEan = NA;
        ProductModel product = ProductUtils.getStoreProduct(NookApplication.getContext(), ean);
        if (product != null) {
            productTitle = product.getTitle();
            int format = product.getFormat();
            if (productTitle == null) {
                productTitle = NA;
            }
            // A format of -1 leaves the product type at NA without calling productTypeToString.
            if (format != -1) {
                productType = AnalyticsUtils.productTypeToString(format);
                if (productType.equals("FILE") || productType.equals("UNKNOWN")) {
                    productType = NA;
                }
                // subscription issue: the requested EAN is reported as the subscription EAN
                if (format == 2) {
                    subscriptionProductEan = ean;
                    if (product.isLocallyOwned()) {
                        String alternate = product.getAlternateTitle();
                        if (alternate != null) {
                            ean = alternate;
                        }
                    }
                }
            }
            // release() runs only when a product was found. The event still goes out, with NA
            // values, when the lookup returned null.
            product.release();
        }

        AnalyticsManager.reportWishListEvent(action, ean, productTitle, productType, subscriptionProductEan);
    }

    /**
     * Refreshes the profile ID and type properties on both SDKs before the map is built, so this
     * event goes out after the current profile is set. Profile Name falls back to NA when no
     * current profile info is returned.
     */
    public static void reportWishListEvent(String action, String productEan, String productTitle, String productType,
                                           String subscriptionProductEan) {
        setPropertyProfileIDANDProfileType(NookApplication.getContext());
        ProfileManager.ProfileInfo profileInfo =
                ProfileManager.getCurrentProfileInfo2(NookApplication.getContext().getContentResolver());

        String profileName = (profileInfo != null ? profileInfo.firstName : NA);

        String currentScreen;
        // A VIEW_LIST action reports NA as the current screen. Other actions use sCurrentScreen,
        // which is null if no screen has been tagged yet.
        if(action.equals("VIEW_LIST")){
            currentScreen = NA;
        }
        else{
            currentScreen = AnalyticsManager.sCurrentScreen;
        }

        Map values = new HashMap();
        values.put("Action", action);
        values.put("Current screen", currentScreen);
        values.put("Profile Name", profileName);
        values.put("Product EAN", productEan);
        values.put("Product Title", productTitle);
        values.put("Product Type", productType);
        values.put("Subscription EAN", subscriptionProductEan);
        LocalyticsUtils.reportWishListEvent(values);
        FirebaseAnalyticsUtils.getInstance().reportWishListEvent(values);
    }

    /**
     * Sends which home option is selected, under the single attribute "Selected", to both SDKs.
     */
    public static void reportDeviceHome(String current) {
        Map values = new HashMap();
        values.put("Selected", current);
        LocalyticsUtils.reportDeviceHome(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportDeviceHome(values);
    }


    /**
     * Reads the shared SigninData, sends one sign-in event that sums up all attempts so far and
     * then clears it, so the counts restart for the next flow.
     */
    public static void reportSignin() {
        SigninData data = getSigninData();

        // no login/signup attempted
        if (data.loginAttempts == 0 && data.signupAttempts == 0) {
            // Returning here sends nothing and keeps the holder as it is, including any forgot
            // password counts.
            return;
        }

        AnalyticsTypes.ScreenType deferredPrevious = data.previousScreen;
        // A null previous screen is sent as NA.
        String deferredValue = (deferredPrevious == null ? NA : deferredPrevious.getName());
        // Counts go out as decimal strings, so loginAttempts 2 is sent as "2". Boolean flags
        // become Yes or No further down.
        String loginAttemptsValue = Integer.toString(data.loginAttempts);
        String loginStatus = data.loginStatus;
        String signUpAttemptsValue = Integer.toString(data.signupAttempts);
        String signupStatus = data.signupStatus;
        // The forgot password status is mapped through AnalyticsTypes.getAnalyticsKey and not sent
        // as stored.
        String forgotPasswordStatus = AnalyticsTypes.getAnalyticsKey(data.forgotPasswordStatus);

        // An unknown login status with sign up attempts is reported as SIGNUP
        if (loginStatus.equals("UNKNOWN") && data.signupAttempts > 0) {
            loginStatus = "SIGNUP";
        }

        Map values = new HashMap();
        values.put("Identity provider", LaunchUtils.getIdentityProvider(NookApplication.getContext()));
        values.put("Login attempts", loginAttemptsValue);
        values.put("Login status", loginStatus);
        values.put("Sign up attempts", signUpAttemptsValue);
        values.put("Sign up status", signupStatus);
        values.put("Forgot password attempts", Integer.toString(data.forgotPasswdAttempt));
        values.put("Forgot password status", forgotPasswordStatus);
        values.put("Deferred login selected", data.deferredLoginSelected ? YES : NO);
        values.put("Deferred previous screen", deferredValue);
        values.put("Conflicting Providers", data.conflictingProvider.toString());
        values.put("Resolving Provider", data.resolvingProvider.toString());
        values.put("Is Missing Detail", data.missingDetailsScreen ? YES : NO);
        LocalyticsUtils.reportSignin(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportSignin(values);
        // After clearing, both attempt counts are zero, so a second call with no new attempts
        // returns at the check above.
        data.clear();
    }


    /**
     * Copies department viewed attributes into pdpData, so the next product detail event carries
     * where the product was found. Promotion fields are taken only when "Promotion selected"
     * equals Yes, otherwise the list fields are taken. The group that is not taken keeps whatever
     * it held before, and a key absent from values stores null.
     */
    private void saveDepartmentViewedValues(Map<String, String> values) {
        // pdpData is a public field, so it is recreated here in case it was set to null.
        if (pdpData == null) {
            pdpData = new PDPData();
        }

        pdpData.mShopSection = values.get("Shop section");
        pdpData.mPromotionSelected = values.get("Promotion selected");
        if (AnalyticsManager.YES.equals(pdpData.mPromotionSelected)) {
            pdpData.mPromotionPosition = values.get("Promotion position");
            pdpData.mPromotionEAN = values.get("Promotion EAN");
            pdpData.mPromotionTitle = values.get("Promotion title");
        } else {
            pdpData.mListTitle = values.get("List title");
            pdpData.mListPosition = values.get("List position");
            pdpData.mListEANPosition = values.get("List EAN position");
            pdpData.mListViewAllClicked = values.get("List View All clicked");
        }
    }

    /**
     * Sends the screen event with fixed NA placeholders for the module attributes, the time since
     * yourNookTodayData's timer started, the glow light brightness and temperature, and NA for
     * every affinity key. It then clears the holder, which resets the timer.
     */
    public static void reportYourNookToday(boolean usedLibrary, String selectedModule) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        AnalyticsData data = analyticsManager.yourNookTodayData;
        // The cast binds before the division, so the millisecond duration is narrowed to int and
        // then divided. For example, 7450 ms gives 7 seconds. The bounds passed next are also in
        // seconds.
        int timeOnScreenInSeconds = (int) data.getTimerDuration() / 1000;
        String timeOnScreen = AnalyticsKeys.createRangedAttribute(timeOnScreenInSeconds,
                new int[]{1, 6, 11, 31, 60, 180, 360, 660, 1260, 1860, 2760, 3600, 5460, 7200});
        String timeOnScreenRaw = Integer.toString(timeOnScreenInSeconds);

        // A negative duration is sent as NA in both the ranged and the raw attribute.
        if (timeOnScreenInSeconds < 0) {
            timeOnScreen = NA;
            timeOnScreenRaw = NA;
        }
        Map values = new HashMap();
        values.put("Department selected", NA);
        values.put("Impressions", NA);
        values.put("Library used", usedLibrary ? YES : NO);
        values.put("List title used", NA);
        values.put("Module selected", (selectedModule == null ? NA : selectedModule));
        values.put("New user", NO);
        values.put("Previous Screen", NA);
        values.put("Time on screen", timeOnScreen);
        values.put("Time on screen (raw)", timeOnScreenRaw);
        values.put("NR enabled", ActivityHooks.isNookReadsEnabled(NookApplication.getContext())?YES:NO);
        // Brightness is the reading scaled to a whole percent, so a raw 128 becomes 50.
        values.put("Brightness", "" + (int) getBrightnessValue());
        values.put("Temperature", "" + getTemperatureValue());

        for (String affinityKey : AnalyticsKeys.AFFINITY_KEYS) {
            values.put(affinityKey, NA);
        }
        LocalyticsUtils.reportYourNookToday(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportYourNookToday(values);
        data.clear();
    }


    /**
     * Takes an impression payload and makes sure every affinity key is present, using NA for any
     * that are absent. It adds the NR enabled flag and sends the map. The same map then goes to
     * updateAffinities, so changed affinities also reach the Localytics profile.
     */
    public static void reportYourNookToday(String impressionJSON) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        Map valueMap = jsonToMap(impressionJSON);
        for (String affinityKey : AnalyticsKeys.AFFINITY_KEYS) {
            if (valueMap.containsKey(affinityKey)) {
                // jsonToMap already leaves out empty values, so empty ones normally arrive as
                // absent keys and take the else branch.
                if (TextUtils.isEmpty((String) valueMap.get(affinityKey))) {
                    valueMap.put(affinityKey, NA);
                }
            } else {
                valueMap.put(affinityKey, NA);
            }
        }
        valueMap.put("NR enabled", ActivityHooks.isNookReadsEnabled(NookApplication.getContext()) ? YES : NO);
        LocalyticsUtils.reportYourNookToday(valueMap);
        FirebaseAnalyticsUtils.getInstance().reportYourNookToday(valueMap);
        analyticsManager.updateAffinities(valueMap);
    }

    /**
     * Sends an event whose attributes arrive as a JSON object. A "Department Viewed" event is
     * first saved into pdpData, so its list or promotion details reach the next product detail
     * event.
     */
    public void reportEvent(String eventName, String attributesJson) {
        Map attr = jsonToMap(attributesJson);

        // handle special cases
        if (eventName.equals("Department Viewed")) {
            saveDepartmentViewedValues(attr);
        }

        LocalyticsUtils.reportJsiEvent(eventName, attr);
        FirebaseAnalyticsUtils.getInstance().reportJsiEvent(eventName, attr);
    }

    /**
     * Overload with a numeric value. The value goes only to Localytics, Firebase gets the same
     * attributes without it, and there is no Department Viewed handling.
     */
    public void reportEvent(String eventName, String attributesJson, long value) {
        Map attr = jsonToMap(attributesJson);
        LocalyticsUtils.reportJsiEvent(eventName, attr, value);
        FirebaseAnalyticsUtils.getInstance().reportJsiEvent(eventName, attr);
    }

    /**
     * Sends the product page event from the shared pdpData. Nothing is sent while mEan is empty,
     * which is the state clear() leaves behind, so each filled-in pdpData produces at most one
     * event.
     */
    public static void reportProductDetailViewed(Map values) {
        // If valid, report attributes from PDP data
        PDPData data = AnalyticsManager.getInstance().pdpData;
        if (data != null && !TextUtils.isEmpty(data.mEan)) {
            String productType = AnalyticsUtils.productTypeToString(data.productType);
            if (productType.equals("FILE")
                    || productType.equals("UNKNOWN")) {
                productType = NA;
            }

            // Seconds on screen, with the same cast-then-divide order as elsewhere, so 61999 ms
            // gives 61.
            int totalTime = (int) data.getTimerDuration() / 1000; //converting milli to seconds

            String timeOnScreen = AnalyticsKeys.createRangedAttribute(totalTime,
                    new int[]{1, 6, 11, 16, 21, 31, 41, 61, 121, 181, 241});
            String timeOnScreenRaw = Integer.toString(totalTime);

            String productAuthor = (TextUtils.isEmpty(data.mProductAuthor) ? NA : data.mProductAuthor);
            String productNarrator = (TextUtils.isEmpty(data.mProductNarrator) ? NA : data.mProductNarrator);
            String productPublisher = (TextUtils.isEmpty(data.mProductPublisher) ? NA : data.mProductPublisher);
            String productTitle = (TextUtils.isEmpty(data.mProductTitle) ? NA : data.mProductTitle);

            // The message ID comes from mEanToMessageId, which clear() does not reset. An ID
            // recorded for an EAN therefore stays available for later views of that EAN.
            String msgIds = data.mEanToMessageId.get(data.mEan);
            String messageId = TextUtils.isEmpty(msgIds) ? NA : (msgIds);

            Map pdpValues = new HashMap();
            pdpValues.put("Original content ID", data.mEan);
            pdpValues.put("Product Type", productType);
            pdpValues.put("Share type", data.mShareType);
            pdpValues.put("Free sample selected", data.mSampleSelected ? YES : NO);
            pdpValues.put("Buy selected", data.mBuySelected ? YES : NO);
            pdpValues.put("Editorial reviews expanded", data.mEditorialReviewsExpanded ? YES : NO);
            pdpValues.put("Customer reviews expanded", data.mCustomerReviewsExpanded ? YES : NO);
            pdpValues.put("Time on screen", timeOnScreen);
            pdpValues.put("Time on screen (raw)", timeOnScreenRaw);
            pdpValues.put("Product Author", productAuthor);
            pdpValues.put("Product Narrator", productNarrator);
            pdpValues.put("Product Publisher", productPublisher);
            pdpValues.put("Product Title", productTitle);
            pdpValues.put("Message ID", messageId);
            pdpValues.put("On wishlist", data.mOnWishlist ? YES : NO);
            pdpValues.put("Initial State", data.mPDPState == null ? NA : data.mPDPState);
            pdpValues.put("Strikethrough price", data.mStrikeThroughPrice);
            pdpValues.put("Cancel Subscription", data.mCancelSubscription);
            pdpValues.put("Shop section", data.mShopSection);
            pdpValues.put("List position", data.mListPosition);
            pdpValues.put("List title", data.mListTitle);
            pdpValues.put("List EAN position", data.mListEANPosition);
            pdpValues.put("List View All clicked", data.mListViewAllClicked);
            pdpValues.put("Promotion title", data.mPromotionTitle);
            pdpValues.put("Promotion position", data.mPromotionPosition);
            pdpValues.put("Promotion selected", data.mPromotionSelected);
            pdpValues.put("Promotion EAN", data.mPromotionEAN);
            // A negative star count means no rating was given and is sent as NA; a rating of 4 is
            // sent as "4.0".
            pdpValues.put("Stars assigned", data.mStarsAssigned >= 0 ? Float.toString(data.mStarsAssigned) : NA);

            LocalyticsUtils.reportProductDetailViewed(pdpValues);

            // FirebaseAnalytics gets its own copy
            FirebaseAnalyticsUtils.getInstance()
                    .reportProductDetailViewed(new HashMap<String, String>(pdpValues));

            data.clear();
        }
    }

    /**
     * Sends the purchase event for ean, which must match the EAN stored in purchaseData through
     * setData. With nothing cached (ean is NA) it logs and returns, leaving the holder untouched.
     * With a different EAN it logs, clears the cache and returns. No event is sent in either case.
     */
    public static void reportPurchase(String ean, boolean fromWishlist) {
        PurchaseData data = AnalyticsManager.getInstance().purchaseData;
        if (data.ean.compareTo(NA) == 0) {
            Log.w(TAG, "Tried to report a purchase for an EAN (" + ean + ") with no cached data.");
            return;
        }
        if (ean.compareTo(data.ean) != 0) {
            Log.w(TAG, "Tried to report a purchase for an EAN (" + ean + ") with cached data for a different EAN ("
                    + data.ean + ")");
            data.clear();
            return;
        }

        String productType = data.getProductType();
        PDPData pdpData = AnalyticsManager.getInstance().pdpData;
        // The message ID is looked up by the product page's EAN, not by the purchased ean.
        String messageId = pdpData.mEanToMessageId.get(pdpData.mEan);
        if (TextUtils.isEmpty(messageId)) {
            messageId = NA;
        }
        // A purchase made while the browse history screen is current counts as a browse history
        // conversion. A null current screen gives No.
        String browseHistoryConversion = sCurrentScreen != null
                && sCurrentScreen.equals(AnalyticsTypes.ScreenType.BROWSE_HISTORY.getName()) ? YES : NO;
        String publisher = TextUtils.isEmpty(data.publisher) ? NA : data.publisher;
        String author = TextUtils.isEmpty(data.author) ? NA : data.author;
        String narrator = TextUtils.isEmpty(data.narrator) ? NA : data.narrator;

        // free audiobooks report zero credits, other purchases without credits report -1
        int audiobookCredits = data.audiobookCredits;
        // Examples: credits of 3 stay 3. Credits of 0 on an audiobook priced 0.0 become 0. Credits
        // of 0 or -1 on anything else become -1.
        if (audiobookCredits <= 0) {
            if (data.priceNum == 0.0f && data.getProductType().equals(AUDIOBOOK)) {
                audiobookCredits = 0;
            } else {
                audiobookCredits = -1;
            }
        }

        Map values = new HashMap();
        values.put("Type", data.purchaseType);
        values.put("Sample EAN", NA);
        values.put("Product EAN", ean);
        values.put("Product Type", productType);
        values.put("Product Publisher", publisher);
        values.put("Product Author", author);
        values.put("Product Narrator", narrator);
        values.put("Price", data.price);
        values.put("Price (Num)", Float.toString(data.priceNum));
        values.put("Audiobook Credits", Integer.toString(audiobookCredits));
        values.put("Product Title", data.title);
        values.put("Message ID", messageId);
        values.put("MiniPDP", data.isMiniPDP ? YES : NO);
        values.put("Buy now", data.isSearchPurchase ? YES : NO);
        // Yes when the EAN was picked from search results at any earlier point in this process,
        // since sSearchList is never trimmed here.
        values.put("Search Conversion", sSearchList.contains(ean) ? YES : NO);
        values.put("Wishlist Conversion", fromWishlist ? YES : NO);
        values.put("NR Conversion", sNookReadsEanToArticleIdList.containsKey(ean)
                ? ean + "." + sNookReadsEanToArticleIdList.get(ean) : NA);
        values.put("Browse History Conversion", browseHistoryConversion);
        values.put("Price Mismatch", data.priceMismatchPurchaseStatus);
        values.put("Price Difference", Float.toString(data.priceDifference));
        values.put("ErrorCode", data.errorCode);
        // Extra attributes in data.values are merged last, so any key they share with the ones
        // above replaces the computed value.
        values.putAll(data.values);
        // The revenue value is the price in hundredths, truncated toward zero, so a priceNum of
        // 12.5 gives 1250.
        LocalyticsUtils.reportPurchase(values, (long) (data.priceNum * 100.0f));
        FirebaseAnalyticsUtils.getInstance()
                .reportPurchase(values);
        // Clearing sets ean back to NA, so calling again for the same EAN without a new setData
        // only logs the no-cache warning.
        data.clear();
    }

    /**
     * Sends the library state (counts, filters, stack and layout options, auto download settings)
     * plus the time since libraryViewedData's timer started, then clears that holder. The tab
     * comes from libraryViewedData.mTabSelected, so it must be set before this call.
     */
    public static void reportLibraryViewed(int total, String modeFilter, String collectionSort, int itemsTotal,
                                           int itemsSideloaded, boolean libraryCategoriesEnabled, boolean libraryStacksEnabled, boolean shelfStacksEnabled, boolean authorStacksEnabled,
                                           boolean downloadedOnly, boolean unreadOnly,
                                           boolean annotatedOnly, boolean showSamples, boolean showShelved,
                                           boolean gridLayout, String autoDownloadBooks,
                                           String autoDownloadAudiobooks, String autoDownloadMagazines, String autoDownloadNewspapers,
                                           boolean downloadInParts, boolean autoFreeSpace, String downloadToSd, boolean autoSideloadEpub,
                                           boolean autoSideloadPdf) {
        LibraryViewedData libraryData = getLibraryViewedData();

        // totalTimeRaw only repeats the seconds for the negative check; a negative value is sent
        // as NA.
        int totalTimeSeconds = (int) libraryData.getTimerDuration() / 1000;
        int totalTimeRaw = totalTimeSeconds;
        String timeOnScreenRaw = Integer.toString(totalTimeSeconds);
        if (totalTimeRaw < 0) {
            timeOnScreenRaw = NA;
        }

        // Negative counts stand for unknown values and are sent as NA. For example, itemsTotal -1
        // gives "NA" and 0 gives "0". The same applies to shelves and sideloaded items below.
        String totalQty = Integer.toString(itemsTotal);

        if (itemsTotal < 0) // invalid
        {
            totalQty = NA;
        }

        String stacks = Integer.toString(total);
        if (total < 0) {
            stacks = NA;
        }

        String qtySideloaded = Integer.toString(itemsSideloaded);
        if (itemsSideloaded < 0) {
            qtySideloaded = NA;
        }

        //stats data
        Map libraryValues = new HashMap();
        libraryValues.put("# shelves", stacks);
        libraryValues.put("Filter type", modeFilter);
        libraryValues.put("Sort type", collectionSort);
        libraryValues.put("Total items", totalQty);
        libraryValues.put("Sideloaded items", qtySideloaded);
        libraryValues.put("Categories Enabled", libraryCategoriesEnabled ? YES : NO);
        libraryValues.put("Library stacks enabled", libraryStacksEnabled ? YES : NO);
        libraryValues.put("Shelf stacks enabled", shelfStacksEnabled ? YES : NO);
        libraryValues.put("Author stacks enabled", authorStacksEnabled ? YES : NO);
        libraryValues.put("Downloaded only", downloadedOnly ? YES : NO);
        libraryValues.put("Unread only", unreadOnly ? YES : NO);
        // This view can only say whether annotated-only is on, giving Library or No. The Home and
        // InBook values come from reportLibraryViewedSeeAllAnnotations.
        String annotatedValue = ANNOTATED_ONLY_NO;
        if (annotatedOnly) {
            annotatedValue = ANNOTATED_ONLY_LIBRARY;
        }
        libraryValues.put("Annotated only", annotatedValue);
        libraryValues.put("Show Samples", showSamples ? YES : NO);
        libraryValues.put("Show Shelved", showShelved ? YES : NO);
        libraryValues.put("View style", gridLayout ? "GRID" : "LIST");
        libraryValues.put("Time on screen (raw)", timeOnScreenRaw);
        libraryValues.put("Tab selected", libraryData.mTabSelected);
        libraryValues.put("Auto Download: Audiobooks", autoDownloadAudiobooks);
        libraryValues.put("Auto Download: Books", autoDownloadBooks);
        libraryValues.put("Auto Download: Magazines", autoDownloadMagazines);
        libraryValues.put("Auto Download: Newspapers", autoDownloadNewspapers);
        libraryValues.put("Auto Free Space", autoFreeSpace ? YES : NO);
        libraryValues.put("Auto Sideload: EPUB", autoSideloadEpub ? YES : NO);
        libraryValues.put("Auto Sideload: PDF", autoSideloadPdf ? YES : NO);
        libraryValues.put("Download In Parts", downloadInParts ? YES : NO);
        libraryValues.put("Download to SD", downloadToSd);
        LocalyticsUtils.reportLibraryViewed(libraryValues);
        FirebaseAnalyticsUtils.getInstance()
                .reportLibraryViewed(libraryValues);
        libraryData.clear();
    }

    /**
     * Sends a library viewed event whose only attribute tells where the see-all-annotations entry
     * was opened: InBook when fromBook is true, Home otherwise. It does not touch
     * libraryViewedData or its timer.
     */
    public static void reportLibraryViewedSeeAllAnnotations(boolean fromBook) {
        String annotatedValue = ANNOTATED_ONLY_HOME;
        if (fromBook) {
            annotatedValue = ANNOTATED_ONLY_IN_BOOK;
        }
        //stats data
        Map libraryValues = new HashMap();
        libraryValues.put("Annotated only", annotatedValue);
        LocalyticsUtils.reportLibraryViewed(libraryValues);
        FirebaseAnalyticsUtils.getInstance()
                .reportLibraryViewed(libraryValues);
    }

    /**
     * Builds a list viewed event in three layers: fixed defaults, then the attributes from
     * valuesJSON, then any saved cloud context. Each layer replaces matching keys of the layer
     * before it.
     */
    public static void reportListViewed(String listValue, String valuesJSON) {
        Map values = jsonToMap(valuesJSON);
        AnalyticsManager.getInstance();

        Map contextValuesFiltered = null;
        // The saved context is read and cleared in one step, so it applies to this list view only.
        // filterCloudData also refreshes pdpData's shop section from it.
        if (getCloudContextData() != null && !getCloudContextData().isEmpty()) {
            contextValuesFiltered = filterCloudData(getCloudContextData());
            getCloudContextData().clear();
        }
        Map listViewedValues = new HashMap();
        // The defaults make every list and promotion attribute present even when neither the
        // payload nor the context provides it. Positions default to "0", texts to NA and flags to
        // No.
        listViewedValues.put("Shop section", NA);
        listViewedValues.put("List position", "0");
        listViewedValues.put("List title", NA);
        listViewedValues.put("List EAN position", "0");
        listViewedValues.put("List View All clicked", NO);
        listViewedValues.put("Promotion title", NA);
        listViewedValues.put("Promotion position", "0");
        listViewedValues.put("Promotion selected", NO);
        listViewedValues.put("Promotion EAN", NA);

        if (values != null && !values.isEmpty()) {
            listViewedValues.putAll(values);
        }

        // Context is merged last, so a payload Shop section of "A" loses to a saved context value
        // of "B".
        if (contextValuesFiltered != null && !contextValuesFiltered.isEmpty()) {
            listViewedValues.putAll(contextValuesFiltered);
        }
        LocalyticsUtils.reportListViewed(listValue, listViewedValues);
        FirebaseAnalyticsUtils.getInstance()
                .reportListViewed(listValue, listViewedValues);

    }

    /**
     * Updates profile attributes for YourNook
     */
    private void updateAffinities(Map<String, String> affinities) {
        // Pushes each affinity whose value differs from customProfileCache as a Localytics profile
        // attribute named "YN " plus the key. When at least one changed, it copies every present
        // affinity value into the cache. For example, a cache of {K1:a} and input {K1:a, K2:b}
        // pushes only K2 and leaves the cache as {K1:a, K2:b}. Any exception is logged and
        // swallowed.
        try {
            boolean newAffinities = false;
            for (String affinityKey : AnalyticsKeys.AFFINITY_KEYS) {
                if (affinities.containsKey(affinityKey)) {
                    String value = affinities.get(affinityKey);
                    // One of the new values does not currently exist in the profile
                    if (!customProfileCache.containsKey(affinityKey) || !customProfileCache.get(affinityKey).equals(value)) {
                        LocalyticsUtils.setProfileAttribute("YN " + affinityKey, value);
                        Log.d(TAG, "Profile: YN " + affinityKey + ", Value: " + value);
                        newAffinities = true;
                    }
                }
            }

            // Clean state, copy new affinities
            if (newAffinities) {
                for (String affinityKey : AnalyticsKeys.AFFINITY_KEYS) {
                    if (affinities.containsKey(affinityKey)) {
                        customProfileCache.put(affinityKey, affinities.get(affinityKey));
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "updateAffinities(values)", e);
        }
    }


    /**
     * Reports the library as modified when items were moved in a custom sort.
     */
    public static void reportCustomSortEdited() {
        // There are moved items
        if (AnalyticsManager.getLibraryModifiedData().movedDownCount > 0 || AnalyticsManager.getLibraryModifiedData().movedUpCount > 0) {
            // The NA action and shelf make reportLibraryModified use the stored mAction and
            // mShelfName. The move counts also come from the stored data, and that report clears
            // it.
            AnalyticsManager.reportLibraryModified(NA, NA, NA, NA, 0, 0, NA);
        }
    }

    /**
     * Shorthand with relationship, shelf and avatar set to NA and counts set to 0; an NA shelf
     * falls back to the stored shelf name.
     */
    public static void reportLibraryModified(String action, String contentId) {
        reportLibraryModified(action, contentId, NA);
    }

    /**
     * Shorthand with shelf and avatar set to NA and both counts set to 0.
     */
    public static void reportLibraryModified(String action, String contentId, String relationship) {
        reportLibraryModified(action, contentId, relationship, NA, 0, 0, NA);
    }

    /**
     * Reports a library modification. An action or shelf of NA is replaced by the stored
     * library modified data.
     */
    public static void reportLibraryModified(String action, String contentId, String relationship, String shelf, int added, int removed, String avatarName) {
        // The stored data supplies the sample flag and move counts on every call. It replaces the
        // action or shelf only when that argument equals NA.
        LibraryModifiedData libraryModifiedData = getLibraryModifiedData();
        // handle filtered values
        String actionResult = action;
        if (NA.equals(actionResult)) {
            actionResult = libraryModifiedData.mAction;
        }

        String shelfResult = shelf;
        if (NA.equals(shelfResult)) {
            shelfResult = libraryModifiedData.mShelfName;
        }

        Map<String, String> values = new HashMap<String, String>();
        values.put("Action", actionResult);
        values.put("Content ID", contentId);
        values.put("Relationship", relationship);
        values.put("Shelf name", shelfResult);
        values.put("Add Count", Integer.toString(added));
        values.put("Remove Count", Integer.toString(removed));
        values.put("Avatar Name", avatarName);
        values.put("Sample", libraryModifiedData.isSample);
        values.put("Moved Up Count", Integer.toString(libraryModifiedData.movedUpCount));
        values.put("Moved Down Count", Integer.toString(libraryModifiedData.movedDownCount));
        // For example, 2 moved up and 3 moved down report a Total Moved Count of 5.
        int totalMoved = libraryModifiedData.movedUpCount + libraryModifiedData.movedDownCount;
        values.put("Total Moved Count", Integer.toString(totalMoved));

        LocalyticsUtils.reportLibraryModified(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportLibraryModified(values);

        // Clearing resets the stored action, shelf, sample flag and move counts, so each of them
        // applies to one event only.
        libraryModifiedData.clear();
    }

    public static void reportSendFeedBackData(String action, String storeCountry,
                                              String syncDate, String syncUpgradeDate, long syncStartTime, long syncUpgradeStartTime, String filterSelection, String sortSelection,
                                              int profileCount, int totalItems, int activeEntitlements, int inactiveEntitlements, String orientation, double usedSpaceGb,
                                              double freeSpaceGb, double maxSpaceGb, boolean networkConnection, String identityProvider,
                                              boolean backgroundRestrictionEnabled, String errorCode, String networkStatus,
                                              int noProfileItems, int noEntitlementItems) {
        // Builds a feedback snapshot mostly from the arguments. The error EAN and series ID come
        // from this shared holder, which is cleared afterwards.
        SendFeedBackData data = AnalyticsManager.getInstance().sendFeedBackData;

        Map values = new HashMap();

        double freeSpacePercent = freeSpaceGb * 100 / usedSpaceGb;
        long currentTime = new Date().getTime();
        // Elapsed minutes use wall-clock time from Date, so both start times must be wall-clock
        // milliseconds. TimeUnit truncates, so a start 150000 ms ago gives 2.
        long syncElapsedTime = TimeUnit.MILLISECONDS.toMinutes(currentTime - syncStartTime);
        long syncUpgradeElapsedTime = TimeUnit.MILLISECONDS.toMinutes(currentTime - syncUpgradeStartTime);

        values.put("Action", action);
        values.put("Completed", NA);
        values.put("Store Country", storeCountry);
        values.put("Sync Date", (syncDate != null) ? syncDate : "0");
        // A start time of zero or below is sent as "-1", and a null date is sent as "0".
        values.put("Sync (minutes elapsed)", (syncStartTime > 0) ? Long.toString(syncElapsedTime) : "-1");
        values.put("Sync Upgrade Date", (syncUpgradeDate != null) ? syncUpgradeDate : "0");
        values.put("Sync Upgrade (minutes elapsed)", (syncUpgradeStartTime > 0) ? Long.toString(syncUpgradeElapsedTime) : "-1");
        values.put("Filter Selection", filterSelection);
        values.put("Sort Selection", sortSelection);
        values.put("Search String", NA);
        values.put("Profile Count", Integer.toString(profileCount));
        values.put("Total items", Integer.toString(totalItems));
        values.put("Active Entitlement Count", Integer.toString(activeEntitlements));
        values.put("Inactive Entitlement Count", Integer.toString(inactiveEntitlements));
        values.put("Orientation", orientation);
        values.put("Used Space GB", Double.toString(usedSpaceGb));
        values.put("Free Space GB", Double.toString(freeSpaceGb));
        values.put("Max Space GB", Double.toString(maxSpaceGb));
        values.put("Free Space Percent", (freeSpacePercent > 0 ? Double.toString(freeSpacePercent) : "0"));
        values.put("Network Connection", networkConnection ? "Yes" : "No");
        values.put("Error EAN", data.mEAN);
        // A negative series ID means none was recorded and is sent as NA.
        values.put("Series ID", (data.mSeriesId >= 0 ? Integer.toString(data.mSeriesId) : NA));
        values.put("Identity provider", identityProvider);
        values.put("Background Restriction Enabled", Boolean.toString(backgroundRestrictionEnabled));
        values.put("ErrorCode", (errorCode != null) ? errorCode : NA);
        values.put("Network Status", networkStatus);
        values.put("No Profile Item Count", Integer.toString(noProfileItems));
        values.put("No Entitlement Item Count", Integer.toString(noEntitlementItems));

        LocalyticsUtils.reportSendFeedbackData(values);
        // Firebase gets a separate HashMap copy of the values.
        HashMap<String, String> newValues = new HashMap<String, String>(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportSendFeedbackData(newValues);
        data.clear();
    }

    /**
     * Sends the sync summary from a saved Report when one is given, and otherwise from the live
     * shared syncData.
     */
    public static void reportSyncEvent(Report report) {
        SyncedData syncData;
        if (report == null) {
            syncData = getSyncedData();
        } else {
            syncData = report.getSyncedData();
        }

        Map values = new HashMap();
        values.put("Status", syncData.mStatus);
        values.put("# locker items", Integer.toString(syncData.libraryCount));
        values.put("# profiles", Integer.toString(syncData.profileCount));
        values.put("# ugc items", Integer.toString(syncData.ugcCount));

        // Detailed sync data
        values.put("ChunkCount", Integer.toString(syncData.chunkCount));
        values.put("LIBRARYOBJECT", Boolean.toString(syncData.libraryObjectCategory));
        values.put("BOOKMARK", Boolean.toString(syncData.bookmarkCategory));
        values.put("ANNOTATION", Boolean.toString(syncData.annotationCategory));
        values.put("READPOSITION", Boolean.toString(syncData.readpositionCategory));
        values.put("USERPROFILES", Boolean.toString(syncData.userprofileCategory));
        values.put("ENTITLEMENT", Boolean.toString(syncData.entitlementCategory));
        values.put("VIDEOENTITLEMENT", Boolean.toString(syncData.videoEntitlementCategory));
        values.put("VIDEOLIBRARY", Boolean.toString(syncData.videoLibraryCategory));
        values.put("LIST", Boolean.toString(syncData.listCategory));
        values.put("DEVICECONTENT", Boolean.toString(syncData.deviceContentCategory));
        values.put("SyncType", syncData.mSyncType);
        values.put("ErrorCode", syncData.mErrorCode);
        // ErrorType is derived from the error code string by getErrorType; NA stays NA.
        values.put("ErrorType", getErrorType(syncData.mErrorCode));
        values.put("BgSyncEventCount", Integer.toString(syncData.bgSyncEventCount));
        values.put("BgSyncEventErrorCount", Integer.toString(syncData.bgSyncEventErrorCount));

        // Only a foreground app sends right away. In the background, the data is wrapped in a
        // Report and passed to AnalyticsUtils.saveReportEvent instead.
        if (NookApplication.isApplicationInForeground()) {
            LocalyticsUtils.reportSyncEvent(values);
            FirebaseAnalyticsUtils.getInstance()
                    .reportSyncEvent(values);
        } else {
            AnalyticsUtils.saveReportEvent(new Report(syncData));
        }

        // Runs in both branches; SyncedData.clear decides which counters carry over.
        syncData.clear();
    }

    /**
     * Classifies a sync error code by comparing strings against two fixed lists. Codes in the
     * first list give User_Error, codes in the second give System_Initiated_Exception, any other
     * code gives Cloud_Error, and NA stays NA. For example, "-204" gives User_Error, "-113" gives
     * System_Initiated_Exception and "-42" gives Cloud_Error. errorCode must not be null, because
     * equals is called on it.
     */
    protected static String getErrorType(String errorCode) {
        if (!errorCode.equals(NA)) {
            List<Integer> userErrorCodes = Arrays.asList(-202,-203,-204,-205);
            List<String> userErrorCodeString = new ArrayList<>();
            // The integer lists are turned into strings because errorCode arrives as text.
            // Matching is exact, so " -202" or "+202" would fall through to Cloud_Error.
            for (Integer code : userErrorCodes) {
                userErrorCodeString.add(String.valueOf(code));
            }
            List<Integer> systemExceptionCodes = Arrays.asList(-101,-110,-111,-112,-113,-114,-116,-121,-130,-131,-132);
            List<String> systemExceptionCodeString = new ArrayList<>();
            for (Integer code : systemExceptionCodes) {
                systemExceptionCodeString.add(String.valueOf(code));
            }
            if (userErrorCodeString.contains(errorCode)) {
                return "User_Error";
            } else if (systemExceptionCodeString.contains(errorCode)) {
                return "System_Initiated_Exception";
            } else {
                return "Cloud_Error";
            }
        } else {
            return NA;
        }
    }


    /**
     * Sent through Localytics only, with the fixed values PROMO and DISCOVERY. A null title
     * becomes NA.
     */
    public static void reportPromoWidgetClicked(String promoTitle) {
        Map values = new HashMap();
        values.put("Action", "PROMO");
        values.put("Promotion title", (promoTitle == null ? NA : promoTitle));
        values.put("Type", "DISCOVERY");
        LocalyticsUtils.reportWidgetEvent("Widget Viewed", values);
    }

    /**
     * Reports the session counters from autoViewedData and the seconds since its timer started.
     * Before sending, it also stores those seconds in the "lastSessionLengthAndroidAuto" setting.
     * clear() at the end resets the counters and the timer.
     */
    public static void reportAutoViewed() {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        AutoViewedData autoViewedData = analyticsManager.autoViewedData;

        Map values = new HashMap();
        // Cast before division as elsewhere, so 90500 ms gives 90. The same string is saved and
        // reported.
        int totalTimeSeconds = (int) autoViewedData.getTimerDuration() / 1000;
        SettingsAccessor.setStringSetting(NookApplication.getContext(),
                "lastSessionLengthAndroidAuto",
                Integer.toString(totalTimeSeconds));

        values.put("Time Active", Integer.toString(totalTimeSeconds));
        values.put("Total Items", Integer.toString(autoViewedData.mTotalItems));
        values.put("Open Count", Integer.toString(autoViewedData.mOpenedCount));
        values.put("Books Opened Count", Integer.toString(autoViewedData.mOpenedBooksCount));
        values.put("Play Count", Integer.toString(autoViewedData.mPlayCount));
        values.put("Pause Count", Integer.toString(autoViewedData.mPauseCount));
        values.put("Skip Forward Count", Integer.toString(autoViewedData.mSkipForwardCount));
        values.put("Skip Back Count", Integer.toString(autoViewedData.mSkipBackCount));
        values.put("Chapter Forward Count", Integer.toString(autoViewedData.mChapterForwardCount));
        values.put("Chapter Back Count", Integer.toString(autoViewedData.mChapterBackCount));
        values.put("Play Rate Count", Integer.toString(autoViewedData.mPlaySpeedCount));
        values.put("Bookmark Count", Integer.toString(autoViewedData.mBookMarkCount));
        LocalyticsUtils.reportAutoViewedEvent(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportAutoViewedEvent(values);

        autoViewedData.clear();
    }

    /**
     * The previous screen is mapped through AnalyticsKeys.getActivity2ScreenName before sending;
     * the action and date are passed as given.
     */
    public static void reportSubscriptionViewed(String previousScreen, String actionSelected, String dateChanged) {
        Map values = new HashMap();
        String previousScreenValue = AnalyticsKeys.getActivity2ScreenName(previousScreen);
        values.put("Previous Screen", previousScreenValue);
        values.put("Action Selected", actionSelected);
        values.put("Date Changed", dateChanged);

        LocalyticsUtils.reportSubscriptionViewed(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportSubscriptionViewed(values);
    }

    /**
     * Carries no attributes. Whether the event was already sent is tracked by callers through
     * sIsWelcomeStartEventReported, not here.
     */
    public static void reportWelcomeStart() {
        LocalyticsUtils.reportWelcomeStart();
        FirebaseAnalyticsUtils.getInstance()
                .reportWelcomeStart();
    }

    /**
     * Sends the welcome flow outcome, with the legal documents viewed and the time on screen, then
     * clears the holder.
     */
    public static void reportWelcomeViewed() {
        WelcomeViewedData data = getWelcomeViewedData();
        int totalTime = (int) data.getTimerDuration() / 1000;
        String timeOnScreen = Integer.toString(totalTime);
        // Unlike the other timers here, a negative duration is sent as "0" and not as NA.
        if (totalTime < 0) {
            timeOnScreen = "0";
        }

        Map values = new HashMap();
        values.put("Shop Location", data.shopLocation);
        values.put("Action", data.action);
        values.put("Variant text", NA);
        values.put("Time on screen (raw)", timeOnScreen);
        values.put("Variant url", NA);
        values.put("End user License Agreement Viewed", (data.endUserLicenseAgreemntViewed ? YES : NO));
        values.put("Privacy policy viewed", (data.privacyPolicyViewed ? YES : NO));
        values.put("Digital Content Terms of Sale Viewed", (data.digitalContentTermsOfSale ? YES : NO));
        values.put("Terms and Condition of Use Viewed", (data.termsAndConditionOfUseViewed ? YES : NO));
        LocalyticsUtils.reportWelcomeViewed(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportWelcomeViewed(values);
        data.clear();
    }

    /**
     * Each of these three methods sends and then clears its own UGCMigratedData holder.
     */
    public static void reportAnnotationsMigratedData() {
        reportUGCMigratedData(getAnnotationsMigratedData());
    }

    public static void reportBookmarksMigratedData() {
        reportUGCMigratedData(getBookmarkMigratedData());
    }

    public static void reportLRPMigratedData() {
        reportUGCMigratedData(getLRPMigratedData());
    }

    /**
     * Copies the arguments into a fresh ContentConsumedReport, sends it and then saves it, so
     * reportMissingContentConsumed can re-send it later.
     */
    public static void reportContentConsumed(String ean, int productType, boolean isSample,
                                             String contentTheme, String contentAuthor,
                                             String contentPublisher,
                                             String contentTitle, boolean isCurrentRead, String previousScreen,
                                             boolean isSideloaded,
                                             boolean inStore, String fileFormatType,
                                             int consumedPercentage, String mediaDrmIdDescription,
                                             boolean isComic, boolean isManga) {
        ContentConsumedReport contentConsumedReport = new ContentConsumedReport();
        contentConsumedReport.setEan(ean);
        contentConsumedReport.setProductType(productType);
        contentConsumedReport.setIsSample(isSample);
        contentConsumedReport.setTheme(contentTheme);
        contentConsumedReport.setAuthor(contentAuthor);
        contentConsumedReport.setPublisher(contentPublisher);
        contentConsumedReport.setTitle(contentTitle);
        contentConsumedReport.setIsSideloaded(isSideloaded);
        contentConsumedReport.setFileFormatType(fileFormatType);
        contentConsumedReport.setCurrentRead(isCurrentRead);
        contentConsumedReport.setPreviousScreen(previousScreen);
        contentConsumedReport.setInStore(inStore);
        contentConsumedReport.setConsumedPercentage(consumedPercentage);
        contentConsumedReport.setMediaDrmIdDescription(mediaDrmIdDescription);
        contentConsumedReport.setIsComic(isComic);
        contentConsumedReport.setIsManga(isManga);
        // Sending comes before saving. Both generate their maps from the shared
        // contentConsumedData, and sending resets its open timers, so the saved map is generated
        // after that reset.
        reportContentConsumed(contentConsumedReport);
        AnalyticsManager.saveContentConsumed(contentConsumedReport);
    }

    /**
     * Generates the event map from the report and the shared contentConsumedData and sends it to
     * both SDKs, with Firebase getting a HashMap copy. It then resets only the open timers, so
     * page turns and the other counters stay until contentConsumedData.clear() is called.
     */
    public static void reportContentConsumed(ContentConsumedReport contentConsumedReport) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        ContentConsumedData data = analyticsManager.contentConsumedData;
        Map values = contentConsumedReport.generateReport(data);
        LocalyticsUtils.reportContentConsumed(values);

        HashMap<String, String> newValues = new HashMap<String, String>(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportContentConsumed(newValues);
        data.clearOpenTime();
    }

    public static void reportReadingSpeedEvent(ReadingSpeedData data) {
        // Sends the actual reading time against the predicted one, then clears the holder.
        // Deviation is actual minus predicted, and the absolute percent error stays 0 when there
        // is no positive prediction. For example, predicted 200 and actual 260 give a deviation of
        // 60 and 30 percent; predicted 10 and actual 500 give 4900 percent, which the cap below
        // turns into 1000.
        float deviation = data.mActualTime - data.mPredictedTime;
        Map values = new HashMap();
        values.put("Content ID", data.mContentID);
        values.put("Content Version", Integer.toString(data.mContentVersion));
        values.put("Format Type", data.mFormatType);
        values.put("Event Type", data.mEventType);
        values.put("Chapter Index", data.mChapterNumber);
        values.put("Predicted Time", Long.toString(data.mPredictedTime));
        values.put("Actual Time", Long.toString(data.mActualTime));
        // The long casts truncate toward zero, so a deviation of 30.9 is sent as 30 and -30.9 as
        // -30.
        values.put("Deviation", Long.toString((long) deviation));
        float percentError = 0;
        if (data.mPredictedTime > 0) {
            percentError = deviation / data.mPredictedTime * 100.0f;
            percentError = Math.abs(percentError);

        }
        // Percent errors above 1000 are sent as 1000.
        percentError = (percentError > 1000.0f) ? 1000.0f : percentError;
        values.put("ABS Percent Deviation", Long.toString((long) percentError));
        // The same values are also written to the bug report log.
        Log.bugReport(NookApplication.getContext(), TAG, values.toString());
        LocalyticsUtils.reportReadingSpeedEvent(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportReadingSpeedEvent(values);
        data.clear();
    }

    public static void reportAudioContentConsumed(String ean) {

        // Fills the shared audioConsumedData from the product found for ean, sends the audiobook
        // content consumed event and clears the holder.
        ParcelableProduct product = ProductUtils.getParcelableProductByEan(
                NookApplication.getContext(), ean);
        AudioContentConsumedData data = AnalyticsManager.getInstance().audioConsumedData;
        AudioContentConsumedReport contentConsumedReport = new AudioContentConsumedReport();
        // A null product makes this block throw a NullPointerException, which is logged. Fields
        // set before the failure keep their new values, and the event is still sent.
        try {
            // Both open time fields take the span between the audiobook timers, which is 0 unless
            // both are set and start is not after stop.
            data.mAudiobookOpenTime = data.getAudiobookOpenDuration();
            data.mContentType = product.isAudiobook() ? AnalyticsManager.AUDIOBOOK : "UNKNOWN";
            data.mCurrentRead = product.isMarkedAsRead();
            data.mOpenTime = data.getAudiobookOpenDuration();

            // An output device already set to ANDROID_AUTO is kept; any other value is replaced by
            // DeviceUtils.checkListeningDevice.
            if (!data.mOutputDevice.equals("ANDROID_AUTO")) {
                data.mOutputDevice = DeviceUtils.checkListeningDevice(NookApplication.getContext());
            }

            data.mProductAuthor = product.getVideoUrl();
            data.mProductNarrator = product.getTrailerUrl();
            data.mProductPublisher = product.getFullTitle();
            data.mProductTitle = product.getTitle();
            data.mIsSample = product.isPart();
        } catch (NullPointerException e) {
            Log.e(TAG, "reportAudioContentConsumed: ", e);
        } finally {
            // The product is released in finally, whether or not reading it failed.
            if (product != null) {
                product.release();
            }
        }
        contentConsumedReport.setEan(ean);
        contentConsumedReport.setMediaDrmIdDescription(MediaDrmIdDescription.from(NookApplication.getContext(), ean));
        reportContentConsumed(contentConsumedReport);
        // Clearing resets every report field, but not the audiobook start and stop stamps.
        data.clear();
    }

    /**
     * Sends the report built from the shared audioConsumedData to both SDKs without clearing it;
     * reportAudioContentConsumed clears it afterwards.
     */
    public static void reportContentConsumed(AudioContentConsumedReport contentConsumedReport) {
        AudioContentConsumedData data = AnalyticsManager.getInstance().audioConsumedData;
        Map<String, String> values = contentConsumedReport.generateReport(data);
        LocalyticsUtils.reportAudiobookContentConsumed(values);
        FirebaseAnalyticsUtils.getInstance().reportAudiobookContentConsumed(values);

    }


    /**
     * Handles an error event in one of two ways. Codes containing 8000 or 8001 whose relevant text
     * starts with E_ or W_ are exception cases: the content path text is split into lines, and
     * each non-blank line is stored as its own JSON event in the "LocalyticsErrorOccurred"
     * preferences for uploadErrorOccurredEvents to send later. Every other error is sent to both
     * SDKs at once.
     */
    public static void reportErrorOccurredEvent(ErrorOccurredInfo info) {
        Map<String,String> values = new HashMap<>();
        SharedPreferences sp = NookApplication.getContext().getSharedPreferences("LocalyticsErrorOccurred", Context.MODE_PRIVATE);
        // An empty description or details drops the event without sending or storing anything. The
        // constructor does not check details, so empty ones are caught here.
        if (TextUtils.isEmpty(info.errorDesc) || TextUtils.isEmpty(info.errorDetails)) {//check the fields should not be empty
            return;
        }
        boolean isExceptionCase = false;
        String errorDetails = null;
        String errorDescription = null;
        // For 8000 codes the description holds the exception text and is replaced by a fixed
        // message. For 8001 codes the details hold it and the given description is kept. A code
        // matching neither, or text without the E_ or W_ prefix, goes to the immediate send.
        if (info.errorCode.contains("8000")){
            if (info.errorDesc.startsWith("E_") || info.errorDesc.startsWith("W_")) {
            isExceptionCase=true;
            errorDetails=ContentPathUtils.extractContentPath(info.errorDesc);
            errorDescription="There was a problem in opening the book.";
            }
        }else if (info.errorCode.contains("8001")){
            if (info.errorDetails.startsWith("E_") || info.errorDetails.startsWith("W_")) {
                isExceptionCase=true;
                errorDetails=ContentPathUtils.extractContentPath(info.errorDetails);
                errorDescription=info.errorDesc;
        }
        }
        if (isExceptionCase){
            // exception cases are stored per line and uploaded later
            String[] errorDetailsList = errorDetails.split("\\r?\\n");
            if (!TextUtils.isEmpty(errorDetailsList.toString())) {
                if (errorDetailsList.length>0) {
                    for (String errorDetailLines : errorDetailsList) {
                        if (errorDetailLines.trim().length()!=0) {
                            // The same map is reused for every line and only Error Details
                            // changes, so each stored JSON differs by its detail line.
                            values.put("ErrorCode", info.errorCode);
                            values.put("Error Description", errorDescription);
                            values.put("Error Details", errorDetailLines);
                            values.put("Active Component", (!TextUtils.isEmpty(sActiveComponent) ? sActiveComponent : NA));
                            values.put("Active Screen", (!TextUtils.isEmpty(sCurrentScreen) ? sCurrentScreen : NA));
                            values.put("EAN", info.ean);
                            values.put("File Version", info.fileVersion);
                            values.put("Format Type", info.formatType);
                            values.put("MediaDRMID", info.mediaDrmIdDescription);
                            values.put("Product Type", info.productType);
                            values.put("MediaDRMID", info.mediaDrmIdDescription);
                            String jsonString = new JSONObject(values).toString();
                            String key = "";
                            if (null != jsonString) {
                                // The key is the JSON string's hashCode in decimal. An identical
                                // event seen again maps to the same key and is logged as redundant
                                // instead of being stored twice.
                                key = key + jsonString.hashCode();
                            }
                            Log.x(TAG, "reportErrorOccurredEvent: jsonString = " + jsonString);
                            boolean isRedundant = sp.contains(key);
                            if (isRedundant) {
                                Log.d(TAG, "reportErrorOccurredEvent: Redundant error occurred event");
                            } else {
                                // apply() writes to disk asynchronously, but the new entry is
                                // visible through sp at once, so a repeat in the same loop is
                                // already caught.
                                sp.edit().putString(key, jsonString).apply();
                            }
                        }
                    }
                }
            }
        } else {
            // Immediate path: every attribute from info is sent as given, along with the current
            // component and screen, or NA for each.
            values.put("ErrorCode", info.errorCode);
            values.put("Error Description", info.errorDesc);
            values.put("Error Details", info.errorDetails);
            values.put("Active Component", (!TextUtils.isEmpty(sActiveComponent) ? sActiveComponent : NA));
            values.put("Active Screen", (!TextUtils.isEmpty(sCurrentScreen) ? sCurrentScreen : NA));
            values.put("EAN", info.ean);
            values.put("File Version", info.fileVersion);
            values.put("Format Type", info.formatType);
            values.put("Product Type", info.productType);
            values.put("MediaDRMID", info.mediaDrmIdDescription);

            // For debugging
            Log.d("uploadErrorOccurredEvents: ", "ErrorCode: " + info.errorCode);
            Log.d("uploadErrorOccurredEvents: ", "Error Description: " + info.errorDesc);
            Log.d("uploadErrorOccurredEvents: ", "Error Details: " + info.errorDetails);
            Log.d("uploadErrorOccurredEvents: ", "Active Component: " + (!TextUtils.isEmpty(sActiveComponent) ? sActiveComponent : NA));
            Log.d("uploadErrorOccurredEvents: ", "Active Screen: " + (!TextUtils.isEmpty(sCurrentScreen) ? sCurrentScreen : NA));
            Log.d("uploadErrorOccurredEvents: ", "EAN: " + info.ean);
            Log.d("uploadErrorOccurredEvents: ", "File Version: " + info.fileVersion);
            Log.d("uploadErrorOccurredEvents: ", "Format Type: " + info.formatType);
            Log.d("uploadErrorOccurredEvents: ", "Product Type: " + info.productType);

            LocalyticsUtils.reportErrorOccurredEvent(values);
            FirebaseAnalyticsUtils.getInstance()
                    .reportErrorOccurredEvent(values);
        }
    }

    /**
     * Sends a fixed description with the given code and details. Any exception while building or
     * sending is logged as a warning and not rethrown.
     */
    public static void reportFOTAErrorOccurredEvents(String errorCode, String errorDetails) {
        try {
            Map<String, String> values = new HashMap<String, String>();
            values.put("ErrorCode", errorCode);
            values.put("Error Description", "FOTA error occurred");
            values.put("Error Details", errorDetails);
            values.put("Active Component", (!TextUtils.isEmpty(sActiveComponent) ? sActiveComponent : NA));
            values.put("Active Screen", (!TextUtils.isEmpty(sCurrentScreen) ? sCurrentScreen : NA));

            LocalyticsUtils.reportErrorOccurredEvent(values);
            FirebaseAnalyticsUtils.getInstance()
                    .reportErrorOccurredEvent(values);
        } catch (Exception e) {
            Log.w(TAG, "Error: " + e);
        }
    }

    /**
     * Sends a fixed error event for an empty token. Like the variant above, it logs and swallows
     * any exception.
     */
    public static void reportFCMTokenErrorOccurredEvents() {
        try {
            Map<String, String> values = new HashMap<String, String>();
            values.put("ErrorCode", "com.bn.Analytics.ErrorDomain #201");
            values.put("Error Description", "FCM Token is Empty");
            values.put("Error Details", "Not able to generate FCM Token");
            values.put("Active Component", (!TextUtils.isEmpty(sActiveComponent) ? sActiveComponent : NA));
            values.put("Active Screen", (!TextUtils.isEmpty(sCurrentScreen) ? sCurrentScreen : NA));

            LocalyticsUtils.reportErrorOccurredEvent(values);
            FirebaseAnalyticsUtils.getInstance()
                    .reportErrorOccurredEvent(values);
        } catch (Exception e) {
            Log.w(TAG, "Error: " + e);
        }
    }

    public static void uploadErrorOccurredEvents() {
        // Sends every error event stored by reportErrorOccurredEvent and then clears the whole
        // preferences file.
        SharedPreferences pref =
                NookApplication.getContext().getSharedPreferences("LocalyticsErrorOccurred",
                        Context.MODE_PRIVATE);
        Map<String, ?> keyValueMap = pref.getAll();
        for (Map.Entry<String, ?> entry : keyValueMap.entrySet()) {
            Log.x("uploadErrorOccurredEvents: ", entry.getKey() + ": " + entry.getValue().toString());
            Object value = entry.getValue();
            // Entries that are not strings are logged and skipped.
            if( !(value instanceof String)) {
                Log.w(TAG, "uploadErrorOccurredEvents: Invalid value: " + value);
                continue;
            }

            try {
                JSONObject jsonObject = new JSONObject((String)value);
                Map<String, String> values = new HashMap<String, String>();
                for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                    String key = iter.next();

                    // value is reused here for each JSON field, after the outer check on the
                    // stored entry has already passed.
                    value = jsonObject.get(key);
                    String stringValue = "UNKNOWN";
                    // JSON values that are not strings are sent as UNKNOWN.
                    if(value instanceof String) {
                       stringValue =  (String)value;
                    } else {
                        Log.w(TAG, "uploadErrorOccurredEvents: Invalid value for key: '" + key + ": " + value + "'");
                    }

                    values.put(key, stringValue);
                    Log.x(TAG, "uploadErrorOccurredEvents: Put: '" + key + ": " + stringValue + "'");
                }

                LocalyticsUtils.reportErrorOccurredEvent(values);
                FirebaseAnalyticsUtils.getInstance()
                        .reportErrorOccurredEvent(values);

            } catch (JSONException e) {
                // An entry that fails to parse is logged and skipped.
                Log.w(TAG, "reportErrorOccurredEvent: " + e);
            }
        }
        // The file is cleared after the loop no matter which entries were sent, so skipped or
        // unparseable entries are dropped too. apply() makes the clear asynchronous.
        pref.edit().clear().apply();
    }

    public static void reportSearchUsed(int resultRanking, int productType, String ean, String author, String title, String publisher,
                                        String narrator, String searchTerm, String qid, String sort, int filterStateIndex) {
        // Sends a search used event, for either a picked result or a search that ended without
        // one, by combining the arguments with the shared SearchData, then clears that holder. The
        // picked item's EAN is remembered in sSearchList for purchase conversion.
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        SearchData data = analyticsManager.searchData;

        // A negative ranking right after a chosen item is skipped once
        if (resultRanking >= 0) {
            // A non-negative ranking marks a pick, and the event is sent. The next call with a
            // negative ranking only resets the flag and returns, so that one follow-up is dropped.
            // A negative ranking with no pick before it is sent normally. For example, rankings 3,
            // -1, -1 send events for 3 and for the second -1 only.
            data.mSearchItemChosen = true;
        } else {
            if (data.mSearchItemChosen == true) {
                data.mSearchItemChosen = false;
                return;
            }
        }

        String productType2 = AnalyticsUtils.productTypeToString(productType);
        if (productType2.equals("FILE")
                || productType2.equals("UNKNOWN")) {
            productType2 = NA;
        }
        String categoryId = null;
        // A filter index of -1 means no type filter and is sent as ALL. Other indexes go through
        // the product type mapping, without the FILE/UNKNOWN to NA step used for the product type.
        if (filterStateIndex == -1) {
            categoryId = "ALL";
        } else {
            categoryId = AnalyticsUtils.productTypeToString(filterStateIndex);
        }

        String rankItemName;
        String itemSelected;
        // The search completed time is the span between the start and stop search timers. It is 0
        // when either timer is unset or they are out of order.
        int searchCompletedTimeRaw = (int) data.getSearchCompletedDuration() / 1000;
        int totalTimeSeconds = (int) data.getTimerDuration() / 1000;
        String timeSearching = AnalyticsKeys.createRangedAttribute(totalTimeSeconds,
                new int[]{1, 6, 11, 16, 21, 31, 41, 61, 121, 181, 241});
        String timeSearchingRaw = Integer.toString(totalTimeSeconds);

        // The raw ranking is also sent on its own, so a negative value still appears as is in
        // "Result ranking (raw)".
        rankItemName = AnalyticsKeys.createRangedAttribute(resultRanking,
                new int[]{0, 1, 4, 7, 10, 13, 21, 41, 61, 81, 101});
        itemSelected = rankItemName;
        String itemIdentifier = ean;
        if (TextUtils.isEmpty(ean)) {
            itemIdentifier = NA;
        }
        // add to global search list
        if (!NA.equals(itemIdentifier)) {
            sSearchList.add(itemIdentifier);
        }
        String itemAuthor = author;
        if (TextUtils.isEmpty(author)) {
            itemAuthor = NA;
        }

        String itemTitle = title;
        if (TextUtils.isEmpty(title)) {
            itemTitle = NA;
        }
        String itemPublisher = publisher;
        if (TextUtils.isEmpty(publisher)) {
            itemPublisher = NA;
        }
        String itemNarrator = narrator;
        if (TextUtils.isEmpty(narrator)) {
            itemNarrator = NA;
        }

        String qidValue = qid;
        if (qid == null || qid.length() == 0) {
            qidValue = NA;
        }

        Map values = new HashMap();
        //stats data.
        String filter = searchTerm;
        if (filter == null) {
            filter = NA;
        }

        values.put("Search completed time (raw)", Integer.toString(searchCompletedTimeRaw));
        values.put("Product Type", productType2);
        values.put("Category ID", categoryId);
        values.put("Search term", filter);
        values.put("Result ranking selected", itemSelected);
        values.put("Result ranking (raw)", Integer.toString(resultRanking));
        values.put("QID", qidValue);
        values.put("Sort method", sort);
        values.put("Time searching", timeSearching);
        values.put("Time searching (raw)", timeSearchingRaw);
        values.put("Content ID", itemIdentifier);
        values.put("Product Author", itemAuthor);
        values.put("Product Title", itemTitle);
        values.put("Product Publisher", itemPublisher);
        values.put("Product Narrator", itemNarrator);
        values.put("Action Selected", (data.mAction != null ? data.mAction : NA));
        values.put("Language method", data.mLanguageMethod);
        values.put("Result section selected", data.mResultSectionSelected);
        values.put("Filter method", data.mFilterMethod);
        values.put("Voice Search", data.mVoiceSearch);
        values.put("Barcode Scan", data.mBarCodeSearch);
        values.put("Search Type", data.mSearchType);
        // Results Displayed adds one to mResultDisplayedCount, so a count of 0 is sent as "1".
        values.put("Results Displayed", Integer.toString(data.mResultDisplayedCount + 1));
        values.put("Total Results Count", Integer.toString(data.mTotalResultCount));
        LocalyticsUtils.reportSearchUsed(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportSearchUsed(values);
        data.clear();
    }


    /**
     * Returns a new map holding only the CONTEXT_KEYS entries of values. As a side effect, it
     * copies a present Shop section into pdpData. Unlike saveAttributes, it does not cast values
     * or touch cloudContextData.
     */
    private static Map filterCloudData(Map values) {
        Map filteredValues = new HashMap();

        // filter out unwanted parameters
        for (String key : AnalyticsTypes.CONTEXT_KEYS) {
            if (values.containsKey(key)) {
                filteredValues.put(key, values.get(key));
                if (key.equals("Shop section")) {
                    getInstance().pdpData.mShopSection = values.get(key)
                            .toString();
                }
            }
        }
        return filteredValues;
    }

    public static UGCMigratedData getLRPMigratedData() {
        return getInstance().lrpMigratedData;
    }

    public static UGCMigratedData getBookmarkMigratedData() {
        return getInstance().bookmarkMigratedData;
    }

    public static UGCMigratedData getAnnotationsMigratedData() {
        return getInstance().annotationsMigratedData;
    }

    /**
     * Sends one migration summary with the counts as decimal strings, then clears the given holder
     * so totals restart from zero.
     */
    private static void reportUGCMigratedData(UGCMigratedData data) {
        Map values = new HashMap();
        values.put("UGC Type", data.mUGCType);
        values.put("Content ID", data.mEan);
        values.put("Format Type", data.mFormatType);
        values.put("Latest Version", Integer.toString(data.mLatestVersion));
        values.put("Local Version", Integer.toString(data.mLocalVersion));
        values.put("Total Migrations", Integer.toString(data.mTotalMigrations));
        values.put("Succeeded Migrations UNK Version Loc", Integer.toString(data.mSucceededWithLocationForUnknownVersion));
        values.put("Succeeded Migrations UNK Version Page No", Integer.toString(data.mSucceededWithPageNumberForUnknownVersion));
        values.put("Succeeded Migrations LT Version Loc", Integer.toString(data.mSucceededWithLocationForLowerVersion));
        values.put("Succeeded Migrations LT Version Page No", Integer.toString(data.mSucceededWithPageNumberForLowerVersion));
        values.put("Succeeded Migrations GT Version Upgrade", Integer.toString(data.mSucceededWithUpgradeForHigherVersion));
        values.put("Succeeded Migrations Percentage", Integer.toString(data.mSucceededPercentage));
        values.put("Failed Migrations UNK Version", Integer.toString(data.mFailedWithUnknownVersion));
        values.put("Failed Migrations LT Version", Integer.toString(data.mFailedWithLowerVersion));
        values.put("Failed Migrations GT Version", Integer.toString(data.mFailedWithHigherVersion));
        values.put("Failed Migration Error Data", data.mFailureErrorData);

        LocalyticsUtils.reportUGCMigrated(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportUGCMigrated(values);

        data.clear();
    }

    /**
     * These getters return the singleton's long-lived holders; fill a holder before calling its
     * matching report method.
     */
    public static LibraryModifiedData getLibraryModifiedData() {
        return getInstance().libraryModifiedData;
    }

    /**
     * Returns the live map, not a copy, so clearing it as reportListViewed does removes the saved
     * context.
     */
    public static Map getCloudContextData() {
        return getInstance().cloudContextData;
    }

    public static SyncedData getSyncedData() {
        return getInstance().syncData;
    }

    public static LibraryViewedData getLibraryViewedData() {
        return getInstance().libraryViewedData;
    }

    public static SendFeedBackData getSendFeedbackData() {
        return getInstance().sendFeedBackData;
    }

    /**
     * Localytics only; the test ids are not passed to Firebase here.
     */
    public static void setPropertyTestIdAndPersist(Context context, String testIds) {
        LocalyticsUtils.setCustomDimensionTestIdAndPersist(context, testIds);
    }

    public static void setPropertyStoreVersion(String storeSiteCode) {
        LocalyticsUtils.setCustomDimensionStoreVersion(storeSiteCode);
        FirebaseAnalyticsUtils.getInstance()
                .setUserPropertyStoreVersion(storeSiteCode);
    }

    /**
     * Each SDK helper reads the current profile from the context by itself.
     */
    public static void setPropertyProfileIDANDProfileType(
            Context context) {
        LocalyticsUtils.setCustomDimensionProfileIDANDProfileType(context);
        FirebaseAnalyticsUtils.getInstance()
                .setUserPropertyProfileIDANDProfileType(context);
    }

    /**
     * Overload for when the profile ID and type are already known.
     */
    public static void setPropertyProfileIDANDProfileType(Context context, long profileId, int profileType) {
        LocalyticsUtils.setCustomDimensionProfileIDANDProfileType(context, profileId, profileType);
        FirebaseAnalyticsUtils.getInstance()
                .setUserPropertyProfileIDANDProfileType(profileId, profileType);
    }

    /**
     * Localytics only.
     */
    public static void setPropertyCustomerIdType(Context context) {
        LocalyticsUtils.setCustomDimensionCustomerIdTypeAsync(context);
    }

    /**
     * Package-private; passes the four library option flags unchanged to both SDK helpers.
     */
    static void reportLibraryProfileAttribute(int library_stacks_enabled, int shelf_stacks_enabled, int categories_enabled, int author_stacks_enabled) {
        LocalyticsUtils.reportLibraryProfileAttribute(library_stacks_enabled, shelf_stacks_enabled, categories_enabled, author_stacks_enabled);
        FirebaseAnalyticsUtils.getInstance()
                .setLibraryProfileAttribute(library_stacks_enabled, shelf_stacks_enabled, categories_enabled, author_stacks_enabled);
    }

    public static void setPropertyDesktopMode(String desktopValue) {
        LocalyticsUtils.setCustomDimensionDesktopMode(desktopValue);
        FirebaseAnalyticsUtils.getInstance()
                .setUserPropertyDesktopMode(desktopValue);
    }

    /**
     * Localytics only; Firebase gets no orientation property here.
     */
    public static void setPropertyOrientationScreenSize(String orientationScreenSize) {
        LocalyticsUtils.setCustomDimensionOrientationScreenSize(orientationScreenSize);
    }

    public static void setPropertyAccessibilityEnabled(boolean enabled) {
        LocalyticsUtils.setCustomDimensionAccessibilityEnabled(enabled);
        FirebaseAnalyticsUtils.getInstance()
                .setUserPropertyAccessibilityEnabled(enabled);
    }

    public static void setPropertySubscriptionStatus(String status) {
        LocalyticsUtils.setCustomDimensionSubscriptionStatus(status);
        FirebaseAnalyticsUtils.getInstance()
                .setUserPropertySubscriptionStatus(status);
    }

    public static void setPropertyInstoreId(String instoreID) {
        LocalyticsUtils.setCustomDimensionInstoreId(instoreID);
        FirebaseAnalyticsUtils.getInstance()
                .setUserPropertyInstoreId(instoreID);
    }

    /**
     * Both SDK helpers are told about the sign-out; only Localytics receives the context.
     */
    public static void onSignOut(Context context) {
        LocalyticsUtils.onSignOut(context);
        FirebaseAnalyticsUtils.getInstance()
                .onSignOut();
    }

    public static void reportModuleLaunched(String moduleName) {
        Map values = new HashMap();
        values.put("Name", moduleName);
        LocalyticsUtils.reportModuleLaunched(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportModuleLaunched(values);
    }

    public static void reportPushNotificationViewed(String message_id, String title) {
        Map values = new HashMap();
        values.put("Message ID", message_id);
        values.put("Title", title);
        LocalyticsUtils.reportPushNotificationViewed(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportPushNotificationViewed(values);

    }

    /**
     * The enabled flag is passed both as an argument and as a Yes/No attribute.
     */
    public static void reportPushNotificationEnabledChange(boolean enabled) {
        Map values = new HashMap();
        values.put("Enabled", enabled ? "Yes" : "No");
        LocalyticsUtils.reportPushNotificationEnabledChange(enabled, values);
        FirebaseAnalyticsUtils.getInstance()
                .reportPushNotificationEnabledChange(enabled,values);
    }

    public static void reportTutorialViewed(Map values) {
        LocalyticsUtils.reportTutorialViewed(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportTutorialViewed(values);
    }

    /**
     * A null service is logged as an error and reported as Unknown. Completed is No only when the
     * service is exactly "NA", so Unknown counts as Yes.
     */
    public static void reportShare(String action, String type, String previousScreen, String completed) {
        if (completed == null) {
            Log.e(TAG, "Service value can't be null!");
            completed = "Unknown";
        }

        Map values = new HashMap();
        values.put("Action", action);
        values.put("Content ID", type);
        values.put("Current screen", previousScreen);
        values.put("Service", completed);
        values.put("Completed", completed.equals("NA") ? "No" : "Yes");
        LocalyticsUtils.reportShare(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportShare(values);
    }

    /**
     * Value object for reportErrorOccurredEvent. Code, description and EAN are checked as
     * non-empty when it is built; the other fields can be changed later through setters.
     */
    public static class ErrorOccurredInfo {
        private String errorCode;
        private String errorDesc;
        private String errorDetails;
        private String ean;
        private String fileVersion;
        private String formatType;
        private String productType;
        private String mediaDrmIdDescription;

        /**
         * Fills the file version, format type and product type with NA.
         */
        public ErrorOccurredInfo(String errorCode, String errorDesc, String erroDetails, String ean, String mediaDrmIdDescription) {
            this(errorCode, errorDesc, erroDetails, ean, NA, NA, mediaDrmIdDescription, NA);
        }

        /**
         * Throws IllegalArgumentException for an empty code, description or EAN. Details are not
         * checked here.
         */
        public ErrorOccurredInfo(String errorCode, String errorDesc, String erroDetails, String ean, String fileVersion, String formatType, String mediaDrmIdDescription, String productType) {
            if (TextUtils.isEmpty(errorCode)) {
                throw new IllegalArgumentException("Empty errorCode");
            }
            if (TextUtils.isEmpty(errorDesc)) {
                throw new IllegalArgumentException("Empty errorDesc");
            }
            if (TextUtils.isEmpty(ean)) {
                throw new IllegalArgumentException("Empty ean");
            }

            this.errorCode = errorCode;
            this.errorDesc = errorDesc;
            this.errorDetails = erroDetails;
            this.ean = ean;

            setFileVersion(fileVersion);
            setFormatType(formatType);
            setMediaDrmIdDescription(mediaDrmIdDescription);
            setProductType(productType);
        }

        public void setFileVersion(String fileVersion) {
            this.fileVersion = fileVersion;
        }

        public void setFormatType(String formatType) {
            this.formatType = formatType;
        }

        public void setMediaDrmIdDescription(String mediaDrmIdDescription) { this.mediaDrmIdDescription = mediaDrmIdDescription;}

        public void setProductType(String productType) {
            this.productType = productType;
        }
    }

    /**
     * Sends with no product and -1 sizes, so item ID, title, type, height and width all go out as
     * NA.
     */
    public static void reportWidgetModified(String id, String widgetName) {
        reportWidgetEvent("Widget modified", id, widgetName, -1, -1, null);
    }

    /**
     * Sends the event for an app widget being resized. Without extras, width and height are
     * reported as NA.
     *
     * @param id     Widget type
     * @param extras Bundle with the widget minimum width and height
     */
    public static void reportWidgetResized(String id, Bundle extras) {
        // Without extras both sizes stay -1 and go out as NA. With extras, a key that is not there
        // reads as 0 through Bundle.getInt.
        int minWidth = -1;
        int minHeight = -1;
        if (extras != null) {
            minWidth = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            minHeight = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        }
        reportWidgetEvent("Widget modified", id, "RESIZE", minWidth, minHeight, null);
    }

    /**
     * Size attributes are skipped for this event name, so only product and widget details are
     * sent.
     */
    public static void reportWidgetViewed(String id, String widget, ProductModel product) {
        reportWidgetEvent("Widget Viewed", id, widget, -1, -1, product);
    }

    /**
     * Sends an event related to widgets. Product attributes that cannot be read are reported as NA;
     * width and height are only sent for the widget modified event.
     *
     * @param eventName  name of the event
     * @param widgetType the widget type
     * @param action     the widget action
     * @param width      The width of the widget. -1 is reported as NA
     * @param height     The height of the widget. -1 is reported as NA
     * @param product    the product shown by the widget, may be null
     */
    private static void reportWidgetEvent(String eventName, String widgetType, String action, int width, int height, ProductModel product) {
        String productType = NA;
        String productTitle = NA;
        String productId = NA;

        // Each product read is guarded on its own, so a null product or one failing getter leaves
        // only the affected attribute at NA. A null product gives NA for all three.
        try {
            productId = product.getPath();
        } catch (Exception e) {
        }
        try {
            productTitle = product.getTitle();
        } catch (Exception e) {
        }

        try {
            productType = AnalyticsUtils.productTypeToString(product.getFormat());
            if (productType.equals("FILE")
                    || productType.equals("UNKNOWN")) {
                productType = NA;
            }
        } catch (Exception e) {
        }

        Map values = new HashMap();
        values.put("Action", action);
        values.put("Item ID", productId);
        values.put("Product Title", productTitle);
        values.put("Product Type", productType);
        values.put("Type", widgetType);
        // Only the modified event carries size attributes, and -1 becomes NA.
        if (eventName.equals("Widget modified")) {
            values.put("Height", (height == -1 ? NA : Integer.toString(height)));
            values.put("Width", (width == -1 ? NA : Integer.toString(width)));
        }
        LocalyticsUtils.reportWidgetEvent(eventName, values);
        FirebaseAnalyticsUtils.getInstance()
                .reportWidgetEvent(eventName, values);
    }


    public static void setPropertyReadoutsVersion(String readoutsVersion) {
        LocalyticsUtils.setCustomDimensionReadoutsVersion(readoutsVersion);

        FirebaseAnalyticsUtils.getInstance()
                .setUserPropertyReadoutsVersion(readoutsVersion);
    }

    /**
     * The map is passed on unchanged to both SDK helpers.
     */
    public static void reportSeriesCorrectionEvent(Map<String, String> values) {
        LocalyticsUtils.reportSeriesCorrectionEvent(values);
        FirebaseAnalyticsUtils.getInstance()
                .reportSeriesCorrectionEvent(values);
    }

    public static SigninData getSigninData() {
        return getInstance().signinData;
    }

    public static WelcomeViewedData getWelcomeViewedData() {
        return getInstance().welcomeViewedData;
    }

    public static SearchData getSearchData() {
        return getInstance().searchData;
    }

    public static AutoViewedData getAutoViewedData() {
        return getInstance().autoViewedData;
    }

    public static ReadingSpeedData getReadingSpeedData() {
        return getInstance().readingSpeedData;
    }

    /**
     * Reads the ro.product.version system property through AppUtils.
     */
    static String getDeviceSoftwareVersion() {
        String dsv = AppUtils.getSystemPropertyLogged("ro.product.version", TAG);
        return dsv;
    }

    private static Map<String, String> jsonToMap(String jsonString) {
        // Turns a flat JSON object into a string map, dropping keys whose value is empty and
        // logging a warning for each. A JSONException ends parsing and returns whatever was
        // collected so far, which is empty if the text itself did not parse. The method never
        // returns null.
        Map values = new HashMap();
        JSONObject jObject;

        try {
            jObject = new JSONObject(jsonString);
            Iterator it = jObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = jObject.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    values.put(key, value);
                } else {
                    Log.w(TAG, "Empty value encountered while trying to report event for attribute: " + key);
                }
            }
            return values;
        } catch (JSONException ex) {

        }

        return values;
    }

    private static float getBrightnessValue() {
        // Reads the glow light brightness and scales it by dividing by 255 and multiplying by 100;
        // a failed read leaves 0. For example, 255 gives 100.0 and 64 gives about 25.1.
        float brightnessValue = 0;
        try {
            brightnessValue = GlowLightUtils.getBrightness(NookApplication.getContext());
        } catch (Exception e) {
            Log.e(TAG, "getBrightnessValue error:" + e);
        }
        brightnessValue = (brightnessValue / 255) * 100;
        return brightnessValue;
    }

    // Temperature value from 0 to 100
    private static int getTemperatureValue() {
        // Returns 0 when the color temperature mode is -1 or brightness is 0. Otherwise it reads
        // the automatic temperature in mode 1, or the manual one in any other mode, and returns
        // 100 minus it, so 30 gives 70.
        int ctm_mode = GlowLightUtils.getCtmMode();
        if (ctm_mode != -1 && getBrightnessValue() != 0) {
            int ctm = 0;
            if (GlowLightUtils.getCtmMode() == 1) {
                ctm = GlowLightUtils.getColorTemperature();
            } else {
                ctm = GlowLightUtils.getManualColorTemperature();
            }
            return (100 - ctm);
        } else {
            return 0;
        }
    }

    /**
     * Adds the selected tab to the base timer. clear() is inherited, so only the timer is reset
     * between reports.
     */
    public class LibraryViewedData extends AnalyticsData {
        public String mTabSelected = NA;
    }

    /**
     * Counters for one session, filled by the session's callers and read by reportAutoViewed,
     * which clears them along with the timer.
     */
    public class AutoViewedData extends AnalyticsData {
        public int mTotalItems = 0;
        public int mOpenedCount = 0;
        public int mOpenedBooksCount = 0;
        public int mPlayCount = 0;
        public int mPauseCount = 0;
        public int mSkipForwardCount = 0;
        public int mSkipBackCount = 0;
        public int mChapterForwardCount = 0;
        public int mChapterBackCount = 0;
        public int mPlaySpeedCount = 0;
        public int mBookMarkCount = 0;

        @Override
        public void clear() {
            super.clear();
            mTotalItems = 0;
            mOpenedCount = 0;
            mOpenedBooksCount = 0;
            mPlayCount = 0;
            mPauseCount = 0;
            mSkipForwardCount = 0;
            mSkipBackCount = 0;
            mChapterForwardCount = 0;
            mChapterBackCount = 0;
            mPlaySpeedCount = 0;
            mBookMarkCount = 0;
        }
    }

    /**
     * Values that reportLibraryModified falls back on when its action or shelf argument is NA.
     * Move counts accumulate until that report clears them.
     */
    public class LibraryModifiedData extends AnalyticsData {
        public String isSample = NA;
        public int movedUpCount = 0;
        public int movedDownCount = 0;
        public String mShelfName = NA;
        public String mAction = NA;

        @Override
        public void clear() {
            super.clear();
            isSample = NA;
            movedUpCount = 0;
            movedDownCount = 0;
            mShelfName = NA;
            mAction = NA;
        }
    }

    /**
     * Static and Serializable, so it holds no reference to the manager and can be wrapped in a
     * Report for saving in the background.
     */
    public static class SyncedData extends AnalyticsData implements Serializable {
        public String mStatus = NA;
        public String mErrorCode = NA;
        public int libraryCount = 0;
        public int profileCount = 0;
        public int ugcCount = 0;
        public String mSyncType = NA;
        public int chunkCount = 0;
        public boolean libraryObjectCategory = false;
        public boolean bookmarkCategory = false;
        public boolean annotationCategory = false;
        public boolean readpositionCategory = false;
        public boolean userprofileCategory = false;
        public boolean entitlementCategory = false;
        public boolean videoEntitlementCategory = false;
        public boolean videoLibraryCategory = false;
        public boolean listCategory = false;
        public boolean deviceContentCategory = false;
        public int bgSyncEventCount = 0;
        public int bgSyncEventErrorCount = 0;

        @Override
        public void clear() {
            // Counts and category flags reset only after a SUCCESS or ERROR status; with any other
            // status they carry over to the next sync event. Status, error code and sync type
            // always return to NA, and the background event counts are not reset here.
            if (mStatus.equals("SUCCESS") || mStatus.equals("ERROR")) {
                chunkCount = 0;
                profileCount = 0;
                libraryCount = 0;
                ugcCount = 0;
                libraryObjectCategory = false;
                bookmarkCategory = false;
                annotationCategory = false;
                readpositionCategory = false;
                userprofileCategory = false;
                entitlementCategory = false;
                videoEntitlementCategory = false;
                videoLibraryCategory = false;
                listCategory = false;
                deviceContentCategory = false;
            }
            mStatus = NA;
            mErrorCode = NA;
            mSyncType = NA;
        }

    }

    /**
     * Sign-in counts and statuses for one flow. The statuses start as UNKNOWN, which reportSignin
     * turns into SIGNUP when sign-ups were attempted.
     */
    public class SigninData extends AnalyticsData {
        public int loginAttempts = 0;
        public String loginStatus = "UNKNOWN";
        public int signupAttempts = 0;
        public String signupStatus = "UNKNOWN";
        public boolean deferredLoginSelected = false;
        public AnalyticsTypes.ScreenType previousScreen = null;
        public int forgotPasswdAttempt = 0;
        public String forgotPasswordStatus = NA;
        public String conflictingProvider = NA;
        public String resolvingProvider = NA;
        public boolean missingDetailsScreen = false;

        @Override
        public void clear() {
            super.clear();
            loginAttempts = 0;
            loginStatus = "UNKNOWN";
            signupAttempts = 0;
            signupStatus = "UNKNOWN";
            deferredLoginSelected = false;
            forgotPasswdAttempt = 0;
            forgotPasswordStatus = NA;
            conflictingProvider = NA;
            resolvingProvider = NA;
            missingDetailsScreen = false;
        }
    }

    /**
     * Welcome flow outcome. The action starts as NA and the shop location as US; the constants
     * below name action values.
     */
    public class WelcomeViewedData extends AnalyticsData {
        public static final String ABANDONED = "ABANDONED";
        public static final String SIGNIN = "SIGNIN";
        public static final String DEFER = "DEFER";

        public String action = NA;
        public boolean endUserLicenseAgreemntViewed = false;
        public boolean privacyPolicyViewed = false;
        public boolean termsAndConditionOfUseViewed = false;
        public String shopLocation = "US";
        public boolean digitalContentTermsOfSale = false;

        @Override
        public void clear() {
            super.clear();
            action = NA;
            endUserLicenseAgreemntViewed = false;
            privacyPolicyViewed = false;
            shopLocation = "US";
            digitalContentTermsOfSale = false;
            termsAndConditionOfUseViewed = false;
        }

        /**
         * Marks the given legal term as viewed. Flags only go from false to true here, and clear()
         * resets them.
         */
        public void setLegalTerms(LegalTerm legalTerm) {
            switch (legalTerm) {
                case DigitalContentTermsOfSale:
                    digitalContentTermsOfSale = true;
                    break;
                case EndUserLicenseAgreement:
                    endUserLicenseAgreemntViewed = true;
                    break;
                case PrivacyPolicy:
                    privacyPolicyViewed = true;
                    break;
                case TermsAndConditionsOfUse:
                    termsAndConditionOfUseViewed = true;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Cache filled by setData on the product page and checked by reportPurchase against the
     * purchased EAN. It does not extend AnalyticsData, so it has no timer.
     */
    public class PurchaseData {
        public int productType = -1;
        public String author = NA;
        public String currencyCode = "USD";
        public String ean = NA;
        public String publisher = NA;
        public String title = NA;
        public String price = NA;
        public float priceNum = 0.0f;
        public int audiobookCredits = -1;
        public boolean isSearchPurchase = false;
        public boolean isMiniPDP = false;
        public String priceMismatchPurchaseStatus = NA;
        public float priceDifference = 0.0f;
        public String errorCode = NA;
        public String narrator = NA;
        public String purchaseType = "NATIVE";
        public boolean isLibrarySyncNeeded = false;
        public Map<String, String> values = new HashMap<>();

        public void clear() {
            productType = -1;
            author = NA;
            publisher = NA;
            title = NA;
            price = NA;
            priceNum = 0.0f;
            audiobookCredits = -1;
            ean = NA;
            currencyCode = "USD";
            isSearchPurchase = false;
            isMiniPDP = false;
            priceMismatchPurchaseStatus = NA;
            priceDifference = 0.0f;
            errorCode = NA;
            purchaseType = "NATIVE";
            isLibrarySyncNeeded = false;
            values.clear();
        }

        /**
         * Maps the numeric type to a name, and FILE or UNKNOWN become NA.
         */
        public String getProductType() {
            String type = AnalyticsUtils.productTypeToString(productType);
            return type.equals("FILE") || type.equals("UNKNOWN") ? NA : type;
        }

        /**
         * Overwrites every product field in one call. The flags, price mismatch fields, purchase
         * type and extra values keep their values.
         */
        public void setData(String ean, String author, String publisher, String title, String price, float priceNum,
                            int audiobookCredits, int productType, String currencyCode, String narrator) {
            this.productType = productType;
            this.author = author;
            this.publisher = publisher;
            this.title = title;
            this.price = price;
            this.priceNum = priceNum;
            this.audiobookCredits = audiobookCredits;
            this.ean = ean;
            this.currencyCode = currencyCode;
            this.narrator = narrator;
        }
    }

    /**
     * Base timer for the holders. A start of 0 means unset, and getTimerDuration then returns the
     * whole uptime in milliseconds, so setStartTime must run when a screen or session begins for
     * durations to mean anything.
     */
    public static class AnalyticsData {
        private long mTimerStart = 0L;

        public void clear() {
            mTimerStart = 0L;
        }

        public long getTimerDuration() {
            // uptimeMillis stops while the device is in deep sleep, so that time is not counted.
            return SystemClock.uptimeMillis() - mTimerStart;
        }

        public void setStartTime() {
            mTimerStart = SystemClock.uptimeMillis();
        }
    }

    /**
     * Shared context for reportSendFeedBackData; only mEAN and mSeriesId are read by that report.
     */
    public class SendFeedBackData extends AnalyticsData {
        public String mEAN = NA;
        public int mSeriesId = -1;
        public String mSearchString = null;
        public String mShopSearchString = null;
        public String mWishListSearchString = null;
        public String mShopFilterSelection = null;
        public String mShopLanguageSelection = null;
        public String mShopSortSelection = null;
        public String mWishlistProfileSelection = null;
        public String mWishlistSortSelection = null;


        @Override
        public void clear() {
            // Resets the EAN, the series ID and three of the search strings; the selection fields
            // keep their values.
            mEAN = NA;
            mSeriesId = -1;
            mSearchString = null;
            mShopSearchString = null;
            mWishListSearchString = null;
        }
    }

    /**
     * Search state read by reportSearchUsed, with its own start and stop stamps for the
     * completed-search time alongside the base timer.
     */
    public class SearchData extends AnalyticsData {
        public boolean mSearchItemChosen = false;
        public String mAction = NA;
        private long mStartTime = 0L;
        private long mStopTime = 0L;
        public String mResultSectionSelected = NA;
        public String mFilterMethod = "All Types";
        public String mLanguageMethod = "All Languages";
        public String mVoiceSearch = NO;
        public String mBarCodeSearch = NO;
        public String mSearchType = "Library";
        public int mSearchFromType = 0;
        public int mTotalResultCount = 0;
        public int mResultDisplayedCount = 0;

        @Override
        public void clear() {
            // mSearchItemChosen, mSearchFromType and the completed-search stamps are not reset, so
            // the skip-once flag in reportSearchUsed survives between reports.
            super.clear();
            mAction = NA;
            mResultSectionSelected = NA;
            mFilterMethod = "All Types";
            mLanguageMethod = "All Languages";
            mVoiceSearch = NO;
            mBarCodeSearch = NO;
            mSearchType = "Library";
            mTotalResultCount = 0;
            mResultDisplayedCount = 0;
        }

        public long getSearchCompletedDuration() {
            // Returns 0 unless both stamps are set and start is not after stop. For example, start
            // 1000 and stop 3500 give 2500.
            if (mStopTime == 0) {
                return 0L;
            }

            if (mStartTime == 0) {
                return 0L;
            }

            if (mStartTime > mStopTime) {
                return 0L;
            }

            return mStopTime - mStartTime;
        }

        public void startSearchCompletedTimer() {
            mStartTime = SystemClock.uptimeMillis();
        }

        public void stopSearchCompletedTimer() {
            mStopTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Results of one migration run for one UGC type, sent by reportUGCMigratedData.
     */
    public class UGCMigratedData extends AnalyticsData {
        public String mUGCType = NA;
        public String mEan = NA;
        public String mFormatType = NA;
        public int mLatestVersion = 0;
        public int mLocalVersion = 0;
        public int mTotalMigrations = 0;
        public int mSucceededWithLocationForUnknownVersion = 0;
        public int mSucceededWithPageNumberForUnknownVersion = 0;
        public int mSucceededWithLocationForLowerVersion = 0;
        public int mSucceededWithPageNumberForLowerVersion = 0;
        public int mSucceededWithUpgradeForHigherVersion = 0;
        public int mSucceededPercentage = 0;
        public int mFailedWithUnknownVersion = 0;
        public int mFailedWithLowerVersion = 0;
        public int mFailedWithHigherVersion = 0;
        public String mFailureErrorData = NA;

        @Override
        public void clear() {
            super.clear();
            mUGCType = NA;
            mEan = NA;
            mFormatType = NA;
            mLatestVersion = 0;
            mLocalVersion = 0;
            mTotalMigrations = 0;
            mSucceededWithLocationForUnknownVersion = 0;
            mSucceededWithPageNumberForUnknownVersion = 0;
            mSucceededWithLocationForLowerVersion = 0;
            mSucceededWithPageNumberForLowerVersion = 0;
            mSucceededWithUpgradeForHigherVersion = 0;
            mSucceededPercentage = 0;
            mFailedWithUnknownVersion = 0;
            mFailedWithLowerVersion = 0;
            mFailedWithHigherVersion = 0;
            mFailureErrorData = NA;
        }
    }

    /**
     * Reading speed state. It has its own book timer next to the base timer, so chapter and
     * whole-book spans can be measured separately.
     */
    public class ReadingSpeedData extends AnalyticsData {
        public String mContentID = NA;
        public int mContentVersion = 1;
        public String mFormatType = NA;
        public String mEventType = NA;
        public String mChapterNumber = NA;
        public long mPredictedTime = 0L;
        public long mActualTime = 0L;
        public int mStartingPageNumberForChapter = 0;
        public int mStartingPageNumberForBook = 0;
        private long mBookTimerStart = 0L;

        @Override
        public void clear() {
            // Per-event fields reset every time. Which book-level fields survive depends on the
            // event type being cleared, as the comment below says.
            super.clear();
            mContentID = NA;
            mContentVersion = 1;
            mFormatType = NA;
            mChapterNumber = NA;
            mPredictedTime = 0L;
            // book level data is kept between chapter events
            if (mEventType != "Chapter") {
                mActualTime = 0L;
                clearBookStartTime();
                mStartingPageNumberForBook = 0;
            } else {
                mStartingPageNumberForChapter = 0;
            }
            mEventType = NA;
        }

        public void clearBookStartTime() {
            mBookTimerStart = 0L;
        }

        /**
         * Milliseconds since setBookStartTime; like the base timer, it returns the whole uptime
         * when unset.
         */
        public long getBookTimerDuration() {
            return SystemClock.uptimeMillis() - mBookTimerStart;
        }

        public void setBookStartTime() {
            mBookTimerStart = SystemClock.uptimeMillis();
        }
    }

    /**
     * Reader state gathered while content is open and turned into a report by
     * ContentConsumedReport.generateReport.
     */
    public class ContentConsumedData extends AnalyticsData {
        /**
         * Index order is what setOrientation expects: 0 Portrait, 1 LandscapeLeft, 2
         * PortraitUpsideDown, 3 LandscapeRight.
         */
        public String[] mOrientationList = {"Portrait", "LandscapeLeft", "PortraitUpsideDown",
                "LandscapeRight"};
        public int mPageTurns = 0;
        public boolean mIsInNewspaperArticle = false;
        public boolean mDoesEnterAnotherPage = false;
        public String mFontFace = NA;
        public double mFontSize = 0;
        public int mLineSpacing = 0;
        public int mMargin = 0;
        public boolean mIsUseSystemChecked = true;
        public int mBrightness = -1;
        public int mAnnotationsCount = 0;
        public int mBookmarksCount = 0;
        public int mSearchCount = 0;
        public int mTOCCount = 0;
        public int mDictionaryCount = 0;
        public int mInfoCount = 0;
        public int mExpandImageCount = 0;
        public int mZoomPageCount = 0;
        public boolean mArticleViewAvailable = false;
        public int mArticleViewCount = 0;
        public boolean mZoomViewAvailable = false;
        public int mZoomViewCount = 0;
        public String mOrientation = NA;
        public String mContentCosumentInStoreID = NA;
        public int mChapterCount = 0;
        public int mChapterL0Count = 0;
        public int mChapterL1Count = 0;
        public int mChapterL2Count = 0;
        public boolean mAlwaysStatusBar = false;
        public String mPageTurnEffect = null;
        public String mVolumePagingUsed = null;
        public String mNarratedByPublisher = null;
        public String mNarratedByUser = null;
        public String mColumnMode = null;
        public String mFooterMode = NA;
        public String mErrorCode = NA;

        /**
         * Open timers, reset only by clearOpenTime; a value of 0 means not set.
         */
        private long mStartTime = 0L;
        private long mStopTime = 0L;
        private long mProductStartTime = 0L;
        private long mProductRenderTime = 0L;

        public void startOpenTimer() {
            mStartTime = SystemClock.uptimeMillis();
        }

        public void stopOpenTimer() {
            mStopTime = SystemClock.uptimeMillis();
        }

        public void startProductOpenTimer() {
            mProductStartTime = SystemClock.uptimeMillis();
        }

        public void stopProductOpenTimer() {
            mProductRenderTime = SystemClock.uptimeMillis();
        }

        /**
         * Private but reachable from AnalyticsManager, which calls it after each content consumed
         * report; the counters are untouched.
         */
        private void clearOpenTime() {
            mStartTime = 0;
            mStopTime = 0;
            mProductStartTime = 0;
            mProductRenderTime = 0;
        }

        public long getOpenDuration() {
            // Returns 0 unless both stamps are set and start is not after stop. For example, start
            // 2000 and stop 2750 give 750.
            if (mStopTime == 0) {
                return 0L;
            }

            if (mStartTime == 0) {
                return 0L;
            }

            if (mStartTime > mStopTime) {
                return 0L;
            }

            return mStopTime - mStartTime;
        }

        public long getProductOpenDuration() {
            // Same rules as getOpenDuration, applied to the product start and render stamps.
            if (mProductRenderTime == 0) {
                return 0L;
            }

            if (mProductStartTime == 0) {
                return 0L;
            }

            if (mProductStartTime > mProductRenderTime) {
                return 0L;
            }

            return mProductRenderTime - mProductStartTime;
        }

        public void clearExpandImageCount() {
            mExpandImageCount = 0;
        }

        public void incrementAnnotationsCount() {
            mAnnotationsCount++;
        }

        public void incrementDictionaryCount() {
            mDictionaryCount++;
        }

        public void incrementBookmarksCount() {
            mBookmarksCount++;
        }

        public void incrementSearchCount() {
            mSearchCount++;
        }

        public void incrementInfoCount() {
            mInfoCount++;
        }

        public void incrementTOCCount() {
            mTOCCount++;
        }

        public void setOrientation(int orientation) {
            // orientation must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
            mOrientation = mOrientationList[orientation];
        }

        public void incrementArticleViewCount() {
            mArticleViewCount++;
        }

        public void incrementZoomPageCount() {
            mZoomPageCount++;
        }

        public void incrementZoomViewCount() {
            mZoomViewCount++;
        }

        public void incrementExpandImageCount() {
            mExpandImageCount++;
        }

        @Override
        public void clear() {
            // Resets counters and reader settings, but not the open timers, which clearOpenTime
            // handles. mExpandImageCount has its own clearExpandImageCount and is left alone here.
            super.clear();
            mInfoCount = 0;
            mDictionaryCount = 0;
            mBookmarksCount = 0;
            mAnnotationsCount = 0;
            mSearchCount = 0;
            mOrientation = NA;
            mBrightness = -1;
            mTOCCount = 0;
            mPageTurns = 0;
            mIsInNewspaperArticle = false;
            mDoesEnterAnotherPage = false;
            mFontFace = NA;
            mFontSize = 0;
            mLineSpacing = 0;
            mMargin = 0;
            mZoomPageCount = 0;
            mArticleViewAvailable = false;
            mArticleViewCount = 0;
            mZoomViewAvailable = false;
            mZoomViewCount = 0;
            mChapterCount = 0;
            mChapterL0Count = 0;
            mChapterL1Count = 0;
            mChapterL2Count = 0;
            mAlwaysStatusBar = false;
            mPageTurnEffect = null;
            mVolumePagingUsed = null;
            mNarratedByPublisher = null;
            mNarratedByUser = null;
            mColumnMode = null;
            mErrorCode = NA;
            mFooterMode = NA;
        }
    }

    /**
     * Audiobook state read by AudioContentConsumedReport.generateReport.
     * reportAudioContentConsumed fills the product fields just before sending.
     */
    public class AudioContentConsumedData extends AnalyticsData {
        public int mAudiobookOpenTime = 0;
        public int mBookmarksCount = 0;
        public int mChapterCount = 0;
        public String mInStoreId = NA;
        public String mContentID = "0";
        public String mContentType = "UNKNOWN";
        public boolean mCurrentRead = false;
        public String mErrorCode = NA;
        public int mInfoCount = 0;
        public float mOpenTime = 0;
        public String mOrientation = NA;
        public String mOutputDevice = "None";
        public String mPlaybackSpeed = "100%";
        public String mPreviousScreen = NA;
        public String mProductAuthor = NA;
        public String mProductNarrator = NA;
        public String mProductPublisher = NA;
        public String mProductTitle = NA;
        public boolean mIsSample = false;
        public String mSleepTimerSelected = "0";
        public String mSleepTimerTime = "0";
        public int mTOCCount = 0;
        public String mTimeListening = "Less than 1";
        public int mTimeListeningRaw = 0;
        public String mConsumed = "0%";
        public long mAudiobookStartTime = 0L;
        public long mAudiobookStopTime = 0L;
        public int mChaptersStreamed = 0;
        public int mChaptersLocal = 0;

        public void startAudiobookOpenTimer() {
            mAudiobookStartTime = SystemClock.uptimeMillis();
        }

        public int getAudiobookOpenDuration() {
            // Same rules as the other open timers, with the long difference narrowed to int.
            if (0 == mAudiobookStartTime || 0 == mAudiobookStopTime || mAudiobookStartTime > mAudiobookStopTime)
                return 0;


            return (int) (mAudiobookStopTime - mAudiobookStartTime);
        }

        public void incrementInfoCount() {
            mInfoCount++;
        }

        public void setPreviousScreen(String screen) {
            mPreviousScreen = AnalyticsKeys.getActivity2ScreenName(screen);
        }

        @Override
        public void clear() {
            // Resets every report field, but not the audiobook start and stop stamps.
            mAudiobookOpenTime = 0;
            mBookmarksCount = 0;
            mChapterCount = 0;
            mInStoreId = NA;
            mContentID = "0";
            mContentType = "UNKNOWN";
            mCurrentRead = false;
            mErrorCode = NA;
            mInfoCount = 0;
            mOpenTime = 0;
            mPlaybackSpeed = "100%";
            mOrientation = NA;
            mOutputDevice = "None";
            mPreviousScreen = NA;
            mProductAuthor = NA;
            mProductNarrator = NA;
            mProductPublisher = NA;
            mProductTitle = NA;
            mIsSample = false;
            mSleepTimerSelected = "0";
            mSleepTimerTime = "0";
            mTOCCount = 0;
            mTimeListening = "less than 1";
            mTimeListeningRaw = 0;
            mConsumed = "0%";
            mChaptersStreamed = 0;
            mChaptersLocal = 0;
        }
    }

    /**
     * Product page state for reportProductDetailViewed. An empty mEan means there is nothing to
     * report, mStarsAssigned of -1 means no rating, and mEanToMessageId is kept across clear().
     */
    public class PDPData extends AnalyticsData {
        public String mShareType = NA;
        public String mEan = "";
        public String mSampleEan = NA;
        public float mStarsAssigned = -1;
        public boolean mEditorialReviewsExpanded = false;
        public boolean mCustomerReviewsExpanded = false;
        public boolean mOveriewExpanded = false;
        public boolean mSampleSelected = false;
        public boolean mBuySelected = false;
        public int productType = -1;
        public String mProductAuthor = NA;
        public String mProductNarrator = NA;
        public String mProductPublisher = NA;
        public String mProductTitle = NA;
        public String mPromotionEAN = NA;
        public String mPromotionPosition = "0";
        public String mPromotionSelected = NA;
        public String mPromotionTitle = NA;
        public String mShopSection = NA;
        public String mListTitle = NA;
        public String mListViewAllClicked = NA;
        public String mListPosition = "0";
        public String mListEANPosition = "0";
        public boolean mNeedToSendDataFromPause = false;
        public String mFromComponent = NA;
        public String mStrikeThroughPrice = "No";
        public String mCancelSubscription = NA;
        public boolean mOnWishlist = false;
        public HashMap<String, String> mEanToMessageId = new HashMap<>();
        public String mPDPState = NA;

        @Override
        public void clear() {
            // Restores mEan to "", which stops reportProductDetailViewed from sending again until
            // a new EAN is set.
            super.clear();
            mEan = "";
            mShareType = NA;
            mStarsAssigned = -1;
            mEditorialReviewsExpanded = false;
            mCustomerReviewsExpanded = false;
            mOveriewExpanded = false;
            mSampleSelected = false;
            mBuySelected = false;
            productType = -1;
            mProductAuthor = NA;
            mProductNarrator = NA;
            mProductPublisher = NA;
            mProductTitle = NA;
            mOnWishlist = false;
            mPDPState = NA;

            mPromotionEAN = NA;
            mPromotionPosition = "0";
            mPromotionTitle = NA;
            mPromotionSelected = NA;
            mShopSection = NA;
            mListTitle = NA;
            mListViewAllClicked = NA;
            mListPosition = "0";
            mListEANPosition = "0";
            mNeedToSendDataFromPause = false;
            mFromComponent = NA;
            mStrikeThroughPrice = "No";
            mCancelSubscription = NA;
        }
    }
}
