package messages;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class MessageStrings {
    public static final int no_network = 0x7f110798;
}
