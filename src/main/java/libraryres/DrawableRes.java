package libraryres;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableRes {
    public static final int bn_ab_nook_logo = 0x7f080013;
    public static final int bn_ic_ab_sync = 0x7f080033;
    public static final int bn_ic_ab_sync_anim = 0x7f080034;
    public static final int bn_ic_ab_sync_anim_white = 0x7f080035;
    public static final int tutorial_shelf = 0x7f08012a;
}
