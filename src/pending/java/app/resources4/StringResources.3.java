package app.resources4;

// String resource identifiers.
public abstract class StringResources {
    /**
     * Every field holds an int identifier, never the text itself. The class is abstract and has
     * only static members, so it is read as StringResources.name and never instantiated. Names are
     * in alphabetical order. A field given a literal value is a compile-time constant, and javac
     * copies that number into every class that reads it. Changing a number here reaches those
     * classes only when they are recompiled. A field without an initializer is not a constant
     * expression, so it cannot be a switch case label.
     */
    public static final int dfa_dialog_select_items_manually_button;
    public static final int dfa_dialog_suggest_button;
    public static final int dialog_ad8241_error_msg;
    public static final int dialog_ad8241_error_title;
    public static final int dialog_error_ad1308_cc_no_default_button;
    public static final int dialog_error_ad1308_cc_no_default_button_i18n;
    public static final int dialog_error_ad1308_cc_no_default_msg;
    public static final int dialog_error_ad1308_cc_no_default_msg_child_profile;
    public static final int dialog_error_ad1308_cc_no_default_msg_child_profile_i18n;
    public static final int dialog_error_ad1308_cc_no_default_msg_i18n;
    /**
     * The assigned numbers go up with declaration order. This one is 2131821440 and the title at
     * the end of the next group is 2131821447. That difference of 7 equals the seven declarations
     * from the expired_button field through that title.
     */
    public static final int dialog_error_ad1308_cc_no_default_title = 2131821440;
    public static final int dialog_error_ad1318_cc_default_expired_button;
    public static final int dialog_error_ad1318_cc_default_expired_button_i18n;
    public static final int dialog_error_ad1318_cc_default_expired_msg;
    public static final int dialog_error_ad1318_cc_default_expired_msg_child_profile;
    public static final int dialog_error_ad1318_cc_default_expired_msg_child_profile_i18n;
    public static final int dialog_error_ad1318_cc_default_expired_msg_i18n;
    /**
     * Same step again: this group's seven declarations take 2131821447 up to 2131821454 at the
     * next title.
     */
    public static final int dialog_error_ad1318_cc_default_expired_title = 2131821447;
    public static final int dialog_error_ad9999_cc_no_default_button;
    public static final int dialog_error_ad9999_cc_no_default_button_i18n;
    public static final int dialog_error_ad9999_cc_no_default_msg;
    public static final int dialog_error_ad9999_cc_no_default_msg_child_profile;
    public static final int dialog_error_ad9999_cc_no_default_msg_child_profile_i18n;
    public static final int dialog_error_ad9999_cc_no_default_msg_i18n;
    /**
     * The next field gets 2131821455. Eleven declarations later, ly1135_cc_problem_button gets
     * 2131821466, so unassigned fields in between still account for one number each.
     */
    public static final int dialog_error_ad9999_cc_no_default_title = 2131821454;
    public static final int dialog_error_add_button = 2131821455;
    public static final int dialog_error_cc_child_title = 2131821456;
    public static final int dialog_error_clock_warning_message = 2131821457;
    public static final int dialog_error_connect_button;
    public static final int dialog_error_connect_msg;
    public static final int dialog_error_connect_title;
    public static final int dialog_error_download_msg;
    /**
     * The int here is a resource identifier, not a retry count, even though the name ends in
     * num_retry.
     */
    public static final int dialog_error_download_num_retry;
    public static final int dialog_error_download_title;
    public static final int dialog_error_general_msg;
    public static final int dialog_error_general_title;
    public static final int dialog_error_ly1135_cc_problem_button = 2131821466;
    public static final int dialog_error_ly1135_cc_problem_msg = 2131821467;
    public static final int dialog_error_ly1135_cc_problem_title = 2131821468;
    public static final int dialog_error_ly7013_transaction_limit_problem_msg = 2131821469;
    public static final int dialog_error_ly7013_transaction_limit_problem_title = 2131821470;
    public static final int dialog_error_network_button = 2131821471;
    public static final int dialog_error_network_msg;
    public static final int dialog_error_network_status_blocked_message;
    public static final int dialog_error_network_title = 2131821474;
    public static final int dialog_error_no_audio_output_msg = 2131821475;
    public static final int dialog_error_no_audio_output_pos_btn = 2131821476;
    public static final int dialog_error_no_audio_output_title = 2131821477;
    public static final int dialog_error_nook_cloud_network_msg;
    public static final int dialog_error_nook_cloud_network_title;
    public static final int dialog_error_profile_msg = 2131821480;
    public static final int dialog_error_profile_title = 2131821481;
    public static final int dialog_error_purchase_declined_msg;
    public static final int dialog_error_purchase_declined_title = 2131821483;
    public static final int dialog_error_unsupported_message = 2131821484;
    public static final int dialog_error_unsupported_title = 2131821485;
    public static final int dialog_error_webview_not_found_message = 2131821486;
    public static final int dialog_error_webview_not_found_title = 2131821487;
    public static final int dialog_shop_error_webview_not_found_message;
    public static final int dialog_shop_error_webview_not_found_title;
    /**
     * The numbering resumes at 2131821492 after 2131821487 on the webview title. The two shop
     * webview fields in between account for only two of the four numbers skipped.
     */
    public static final int dictionary_activity_not_found_toast = 2131821492;
    public static final int dictionary_blurb_merriam_webster = 2131821493;
    public static final int dictionary_blurb_prefix = 2131821494;
    public static final int dictionary_btn_cancel = 2131821495;
    public static final int dictionary_btn_delete = 2131821496;
    public static final int dictionary_btn_download = 2131821497;
    public static final int dictionary_change = 2131821498;
    public static final int dictionary_close = 2131821499;
    public static final int dictionary_content_description_clear_button = 2131821500;
    public static final int dictionary_delete_confirm = 2131821501;
    public static final int dictionary_download_confirm = 2131821502;
    public static final int dictionary_download_failed_message = 2131821503;
    public static final int dictionary_download_verb = 2131821504;
    public static final int dictionary_enter_word = 2131821505;
    public static final int dictionary_exception_message = 2131821506;
    public static final int dictionary_hmm_theres_no_dictionary = 2131821507;
    public static final int dictionary_look_up_words_by_other_ways = 2131821508;
    public static final int dictionary_lookup_title = 2131821509;
    public static final int dictionary_not_found_entitled = 2131821510;
    public static final int dictionary_not_found_entitled_v2 = 2131821511;
    public static final int dictionary_not_found_kids_entitled = 2131821512;
    public static final int dictionary_select = 2131821513;
    public static final int dictionary_settings_header = 2131821514;
    public static final int dictionary_unavailable = 2131821515;
    public static final int dictionary_word_not_found_suffix_l = 2131821516;
    public static final int dictionary_word_not_found_suffix_p = 2131821517;
    public static final int dictionary_word_not_found_v2 = 2131821518;
    public static final int disable_passcode = 2131821519;
    public static final int disable_when_brightness_off;
    public static final int disbale = 2131821521;
    public static final int discount_price_with_credit;
    public static final int discount_price_with_percentage;
    public static final int discount_price_with_percentage_purchase_dsabled;
    public static final int discussions_checkbox = 2131821525;
    public static final int dismiss;
    /**
     * dismiss and dismiss_button are separate fields. Code that picks one over the other gets a
     * different identifier: 2131821527 belongs only to dismiss_button.
     */
    public static final int dismiss_button = 2131821527;
    public static final int divider_line_string = 2131821528;
    public static final int dl_delete_all_confirm;
    public static final int dl_delete_this_confirm;
    public static final int dl_import_existing_confirm;
    public static final int dl_list_empty_text;
    public static final int dl_menu_item_delete_all;
    public static final int dl_menu_item_import = 2131821534;
    public static final int dl_menu_item_sort_az;
    public static final int dl_menu_item_sort_book_title;
    public static final int dl_menu_item_sort_date;
    public static final int dl_no_highlights_to_import;
    public static final int dl_open_book;
    public static final int dl_parts_part = 2131821540;
    public static final int dl_query_hint = 2131821541;
    public static final int docs_title;
    public static final int does_not_support_purchased;
    public static final int does_not_support_purchased_nook;
    public static final int done_msg;
    public static final int done_text = 2131821546;
    public static final int dont_allow;
    /**
     * The name is kept as declared. Callers must use it exactly, trailing underscore included.
     */
    public static final int double_ = 2131821548;
    public static final int downgrade_subscription_message;
    public static final int download_book;
    public static final int download_event_completed_message;
    public static final int download_event_error_domain;
    public static final int download_event_error_message;
    public static final int download_event_playback_ready_message = 2131821554;
    public static final int download_event_removed_message;
    public static final int download_external_summary = 2131821556;
    public static final int download_external_title = 2131821557;
    public static final int download_next_part_dialog_content = 2131821558;
    public static final int download_next_part_dialog_download_now = 2131821559;
    public static final int download_next_part_dialog_title = 2131821560;
    public static final int download_over_cellular_message;
    public static final int download_over_cellular_title;
    public static final int download_part;
    public static final int download_remaining_chapters_msg = 2131821564;
    public static final int download_settings_header;
    public static final int download_to_internal_storage;
    public static final int download_to_sd_card;
    public static final int download_to_storage;
    public static final int download_unknown_title;
    public static final int downloaded = 2131821570;
    public static final int downloading = 2131821571;
    public static final int downloading_percent_label;
    public static final int drp_oobe_description_1 = 2131821573;
    public static final int drp_oobe_description_2 = 2131821574;
    public static final int drp_oobe_description_3 = 2131821575;
    public static final int drp_oobe_description_4 = 2131821576;
    public static final int e_credit_card_add_first_name_input_failure__vendorbn;
    public static final int e_credit_card_add_generic_failure__vendorbn;
    public static final int e_credit_card_add_last_name_input_failure__vendorbn;
    public static final int e_credit_card_check_generic_failure__vendorbn;
    public static final int e_credit_card_prepare_generic_failure__vendorbn = 2131821581;
    public static final int e_gift_card_add_generic_failure__vendorbn;
    public static final int e_gift_card_check_generic_failure__vendorbn;
    public static final int e_payment_methods_generic_failure;
    public static final int early_notification_msg = 2131821585;
    public static final int early_notification_title = 2131821586;
    public static final int ebook;
    public static final int ebook_browse_pane_title;
    public static final int ebook_reading;
    public static final int edit;
    public static final int edit_avatar = 2131821591;
    public static final int edit_msg = 2131821592;
    public static final int edition_type_abridged;
    public static final int emagazine_browse_pane_title;
    public static final int email_address = 2131821596;
    public static final int email_change_hint;
    public static final int email_reset_button = 2131821598;
    public static final int email_sent_message;
    public static final int email_sent_title;
    public static final int empty_bookmark_message_one = 2131821601;
    public static final int empty_bookmark_message_two = 2131821602;
    public static final int empty_device_audiobooks;
    public static final int empty_device_books;
    public static final int empty_device_catalogs;
    public static final int empty_device_comics;
    public static final int empty_device_files;
    public static final int empty_device_files_sideloading_disabled;
    public static final int empty_device_files_sideloading_disabled_kids;
    public static final int empty_device_kids;
    public static final int empty_device_magazines;
    public static final int empty_device_movies = 2131821612;
    public static final int empty_device_newspapers;
    public static final int empty_device_quickreads;
    public static final int empty_device_shelves;
    public static final int empty_device_unsupported;
    public static final int empty_device_videos = 2131821617;
    public static final int empty_recently_viewed = 2131821618;
    public static final int empty_search;
    public static final int empty_shelf_item;
    public static final int empty_state_archive = 2131821621;
    public static final int empty_state_back_to_library = 2131821622;
    public static final int empty_state_browse_now = 2131821623;
    public static final int empty_state_change_setting = 2131821624;
    public static final int empty_state_desc_all_items = 2131821625;
    public static final int empty_state_desc_all_items_for_kids;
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
    public static final int empty_state_search;
    public static final int empty_state_search_with_filter;
    public static final int empty_state_welcome_all_items = 2131821647;
    public static final int empty_state_welcome_recent_lib = 2131821648;
    public static final int empty_state_welcome_shelves = 2131821649;
    public static final int empty_state_wishlist = 2131821650;
    public static final int empty_state_wishlist_header = 2131821651;
    public static final int enable_purchase_passcode = 2131821652;
    public static final int enewspaper_browse_pane_title;
    public static final int engine_initialization_error = 2131821654;
    public static final int enter_page_number_hint = 2131821655;
    public static final int enter_passcode = 2131821656;
    public static final int enter_reason;
    public static final int enter_valid_zip_code;
    public static final int enter_your_passcode = 2131821659;
    public static final int eob_title_and_author_string = 2131821660;
    public static final int epd_password_note_hint = 2131821661;
    public static final int epd_purchase_confirm_title = 2131821662;
    public static final int epub_book_of = 2131821663;
    public static final int epub_reader_tool_tip_text = 2131821664;
    public static final int error;
    public static final int error__ad1124__account_locked__msg__vendorbn;
    public static final int error__ad1126__account_about_to_be_locked__msg__vendorbn;
    public static final int error__create_account__ad1101__email_bad;
    public static final int error__create_account__ad1110__first_name_bad;
    public static final int error__create_account__ad1111__last_name_bad;
    public static final int error__create_account__ad1142__email_in_use;
    /**
     * Only the button and title variants of the ad1142 group carry numbers here (2131821672 to
     * 2131821674). The base email_in_use field just above has no initializer and is not a
     * constant.
     */
    public static final int error__create_account__ad1142__email_in_use__button_negative = 2131821672;
    public static final int error__create_account__ad1142__email_in_use__button_positive = 2131821673;
    public static final int error__create_account__ad1142__email_in_use__title = 2131821674;
    public static final int error__credit_card_add__ad1301__number_bad;
    public static final int error__credit_card_add__ad1302__number_length;
    public static final int error__credit_card_add__ad1322__address_bad;
    public static final int error__forgort_password__default__error;
    public static final int error__forgot_password__AD1006_invalid_account;
    public static final int error__forgot_password__AD1106_wrong_answer;
    public static final int error__redeem_access_code__cannot_connect_to_page;
    public static final int error__redeem_access_code__cannot_open_page;
    public static final int error__redeem_access_code__format_unsupported_message;
    public static final int error__redeem_access_code__request_timed_out;
    public static final int error__redeem_access_code__something_went_wrong;
    public static final int error__redeem_access_code__unable_to_download;
    public static final int error__register_user__ad1101__email_unknown;
    public static final int error__register_user__ad1102__password_incorrect;
    public static final int error__register_user__ad1124__password_incorrect_account_locked;
    public static final int error__register_user__ad1126__password_incorrect_account_about_to_be_locked;
    /**
     * The next assigned field has 2131821693, so 2131821692 is held by no field in this class. The
     * step is not always one per declaration.
     */
    public static final int error_activation_failed = 2131821691;
    public static final int error_bad_reference_media = 2131821693;
    public static final int error_book_limited_to_single_device = 2131821694;
    public static final int error_bookmark_parse_error = 2131821695;
    public static final int error_bookmark_parse_title = 2131821696;
    public static final int error_cannot_open_book = 2131821697;
    public static final int error_conn_message;
    public static final int error_content_not_supported = 2131821699;
    public static final int error_corrupt_font = 2131821700;
    /**
     * 2131821701 is skipped between error_corrupt_font (2131821700) and this field, another gap
     * with no field.
     */
    public static final int error_decrypted_cannot_be_opened = 2131821702;
    public static final int error_default;
    public static final int error_detail_screen_freeze = 2131821704;
    public static final int error_dialog = 2131821705;
    public static final int error_disk_full_message;
    public static final int error_disk_full_message_for_facebook = 2131821707;
    public static final int error_disk_full_title;
    public static final int error_email_mismatch;
    public static final int error_email_to_yourself;
    public static final int error_event_message = 2131821712;
    public static final int error_facebook_item_already_lent;
    public static final int error_facebook_item_not_lendable;
    public static final int error_facebook_max_loans;
    public static final int error_fb_general;
    public static final int error_fb_post_limit;
    public static final int error_form_title;
    public static final int error_format_unsupported_message;
    public static final int error_format_unsupported_or_corrupt_message = 2131821722;
    public static final int error_icon_content_description = 2131821723;
    /**
     * 2131821724 is skipped here, between 2131821723 and 2131821725.
     */
    public static final int error_invalid_ean = 2131821725;
    public static final int error_invalid_information = 2131821726;
    /**
     * The numbers jump from 2131821726 to 2131821731. Nothing in this class holds the four values
     * in between.
     */
    public static final int error_last_read_parse_error = 2131821731;
    public static final int error_last_read_parse_title = 2131821732;
    public static final int error_launch_reader;
    public static final int error_ld_item_already_requested;
    public static final int error_ld_item_not_lendable;
    public static final int error_lend_request_already_replied;
    public static final int error_lend_request_expired;
    public static final int error_lending_not_on_record = 2131821738;
    public static final int error_lending_period_expired = 2131821739;
    public static final int error_loading_home_pods_text = 2131821740;
    public static final int error_loan_token_not_found = 2131821741;
    public static final int error_loan_token_update_failed = 2131821742;
    public static final int error_message_kids_profile;
    public static final int error_msg_app_launch;
    public static final int error_msg_app_launch_disabled;
    /**
     * Between 2131821742 and 2131821748 only three unassigned fields are declared. The sequence
     * therefore has unused numbers here as well.
     */
    public static final int error_no_results_found = 2131821748;
    public static final int error_not_authenticated;
    /**
     * 2131821752 follows a gap after error_not_authenticated. Taken together, these skipped values
     * mean the position of a field is not enough to work out its number.
     */
    public static final int error_null_product = 2131821752;
    public static final int error_on_chapter_message = 2131821753;
    public static final int error_open_book_title = 2131821754;
    /**
     * The jump from 2131821754 to 2131821757 skips two values with no field between them.
     */
    public static final int error_qr_not_enoughspace = 2131821757;
    public static final int error_qr_null_download_params = 2131821758;
    public static final int error_redownload_book = 2131821759;
    /**
     * 2131821760 is unused between error_redownload_book and this field.
     */
    public static final int error_service_unavailable = 2131821761;
    public static final int error_share_quote_exceeded;
    public static final int error_sign_in;
    public static final int error_social_providers_not_available_cta;
    public static final int error_social_providers_not_available_msg;
    public static final int error_title;
    public static final int error_title_app_launch;
    public static final int error_twitter_duplicate;
    public static final int error_twitter_general;
    public static final int error_twitter_over_capacity;
    public static final int error_twitter_post_limit;
    public static final int error_unauthorized_wall_post;
    public static final int error_unexpected_message;
    public static final int error_unexpected_title = 2131821775;
    public static final int error_unlock_failed = 2131821776;
    public static final int error_user_not_activated = 2131821777;
    public static final int error_while_posting;
    /**
     * 2131821780 follows 2131821777 with only one unassigned field in between, leaving one value
     * without a field.
     */
    public static final int error_while_sending = 2131821780;
    public static final int everything_else_title;
    public static final int excludes_subscriptions;
    public static final int existing_multiple_accounts_desc = 2131821784;
    public static final int existing_social_desc;
    public static final int existing_two_social_desc;
    public static final int existing_user_desc = 2131821787;
    public static final int existing_user_email;
    public static final int existing_user_info = 2131821789;
    public static final int existing_user_title = 2131821790;
    public static final int exit = 2131821791;
    public static final int expand_button_title = 2131821792;
    public static final int expired_header;
    public static final int explain_cards_present__vendorbn = 2131821794;
    public static final int explore_different;
    public static final int explore_free_samples = 2131821796;
    public static final int explore_now = 2131821797;
    public static final int exposed_dropdown_menu_content_description = 2131821798;
    public static final int external_space_available;
    public static final int extra2_checkbox = 2131821800;
    public static final int fab_transformation_scrim_behavior = 2131821801;
    public static final int fab_transformation_sheet_behavior = 2131821802;
    public static final int facebook_account = 2131821803;
    public static final int facebook_account_summary_logged_in = 2131821804;
    public static final int facebook_account_summary_logged_out = 2131821805;
    /**
     * This is the identifier of a string entry, not the application id text. The value used at
     * runtime has to be looked up through the platform resource lookup with this int.
     */
    public static final int facebook_app_id_bnereader = 2131821806;
    public static final int facebook_app_id_nookapp = 2131821807;
    public static final int facebook_login = 2131821808;
    public static final int facebook_logout = 2131821809;
    /**
     * Like the fields above, this stores only the identifier of the entry. Two app id fields and
     * this qa field each have their own number (2131821806, 2131821807, 2131821810).
     */
    public static final int facebook_qa_app_id_bnerader = 2131821810;
    public static final int facebook_share_txt = 2131821811;
    public static final int facebook_signup_login = 2131821812;
    public static final int fallback_menu_item_copy_link = 2131821813;
    public static final int fallback_menu_item_open_in_browser = 2131821814;
    public static final int fallback_menu_item_share_link = 2131821815;
    public static final int faq_name = 2131821816;
    public static final int faqs_name = 2131821817;
    public static final int fatal_error = 2131821818;
    public static final int favorite_categories;
    /**
     * The scheme text is obtained by resolving this identifier. The int itself is not the scheme.
     */
    public static final int fb_login_protocol_scheme = 2131821820;
    public static final int fcm_fallback_notification_channel_label = 2131821821;
    public static final int feedback_category_problems_data_download_time;
    public static final int feedback_category_problems_data_ean;
    public static final int feedback_category_problems_data_fileVersion;
    /**
     * The filemd5 to licensemd5 fields take six consecutive values, 2131821825 through 2131821830.
     * The data_ fields just before and after them have no initializer.
     */
    public static final int feedback_category_problems_data_filemd5 = 2131821825;
    public static final int feedback_category_problems_data_jnjection_filemd5 = 2131821826;
    public static final int feedback_category_problems_data_jnjection_keymd5 = 2131821827;
    public static final int feedback_category_problems_data_jnjection_licensemd5 = 2131821828;
    public static final int feedback_category_problems_data_keymd5 = 2131821829;
    public static final int feedback_category_problems_data_licensemd5 = 2131821830;
    public static final int feedback_category_problems_data_series;
    public static final int feedback_category_problems_data_server_filemd5;
    public static final int feedback_category_problems_data_sid;
    public static final int feedback_dialog_button_group;
    public static final int feedback_dialog_button_ungroup;
    public static final int feedback_dialog_message_book_problems;
    public static final int feedback_dialog_message_bugs;
    public static final int feedback_dialog_message_group;
    public static final int feedback_dialog_message_questions;
    public static final int feedback_dialog_message_series_problems;
    public static final int feedback_dialog_message_suggestions;
    public static final int feedback_dialog_message_ungroup;
    public static final int feedback_email_client_not_supported = 2131821843;
    public static final int feedback_email_subject = 2131821844;
    public static final int feedback_email_text = 2131821845;
    public static final int feedback_email_text_book_problems;
    public static final int feedback_email_text_bugs;
    public static final int feedback_email_text_questions;
    public static final int feedback_email_text_series_problems_group;
    public static final int feedback_email_text_series_problems_ungroup;
    public static final int feedback_email_text_suggestions;
    public static final int feedback_item_not_downloaded;
    public static final int feedback_no_extra_info;
    /**
     * The last two assigned feedback fields, 2131821854 and 2131821855, sit directly after eight
     * unassigned ones. 2131821845 plus nine matches the ten declarations from feedback_email_text
     * onward.
     */
    public static final int feedback_no_key_found = 2131821854;
    public static final int feedback_no_license_file_to_generate_drm_key = 2131821855;
    /**
     * 2131821856 is the highest number in the class. No field_error_ field below it has an
     * initializer, so none of them can serve as case labels.
     */
    public static final int ff = 2131821856;
    public static final int field_error_cc_expiration_date;
    public static final int field_error_cc_first_name;
    public static final int field_error_cc_last_name;
    public static final int field_error_cc_number;
    public static final int field_error_ccba_address1;
    public static final int field_error_ccba_city;
    public static final int field_error_ccba_zip;
    public static final int field_error_create_first_name;
}
