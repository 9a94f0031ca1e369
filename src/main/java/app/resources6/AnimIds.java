package app.resources6;

/** Ids of the anim resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class AnimIds {
    public static final int fade_in = 0x7f01001e;
    public static final int fade_out = 0x7f01001f;
    public static final int my_slide_down_in = 0x7f01002f;
    public static final int my_slide_down_out = 0x7f010030;
    public static final int popover_enter = 0x7f010034;
    public static final int popover_exit = 0x7f010035;
}
