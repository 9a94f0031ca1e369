package app.resources4;

// String resource identifiers, mostly for form fields, fonts, highlights, library and
// shelf screens, and legal text.
public abstract class StringResources {
	/**
	 * Every initialized id in this class is a compile-time constant, so Java copies its value into
	 * each class that reads it. A changed number only reaches code that is recompiled against this
	 * class.
	 */
	public static final int field_error_create_last_name;
	
	public static final int field_error_create_password_confirm;
	public static final int field_error_create_password_format;
	public static final int field_error_create_security_answer;
	public static final int field_error_create_security_question;
	public static final int field_error_create_username;
	public static final int field_error_create_username_password;
	public static final int field_error_gift_card_number;
	public static final int field_error_login_email;
	public static final int field_error_login_password;
	
	
	
	
	/**
	 * The initialized values rise in declaration order, which is the text order of the names. For
	 * example, field_hint_cc_first_name is 2131821875 and field_hint_ccba_city is 2131821880,
	 * stepping by one. Keep new entries in name order and give each one a value no other entry
	 * uses, since one id stands for one string.
	 */
	public static final int field_hint_cc_first_name = 2131821875;
	public static final int field_hint_cc_last_name = 2131821876;
	public static final int field_hint_cc_number = 2131821877;
	public static final int field_hint_ccba_address1 = 2131821878;
	public static final int field_hint_ccba_address2 = 2131821879;
	public static final int field_hint_ccba_city = 2131821880;
	public static final int field_hint_ccba_zip_code_ca;
	public static final int field_hint_ccba_zip_code_us;
	
	
	/**
	 * The values are not dense. field_hint_ccba_city is 2131821880 and this one is 2131821883, so
	 * two values in between belong to no initialized field here. Don't derive one id from another
	 * by adding an offset across a gap like this.
	 */
	public static final int field_hint_create_first_name = 2131821883;
	public static final int field_hint_create_last_name = 2131821884;
	public static final int field_hint_create_password = 2131821885;
	public static final int field_hint_create_password_confirm = 2131821886;
	public static final int field_hint_create_username = 2131821887;
	public static final int field_hint_gift_card_number = 2131821888;
	public static final int field_hint_gift_card_pin = 2131821889;
	
	
	/**
	 * The password hint has the lower value, 2131821890 against 2131821891, because
	 * "login_password" sorts before "login_username" as text.
	 */
	public static final int field_hint_login_password = 2131821890;
	public static final int field_hint_login_username = 2131821891;
	public static final int filter_and_sort;
	public static final int filter_by = 2131821893;
	
	public static final int find_btn_more = 2131821894;
	public static final int find_enter_some_text = 2131821895;
	public static final int find_result_item_page = 2131821896;
	
	public static final int find_result_item_prefix = 2131821897;
	public static final int fine_location_never_again_selected_desc;
	public static final int fine_location_permission_desc;
	public static final int first_month_free = 2131821901;
	public static final int first_month_half_off = 2131821902;
	public static final int fname;
	
	/**
	 * fontSize is 2131821905 and sits before font_0_lable at 2131821906. In character order an
	 * uppercase 'S' (0x53) comes before '_' (0x5F), so "fontS" sorts ahead of "font_".
	 */
	public static final int fontSize = 2131821905;
	
	
	
	/**
	 * The ten font labels run without gaps, so font_N_lable equals 2131821906 + N. For N = 5 that
	 * gives 2131821911, the value of font_5_lable. A new name that sorts among them would break
	 * the run. "lable" is part of the identifier as written, and references must match it exactly.
	 */
	public static final int font_0_lable = 2131821906;
	public static final int font_1_lable = 2131821907;
	public static final int font_2_lable = 2131821908;
	public static final int font_3_lable = 2131821909;
	
	public static final int font_4_lable = 2131821910;
	public static final int font_5_lable = 2131821911;
	public static final int font_6_lable = 2131821912;
	public static final int font_7_lable = 2131821913;
	
	public static final int font_8_lable = 2131821914;
	public static final int font_9_lable = 2131821915;
	public static final int font_description = 2131821916;
	public static final int font_dialog = 2131821917;
	
	
	
	/**
	 * The font test strings run from 2131821918 to 2131821923 with no gap. Lato comes before
	 * mundo_sans only because of name order.
	 */
	public static final int font_test_string_lato = 2131821918;
	public static final int font_test_string_lato_black = 2131821919;
	public static final int font_test_string_lato_bold = 2131821920;
	
	public static final int font_test_string_mundo_sans = 2131821921;
	public static final int font_test_string_mundo_sans_bold = 2131821922;
	public static final int font_test_string_mundo_sans_book = 2131821923;
	
	
	/**
	 * The weights are in name order (bold, regular, thin), not in order of heaviness. Comparing
	 * these three values (2131821924 to 2131821926) does not rank the weights.
	 */
	public static final int font_weight_bold = 2131821924;
	public static final int font_weight_regular = 2131821925;
	public static final int font_weight_thin = 2131821926;
	public static final int forgot_password_description = 2131821927;
	public static final int forgot_password_title = 2131821928;
	public static final int format = 2131821929;
	public static final int free = 2131821930;
	public static final int free_subscription;
	public static final int free_trial_terms_link = 2131821932;
	public static final int free_trial_terms_txt__vendor_uml;
	public static final int free_trial_title;
	public static final int from = 2131821935;
	public static final int full_version_available;
	public static final int gcm_fallback_notification_channel_label = 2131821938;
	public static final int gender = 2131821939;
	public static final int general = 2131821940;
	public static final int generic_cancel = 2131821941;
	public static final int generic_error_retry;
	public static final int generic_ok = 2131821943;
	public static final int get_free_book;
	public static final int get_free_samples;
	public static final int gift_card_add_successful;
	public static final int gift_card_explanation_cards_absent_1 = 2131821947;
	public static final int gift_card_explanation_cards_absent_2 = 2131821948;
	public static final int gift_card_pin_explain_body__vendorbn;
	public static final int gift_card_pin_explain_title__vendorbn;
	public static final int global_search_library = 2131821951;
	public static final int global_search_shop = 2131821952;
	public static final int go = 2131821953;
	public static final int go_back_lable = 2131821954;
	public static final int go_back_to_page_lable = 2131821955;
	public static final int go_label = 2131821956;
	public static final int go_to_page_lable = 2131821957;
	public static final int go_to_settings = 2131821958;
	
	/**
	 * go_to_settings is 2131821958 and google_login is 2131821962, so the three values between
	 * them have no initialized field in this class.
	 */
	public static final int google_login = 2131821962;
	public static final int google_play_rating = 2131821963;
	public static final int google_signup_login = 2131821964;
	
	public static final int got_it = 2131821966;
	public static final int grey = 2131821967;
	public static final int having_trouble_signing_in = 2131821968;
	public static final int having_trouble_signing_in_underline = 2131821969;
	public static final int heading_content_description;
	public static final int headline = 2131821971;
	public static final int hello_user;
	public static final int help_tips_next_lbl = 2131821973;
	public static final int help_tips_start_reading_lbl = 2131821974;
	public static final int help_tips_text_settings = 2131821975;
	public static final int helper = 2131821976;
	public static final int hi_message;
	public static final int hide_bottom_view_on_scroll_behavior = 2131821978;
	public static final int hint_card_information = 2131821979;
	public static final int hint_card_month = 2131821980;
	public static final int hint_card_type = 2131821981;
	public static final int hint_card_year = 2131821982;
	public static final int hl_error_cannot_open_book = 2131821983;
	public static final int hl_highlights_label = 2131821984;
	public static final int hl_highlights_label_singular = 2131821985;
	public static final int hl_menu_item_add_note;
	public static final int hl_menu_item_delete = 2131821987;
	public static final int hl_menu_item_delete_highlight = 2131821988;
	public static final int hl_menu_item_delete_highlight_and_note;
	public static final int hl_menu_item_delete_note = 2131821990;
	public static final int hl_menu_item_edit_note;
	public static final int hl_menu_item_go_to_book;
	/**
	 * The two sort ids, 2131821993 for sort_az and 2131821994 for sort_date, follow name order
	 * ("az" before "date"), not the order any menu shows them in.
	 */
	public static final int hl_menu_item_sort_az = 2131821993;
	public static final int hl_menu_item_sort_date = 2131821994;
	public static final int hl_no_data_msg;
	public static final int hl_note_page_number;
	public static final int hl_notes_label = 2131821997;
	public static final int hl_notes_label_singular = 2131821998;
	public static final int hl_popup_addnote_lable = 2131821999;
	public static final int hl_popup_change_color_lable = 2131822000;
	
	public static final int hl_popup_removehl_lable = 2131822001;
	public static final int hl_popup_viewhl_lable = 2131822002;
	public static final int hm_lbl_add_note = 2131822003;
	public static final int hm_lbl_find = 2131822004;
	public static final int hm_lbl_highlight = 2131822005;
	public static final int hm_lbl_lookup = 2131822006;
	public static final int hm_lbl_share_quote = 2131822007;
	public static final int hot_spots_button_label = 2131822008;
	
	public static final int hot_spots_mode_pref = 2131822009;
	public static final int hot_spots_mode_pref_summary = 2131822010;
	
	public static final int how_about_that_tour = 2131822011;
	public static final int html_article_view_bottom = 2131822012;
	public static final int hubmenu_edit_profile = 2131822013;
	public static final int hubmenu_manage_profile = 2131822014;
	
	
	/**
	 * hubmenu_manage_profile is 2131822014 and this id is 2131822022, which leaves seven values in
	 * between. As with other gaps, no id here can be computed from its neighbour.
	 */
	public static final int icon_content_description = 2131822022;
	public static final int import_choice = 2131822023;
	public static final int in_store_desc = 2131822024;
	public static final int in_store_progress_title;
	public static final int in_store_welcome_title_generic;
	
	public static final int inbox_refresh = 2131822027;
	public static final int inbox_refresh_failed_dialog_message = 2131822028;
	public static final int inbox_refresh_failed_dialog_title = 2131822029;
	public static final int inbox_summary = 2131822030;
	public static final int inbox_title = 2131822031;
	public static final int input_error_no_age;
	public static final int input_error_no_name;
	public static final int input_error_not_agreed;
	public static final int internal_space_available;
	public static final int invalid_page_number = 2131822036;
	public static final int invalid_user_input_dialog_title = 2131822037;
	public static final int invisible_item_count;
	public static final int invisible_items_count;
	
	
	public static final int item_description = 2131822040;
	public static final int item_description_author = 2131822041;
	public static final int item_selected = 2131822042;
	public static final int item_view_role_description = 2131822043;
	public static final int keep_subscription = 2131822044;
	
	public static final int keep_waiting_dialog_description = 2131822045;
	public static final int keep_waiting_dialog_title = 2131822046;
	public static final int keep_waiting_list_option = 2131822047;
	public static final int key_additional_app_terms = 2131822048;
	public static final int key_apps_open_source;
	public static final int key_device_terms;
	public static final int key_digital_content_terms_sale;
	public static final int key_drp_reader = 2131822052;
	public static final int key_end_user_license_agreement;
	public static final int key_membership_terms_and_conditions;
	public static final int key_newspaper = 2131822055;
	public static final int key_platform_open_source;
	public static final int key_privacy_policy;
	public static final int key_rmsdk_reader;
	public static final int key_terms_and_conditions_of_use;
	
	public static final int keyboard_hint = 2131822060;
	public static final int kids_disable_favorite_message;
	public static final int kids_disable_message;
	public static final int kids_disable_shop_library_message;
	public static final int kids_disable_shop_message;
	public static final int kids_disable_shop_purchase_message;
	public static final int kids_disable_wishlist_message;
	public static final int kids_legal_msg;
	public static final int kids_permissions_change_msg;
	public static final int kids_protect_shop_popover_msg = 2131822069;
	public static final int kids_protect_shop_popover_title = 2131822070;
	public static final int kids_subscription_disabled_msg = 2131822071;
	public static final int kids_subscription_disabled_title = 2131822072;
	public static final int kids_title;
	
	
	public static final int label = 2131822074;
	public static final int label_review_type = 2131822075;
	public static final int labels_purchase_audiobooks_type = 2131822076;
	public static final int labels_purchase_author_prefix = 2131822077;
	public static final int labels_purchase_narrator_prefix = 2131822078;
	public static final int language_by = 2131822079;
	public static final int last_read_conf_text_1 = 2131822080;
	public static final int last_read_conf_text_1_cover = 2131822081;
	
	public static final int last_read_conf_text_2 = 2131822082;
	public static final int last_read_conf_text_2_cover = 2131822083;
	public static final int last_read_conf_text_ambiguous = 2131822084;
	public static final int last_read_conf_text_int = 2131822085;
	
	public static final int last_read_conf_text_str = 2131822086;
	public static final int last_read_conf_title = 2131822087;
	public static final int last_read_no_button_label = 2131822088;
	public static final int last_read_syncing_tip;
	
	public static final int last_read_tip;
	public static final int last_read_title = 2131822091;
	public static final int last_read_yes_button_label_int = 2131822092;
	public static final int last_read_yes_button_label_str = 2131822093;
	public static final int lastread_widget_name;
	
	
	public static final int later;
	public static final int launch_error_invalid_item = 2131822096;
	public static final int launch_error_moving_on_progress = 2131822097;
	public static final int launch_error_network_needed = 2131822098;
	public static final int launch_error_no_permission = 2131822099;
	public static final int launch_error_streaming_disabled_for_audiobooks = 2131822100;
	public static final int launcher_dialog_title = 2131822101;
	public static final int launcher_feeds = 2131822102;
	public static final int launcher_lendme = 2131822103;
	
	public static final int launcher_like = 2131822104;
	public static final int launcher_no_ean_error = 2131822105;
	public static final int launcher_post_reading_status = 2131822106;
	public static final int launcher_rate_and_review = 2131822107;
	public static final int launcher_recommend = 2131822108;
	public static final int launcher_unlike = 2131822109;
	public static final int learn_more;
	
	public static final int learning_reading_speed = 2131822111;
	public static final int leave_search = 2131822112;
	public static final int leave_the_parental_controls;
	public static final int left = 2131822114;
	public static final int legal_blurb_template_create;
	public static final int legal_blurb_template_login;
	
	public static final int legal_information;
	public static final int legal_settings_app_name = 2131822118;
	public static final int lend_me = 2131822119;
	
	public static final int let_go = 2131822120;
	public static final int library_archive_setting_title;
	public static final int library_archive_title;
	public static final int library_download_tip_text;
	public static final int library_download_tip_title = 2131822125;
	public static final int library_feedback_dialog_message = 2131822126;
	public static final int library_feedback_dialog_no_thanks_button = 2131822127;
	
	
	public static final int library_feedback_dialog_rate_nook_button = 2131822128;
	public static final int library_feedback_dialog_remind_me_later_button = 2131822129;
	public static final int library_feedback_dialog_title = 2131822130;
	public static final int library_filter_annotated_only;
	public static final int library_filter_downloaded_items_only = 2131822132;
	public static final int library_filter_settings_header = 2131822133;
	public static final int library_filter_show_items_in_shelves;
	public static final int library_filter_show_samples;
	public static final int library_filter_show_unsupported;
	public static final int library_filter_sort_tip_text;
	public static final int library_filter_titles = 2131822138;
	public static final int library_more_tip_text;
	public static final int library_new_custom_sort_shelf_list_tip_text;
	public static final int library_new_custom_sort_shelf_tip_text;
	public static final int library_new_shelf_tip_text;
	public static final int library_search_bar_hint = 2131822143;
	public static final int library_search_hint;
	
	
	public static final int library_search_results_match;
	public static final int library_setting_title;
	public static final int library_settings_action = 2131822147;
	public static final int library_settings_description = 2131822148;
	
	public static final int library_settings_header = 2131822149;
	public static final int library_shelf_stack_title;
	public static final int library_shop_access_denied = 2131822151;
	public static final int library_sync_bar_hint = 2131822152;
	public static final int library_tab_all_titles;
	public static final int library_tab_recent;
	public static final int library_tab_shelves;
	public static final int library_title_downloaded_items_only_switch;
	public static final int library_title_footer_annotated;
	public static final int library_title_footer_downloaded_annotated;
	public static final int library_title_footer_downloaded_unread_annotated;
	public static final int library_title_footer_unread_annotated;
	public static final int library_titles_footer_item_action = 2131822161;
	public static final int library_titles_footer_item_msg;
	/**
	 * The _10 message comes before _2 because names are kept in text order, where "1" sorts before
	 * "2". Declaration order therefore does not follow the numeric suffix.
	 */
	public static final int library_titles_footer_item_msg_10;
	public static final int library_titles_footer_item_msg_2;
	public static final int library_titles_footer_item_msg_3;
	public static final int library_titles_footer_item_msg_4;
	public static final int library_titles_footer_item_msg_5;
	public static final int library_titles_footer_item_msg_6;
	public static final int library_titles_footer_item_msg_7;
	public static final int library_titles_footer_item_msg_8;
	public static final int library_titles_footer_item_msg_9;
	public static final int library_unarchived_confirmation;
	public static final int library_view_toggle_tip_text;
	public static final int lines = 2131822174;
	public static final int link_bn_credentials = 2131822175;
	
	public static final int link_navigation_error = 2131822176;
	public static final int list_of_figures = 2131822177;
	public static final int list_of_illustrations = 2131822178;
	public static final int list_of_landmarks = 2131822179;
	public static final int list_of_tables = 2131822180;
	public static final int list_search_results = 2131822181;
	/**
	 * The ll_ entries are ids of string entries, not the host names, keys or channel ids
	 * themselves. The text has to be looked up from the id before it can be used as any of those.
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
	public static final int ll_live_logs_pairing_host = 2131822191;
	public static final int ll_manifest_host = 2131822192;
	public static final int ll_messaging_host = 2131822193;
	public static final int ll_profiles_host = 2131822194;
	public static final int ll_push_api_host = 2131822195;
	public static final int ll_test_devices_host = 2131822196;
	public static final int ll_test_push_events_host = 2131822197;
	
	
	public static final int load_more_reviews = 2131822198;
	public static final int loading;
	public static final int loading_dot = 2131822200;
	public static final int loading_error;
	public static final int loading_message = 2131822202;
	public static final int loading_video = 2131822203;
	public static final int long_press_banner_body;
	public static final int long_press_banner_title;
	public static final int lookup_dialog_go_button_lable = 2131822207;
	public static final int lookup_dialog_text = 2131822208;
	public static final int lookup_dialog_title_lable = 2131822209;
	public static final int lookup_edit_search_lable = 2131822210;
	public static final int lookup_hint = 2131822211;
	public static final int lrp_conflict_message = 2131822212;
	public static final int lrp_conflict_neg_button = 2131822213;
	public static final int lrp_conflict_pos_button = 2131822214;
	public static final int lrp_conflict_title = 2131822215;
	public static final int lrp_not_downloaded_msg = 2131822216;
	public static final int lrp_not_downloaded_msg_chapter_begin = 2131822217;
	public static final int lrp_not_downloaded_msg_chapter_name = 2131822218;
	public static final int lrp_not_downloaded_pos_button = 2131822219;
	public static final int lrp_not_downloaded_title = 2131822220;
	/**
	 * The m3_ entries share one number sequence with the app's own names. lrp_not_downloaded_title
	 * is 2131822220 and m3_ref_typeface_brand_medium follows at 2131822221, so an entry added
	 * anywhere in name order can shift where the run starts.
	 */
	public static final int m3_ref_typeface_brand_medium = 2131822221;
	public static final int m3_ref_typeface_brand_regular = 2131822222;
	public static final int m3_ref_typeface_plain_medium = 2131822223;
	public static final int m3_ref_typeface_plain_regular = 2131822224;
	/**
	 * The easing entries are ids of strings like every other field here. An int in this class is
	 * never itself a curve or a duration.
	 */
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
	public static final int magazines_title;
	public static final int manage_archive_archive_btn;
	public static final int manage_archive_unarchive_btn;
	public static final int manage_cards_pref_title = 2131822239;
	public static final int manage_content;
	public static final int manage_credit_cards_title = 2131822241;
	public static final int manage_dialog_delete_profile_msg;
	public static final int manage_dialog_delete_profile_title;
	public static final int manage_download_btn;
	public static final int manage_gift_cards_title = 2131822245;
	public static final int manage_profile_title = 2131822246;
	public static final int manage_profiles;
	public static final int manage_profiles_child = 2131822248;
	public static final int manage_profiles_child_desc = 2131822249;
	public static final int manage_profiles_security = 2131822250;
	public static final int manage_profiles_title = 2131822251;
	public static final int manage_progress_completed_btn;
	public static final int manage_progress_not_started_btn;
	public static final int manage_shelf_action_remove;
	public static final int manage_shelf_action_rename;
	public static final int manage_shelf_confirm_remove;
	public static final int manage_shelf_content_action_done = 2131822257;
	public static final int manage_shelf_content_action_search = 2131822258;
	public static final int manage_shelf_duplicated_name;
	public static final int manage_shelf_missing_name;
	public static final int manage_storage;
	public static final int manage_subscription;
	public static final int manage_subscription_msg = 2131822263;
	public static final int manage_subscription_msg_without_discount_price = 2131822264;
	public static final int manage_subscription_title = 2131822265;
	public static final int manage_wifi;
	public static final int manager_content_header;
	public static final int manual = 2131822268;
	public static final int margin = 2131822269;
	public static final int mark_as_completed_confirm;
	public static final int mark_as_completed_confirm_1;
	public static final int mark_as_finished;
	public static final int mark_as_read;
	public static final int mark_as_still_listening;
	public static final int mark_as_unread;
	public static final int mark_as_unread_confirm;
	public static final int mark_as_unread_confirm_1;
	public static final int mark_read = 2131822278;
	public static final int mark_unread = 2131822279;
	public static final int match_found_text = 2131822280;
	/**
	 * The material_ ids continue the run unbroken from 2131822281 to 2131822300. Like the rest,
	 * they are ordered by name, so am/pm and hour/minute pairs are not adjacent.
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
	
	/**
	 * material_timepicker_text_input_mode_description is 2131822300 and membership_rewards_ok is
	 * 2131822303, leaving two values between them unassigned in this class.
	 */
	public static final int membership_rewards_ok = 2131822303;
	public static final int membership_rewards_title = 2131822304;
	public static final int membership_terms_and_condition_footnote;
	public static final int menu_archive_settings = 2131822306;
	public static final int menu_assign_to_more;
	public static final int menu_assign_to_profile;
	public static final int menu_barcode_scan = 2131822309;
	
	/**
	 * menu_barcode_scan is 2131822309 and menu_clear is 2131822311, so one value between them is
	 * skipped.
	 */
	public static final int menu_clear = 2131822311;
	public static final int menu_delete = 2131822312;
	public static final int menu_deselect_all = 2131822313;
	
	/**
	 * menu_deselect_all is 2131822313 and menu_edit is 2131822315, so one value is skipped here
	 * too.
	 */
	public static final int menu_edit = 2131822315;
	
	
	/**
	 * menu_edit is 2131822315 and menu_manage_archive is 2131822318, with two values between them.
	 * Any new menu_ name that sorts into this range must take a value that no other field here
	 * uses.
	 */
	public static final int menu_manage_archive = 2131822318;
	
}
