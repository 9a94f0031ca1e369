package readerlib;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Strings {
    public static final int annotation_added = 0x7f1100da;
    public static final int annotation_hiding = 0x7f1100db;
    public static final int content_descriptor_navigation_up = 0x7f1102f3;
    public static final int error_open_book_title = 0x7f1104ba;
    public static final int helper = 0x7f110598;
}
