package app.resources5;

/** Ids of the anim resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class AnimResources {
    public static final int anim_slide_down_in = 0x7f01000c;
    public static final int anim_slide_down_out = 0x7f01000d;
    public static final int fade_in = 0x7f01001e;
    public static final int fade_out = 0x7f01001f;
    public static final int scrubber_anim_slide_down_in = 0x7f01003c;
    public static final int scrubber_anim_slide_down_out = 0x7f01003d;
    public static final int slide_in_right = 0x7f010042;
    public static final int slide_out_left = 0x7f010045;
}
