package storage;

/**
 * The app's folder names. The folders under the app's main file path start and end with a slash,
 * so they join straight onto that path.
 */
public final class AppFolder {
    /** Books that came with the app. */
    public static final String BUNDLED_FOLDER = "/bundled/";
    /** Books put on the device before first use. */
    public static final String PRELOADED_FOLDER = "/preloaded/";
    /** Copies of files the user added. */
    public static final String SIDELOAD_FOLDER = "/sideload/";
    /** Files the app shows but that are not the user's own books, such as guides. */
    public static final String SPECIAL_FOLDER = "/special/";
    /** Downloads waiting to be fetched, relative to the app's files. */
    public static final String DEFERRED_DOWNLOAD_PATH = "/deferred/";

    private AppFolder() {
    }

    /** The app's folder on shared storage. */
    public static String getName() {
        return "NOOK";
    }
}
