package resources;

/** Ids of the array resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ArraysIds {
    public static final int cover_size_suffixes = 0x7f03002e;
    public static final int cover_size_suffixes_alternate = 0x7f03002f;
    public static final int cover_size_thresholds = 0x7f030030;
    public static final int cover_size_thresholds_alternate = 0x7f030031;
}
