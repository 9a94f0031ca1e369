package resources;

/** Ids of the dimen resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DimenIds {
    public static final int bookmark_size = 0x7f0700ad;
    public static final int zoom_view_button_horizontal_margin = 0x7f0706a2;
    public static final int zoom_view_button_parent_horizontal_padding = 0x7f0706a3;
    public static final int zoomview_tip_buuble_padding_top = 0x7f0706a4;
}
