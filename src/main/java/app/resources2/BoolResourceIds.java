/*
 * Holds int constants named after flags. Each is public, static and final, no two share a value,
 * and the values rise in the same order as the names. The class is abstract and declares no
 * methods.
 */
package app.resources2;

public abstract class BoolResourceIds {
    /**
     * Fields with a literal initializer are compile-time constants, so the compiler copies the
     * number into every class that reads them. Changing one here needs those classes rebuilt
     * before they see the new value.
     */
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int config_materialPreferenceIconSpaceReserved = 2131034116;
    public static final int enable_system_alarm_service_default = 2131034121;
    public static final int enable_system_foreground_service_default = 2131034122;
    public static final int enable_system_job_service_default = 2131034123;
    public static final int is_epd_tablet = 2131034128;
    public static final int is_tablet = 2131034129;
    public static final int ll_collect_adid = 2131034132;
    public static final int ll_fcm_direct_boot_aware = 2131034133;
    public static final int ll_fcm_push_services_auto_integrate = 2131034134;
    public static final int ll_fcm_push_services_enabled = 2131034135;
    public static final int ll_gdpr_server_integration = 2131034136;
    public static final int ll_ignore_standard_event_clv = 2131034137;
    public static final int ll_live_logging_enabled = 2131034138;
    public static final int ll_places_enabled = 2131034139;
    public static final int ll_push_tracking_activity_enabled = 2131034140;
    public static final int ll_referral_receiver_enabled = 2131034141;
    public static final int ll_use_https = 2131034142;
    public static final int mtrl_btn_textappearance_all_caps = 2131034144;
    public static final int reader_edit_note_in_activity = 2131034148;
    public static final int reader_general_one_column = 2131034149;
    public static final int reader_show_lookups_in_activity = 2131034151;
    public static final int settings_dual_panel = 2131034152;
    public static final int show_label_text_on_grid = 2131034156;
    public static final int show_label_text_on_hlist = 2131034157;
    public static final int show_quote_wallpapers = 2131034158;
    public static final int show_reading_progress_on_grid = 2131034159;
    public static final int support_epub3 = 2131034160;
    public static final int support_portrait_only = 2131034161;
    /**
     * This is the only field here set in the static block. Its value sits between the neighbouring
     * literals, keeping the rising order. Because it is read at run time, it cannot appear in a
     * switch case label or an annotation.
     */
    public static final int text_settings_match_parent_width;
    public static final int use_max_screen_width_as_hlist_base_width = 2131034164;
    public static final int workmanager_test_configuration = 2131034165;

    static {
        text_settings_match_parent_width = 2131034162;
    }
}
