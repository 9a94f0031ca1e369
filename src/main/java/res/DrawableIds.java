package res;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableIds {
    public static final int mini_tools_popup_background = 0x7f0800d4;
}
