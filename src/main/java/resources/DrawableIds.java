package resources;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableIds {
    public static final int custom_cursor = 0x7f080068;
    public static final int dialog_full_holo_light = 0x7f08006b;
}
