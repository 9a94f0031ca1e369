package resources;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Drawables {
    public static final int bn_bg_gradient_main = 0x7f08001a;
    public static final int epd_preference_divider = 0x7f08007c;
}
