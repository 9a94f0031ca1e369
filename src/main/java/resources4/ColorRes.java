package resources4;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ColorRes {
    public static final int status_bar_color = 0x7f06007d;
}
