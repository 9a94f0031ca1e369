/*
 * Holds a second set of layout ids. popover, popover_textview_dark and popover_textview_light
 * carry the same numbers as in app.resources6.LayoutIds, so either class inflates the same layout
 * for them, and a number changed in one place must change in both.
 */
package app.resources5;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutRes2 {
    public static final int bottom_bar_layout = 0x7f0c002e;
    public static final int boundingbox = 0x7f0c002f;
    public static final int button_bar = 0x7f0c0031;
    public static final int char_fast_scroll_bar = 0x7f0c0035;
    public static final int contextual_menu = 0x7f0c0048;
    public static final int contextual_menu_item = 0x7f0c0049;
    public static final int extract_dialog = 0x7f0c006f;
    public static final int inbox_message = 0x7f0c0091;
    public static final int info_button_layout = 0x7f0c0093;
    public static final int library_contextual_menu = 0x7f0c00a4;
    public static final int library_contextual_menu_item = 0x7f0c00a5;
    public static final int libv3_empty_state = 0x7f0c00b6;
    public static final int list_textview = 0x7f0c00ba;
    public static final int message = 0x7f0c00c5;
    public static final int popover = 0x7f0c00e6;
    public static final int popover_textview_dark = 0x7f0c00e9;
    public static final int popover_textview_light = 0x7f0c00ea;
    /**
     * popover_textview_v5 (0x7f0c00eb) has no counterpart in app.resources6.LayoutIds, which holds
     * only the dark and light variants.
     */
    public static final int popover_textview_v5 = 0x7f0c00eb;
    public static final int pv_checkbox = 0x7f0c0122;
    public static final int quote_of_the_day_edit_layout = 0x7f0c0124;
    public static final int quote_of_the_day_image_item = 0x7f0c0125;
    /**
     * The five quote_of_the_day layouts sit on consecutive ids 0x7f0c0124 to 0x7f0c0128. The edit
     * and image-item layouts come first, and the two split-screen variants follow this main
     * layout.
     */
    public static final int quote_of_the_day_layout = 0x7f0c0126;
    public static final int quote_of_the_day_layout_for_s_split_screen_landscape = 0x7f0c0127;
    public static final int quote_of_the_day_layout_for_s_split_screen_portrait = 0x7f0c0128;
    public static final int simple_list_item_radio_button = 0x7f0c0174;
    public static final int smulti_window_bottom_bar_layout = 0x7f0c0175;
    public static final int social_share = 0x7f0c0177;
    public static final int spinner_fullscreen_composite = 0x7f0c0178;
}
