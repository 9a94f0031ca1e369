package display;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ColorRes {
    public static final int delete_button_color = 0x7f060036;
    public static final int solid_black = 0x7f06007a;
}
