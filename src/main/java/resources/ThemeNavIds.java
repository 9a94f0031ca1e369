package resources;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ThemeNavIds {
    public static final int bn_theme_butter_nav = 0x7f06000f;
    public static final int bn_theme_dark_nav = 0x7f060010;
    public static final int bn_theme_evening_nav = 0x7f060011;
    public static final int bn_theme_gray_nav = 0x7f060012;
    public static final int bn_theme_lightgray_nav = 0x7f060013;
    public static final int bn_theme_sepia_nav = 0x7f060014;
    public static final int bn_theme_white_nav = 0x7f060015;
}
