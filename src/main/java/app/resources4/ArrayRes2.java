/*
 * Lists resource identifiers as public static final int fields, with no methods or state. The 46
 * fields take every value from 0x7f030000 to 0x7f03002d exactly once, but in no numeric order, so
 * a field's place in the list says nothing about its value. As compile-time constants, the values
 * are copied into the classes that read them.
 */
package app.resources4;

/**
 * Abstract with an implicit constructor: never created with new, but a subclass inherits the
 * fields.
 */
public abstract class ArrayRes2 {

    /* 2数组 */

    public static final int sort_array = 0x7f030026;
    /**
     * Fields are grouped rather than sorted: sort_array at 0x7f030026 comes first and review_flag
     * at 0x7f03001d next, while the lowest value, 0x7f030000, sits far down at
     * automatic_downloads_options.
     */
    public static final int review_flag = 0x7f03001d;
    public static final int best_mono_cover_spec_string = 0x7f030005;
    public static final int best_mono_cover_spec_size = 0x7f030004;
    public static final int best_color_cover_spec_string = 0x7f030003;
    public static final int best_color_cover_spec_size = 0x7f030002;
    public static final int bookstore_favorites_grid_items = 0x7f030006;
    public static final int filter_without_catalogs_audiobook_with_free_array = 0x7f030012;
    public static final int filter_without_catalogs_with_free_array = 0x7f030013;
    public static final int font_weights = 0x7f030015;
    public static final int font_weight_values = 0x7f030014;
    public static final int language_array = 0x7f030018;
    public static final int prose_choices_add_child_profile_field1 = 0x7f030019;
    public static final int schedule_array = 0x7f03001e;
    public static final int filter_without_catalogs_array = 0x7f030010;
    public static final int filter_array = 0x7f03000f;
    public static final int filter_without_catalogs_audiobook_array = 0x7f030011;
    /**
     * readerOrientationArray and readerOrientationValues hold adjacent values, 0x7f03001a and
     * 0x7f03001b, as do the epub2PageMode, epubAnimation and drpAnimation pairs below, yet each is
     * a separate identifier and nothing in this class ties one to its partner.
     */
    public static final int readerOrientationArray = 0x7f03001a;
    public static final int readerOrientationValues = 0x7f03001b;
    public static final int epub2PageModeArray = 0x7f03000b;
    public static final int epub2PageModeValues = 0x7f03000c;
    public static final int epubAnimationArray = 0x7f03000d;
    public static final int epubAnimationValues = 0x7f03000e;
    public static final int fonts_array = 0x7f030016;
    public static final int fonts_array_custom = 0x7f030017;
    public static final int drpAnimationArray = 0x7f030007;
    public static final int drpAnimationValues = 0x7f030008;
    public static final int share_options = 0x7f030025;
    public static final int reader_actions = 0x7f03001c;
    public static final int drp_reader_actions = 0x7f03000a;
    public static final int drp_fonts_array = 0x7f030009;
    public static final int view_types_with_large_grid = 0x7f03002a;
    public static final int view_types = 0x7f030029;
    public static final int welcome_title_messages = 0x7f03002c;
    public static final int welcome_extra_messages = 0x7f03002b;
    public static final int automatic_downloads_options = 0x7f030000;
    public static final int automatic_downloads_values = 0x7f030001;
    public static final int settings_issues_entry_values = 0x7f030024;
    public static final int settings_issues_entries = 0x7f030023;
    public static final int settings_downloads_entries = 0x7f030022;
    public static final int screen_timeout_entries = 0x7f030020;
    public static final int screen_timeout_values = 0x7f030021;
    public static final int screen_saver_category_array = 0x7f03001f;
    public static final int upgrade_messages = 0x7f030027;
    public static final int upgrade_messages_nook_device = 0x7f030028;
    /**
     * wishlist_sort_array holds 0x7f03002d, the top value; because javac inlines it into callers,
     * renumbering it here leaves callers with the old value until they are rebuilt.
     */
    public static final int wishlist_sort_array = 0x7f03002d;

}
