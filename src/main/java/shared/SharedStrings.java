package shared;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class SharedStrings {
    public static final int empty_state_desc_all_items_for_kids = 0x7f11043a;
}
