package app.reader2;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutIds {
    public static final int curl_view_pager = 0x7f0c004d;
    public static final int record_select = 0x7f0c013f;
    public static final int record_select_main = 0x7f0c0140;
}
