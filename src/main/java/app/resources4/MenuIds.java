/*
 * Holds integer resource ids for menu layouts as compile-time constants, covering action bars,
 * library views, reader screens, search, shop and settings. The 34 values run consecutively from
 * 2131558400 to 2131558433 in the alphabetical order of their names. The class only stores ids;
 * the menus they name are inflated by the code that uses them.
 */
package app.resources4;

public abstract class MenuIds {
    /**
     * Each id is one more than the one before it, so the order of the entries matches the order of
     * the values.
     */
    public static final int actions_menu = 2131558400;

    public static final int credit_card_add_menu = 2131558401;

    public static final int dl_actions_menu = 2131558402;

    public static final int epub3_activity_menu = 2131558403;

    public static final int hl_actions_menu = 2131558404;

    public static final int inbox_actions_menu = 2131558405;

    public static final int library_all_titles = 2131558406;

    public static final int library_recent_titles = 2131558407;

    public static final int library_shelf_stack = 2131558408;

    public static final int library_shelves = 2131558409;

    public static final int main = 2131558410;

    public static final int manage_shelf_content = 2131558411;

    public static final int menu_quick_reads = 2131558412;

    public static final int more_menu = 2131558413;

    public static final int newspaper_actions = 2131558414;

    public static final int product_details_action_bar = 2131558415;

    public static final int profile_create_actions_menu = 2131558416;

    public static final int quote_of_the_day_share_edit_menu = 2131558417;

    public static final int quote_of_the_day_share_menu = 2131558418;

    public static final int reader_activity_actions = 2131558419;

    public static final int reader_activity_drp_actions = 2131558420;

    public static final int reader_activity_pdf_actions = 2131558421;

    public static final int reader_lookup_actions = 2131558422;

    public static final int reader_lookup_full_actions = 2131558423;

    public static final int reader_note_actions = 2131558424;

    public static final int search_action_bar = 2131558425;

    public static final int search_results = 2131558426;

    /**
     * The name is used exactly as it is spelled here, and code that refers to this menu must spell
     * it the same way.
     */
    public static final int searh_bar_menu = 2131558427;

    public static final int selection = 2131558428;

    public static final int settings = 2131558429;

    public static final int shop_action_bar = 2131558430;

    public static final int web_view = 2131558431;

    public static final int wishlist_searh_bar_menu = 2131558432;

    public static final int ynt_action_bar = 2131558433;

}
