package app.strings;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class CommonStrings {
    public static final int my_wishlist = 0x7f11077d;
}
