/*
 * Integer constants naming string resources, for passing to resource lookups by these names. They
 * are literal values, so they do not follow any change in the resource table and must be kept
 * matching it. The class is abstract with only static fields, so it is used without an instance.
 */
package app.strings;

public abstract class StringIds
{
    /**
     * The shortcut-label constants are grouped by name, not by value.
     */
    public static final int abc_capital_off = 0x7f11000f;
    public static final int abc_capital_on = 0x7f110010;
    public static final int abc_menu_alt_shortcut_label = 0x7f110011;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f110012;
    public static final int abc_menu_delete_shortcut_label = 0x7f110013;
    public static final int abc_menu_enter_shortcut_label = 0x7f110014;
    public static final int abc_menu_function_shortcut_label = 0x7f110015;
    public static final int abc_menu_meta_shortcut_label = 0x7f110016;
    public static final int abc_menu_shift_shortcut_label = 0x7f110017;
    public static final int abc_menu_space_shortcut_label = 0x7f110018;
    public static final int abc_menu_sym_shortcut_label = 0x7f110019;
    public static final int abc_prepend_shortcut_label = 0x7f11001a;
    /**
     * Values here fall below those just above, so the order of declarations carries no meaning.
     */
    public static final int abc_action_bar_home_description = 0x7f110009;
    public static final int abc_action_bar_up_description = 0x7f11000a;
    public static final int abc_action_menu_overflow_description = 0x7f11000b;
    public static final int abc_action_mode_done = 0x7f11000c;
    public static final int abc_activity_chooser_view_see_all = 0x7f11000d;
    public static final int abc_activitychooserview_choose_application = 0x7f11000e;
    public static final int abc_searchview_description_clear = 0x7f11001c;
    public static final int abc_searchview_description_query = 0x7f11001d;
    public static final int abc_searchview_description_search = 0x7f11001e;
    public static final int abc_searchview_description_submit = 0x7f11001f;
    public static final int abc_searchview_description_voice = 0x7f110020;
    public static final int abc_shareactionprovider_share_with = 0x7f110021;
    public static final int abc_shareactionprovider_share_with_application = 0x7f110022;
    public static final int abc_toolbar_collapse_description = 0x7f110023;
    /**
     * abc_search_hint is declared after larger values, which shows again that lookups go by name
     * only.
     */
    public static final int abc_search_hint = 0x7f11001b;
    public static final int search_menu_title = 0x7f1109e8;
    /**
     * The download and error event messages are kept together, away from the abc_ group.
     */
    public static final int chapters_downloaded = 0x7f110290;
    public static final int download_event_completed_message = 0x7f1103ef;
    public static final int download_event_playback_ready_message = 0x7f1103f2;
    public static final int download_event_removed_message = 0x7f1103f3;
    public static final int error_event_message = 0x7f110490;
    /**
     * Preference-related strings come next, placed among other general strings in no fixed order.
     */
    public static final int not_set = 0x7f1107c6;
    public static final int preference_copied = 0x7f1108ca;
    public static final int status_bar_notification_info_overflow = 0x7f110af5;
    public static final int summary_collapsed_preference_list = 0x7f110b18;
    public static final int v7_preference_off = 0x7f110be5;
    public static final int v7_preference_on = 0x7f110be6;
    public static final int expand_button_title = 0x7f1104e0;
    public static final int copy = 0x7f1102f8;
    /**
     * app_name is declared last, but its position has no effect on any lookup.
     */
    public static final int app_name = 0x7f110100;
}
