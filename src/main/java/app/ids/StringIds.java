/*
 * Maps 901 names to fixed int values so that other code can pass a symbolic handle instead of a
 * bare number. Nothing here runs: there are no methods, no mutable state and no required call
 * order, because every member is a public static final int set to a literal and is therefore a
 * compile-time constant. Names are declared in ascending character-code order and the values rise
 * strictly with them, from 2131820544 to 2131823671, so no two names share a value. Gaps between
 * neighbouring values leave many numbers in that range without a name here.
 */
package app.ids;

/**
 * Because the class is abstract, new StringIds() does not compile; fields are read through the
 * class name, as in StringIds.app_name, and need no instance. Each field is a compile-time
 * constant, so the Java compiler copies its literal into the classes that read it. A class
 * compiled against an old value keeps that value until it is recompiled itself. The same property
 * lets these names serve as case labels in a switch statement.
 */
public abstract class StringIds {

	/**
	 * Smallest value in the table, 2131820544; the next constant is exactly 1 higher. This name
	 * sorts ahead of every lowercase name because 'V' is character code 86 and each lowercase
	 * letter is 97 or above.
	 */
	public static final int VideoView_error_text_unknown = 2131820544;

	public static final int VideoView_error_title = 2131820545;

	/**
	 * The value steps from 2131820545 to 2131820553, a jump of 8, so the seven numbers 2131820546
	 * through 2131820552 have no name in this class. A constant placed in that gap would stay
	 * unique, but it keeps the rising order only if its name also sorts between these two.
	 */
	public static final int abc_action_bar_home_description = 2131820553;

	public static final int abc_action_bar_up_description = 2131820554;

	public static final int abc_action_menu_overflow_description = 2131820555;

	public static final int abc_action_mode_done = 2131820556;

	public static final int abc_activity_chooser_view_see_all = 2131820557;

	/**
	 * Follows abc_activity_chooser_view_see_all because at the first differing character '_' (95)
	 * is below 'c' (99); the values follow the same order, 2131820557 then 2131820558.
	 */
	public static final int abc_activitychooserview_choose_application = 2131820558;

	public static final int abc_capital_off = 2131820559;

	public static final int abc_capital_on = 2131820560;

	public static final int abc_menu_alt_shortcut_label = 2131820561;

	public static final int abc_menu_ctrl_shortcut_label = 2131820562;

	public static final int abc_menu_delete_shortcut_label = 2131820563;

	public static final int abc_menu_enter_shortcut_label = 2131820564;

	public static final int abc_menu_function_shortcut_label = 2131820565;

	public static final int abc_menu_meta_shortcut_label = 2131820566;

	public static final int abc_menu_shift_shortcut_label = 2131820567;

	public static final int abc_menu_space_shortcut_label = 2131820568;

	public static final int abc_menu_sym_shortcut_label = 2131820569;

	public static final int abc_prepend_shortcut_label = 2131820570;

	public static final int abc_search_hint = 2131820571;

	/**
	 * Comes right after abc_search_hint because '_' (95) sorts below 'v' (118) at the first
	 * difference; the values are 2131820571 and 2131820572.
	 */
	public static final int abc_searchview_description_clear = 2131820572;

	public static final int abc_searchview_description_query = 2131820573;

	public static final int abc_searchview_description_search = 2131820574;

	public static final int abc_searchview_description_submit = 2131820575;

	public static final int abc_searchview_description_voice = 2131820576;

	public static final int abc_shareactionprovider_share_with = 2131820577;

	public static final int abc_shareactionprovider_share_with_application = 2131820578;

	public static final int abc_toolbar_collapse_description = 2131820579;

	/**
	 * The previous value is 2131820579 and this one is 2131820584, so the four numbers 2131820580
	 * through 2131820583 are left unnamed here.
	 */
	public static final int accessibility_buy = 2131820584;

	public static final int accessibility_buy_current_issue = 2131820585;

	public static final int accessibility_buy_price = 2131820586;

	public static final int accessibility_buy_with_credit = 2131820587;

	/**
	 * Jumps from 2131820587 to 2131820597, leaving the nine numbers 2131820588 through 2131820596
	 * without a name in this class.
	 */
	public static final int accessibility_free = 2131820597;

	public static final int accessibility_free_current_edition = 2131820598;

	public static final int accessibility_header_message = 2131820604;

	public static final int accessibility_hub_drawer_close = 2131820605;

	public static final int accessibility_hub_drawer_open = 2131820606;

	/**
	 * After 2131820606 the next value is 2131820629, a gap of 22 unnamed numbers (2131820607
	 * through 2131820628).
	 */
	public static final int accessibility_tutorial = 2131820629;

	/**
	 * Sorts after accessibility_tutorial because the ninth characters differ, 'i' (105) against
	 * 'l' (108); the values 2131820629 and 2131820631 skip 2131820630.
	 */
	public static final int accessible_lend_me = 2131820631;

	public static final int action_bar_text = 2131820653;

	public static final int action_enable_sideloading = 2131820665;

	public static final int action_not_allowed = 2131820679;

	public static final int active_shelf_whats_new_caption = 2131820693;

	public static final int add_profiles_link = 2131820711;

	public static final int add_profiles_msg = 2131820712;

	public static final int add_to_bookshelf = 2131820713;

	public static final int add_to_list = 2131820714;

	public static final int adoptive_storage_not_eligible = 2131820743;

	public static final int allow_device_receive_pushes = 2131820759;

	/**
	 * Value 2131820761 skips 2131820760, which lies between this constant and the one above it.
	 */
	public static final int androidx_startup = 2131820761;

	public static final int annotation_added = 2131820762;

	public static final int annotation_hiding = 2131820763;

	public static final int annotation_not_viewable_msg = 2131820764;

	public static final int annotation_not_viewable_title = 2131820765;

	/**
	 * Jumps from 2131820765 to 2131820775, leaving nine numbers unnamed; the run that starts here
	 * then climbs by exactly 1 per name up to 2131820800.
	 */
	public static final int app_label_account = 2131820775;

	public static final int app_label_audiobooks = 2131820776;

	public static final int app_label_bookstore = 2131820777;

	public static final int app_label_bottom_audiobooks = 2131820778;

	/**
	 * Sorts after the audiobooks entry because the segment compares "boo" against "bot" and 'o'
	 * (111) is below 't' (116); the values are 2131820778 then 2131820779.
	 */
	public static final int app_label_bottom_bookstore = 2131820779;

	public static final int app_label_current_read = 2131820780;

	public static final int app_label_home = 2131820781;

	public static final int app_label_library = 2131820782;

	public static final int app_label_nook = 2131820783;

	public static final int app_label_nook_apps = 2131820784;

	public static final int app_label_nook_highlights = 2131820785;

	public static final int app_label_nook_home = 2131820786;

	public static final int app_label_nook_kids = 2131820787;

	public static final int app_label_nook_library = 2131820788;

	public static final int app_label_nook_magazines = 2131820789;

	public static final int app_label_nook_newspapers = 2131820790;

	public static final int app_label_nook_reader = 2131820791;

	public static final int app_label_nook_search = 2131820792;

	public static final int app_label_nook_settings = 2131820793;

	public static final int app_label_nook_shop = 2131820794;

	public static final int app_label_profile = 2131820795;

	public static final int app_label_readouts = 2131820796;

	public static final int app_label_settings = 2131820797;

	public static final int app_label_shop = 2131820798;

	public static final int app_label_store = 2131820799;

	public static final int app_name = 2131820800;

	public static final int app_settings = 2131820803;

	/**
	 * Follows app_settings because "app_" and "appb" differ at the fourth character and '_' (95)
	 * is below 'b' (98); the values 2131820803 and 2131820805 leave 2131820804 unnamed.
	 */
	public static final int appbar_scrolling_view_behavior = 2131820805;

	public static final int archive_err = 2131820813;

	public static final int archive_item_title = 2131820814;

	public static final int archive_item_warning_message = 2131820815;

	public static final int archive_success = 2131820816;

	public static final int assign_to_profile_success = 2131820826;

	/**
	 * After 2131820826 the next value is 2131820886, so 59 numbers (2131820827 through 2131820885)
	 * have no name here.
	 */
	public static final int audiobook_download_error_title = 2131820886;

	public static final int audiobook_download_restriction_dialog = 2131820888;

	public static final int audiobook_label = 2131820896;

	/**
	 * Jumps from 2131820896 to 2131820958, leaving 61 numbers, 2131820897 through 2131820957,
	 * unnamed in this class.
	 */
	public static final int authored_by = 2131820958;

	public static final int back = 2131820971;

	public static final int badge_archived = 2131820975;

	public static final int badge_expired = 2131820976;

	public static final int badge_last_day = 2131820977;

	public static final int badge_lendme = 2131820978;

	/**
	 * Placed after badge_lendme because "lend" and "lent" differ at the last letter and 'd' (100)
	 * is below 't' (116); the values 2131820978 and 2131820979 follow that order.
	 */
	public static final int badge_lent = 2131820979;

	public static final int badge_lent_to_you = 2131820980;

	public static final int badge_multi_days_left = 2131820981;

	public static final int badge_new = 2131820982;

	public static final int badge_next = 2131820983;

	public static final int badge_preorder = 2131820984;

	public static final int badge_purchased = 2131820985;

	public static final int badge_read_and_play = 2131820986;

	public static final int badge_read_in_store = 2131820987;

	public static final int badge_read_to_me = 2131820988;

	public static final int badge_returned = 2131820989;

	public static final int badge_sample = 2131820990;

	public static final int badge_single_day_left = 2131820991;

	public static final int badge_try_it = 2131820992;

	public static final int badge_unarchive = 2131820993;

	public static final int badge_unsupported = 2131820994;

	public static final int badge_wishlist = 2131820995;

	public static final int barcode_camera_never_again_selected_desc = 2131820996;

	public static final int barcode_camera_permission_desc = 2131820997;

	public static final int blank = 2131821003;

	/**
	 * After 2131821003 comes 2131821032, so 28 numbers (2131821004 through 2131821031) are
	 * unnamed.
	 */
	public static final int bookstore = 2131821032;

	public static final int bookstore_empty_state_general_error = 2131821033;

	public static final int bottom_sheet_behavior = 2131821040;

	/**
	 * Comes after bottom_sheet_behavior because '_' (95) sorts below 's' (115) where the two names
	 * first differ; the values are 2131821040 and 2131821041.
	 */
	public static final int bottomsheet_action_expand_halfway = 2131821041;

	public static final int brightnesssettingsview_cd_seekbar = 2131821043;

	public static final int btn_add = 2131821048;

	public static final int btn_archived = 2131821049;

	public static final int btn_archived_sample = 2131821050;

	public static final int btn_buy = 2131821053;

	public static final int btn_buy_current_issue = 2131821054;

	public static final int btn_buy_for_price = 2131821055;

	/**
	 * Value 2131821057 skips 2131821056, which falls between this constant and btn_buy_for_price.
	 */
	public static final int btn_buy_or_credit = 2131821057;

	/**
	 * Sorts right after btn_buy_or_credit because a name that is a prefix of a longer one always
	 * comes first; the values 2131821057 and 2131821058 are adjacent.
	 */
	public static final int btn_buy_or_credits = 2131821058;

	public static final int btn_buy_or_free = 2131821059;

	public static final int btn_buy_price = 2131821060;

	public static final int btn_buy_price_for_minipdp = 2131821061;

	public static final int btn_buy_with_credit = 2131821062;

	public static final int btn_buy_with_free_trial_credit = 2131821063;

	public static final int btn_close = 2131821065;

	public static final int btn_confirm = 2131821066;

	public static final int btn_continue = 2131821068;

	public static final int btn_decompressing = 2131821070;

	public static final int btn_download = 2131821071;

	public static final int btn_download_sample = 2131821072;

	public static final int btn_download_trial = 2131821073;

	/**
	 * Placed after btn_download_trial because "download_" and "downloadi" differ at '_' (95) and
	 * 'i' (105).
	 */
	public static final int btn_downloading = 2131821074;

	public static final int btn_free = 2131821076;

	public static final int btn_free_asterisk = 2131821077;

	public static final int btn_free_current_edition = 2131821078;

	public static final int btn_free_sample = 2131821079;

	public static final int btn_free_subscription = 2131821080;

	public static final int btn_free_trial = 2131821081;

	public static final int btn_from = 2131821082;

	public static final int btn_install = 2131821085;

	public static final int btn_installing = 2131821086;

	public static final int btn_lent = 2131821087;

	public static final int btn_listen_now = 2131821088;

	public static final int btn_loading = 2131821089;

	public static final int btn_manage = 2131821090;

	public static final int btn_more_options = 2131821092;

	public static final int btn_open = 2131821095;

	public static final int btn_open_trial_version = 2131821096;

	public static final int btn_pause = 2131821097;

	public static final int btn_play = 2131821099;

	public static final int btn_play_sample = 2131821100;

	public static final int btn_preorder = 2131821101;

	public static final int btn_preorder_with_credit = 2131821102;

	public static final int btn_preorder_with_price = 2131821103;

	public static final int btn_preordered = 2131821104;

	public static final int btn_processing = 2131821105;

	public static final int btn_product_not_found = 2131821106;

	public static final int btn_purchased = 2131821107;

	public static final int btn_read = 2131821108;

	public static final int btn_read_current_issue = 2131821109;

	public static final int btn_read_deferred_sample = 2131821110;

	public static final int btn_read_sample = 2131821111;

	public static final int btn_readinstore = 2131821112;

	public static final int btn_rented = 2131821113;

	public static final int btn_resume = 2131821115;

	public static final int btn_save = 2131821118;

	public static final int btn_sign_out = 2131821121;

	public static final int btn_subscribe = 2131821125;

	public static final int btn_subscribed = 2131821126;

	public static final int btn_tap_to = 2131821127;

	public static final int btn_try_again = 2131821128;

	public static final int btn_unarchive = 2131821129;

	public static final int btn_upgrade_subscription = 2131821130;

	public static final int btn_view = 2131821131;

	public static final int btn_view_details = 2131821132;

	/**
	 * Follows all btn_ names because "btn" and "but" differ at the second letter, 't' (116)
	 * against 'u' (117); the value jumps from 2131821132 to 2131821142, leaving nine numbers
	 * unnamed.
	 */
	public static final int button_cancel = 2131821142;

	public static final int button_ok = 2131821146;

	public static final int buy = 2131821151;

	public static final int buy_now = 2131821154;

	public static final int by_author = 2131821155;

	/**
	 * Sorts directly after by_author because that name is a prefix of this one; the two values,
	 * 2131821155 and 2131821156, are consecutive and distinct.
	 */
	public static final int by_author_ = 2131821156;

	public static final int cab_selection = 2131821157;

	public static final int call_notification_answer_action = 2131821158;

	public static final int call_notification_answer_video_action = 2131821159;

	public static final int call_notification_decline_action = 2131821160;

	public static final int call_notification_hang_up_action = 2131821161;

	public static final int call_notification_incoming_text = 2131821162;

	public static final int call_notification_ongoing_text = 2131821163;

	public static final int call_notification_screening_text = 2131821164;

	public static final int cancel_subscription_failure_msg = 2131821171;

	public static final int cancel_subscription_success_msg = 2131821172;

	public static final int cancel_subscription_title = 2131821173;

	public static final int cellular_only_dialog_message = 2131821181;

	public static final int cellular_only_dialog_title = 2131821182;

	public static final int chapters_downloaded = 2131821200;

	public static final int character_counter_content_description = 2131821201;

	public static final int character_counter_overflowed_content_description = 2131821202;

	public static final int character_counter_pattern = 2131821203;

	public static final int chip_text = 2131821209;

	public static final int clear_qr_article_title = 2131821219;

	/**
	 * Comes after clear_qr_article_title because '_' (95) sorts below 's' (115) at the first
	 * difference; the values are 2131821219 and 2131821220.
	 */
	public static final int clear_qr_articles_message = 2131821220;

	public static final int clear_qr_articles_summary = 2131821221;

	public static final int clear_search_description = 2131821223;

	public static final int clear_text_end_icon_content_description = 2131821232;

	/**
	 * Jumps from 2131821232 to 2131821261, a gap of 28 unnamed numbers (2131821233 through
	 * 2131821260).
	 */
	public static final int coming_soon = 2131821261;

	public static final int common_google_play_services_enable_button = 2131821262;

	public static final int common_google_play_services_enable_text = 2131821263;

	public static final int common_google_play_services_enable_title = 2131821264;

	public static final int common_google_play_services_install_button = 2131821265;

	public static final int common_google_play_services_install_text = 2131821266;

	public static final int common_google_play_services_install_title = 2131821267;

	public static final int common_google_play_services_notification_channel_name = 2131821268;

	public static final int common_google_play_services_notification_ticker = 2131821269;

	public static final int common_google_play_services_unknown_issue = 2131821270;

	public static final int common_google_play_services_unsupported_text = 2131821271;

	public static final int common_google_play_services_update_button = 2131821272;

	public static final int common_google_play_services_update_text = 2131821273;

	public static final int common_google_play_services_update_title = 2131821274;

	public static final int common_google_play_services_updating_text = 2131821275;

	public static final int common_google_play_services_wear_update_text = 2131821276;

	public static final int common_open_on_phone = 2131821277;

	public static final int common_signin_button_text = 2131821278;

	public static final int common_signin_button_text_long = 2131821279;

	public static final int completed = 2131821280;

	public static final int completed_text = 2131821281;

	public static final int confirm_passcode = 2131821285;

	public static final int contact_customer_support__vendor_csu_cst_cse = 2131821288;

	public static final int content_description_audiobooks_bottom_nav = 2131821291;

	public static final int content_description_current_read_bottom_nav = 2131821292;

	public static final int content_description_library_bottom_nav = 2131821293;

	public static final int content_description_profile_bottom_nav = 2131821294;

	public static final int content_description_rating_stars = 2131821295;

	public static final int content_description_reading_progress = 2131821296;

	public static final int content_description_readouts_bottom_nav = 2131821297;

	public static final int content_description_shop_bottom_nav = 2131821298;

	/**
	 * Follows the content_description_ group because "descripti" and "descripto" differ at 'i'
	 * (105) against 'o' (111); the values run 2131821298 then 2131821299.
	 */
	public static final int content_descriptor_navigation_up = 2131821299;

	public static final int content_descriptor_page_up_down = 2131821300;

	public static final int contributor_name_and_role = 2131821302;

	public static final int copy = 2131821304;

	public static final int copy_toast_msg = 2131821305;

	/**
	 * After 2131821305 the next value is 2131821347, so 41 numbers (2131821306 through 2131821346)
	 * have no name here.
	 */
	public static final int custom_theme_brightness = 2131821347;

	public static final int custom_theme_cancel = 2131821348;

	public static final int custom_theme_color_palette = 2131821349;

	public static final int custom_theme_custom_color = 2131821350;

	public static final int custom_theme_delete = 2131821351;

	public static final int custom_theme_delete_theme_message = 2131821352;

	public static final int custom_theme_delete_theme_title = 2131821353;

	public static final int custom_theme_edit_color_aa = 2131821354;

	public static final int custom_theme_edit_color_preview = 2131821355;

	public static final int custom_theme_edit_color_title = 2131821356;

	public static final int custom_theme_edit_color_title_background = 2131821357;

	public static final int custom_theme_edit_color_title_font = 2131821358;

	/**
	 * The three highlight entries hold 2131821359, 2131821360 and 2131821361 in a row. Because
	 * digits compare as characters, a name ending in _10 would sort between _1 and _2, not after
	 * _3.
	 */
	public static final int custom_theme_edit_color_title_highlight_1 = 2131821359;

	public static final int custom_theme_edit_color_title_highlight_2 = 2131821360;

	public static final int custom_theme_edit_color_title_highlight_3 = 2131821361;

	public static final int custom_theme_edit_color_title_link = 2131821362;

	public static final int custom_theme_first_name = 2131821363;

	public static final int custom_theme_hue = 2131821364;

	public static final int custom_theme_ok = 2131821365;

	public static final int custom_theme_remove = 2131821366;

	public static final int custom_theme_reset = 2131821367;

	public static final int custom_theme_saturation = 2131821368;

	public static final int custom_theme_save = 2131821369;

	public static final int custom_theme_tips_1 = 2131821370;

	public static final int custom_theme_tips_2 = 2131821371;

	public static final int custom_theme_title = 2131821372;

	public static final int default_filter_type = 2131821377;

	public static final int default_page_numbers = 2131821379;

	public static final int delete = 2131821381;

	public static final int delete_cloud_item_warning_txt = 2131821386;

	public static final int delete_confirm_message = 2131821387;

	public static final int delete_from_account = 2131821389;

	public static final int delete_item_warning_title = 2131821393;

	public static final int delete_locker_item_action_keep_in_cloud = 2131821394;

	public static final int delete_locker_item_hint_message = 2131821395;

	public static final int delete_locker_item_warning_txt = 2131821396;

	public static final int delete_protected = 2131821399;

	public static final int delete_sdcard_sideload_item_message = 2131821401;

	public static final int delete_sideload_item_warning_txt = 2131821402;

	public static final int delete_success = 2131821403;

	/**
	 * Comes after delete_success because "del" and "des" differ at 'l' (108) against 's' (115);
	 * the value 2131821405 skips 2131821404.
	 */
	public static final int desc = 2131821405;

	public static final int details_hms = 2131821407;

	public static final int details_ms = 2131821408;

	public static final int device_name_avatar = 2131821411;

	public static final int device_name_current = 2131821412;

	public static final int device_name_hummingbird = 2131821413;

	public static final int device_name_ovation = 2131821414;

	/**
	 * Jumps from 2131821414 to 2131821432, leaving 17 numbers, 2131821415 through 2131821431,
	 * unnamed.
	 */
	public static final int dialog_ad8241_error_msg = 2131821432;

	public static final int dialog_ad8241_error_title = 2131821433;

	public static final int dialog_error_ad1308_cc_no_default_button = 2131821434;

	public static final int dialog_error_ad1308_cc_no_default_button_i18n = 2131821435;

	public static final int dialog_error_ad1308_cc_no_default_msg = 2131821436;

	public static final int dialog_error_ad1308_cc_no_default_msg_child_profile = 2131821437;

	public static final int dialog_error_ad1308_cc_no_default_msg_child_profile_i18n = 2131821438;

	/**
	 * Sorts after both child_profile variants because after "msg_" the characters 'c' (99) and 'i'
	 * (105) decide the order; the values run 2131821437, 2131821438, then 2131821439.
	 */
	public static final int dialog_error_ad1308_cc_no_default_msg_i18n = 2131821439;

	public static final int dialog_error_ad1308_cc_no_default_title = 2131821440;

	public static final int dialog_error_ad1318_cc_default_expired_button = 2131821441;

	public static final int dialog_error_ad1318_cc_default_expired_button_i18n = 2131821442;

	public static final int dialog_error_ad1318_cc_default_expired_msg = 2131821443;

	public static final int dialog_error_ad1318_cc_default_expired_msg_child_profile = 2131821444;

	public static final int dialog_error_ad1318_cc_default_expired_msg_child_profile_i18n = 2131821445;

	public static final int dialog_error_ad1318_cc_default_expired_msg_i18n = 2131821446;

	public static final int dialog_error_ad1318_cc_default_expired_title = 2131821447;

	public static final int dialog_error_ad9999_cc_no_default_button = 2131821448;

	public static final int dialog_error_ad9999_cc_no_default_button_i18n = 2131821449;

	public static final int dialog_error_ad9999_cc_no_default_msg = 2131821450;

	public static final int dialog_error_ad9999_cc_no_default_msg_child_profile = 2131821451;

	public static final int dialog_error_ad9999_cc_no_default_msg_child_profile_i18n = 2131821452;

	public static final int dialog_error_ad9999_cc_no_default_msg_i18n = 2131821453;

	public static final int dialog_error_ad9999_cc_no_default_title = 2131821454;

	/**
	 * Follows every ad9999 entry because the digit '9' is character code 57, below 'd' at 100; the
	 * values are 2131821454 and 2131821455.
	 */
	public static final int dialog_error_add_button = 2131821455;

	public static final int dialog_error_cc_child_title = 2131821456;

	public static final int dialog_error_clock_warning_message = 2131821457;

	public static final int dialog_error_connect_button = 2131821458;

	public static final int dialog_error_connect_msg = 2131821459;

	public static final int dialog_error_connect_title = 2131821460;

	public static final int dialog_error_download_msg = 2131821461;

	public static final int dialog_error_download_num_retry = 2131821462;

	public static final int dialog_error_download_title = 2131821463;

	public static final int dialog_error_general_msg = 2131821464;

	public static final int dialog_error_general_title = 2131821465;

	public static final int dialog_error_ly1135_cc_problem_button = 2131821466;

	public static final int dialog_error_ly1135_cc_problem_msg = 2131821467;

	public static final int dialog_error_ly1135_cc_problem_title = 2131821468;

	public static final int dialog_error_ly7013_transaction_limit_problem_msg = 2131821469;

	public static final int dialog_error_ly7013_transaction_limit_problem_title = 2131821470;

	public static final int dialog_error_network_button = 2131821471;

	public static final int dialog_error_network_msg = 2131821472;

	public static final int dialog_error_network_status_blocked_message = 2131821473;

	/**
	 * Sorts after network_status_blocked_message because 's' (115) is below 't' (116) at the first
	 * difference; the values are 2131821473 and 2131821474.
	 */
	public static final int dialog_error_network_title = 2131821474;

	public static final int dialog_error_no_audio_output_msg = 2131821475;

	public static final int dialog_error_no_audio_output_pos_btn = 2131821476;

	public static final int dialog_error_no_audio_output_title = 2131821477;

	public static final int dialog_error_nook_cloud_network_msg = 2131821478;

	public static final int dialog_error_nook_cloud_network_title = 2131821479;

	public static final int dialog_error_profile_msg = 2131821480;

	public static final int dialog_error_profile_title = 2131821481;

	public static final int dialog_error_purchase_declined_msg = 2131821482;

	public static final int dialog_error_purchase_declined_title = 2131821483;

	public static final int dialog_error_unsupported_message = 2131821484;

	public static final int dialog_error_unsupported_title = 2131821485;

	public static final int dialog_shop_error_webview_not_found_message = 2131821488;

	public static final int dialog_shop_error_webview_not_found_title = 2131821489;

	/**
	 * Value 2131821492 skips 2131821490 and 2131821491, which fall between this constant and the
	 * one above it.
	 */
	public static final int dictionary_activity_not_found_toast = 2131821492;

	/**
	 * Jumps from 2131821492 to 2131821519, leaving 26 numbers (2131821493 through 2131821518)
	 * without a name in this class.
	 */
	public static final int disable_passcode = 2131821519;

	public static final int disbale = 2131821521;

	public static final int discount_price_with_percentage = 2131821523;

	public static final int discount_price_with_percentage_purchase_dsabled = 2131821524;

	public static final int done_msg = 2131821545;

	public static final int download_book = 2131821550;

	public static final int download_event_completed_message = 2131821551;

	public static final int download_event_playback_ready_message = 2131821554;

	public static final int download_event_removed_message = 2131821555;

	public static final int download_part = 2131821563;

	/**
	 * Placed after download_part because '_' (95) is below 'e' (101); the value jumps from
	 * 2131821563 to 2131821570, leaving six numbers unnamed.
	 */
	public static final int downloaded = 2131821570;

	public static final int downloading_percent_label = 2131821572;

	public static final int edit_msg = 2131821592;

	public static final int empty_device_files_sideloading_disabled = 2131821608;

	public static final int empty_state_archive = 2131821621;

	public static final int empty_state_back_to_library = 2131821622;

	public static final int empty_state_browse_now = 2131821623;

	public static final int empty_state_change_setting = 2131821624;

	public static final int empty_state_desc_all_items = 2131821625;

	public static final int empty_state_desc_all_items_for_kids = 2131821626;

	public static final int empty_state_desc_all_items_for_kids_view_sidelaod = 2131821627;

	public static final int empty_state_desc_archive = 2131821628;

	public static final int empty_state_desc_archive_disable_kids = 2131821629;

	public static final int empty_state_desc_author = 2131821630;

	public static final int empty_state_desc_kids_disable_shop_library_message = 2131821631;

	public static final int empty_state_desc_kids_disable_shop_message = 2131821632;

	public static final int empty_state_desc_recent_lib = 2131821633;

	public static final int empty_state_desc_shelves = 2131821634;

	public static final int empty_state_desc_shelves_for_kids = 2131821635;

	public static final int empty_state_desc_shelves_for_kids_view_sideloaded = 2131821636;

	public static final int empty_state_general_error = 2131821637;

	public static final int empty_state_general_error_header = 2131821638;

	public static final int empty_state_message = 2131821639;

	public static final int empty_state_message_action = 2131821640;

	public static final int empty_state_message_header = 2131821641;

	public static final int empty_state_no_internet = 2131821642;

	public static final int empty_state_no_internet_header = 2131821643;

	public static final int empty_state_retry = 2131821644;

	public static final int empty_state_search = 2131821645;

	public static final int empty_state_search_with_filter = 2131821646;

	public static final int empty_state_welcome_all_items = 2131821647;

	public static final int empty_state_welcome_recent_lib = 2131821648;

	public static final int empty_state_welcome_shelves = 2131821649;

	public static final int empty_state_wishlist = 2131821650;

	public static final int empty_state_wishlist_header = 2131821651;

	public static final int enter_passcode = 2131821656;

	public static final int enter_valid_zip_code = 2131821658;

	public static final int enter_your_passcode = 2131821659;

	public static final int epub_reader_tool_tip_text = 2131821664;

	/**
	 * After 2131821664 the next value is 2131821698, so 33 numbers (2131821665 through 2131821697)
	 * are unnamed here.
	 */
	public static final int error_conn_message = 2131821698;

	public static final int error_detail_screen_freeze = 2131821704;

	public static final int error_disk_full_message = 2131821706;

	public static final int error_disk_full_message_for_facebook = 2131821707;

	public static final int error_disk_full_title = 2131821708;

	public static final int error_event_message = 2131821712;

	public static final int error_form_title = 2131821720;

	/**
	 * Comes after error_form_title because "form_" and "forma" differ at '_' (95) against 'a'
	 * (97); the values are 2131821720 and 2131821721.
	 */
	public static final int error_format_unsupported_message = 2131821721;

	public static final int error_format_unsupported_or_corrupt_message = 2131821722;

	public static final int error_icon_content_description = 2131821723;

	public static final int error_invalid_ean = 2131821725;

	public static final int error_invalid_information = 2131821726;

	public static final int error_launch_reader = 2131821733;

	public static final int error_no_results_found = 2131821748;

	public static final int error_open_book_title = 2131821754;

	public static final int error_qr_not_enoughspace = 2131821757;

	public static final int error_qr_null_download_params = 2131821758;

	public static final int error_redownload_book = 2131821759;

	public static final int error_service_unavailable = 2131821761;

	public static final int error_while_posting = 2131821779;

	public static final int error_while_sending = 2131821780;

	public static final int expand_button_title = 2131821792;

	public static final int explore_free_samples = 2131821796;

	public static final int explore_now = 2131821797;

	public static final int exposed_dropdown_menu_content_description = 2131821798;

	public static final int fab_transformation_scrim_behavior = 2131821801;

	public static final int fab_transformation_sheet_behavior = 2131821802;

	public static final int fallback_menu_item_copy_link = 2131821813;

	public static final int fallback_menu_item_open_in_browser = 2131821814;

	public static final int fallback_menu_item_share_link = 2131821815;

	public static final int fcm_fallback_notification_channel_label = 2131821821;

	public static final int feedback_category_problems_data_download_time = 2131821822;

	public static final int feedback_category_problems_data_ean = 2131821823;

	/**
	 * Sorts before the filemd5 entry that follows because uppercase 'V' (86) is below lowercase
	 * 'm' (109); every uppercase letter sorts below every lowercase one, regardless of alphabet
	 * position.
	 */
	public static final int feedback_category_problems_data_fileVersion = 2131821824;

	public static final int feedback_category_problems_data_filemd5 = 2131821825;

	/**
	 * These three entries sit between filemd5 and keymd5 because 'f' (102) < 'j' (106) < 'k'
	 * (107); their values 2131821826 through 2131821828 fit between 2131821825 and 2131821829.
	 */
	public static final int feedback_category_problems_data_jnjection_filemd5 = 2131821826;

	public static final int feedback_category_problems_data_jnjection_keymd5 = 2131821827;

	public static final int feedback_category_problems_data_jnjection_licensemd5 = 2131821828;

	public static final int feedback_category_problems_data_keymd5 = 2131821829;

	public static final int feedback_category_problems_data_licensemd5 = 2131821830;

	public static final int feedback_category_problems_data_series = 2131821831;

	/**
	 * Follows the series entry because "seri" and "serv" differ at 'i' (105) against 'v' (118);
	 * the values are 2131821831 and 2131821832.
	 */
	public static final int feedback_category_problems_data_server_filemd5 = 2131821832;

	public static final int feedback_category_problems_data_sid = 2131821833;

	public static final int feedback_dialog_message_bugs = 2131821837;

	public static final int feedback_email_client_not_supported = 2131821843;

	public static final int feedback_email_subject = 2131821844;

	public static final int feedback_email_text = 2131821845;

	public static final int feedback_email_text_bugs = 2131821847;

	public static final int feedback_item_not_downloaded = 2131821852;

	public static final int feedback_no_extra_info = 2131821853;

	public static final int feedback_no_key_found = 2131821854;

	public static final int feedback_no_license_file_to_generate_drm_key = 2131821855;

	/**
	 * Jumps from 2131821855 to 2131821898, leaving 42 numbers, 2131821856 through 2131821897,
	 * unnamed.
	 */
	public static final int fine_location_never_again_selected_desc = 2131821898;

	public static final int fine_location_permission_desc = 2131821899;

	public static final int free = 2131821930;

	public static final int gcm_fallback_notification_channel_label = 2131821938;

	public static final int go = 2131821953;

	public static final int go_to_settings = 2131821958;

	public static final int hide_bottom_view_on_scroll_behavior = 2131821978;

	public static final int hl_menu_item_add_note = 2131821986;

	public static final int hl_menu_item_delete = 2131821987;

	public static final int hl_menu_item_edit_note = 2131821991;

	public static final int hubmenu_edit_profile = 2131822013;

	public static final int hubmenu_manage_profile = 2131822014;

	public static final int icon_content_description = 2131822022;

	public static final int inbox_refresh = 2131822027;

	public static final int inbox_refresh_failed_dialog_message = 2131822028;

	public static final int inbox_refresh_failed_dialog_title = 2131822029;

	public static final int inbox_summary = 2131822030;

	public static final int inbox_title = 2131822031;

	public static final int invalid_user_input_dialog_title = 2131822037;

	public static final int item_description = 2131822040;

	public static final int item_description_author = 2131822041;

	public static final int item_selected = 2131822042;

	public static final int item_view_role_description = 2131822043;

	/**
	 * After 2131822043 comes 2131822048, so the four numbers 2131822044 through 2131822047 have no
	 * name here.
	 */
	public static final int key_additional_app_terms = 2131822048;

	public static final int key_apps_open_source = 2131822049;

	public static final int key_device_terms = 2131822050;

	public static final int key_digital_content_terms_sale = 2131822051;

	public static final int key_drp_reader = 2131822052;

	public static final int key_end_user_license_agreement = 2131822053;

	public static final int key_membership_terms_and_conditions = 2131822054;

	public static final int key_newspaper = 2131822055;

	public static final int key_platform_open_source = 2131822056;

	public static final int key_privacy_policy = 2131822057;

	public static final int key_rmsdk_reader = 2131822058;

	public static final int key_terms_and_conditions_of_use = 2131822059;

	public static final int kids_subscription_disabled_msg = 2131822071;

	public static final int kids_subscription_disabled_title = 2131822072;

	public static final int label = 2131822074;

	public static final int labels_purchase_audiobooks_type = 2131822076;

	public static final int labels_purchase_author_prefix = 2131822077;

	public static final int labels_purchase_narrator_prefix = 2131822078;

	public static final int launch_error_invalid_item = 2131822096;

	public static final int launch_error_moving_on_progress = 2131822097;

	public static final int launch_error_network_needed = 2131822098;

	public static final int launch_error_no_permission = 2131822099;

	public static final int launch_error_streaming_disabled_for_audiobooks = 2131822100;

	/**
	 * Sorts after every launch_error_ name because "launch_" and "launche" differ at '_' (95)
	 * against 'e' (101); the values are 2131822100 and 2131822101.
	 */
	public static final int launcher_dialog_title = 2131822101;

	public static final int launcher_feeds = 2131822102;

	public static final int launcher_lendme = 2131822103;

	public static final int launcher_like = 2131822104;

	public static final int launcher_no_ean_error = 2131822105;

	public static final int launcher_post_reading_status = 2131822106;

	public static final int launcher_rate_and_review = 2131822107;

	public static final int launcher_recommend = 2131822108;

	public static final int launcher_unlike = 2131822109;

	public static final int learn_more = 2131822110;

	public static final int lend_me = 2131822119;

	public static final int library_feedback_dialog_message = 2131822126;

	public static final int library_feedback_dialog_no_thanks_button = 2131822127;

	public static final int library_feedback_dialog_rate_nook_button = 2131822128;

	public static final int library_feedback_dialog_remind_me_later_button = 2131822129;

	public static final int library_feedback_dialog_title = 2131822130;

	/**
	 * Jumps from 2131822130 to 2131822182, leaving 51 numbers (2131822131 through 2131822181)
	 * unnamed in this class.
	 */
	public static final int ll_analytics_host = 2131822182;

	public static final int ll_app_key = 2131822183;

	public static final int ll_default_places_channel_description = 2131822184;

	public static final int ll_default_places_channel_id = 2131822185;

	public static final int ll_default_places_channel_name = 2131822186;

	public static final int ll_default_push_channel_description = 2131822187;

	public static final int ll_default_push_channel_id = 2131822188;

	public static final int ll_default_push_channel_name = 2131822189;

	public static final int ll_live_logs_host = 2131822190;

	/**
	 * Sorts after ll_live_logs_host because 'h' (104) is below 'p' (112) where they first differ;
	 * the values are 2131822190 then 2131822191.
	 */
	public static final int ll_live_logs_pairing_host = 2131822191;

	public static final int ll_manifest_host = 2131822192;

	public static final int ll_messaging_host = 2131822193;

	public static final int ll_profiles_host = 2131822194;

	public static final int ll_push_api_host = 2131822195;

	public static final int ll_test_devices_host = 2131822196;

	public static final int ll_test_push_events_host = 2131822197;

	public static final int loading = 2131822199;

	public static final int loading_error = 2131822201;

	public static final int loading_message = 2131822202;

	public static final int loading_video = 2131822203;

	/**
	 * After 2131822203 the value jumps to 2131822221, so 17 numbers (2131822204 through
	 * 2131822220) are unnamed.
	 */
	public static final int m3_ref_typeface_brand_medium = 2131822221;

	public static final int m3_ref_typeface_brand_regular = 2131822222;

	public static final int m3_ref_typeface_plain_medium = 2131822223;

	public static final int m3_ref_typeface_plain_regular = 2131822224;

	public static final int m3_sys_motion_easing_emphasized = 2131822225;

	public static final int m3_sys_motion_easing_emphasized_accelerate = 2131822226;

	public static final int m3_sys_motion_easing_emphasized_decelerate = 2131822227;

	public static final int m3_sys_motion_easing_emphasized_path_data = 2131822228;

	public static final int m3_sys_motion_easing_legacy = 2131822229;

	public static final int m3_sys_motion_easing_legacy_accelerate = 2131822230;

	public static final int m3_sys_motion_easing_legacy_decelerate = 2131822231;

	public static final int m3_sys_motion_easing_linear = 2131822232;

	public static final int m3_sys_motion_easing_standard = 2131822233;

	public static final int m3_sys_motion_easing_standard_accelerate = 2131822234;

	public static final int m3_sys_motion_easing_standard_decelerate = 2131822235;

	public static final int manage_storage = 2131822261;

	public static final int manage_subscription_msg = 2131822263;

	public static final int manage_subscription_msg_without_discount_price = 2131822264;

	public static final int manage_subscription_title = 2131822265;

	public static final int manage_wifi = 2131822266;

	public static final int mark_read = 2131822278;

	public static final int mark_unread = 2131822279;

	/**
	 * Follows mark_unread because "mar" and "mat" differ at 'r' (114) against 't' (116); the value
	 * 2131822281 skips 2131822280.
	 */
	public static final int material_clock_display_divider = 2131822281;

	public static final int material_clock_toggle_content_description = 2131822282;

	public static final int material_hour_selection = 2131822283;

	public static final int material_hour_suffix = 2131822284;

	public static final int material_minute_selection = 2131822285;

	public static final int material_minute_suffix = 2131822286;

	public static final int material_motion_easing_accelerated = 2131822287;

	public static final int material_motion_easing_decelerated = 2131822288;

	public static final int material_motion_easing_emphasized = 2131822289;

	public static final int material_motion_easing_linear = 2131822290;

	public static final int material_motion_easing_standard = 2131822291;

	public static final int material_slider_range_end = 2131822292;

	public static final int material_slider_range_start = 2131822293;

	public static final int material_timepicker_am = 2131822294;

	public static final int material_timepicker_clock_mode_description = 2131822295;

	public static final int material_timepicker_hour = 2131822296;

	public static final int material_timepicker_minute = 2131822297;

	public static final int material_timepicker_pm = 2131822298;

	public static final int material_timepicker_select_time = 2131822299;

	public static final int material_timepicker_text_input_mode_description = 2131822300;

	public static final int membership_terms_and_condition_footnote = 2131822305;

	/**
	 * Jumps from 2131822305 to 2131822312, leaving six numbers unnamed here.
	 */
	public static final int menu_delete = 2131822312;

	public static final int menu_deselect_all = 2131822313;

	public static final int menu_edit = 2131822315;

	/**
	 * After 2131822315 comes 2131822336, a gap of 20 unnamed numbers (2131822316 through
	 * 2131822335).
	 */
	public static final int menu_select_all = 2131822336;

	public static final int message_no_internet_connection = 2131822346;

	public static final int move_content_error_msg = 2131822372;

	public static final int move_error_dialog = 2131822377;

	public static final int move_error_internal = 2131822378;

	public static final int move_error_internal_bulk = 2131822379;

	public static final int move_error_sd_card = 2131822380;

	public static final int move_error_sd_card_bulk = 2131822381;

	public static final int move_manage_storage_btn = 2131822383;

	public static final int msg = 2131822395;

	public static final int msg_child_download_error = 2131822404;

	public static final int msg_child_download_error_access_reads_disabled = 2131822405;

	public static final int msg_delete = 2131822406;

	public static final int msg_download_error = 2131822407;

	public static final int msg_install_error = 2131822408;

	public static final int msg_install_failed = 2131822409;

	public static final int msg_is_read = 2131822410;

	public static final int msg_is_unread = 2131822411;

	public static final int msg_nook_pending_ota = 2131822415;

	/**
	 * Value 2131822417 skips 2131822416, which lies between this constant and the one above.
	 */
	public static final int mtrl_badge_numberless_content_description = 2131822417;

	public static final int mtrl_chip_close_icon_content_description = 2131822418;

	public static final int mtrl_exceed_max_badge_number_content_description = 2131822419;

	public static final int mtrl_exceed_max_badge_number_suffix = 2131822420;

	public static final int mtrl_picker_a11y_next_month = 2131822421;

	public static final int mtrl_picker_a11y_prev_month = 2131822422;

	public static final int mtrl_picker_announce_current_selection = 2131822423;

	public static final int mtrl_picker_cancel = 2131822424;

	public static final int mtrl_picker_confirm = 2131822425;

	public static final int mtrl_picker_date_header_selected = 2131822426;

	public static final int mtrl_picker_date_header_title = 2131822427;

	public static final int mtrl_picker_date_header_unselected = 2131822428;

	public static final int mtrl_picker_day_of_week_column_header = 2131822429;

	public static final int mtrl_picker_invalid_format = 2131822430;

	public static final int mtrl_picker_invalid_format_example = 2131822431;

	public static final int mtrl_picker_invalid_format_use = 2131822432;

	public static final int mtrl_picker_invalid_range = 2131822433;

	public static final int mtrl_picker_navigate_to_year_description = 2131822434;

	public static final int mtrl_picker_out_of_range = 2131822435;

	public static final int mtrl_picker_range_header_only_end_selected = 2131822436;

	public static final int mtrl_picker_range_header_only_start_selected = 2131822437;

	public static final int mtrl_picker_range_header_selected = 2131822438;

	public static final int mtrl_picker_range_header_title = 2131822439;

	public static final int mtrl_picker_range_header_unselected = 2131822440;

	public static final int mtrl_picker_save = 2131822441;

	public static final int mtrl_picker_text_input_date_hint = 2131822442;

	public static final int mtrl_picker_text_input_date_range_end_hint = 2131822443;

	public static final int mtrl_picker_text_input_date_range_start_hint = 2131822444;

	public static final int mtrl_picker_text_input_day_abbr = 2131822445;

	public static final int mtrl_picker_text_input_month_abbr = 2131822446;

	public static final int mtrl_picker_text_input_year_abbr = 2131822447;

	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131822448;

	public static final int mtrl_picker_toggle_to_day_selection = 2131822449;

	public static final int mtrl_picker_toggle_to_text_input_mode = 2131822450;

	public static final int mtrl_picker_toggle_to_year_selection = 2131822451;

	public static final int mtrl_timepicker_confirm = 2131822452;

	public static final int my_wishlist = 2131822461;

	public static final int narrated_by = 2131822463;

	public static final int narrator_label = 2131822464;

	public static final int no = 2131822481;

	public static final int no_message_selected = 2131822485;

	/**
	 * Sorts after no_message_selected because "no_message_" and "no_messages" differ at '_' (95)
	 * against 's' (115); the values are 2131822485 and 2131822486.
	 */
	public static final int no_messages = 2131822486;

	public static final int no_synopsis_available = 2131822491;

	public static final int no_thanks = 2131822492;

	public static final int nook_app_feedback_bugs = 2131822494;

	public static final int nook_app_feedback_title = 2131822503;

	public static final int nook_app_send_email = 2131822504;

	public static final int nook_globalnav_title_item_app_account = 2131822506;

	public static final int nook_globalnav_title_item_app_settings = 2131822507;

	public static final int nook_globalnav_title_item_app_settings_new = 2131822508;

	public static final int nook_globalnav_title_item_homehub_discovery = 2131822509;

	public static final int nook_globalnav_title_item_homehub_home = 2131822510;

	public static final int nook_globalnav_title_item_library = 2131822511;

	public static final int nook_globalnav_title_item_messages = 2131822512;

	public static final int nook_globalnav_title_item_quickreads = 2131822513;

	public static final int nook_globalnav_title_item_reader_currentlyreading = 2131822514;

	public static final int nook_globalnav_title_item_search = 2131822515;

	public static final int nook_globalnav_title_item_sign_in = 2131822516;

	public static final int nook_preference_feedback_bugs = 2131822521;

	public static final int not_downloaded = 2131822531;

	public static final int not_set = 2131822534;

	/**
	 * Follows not_downloaded and not_set because "not_" and "noti" differ at '_' (95) against 'i'
	 * (105); the value jumps from 2131822534 to 2131822549, leaving 14 numbers unnamed.
	 */
	public static final int notification_permission_desc = 2131822549;

	public static final int notification_title = 2131822550;

	public static final int ok = 2131822555;

	public static final int one_credit = 2131822562;

	public static final int open_the_app = 2131822568;

	public static final int opt_in = 2131822570;

	/**
	 * Comes after opt_in because "opt_" and "opti" differ at '_' (95) against 'i' (105); the
	 * values are 2131822570 and 2131822571.
	 */
	public static final int option_manage_profiles_item = 2131822571;

	public static final int ota_available_message = 2131822581;

	public static final int page_numbers = 2131822598;

	public static final int passcode_bullet = 2131822608;

	public static final int passcode_error = 2131822609;

	public static final int passcode_key = 2131822610;

	public static final int passcode_to_prevent_your_children = 2131822611;

	public static final int passcode_validation_error = 2131822612;

	/**
	 * Follows the passcode_ names because "passc" and "passw" differ at 'c' (99) against 'w'
	 * (119); the value jumps from 2131822612 to 2131822621, leaving eight numbers unnamed.
	 */
	public static final int password_toggle_content_description = 2131822621;

	public static final int path_password_eye = 2131822625;

	public static final int path_password_eye_mask_strike_through = 2131822626;

	public static final int path_password_eye_mask_visible = 2131822627;

	public static final int path_password_strike_through = 2131822628;

	public static final int pause_percent_label = 2131822631;

	/**
	 * After 2131822631 the next value is 2131822663, so 31 numbers (2131822632 through 2131822662)
	 * have no name here.
	 */
	public static final int pd_not_available = 2131822663;

	public static final int pd_periodical_annual_subscription_price = 2131822668;

	public static final int pd_periodical_current_issue = 2131822670;

	public static final int pd_periodical_current_issue_price = 2131822671;

	public static final int pd_periodical_free_trial_subscription = 2131822673;

	public static final int pd_periodical_monthly_subscription_price = 2131822674;

	public static final int pd_periodical_monthly_subscription_price_simple = 2131822675;

	public static final int pd_rate_text = 2131822681;

	public static final int permission_denied = 2131822705;

	public static final int post_msg = 2131822726;

	public static final int posting_wait = 2131822727;

	public static final int pottermore_buy_dialog_msg = 2131822728;

	public static final int pottermore_buy_dialog_positive_btn = 2131822729;

	public static final int pottermore_buy_dialog_title = 2131822730;

	public static final int pref_key_dark_mode = 2131822746;

	public static final int pref_key_dark_mode_always_off = 2131822747;

	public static final int pref_key_dark_mode_always_on = 2131822748;

	public static final int pref_key_dark_mode_use_device_setting = 2131822749;

	/**
	 * Jumps from 2131822749 to 2131822790, leaving 40 numbers, 2131822750 through 2131822789,
	 * unnamed.
	 */
	public static final int pref_sync_date_none = 2131822790;

	public static final int pref_title_dark_mode_always_off = 2131822791;

	public static final int pref_title_dark_mode_always_on = 2131822792;

	public static final int pref_title_dark_mode_use_device_setting = 2131822793;

	/**
	 * The pref_, preference_ and preferences_ names order as shown because '_' (95) is below both
	 * 'e' (101) and 's' (115); their values 2131822793, 2131822794 and 2131822795 keep the same
	 * sequence.
	 */
	public static final int preference_copied = 2131822794;

	public static final int preferences_adjustBrightness_title = 2131822795;

	public static final int preorder_message = 2131822798;

	public static final int preorder_title = 2131822799;

	public static final int problem_loading_document = 2131822801;

	public static final int processing_wait = 2131822802;

	public static final int profile_assignment_error = 2131822813;

	public static final int profile_assignment_saving = 2131822814;

	public static final int profile_assignment_unassignable_product = 2131822815;

	public static final int profile_selection_for_locker_item_msg = 2131822821;

	public static final int profile_selection_for_locker_item_title = 2131822822;

	public static final int purchase_price_decrease_error_title = 2131822853;

	public static final int purchase_price_increase_error_title = 2131822854;

	/**
	 * Sorts after the purchase_price_ entries because "purchase_" and "purchased" differ at '_'
	 * (95) against 'd' (100); the values are 2131822854 and 2131822855.
	 */
	public static final int purchased_date_label = 2131822855;

	public static final int push_message_dialog_title = 2131822857;

	public static final int pv_future_issues_of = 2131822858;

	public static final int pv_manage_items_in_stack = 2131822859;

	public static final int pv_prompt_free_caps = 2131822860;

	public static final int pv_prompt_parentheses = 2131822861;

	public static final int pv_prompt_price_current_edition = 2131822862;

	public static final int pv_prompt_price_current_issue = 2131822863;

	public static final int pv_prompt_price_per_episode = 2131822864;

	public static final int pv_prompt_price_subscribe = 2131822865;

	public static final int pv_prompt_price_subscription = 2131822866;

	public static final int pv_prompt_tv_episode = 2131822867;

	public static final int pv_prompt_tv_season = 2131822868;

	public static final int pv_uv_unsupported = 2131822869;

	public static final int qr_not_enabled_msg = 2131822874;

	public static final int quill_size_32 = 2131822883;

	/**
	 * Sorts after quill_size_32 because comparison is by character, not by number: '3' (51) is
	 * below '8' (56), so 32 precedes 8; the values are 2131822883 then 2131822884.
	 */
	public static final int quill_size_8 = 2131822884;

	public static final int quote_of_the_day = 2131822885;

	public static final int re_launch = 2131822890;

	public static final int read_by = 2131822893;

	public static final int read_in_store_mismatch_dialog_error_desc = 2131822895;

	public static final int read_in_store_welcome_notification = 2131822898;

	public static final int reader_microphone_permission_desc = 2131822904;

	/**
	 * Comes after the read_in_store_ names because "read_" and "reade" differ at '_' (95) against
	 * 'e' (101); the value jumps from 2131822898 to 2131822914 across the entries in between.
	 */
	public static final int reader_opening_book_dialog = 2131822914;

	public static final int reader_storage_permission_desc = 2131822920;

	public static final int reader_storage_permission_desc_saf = 2131822921;

	public static final int reader_utils_invalid_ean_error = 2131822923;

	public static final int reader_utils_invalid_epib_filename_error = 2131822924;

	public static final int reader_utils_missing_file_url_error = 2131822925;

	public static final int reader_utils_open_magazine_failed_error = 2131822926;

	public static final int reader_utils_package_not_installed_error = 2131822927;

	public static final int reader_utils_unsupported_mime_type_error = 2131822928;

	/**
	 * After 2131822928 comes 2131822955, so 26 numbers (2131822929 through 2131822954) are
	 * unnamed.
	 */
	public static final int recipients = 2131822955;

	public static final int recommend_me = 2131822956;

	public static final int refresh = 2131822977;

	public static final int remind_me_later = 2131822984;

	public static final int remove = 2131822985;

	public static final int remove_download = 2131822997;

	public static final int remove_downloaded_cancel = 2131822998;

	public static final int remove_downloaded_message = 2131822999;

	public static final int remove_downloaded_ok = 2131823000;

	public static final int remove_downloaded_title = 2131823001;

	/**
	 * Jumps from 2131823001 to 2131823041, leaving 39 numbers, 2131823002 through 2131823040,
	 * without a name here.
	 */
	public static final int resume_playing_message = 2131823041;

	public static final int resume_playing_restart = 2131823042;

	public static final int resume_playing_resume = 2131823043;

	public static final int resume_playing_title = 2131823044;

	public static final int save_percent = 2131823065;

	public static final int sdcard_permission_denied = 2131823074;

	public static final int sdcard_permission_denied_message = 2131823075;

	public static final int sdcard_storage_permission_desc = 2131823076;

	public static final int search_menu_title = 2131823080;

	public static final int send_feedback_list_option = 2131823110;

	/**
	 * Follows send_feedback_list_option because "send_" and "sendi" differ at '_' (95) against 'i'
	 * (105); the values are 2131823110 and 2131823111.
	 */
	public static final int sending_wait = 2131823111;

	public static final int serial_num = 2131823113;

	public static final int series_title_suffix = 2131823114;

	/**
	 * Sorts after series_title_suffix because "seri" and "set" differ at 'r' (114) against 't'
	 * (116); the values are 2131823114 and 2131823115.
	 */
	public static final int set_passcode = 2131823115;

	public static final int settings_brightness_use_default = 2131823126;

	public static final int settings_clear_qr_article = 2131823131;

	public static final int settings_manage_storage = 2131823170;

	public static final int settings_read_in_store_summary = 2131823182;

	public static final int settings_summary_notifications = 2131823201;

	public static final int settings_title_dark_mode = 2131823216;

	public static final int settings_title_newspaper = 2131823220;

	public static final int settings_title_notifications = 2131823221;

	public static final int settings_title_read_in_store = 2131823223;

	public static final int settings_title_reader = 2131823224;

	public static final int settings_title_video = 2131823228;

	public static final int shop_bestsellers = 2131823238;

	public static final int shop_new_releases = 2131823245;

	public static final int shop_the_collection = 2131823255;

	public static final int shop_the_sale = 2131823256;

	public static final int sideload_storage_never_again_selected_desc = 2131823277;

	public static final int sideload_storage_never_again_selected_desc_saf = 2131823278;

	public static final int sideload_storage_permission_desc = 2131823279;

	public static final int sideload_storage_permission_desc_saf = 2131823280;

	public static final int sideload_storage_permission_desc_saf_sdcard = 2131823281;

	public static final int sideload_storage_permission_title_saf = 2131823282;

	public static final int sideload_storage_permission_title_saf_sdcard = 2131823283;

	/**
	 * After 2131823283 the value jumps to 2131823334, leaving 50 numbers, 2131823284 through
	 * 2131823333, unnamed.
	 */
	public static final int stack_count = 2131823334;

	public static final int status_bar_notification_info_overflow = 2131823349;

	public static final int subscription_confirm = 2131823362;

	public static final int success_post = 2131823379;

	public static final int success_process = 2131823380;

	public static final int success_sent = 2131823381;

	public static final int summary_collapsed_preference_list = 2131823384;

	public static final int switch_to_adult_profile_to_view_massages = 2131823389;

	public static final int syncing_library = 2131823391;

	public static final int terms_name_accessibility = 2131823406;

	public static final int terms_name_apps_open_source = 2131823407;

	public static final int terms_name_device_terms = 2131823408;

	public static final int terms_name_digital_content_term_sale = 2131823409;

	public static final int terms_name_end_user_license_agreement = 2131823410;

	public static final int terms_name_faq = 2131823411;

	public static final int terms_name_membership_terms_and_conditions = 2131823412;

	public static final int terms_name_platform_open_source = 2131823413;

	public static final int terms_name_privacy_policy = 2131823414;

	public static final int terms_name_terms_and_condition_of_use = 2131823415;

	/**
	 * Follows every terms_name_ entry because 'n' (110) is below 'o' (111); the value 2131823417
	 * skips 2131823416.
	 */
	public static final int terms_of_use = 2131823417;

	public static final int textsettings_font_size_larger = 2131823426;

	public static final int textsettings_font_size_smaller = 2131823427;

	/**
	 * The seven numbered theme entries hold 2131823441 through 2131823447 in a row, and the theme
	 * title follows at 2131823448 because the digits, codes 48 to 57, sort below 't' (116).
	 */
	public static final int textsettings_theme_1 = 2131823441;

	public static final int textsettings_theme_2 = 2131823442;

	public static final int textsettings_theme_3 = 2131823443;

	public static final int textsettings_theme_4 = 2131823444;

	public static final int textsettings_theme_5 = 2131823445;

	public static final int textsettings_theme_6 = 2131823446;

	public static final int textsettings_theme_7 = 2131823447;

	public static final int textsettings_theme_title = 2131823448;

	/**
	 * Sorts after every textsettings_ name because 'e' (101) is below 'i' (105), and ahead of the
	 * title_ names because "tip" and "tit" differ at 'p' (112) against 't' (116).
	 */
	public static final int tip_tap_drawer = 2131823465;

	public static final int tip_to_adjust_glowlight = 2131823466;

	public static final int title_action_failed = 2131823469;

	public static final int title_download_error = 2131823477;

	public static final int title_e_generic = 2131823478;

	/**
	 * Leads the group run because the digit '0' (48) is below 'a' (97); the value 2131823481 skips
	 * 2131823479 and 2131823480 after title_e_generic.
	 */
	public static final int title_group_09 = 2131823481;

	public static final int title_group_ac = 2131823482;

	public static final int title_group_df = 2131823483;

	public static final int title_group_gi = 2131823484;

	public static final int title_group_jl = 2131823485;

	public static final int title_group_mo = 2131823486;

	public static final int title_group_ps = 2131823487;

	public static final int title_group_tv = 2131823488;

	public static final int title_group_wz = 2131823489;

	public static final int title_install_error = 2131823490;

	public static final int title_install_failed = 2131823491;

	public static final int title_instore_error = 2131823492;

	public static final int title_lending_error = 2131823493;

	public static final int title_nook_pending_ota = 2131823496;

	public static final int title_purchase_error = 2131823497;

	public static final int title_video_failed = 2131823508;

	public static final int turn_off_passcode_info = 2131823514;

	public static final int tv_episode = 2131823544;

	public static final int tv_season = 2131823545;

	public static final int two_or_more_credits = 2131823547;

	public static final int unable_to_open_book = 2131823550;

	/**
	 * Every unarchive_ name sorts before uncategorized because "una" and "unc" differ at 'a' (97)
	 * against 'c' (99); the values 2131823553 through 2131823558 precede 2131823559.
	 */
	public static final int unarchive_book = 2131823553;

	public static final int unarchive_err = 2131823554;

	public static final int unarchive_item_no_download_warning_message = 2131823555;

	public static final int unarchive_item_title = 2131823556;

	public static final int unarchive_item_warning_message = 2131823557;

	public static final int unarchive_success = 2131823558;

	public static final int uncategorized = 2131823559;

	public static final int update_play_services_dialog_message = 2131823564;

	public static final int update_play_services_dialog_title = 2131823565;

	/**
	 * Follows the update_play_services_ names because "update" and "updati" differ at 'e' (101)
	 * against 'i' (105); the value 2131823567 skips 2131823566.
	 */
	public static final int updating_wait = 2131823567;

	/**
	 * Jumps from 2131823567 to 2131823587, leaving 19 numbers, 2131823568 through 2131823586,
	 * unnamed.
	 */
	public static final int uv_invalid_uri = 2131823587;

	public static final int uv_video_unsupported = 2131823588;

	public static final int v7_preference_off = 2131823589;

	public static final int v7_preference_on = 2131823590;

	public static final int video = 2131823594;

	public static final int video_account_disabled = 2131823595;

	public static final int video_app_message = 2131823596;

	public static final int video_device_limit_no_uv = 2131823597;

	public static final int video_device_limit_uv = 2131823598;

	public static final int video_device_not_authorized = 2131823599;

	public static final int video_download_limit = 2131823600;

	public static final int video_generic_error = 2131823601;

	public static final int video_invalid_auth = 2131823602;

	public static final int video_invalid_locker = 2131823603;

	public static final int video_invalid_uri = 2131823604;

	public static final int video_login_required = 2131823605;

	public static final int video_stream_limit = 2131823606;

	public static final int view_details = 2131823608;

	public static final int view_password = 2131823610;

	public static final int warning_title = 2131823613;

	public static final int welcome_item_1 = 2131823619;

	public static final int welcome_item_2 = 2131823620;

	public static final int welcome_item_3 = 2131823621;

	public static final int welcome_title = 2131823622;

	/**
	 * Value 2131823625 skips 2131823623 and 2131823624, which fall between this constant and
	 * welcome_title.
	 */
	public static final int wifi_only_dialog_always = 2131823625;

	public static final int wifi_only_dialog_just_once = 2131823626;

	public static final int wifi_only_dialog_message = 2131823627;

	/**
	 * Sorts right after wifi_only_dialog_message because that name is a prefix of this one; the
	 * values are 2131823627 and 2131823628.
	 */
	public static final int wifi_only_dialog_message_file_size_unknown = 2131823628;

	public static final int wifi_only_dialog_no = 2131823629;

	public static final int wifi_only_dialog_title = 2131823630;

	/**
	 * After 2131823630 comes 2131823645, so 14 numbers (2131823631 through 2131823644) have no
	 * name here.
	 */
	public static final int working_message = 2131823645;

	public static final int working_title = 2131823646;

	public static final int write_review = 2131823647;

	public static final int yes = 2131823648;

	/**
	 * Jumps from 2131823648 to 2131823668, leaving 19 numbers, 2131823649 through 2131823667,
	 * unnamed.
	 */
	public static final int zxing_app_name = 2131823668;

	public static final int zxing_button_ok = 2131823669;

	public static final int zxing_msg_camera_framework_bug = 2131823670;

	/**
	 * Largest value in the table, 2131823671, which is 3127 above the smallest. The 901 names
	 * therefore cover 3128 possible values and leave 2227 unnamed. The largest value is 15659976
	 * below Integer.MAX_VALUE (2147483647), so adding a larger int to any of these values
	 * overflows to a negative number.
	 */
	public static final int zxing_msg_default_status = 2131823671;

}
