/*
 * Declares resource identifiers in the 0x7f05 block as public static final int fields, with no
 * methods or state. The 54 fields take every value from 0x7f050000 to 0x7f050035 once, listed out
 * of numeric order. Each field holds an identifier, never a flag: is_tablet is 0x7f050011, a
 * nonzero int whatever the setting it names.
 */
package app.resources4;

public abstract class BooleanRes {

    /* 3布尔变量 */

    public static final int is_tablet = 0x7f050011;
    /**
     * Because these fields are ints, testing one against zero is always true and tells nothing
     * about the value the identifier names; it has to be resolved first.
     */
    public static final int support_epub3 = 0x7f050030;
    public static final int is_epd_tablet = 0x7f050010;
    public static final int support_portrait_only = 0x7f050031;
    public static final int library_side_panel_support = 0x7f050012;
    public static final int library_static_filter_bar = 0x7f050013;
    public static final int reader_pagination = 0x7f050026;
    public static final int show_quote_wallpapers = 0x7f05002e;
    public static final int show_audiobook_content_and_bookmark_popover = 0x7f050029;
    public static final int show_reading_progress_on_grid = 0x7f05002f;
    public static final int show_label_text_on_grid = 0x7f05002c;
    public static final int show_label_text_on_hlist = 0x7f05002d;
    public static final int reader_show_lookups_in_activity = 0x7f050027;
    public static final int pdp_linkable_author_button = 0x7f050022;
    public static final int pdp_cover_auto_collapse = 0x7f050021;
    public static final int reader_general_one_column = 0x7f050025;
    public static final int mini_pdp_show_close_button = 0x7f05001f;
    /**
     * The eleven ll_ fields fill 0x7f050014 through 0x7f05001e with no gap, though they are
     * scattered across the list.
     */
    public static final int ll_push_tracking_activity_enabled = 0x7f05001c;
    public static final int ll_places_enabled = 0x7f05001b;
    public static final int ll_live_logging_enabled = 0x7f05001a;
    public static final int use_max_screen_width_as_hlist_base_width = 0x7f050034;
    public static final int ll_gdpr_server_integration = 0x7f050018;
    public static final int ll_fcm_push_services_auto_integrate = 0x7f050016;
    public static final int full_screen_image_activity_show_animation = 0x7f05000c;
    public static final int ll_referral_receiver_enabled = 0x7f05001d;
    public static final int settings_dual_panel = 0x7f050028;
    public static final int workmanager_test_configuration = 0x7f050035;
    /**
     * abc_action_bar_embed_tabs holds 0x7f050000, the lowest value here, while it is listed near
     * the middle, so list position and value don't track each other.
     */
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int ll_collect_adid = 0x7f050014;
    public static final int pdp_vertical_button = 0x7f050023;
    public static final int text_settings_match_parent_width = 0x7f050032;
    public static final int download_in_parts_show_top_divider = 0x7f050007;
    public static final int download_in_parts_show_expand_button_animation = 0x7f050006;
    public static final int tutorial_portrait = 0x7f050033;
    public static final int reader_edit_note_in_activity = 0x7f050024;
    public static final int full_screen_image_activity_update_system_ui = 0x7f05000d;
    public static final int ll_ignore_standard_event_clv = 0x7f050019;
    /**
     * isTablet (0x7f05000f) and is_tablet (0x7f050011) are different identifiers, so code that
     * reads one doesn't see the other, and the compiler accepts either in place of the other.
     */
    public static final int isTablet = 0x7f05000f;
    public static final int show_full_screen_contents_popup = 0x7f05002a;
    public static final int enable_system_job_service_default = 0x7f05000b;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    public static final int enable_system_foreground_service_default = 0x7f05000a;
    public static final int config_materialPreferenceIconSpaceReserved = 0x7f050004;
    public static final int audiobook_confirm_btn_horizontal = 0x7f050002;
    public static final int chapter_item_show_download_progress = 0x7f050003;
    public static final int download_in_parts_set_progress_tint_color = 0x7f050005;
    public static final int enable_home_recommended_for_you_scroll = 0x7f050008;
    public static final int enable_system_alarm_service_default = 0x7f050009;
    public static final int isLandscape = 0x7f05000e;
    public static final int ll_fcm_direct_boot_aware = 0x7f050015;
    public static final int ll_fcm_push_services_enabled = 0x7f050017;
    public static final int ll_use_https = 0x7f05001e;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f050020;
    /**
     * Like every field here, this is a compile-time constant inlined by javac, so a renumbered
     * value stays stale in callers that are not recompiled.
     */
    public static final int show_keep_audiobook_subscription = 0x7f05002b;

}
