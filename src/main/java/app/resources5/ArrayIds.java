/*
 * Named int identifiers for array entries, so code refers to them by name instead of by number.
 * Each is a compile-time constant, so Java copies its value into every class that uses it.
 */
package app.resources5;

public abstract class ArrayIds {
    public static final int best_color_cover_spec_size = 2130903042;
    public static final int best_color_cover_spec_string = 2130903043;
    public static final int best_mono_cover_spec_size = 2130903044;
    public static final int best_mono_cover_spec_string = 2130903045;
    public static final int upgrade_messages = 2130903079;
    public static final int upgrade_messages_nook_device = 2130903080;
    public static final int view_types = 2130903081;
    public static final int view_types_with_large_grid = 2130903082;
}
