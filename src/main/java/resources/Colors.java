package resources;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Colors {
    public static final int solid_white = 0x7f06007c;
}
