package app.resources4;

/**
 * Holds nothing but int constants and is abstract, so it is never instantiated and no code here
 * runs. Each field with an initializer is a compile-time constant, which javac copies into every
 * class that reads it. A changed number therefore reaches a caller only after that caller is
 * recompiled.
 */
public abstract class StringResources {
	/**
	 * Initialized values rise by one in declaration order, and that order follows the names
	 * alphabetically: 2131822775, 2131822776, 2131822777 here. A new value must not repeat one
	 * already used, or two names would share one number and could not be told apart.
	 */
	public static final int pref_show_error_dialog_msg_epub_and_pdf = 2131822775;
	public static final int pref_show_error_dialog_msg_pdf = 2131822776;
	public static final int pref_show_items_in_shelves = 2131822777;
	/**
	 * A field with no initializer, like this one, is not a constant expression. It cannot be used
	 * as a switch case label, and callers read it at run time instead of having the number copied
	 * in.
	 */
	public static final int pref_show_items_in_shelves_summary;
	public static final int pref_show_no_items_in_shelves_summary;
	public static final int pref_show_no_samples_only_summary;
	public static final int pref_show_no_unsupported_summary;
	/**
	 * 2131822782 is five above 2131822777, which leaves exactly four numbers for the four
	 * uninitialized names between them.
	 */
	public static final int pref_show_pdf_downloads = 2131822782;
	public static final int pref_show_pdf_downloads_desc = 2131822783;
	public static final int pref_show_samples_only = 2131822784;
	public static final int pref_show_samples_only_summary;
	public static final int pref_show_unread_items_only;
	public static final int pref_show_unread_items_only_summary;
	public static final int pref_show_unsupported_only = 2131822788;
	public static final int pref_show_unsupported_summary;
	public static final int pref_sync_date_none = 2131822790;
	public static final int pref_title_dark_mode_always_off;
	public static final int pref_title_dark_mode_always_on;
	public static final int pref_title_dark_mode_use_device_setting;
	public static final int preference_copied = 2131822794;
	public static final int preferences_adjustBrightness_title;
	public static final int preferences_software_about;
	public static final int preorder_credit_purchase_confirm_title = 2131822797;
	public static final int preorder_message = 2131822798;
	public static final int preorder_title = 2131822799;
	public static final int previous_article = 2131822800;
	public static final int problem_loading_document = 2131822801;
	public static final int processing_wait = 2131822802;
	public static final int product_details_loading_error = 2131822803;
	/**
	 * product_details_loading_error is 2131822803 and profile_assignment_error is 2131822813. That
	 * leaves nine numbers, 2131822804 to 2131822812, for the nine uninitialized product_type names
	 * in between.
	 */
	public static final int product_type_audiobook;
	public static final int product_type_book;
	public static final int product_type_catalog;
	public static final int product_type_comic;
	public static final int product_type_kids;
	public static final int product_type_magazine;
	public static final int product_type_newspaper;
	public static final int product_type_sideload;
	public static final int product_type_stack_book_audiobook;
	public static final int profile_assignment_error = 2131822813;
	public static final int profile_assignment_saving = 2131822814;
	public static final int profile_assignment_unassignable_product = 2131822815;
	public static final int profile_cannot_be_added_before_sync_finished_message;
	public static final int profile_information = 2131822817;
	public static final int profile_name_exists;
	public static final int profile_processing_status;
	public static final int profile_reset_avatar = 2131822820;
	public static final int profile_selection_for_locker_item_msg = 2131822821;
	public static final int profile_selection_for_locker_item_title = 2131822822;
	public static final int profile_settings_tool_tip_text = 2131822823;
	public static final int profile_tab_account;
	public static final int profile_tab_messages;
	public static final int profile_total_items_count;
	public static final int profile_total_items_count_for_single_item;
	public static final int profile_visble_items_count;
	public static final int profile_visble_items_count_for_single_item;
	public static final int profile_widget_change_user = 2131822830;
	public static final int profile_widget_label = 2131822831;
	/**
	 * The sequence jumps from 2131822831 to 2131822837 here, so the five numbers between them
	 * belong to no name in this class.
	 */
	public static final int prompt_email = 2131822837;
	public static final int prompt_email_confirmation = 2131822838;
	public static final int prompt_password = 2131822839;
	public static final int publisher_settings_description = 2131822840;
	public static final int publisher_settings_lable = 2131822841;
	public static final int pull_to_refresh_banner_body;
	public static final int pull_to_refresh_banner_title;
	public static final int purchase_confirm_already_purchased_warning = 2131822844;
	public static final int purchase_confirm_free_price;
	public static final int purchase_confirm_message = 2131822846;
	public static final int purchase_confirm_title;
	public static final int purchase_credit_subscription_error;
	public static final int purchase_passcode_description = 2131822849;
	public static final int purchase_passcode_off;
	public static final int purchase_passcode_on;
	public static final int purchase_passcode_title;
	public static final int purchase_price_decrease_error_title = 2131822853;
	public static final int purchase_price_increase_error_title = 2131822854;
	public static final int purchased_date_label = 2131822855;
	public static final int pure_reading_tip = 2131822856;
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
	public static final int qrBuyMagBtnText = 2131822870;
	public static final int qr_child_profile_header = 2131822871;
	public static final int qr_child_profile_msg = 2131822872;
	public static final int qr_font_size_txt = 2131822873;
	public static final int qr_not_enabled_msg = 2131822874;
	public static final int qr_required_iface_not_implemented_error = 2131822875;
	public static final int qr_share_error_str = 2131822876;
	public static final int qr_tab_daily_picks = 2131822877;
	public static final int qr_tab_serial_reads = 2131822878;
	public static final int qsb_label = 2131822879;
	public static final int qsb_search_hint = 2131822880;
	public static final int qsb_settings_description = 2131822881;
	public static final int quickreads_title;
	public static final int quill_size_32;
	public static final int quill_size_8;
	public static final int quote_of_the_day = 2131822885;
	public static final int quote_share_picker_dlg = 2131822886;
	public static final int rating_accessibility_checked;
	public static final int rating_accessibility_not_checked;
	public static final int rating_stars_content_description;
	public static final int re_launch;
	public static final int read_by = 2131822893;
	public static final int read_in_store_extra_info = 2131822894;
	public static final int read_in_store_mismatch_dialog_error_desc = 2131822895;
	public static final int read_in_store_terms = 2131822896;
	public static final int read_in_store_title = 2131822897;
	public static final int read_in_store_welcome_notification = 2131822898;
	public static final int read_instore_permission_desc = 2131822899;
	public static final int read_later = 2131822900;
	public static final int read_more = 2131822901;
	/**
	 * 2131822902 is skipped between read_more and this field, and no name here holds it.
	 */
	public static final int reader_highlight_clip_label = 2131822903;
	public static final int reader_microphone_permission_desc;
	public static final int reader_oobe_rtl_swipe_left_text = 2131822905;
	public static final int reader_oobe_rtl_swipe_right_text = 2131822906;
	public static final int reader_oobe_swipe_left_text = 2131822907;
	public static final int reader_oobe_swipe_right_text = 2131822908;
	public static final int reader_oobe_tap_text = 2131822909;
	public static final int reader_oobe_tip_bookmark = 2131822910;
	public static final int reader_oobe_tip_center = 2131822911;
	public static final int reader_oobe_tip_n = 2131822912;
	public static final int reader_oobe_tip_page = 2131822913;
	public static final int reader_opening_book_dialog;
	public static final int reader_search_bar_hint = 2131822915;
	public static final int reader_settings_choice_0 = 2131822916;
	public static final int reader_settings_choice_1 = 2131822917;
	public static final int reader_settings_dictionary_space_avail = 2131822918;
	public static final int reader_settings_intro = 2131822919;
	public static final int reader_storage_permission_desc = 2131822920;
	public static final int reader_storage_permission_desc_saf;
	public static final int reader_text_sel_error = 2131822922;
	public static final int reader_utils_invalid_ean_error = 2131822923;
	public static final int reader_utils_invalid_epib_filename_error = 2131822924;
	public static final int reader_utils_missing_file_url_error = 2131822925;
	public static final int reader_utils_open_magazine_failed_error = 2131822926;
	public static final int reader_utils_package_not_installed_error = 2131822927;
	public static final int reader_utils_unsupported_mime_type_error = 2131822928;
	public static final int reading_speed_left_in_book = 2131822929;
	public static final int reading_speed_left_in_book_debug = 2131822930;
	public static final int reading_speed_left_in_chapter = 2131822931;
	public static final int reading_speed_left_in_chapter_debug = 2131822932;
	public static final int readout_dialog_heading = 2131822933;
	public static final int readout_dialog_msg = 2131822934;
	public static final int readout_dialog_msg_1 = 2131822935;
	public static final int reason_for_cancellation = 2131822936;
	public static final int receive_message = 2131822937;
	public static final int recent_items = 2131822938;
	public static final int recent_items_no_item = 2131822939;
	public static final int recent_items_title_template;
	public static final int recent_items_title_value;
	public static final int recent_purchases;
	public static final int recent_purchases_empty;
	public static final int recent_purchases_empty_by_filter;
	public static final int recent_purchases_empty_description = 2131822945;
	public static final int recent_reads;
	public static final int recent_reads_content_description;
	public static final int recent_reads_empty;
	public static final int recent_reads_empty_need_change_setting_description = 2131822949;
	public static final int recent_reads_empty_or_filter;
	public static final int recent_reads_loading = 2131822951;
	public static final int recent_reads_purchases_description;
	public static final int recent_search;
	public static final int recently_viewed;
	public static final int recipients = 2131822955;
	public static final int recommend_me = 2131822956;
	public static final int record_menu_manage = 2131822957;
	public static final int record_menu_manage_confirm_msg = 2131822958;
	public static final int record_menu_manage_confirm_title = 2131822959;
	/**
	 * 2131822960 is skipped, so this value is two above record_menu_manage_confirm_title at
	 * 2131822959 with no name between them.
	 */
	public static final int record_progress_view_title = 2131822961;
	public static final int record_view_again = 2131822962;
	public static final int record_view_again_description = 2131822963;
	public static final int record_view_description = 2131822964;
	public static final int record_view_description_first_time = 2131822965;
	public static final int record_view_done = 2131822966;
	public static final int record_view_play_start = 2131822967;
	public static final int record_view_play_stop = 2131822968;
	public static final int record_view_progress = 2131822969;
	public static final int record_view_record_start = 2131822970;
	public static final int record_view_record_stop = 2131822971;
	public static final int redeem_access_code_title;
	/**
	 * refresh at 2131822977 is six above record_view_record_stop at 2131822971. Five numbers lie
	 * between them, but only one name does.
	 */
	public static final int refresh = 2131822977;
	public static final int register_user_create_title;
	public static final int register_user_login_forget = 2131822979;
	public static final int register_user_login_forget_underline = 2131822980;
	public static final int register_user_login_sign_up_description = 2131822981;
	public static final int register_user_login_title = 2131822982;
	public static final int remaining_balance;
	public static final int remind_me_later = 2131822984;
	public static final int remove = 2131822985;
	public static final int remove_all_bookmarks_conf_text = 2131822986;
	public static final int remove_all_bookmarks_conf_title = 2131822987;
	public static final int remove_all_button_lable = 2131822988;
	public static final int remove_all_hl_conf_text = 2131822989;
	public static final int remove_all_hl_conf_title = 2131822990;
	public static final int remove_all_lookups_conf_text = 2131822991;
	public static final int remove_all_lookups_conf_title = 2131822992;
	public static final int remove_all_notes_conf_text = 2131822993;
	public static final int remove_all_notes_conf_title = 2131822994;
	public static final int remove_button = 2131822995;
	public static final int remove_chapter = 2131822996;
	public static final int remove_download = 2131822997;
	public static final int remove_downloaded_cancel = 2131822998;
	public static final int remove_downloaded_message;
	/**
	 * remove_downloaded_ok is 2131823000, two above remove_downloaded_cancel at 2131822998, with
	 * one uninitialized name between them.
	 */
	public static final int remove_downloaded_ok = 2131823000;
	public static final int remove_downloaded_title;
	public static final int remove_from_device;
	public static final int remove_from_device_failure = 2131823003;
	public static final int remove_from_device_success = 2131823004;
	public static final int remove_from_shelf_failure;
	public static final int remove_highlight_popup_confirmation_text = 2131823006;
	public static final int remove_highlight_popup_title = 2131823007;
	public static final int remove_note_popup_confirmation_text = 2131823008;
	public static final int remove_note_popup_title = 2131823009;
	public static final int remove_part = 2131823010;
	public static final int renew_terms;
	public static final int report_a_problem;
	public static final int report_review;
	/**
	 * remove_part is 2131823010 and resubscribe_purchase_authorization is 2131823028. The
	 * seventeen numbers between them match the seventeen uninitialized names from renew_terms to
	 * reset_password_message.
	 */
	public static final int reset_confirm_dialog_bad_tokens;
	public static final int reset_confirm_dialog_fatal_text;
	public static final int reset_confirm_dialog_reset;
	public static final int reset_confirm_dialog_text;
	public static final int reset_confirm_dialog_title;
	public static final int reset_deregister_already_not_registered;
	public static final int reset_deregister_completed;
	public static final int reset_deregister_failed;
	public static final int reset_deregistering_device;
	public static final int reset_deregistering_device_title;
	public static final int reset_network_dialog_help_connect_button;
	public static final int reset_network_dialog_text;
	public static final int reset_network_dialog_title;
	public static final int reset_password_message;
	public static final int resubscribe_purchase_authorization = 2131823028;
	public static final int resubscriber_benefits_text1 = 2131823029;
	public static final int resubscriber_benefits_text2 = 2131823030;
	public static final int resubscriber_benefits_text3 = 2131823031;
	public static final int resubscriber_footer_text = 2131823032;
	public static final int resubscriber_landing_subheading_info = 2131823033;
	public static final int resubscriber_subscription_landing_heading = 2131823034;
	public static final int resubscriber_subscription_landing_subheading = 2131823035;
	public static final int results_count;
	public static final int results_footer_text;
	public static final int results_loading;
	public static final int results_not_found = 2131823039;
	public static final int resume_downloading = 2131823040;
	public static final int resume_playing_message = 2131823041;
	public static final int resume_playing_restart = 2131823042;
	public static final int resume_playing_resume = 2131823043;
	public static final int resume_playing_title = 2131823044;
	public static final int retry_button;
	public static final int review = 2131823046;
	public static final int review_feedback_question;
	public static final int review_feedback_thank_you;
	public static final int review_flag_question;
	public static final int review_msg_adult_profile;
	public static final int review_postedby_on_date = 2131823051;
	public static final int review_reported;
	public static final int reviews_generic_error_msg;
	public static final int rew = 2131823054;
	public static final int right = 2131823055;
	public static final int right_to_left_tip = 2131823056;
	public static final int sample_article_author = 2131823057;
	public static final int sample_article_title = 2131823058;
	public static final int sample_byline = 2131823059;
	public static final int sample_headline = 2131823060;
	public static final int sample_section_title = 2131823061;
	public static final int sample_summary = 2131823062;
	public static final int save;
	public static final int save_gift_card = 2131823064;
	public static final int save_percent = 2131823065;
	public static final int schedule = 2131823066;
	public static final int schedule_mode_description = 2131823067;
	public static final int scrap_note = 2131823068;
	public static final int screen_saver = 2131823069;
	public static final int screen_timeout_summary = 2131823070;
	public static final int scrollMode = 2131823071;
	public static final int scrubber_cover = 2131823072;
	public static final int sd_card;
	public static final int sdcard_permission_denied;
	public static final int sdcard_permission_denied_message = 2131823075;
	public static final int sdcard_storage_permission_desc = 2131823076;
	public static final int search_complete_text = 2131823077;
	public static final int search_hint = 2131823078;
	public static final int search_label = 2131823079;
	public static final int search_menu_title = 2131823080;
	public static final int search_next_sentence = 2131823081;
	public static final int search_no_result;
	public static final int search_prev_sentence = 2131823083;
	public static final int search_result_found = 2131823084;
	public static final int search_result_match;
	public static final int search_results_title;
	public static final int search_settings_hint = 2131823087;
	public static final int search_shop_access_denied;
	public static final int search_sources = 2131823089;
	public static final int search_term = 2131823090;
	public static final int search_widget_description = 2131823091;
	public static final int security_answer_hint = 2131823092;
	public static final int security_question_explain_how = 2131823093;
	public static final int security_question_explain_why = 2131823094;
	public static final int see_all_trends = 2131823095;
	public static final int see_more = 2131823096;
	public static final int see_more_in_shop = 2131823097;
	public static final int seekbar_end = 2131823098;
	public static final int seekbar_off = 2131823099;
	public static final int seekbar_sleep_timer_end = 2131823100;
	public static final int select_new_plan = 2131823101;
	public static final int select_quote = 2131823102;
	public static final int select_reason;
	public static final int select_shortcut_current_issue;
	public static final int select_shortcut_latest_issue;
	public static final int select_shortcut_title;
	public static final int select_your_custom_schedule_time = 2131823107;
	public static final int select_your_preferred_categories = 2131823108;
	public static final int send;
	public static final int send_feedback_list_option;
	public static final int sending_wait = 2131823111;
	public static final int sepia = 2131823112;
	public static final int serial_num = 2131823113;
	public static final int series_title_suffix = 2131823114;
	public static final int set_passcode = 2131823115;
	public static final int set_passcode_text;
	public static final int set_permissions;
	public static final int settings = 2131823118;
	public static final int settings_adobe_drm_activation = 2131823119;
	public static final int settings_allow_audiobook_streaming = 2131823120;
	public static final int settings_allow_audiobook_streaming_no_cellular_summary;
	public static final int settings_allow_audiobook_streaming_summary = 2131823122;
	public static final int settings_app_version = 2131823123;
	public static final int settings_auto_page_turn = 2131823124;
	public static final int settings_auto_page_turn_summary = 2131823125;
	public static final int settings_brightness_use_default = 2131823126;
	public static final int settings_catalog_issues = 2131823127;
	public static final int settings_catalog_issues_dialog_title = 2131823128;
	public static final int settings_category_title_cards = 2131823129;
	public static final int settings_category_title_others = 2131823130;
	public static final int settings_clear_qr_article = 2131823131;
	public static final int settings_country = 2131823132;
	public static final int settings_curl = 2131823133;
	public static final int settings_dictionary_list;
	public static final int settings_dictionary_none = 2131823135;
	public static final int settings_display_thumbnail = 2131823136;
	public static final int settings_display_thumbnail_summary = 2131823137;
	public static final int settings_download_audiobook_parts = 2131823138;
	public static final int settings_download_audiobooks = 2131823139;
	public static final int settings_download_audiobooks_in_parts = 2131823140;
	public static final int settings_download_audiobooks_in_parts_summary = 2131823141;
	public static final int settings_download_automatically = 2131823142;
	public static final int settings_download_books = 2131823143;
	public static final int settings_download_magazines = 2131823144;
	public static final int settings_download_newspapers = 2131823145;
	public static final int settings_download_using_cellular = 2131823146;
	public static final int settings_downloads = 2131823147;
	public static final int settings_downloads_default_value = 2131823148;
	/**
	 * The entry names run 2131823149 to 2131823153 in the order 1, 2, 3, all, none, because digits
	 * sort before letters. An entry added to this set shifts every later value unless it is
	 * numbered outside the run.
	 */
	public static final int settings_downloads_entry_1 = 2131823149;
	public static final int settings_downloads_entry_2 = 2131823150;
	public static final int settings_downloads_entry_3 = 2131823151;
	public static final int settings_downloads_entry_all = 2131823152;
	public static final int settings_downloads_entry_none = 2131823153;
	public static final int settings_downloads_title = 2131823154;
	public static final int settings_empty_history_message;
	public static final int settings_erase = 2131823156;
	public static final int settings_glow_light = 2131823157;
	public static final int settings_glow_light_title;
	public static final int settings_header_label;
	public static final int settings_hide_selected_item;
	public static final int settings_issues_default_value;
	/**
	 * The issues entries follow the same order as the downloads entries, 2131823162 to 2131823166.
	 * Their numbers differ, so the two sets cannot stand in for each other.
	 */
	public static final int settings_issues_entry_1 = 2131823162;
	public static final int settings_issues_entry_2 = 2131823163;
	public static final int settings_issues_entry_3 = 2131823164;
	public static final int settings_issues_entry_all = 2131823165;
	public static final int settings_issues_entry_none = 2131823166;
	public static final int settings_language = 2131823167;
	public static final int settings_magazine_issues = 2131823168;
	public static final int settings_magazine_issues_dialog_title = 2131823169;
	public static final int settings_manage_storage = 2131823170;
	public static final int settings_native_libraries_version = 2131823171;
	public static final int settings_newspaper_issues = 2131823172;
	public static final int settings_newspaper_issues_dialog_title = 2131823173;
	public static final int settings_orientation_default = 2131823174;
	public static final int settings_orientation_landscape = 2131823175;
	public static final int settings_orientation_portrait = 2131823176;
	public static final int settings_ota_check = 2131823177;
	public static final int settings_page_key = 2131823178;
	public static final int settings_page_turn = 2131823179;
	public static final int settings_password_protect_message_success;
	public static final int settings_platform_version = 2131823181;
	public static final int settings_read_in_store_summary = 2131823182;
	public static final int settings_reader_settings = 2131823183;
	public static final int settings_schedule_title = 2131823184;
	public static final int settings_screen = 2131823185;
	public static final int settings_screen_timeout = 2131823186;
	public static final int settings_second_page_head = 2131823187;
	public static final int settings_serial_number = 2131823188;
	public static final int settings_shop_version = 2131823189;
	public static final int settings_show_apps = 2131823190;
	public static final int settings_show_audiobooks = 2131823191;
	public static final int settings_show_books = 2131823192;
	public static final int settings_show_comics = 2131823193;
	public static final int settings_show_kids = 2131823194;
	public static final int settings_show_myfiles = 2131823195;
	public static final int settings_signed_in_as = 2131823196;
	public static final int settings_slide = 2131823197;
	public static final int settings_social_restricted_text = 2131823198;
	public static final int settings_storage_summary;
	public static final int settings_storage_summary_sparse;
	public static final int settings_summary_notifications = 2131823201;
	public static final int settings_summary_payment_methods = 2131823202;
	public static final int settings_synced_date = 2131823203;
	public static final int settings_time = 2131823204;
	public static final int settings_time_24hour = 2131823205;
	public static final int settings_time_zone;
	public static final int settings_title;
	/**
	 * The base title comes first at 2131823208, then the always, auto and never variants at
	 * 2131823209 to 2131823211, in alphabetical order.
	 */
	public static final int settings_title_2_page_mode = 2131823208;
	public static final int settings_title_2_page_mode_always = 2131823209;
	public static final int settings_title_2_page_mode_auto = 2131823210;
	public static final int settings_title_2_page_mode_never = 2131823211;
	public static final int settings_title_accessibility = 2131823212;
	public static final int settings_title_animate_curl_page_turns = 2131823213;
	public static final int settings_title_animate_none_page_turns = 2131823214;
	/**
	 * 2131823215 is the highest value here, and it stays within int range with 15660432 to spare
	 * below 2147483647. Larger numbers would need to stay under that limit, because these fields
	 * are int.
	 */
	public static final int settings_title_animate_slide_page_turns = 2131823215;
	public static final int settings_title_dark_mode;
	public static final int settings_title_manage_credit_card;
}
