package resources;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableResources {
    public static final int dialog_full_holo_light = 0x7f08006b;
    public static final int passcode_code_on = 0x7f0800db;
}
