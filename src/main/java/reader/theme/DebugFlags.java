package reader.theme;

import debug.DebugConfig;

/**
 * The reader's debug switches and the small enums its classes share. The switches mirror
 * {@link DebugConfig}, which the app sets at start before any reader class is loaded.
 */
public final class DebugFlags {

    public static boolean enabled = DebugConfig.enabled;
    public static boolean DEBUG = DebugConfig.DEBUG;
    public static boolean ENABLED = DebugConfig.ENABLED;
    public static boolean debug = DebugConfig.debug;
    public static boolean debugEnabled = DebugConfig.debugEnabled;
    public static boolean verbose = DebugConfig.debug;
    public static boolean isDebugLog = DebugConfig.LOGD;
    public static boolean logEnabled = DebugConfig.LOGD;
    public static boolean ENABLE_LOGGING = DebugConfig.LOGD;
    public static boolean CNP_LOGD = DebugConfig.LOGD;

    /** Menu types of the contents panel's item pop-over. */
    public static final int BOOKMARK = 0;
    public static final int ANNOTATION = 1;
    public static final int ANNOTATION_NO_EDIT = 2;

    /** Where a book came from; its ordinal is stored as the "bookdna" column. */
    public enum BookType {
        LOCKER_BOOK, SIDELOADED_BOOK, DEFERRED_BOOK, INSTORE_BOOK
    }

    /** How pages are turned. */
    public enum ZoomState {
        NAVIGATION_TAP_MODE, NAVIGATION_SLIDE_MODE, NAVIGATION_CURL_MODE
    }

    /** The kind of content the reader screen shows. */
    public enum DisplayMode {
        READER_TYPE_RMSDK_BOOK, READER_TYPE_RMSDK_NEWSPAPER
    }

    /** The engine's cursor types, by ordinal: 0 is the plain arrow, over no link. */
    public enum CursorType {
        CT_ARROW, CT_POINTER
    }

    private DebugFlags() {
    }
}
