package display;

/** Ids of the attr resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class CustomerId {
    public static final int alertDialogTheme = 0x7f040000;
}
