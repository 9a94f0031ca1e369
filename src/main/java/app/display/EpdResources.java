package app.display;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class EpdResources {
    public static final int epd_divider = 0x7f08007a;
    public static final int epd_edittext = 0x7f08007b;
    public static final int popover_tip_arrow_down = 0x7f0800ef;
    public static final int popover_tip_arrow_left = 0x7f0800f0;
    public static final int popover_tip_arrow_right = 0x7f0800f1;
    public static final int popover_tip_arrow_up = 0x7f0800f2;
    public static final int popover_tip_bg = 0x7f0800f3;
    public static final int popup_background = 0x7f0800f9;
    public static final int spinner_2px_line_bg = 0x7f080117;
}
