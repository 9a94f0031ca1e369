package res;

/** Ids of the anim resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class AnimRes {
    public static final int no_anim = 0x7f010033;
}
