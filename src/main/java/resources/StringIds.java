/*
 * Holds seventeen string resource ids as compile-time constants, listed alphabetically, with
 * values that rise in the same order. Java copies such constants into their callers at compile
 * time, so a changed number reaches a caller only when that caller is rebuilt.
 */
package resources;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class StringIds {
    public static final int article_swipe_tip = 0x7f110114;
    public static final int comic_view_label = 0x7f1102cb;
    public static final int cover = 0x7f1102fe;
    public static final int error_decrypted_cannot_be_opened = 0x7f110486;
    public static final int error_format_unsupported_message = 0x7f110499;
    /**
     * Same number as error_open_book_title in readerlib.Strings.
     */
    public static final int error_open_book_title = 0x7f1104ba;
    public static final int error_redownload_book = 0x7f1104bf;
    /**
     * Same number as helper in readerlib.Strings.
     */
    public static final int helper = 0x7f110598;
    public static final int page_num_prefix = 0x7f110800;
    public static final int pure_reading_tip = 0x7f110908;
    public static final int remove_all_bookmarks_conf_text = 0x7f11098a;
    public static final int remove_all_button_lable = 0x7f11098c;
    public static final int right_to_left_tip = 0x7f1109d0;
    public static final int themes_title = 0x7f110b64;
    public static final int unable_to_open_book = 0x7f110bbe;
    public static final int zoom_view_label = 0x7f110c2e;
    public static final int zoom_view_tip = 0x7f110c33;
}
