/*
 * Gathers the fixed String values, marker annotations and the ScreenType enum used as analytics
 * values; AnalyticsReportService, for example, draws CELL, WIFI, OFF, YES, NO and NA from here.
 * Most members are plain constants whose exact spelling and case are the value sent, so "Google"
 * and the "google" inside a combined provider string are different values. The annotations declare
 * no elements and have source retention, so they leave nothing in the compiled class and do not
 * make the compiler check which String goes where. ScreenType adds a lookup by name and a
 * space-separated form of each name, and getAnalyticsKey applies the same underscore-to-space rule
 * to any key.
 */
package com.lorvoro.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnalyticsTypes {
    public static final String BN2 = "BN2";
    /**
     * Single providers are capitalized, but every combined value is a lowercase, comma-separated
     * list with no spaces. For example, BN_GOOGLE is "site,google", not "site,Google", so anything
     * matching these values must respect case.
     */
    public static final String BN = "site";
    public static final String APPLE = "Apple";
    public static final String FACEBOOK = "Facebook";
    public static final String GOOGLE = "Google";
    public static final String BN_APPLE = "site,apple";
    public static final String BN_FACEBOOK = "site,facebook";
    public static final String BN_GOOGLE = "site,google";
    public static final String BN_GOOGLE_FACEBOOK = "site,google,facebook";
    public static final String BN_FACEBOOK_APPLE = "site,facebook,apple";
    public static final String BN_GOOGLE_APPLE = "site,google,apple";
    /**
     * Pairs without the site provider follow the same lowercase, comma-joined form.
     */
    public static final String GOOGLE_APPLE = "google,apple";
    public static final String GOOGLE_FACEBOOK = "google,facebook";
    public static final String FACEBOOK_APPLE = "facebook,apple";
    /**
     * Error categories use mixed case with underscores, unlike the all-caps action codes further
     * down.
     */
    public static final String CLOUD_ERROR = "Cloud_Error";
    public static final String USER_ERROR = "User_Error";
    public static final String SYS_INITIATED_EXCEPTION = "System_Initiated_Exception";
    /**
     * These values hold spaces and no underscores, so getAnalyticsKey would return them unchanged.
     */
    public static final String ALL_LANGUAGES = "All Languages";
    public static final String ALL_TYPES = "All Types";
    /**
     * This CANCEL is the String "CANCEL". ScreenType.CANCEL is a separate enum constant with the
     * same name, and the two cannot be used in place of each other.
     */
    public static final String CANCEL = "CANCEL";
    public static final String NEW_SEARCH = "NEW_SEARCH";

    // Common
    public static final String NO = "No";
    /**
     * YES and NO are what getDownloadToSDCard in AnalyticsReportService returns when an external
     * storage path exists.
     */
    public static final String YES = "Yes";
    public static final String FREE = "Free";

    //Connect
    public static final String YOUR_NOOK_VIEWED = "Your NOOK Viewed";
    /**
     * These values are title-case phrases with spaces, sent exactly as written.
     */
    public static final String LIST_OF_LISTS_VIEWED = "List of Lists Viewed";
    public static final String NOT_OWNED = "Not Owned";
    public static final String OWNED = "Owned";
    public static final String DEPARTMENT_VIEWED = "Department Viewed";
    public static final String CREDIT_MODULE = "Credit Module";
    public static final String LIST_VIEWED = "List Viewed";

    //Library
    public static final String BOOKS = "Books";
    /**
     * Content-type labels are plural and title case. BOOK further down is the singular "Book", a
     * different value.
     */
    public static final String COMICS = "Comics";
    public static final String MAGAZINES = "Magazines";
    public static final String NEWSPAPERS = "Newspapers";
    public static final String AUDIOBOOKS = "Audiobooks";
    public static final String CATALOGS = "Catalogs";

    //Player
    @Retention(RetentionPolicy.SOURCE)
    public @interface FooterMode {}
    /**
     * The FooterMode annotation just above has no elements and source retention, so nothing ties
     * these Strings to it at compile time or at run time; any String is accepted where these are
     * passed.
     */
    public static final String BOOK_MODE = "BOOK";
    public static final String CHAPTER_MODE = "CHAPTER";
    public static final String NONE_MODE = "NONE";
    public static final String PAGE_MODE = "PAGE";

    //Event Attribute Keys
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {}
    /**
     * BOOK is "Book" while BOOK_MODE is "BOOK". They differ only in case, so swapping one for the
     * other sends a different value.
     */
    public static final String BOOK = "Book";
    public static final String CHAPTER = "Chapter";
    public static final String SLIDE = "Slide";


    //Format
    @Retention(RetentionPolicy.SOURCE)
    public @interface FormatType {}
    /**
     * EPUB and EPUB3 are separate values; a startsWith("EPUB") test would match both.
     */
    public static final String EPUB = "EPUB";
    public static final String EPUB3 = "EPUB3";
    public static final String PDF = "PDF";


    //UGC Type
    @Retention(RetentionPolicy.SOURCE)
    public @interface UGCType {}
    public static final String BOOKMARK = "BOOKMARK";
    public static final String HIGHLIGHTS = "HIGHLIGHTS";
    public static final String READOUTS = "READOUTS";
    public static final String ANNOTATION = "ANNOTATION";

    //Action Selected
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionSelected {}
    /**
     * All of these action codes are upper case with no spaces except ACTIVE_SHELF, the one
     * mixed-case phrase in this group.
     */
    public static final String ADD = "ADD";
    public static final String REMOVE = "REMOVE";
    public static final String EMAIL_SENT = "EMAIL_SENT";
    public static final String OPEN = "OPEN";
    public static final String SMOVE = "SMOVE";
    public static final String SMANAGE = "SMANAGE";
    public static final String SCREATE = "SCREATE";
    public static final String SRENAME = "SRENAME";
    public static final String SDELETE = "SDELETE";
    public static final String SIMOVE = "SIMOVE";
    public static final String PMANAGE = "PMANAGE";
    public static final String PCREATE = "PCREATE";
    public static final String PDELETE = "PDELETE";
    public static final String PRENAME = "PRENAME";
    public static final String ACTIVE_SHELF = "Active Shelf";
    public static final String ARRANGE = "ARRANGE";

    //Filter Method
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterMethod {}
    /**
     * Filter values are title-case words, not digits, so "One" and "Two" are the strings sent.
     */
    public static final String AUTO = "Auto";
    public static final String ONE = "One";
    public static final String TWO = "Two";

    //Language Method
    @Retention(RetentionPolicy.SOURCE)
    public @interface LanguageMethod {}
    /**
     * Language names are kept in alphabetical order and in title case, and are sent as the English
     * word.
     */
    public static final String DUTCH = "Dutch";
    public static final String ENGLISH = "English";
    public static final String FRENCH = "French";
    public static final String GERMAN = "German";
    public static final String ITALIAN = "Italian";
    public static final String PORTUGUESE = "Portuguese";
    public static final String RUSSIAN = "Russian";
    public static final String SPANISH = "Spanish";

    //Listening Type
    @Retention(RetentionPolicy.SOURCE)
    public @interface ListeningDeviceType {}
    /**
     * These device labels contain spaces and parentheses and are sent verbatim.
     */
    public static final String AUDIO_JACK = "AUDIO JACK";
    public static final String HEADPHONE_BT = "HEADPHONE (BT)";
    public static final String SPEAKER_BT = "SPEAKER (BT)";
    public static final String SPEAKER_INTERNAL = "SPEAKER (INTERNAL)";


    //Column Mode
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColumnMode {}
    /**
     * NONE is "None" while NONE_MODE is "NONE"; only the case differs.
     */
    public static final String NONE = "None";

    //Narrated Type
    @Retention(RetentionPolicy.SOURCE)
    public @interface NarratedState {}
    /**
     * OFF is what getAutoDownloadPrefValue in AnalyticsReportService returns when neither the
     * cellular nor the Wi-Fi toggle is set.
     */
    public static final String OFF = "OFF";

    //Volume Paging Used
    @Retention(RetentionPolicy.SOURCE)
    public @interface VolumePagingUsed {}
    /**
     * EXTERNAL and INTERNAL stand alone in upper case, whereas SPEAKER_INTERNAL carries "INTERNAL"
     * inside a longer label.
     */
    public static final String EXTERNAL = "EXTERNAL";
    public static final String INTERNAL = "INTERNAL";

    //Page Turn Effect
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageTurnEffect {}
    public static final String CURL = "Curl";


    //Module Type
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModuleType {}

    //Product Detail State
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductDetailState {}

    //Purchase Type
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseType {}
    public static final String PROMO = "PROMO";

    //Synced State
    public static final String NATIVE = "NATIVE";
    /**
     * NATIVE and CLOUD sit under a Synced State comment, while the SyncedState annotation itself
     * is declared near the end of the class.
     */
    public static final String CLOUD = "CLOUD";

    //Wish List Action
    public static final String HOME = "HOME";

    //LibraryModifiedAction
    public static final String ARCHIVE = "ARCHIVE";
    /**
     * ARCHIVE, UNARCHIVE and RESIZE sit under the LibraryModifiedAction comment, while that
     * annotation is declared at the end of the class.
     */
    public static final String UNARCHIVE = "UNARCHIVE";
    public static final String RESIZE = "RESIZE";

    //Tutorial
    public static final String READER_TUTORIAL = "READER_TUTORIAL";

    //Widget Type
    @Retention(RetentionPolicy.SOURCE)
    public @interface WidgetType {}
    /**
     * Holds 21 names. Element order fixes each name's index, so inserting a name in the middle
     * shifts every later index by one.
     */
    public static final String[] AVATAR_IMAGE_NAMES = {"DCHILD", "DADULT", "HAT", "PENGUIN", "CAT",
            "KETTLE", "MUG", "HAMBURGER", "GUITAR", "FOOTBALL", "CRAB", "BUTTERFLY",
            "TRUCK", "ROCKET", "POPSICLE", "BEAR", "SHARK", "DINOSAUR", "DOG", "SAXOPHONE",
            "SOCIAL"};

    //Widget Action
    @Retention(RetentionPolicy.SOURCE)
    public @interface WidgetAction {}

    //Widget Event
    @Retention(RetentionPolicy.SOURCE)
    public @interface WidgetEvent {}
    public static final String PAVATAR = "PAVATAR";

    //Customer Type
    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomerType {}
    public static final String DRP = "DRP";

    //Conflicting Identity Provider
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConflictingProvider {}

    //Identity Provider
    @Retention(RetentionPolicy.SOURCE)
    public @interface IdentityProvider {}

    //Forgot Password Status Type
    @Retention(RetentionPolicy.SOURCE)
    public @interface ForgotPasswordStatusType {}
    public static final String PASSWORD_RESET = "PASSWORD_RESET";

    //Status Type
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusType {}

    //Active Component
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActiveComponent {}
    public static final String DISCOVERY = "DISCOVERY";

    //Screen Type
    public enum ScreenType {
        /**
         * Constant order sets each ordinal, and values() in contains walks the constants in this
         * order. Names are matched exactly, so renaming a constant changes what contains accepts
         * and what getName returns.
         */
        PROFILE_SETTINGS, PROFILE_MESSAGES, PROFILE_ACCOUNT,
        SETTINGS_LIBRARY, SETTINGS_AUDIOBOOK, SETTINGS_FEEDBACK, SETTINGS_FEEDBACK_EMAIL, SETTINGS_ABOUT, SETTINGS_FAQ, SETTINGS_DICTIONARIES,
        LEGAL_SELECT, EPUB_READER_TOC, EPUB_READER_SEARCH, MAG_VISUAL_TOC, SIGNIN, LEGAL, OOBE, NEW_ACCOUNT, FORGOT_PASSWORD, RESET_PASSWORD,

        DRP_READER_SETTINGS, DRP_READER, EPUB_READER, EPUB_READER_SETTINGS,
        LIBRARY_ALL_TITLES, LIBRARY_SHELVES, LIBRARY_SHELVES_MANAGE, LIBRARY_RECENT,
        NEWSPAPER_READER, PRODUCT_DETAIL, YOUR_NOOK, BROWSE_HISTORY, CURRENT_READ,

        DEEP_LINK, LAUNCHER, EPUB3_READER,
        PROFILE_NEW, PROFILE_PROFILES, PROFILE_PROFILES_MANAGE, PROFILE_AVATAR, PROFILE_PARENTAL_CONTROLS, PROFILE_PASSCODE,

        SEARCH_SHOP, SEARCH_AUDIOBOOKS_SHOP, SEARCH_LIBRARY, SEARCH_RELATED,
        LIBRARY_FROM_SEARCH, WISHLIST_FROM_SEARCH, SHOP_FROM_SEARCH, AUDIOBOOKS_SHOP_FROM_SEARCH,

        WISHLIST, AUDIOBOOK_PLAYER, AUDIOBOOK_BOOKMARKS, AUDIOBOOK_CONTENTS, AUDIOBOOK_ADD_NOTE,
        COMPLETED_AUDIOBOOK, COMPLETED_BOOK, AUDIOBOOK_SUBSCRIPTION_SETTINGS,
        /**
         * CANCEL has no underscore, so getNameWithSpace returns "CANCEL" unchanged.
         */
        AUDIOBOOKS_FEATURES_AND_BENEFITS, AUDIOBOOKS_CONFIRMATION, SUBSCRIBE, UPGRADE, DOWNGRADE, CANCEL,
        WISHLIST_SEARCH;

        /**
         * A linear, case-sensitive scan over every constant. "WISHLIST" gives true, but "wishlist"
         * and "WISHLIST SEARCH" give false, and null gives false because equals(null) returns
         * false.
         */
        public static boolean contains(String screenType) {
            for (ScreenType name : ScreenType.values())
                if (name.name().equals(screenType))
                    return true;
            return false;
        }

        /**
         * Same as name(): the exact upper-case constant name with underscores, such as
         * "EPUB_READER_TOC".
         */
        public String getName(){
            return this.name();
        }

        /**
         * Replaces every underscore with a space, so EPUB_READER_TOC becomes "EPUB READER TOC".
         * replaceAll treats "_" as a regex, and that regex matches only a literal underscore.
         */
        public String getNameWithSpace(){ return this.name().replaceAll("_", " "); }
    }

    public static final String QUICK_READS_VIEWED = "Quick Reads Viewed";

    /**
     * Ten keys written with spaces and sentence case, already in the form getAnalyticsKey
     * produces.
     */
    public static final String[] CONTEXT_KEYS =
            {"Previous screen", "Shop section",
                    "List position", "List title",
                    "List EAN position", "List View All clicked",
                    "Promotion title", "Promotion position",
                    "Promotion selected", "Promotion EAN"};

    /**
     * Turns an underscore-separated key into words, so "List_position" becomes "List position". A
     * null key throws NullPointerException because replaceAll is called on it.
     */
    public static String getAnalyticsKey(String key) {
        return key.replaceAll("_"," ");
    }

    /**
     * NA is also what getDownloadToSDCard reports when the device has no external storage path.
     */
    public static final String NA = "NA";
    public static final String ABANDONED = "ABANDONED";
    /**
     * CANCELLED and COMPLETED are title case while STARTED, ERROR and SUCCESS are upper case; each
     * value is sent with the case shown.
     */
    public static final String CANCELLED = "Cancelled";
    public static final String STARTED = "STARTED";
    public static final String ERROR = "ERROR";
    public static final String SUCCESS = "SUCCESS";
    public static final String OPEN_PRODUCT = "OPEN_PRODUCT";
    public static final String MARK_READ = "MARK_READ";
    public static final String MARK_UNREAD = "MARK_UNREAD";
    public static final String TOGGLE = "TOGGLE";
    public static final String COMPLETED = "Completed";
    public static final String APPS = "APPS";
    public static final String APP_CLOSE = "APP_CLOSE";
    public static final String CHROME_CAST = "CHROMECAST";
    /**
     * CELL and WIFI are the two non-OFF results of getAutoDownloadPrefValue, with CELL chosen
     * whenever the cellular toggle is set.
     */
    public static final String CELL = "CELL";
    public static final String WIFI = "WIFI";
    public static final String VIEW_LIST = "VIEW_LIST";
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String VIEW_ITEM = "VIEW_ITEM";
    public static final String DISOWN = "DISOWN";
    public static final String READER = "READER";
    public static final String PURCHASE_REMOTE = "PURCHASE_REMOTE";
    public static final String DEMO = "DEMO";
    public static final String PURCHASE_LOCAL = "PURCHASE_LOCAL";
    public static final String LIBRARY = "LIBRARY";
    public static final String FAILED = "FAILED";
    public static final String SEARCH = "SEARCH";
    public static final String VIEW_DETAILS = "VIEW_DETAILS";
    /**
     * LAUNCHER and CURRENT_READ equal the names of ScreenType constants, so
     * ScreenType.contains(LAUNCHER) is true.
     */
    public static final String LAUNCHER = "LAUNCHER";
    public static final String LIBRARY_TUTORIAL = "LIBRARY_TUTORIAL";
    public static final String CURRENT_READ = "CURRENT_READ";
    public static final String DISABLED = "Disabled";

    public static final String BROWSER_COMPLETE = "BROWSER COMPLETE";
    public static final String BROWSER_INCOMPLETE = "BROWSER INCOMPLETE";
    /**
     * Its value is "AUDIOBOOK", so ScreenType.contains(AUDIOBOOK_PLAYER) is false even though
     * ScreenType has a constant named AUDIOBOOK_PLAYER.
     */
    public static final String AUDIOBOOK_PLAYER = "AUDIOBOOK";
    public static final String REGISTERED = "REGISTERED";
    public static final String UNREGISTERED = "UNREGISTERED";
    public static final String ANDROID_AUTO = "ANDROID_AUTO";
    public static final String SHORTCUT = "SHORTCUT";
    public static final String LRP = "LRP";
    public static final String PDP = "PDP";
    public static final String PROFILE = "PROFILE";
    public static final String PROFILES = "PROFILES";
    /**
     * SAMPLE is the title-case "Sample", unlike most single-word values in this block.
     */
    public static final String SAMPLE = "Sample";
    public static final String SETTINGS = "SETTINGS";
    public static final String SHOP = "SHOP";
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Declared final static rather than static final; the modifier order makes no difference to
     * the constant.
     */
    public final static String INCORRECT_ANSWER = "INCORRECT_ANSWER";

    //Price mismatch purchase status
    @Retention(RetentionPolicy.SOURCE)
    public @interface PriceMismatchPurchaseStatus {}

    //Synced State
    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncedState {}

    //Wish list action
    @Retention(RetentionPolicy.SOURCE)
    public @interface WishListAction {}

    //LibraryModifiedAction
    @Retention(RetentionPolicy.SOURCE)
    public @interface LibraryModifiedAction {}

    //Tutorial
    @Retention(RetentionPolicy.SOURCE)
    public @interface Tutorial {}
}
