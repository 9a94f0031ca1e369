package res;

/** Ids of the style resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Styles {
    public static final int EpdPopOver_TextAppearance_Title = 0x7f120164;
}
