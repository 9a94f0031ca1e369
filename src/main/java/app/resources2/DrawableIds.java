package app.resources2;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableIds {
    public static final int font_size_indicator_active = 0x7f080081;
    public static final int font_size_indicator_inactive = 0x7f080082;
    public static final int loading_icon = 0x7f0800ce;
}
