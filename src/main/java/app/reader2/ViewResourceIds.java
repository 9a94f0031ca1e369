package app.reader2;

/** Ids of the id resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ViewResourceIds {
    public static final int checkbox = 0x7f0901c9;
    public static final int count = 0x7f090254;
    public static final int has_record = 0x7f0903f0;
    public static final int has_record2 = 0x7f0903f1;
    public static final int left_parent = 0x7f0904fa;
    public static final int main_parent = 0x7f090550;
    public static final int name = 0x7f0905d6;
    public static final int profile_avatar = 0x7f0906b8;
    public static final int right_parent = 0x7f090779;
    public static final int spread_page1_txt = 0x7f09084b;
    public static final int spread_page2_txt = 0x7f09084c;
    public static final int spread_page_1 = 0x7f09084d;
    public static final int spread_page_2 = 0x7f09084e;
}
