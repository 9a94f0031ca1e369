/*
 * Holds drawable ids, all starting with 0x7f08, for calls such as setImageResource and
 * setBackgroundResource. The popover and bubble entries form families named by side or position.
 */
package app.resources6;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableIds {
    public static final int article_button = 0x7f080003;
    /**
     * The eight bubble_ drawables cover four corners and four middles, on consecutive ids
     * 0x7f080059 to 0x7f080060.
     */
    public static final int bubble_bottom_left = 0x7f080059;
    public static final int bubble_bottom_right = 0x7f08005a;
    public static final int bubble_middle_down = 0x7f08005b;
    public static final int bubble_middle_left = 0x7f08005c;
    public static final int bubble_middle_right = 0x7f08005d;
    public static final int bubble_middle_top = 0x7f08005e;
    public static final int bubble_top_left = 0x7f08005f;
    public static final int bubble_top_right = 0x7f080060;
    public static final int hotspot_animation = 0x7f080087;
    /**
     * The error, main and tip popover styles each have four arrows (down, left, right and up) and
     * one background, fifteen ids in all. Main's background at 0x7f0800ee sits apart from its
     * arrows at 0x7f0800e5 to 0x7f0800e8.
     */
    public static final int popover_error_arrow_down = 0x7f0800df;
    public static final int popover_error_arrow_left = 0x7f0800e0;
    public static final int popover_error_arrow_right = 0x7f0800e1;
    public static final int popover_error_arrow_up = 0x7f0800e2;
    public static final int popover_error_bg = 0x7f0800e3;
    public static final int popover_main_arrow_down = 0x7f0800e5;
    public static final int popover_main_arrow_left = 0x7f0800e6;
    public static final int popover_main_arrow_right = 0x7f0800e7;
    public static final int popover_main_arrow_up = 0x7f0800e8;
    public static final int popover_main_bg = 0x7f0800ee;
    public static final int popover_tip_arrow_down = 0x7f0800ef;
    public static final int popover_tip_arrow_left = 0x7f0800f0;
    public static final int popover_tip_arrow_right = 0x7f0800f1;
    public static final int popover_tip_arrow_up = 0x7f0800f2;
    public static final int popover_tip_bg = 0x7f0800f3;
    public static final int seekbar_progress_style = 0x7f08010d;
    public static final int seekbar_thumb = 0x7f08010e;
    public static final int spread_left = 0x7f08011a;
    public static final int spread_right = 0x7f08011b;
    /**
     * A drawable id, not the colour app.resources5.ColorRes.transparent (0x7f06008c); the two
     * share only a name.
     */
    public static final int transparent = 0x7f080127;
}
