/*
 * Holds color ids as plain ints for lookups such as ContextCompat.getColor. The fields carry no
 * resource type, so passing one to a lookup of another kind still compiles, and Android only
 * checks the id when the lookup runs.
 */
package app.resources5;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ColorRes {
    /**
     * Every id here starts with 0x7f06. In Android's 0xPPTTEEEE id layout that is the app package
     * 0x7f and one type byte, and the low 16 bits number the entry, as 0x0008 does for this first
     * one.
     */
    public static final int barnesnoble_blue = 0x7f060008;
    public static final int bn_btn_textcolor_audio_sample = 0x7f06000b;
    public static final int bn_btn_textcolor_primary = 0x7f06000c;
    public static final int bn_btn_textcolor_sample = 0x7f06000d;
    public static final int dim_background = 0x7f060038;
    public static final int menu_item_divider = 0x7f060044;
    public static final int menu_item_divider_for_epd = 0x7f060045;
    public static final int nook_actionbar_title_color = 0x7f060047;
    public static final int nook_actionbar_title_with_back_key_color = 0x7f060048;
    public static final int nook_v5_copy_color = 0x7f060049;
    public static final int nook_v5_primary_color = 0x7f06004c;
    public static final int nook_v5_primary_color_2 = 0x7f06004e;
    public static final int nook_v5_secondary_status_color = 0x7f060054;
    public static final int pv_grid_shop_label_default_text_color = 0x7f060067;
    public static final int pv_grid_shop_locker_info_label_text_color = 0x7f060068;
    /**
     * The quote colours come in four sets, blue, green, red and yellow. Each set has a background,
     * a light background and a text colour, on twelve consecutive ids from 0x7f060069 to
     * 0x7f060074.
     */
    public static final int quote_blue_background_color = 0x7f060069;
    public static final int quote_blue_background_light_color = 0x7f06006a;
    public static final int quote_blue_text_color = 0x7f06006b;
    public static final int quote_green_background_color = 0x7f06006c;
    public static final int quote_green_background_light_color = 0x7f06006d;
    public static final int quote_green_text_color = 0x7f06006e;
    public static final int quote_red_background_color = 0x7f06006f;
    public static final int quote_red_background_light_color = 0x7f060070;
    public static final int quote_red_text_color = 0x7f060071;
    public static final int quote_yellow_background_color = 0x7f060072;
    public static final int quote_yellow_background_light_color = 0x7f060073;
    public static final int quote_yellow_text_color = 0x7f060074;
    public static final int semi_tranparent_black = 0x7f060077;
    public static final int solid_black = 0x7f06007a;
    public static final int solid_red = 0x7f06007b;
    public static final int solid_white = 0x7f06007c;
    public static final int status_bar_color = 0x7f06007d;
    public static final int status_bar_secondary_color = 0x7f06007e;
    public static final int sub_action_bar_color = 0x7f06007f;
    public static final int toast_bg_color = 0x7f06008a;
    public static final int toast_text_color = 0x7f06008b;
    /**
     * A colour id, distinct from app.resources6.DrawableIds.transparent (0x7f080127), a drawable
     * that only shares the name; the two are not interchangeable.
     */
    public static final int transparent = 0x7f06008c;
    public static final int waikawa_grey = 0x7f060090;
}
