/*
 * Holds one compile-time int constant per color resource. Each value is a resource id, not an ARGB
 * colour: it must be resolved through the app's Resources, for example Context.getColor, before it
 * is painted. Callers hold copies of the values, so a changed number needs them recompiled.
 */
package app.resources4;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ColorRes {
    public static final int background_color = 0x7f060000;
    public static final int barnesnoble_blue = 0x7f060008;
    /**
     * black and solid_black are separate resources with their own ids, 0x7f06000a and 0x7f06007a,
     * as are white and solid_white.
     */
    public static final int black = 0x7f06000a;
    public static final int bn_btn_textcolor_secondary = 0x7f06000e;
    public static final int borderColor = 0x7f060016;
    public static final int color_login_background = 0x7f060018;
    public static final int color_text_focus = 0x7f060019;
    public static final int credit_summary_credit_date_primary = 0x7f06001b;
    public static final int credit_summary_credit_date_secondary = 0x7f06001c;
    public static final int dictionary_link = 0x7f060037;
    public static final int download_circle_color = 0x7f060039;
    public static final int download_progress_text = 0x7f06003a;
    /**
     * half_transparent_white at 0x7f06003e comes right after epub3_reader_background at 0x7f06003d
     * in app.reader2.ReaderColors.
     */
    public static final int half_transparent_white = 0x7f06003e;
    /**
     * app.resources2.ColorIds holds this same name and number, and it shares solid_black the same
     * way. A change to either must be made in both classes.
     */
    public static final int highlight_color = 0x7f06003f;
    public static final int library_recent_purchased_background_color = 0x7f060040;
    public static final int library_recent_read_background_color = 0x7f060041;
    public static final int mid_grey = 0x7f060046;
    public static final int nook_v5_copy_color = 0x7f060049;
    public static final int nook_v5_copy_color_25 = 0x7f06004a;
    /**
     * This is a color id. app.resources3.BackgroundIds holds a drawable of the same name at
     * 0x7f0800d9, and the two are not interchangeable.
     */
    public static final int nook_v5_primary_color = 0x7f06004c;
    public static final int nook_v5_primary_color_13 = 0x7f06004d;
    public static final int nook_v5_primary_color_5 = 0x7f06004f;
    public static final int nook_v5_primary_color_mode = 0x7f060050;
    public static final int nook_v5_primary_color_press = 0x7f060051;
    public static final int nook_v5_secondary_color = 0x7f060052;
    public static final int nook_v5_secondary_color_2 = 0x7f060053;
    public static final int pdp_detail_info_layout_background_color = 0x7f060060;
    public static final int product_details_background = 0x7f060065;
    public static final int search_bar_hint_color = 0x7f060076;
    public static final int shelves_grid_item_count_solid = 0x7f060078;
    public static final int shelves_grid_item_count_stroke = 0x7f060079;
    public static final int solid_black = 0x7f06007a;
    public static final int solid_white = 0x7f06007c;
    public static final int status_bar_color = 0x7f06007d;
    public static final int suggestion_text = 0x7f060080;
    public static final int text_color_paper_link = 0x7f060081;
    public static final int transparent = 0x7f06008c;
    public static final int tutorial_tab_bg_color_1 = 0x7f06008d;
    public static final int tutorial_tab_text_color = 0x7f06008e;
    public static final int tutorial_tab_text_color_focus = 0x7f06008f;
    public static final int waikawa_grey = 0x7f060090;
    public static final int white = 0x7f060091;
    public static final int ynt_section_subtitle_color = 0x7f060093;
}
