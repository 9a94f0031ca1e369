package res;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Layout {
    public static final int mainros = 0x7f0c00c1;
}
