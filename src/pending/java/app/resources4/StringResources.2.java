package app.resources4;

/**
 * Integer resource identifiers for user-facing strings and badges.
 */
public abstract class StringResources {
    /**
     * Every initialized value here is a compile-time constant, so the Java compiler copies it into
     * each class that reads it. Changing a number here does not reach already-compiled callers
     * until they are rebuilt too. Initialized values rise in declaration order, e.g.
     * back_to_catalog 2131820973, then back_to_magazine 2131820974.
     */
    public static final int back_to_catalog = 2131820973;
    public static final int back_to_magazine = 2131820974;
    /**
     * A field declared without an initializer is not a constant expression. Its reads are not
     * inlined into callers, and unlike back_to_catalog it cannot be used as a case label in a
     * switch.
     */
    public static final int badge_archived;
    public static final int badge_expired;
    /**
     * The initialized values are all distinct. A caller comparing an int against these fields can
     * tell them apart only while that holds, so a new or changed value must not repeat one already
     * used here.
     */
    public static final int badge_last_day = 2131820977;
    public static final int badge_lendme = 2131820978;
    public static final int badge_lent;
    public static final int badge_lent_to_you;
    /**
     * The badge IDs are not evenly spaced: badge_multi_days_left is 2131820981 and
     * badge_single_day_left is 2131820991, with ten fields declared between them. No ID should be
     * computed from another by adding an offset.
     */
    public static final int badge_multi_days_left = 2131820981;
    public static final int badge_new;
    public static final int badge_next;
    public static final int badge_preorder;
    public static final int badge_purchased;
    public static final int badge_read_and_play;
    public static final int badge_read_in_store;
    public static final int badge_read_to_me;
    public static final int badge_returned;
    public static final int badge_sample;
    public static final int badge_single_day_left = 2131820991;
    public static final int badge_try_it;
    /**
     * badge_unarchive is 2131820993, two above badge_single_day_left (2131820991), while only
     * badge_try_it is declared between them. The number of fields between two IDs is not the
     * difference of their values.
     */
    public static final int badge_unarchive = 2131820993;
    public static final int badge_unsupported;
    public static final int badge_wishlist;
    public static final int barcode_camera_never_again_selected_desc;
    public static final int barcode_camera_permission_desc;
    public static final int barcode_scanner_multiwindow;
    public static final int barcode_scanner_prompt;
    public static final int barcode_scanner_title = 2131821000;
    public static final int bill_credits_normally;
    public static final int bill_credits_today;
    public static final int blank = 2131821003;
    public static final int bn_cloud_handler_error = 2131821004;
    public static final int bn_cloud_request_error;
    public static final int bn_website_domain_name;
    public static final int bn_website_url_name;
    /**
     * Like every field in this class, this holds only an int taken from the same rising sequence
     * as its neighbours (2131821008, between 2131821004 and 2131821009).
     */
    public static final int bnereader_encoded_signature_hash = 2131821008;
    public static final int bookmark = 2131821009;
    public static final int bookmark_add_note_message = 2131821010;
    public static final int bookmark_add_note_suggestion = 2131821011;
    public static final int bookmark_added = 2131821012;
    public static final int bookmark_icon = 2131821013;
    public static final int bookmark_menu_item_view_add_note = 2131821014;
    public static final int bookmark_menu_item_view_bookmark = 2131821015;
    public static final int bookmark_menu_item_view_clear_note = 2131821016;
    public static final int bookmark_menu_item_view_delete_bookmark = 2131821017;
    public static final int bookmark_menu_item_view_edit_note = 2131821018;
    public static final int bookmark_menu_item_view_jump_to_bookmark = 2131821019;
    public static final int bookmark_note_constraint_init = 2131821020;
    public static final int bookmark_note_delete_text = 2131821021;
    public static final int bookmark_note_edit_note = 2131821022;
    public static final int bookmark_note_play_from_bookmark = 2131821023;
    public static final int bookmark_note_remove_bookmark_content = 2131821024;
    public static final int bookmark_note_remove_bookmark_title = 2131821025;
    public static final int bookmark_note_save = 2131821026;
    public static final int bookmark_note_time_pretext = 2131821027;
    public static final int bookmark_version_info_message = 2131821028;
    public static final int bookmarks = 2131821029;
    public static final int bookmarks_with_count = 2131821030;
    public static final int books_title;
    public static final int bookstore;
    public static final int bookstore_empty_state_general_error;
    public static final int bookstore_favorites_widget_label = 2131821034;
    public static final int bottom_bar_bookmark_label = 2131821035;
    public static final int bottom_bar_contents_label = 2131821036;
    public static final int bottom_bar_sleep_label = 2131821037;
    public static final int bottom_bar_speed_label = 2131821038;
    public static final int bottom_bar_volume_label = 2131821039;
    /**
     * Names of this shape share one numbering with the surrounding app strings. A value equal to
     * any other field here would make the two indistinguishable to callers that compare IDs.
     */
    public static final int bottom_sheet_behavior = 2131821040;
    public static final int bottomsheet_action_expand_halfway = 2131821041;
    public static final int brightness_dialog = 2131821042;
    public static final int brightnesssettingsview_cd_seekbar = 2131821043;
    public static final int browse_your_wishlist = 2131821044;
    public static final int browser_not_install_error = 2131821045;
    public static final int btnAddCreditCard;
    public static final int btnDontAddCreditCard;
    public static final int btn_add = 2131821048;
    public static final int btn_archived = 2131821049;
    public static final int btn_archived_sample = 2131821050;
    public static final int btn_browse_audiobooks;
    public static final int btn_buy;
    public static final int btn_buy_current_issue = 2131821054;
    public static final int btn_buy_for_price;
    public static final int btn_buy_for_price_minipdp;
    public static final int btn_buy_or_credit = 2131821057;
    public static final int btn_buy_or_credits = 2131821058;
    public static final int btn_buy_or_free = 2131821059;
    public static final int btn_buy_price = 2131821060;
    public static final int btn_buy_price_for_minipdp = 2131821061;
    public static final int btn_buy_with_credit;
    public static final int btn_buy_with_free_trial_credit;
    public static final int btn_cancel;
    public static final int btn_close;
    public static final int btn_confirm;
    public static final int btn_connect_to_shop = 2131821067;
    public static final int btn_continue = 2131821068;
    public static final int btn_continue_shopping = 2131821069;
    public static final int btn_decompressing;
    public static final int btn_download;
    public static final int btn_download_sample;
    public static final int btn_download_trial;
    public static final int btn_downloading;
    public static final int btn_exit = 2131821075;
    public static final int btn_free = 2131821076;
    public static final int btn_free_asterisk = 2131821077;
    public static final int btn_free_current_edition = 2131821078;
    public static final int btn_free_sample;
    public static final int btn_free_subscription;
    public static final int btn_free_trial;
    public static final int btn_from = 2131821082;
    public static final int btn_get_connected = 2131821083;
    public static final int btn_help = 2131821084;
    public static final int btn_install = 2131821085;
    public static final int btn_installing;
    public static final int btn_lent = 2131821087;
    public static final int btn_listen_now;
    public static final int btn_loading;
    public static final int btn_manage = 2131821090;
    public static final int btn_manage_downloads = 2131821091;
    public static final int btn_more_options = 2131821092;
    public static final int btn_open;
    public static final int btn_open_trial_version;
    public static final int btn_pause;
    public static final int btn_plan_summary;
    public static final int btn_play;
    public static final int btn_play_sample;
    public static final int btn_preorder = 2131821101;
    public static final int btn_preorder_with_credit;
    public static final int btn_preorder_with_price = 2131821103;
    public static final int btn_preordered = 2131821104;
    public static final int btn_processing;
    public static final int btn_product_not_found = 2131821106;
    public static final int btn_purchased;
    public static final int btn_read;
    public static final int btn_read_current_issue;
    public static final int btn_read_deferred_sample;
    public static final int btn_read_sample;
    public static final int btn_readinstore;
    public static final int btn_rented = 2131821113;
    public static final int btn_resubscribe;
    public static final int btn_resume;
    public static final int btn_retry = 2131821116;
    public static final int btn_return_to_library;
    public static final int btn_save;
    public static final int btn_save_changes = 2131821119;
    public static final int btn_select;
    public static final int btn_sign_out;
    public static final int btn_start_free_trial = 2131821122;
    public static final int btn_start_my_free_trial;
    public static final int btn_start_trial;
    public static final int btn_subscribe;
    public static final int btn_subscribed;
    public static final int btn_tap_to;
    public static final int btn_try_again;
    public static final int btn_unarchive;
    public static final int btn_upgrade_subscription;
    public static final int btn_view = 2131821131;
    public static final int btn_view_details;
    public static final int bulk_empty_view_message;
    public static final int bulk_manage_mark_all = 2131821135;
    public static final int bulk_manage_shelf_count_limit;
    public static final int bulk_manage_shelf_count_limit_mark;
    public static final int bulk_manage_shelf_min_limit;
    public static final int bulk_manage_total_space;
    public static final int butter = 2131821140;
    public static final int button_add_credit_card = 2131821141;
    public static final int button_cancel;
    public static final int button_cancel_download;
    public static final int button_change_credit_card = 2131821144;
    public static final int button_ok;
    public static final int button_queue_for_wifi;
    public static final int button_start_now = 2131821148;
    public static final int button_update = 2131821149;
    /**
     * No field here holds 2131821150: button_update is 2131821149 and buy is 2131821151. A loop
     * over a numeric range of IDs can reach values that none of these names hold.
     */
    public static final int buy = 2131821151;
    public static final int buy_book;
    public static final int buy_lable = 2131821153;
    public static final int buy_now;
    public static final int by_author = 2131821155;
    public static final int by_author_;
    public static final int cab_selection = 2131821157;
    public static final int call_notification_answer_action = 2131821158;
    public static final int call_notification_answer_video_action = 2131821159;
    public static final int call_notification_decline_action = 2131821160;
    public static final int call_notification_hang_up_action = 2131821161;
    public static final int call_notification_incoming_text = 2131821162;
    public static final int call_notification_ongoing_text = 2131821163;
    public static final int call_notification_screening_text = 2131821164;
    /**
     * cancel_button, btn_cancel and button_cancel are separate fields. Nothing in this class links
     * their values, so changing one leaves the others as they are.
     */
    public static final int cancel_button;
    public static final int cancel_create_message;
    public static final int cancel_create_title;
    public static final int cancel_credit_subscription_error;
    public static final int cancel_label;
    public static final int cancel_subscription = 2131821170;
    public static final int cancel_subscription_failure_msg = 2131821171;
    public static final int cancel_subscription_success_msg = 2131821172;
    public static final int cancel_subscription_title = 2131821173;
    public static final int cancellation_sub_heading = 2131821174;
    public static final int catalogs_title;
    public static final int cc_absent_message = 2131821176;
    public static final int cc_expired;
    public static final int cc_expires;
    public static final int cc_page1_title = 2131821179;
    public static final int cc_page2_title = 2131821180;
    public static final int cellular_only_dialog_message = 2131821181;
    public static final int cellular_only_dialog_title = 2131821182;
    public static final int change_layout;
    /**
     * cellular_only_dialog_title is 2131821182 and this is 2131821186, which leaves 2131821183 to
     * 2131821185. Only change_layout is declared between them, so a blank field's value cannot be
     * worked out from its position.
     */
    public static final int change_position_dialog_chapter_string_format = 2131821186;
    public static final int change_position_dialog_content = 2131821187;
    public static final int change_position_dialog_stay_here = 2131821188;
    public static final int change_position_dialog_take_me_there = 2131821189;
    public static final int change_position_dialog_title = 2131821190;
    public static final int change_profile_passcode = 2131821191;
    public static final int change_profile_title = 2131821192;
    public static final int chapter = 2131821193;
    public static final int chapter_name_introduction = 2131821194;
    public static final int chapter_not_downloaded = 2131821195;
    public static final int chapter_not_downloaded_msg = 2131821196;
    public static final int chapter_not_downloaded_pos_button = 2131821197;
    public static final int chapter_not_downloaded_title = 2131821198;
    public static final int chapter_text = 2131821199;
    public static final int chapters_downloaded = 2131821200;
    public static final int character_counter_content_description = 2131821201;
    public static final int character_counter_overflowed_content_description = 2131821202;
    public static final int character_counter_pattern = 2131821203;
    public static final int checking_connection = 2131821204;
    public static final int child_fname;
    public static final int child_passcode = 2131821206;
    public static final int child_profile_not_allowed_to_archive_message;
    public static final int child_profile_not_allowed_to_archive_title;
    public static final int chip_text = 2131821209;
    public static final int choose_subscription_option = 2131821211;
    public static final int choose_subscription_option_for;
    public static final int clear_all_bookmarks = 2131821213;
    public static final int clear_all_notes = 2131821214;
    public static final int clear_all_notes_and_highlights = 2131821215;
    public static final int clear_bookmark_note_alert_message = 2131821216;
    public static final int clear_bookmark_note_alert_title = 2131821217;
    public static final int clear_note = 2131821218;
    public static final int clear_qr_article_title = 2131821219;
    public static final int clear_qr_articles_message = 2131821220;
    public static final int clear_qr_articles_summary = 2131821221;
    public static final int clear_recently_viewed_dialog_msg;
    public static final int clear_search_description = 2131821223;
    public static final int clear_shop_recently_viewed;
    public static final int clear_shop_search_dialog_msg;
    public static final int clear_shop_search_history;
    public static final int clear_shortcuts = 2131821227;
    public static final int clear_shortcuts_agree = 2131821228;
    public static final int clear_shortcuts_disagree = 2131821229;
    public static final int clear_shortcuts_prompt = 2131821230;
    public static final int clear_shortcuts_summary = 2131821231;
    public static final int clear_text_end_icon_content_description = 2131821232;
    public static final int clock_image = 2131821233;
    public static final int close;
    public static final int close_audiobook = 2131821235;
    public static final int close_lable = 2131821236;
    public static final int close_reader_list_option = 2131821237;
    public static final int cm_more_lable = 2131821238;
    public static final int cnp_add_bookmark = 2131821239;
    public static final int cnp_bookmarks_hint = 2131821240;
    public static final int cnp_bookmarks_hint_title = 2131821241;
    public static final int cnp_bookmarks_tab = 2131821242;
    public static final int cnp_content_description_contents_location = 2131821243;
    public static final int cnp_content_description_version_information = 2131821244;
    public static final int cnp_contents_find = 2131821245;
    public static final int cnp_contents_jump = 2131821246;
    public static final int cnp_contents_tab = 2131821247;
    public static final int cnp_contents_tab_full = 2131821248;
    public static final int cnp_lookupwords_hint = 2131821249;
    public static final int cnp_lookupwords_tab = 2131821250;
    public static final int cnp_note_clearall_lable = 2131821251;
    public static final int cnp_note_lable = 2131821252;
    public static final int cnp_notes_hint = 2131821253;
    public static final int cnp_notes_hint_title = 2131821254;
    public static final int cnp_notes_tab = 2131821255;
    public static final int cnp_remove_bookmark = 2131821256;
    /**
     * columnGap (2131821257) and comic_view_label (2131821259) skip 2131821258, and no field is
     * declared between them.
     */
    public static final int columnGap = 2131821257;
    public static final int comic_view_label = 2131821259;
    public static final int comics_title;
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
    public static final int completed;
    public static final int completed_text;
    public static final int conf_dialog_check_lable = 2131821282;
    /**
     * conf_dialog_check_lable is 2131821282 and confirm_passcode is 2131821285, adjacent in
     * declaration yet three apart in value.
     */
    public static final int confirm_passcode = 2131821285;
    public static final int confirm_subscription;
    public static final int confirm_upgrade = 2131821287;
    public static final int contact_customer_support__vendor_csu_cst_cse = 2131821288;
    public static final int container_list_title = 2131821289;
    /**
     * container_list_title is 2131821289 and this is 2131821291. The ordering by name does not
     * mean the values have no gaps.
     */
    public static final int content_description_audiobooks_bottom_nav = 2131821291;
    public static final int content_description_current_read_bottom_nav = 2131821292;
    public static final int content_description_library_bottom_nav = 2131821293;
    public static final int content_description_profile_bottom_nav = 2131821294;
    public static final int content_description_rating_stars = 2131821295;
    public static final int content_description_reading_progress = 2131821296;
    public static final int content_description_readouts_bottom_nav = 2131821297;
    public static final int content_description_shop_bottom_nav = 2131821298;
    public static final int content_descriptor_navigation_up = 2131821299;
    public static final int content_descriptor_page_up_down = 2131821300;
    public static final int continue_btn = 2131821301;
    public static final int contributor_name_and_role = 2131821302;
    public static final int cool = 2131821303;
    public static final int copy = 2131821304;
    public static final int copy_toast_msg = 2131821305;
    public static final int copyright;
    public static final int cor = 2131821307;
    public static final int corpus_description_web = 2131821308;
    public static final int corpus_label_web = 2131821309;
    public static final int cover = 2131821310;
    public static final int create_account = 2131821311;
    public static final int create_account_button = 2131821312;
    public static final int create_account_help_message;
    public static final int create_new_profile = 2131821314;
    public static final int create_new_shelf_title;
    public static final int create_profile_birth = 2131821316;
    public static final int create_profile_gender = 2131821317;
    public static final int create_profile_name = 2131821318;
    public static final int create_profile_network_msg;
    public static final int credit_available;
    public static final int credit_balance = 2131821321;
    public static final int credit_card_add_successful;
    public static final int credit_card_almost_done__vendorbn = 2131821323;
    public static final int credit_card_almost_done_title;
    public static final int credit_card_skip_warning_message__vendorbn;
    public static final int credit_card_skip_warning_title;
    public static final int credit_per_month;
    public static final int credit_purchase_confirm_title = 2131821328;
    public static final int credit_subscription_details_error;
    public static final int credit_subscription_options_error;
    public static final int credits_available;
    public static final int css_img_align_center = 2131821332;
    public static final int css_img_maintain_ratio = 2131821333;
    public static final int cta_reset_password_success;
    public static final int curate_your_content = 2131821335;
    public static final int current_chapter = 2131821336;
    public static final int currently_reading = 2131821337;
    public static final int currently_reading_empty_sign_in_subtitle;
    public static final int currently_reading_empty_subtitle = 2131821339;
    public static final int currently_reading_empty_title = 2131821340;
    public static final int currently_reading_let_go = 2131821341;
    public static final int currently_reading_loading = 2131821342;
    public static final int custom_schedule = 2131821343;
    public static final int custom_sort_shelf_banner_body_epd;
    public static final int custom_sort_shelf_banner_body_lcd;
    public static final int custom_sort_shelf_banner_title;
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
    public static final int database_corrupted_message;
    public static final int database_corrupted_title;
    public static final int days;
    public static final int default_description;
    public static final int default_filter_type = 2131821377;
    public static final int default_font_family = 2131821378;
    public static final int default_page_numbers = 2131821379;
    public static final int delete;
    public static final int delete_bookmark = 2131821382;
    public static final int delete_bookmark_alert_message = 2131821383;
    public static final int delete_bookmark_alert_title = 2131821384;
    public static final int delete_bookmark_message_only = 2131821385;
    public static final int delete_cloud_item_warning_txt;
    public static final int delete_confirm_message;
    public static final int delete_feature_disabled = 2131821388;
    public static final int delete_from_account;
    public static final int delete_from_account_failure;
    public static final int delete_from_account_success;
    public static final int delete_from_device = 2131821392;
    public static final int delete_item_warning_title;
    public static final int delete_locker_item_action_keep_in_cloud;
    public static final int delete_locker_item_hint_message = 2131821395;
    public static final int delete_locker_item_warning_txt;
    public static final int delete_part_message = 2131821397;
    public static final int delete_part_title = 2131821398;
    public static final int delete_protected = 2131821399;
    public static final int delete_sdcard_sideload_item_message;
    public static final int delete_sideload_item_warning_txt;
    /**
     * delete_protected is 2131821399 and delete_success is 2131821403, with only two blank fields
     * declared between them for three unused values (2131821400 to 2131821402).
     */
    public static final int delete_success = 2131821403;
    public static final int deleting_internal_volume_not_allowed = 2131821404;
    public static final int desc = 2131821405;
    public static final int details;
    public static final int details_hms = 2131821407;
    public static final int details_ms = 2131821408;
    public static final int device;
    public static final int device_authentication_error;
    public static final int device_name_avatar = 2131821411;
    public static final int device_name_current = 2131821412;
    public static final int device_name_hummingbird = 2131821413;
    public static final int device_name_ovation = 2131821414;
    public static final int dfa_dialog_child_msg;
    public static final int dfa_dialog_download_in_parts_button = 2131821416;
    public static final int dfa_dialog_download_in_parts_message = 2131821417;
    public static final int dfa_dialog_download_in_parts_title = 2131821418;
    public static final int dfa_dialog_out_of_external_space_with_suggestions_msg;
    public static final int dfa_dialog_out_of_external_space_without_suggestions_msg;
    public static final int dfa_dialog_out_of_internal_space_clear_paused_download_msg;
    public static final int dfa_dialog_out_of_internal_space_with_suggestions_msg;
    public static final int dfa_dialog_out_of_internal_space_without_suggestions_msg;
    /**
     * dfa_dialog_download_in_parts_title is 2131821418, and five blank fields come before this
     * value of 2131821424. Even so, their values are not fixed by this class.
     */
    public static final int dfa_dialog_out_of_space_message = 2131821424;
    public static final int dfa_dialog_out_of_space_title;
    public static final int dfa_dialog_sd_card;
    public static final int dfa_dialog_sd_card_enabled_toast;
    public static final int dfa_dialog_sdcard_not_ready_msg;
    public static final int dfa_dialog_select_items_confirm_button;
}
