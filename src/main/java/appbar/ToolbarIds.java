package appbar;

/** Ids of the id resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ToolbarIds {
    public static final int toolbar = 0x7f090915;
    public static final int toolbar_title = 0x7f090926;
}
