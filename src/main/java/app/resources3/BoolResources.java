/*
 * Holds resource identifiers as int constants, each sharing the 0x7f05 upper half and rising in
 * declaration order. The fields are identifiers, not the settings themselves, so the value each
 * one names has to be looked up through the app's resources at run time. Some are inline constants
 * and some are blank finals set in the static block.
 */
package app.resources3;

public abstract class BoolResources {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    public static final int config_materialPreferenceIconSpaceReserved = 0x7f050004;
    public static final int enable_system_alarm_service_default = 0x7f050009;
    public static final int enable_system_foreground_service_default = 0x7f05000a;
    public static final int enable_system_job_service_default = 0x7f05000b;
    /**
     * Blank final, so this is a value read at run time rather than a compile-time constant:
     * reading it initializes this class, and it cannot be used as a switch case label.
     */
    public static final int full_screen_image_activity_show_animation;
    public static final int full_screen_image_activity_update_system_ui;
    public static final int is_epd_tablet = 0x7f050010;
    public static final int is_tablet = 0x7f050011;
    public static final int ll_collect_adid = 0x7f050014;
    public static final int ll_fcm_direct_boot_aware = 0x7f050015;
    public static final int ll_fcm_push_services_auto_integrate = 0x7f050016;
    public static final int ll_fcm_push_services_enabled = 0x7f050017;
    public static final int ll_gdpr_server_integration = 0x7f050018;
    public static final int ll_ignore_standard_event_clv = 0x7f050019;
    public static final int ll_live_logging_enabled = 0x7f05001a;
    public static final int ll_places_enabled = 0x7f05001b;
    public static final int ll_push_tracking_activity_enabled = 0x7f05001c;
    public static final int ll_referral_receiver_enabled = 0x7f05001d;
    public static final int ll_use_https = 0x7f05001e;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f050020;
    public static final int reader_edit_note_in_activity;
    public static final int reader_general_one_column;
    /**
     * Set in the static block to 0x7f050026, which keeps the ascending order between
     * reader_general_one_column at 0x7f050025 and reader_show_lookups_in_activity at 0x7f050027.
     */
    public static final int reader_pagination ;
    public static final int reader_show_lookups_in_activity = 0x7f050027;
    public static final int settings_dual_panel = 0x7f050028;
    public static final int show_label_text_on_grid = 0x7f05002c;
    public static final int show_label_text_on_hlist = 0x7f05002d;
    public static final int show_quote_wallpapers = 0x7f05002e;
    public static final int show_reading_progress_on_grid = 0x7f05002f;
    public static final int support_epub3 = 0x7f050030;
    public static final int support_portrait_only = 0x7f050031;
    public static final int text_settings_match_parent_width;
    public static final int use_max_screen_width_as_hlist_base_width = 0x7f050034;
    public static final int workmanager_test_configuration = 0x7f050035;

    static {
        // Constants declared inline are copied into callers at compile time, while these
        // assignments run once when the class is first initialized.
        full_screen_image_activity_show_animation = 0x7f05000c;
        full_screen_image_activity_update_system_ui = 0x7f05000d;
        reader_edit_note_in_activity = 0x7f050024;
        reader_general_one_column = 0x7f050025;
        reader_pagination = 0x7f050026;
        text_settings_match_parent_width = 0x7f050032;
    }
}
