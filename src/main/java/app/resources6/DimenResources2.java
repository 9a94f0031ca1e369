/*
 * Lists named int constants in an abstract class. Each is a compile-time constant, so Java copies
 * its value into every class that reads it, and a changed value takes effect only after those
 * classes are recompiled. Values rise through the declarations from 2131361792 to 2131361963, a
 * range that no other constant class here overlaps.
 */
package app.resources6;

public abstract class DimenResources2 {

	/**
	 * Values step by one in places and jump in others: 2131361793 is followed by 2131361798, so no
	 * value can be derived by adding one to its neighbour's.
	 */
	public static final int abc_config_activityDefaultDur = 2131361792;
	public static final int abc_config_activityShortDur = 2131361793;
	public static final int app_bar_elevation_anim_duration = 2131361798;
	public static final int app_scale_percent = 2131361799;
	public static final int article_default_margin = 2131361800;
	public static final int bn_snackbar_unarchived_max_lines = 2131361802;
	public static final int bottom_sheet_slide_duration = 2131361805;
	public static final int cancel_button_image_alpha = 2131361806;
	public static final int config_tooltipAnimTime = 2131361809;
	public static final int default_font_size_index = 2131361812;
	public static final int default_font_size_index_for_drp = 2131361813;
	/**
	 * A value is not the quantity its name mentions: default_grid_num_columns holds 2131361814,
	 * not a column count.
	 */
	public static final int default_grid_num_columns = 2131361814;
	public static final int design_snackbar_text_max_lines = 2131361816;
	public static final int design_tab_indicator_anim_duration_ms = 2131361817;
	public static final int find_in_book_list_count = 2131361821;
	public static final int font_change_delay = 2131361822;
	public static final int google_play_services_version = 2131361825;
	public static final int hide_password_duration = 2131361829;
	/**
	 * The sixteen ll_ names form an unbroken run from 2131361839 to 2131361854, one value apiece
	 * in declaration order.
	 */
	public static final int ll_bad_network_upload_interval_seconds = 2131361839;
	public static final int ll_best_network_upload_interval_seconds = 2131361840;
	public static final int ll_decent_network_upload_interval_seconds = 2131361841;
	public static final int ll_default_places_channel_priority = 2131361842;
	public static final int ll_default_push_channel_priority = 2131361843;
	public static final int ll_great_network_upload_interval_seconds = 2131361844;
	public static final int ll_location_fastest_update_interval_minutes = 2131361845;
	public static final int ll_location_max_wait_time_minutes = 2131361846;
	public static final int ll_location_priority = 2131361847;
	public static final int ll_location_update_interval_minutes = 2131361848;
	public static final int ll_max_monitoring_regions = 2131361849;
	public static final int ll_max_region_dwell_time = 2131361850;
	public static final int ll_min_region_dwell_time = 2131361851;
	public static final int ll_region_throttle_time = 2131361852;
	public static final int ll_session_timeout_seconds = 2131361853;
	public static final int ll_wifi_upload_interval_seconds = 2131361854;
	public static final int m3_btn_anim_delay_ms = 2131361856;
	public static final int m3_btn_anim_duration_ms = 2131361857;
	public static final int m3_card_anim_delay_ms = 2131361858;
	public static final int m3_card_anim_duration_ms = 2131361859;
	public static final int m3_chip_anim_duration = 2131361860;
	/**
	 * The m3_sys_motion_ names follow text order, not numeric order: _100 is 2131361861, _1000 is
	 * 2131361862 and _150 is 2131361863, so sorting by the number in the name gives a different
	 * sequence.
	 */
	public static final int m3_sys_motion_duration_100 = 2131361861;
	public static final int m3_sys_motion_duration_1000 = 2131361862;
	public static final int m3_sys_motion_duration_150 = 2131361863;
	public static final int m3_sys_motion_duration_200 = 2131361864;
	public static final int m3_sys_motion_duration_250 = 2131361865;
	public static final int m3_sys_motion_duration_300 = 2131361866;
	public static final int m3_sys_motion_duration_350 = 2131361867;
	public static final int m3_sys_motion_duration_400 = 2131361868;
	public static final int m3_sys_motion_duration_450 = 2131361869;
	public static final int m3_sys_motion_duration_50 = 2131361870;
	public static final int m3_sys_motion_duration_500 = 2131361871;
	public static final int m3_sys_motion_duration_550 = 2131361872;
	public static final int m3_sys_motion_duration_600 = 2131361873;
	public static final int m3_sys_motion_duration_700 = 2131361874;
	public static final int m3_sys_motion_duration_800 = 2131361875;
	public static final int m3_sys_motion_duration_900 = 2131361876;
	/**
	 * m3_sys_motion_path ends that run at 2131361877, and the seven material_motion_ names
	 * continue it without a break to 2131361884.
	 */
	public static final int m3_sys_motion_path = 2131361877;
	public static final int material_motion_duration_long_1 = 2131361878;
	public static final int material_motion_duration_long_2 = 2131361879;
	public static final int material_motion_duration_medium_1 = 2131361880;
	public static final int material_motion_duration_medium_2 = 2131361881;
	public static final int material_motion_duration_short_1 = 2131361882;
	public static final int material_motion_duration_short_2 = 2131361883;
	public static final int material_motion_path = 2131361884;
	/**
	 * max__text_font_size is 2131361885 and min__text_font_size is 2131361894, so the pair is nine
	 * apart rather than adjacent.
	 */
	public static final int max__text_font_size = 2131361885;
	public static final int min__text_font_size = 2131361894;
	public static final int mini_lookup_webview_large_text_size = 2131361895;
	public static final int mini_lookup_webview_text_size = 2131361896;
	/**
	 * The thirteen mtrl_ names run unbroken from 2131361900 to 2131361912.
	 */
	public static final int mtrl_badge_max_character_count = 2131361900;
	public static final int mtrl_btn_anim_delay_ms = 2131361901;
	public static final int mtrl_btn_anim_duration_ms = 2131361902;
	public static final int mtrl_calendar_header_orientation = 2131361903;
	public static final int mtrl_calendar_selection_text_lines = 2131361904;
	public static final int mtrl_calendar_year_selector_span = 2131361905;
	public static final int mtrl_card_anim_delay_ms = 2131361906;
	public static final int mtrl_card_anim_duration_ms = 2131361907;
	public static final int mtrl_chip_anim_duration = 2131361908;
	public static final int mtrl_tab_indicator_anim_duration_ms = 2131361909;
	public static final int mtrl_view_gone = 2131361910;
	public static final int mtrl_view_invisible = 2131361911;
	public static final int mtrl_view_visible = 2131361912;
	public static final int nookLongAnimTime = 2131361913;
	public static final int nookMediumAnimTime = 2131361914;
	public static final int nookShortAnimTime = 2131361915;
	public static final int note_max_length = 2131361916;
	/**
	 * The two preferences_ pane weights are adjacent, at 2131361927 and 2131361928.
	 */
	public static final int preferences_detail_pane_weight = 2131361927;
	public static final int preferences_header_pane_weight = 2131361928;
	public static final int product_view_2_grid_num_columns = 2131361929;
	public static final int s_multi_window_change_size_delay = 2131361937;
	/**
	 * show_password_duration, at 2131361946, lies 117 above hide_password_duration, at 2131361829.
	 */
	public static final int show_password_duration = 2131361946;
	public static final int status_bar_notification_info_maxnum = 2131361948;
	/**
	 * The width_ names hold 2131361958 to 2131361963; width_320 is 2131361958, not 320, so the
	 * suffix can't be read as the value.
	 */
	public static final int width_320 = 2131361958;
	public static final int width_400 = 2131361959;
	public static final int width_480 = 2131361960;
	public static final int width_540 = 2131361961;
	public static final int width_600 = 2131361962;
	public static final int width_620 = 2131361963;

}
