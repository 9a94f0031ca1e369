/*
 * Defines the string constants used as analytics event names, attribute keys and attribute values,
 * along with arrays of attribute names grouped by event and the names of two shared-preference
 * stores. Three static helpers turn raw numbers and screen identifiers into attribute text.
 * calculateRatio turns a count and a total into a whole-number percentage string.
 * createRangedAttribute places a value into a text bucket defined by an ascending array of steps.
 * getActivity2ScreenName maps a class name or label onto a screen name from
 * AnalyticsTypes.ScreenType, and for the library main activity it reads the tab currently recorded
 * by AnalyticsManager.
 */
package com.lorvoro.usage;

import java.util.Arrays;

/**
 * Every member is static, so the class holds no per-instance state and is used only through its
 * constants and helpers.
 */
public class AnalyticsKeys {

    /**
     * The text of each constant is the key or value itself, so editing a string changes what is
     * recorded, while renaming the Java identifier does not. Several texts are repeated as plain
     * literals in the arrays further down, and those literals would not follow such an edit.
     */
    public static final String LOCAL_VERSION = "Local Version";
    public static final String LATEST_VERSION = "Latest Version";
    public static final String MODULE_SELECTED = "Module selected";
    public static final String ABS_PERCENT_DEVIATION = "ABS Percent Deviation";
    public static final String ACTUAL_TIME = "Actual Time";
    public static final String ADD_COUNT = "Add Count";
    public static final String ALWAYS_STATUS_BAR = "Always Status Bar";
    public static final String ANNOTATED_ONLY = "Annotated only";
    public static final String ANNOTATIONS_COUNT = "Annotations count";
    public static final String AUDIOBOOK_CREDITS = "Audiobook Credits";
    public static final String AVATAR_NAME = "Avatar Name";
    public static final String PURCHASE_RATIO = "Purchase Ratio";
    public static final String SAMPLE_RATIO = "Sample Ratio";
    /**
     * The ratio keys hold text values; calculateRatio below yields whole-number percentage strings
     * of the kind such keys could carry.
     */
    public static final String SIDELOAD_RATIO = "Sideload Ratio";
    public static final String AUDIOBOOK_OPEN_TIME_RAW = "Audiobook Open Time (raw)";
    public static final String BARCODE_SCAN = "Barcode Scan";
    public static final String BG_SYNC_EVENT_COUNT = "BgSyncEventCount";
    public static final String BG_SYNC_EVENT_ERROR_COUNT = "BgSyncEventErrorCount";
    public static final String BOOKMARKS_COUNT = "Bookmarks count";
    /**
     * Differs from BOOKMARKS_COUNT only by the plural and the case of "count", so the two are
     * separate keys and must not be mixed up.
     */
    public static final String BOOKMARK_COUNT = "Bookmark Count";
    public static final String BRIGHTNESS = "Brightness";
    public static final String BROWSE_HISTORY_CONVERSION = "Browse History Conversion";
    public static final String CATEGORY_ID = "Category ID";
    /**
     * "Format type" differs from FORMAT_TYPE and RS_FORMAT_TYPE ("Format Type") only by letter
     * case, and string keys compare case-sensitively, so this is a distinct key.
     */
    public static final String CC_FORMAT_TYPE = "Format type";
    public static final String CHAPTERL0_COUNT = "ChapterL0 count";
    public static final String CHAPTERL1_COUNT = "ChapterL1 count";
    public static final String CHAPTERS_LOCAL = "Chapters Local";
    public static final String CHAPTERS_STREAMED = "Chapters Streamed";
    public static final String CHAPTER_BACK_COUNT = "Chapter Back Count";
    public static final String CHAPTER_FWD_COUNT = "Chapter Forward Count";
    public static final String CHAPTER_COUNT = "Chapter Count";
    public static final String CHAPTER_INDEX = "Chapter Index";
    public static final String CHUNK_COUNT = "ChunkCount";
    public static final String COLUMN_MODE = "Column Mode";
    public static final String CONSUMED_INSTOREID = "Consumed InStoreId";
    /**
     * RS_CONTENT_ID further down holds the identical text "Content ID", so the two constants are
     * interchangeable as keys.
     */
    public static final String CONTENT_ID = "Content ID";
    public static final String CONTENT_TYPE = "Content type";
    public static final String CONTENT_VERSION = "Content Version";
    public static final String CURRENT_READ = "Current read";
    public static final String CURRENT_SERIES_ID = "Current Series ID";
    public static final String CURRENT_SERIES_NUMBER = "Current Series Number";
    public static final String CURRENT_SERIES_TITLE = "Current Series Title";
    public static final String DATE_CHANGED = "Date Changed";
    public static final String DICTIONARY_COUNT = "Dictionary count";
    public static final String DOWNLOADED_ONLY = "Downloaded only";
    public static final String DOWNLOAD_IN_PARTS = "Download In Parts";
    public static final String EAN = "EAN";
    public static final String ENABLED = "Enabled";
    public static final String EPUB_OPEN_TIME_RAW = "Epub open time (raw)";
    /**
     * "ErrorCode" and "ErrorType" have no space, unlike "Error Description" and "Error EAN" beside
     * them, so each text has to be copied exactly.
     */
    public static final String ERROR_CODE = "ErrorCode";
    public static final String ERROR_DESCRIPTION = "Error Description";
    public static final String ERROR_EAN = "Error EAN";
    public static final String ERROR_TYPE = "ErrorType";
    public static final String EVENT_CONTENT_CONSUMED = "Content Consumed";
    /**
     * The identifier is spelled EVENT_AUDIOBBOK_CONTENT_CONSUMED and callers must use that
     * spelling. The text differs from EVENT_CONTENT_CONSUMED only by the "(Audiobooks)" suffix.
     */
    public static final String EVENT_AUDIOBBOK_CONTENT_CONSUMED = "Content Consumed (Audiobooks)";
    public static final String EVENT_ERROR_OCCURED = "Error Occurred";
    public static final String EVENT_LIBRARY_MODIFIED = "Library Modified";
    public static final String EVENT_LIBRARY_VIEWED = "Library Viewed";
    public static final String EVENT_PRODUCT_DETAIL_VIEWED = "Product Detail Viewed";
    public static final String EVENT_PURCHASE = "Purchase";
    public static final String EVENT_SEND_FEEDBACK = "Send Feedback";
    public static final String EVENT_SERIES_CORRECTION = "Series Correction";
    public static final String EVENT_SYNCED = "Synced";
    public static final String EVENT_TUTORIAL_VIEWED = "Tutorial Viewed";
    public static final String EVENT_UGC_MIGRATED = "UGC Migrated";
    public static final String EVENT_WELCOME_START = "Welcome Start";
    public static final String EVENT_WELCOME_VIEWED = "Welcome Viewed";
    public static final String EXPAND_IMAGE_COUNT = "Expand Image Count";
    public static final String FILE_VERSION = "File Version";
    public static final String FONT_FACE = "Font face";
    public static final String FONT_SIZE = "Font size";
    public static final String FOOTER_MODE = "Footer Mode";
    public static final String FORMAT_TYPE = "Format Type";
    public static final String FREE_SPACE = "Free Space GB";
    public static final String FREE_SPACE_PERCENT = "Free Space Percent";
    public static final String LANGUAGE_METHOD = "Language method";
    public static final String LIBRARY_USED = "Library used";
    public static final String LINE_SPACING = "Line spacing";
    public static final String LIST_EAN_POSITION = "List EAN position";
    public static final String LIST_ID = "List ID";
    public static final String LIST_POSITION = "List position";
    public static final String LIST_TITLE = "List title";
    public static final String LIST_VIEW_ALL_CLICKED = "List View All clicked";
    public static final String MAX_SPACE = "Max Space GB";
    public static final String MEDIA_DRM_ID = "MediaDRMID";
    public static final String MESSAGE_ID = "Message ID";
    public static final String MOVED_DOWN_COUNT = "Moved Down Count";
    public static final String MOVED_UP_COUNT = "Moved Up Count";
    public static final String NEW_USER = "New user";
    /**
     * The "# " prefix is part of the key text, as with the other count keys that start with "#".
     */
    public static final String NUMBER_OF_SHELVES = "# shelves";
    public static final String NUM_OF_LOCKER_ITEMS = "# locker items";
    public static final String NUM_OF_PROFILES = "# profiles";
    public static final String NUM_OF_UGC_ITEMS = "# ugc items";
    public static final String OPEN_COUNT = "Open Count";
    public static final String OPEN_TIME = "Open Time";
    public static final String OPEN_TIME_RAW = "Open time (raw)";
    public static final String ORIGINAL_CONTENT_ID = "Original content ID";
    public static final String PAGE_TURN_EFFECT = "Page Turn Effect";
    /**
     * Holds "Time on screen", while the constant named TIME_ON_SCREEN holds the raw variant "Time
     * on screen (raw)". The identifiers do not line up with the texts in the obvious way.
     */
    public static final String PDP_TIME_ON_SCREEN = "Time on screen";

    public static final String PERCENTAGE_COMPLETED = "Percentage completed";

    public static final String PLAYBACK_SPEED = "Playback Speed";

    public static final String PRICE = "Price";
    public static final String PRIVACY_POLICY_VIEWED = "Privacy policy viewed";
    public static final String PROFILE_COUNT = "Profile Count";
    public static final String PROFILE_NAME = "Profile Name";
    /**
     * Same text as the package-private TYPE constant ("Type"), so both resolve to one key.
     */
    public static final String PURCHASE_TYPE = "Type";
    public static final String READPOSITION = "READPOSITION";
    public static final String QID = "QID";
    public static final String RELATIONSHIP = "Relationship";
    public static final String REMOVE_COUNT = "Remove Count";
    public static final String RESULT_RANKING_RAW = "Result ranking (raw)";
    public static final String RESULT_RANKING_SELECTED = "Result ranking selected";
    public static final String RESULT_SECTION_SELECTED = "Result section selected";
    public static final String EVENT_TYPE = "Event Type";
    public static final String EVENT_PUSH_NOTIFICATION_VIEWED = "Push Notification Viewed";
    public static final String EVENT_PUSH_NOTIFICATION_ENABLEMENT = "Push Notification Enablement";
    public static final String EVENT_AUTO_VIEWED = "Auto Viewed";
    public static final String SCREEN_COUNT_ACHIEVED = "Screen count achieved";
    public static final String TIME_ACTIVE = "Time Active";
    public static final String TIME_LISTENING = "Time Listening";
    public static final String TIME_LISTENING_RAW = "Time Listening (raw)";
    /**
     * PRODUCT_DETAIL_PARAMS_TO_FILTER lists this raw text, not PDP_TIME_ON_SCREEN's "Time on
     * screen".
     */
    public static final String TIME_ON_SCREEN = "Time on screen (raw)";
    public static final String TIME_READING = "Time reading";
    public static final String TIME_READING_RAW = "Time reading (raw)";
    public static final String TIME_SEARCHING = "Time searching";
    public static final String TIME_SEARCHING_RAW = "Time searching (raw)";
    public static final String TOC_COUNT = "TOC count";
    public static final String USED_SPACE = "Used Space GB";
    public static final String STATUS = "Status";
    public static final String WISHLIST_CONVERSION = "Wishlist Conversion";
    public static final String CATEGORIES_ENABLED = "Categories Enabled";
    public static final String NETWORK_STATUS = "Network Status";
    public static final String SERVICE = "Service";

    public static final String EVENT_SEARCH_USED = "Search Used";
    public static final String EVENT_SHARE = "Share";
    public static final String SEARCH_TERM = "Search term";
    public static final String SHARE_TYPE = "Share type";

    /**
     * Constants declared without public, such as this one, are visible only to classes in
     * com.lorvoro.usage. Code outside the package cannot reference them by name.
     */
    static final String KEY_UNREGISTERED_ID = "unregisteredid";

    public static final String LIBRARY_STACKS_ENABLED = "Library stacks enabled";
    public static final String AUTHOR_STACKS_ENABLED = "Author stacks enabled";
    public static final String SHELF_STACKS_ENABLED = "Shelf stacks enabled";
    public static final String BACKGROUND_RESTRICTION_ENABLED = "Background Restriction Enabled";
    public static final String NR_ENABLED = "NR enabled";
    public static final String SYNC_MIN_ELAPSED = "Sync (minutes elapsed)";
    public static final String SYNC_UPGRADE_MIN_ELAPSED = "Sync Upgrade (minutes elapsed)";
    static final String SELECTED = "Selected";

    public static final String EVENT_WISHLIST = "Wishlist";
    public static final String ON_WISHLIST = "On wishlist";

    public static final String IMPRESSIONS = "Impressions";
    public static final String LIST_TITLE_USED = "List title used";
    public static final String FILTER_TYPE = "Filter type";
    public static final String FILTER_METHOD = "Filter method";
    public static final String SORT_TYPE = "Sort type";
    public static final String SORT_METHOD = "Sort method";
    public static final String PRODUCT_EAN = "Product EAN";
    static final String DEFERRED_LOGIN_SELECTED = "Deferred login selected";
    static final String DEFERRED_PREVIOUS_SCREEN = "Deferred previous screen";
    /**
     * Every entry matches the text of a constant declared in this class, such as SEARCH_COUNT,
     * ZOOMVIEW_AVAILABLE, TIME_READING_RAW, MARGIN or FOOTER_MODE. Because they are literals
     * rather than references, changing one of those constants leaves this array unchanged.
     */
    static final String CONTENT_CONSUMED_PARAMS_TO_FILTER[] = {"Search count", "Expand Image Count",
            "ZoomView available", "Article View available", "Narrated by User", "Dictionary count",
            "Narrated by Publisher", "Info count", "Product Publisher", "Column Mode", "Time reading (raw)",
            "Orientation", "Theme", "Time reading (raw)", "Consumed InStoreId", "ChapterL0 count",
            "ChapterL1 count", "Current read", "Margin", "Brightness", "Line spacing", "Volume Paging Used",
            "Footer Mode"};
    public static final String PRODUCT_AUTHOR = "Product Author";
    public static final String PRODUCT_NARRATOR = "Product Narrator";
    public static final String STORE_COUNTRY = "Store Country";
    /**
     * Equal in text to CONTENT_ID, and RS_FORMAT_TYPE below equals FORMAT_TYPE, so these aliases
     * produce the same keys as the originals.
     */
    public static final String RS_CONTENT_ID = "Content ID";
    public static final String RS_FORMAT_TYPE = "Format Type";
    /**
     * Three numbered keys in a fixed order, reached by index 0 to 2. An index of 3 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String AFFINITY_KEYS[] = {"Affinities1", "Affinities2", "Affinities3"};
    public static final String PRODUCT_TITLE = "Product Title";
    public static final String PRODUCT_TYPE = "Product Type";
    public static final String DEVIATION = "Deviation";
    public static final String PRICE_NUM = "Price (Num)";
    public static final String PRICE_DIFFERENCE = "Price Difference";
    public static final String PRODUCT_PUBLISHER = "Product Publisher";
    public static final String PRODUCT_LIST_POSITION = "Product List Position";
    public static final String SHOP_SECTION = "Shop section";
    public static final String SHOP_LOCATION = "Shop Location";
    public static final String SEARCH_TYPE = "Search Type";
    public static final String SEARCH_RESULT_DISPLAYED_COUNT = "Results Displayed";
    public static final String SHELF_NAME = "Shelf name";
    public static final String SERIES_ID = "Series ID";
    public static final String SUGGESTED_SERIES_ID = "Suggested Series ID";
    public static final String SUGGESTED_SERIES_TITLE = "Suggested Series Title";
    public static final String INFO_COUNT = "Info count";
    public static final String OUTPUT_DEVICE = "Output Device";
    // Migration tracking
    public static final String TOTAL_MIGRATIONS = "Total Migrations";
    /**
     * The migration keys split results by outcome and by a version relation written as UNK, LT or
     * GT, with separate page-number and location variants for succeeded migrations.
     */
    public static final String SUCCEEDED_PERCENTAGE = "Succeeded Migrations Percentage";
    public static final String SUCCEEDED_UNK_VERSION_PAGE_NUMBER = "Succeeded Migrations UNK Version Page No";
    public static final String SUCCEEDED_UNK_VERSION_LOCATION = "Succeeded Migrations UNK Version Loc";
    public static final String SUCCEEDED_LT_VERSION_PAGE_NUMBER = "Succeeded Migrations LT Version Page No";
    public static final String SUCCEEDED_LT_VERSION_LOCATION = "Succeeded Migrations LT Version Loc";
    public static final String SUCCEEDED_GT_VERSION_UPGRADE = "Succeeded Migrations GT Version Upgrade";
    public static final String FAILED_LT_VERSION = "Failed Migrations LT Version";
    public static final String FAILED_UNK_VERSION = "Failed Migrations UNK Version";
    public static final String FAILED_GT_VERSION = "Failed Migrations GT Version";
    public static final String FAILED_ERROR_DATA = "Failed Migration Error Data";
    static final String EVENT_MODULE_LAUNCHED = "Module Launched";
    static final String EVENT_SIGNIN = "Signin";
    /**
     * These two are values rather than keys, written in upper case with underscores unlike the
     * spaced labels.
     */
    public static final String VALUE_SERIES_GROUP = "SERIES_GROUP";
    public static final String VALUE_SERIES_UNGROUP = "SERIES_UNGROUP";
    static final String NAME = "Name";
    static final String TYPE = "Type";
    static final String WIDTH = "Width";
    static final String HEIGHT = "Height";
    public static final String PAGE_TURN_COUNT = "# page turns";
    public static final String CUSTOMER_REVIEWS_EXPANDED = "Customer reviews expanded";
    public static final String EDITORIAL_REVIEWS_EXPANDED = "Editorial reviews expanded";
    public static final String SORT_SELECTION = "Sort Selection";
    public static final String STARS_ASSIGNED = "Stars assigned";
    public static final String FILTER_SELECTION = "Filter Selection";
    public static final String PROMOTION_SELECTED = "Promotion selected";
    public static final String PROMOTION_EAN = "Promotion EAN";
    public static final String PROMOTION_POSITION = "Promotion position";
    public static final String TAB_SELECTED = "Tab selected";
    public static final String BUY_SELECTED = "Buy selected";
    public static final String BUY_NOW = "Buy now";
    public static final String SAMPLE = "Sample";
    public static final String PRICE_DISCOUNTED = "Price Discounted";
    public static final String END_USER_LICENSE_AGREEMENT_VIEWED = "End user License Agreement Viewed";
    public static final String TERMS_AND_CONDITION_OF_USE = "Terms and Condition of Use Viewed";
    public static final String DIGITAL_CONTENT_TERMS_OF_SALE = "Digital Content Terms of Sale Viewed";
    public static final String VIEW_STYLE = "View style";
    public static final String TEMPERATURE = "Temperature";
    public static final String ORIENTATION = "Orientation";
    public static final String THEME = "Theme";
    public static final String MARGIN = "Margin";
    public static final String VOLUME_PAGING_USED = "Volume Paging Used";
    static final String CONFLICTING_PROVIDERS = "Conflicting Providers";
    static final String RESOLVING_PROVIDERS = "Resolving Provider";
    public static final String DEPARTMENT_SELECTED = "Department selected";
    public static final String NARRATED_BY_USER = "Narrated by User";
    public static final String NARRATED_BY_PUBLISHER = "Narrated by Publisher";
    public static final String EVENT_SUBSCRIPTION_VIEWED = "Subscription Viewed";
    public static final String ACTIVE_ENTITLEMENT_COUNT = "Active Entitlement Count";
    public static final String INACTIVE_ENTITLEMENT_COUNT = "Inactive Entitlement Count";
    public static final String CANCEL_SUBSCRIPTION = "Cancel Subscription";
    public static final String SUBSCRIPTION_EAN = "Subscription EAN";
    /**
     * These upper-case texts are values of a different style from the spaced labels, so they are
     * kept exactly as written.
     */
    public static final String VIDEOLIBRARY = "VIDEOLIBRARY";
    public static final String VIDEOENTITLEMENT = "VIDEOENTITLEMENT";
    public static final String LIBRARYOBJECT = "LIBRARYOBJECT";
    public static final String ENTITLEMENT = "ENTITLEMENT";
    public static final String PLAY_RATE_COUNT = "Play Rate Count";
    public static final String USERPROFILES = "USERPROFILES";
    /**
     * LIBRARY_SEARCH_TYPE and WISHLIST_SEARCH_TYPE hold the same texts as the "Library" and
     * "Wishlist" values elsewhere in this class (EVENT_WISHLIST is also "Wishlist"), so a value
     * alone does not tell which constant produced it.
     */
    public static final String AUDIOBOOKS_SHOP_SEARCH_TYPE = "Audiobooks_Shop";
    public static final String SHOP_SEARCH_TYPE = "Shop";
    public static final String LIBRARY_SEARCH_TYPE = "Library";
    public static final String WISHLIST_SEARCH_TYPE = "Wishlist";
    public static final String GLOBAL_SEARCH_TYPE = "Global";
    public static final String DEVICECONTENT = "DEVICECONTENT";
    public static final String ANNOTATION = "ANNOTATION";
    public static final String BOOKMARK = "BOOKMARK";
    public static final String LIST = "LIST";

    public static final String STRIKE_THROUGH_PRICE = "Strikethrough price";

    public static final String SIDELOADED = "Sideloaded";

    // Variant
    public static final String VARIANT_TEXT = "Variant text";
    public static final String VARIANT_URL = "Variant url";

    public static final String UGC_TYPE = "UGC Type";

    public static final String ERROR_DETAILS = "Error Details";

    public static final String VIEW_OPPORTUNITY = "View opportunity";

    public static final String DOWNLOAD_TO_SD = "Download to SD";

    public static final String AVAILABLE = "Available";

    public static final String ARTICLE_VIEW_AVAILABLE = "Article View available";

    public static final String ZOOM_PAGE_COUNT = "Zoom Page Count";
    public static final String BOOKS_OPENED_COUNT = "Books Opened Count";

    public static final String ZOOMVIEW_AVAILABLE = "ZoomView available";
    public static final String ZOOMVIEW_PANEL_VIEW_COUNT = "# ZoomView panel views";
    public static final String NETWORK_CONNECTION = "Network Connection";
    /**
     * Names of two shared-preference stores rather than analytics keys. Renaming them would point
     * code at different, empty stores.
     */
    static final String ANALYTICS_ERROR_OCCURRED_SHARED_PREFERENCES_NAME = "LocalyticsErrorOccurred";
    static final String ANALYTICS_SHARED_PREFERENCES_NAME = "Localytics";
    static final String IDENTITY_PROVIDER = "Identity provider";
    static final String SIGNUP_STATUS = "Sign up status";
    static final String LOGIN_STATUS = "Login status";
    /**
     * Same text as the literal "NA" that getActivity2ScreenName returns for a null name.
     */
    static final String NA = "NA";
    public static final String ACTION_SELECTED = "Action Selected";
    public static final String SLEEP_TIMER_SELECTED = "Sleep Timer (Selected)";
    public static final String SLEEP_TIMER_TIME = "Sleep Timer (Time)";
    public static final String PREVIOUS_SCREEN = "Previous Screen";
    public static final String CURRENT_SCREEN = "Current screen";
    public static final String PORTRAIT_FULLSCREEN = "PT FS";
    public static final String ABORTED = "Aborted";
    static final String IS_MISSING_DETAIL = "Is Missing Detail";
    public static final String MINI_PDP = "MiniPDP";
    public static final String COMPLETED = "Completed";
    public static final String PAUSE_COUNT = "Pause Count";
    public static final String SKIP_BACK_COUNT = "Skip Back Count";
    public static final String SKIP_FWD_COUNT = "Skip Forward Count";
    public static final String PLAY_COUNT = "Play Count";
    public static final String SEARCH_STRING = "Search String";
    public static final String EVENT_READING_SPEED = "Reading Speed";
    static final String PROMOTION_TITLE = "Promotion title";
    public static final String PRODUCT_SALES_RANK = "Product Sales Rank";
    static final String EVENT_WIDGET_VIEWED = "Widget Viewed";
    static final String EVENT_WIDGET_MODIFIED = "Widget modified";
    public static final String PRICE_MISMATCH = "Price Mismatch";
    public static final String FREE_SAMPLE_SELECTED = "Free sample selected";
    public static final String TOTAL_ITEMS_COUNT = "Total Items";
    public static final String NO_PROFILE_ITEM_COUNT = "No Profile Item Count";
    public static final String NO_ENTITLEMENT_ITEM_COUNT = "No Entitlement Item Count";
    static final String SIGNUP_ATTEMPTS = "Sign up attempts";
    static final String LOGIN_ATTEMPTS = "Login attempts";
    static final String FORGOT_PASSWORD_STATUS = "Forgot password status";
    static final String FORGOT_PASSWORD_ATTEMPTS = "Forgot password attempts";
    public static final String TOTAL_MOVED_COUNT = "Total Moved Count";
    public static final String INITIAL_STATE = "Initial State";
    public static final String ACTIVE_SCREEN = "Active Screen";

    static final String EVENT_DEVICE_HOME = "Device Home";

    public static final String ACTION = "Action";
    public static final String ACTIVE_COMPONENT = "Active Component";
    public static final String ARTICLEVIEW_ARTICLE_VIEW_COUNT = "# ArticleView article views";
    public static final String AUTO_DOWNLOAD_AUDIOBOOKS = "Auto Download: Audiobooks";
    public static final String AUTO_DOWNLOAD_BOOKS = "Auto Download: Books";
    public static final String AUTO_DOWNLOAD_MAGAZINES = "Auto Download: Magazines";
    public static final String AUTO_DOWNLOAD_NEWSPAPERS = "Auto Download: Newspapers";
    public static final String AUTO_FREE_SPACE = "Auto Free Space";
    public static final String AUTO_SIDELOADED_EPUB = "Auto Sideload: EPUB";
    public static final String AUTO_SIDELOADED_PDF = "Auto Sideload: PDF";
    public static final String CURRENCY_CODE = "Currency code";
    public static final String FAILURE = "Failure";
    static final String ITEM_ID = "Item ID";
    public static final String LST_LOC = "LST LOC";
    public static final String LST_PG = "LST PG";
    public static final String NR_CONVERSION = "NR Conversion";
    public static final String PERCENT_CONSUMED = "% consumed";
    public static final String PREDICTED_TIME = "Predicted Time";
    public static final String PURCHASED_ITEMS = "Purchased Items";
    public static final String SAMPLE_EAN = "Sample EAN";
    public static final String SAMPLE_ITEMS = "Sample Items";
    public static final String SEARCH_COMPLETED_TIME_RAW = "Search completed time (raw)";
    public static final String SEARCH_CONVERSION = "Search Conversion";
    public static final String SEARCH_COUNT = "Search count";
    public static final String SEARCH_TOTAL_RESULTS_COUNT = "Total Results Count";
    public static final String SHOW_SAMPLES = "Show Samples";
    public static final String SHOW_SHELVED = "Show Shelved";
    public static final String SIDELOADED_ITEMS = "Sideloaded items";
    public static final String SUCCESS = "Success";
    public static final String SYNC_DATE = "Sync Date";
    public static final String SYNC_TYPE = "SyncType";
    public static final String SYNC_UPGRADE_DATE = "Sync Upgrade Date";
    public static final String TITLE = "Title";
    public static final String TOTAL_ITEMS = "Total items";
    public static final String TUTORIAL_NAME = "Tutorial name";
    public static final String UGC_LOC = "UGC LOC";
    public static final String UGC_PG = "UGC PG";
    public static final String UNREAD_ONLY = "Unread only";
    static final String VALUE_SIGNUP = "SIGNUP";
    public static final String VOICE_SEARCH = "Voice Search";
    /**
     * Entries equal the texts of TIME_ON_SCREEN, STRIKE_THROUGH_PRICE and CANCEL_SUBSCRIPTION,
     * repeated as literals.
     */
    static final String PRODUCT_DETAIL_PARAMS_TO_FILTER[] = {"Time on screen (raw)", "Strikethrough price",
            "Cancel Subscription"};
    /**
     * Entries equal the texts of STORE_COUNTRY, SYNC_MIN_ELAPSED, SYNC_UPGRADE_MIN_ELAPSED and
     * BACKGROUND_RESTRICTION_ENABLED, repeated as literals.
     */
    static final String SEND_FEEDBACK_PARAMS_TO_FILTER[] = {"Store Country", "Sync (minutes elapsed)",
            "Sync Upgrade (minutes elapsed)", "Background Restriction Enabled"};

    /**
     * The count is divided by the total in float and scaled by 100, and the cast to long truncates
     * toward zero instead of rounding. For example, 2 of 3 gives 66.66… and returns "66". A total
     * of zero gives Infinity for a positive count, which casts to Long.MAX_VALUE, and gives NaN
     * for a zero count, which casts to 0 and returns "0".
     */
    static String calculateRatio(int count, int total) {
        return String.valueOf((long) ((float) count / total * 100.0F));
    }

    /**
     * Returns the range among the sorted {@code steps} that holds {@code value},
     * e.g. "less than 5", "5-9", "10" or "20 and above".
     */
    static String createRangedAttribute(int value, int[] steps) {
        // A null or empty steps array is rejected up front because the bucketing below reads
        // steps[0] and the last element.
        if (steps == null) {
            throw new IllegalArgumentException("steps cannot be null");
        }
        if (steps.length == 0) {
            throw new IllegalArgumentException("steps length must be greater than 0");
        }
        String range;
        // Values below the first step get an open-ended lower bucket. With steps {5, 10, 20}, the
        // value 3 gives "less than 5".
        if (value < steps[0]) {
            range = "less than " + steps[0];
        } else if (value >= steps[steps.length - 1]) {
            range = steps[steps.length - 1] + " and above";
        } else {
            // Arrays.binarySearch requires steps in ascending order and gives undefined results
            // otherwise. Here the value is known to lie between the first and the last step.
            int index = Arrays.binarySearch(steps, value);
            // For a miss, binarySearch returns -(insertionPoint) - 1. The step just below the
            // value sits at insertionPoint - 1, which equals -index - 2. For {5, 10, 20} and value
            // 7, the result is -2, which maps to index 0 (step 5).
            if (index < 0) {
                // not an exact step: take the step just below the value
                index = -index - 2;
            }
            int lower = steps[index];
            // Since the value is below the last step, index is at most length - 2, so next always
            // addresses a valid element.
            int next = index + 1;
            // A bucket holding a single integer prints just that number; otherwise it prints
            // "lower-(nextStep - 1)". With {5, 10, 20}, the value 7 gives "5-9" and the value 10
            // gives "10-19". With {5, 6, 10}, the value 5 gives "5".
            range = lower == steps[next] - 1 ? Integer.toString(lower) : steps[index] + "-" + (steps[next] - 1);
        }
        return range;
    }

    /**
     * Returns the input unchanged when it already names a ScreenType, otherwise maps known fully
     * qualified class names to screen names. Labels it does not recognise become the deep-link
     * screen name.
     */
    public static String getActivity2ScreenName(String name) {
        if (name == null) {
            // A null check has to come first because a switch on a null String throws
            // NullPointerException.
            return "NA";
        }
        if (AnalyticsTypes.ScreenType.contains(name)) {
            return name;
        }
        // String switch labels match with equals, so matching is exact and case-sensitive, and a
        // class name with any other package or spelling falls to the default branch.
        switch (name) {
            case "com.lorvoro.home.widget.LaunchProductWrapperActivity":
            case "com.lorvoro.lib.library.ShortcutActivity":
                name = AnalyticsTypes.ScreenType.LAUNCHER.getName();
                break;
            // The two search labels break without reassignment, so they are returned as given
            // rather than being turned into the deep-link name.
            case "SEARCH":
            case "SEARCH RESULTS":
                break;
            case "com.lorvoro.lib.settings.ResultsFragment":
            case "com.lorvoro.lib.settings.AudiobookSettingsFragment":
            case "com.lorvoro.lib.settings.AudiobookSubscriptionConfirmationActivity":
            case "com.lorvoro.lib.settings.AudiobookChangeSubscriptionFragment":
                name = AnalyticsTypes.ScreenType.SETTINGS_AUDIOBOOK.getName();
                break;
            case "com.lorvoro.lib.library.v4.LibraryProductHandler":
            case "com.lorvoro.lib.library.v4.OnProductItemClickListener":
                name = AnalyticsTypes.ScreenType.LIBRARY_ALL_TITLES.getName();
                break;
            case "com.lorvoro.lib.shop.productdetails.AudiobooksProductDetailsErrorDialogActivity":
            case "com.lorvoro.lib.shop.productdetails.LcdProductDetailsActivity":
                name = AnalyticsTypes.ScreenType.PRODUCT_DETAIL.getName();
                break;
            case "com.lorvoro.home.widget.shortcut.OpenRecentBookActivity":
                name = AnalyticsTypes.ScreenType.CURRENT_READ.getName();
                break;
            case "com.lorvoro.lib.library.MainActivity":
                // The result depends on the mTabSelected value held by AnalyticsManager's
                // library-viewed data at the moment of the call. The same input can therefore map
                // to different screens over time.
                name = AnalyticsManager.getLibraryViewedData().mTabSelected;
                break;
            default:
                // Any name not matched above, including any unknown activity, is reported as the
                // deep-link screen.
                name = AnalyticsTypes.ScreenType.DEEP_LINK.getName();
                break;
        }
        return name;
    }
}
