package app.reader2;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableResourceIds {
    public static final int bbv_bg = 0x7f080010;
    public static final int checkmark_avatar = 0x7f080062;
    public static final int empty_circle_blue = 0x7f080077;
}
