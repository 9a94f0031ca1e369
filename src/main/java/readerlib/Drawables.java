package readerlib;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Drawables {
    public static final int bn_actionbar_bg_secondary = 0x7f080015;
}
