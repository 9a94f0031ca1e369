/*
 * Holds resource identifiers as int constants, all sharing the 0x7f0a upper half and rising in
 * declaration order. Each field is an identifier, not the number its name suggests; the value
 * itself lives in the resource table and is read through the app's resources. Inline-initialized
 * fields are compile-time constants copied into callers, while the blank finals take their values
 * from the static block when the class initializes.
 */
package app.resources3;

public abstract class IntegerResources {
    public static final int abc_config_activityDefaultDur = 0x7f0a0000;
    public static final int abc_config_activityShortDur = 0x7f0a0001;
    public static final int action_bar_delay = 0x7f0a0002;
    public static final int app_bar_elevation_anim_duration = 0x7f0a0006;
    public static final int app_scale_percent = 0x7f0a0007;
    /**
     * Blank final set in the static block to 0x7f0a0009, so it is read at run time and cannot
     * appear as a switch case label or annotation value.
     */
    public static final int backto_animation_duration;
    public static final int bn_snackbar_unarchived_max_lines = 0x7f0a000a;
    public static final int bookmark_animation_duration;
    public static final int bottom_sheet_slide_duration = 0x7f0a000d;
    public static final int cancel_button_image_alpha = 0x7f0a000e;
    public static final int config_tooltipAnimTime = 0x7f0a0011;
    public static final int default_font_size_index = 0x7f0a0014;
    public static final int default_font_size_index_for_drp = 0x7f0a0015;
    public static final int default_grid_num_columns = 0x7f0a0016;
    public static final int default_margin_selection;
    public static final int design_snackbar_text_max_lines = 0x7f0a0018;
    public static final int design_tab_indicator_anim_duration_ms = 0x7f0a0019;
    /**
     * Set to 0x7f0a001d in the static block, which places it between
     * design_tab_indicator_anim_duration_ms at 0x7f0a0019 and font_change_delay at 0x7f0a001e.
     */
    public static final int find_in_book_list_count ;
    public static final int font_change_delay = 0x7f0a001e;
    public static final int google_play_services_version = 0x7f0a0021;
    public static final int hide_password_duration = 0x7f0a0025;
    /**
     * The sixteen ll_ identifiers run consecutively from 0x7f0a002f to 0x7f0a003e in name order.
     * They are identifiers, so 0x7f0a002f is not an interval; the interval is whatever the
     * resource table stores under it.
     */
    public static final int ll_bad_network_upload_interval_seconds = 0x7f0a002f;
    public static final int ll_best_network_upload_interval_seconds = 0x7f0a0030;
    public static final int ll_decent_network_upload_interval_seconds = 0x7f0a0031;
    public static final int ll_default_places_channel_priority = 0x7f0a0032;
    public static final int ll_default_push_channel_priority = 0x7f0a0033;
    public static final int ll_great_network_upload_interval_seconds = 0x7f0a0034;
    public static final int ll_location_fastest_update_interval_minutes = 0x7f0a0035;
    public static final int ll_location_max_wait_time_minutes = 0x7f0a0036;
    public static final int ll_location_priority = 0x7f0a0037;
    public static final int ll_location_update_interval_minutes = 0x7f0a0038;
    public static final int ll_max_monitoring_regions = 0x7f0a0039;
    public static final int ll_max_region_dwell_time = 0x7f0a003a;
    public static final int ll_min_region_dwell_time = 0x7f0a003b;
    public static final int ll_region_throttle_time = 0x7f0a003c;
    public static final int ll_session_timeout_seconds = 0x7f0a003d;
    public static final int ll_wifi_upload_interval_seconds = 0x7f0a003e;
    public static final int m3_btn_anim_delay_ms = 0x7f0a0040;
    public static final int m3_btn_anim_duration_ms = 0x7f0a0041;
    public static final int m3_card_anim_delay_ms = 0x7f0a0042;
    public static final int m3_card_anim_duration_ms = 0x7f0a0043;
    public static final int m3_chip_anim_duration = 0x7f0a0044;
    /**
     * Ordering follows the characters of the names, not the numbers in them: duration_100 is
     * 0x7f0a0045, duration_1000 is 0x7f0a0046 and duration_150 is 0x7f0a0047, while duration_50
     * lands at 0x7f0a004e after duration_450. An id therefore cannot be worked out from the number
     * in a name.
     */
    public static final int m3_sys_motion_duration_100 = 0x7f0a0045;
    public static final int m3_sys_motion_duration_1000 = 0x7f0a0046;
    public static final int m3_sys_motion_duration_150 = 0x7f0a0047;
    public static final int m3_sys_motion_duration_200 = 0x7f0a0048;
    public static final int m3_sys_motion_duration_250 = 0x7f0a0049;
    public static final int m3_sys_motion_duration_300 = 0x7f0a004a;
    public static final int m3_sys_motion_duration_350 = 0x7f0a004b;
    public static final int m3_sys_motion_duration_400 = 0x7f0a004c;
    public static final int m3_sys_motion_duration_450 = 0x7f0a004d;
    public static final int m3_sys_motion_duration_50 = 0x7f0a004e;
    public static final int m3_sys_motion_duration_500 = 0x7f0a004f;
    public static final int m3_sys_motion_duration_550 = 0x7f0a0050;
    public static final int m3_sys_motion_duration_600 = 0x7f0a0051;
    public static final int m3_sys_motion_duration_700 = 0x7f0a0052;
    public static final int m3_sys_motion_duration_800 = 0x7f0a0053;
    public static final int m3_sys_motion_duration_900 = 0x7f0a0054;
    public static final int m3_sys_motion_path = 0x7f0a0055;
    public static final int material_motion_duration_long_1 = 0x7f0a0056;
    public static final int material_motion_duration_long_2 = 0x7f0a0057;
    public static final int material_motion_duration_medium_1 = 0x7f0a0058;
    public static final int material_motion_duration_medium_2 = 0x7f0a0059;
    public static final int material_motion_duration_short_1 = 0x7f0a005a;
    public static final int material_motion_duration_short_2 = 0x7f0a005b;
    public static final int material_motion_path = 0x7f0a005c;
    public static final int max__text_font_size = 0x7f0a005d;
    /**
     * Underscore sorts before lowercase letters in character order, so min__text_font_size at
     * 0x7f0a0066 comes just before mini_lookup_webview_large_text_size at 0x7f0a0067.
     */
    public static final int min__text_font_size = 0x7f0a0066;
    public static final int mini_lookup_webview_large_text_size = 0x7f0a0067;
    public static final int mini_lookup_webview_text_size = 0x7f0a0068;
    public static final int mtrl_badge_max_character_count = 0x7f0a006c;
    public static final int mtrl_btn_anim_delay_ms = 0x7f0a006d;
    public static final int mtrl_btn_anim_duration_ms = 0x7f0a006e;
    public static final int mtrl_calendar_header_orientation = 0x7f0a006f;
    public static final int mtrl_calendar_selection_text_lines = 0x7f0a0070;
    public static final int mtrl_calendar_year_selector_span = 0x7f0a0071;
    public static final int mtrl_card_anim_delay_ms = 0x7f0a0072;
    public static final int mtrl_card_anim_duration_ms = 0x7f0a0073;
    public static final int mtrl_chip_anim_duration = 0x7f0a0074;
    public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0a0075;
    /**
     * mtrl_view_gone, mtrl_view_invisible and mtrl_view_visible hold the identifiers 0x7f0a0076 to
     * 0x7f0a0078, not the View visibility constants their names echo; any value they stand for has
     * to be read from the resource they identify.
     */
    public static final int mtrl_view_gone = 0x7f0a0076;
    public static final int mtrl_view_invisible = 0x7f0a0077;
    public static final int mtrl_view_visible = 0x7f0a0078;
    /**
     * nookLongAnimTime, nookMediumAnimTime and the blank final nookShortAnimTime take the
     * consecutive ids 0x7f0a0079 to 0x7f0a007b, with note_max_length following at 0x7f0a007c.
     */
    public static final int nookLongAnimTime = 0x7f0a0079;
    public static final int nookMediumAnimTime = 0x7f0a007a;
    public static final int nookShortAnimTime;
    public static final int note_max_length;
    public static final int panel_slide_down_duration ;
    public static final int panel_slide_up_duration ;
    public static final int preferences_detail_pane_weight = 0x7f0a0087;
    public static final int preferences_header_pane_weight = 0x7f0a0088;
    public static final int product_view_2_grid_num_columns = 0x7f0a0089;
    public static final int s_multi_window_change_size_delay;
    public static final int search_animation_duration;
    /**
     * The four section_columns identifiers are consecutive, 0x7f0a0093 to 0x7f0a0096, and all of
     * them are assigned in the static block. A caller choosing among them picks an identifier, and
     * the column count comes from the resource it names.
     */
    public static final int section_columns;
    public static final int section_columns_for_landscape_samsung_multi_window_tablet_mode;
    public static final int section_columns_for_portrait_samsung_multi_window_tablet_mode;
    public static final int section_columns_for_samsung_multi_window_phone_mode;
    public static final int show_password_duration = 0x7f0a009a;
    public static final int status_bar_notification_info_maxnum = 0x7f0a009c;
    public static final int width_320 = 0x7f0a00a6;
    public static final int width_400 = 0x7f0a00a7;
    public static final int width_480 = 0x7f0a00a8;
    public static final int width_540 = 0x7f0a00a9;
    /**
     * width_600 is the only width_ field set in the static block, to 0x7f0a00aa, which fills the
     * slot between width_540 at 0x7f0a00a9 and width_620 at 0x7f0a00ab.
     */
    public static final int width_600;
    public static final int width_620 = 0x7f0a00ab;
    public static final int zoom_task_duration_ms;

    static {
        // Each blank final above is assigned exactly once here, as the compiler requires. These
        // assignments run once at class initialization, so every value is fixed before any field
        // is read from outside.
        backto_animation_duration = 0x7f0a0009;
        bookmark_animation_duration = 0x7f0a000b;
        default_margin_selection = 0x7f0a0017;
        find_in_book_list_count = 0x7f0a001d;
        nookShortAnimTime = 0x7f0a007b;
        note_max_length = 0x7f0a007c;
        panel_slide_down_duration = 0x7f0a0080;
        panel_slide_up_duration = 0x7f0a0081;
        s_multi_window_change_size_delay = 0x7f0a0091;
        search_animation_duration = 0x7f0a0092;
        section_columns = 0x7f0a0093;
        section_columns_for_landscape_samsung_multi_window_tablet_mode = 0x7f0a0094;
        section_columns_for_portrait_samsung_multi_window_tablet_mode = 0x7f0a0095;
        section_columns_for_samsung_multi_window_phone_mode = 0x7f0a0096;
        width_600 = 0x7f0a00aa;
        zoom_task_duration_ms = 0x7f0a00ad;
    }
}
