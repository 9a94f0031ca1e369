package app.resources3;

/** Ids of the anim resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class AnimationIds {
    public static final int fade_in = 0x7f01001e;
    public static final int fade_out = 0x7f01001f;
}
