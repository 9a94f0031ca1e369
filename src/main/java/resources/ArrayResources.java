package resources;

/** Ids of the array resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ArrayResources {
    public static final int filter_without_catalogs_audiobook_with_free_array = 0x7f030012;
    public static final int filter_without_catalogs_with_free_array = 0x7f030013;
    public static final int language_array = 0x7f030018;
    public static final int sort_array = 0x7f030026;
    public static final int wishlist_sort_array = 0x7f03002d;
}
