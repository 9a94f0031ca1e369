package app.resources2;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ColorIds {
    public static final int bn_theme_white_nav = 0x7f060015;
    public static final int credit_color = 0x7f06001a;
    public static final int highlight_color = 0x7f06003f;
    public static final int pdp_customer_reviews_title_background = 0x7f06005f;
    public static final int point_color = 0x7f060063;
    public static final int solid_black = 0x7f06007a;
}
