/*
 * Declares resource identifiers in the 0x7f0a block as public static final int fields, with no
 * methods or state. Values run from 0x7f0a0000 (abc_config_activityDefaultDur) to 0x7f0a00ad
 * (zoom_task_duration_ms) and are listed out of numeric order. A field holds an identifier, not
 * the number its name mentions, so it has to be resolved before it is used as a count, size or
 * duration.
 */
package app.resources4;

/**
 * Only static fields are declared, so code reads them as IntegerRes.name; a subclass may also
 * reach them unqualified through inheritance.
 */
public abstract class IntegerRes {

    /**
     * These two fields precede the group comment below, yet their values, 0x7f0a001c and
     * 0x7f0a0007, come from the same range as every field after it.
     */
    public static final int epd_highlights_summary_num_rows = 0x7f0a001c;
    public static final int app_scale_percent = 0x7f0a0007;

    /* 4整型变量 */

    public static final int shop_grid_num_columns = 0x7f0a0097;
    /**
     * shop_grid_num_columns above holds 0x7f0a0097, while this field, listed right after it, holds
     * 0x7f0a0012, so a value can't be found from a field's position.
     */
    public static final int current_read_widget_display_count = 0x7f0a0012;
    /**
     * recen_purcahse_widget_max (0x7f0a008e) and recent_purchase_widget_display_count (0x7f0a008f)
     * are separate identifiers with adjacent values; references must use each name exactly as
     * spelled.
     */
    public static final int recen_purcahse_widget_max = 0x7f0a008e;
    public static final int clean_to_cache_in_mb = 0x7f0a000f;
    /**
     * min__text_font_size (0x7f0a0066) and max__text_font_size (0x7f0a005d) are spelled with a
     * double underscore; the minimum's identifier is the larger number, which shows the
     * identifiers can't be compared in place of the sizes they name.
     */
    public static final int min__text_font_size = 0x7f0a0066;
    public static final int status_bar_notification_info_maxnum = 0x7f0a009c;
    public static final int grid_num_rows = 0x7f0a0024;
    public static final int pdp_cover_in_screen_height_percentage = 0x7f0a0083;
    public static final int fragment_container_weight_land = 0x7f0a0020;
    /**
     * width_400 is 0x7f0a00a7, 2131361959 in decimal, not 400; the width_ fields fill 0x7f0a00a6
     * through 0x7f0a00ab and carry no width themselves.
     */
    public static final int width_400 = 0x7f0a00a7;
    public static final int tick_text_size_xxdpi_tablet = 0x7f0a00a2;
    public static final int popover_offset = 0x7f0a0086;
    public static final int rate_and_review_headline_max_length = 0x7f0a008c;
    public static final int pdp_blur_cover_percentage = 0x7f0a0082;
    /**
     * zoom_task_duration_ms holds 0x7f0a00ad, the largest value in the class, 2131361965 in
     * decimal.
     */
    public static final int zoom_task_duration_ms = 0x7f0a00ad;
    public static final int shop_promo_switch_interval = 0x7f0a0099;
    public static final int config_tooltipAnimTime = 0x7f0a0011;
    public static final int unarchived_banner_max_char_count = 0x7f0a00a4;
    public static final int product_view_2_grid_num_columns = 0x7f0a0089;
    public static final int default_margin_selection = 0x7f0a0017;
    public static final int cancel_button_image_alpha = 0x7f0a000e;
    public static final int mini_lookup_webview_large_text_size = 0x7f0a0067;
    public static final int profile_name_max_length = 0x7f0a008b;
    public static final int shop_promo_refresh_interval = 0x7f0a0098;
    public static final int pdp_overview_collapse_lines_count = 0x7f0a0085;
    public static final int nookLongAnimTime = 0x7f0a0079;
    public static final int max__text_font_size = 0x7f0a005d;
    /**
     * The m3_sys_motion_duration_ fields fill 0x7f0a0045 through 0x7f0a0054 in the text order of
     * their names, not the number in them: _100 is 0x45 and _1000 is 0x46, both below _150 at
     * 0x47, and _50 falls at 0x4e between _450 and _500.
     */
    public static final int m3_sys_motion_duration_900 = 0x7f0a0054;
    public static final int width_320 = 0x7f0a00a6;
    public static final int max_promoted_suggestions_wishlist = 0x7f0a0063;
    public static final int config_MaxConcurrentDownloadsAllowed = 0x7f0a0010;
    public static final int tick_text_size_phone = 0x7f0a00a0;
    public static final int suggestion_all_recently_viewed_text_size = 0x7f0a009d;
    public static final int tick_text_size_xdpi_tablet = 0x7f0a00a1;
    /**
     * grid_num_columns (0x7f0a0022), grid_num_columns_shelves (0x7f0a0023) and
     * default_grid_num_columns (0x7f0a0016) are three distinct identifiers, and the compiler
     * accepts any of them in place of another since all are plain ints.
     */
    public static final int grid_num_columns = 0x7f0a0022;
    public static final int profile_manage_no_of_avatarr_column = 0x7f0a008a;
    public static final int results_media_view_type = 0x7f0a0090;
    public static final int grid_num_columns_shelves = 0x7f0a0023;
    public static final int font_change_delay = 0x7f0a001e;
    public static final int library_recent_item_ratio = 0x7f0a0027;
    public static final int s_multi_window_change_size_delay = 0x7f0a0091;
    public static final int search_animation_duration = 0x7f0a0092;
    public static final int widget_update_interval = 0x7f0a00a5;
    public static final int nookMediumAnimTime = 0x7f0a007a;
    public static final int width_540 = 0x7f0a00a9;
    public static final int max_promoted_per_source = 0x7f0a0060;
    public static final int number_of_bookmark_contents_holder = 0x7f0a007d;
    public static final int minipdp_anim_duration = 0x7f0a0069;
    public static final int width_600 = 0x7f0a00aa;
    public static final int width_480 = 0x7f0a00a8;
    public static final int max_cache_in_mb = 0x7f0a005e;
    public static final int animation_duration = 0x7f0a0005;
    public static final int details_container_weight = 0x7f0a001a;
    /**
     * The ll_ upload-interval fields are listed apart, but their values follow name order: bad
     * 0x2f, best 0x30, decent 0x31, great 0x34, wifi 0x3e.
     */
    public static final int ll_wifi_upload_interval_seconds = 0x7f0a003e;
    public static final int max_promoted_suggestions = 0x7f0a0061;
    public static final int find_in_book_list_count = 0x7f0a001d;
    public static final int google_play_services_version = 0x7f0a0021;
    public static final int section_columns_for_samsung_multi_window_phone_mode = 0x7f0a0096;
    public static final int section_columns_for_landscape_samsung_multi_window_tablet_mode = 0x7f0a0094;
    public static final int active_shelf_min_item = 0x7f0a0004;
    public static final int pdp_editorial_reviews_collapse_lines_count = 0x7f0a0084;
    public static final int bookmark_animation_duration = 0x7f0a000b;
    public static final int max_single_group_count = 0x7f0a0065;
    public static final int ll_bad_network_upload_interval_seconds = 0x7f0a002f;
    public static final int max_promoted_suggestions_library = 0x7f0a0062;
    public static final int width_620 = 0x7f0a00ab;
    public static final int m3_sys_motion_duration_450 = 0x7f0a004d;
    public static final int ll_location_update_interval_minutes = 0x7f0a0038;
    public static final int panel_slide_down_duration = 0x7f0a0080;
    public static final int m3_sys_motion_duration_700 = 0x7f0a0052;
    public static final int recent_purchase_widget_display_count = 0x7f0a008f;
    public static final int max_shelf_name_length = 0x7f0a0064;
    public static final int active_shelf_max_item = 0x7f0a0003;
    public static final int section_columns_for_portrait_samsung_multi_window_tablet_mode = 0x7f0a0095;
    public static final int max_group_count = 0x7f0a005f;
    public static final int mtrl_calendar_year_selector_span = 0x7f0a0071;
    public static final int suggestion_most_popular = 0x7f0a009f;
    public static final int mtrl_calendar_header_orientation = 0x7f0a006f;
    public static final int linear_num_columns = 0x7f0a002b;
    public static final int app_bar_elevation_anim_duration = 0x7f0a0006;
    public static final int nookShortAnimTime = 0x7f0a007b;
    public static final int tutorial_column = 0x7f0a00a3;
    public static final int show_password_duration = 0x7f0a009a;
    public static final int library_recent_span_count = 0x7f0a0028;
    public static final int ll_default_push_channel_priority = 0x7f0a0033;
    public static final int m3_sys_motion_duration_550 = 0x7f0a0050;
    /**
     * The m3_btn_ and mtrl_btn_ delay and duration fields are four distinct identifiers,
     * 0x7f0a0040, 0x7f0a0041, 0x7f0a006d and 0x7f0a006e, and each delay sits one below its
     * duration.
     */
    public static final int mtrl_btn_anim_duration_ms = 0x7f0a006e;
    /**
     * ll_max_monitoring_regions, ll_max_region_dwell_time, ll_min_region_dwell_time and
     * ll_region_throttle_time hold the consecutive values 0x39 to 0x3c, though they are listed
     * apart.
     */
    public static final int ll_max_monitoring_regions = 0x7f0a0039;
    public static final int ll_min_region_dwell_time = 0x7f0a003b;
    public static final int ll_decent_network_upload_interval_seconds = 0x7f0a0031;
    public static final int ll_region_throttle_time = 0x7f0a003c;
    public static final int ll_max_region_dwell_time = 0x7f0a003a;
    public static final int skip_oobe_refresh_interval = 0x7f0a009b;
    public static final int m3_sys_motion_duration_100 = 0x7f0a0045;
    public static final int m3_sys_motion_path = 0x7f0a0055;
    public static final int mtrl_btn_anim_delay_ms = 0x7f0a006d;
    public static final int mtrl_calendar_selection_text_lines = 0x7f0a0070;
    public static final int m3_sys_motion_duration_1000 = 0x7f0a0046;
    public static final int m3_chip_anim_duration = 0x7f0a0044;
    public static final int default_font_size_index = 0x7f0a0014;
    public static final int ll_location_fastest_update_interval_minutes = 0x7f0a0035;
    public static final int ll_session_timeout_seconds = 0x7f0a003d;
    public static final int m3_btn_anim_duration_ms = 0x7f0a0041;
    public static final int localytics_wifi_upload_interval_in_seconds = 0x7f0a003f;
    public static final int note_max_length = 0x7f0a007c;
    public static final int panel_slide_up_duration = 0x7f0a0081;
    public static final int bn_snackbar_unarchived_max_lines = 0x7f0a000a;
    public static final int ll_location_priority = 0x7f0a0037;
    /**
     * From here to the end, the listed values only rise, from 0x7f0a0000 to 0x7f0a00ac; the gaps
     * are values held by fields listed earlier, such as 0x7f0a0003 to 0x7f0a0007 between
     * action_bar_delay and article_default_margin.
     */
    public static final int abc_config_activityDefaultDur = 0x7f0a0000;
    public static final int abc_config_activityShortDur = 0x7f0a0001;
    public static final int action_bar_delay = 0x7f0a0002;
    public static final int article_default_margin = 0x7f0a0008;
    public static final int backto_animation_duration = 0x7f0a0009;
    public static final int bookmark_edittext_content_length = 0x7f0a000c;
    public static final int bottom_sheet_slide_duration = 0x7f0a000d;
    public static final int currently_reading_widget_max = 0x7f0a0013;
    public static final int default_font_size_index_for_drp = 0x7f0a0015;
    public static final int default_grid_num_columns = 0x7f0a0016;
    public static final int design_snackbar_text_max_lines = 0x7f0a0018;
    public static final int design_tab_indicator_anim_duration_ms = 0x7f0a0019;
    public static final int details_container_weight_land = 0x7f0a001b;
    public static final int fragment_container_weight = 0x7f0a001f;
    public static final int hide_password_duration = 0x7f0a0025;
    public static final int library_recent_item_count = 0x7f0a0026;
    public static final int linear_author_sort_num_columns = 0x7f0a0029;
    public static final int linear_author_sort_num_rows = 0x7f0a002a;
    public static final int linear_num_rows = 0x7f0a002c;
    public static final int linear_shelves_num_columns = 0x7f0a002d;
    public static final int linear_shelves_num_rows = 0x7f0a002e;
    public static final int ll_best_network_upload_interval_seconds = 0x7f0a0030;
    public static final int ll_default_places_channel_priority = 0x7f0a0032;
    public static final int ll_great_network_upload_interval_seconds = 0x7f0a0034;
    public static final int ll_location_max_wait_time_minutes = 0x7f0a0036;
    public static final int m3_btn_anim_delay_ms = 0x7f0a0040;
    public static final int m3_card_anim_delay_ms = 0x7f0a0042;
    public static final int m3_card_anim_duration_ms = 0x7f0a0043;
    public static final int m3_sys_motion_duration_150 = 0x7f0a0047;
    public static final int m3_sys_motion_duration_200 = 0x7f0a0048;
    public static final int m3_sys_motion_duration_250 = 0x7f0a0049;
    public static final int m3_sys_motion_duration_300 = 0x7f0a004a;
    public static final int m3_sys_motion_duration_350 = 0x7f0a004b;
    public static final int m3_sys_motion_duration_400 = 0x7f0a004c;
    public static final int m3_sys_motion_duration_50 = 0x7f0a004e;
    public static final int m3_sys_motion_duration_500 = 0x7f0a004f;
    public static final int m3_sys_motion_duration_600 = 0x7f0a0051;
    public static final int m3_sys_motion_duration_800 = 0x7f0a0053;
    /**
     * The material_motion_ fields fill 0x7f0a0056 to 0x7f0a005c in name order: long_1, long_2,
     * medium_1, medium_2, short_1, short_2, then path.
     */
    public static final int material_motion_duration_long_1 = 0x7f0a0056;
    public static final int material_motion_duration_long_2 = 0x7f0a0057;
    public static final int material_motion_duration_medium_1 = 0x7f0a0058;
    public static final int material_motion_duration_medium_2 = 0x7f0a0059;
    public static final int material_motion_duration_short_1 = 0x7f0a005a;
    public static final int material_motion_duration_short_2 = 0x7f0a005b;
    public static final int material_motion_path = 0x7f0a005c;
    public static final int mini_lookup_webview_text_size = 0x7f0a0068;
    public static final int mixed_result_max_group_count = 0x7f0a006a;
    public static final int mosaic_num_columns = 0x7f0a006b;
    public static final int mtrl_badge_max_character_count = 0x7f0a006c;
    public static final int mtrl_card_anim_delay_ms = 0x7f0a0072;
    public static final int mtrl_card_anim_duration_ms = 0x7f0a0073;
    public static final int mtrl_chip_anim_duration = 0x7f0a0074;
    public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0a0075;
    /**
     * mtrl_view_gone, mtrl_view_invisible and mtrl_view_visible are distinct identifiers in a row,
     * 0x7f0a0076 to 0x7f0a0078; each is about 2.13 billion, so none can serve directly as a small
     * flag or index.
     */
    public static final int mtrl_view_gone = 0x7f0a0076;
    public static final int mtrl_view_invisible = 0x7f0a0077;
    public static final int mtrl_view_visible = 0x7f0a0078;
    public static final int number_of_items_contents_holder = 0x7f0a007e;
    public static final int number_promoted_sources = 0x7f0a007f;
    public static final int preferences_detail_pane_weight = 0x7f0a0087;
    public static final int preferences_header_pane_weight = 0x7f0a0088;
    public static final int rate_and_review_review_max_length = 0x7f0a008d;
    public static final int section_columns = 0x7f0a0093;
    public static final int suggestion_group_text_size = 0x7f0a009e;
    /**
     * This is the last field listed but not the largest value: at 0x7f0a00ac it sits one below
     * zoom_task_duration_ms.
     */
    public static final int ynt_recent_item_batch_refresh_interval = 0x7f0a00ac;

}
