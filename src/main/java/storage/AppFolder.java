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

    /** Samples, under the app's main file path. */
    public static final String SAMPLES_DIR = "/samples/";

    /** Where the store's downloads go on shared storage, one folder per product type below it. */
    public static final String DOWNLOADS_DIR = "B&N Downloads";
    /** The store's books on shared storage. */
    public static final String BOOKS_DIR = DOWNLOADS_DIR;
    /** The user's own shelves on shared storage: a file's folder gives its product type. */
    public static final String MY_BOOKS_DIR = "My Files/Books";
    public static final String MY_MAGAZINES_DIR = "My Files/Magazines";
    public static final String MY_NEWSPAPERS_DIR = "My Files/Newspapers";
    public static final String MY_DOCUMENTS_DIR = "My Files/Documents";
    public static final String MY_VIDEOS_DIR = "My Files/Videos";

    /** The public folders made on each storage (see init); empty until init runs. */
    public static String[] publicDirs = new String[0];

    private AppFolder() {
    }

    /** Fills publicDirs: the store's downloads folder and the user's own shelves. */
    public static void init() {
        publicDirs = new String[]{DOWNLOADS_DIR, MY_BOOKS_DIR, MY_MAGAZINES_DIR, MY_NEWSPAPERS_DIR,
                MY_DOCUMENTS_DIR, MY_VIDEOS_DIR};
    }

    /** The app's folder on shared storage. */
    public static String getName() {
        return "NOOK";
    }
}
