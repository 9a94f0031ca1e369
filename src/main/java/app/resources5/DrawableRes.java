package app.resources5;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableRes {
    public static final int c_dialog_box = 0x7f080061;
}
