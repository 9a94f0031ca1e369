package app.reader2;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutResourceIds {
    public static final int record_item = 0x7f0c013e;
    public static final int vtoc_item = 0x7f0c01b3;
}
