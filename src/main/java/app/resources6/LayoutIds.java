package app.resources6;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutIds {
    public static final int drp_oobe = 0x7f0c0064;
    public static final int drp_table_of_content = 0x7f0c0065;
    public static final int drp_toc_popup = 0x7f0c0066;
    public static final int hotspot = 0x7f0c008f;
    public static final int main_activity = 0x7f0c00bf;
    public static final int popover = 0x7f0c00e6;
    public static final int popover_textview_dark = 0x7f0c00e9;
    public static final int popover_textview_light = 0x7f0c00ea;
    public static final int product_view = 0x7f0c0104;
    public static final int select_article = 0x7f0c0161;
    public static final int select_article_list_item = 0x7f0c0162;
    public static final int spread_view = 0x7f0c0179;
    public static final int text_settings = 0x7f0c018c;
}
