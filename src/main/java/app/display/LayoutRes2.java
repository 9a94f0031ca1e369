package app.display;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutRes2 {
    public static final int page_footer = 0x7f0c00d9;
}
