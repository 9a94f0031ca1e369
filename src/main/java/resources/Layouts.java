package resources;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Layouts {
    public static final int section_gridcell_large = 0x7f0c0157;
    public static final int section_gridcell_large_for_landscape_samsung_multi_window = 0x7f0c0158;
    public static final int section_gridcell_large_for_portrait_samsung_multi_window = 0x7f0c0159;
    public static final int section_gridcell_standard = 0x7f0c015a;
    public static final int section_gridcell_standard_for_samsung_multi_window = 0x7f0c015b;
}
