package readerlib;

/** Ids of the id resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Ids {
    public static final int empty_view = 0x7f090320;
    public static final int mini_pdp = 0x7f0905a0;
    public static final int navigate_up = 0x7f0905de;
    public static final int toolbar = 0x7f090915;
}
