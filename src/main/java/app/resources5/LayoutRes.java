/*
 * Holds layout ids for LayoutInflater.inflate and setContentView. The numbers share the 0x7f0c
 * type with LayoutRes2, but no id appears in both classes, so each layout here is reached through
 * only one of the two.
 */
package app.resources5;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutRes {
    public static final int epd_centered_last_preference = 0x7f0c0067;
    public static final int epd_progress_indicator = 0x7f0c006b;
    public static final int labels_details_basic = 0x7f0c009a;
    public static final int labels_grid_basic = 0x7f0c009b;
    public static final int labels_grid_shop = 0x7f0c009c;
    public static final int labels_hlist_basic = 0x7f0c009d;
    public static final int labels_hlist_shop = 0x7f0c009e;
    public static final int labels_purchase_dialog = 0x7f0c009f;
    public static final int library_landing_page = 0x7f0c00a6;
    public static final int library_tutorial_dialog = 0x7f0c00b4;
    public static final int library_tutorial_second_dialog = 0x7f0c00b5;
    public static final int minipdp = 0x7f0c00c8;
    public static final int nook_info_button_bar = 0x7f0c00cf;
    public static final int passcode = 0x7f0c00db;
    public static final int profile_assign_popup = 0x7f0c0107;
    public static final int profile_assign_popup_item = 0x7f0c0108;
    /**
     * pv_vlist_checkbox at 0x7f0c0123 directly follows LayoutRes2.pv_checkbox at 0x7f0c0122, yet
     * the two are separate layouts.
     */
    public static final int pv_vlist_checkbox = 0x7f0c0123;
    public static final int reading_progress_layout = 0x7f0c0138;
    public static final int sub_action_bar = 0x7f0c017b;
    /**
     * The five vlist_ item layouts take consecutive ids 0x7f0c01ae to 0x7f0c01b2, the highest
     * layout ids in these classes.
     */
    public static final int vlist_basic_item = 0x7f0c01ae;
    public static final int vlist_library_item = 0x7f0c01af;
    public static final int vlist_library_no_cover_item = 0x7f0c01b0;
    public static final int vlist_shop_item = 0x7f0c01b1;
    public static final int vlist_shop_two_side_item = 0x7f0c01b2;
}
