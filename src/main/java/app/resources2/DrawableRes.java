package app.resources2;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableRes {
    public static final int cnp_listitem_bkg_color = 0x7f080063;
    public static final int color_pick_icon = 0x7f080065;
    public static final int reader_oobe_swipe_left = 0x7f080100;
    public static final int reader_oobe_swipe_right = 0x7f080101;
    public static final int reader_theme_dialog_down_arrow = 0x7f080105;
    public static final int reader_theme_dialog_up_arrow = 0x7f080106;
}
