/*
 * Holds one compile-time int constant per layout resource, so layouts can be inflated by a fixed
 * id. Each is a constant variable, so the compiler copies its value into every caller, and callers
 * must be recompiled when a number changes.
 */
package app.resources2;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutRes2 {
    /**
     * Names and numbers ascend together down the list: action_menu_list_item is 0x7f0c0001 and
     * brightness_dialog_view is 0x7f0c0030. An entry out of that order is a quick sign of a
     * miscopied number.
     */
    public static final int action_menu_list_item = 0x7f0c0001;
    public static final int brightness_dialog_view = 0x7f0c0030;
    /**
     * These are two layouts with consecutive ids, 0x7f0c0036 and 0x7f0c0037. Swapping the
     * constants inflates the other layout.
     */
    public static final int cnp_bookmarks_listitem = 0x7f0c0036;
    public static final int cnp_bookmarks_listitem_with_thumbnail = 0x7f0c0037;
    public static final int cnp_bookmarks_tab = 0x7f0c0038;
    public static final int cnp_contents_listitem = 0x7f0c0039;
    public static final int cnp_contents_listitem_extended = 0x7f0c003a;
    public static final int cnp_contents_listitem_extended_highlight = 0x7f0c003b;
    public static final int cnp_contents_tab = 0x7f0c003c;
    public static final int cnp_lookupwords_listitem = 0x7f0c003d;
    public static final int cnp_lookupwords_tab = 0x7f0c003e;
    public static final int cnp_navbar_layout = 0x7f0c003f;
    public static final int cnp_notes_listitem = 0x7f0c0040;
    public static final int cnp_notes_tab = 0x7f0c0041;
    public static final int color_item_layout = 0x7f0c0043;
    public static final int color_palette_layout = 0x7f0c0044;
    public static final int common_conf_dialog = 0x7f0c0045;
    public static final int custom_color_layout = 0x7f0c0053;
    public static final int dictionary_select_list_item = 0x7f0c005a;
    public static final int font_size_indicator = 0x7f0c007d;
    public static final int goto_page_layout = 0x7f0c0087;
    public static final int lookup_actionbar = 0x7f0c00bc;
    public static final int lookup_full_layout = 0x7f0c00bd;
    public static final int mini_lookup_layout = 0x7f0c00c6;
    public static final int preview_layout = 0x7f0c00ee;
    /**
     * Layout ids in these classes share one numbering and no number is repeated. reader_oobe_view
     * in app.resources3.LayoutRes2 takes the next number, 0x7f0c0134, so a new id must not reuse
     * one already taken.
     */
    public static final int reader_oobe_center_layout = 0x7f0c0131;
    public static final int reader_oobe_layout = 0x7f0c0132;
    public static final int reader_oobe_rtl_tips_layout = 0x7f0c0133;
    /**
     * The four textsettings ids run without a gap from 0x7f0c018d to 0x7f0c0190. They lead
     * straight into theme_editor_layout at 0x7f0c0191.
     */
    public static final int textsettings_justification = 0x7f0c018d;
    public static final int textsettings_line_spacings = 0x7f0c018e;
    public static final int textsettings_margins = 0x7f0c018f;
    public static final int textsettings_view = 0x7f0c0190;
    public static final int theme_editor_layout = 0x7f0c0191;
    public static final int theme_item_editor_layout = 0x7f0c0192;
    public static final int toc_page_center = 0x7f0c0194;
    public static final int toc_page_left = 0x7f0c0195;
    public static final int toc_page_right = 0x7f0c0196;
    public static final int user_credentials_layout = 0x7f0c01a6;
    public static final int view_note_layout = 0x7f0c01ac;
}
