package app.resources4;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DictionaryText {
    public static final int change_layout = 0x7f11027f;
    public static final int explore_different = 0x7f1104e3;
    public static final int filter_and_sort = 0x7f110544;
}
