package resources;

/** Ids of the integer resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class IntegerIds {
    public static final int s_multi_window_change_size_delay = 0x7f0a0091;
}
