package resources;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutResources {
    public static final int in_store_welcome_dialog = 0x7f0c0090;
    public static final int purchase_password_protect_dialog = 0x7f0c0121;
    public static final int screenshots_activity = 0x7f0c0150;
}
