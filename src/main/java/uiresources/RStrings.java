package uiresources;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class RStrings {
    public static final int title_action_failed = 0x7f110b6d;
}
