package res;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Layouts {
    public static final int epd_popover = 0x7f0c006a;
    public static final int popover_textview = 0x7f0c00e8;
}
