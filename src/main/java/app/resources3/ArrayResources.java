/*
 * Holds Android resource identifiers for array resources as int constants; KeyMapHandler passes
 * reader_actions to getStringArray to load its action names. Every value shares the 0x7f03 upper
 * half, and the values rise in declaration order.
 */
package app.resources3;

public abstract class ArrayResources {
    public static final int best_color_cover_spec_size = 0x7f030002;
    public static final int best_color_cover_spec_string = 0x7f030003;
    public static final int best_mono_cover_spec_size = 0x7f030004;
    public static final int best_mono_cover_spec_string = 0x7f030005;
    /**
     * Assigned in the static block rather than inline, so it is not a compile-time constant: javac
     * does not inline it into callers, and it cannot be used as a switch case label.
     */
    public static final int drpAnimationArray;
    public static final int drpAnimationValues = 0x7f030008;
    public static final int drp_fonts_array = 0x7f030009;
    public static final int epub2PageModeArray;
    public static final int epub2PageModeValues = 0x7f03000c;
    public static final int epubAnimationArray;
    public static final int epubAnimationValues = 0x7f03000e;
    public static final int font_weight_values;
    public static final int font_weights;
    public static final int fonts_array = 0x7f030016;
    public static final int fonts_array_custom = 0x7f030017;
    public static final int readerOrientationArray;
    public static final int readerOrientationValues = 0x7f03001b;
    public static final int reader_actions ;
    public static final int share_options = 0x7f030025;
    public static final int upgrade_messages = 0x7f030027;
    public static final int upgrade_messages_nook_device = 0x7f030028;
    public static final int view_types = 0x7f030029;
    public static final int view_types_with_large_grid = 0x7f03002a;

    static {
        // Each blank final must be assigned exactly once here, or the class fails to compile.
        drpAnimationArray = 0x7f030007;
        epub2PageModeArray = 0x7f03000b;
        epubAnimationArray = 0x7f03000d;
        font_weight_values = 0x7f030014;
        font_weights = 0x7f030015;
        readerOrientationArray = 0x7f03001a;
        reader_actions = 0x7f03001c;
    }
}
