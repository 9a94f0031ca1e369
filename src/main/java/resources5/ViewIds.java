package resources5;

/** Ids of the id resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ViewIds {
    public static final int bottom_bar = 0x7f09013c;
}
