package dialogs;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DialogStrings {
    public static final int dialog_error_connect_button = 0x7f110392;
    public static final int dialog_error_connect_msg = 0x7f110393;
    public static final int dialog_error_connect_title = 0x7f110394;
}
