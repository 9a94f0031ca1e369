package folders;

/**
 * The download folder of each product type that has one (1 books, 2 magazines, 3 newspapers,
 * 8 audiobooks), under the app's downloads folder.
 */
public final class AppFolder {
    public static final String type1Folder = "Books";
    public static final String type2Folder = "Magazines";
    public static final String type3Folder = "Newspapers";
    public static final String type8Folder = "Audiobooks";

    private AppFolder() {
    }
}
