package app.resources3;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class BackgroundIds {
    public static final int bright_foreground_disabled_material_dark = 0x7f080057;
    public static final int nook_v5_primary_color = 0x7f0800d9;
    public static final int reader_settings_default = 0x7f080102;
    public static final int solid_black = 0x7f080115;
    public static final int solid_white = 0x7f080116;
}
