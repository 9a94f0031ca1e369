package app.resources4;

// Resource identifier constants for app text, from the settings titles through the zxing messages.
public abstract class StringResources {

    /**
     * Each value given here is a compile-time constant, and Java inlines such constants into any
     * class that reads them. After changing a number, recompile every class that uses it, or those
     * classes keep the old value.
     */
    public static final int settings_title_manage_gift_card = 2131823218;
    /**
     * Names run in alphabetical order and the numbers climb with them, usually by one per line:
     * 2131823218 above, then 2131823219 here. A new name placed in sort order therefore has no
     * free number between its neighbours.
     */
    public static final int settings_title_manage_redeem_access_code = 2131823219;
    public static final int settings_title_newspaper = 2131823220;
    public static final int settings_title_notifications = 2131823221;
    public static final int settings_title_payment_methods = 2131823222;
    public static final int settings_title_read_in_store = 2131823223;
    public static final int settings_title_reader;
    public static final int settings_title_require_password = 2131823225;
    public static final int settings_title_show_statusbar = 2131823226;
    public static final int settings_title_sideload_minipdp = 2131823227;
    public static final int settings_title_video = 2131823228;
    public static final int settings_volume_btn_page_turn = 2131823229;
    public static final int settings_volume_btn_page_turn_summary = 2131823230;
    public static final int share;
    /**
     * No two values in this class are equal. Because these are constants, they can serve as switch
     * case labels, and a repeated value would make two labels in one switch collide at compile
     * time.
     */
    public static final int share_choices = 2131823232;
    public static final int share_dialog = 2131823233;
    public static final int share_product_not_found;
    public static final int shelf_name_exists_msg;
    public static final int shelf_name_exists_title;
    public static final int shop_access_denied;
    public static final int shop_bestsellers = 2131823238;
    public static final int shop_browse_history;
    public static final int shop_categories_link;
    public static final int shop_filter_by_language = 2131823241;
    public static final int shop_filter_by_type = 2131823242;
    public static final int shop_filter_titles = 2131823243;
    public static final int shop_history;
    public static final int shop_new_releases = 2131823245;
    public static final int shop_now = 2131823246;
    public static final int shop_readout_tip_text = 2131823247;
    public static final int shop_search_bar_hint;
    public static final int shop_search_results_match;
    public static final int shop_search_results_match_by_sort = 2131823250;
    public static final int shop_search_results_match_in_lang = 2131823251;
    public static final int shop_settings_title_name;
    public static final int shop_tab_categories = 2131823253;
    public static final int shop_tab_for_you = 2131823254;
    public static final int shop_the_collection = 2131823255;
    public static final int shop_the_sale = 2131823256;
    public static final int shop_widget_connectivity_disabled;
    public static final int shop_widget_download_failed;
    public static final int shop_widget_kids_profile_welcome_text = 2131823259;
    public static final int shop_widget_name = 2131823260;
    public static final int shop_wishlist_tip_text;
    public static final int shop_wishlists;
    public static final int shortcut_configure_title = 2131823263;
    public static final int shortcut_failure_product_does_not_exist;
    public static final int shortcut_more_btn_text = 2131823265;
    public static final int shortcut_widget_name;
    public static final int show_all_lookups_label = 2131823267;
    public static final int show_all_notes_and_highlights_label = 2131823268;
    public static final int show_dialog = 2131823269;
    public static final int show_in_articles = 2131823270;
    public static final int show_in_reader_label = 2131823271;
    public static final int show_metadata;
    public static final int show_next;
    public static final int show_previous;
    public static final int showing_reviews = 2131823275;
    public static final int showing_reviews_with_count = 2131823276;
    public static final int sideload_storage_never_again_selected_desc = 2131823277;
    public static final int sideload_storage_never_again_selected_desc_saf = 2131823278;
    public static final int sideload_storage_permission_desc = 2131823279;
    public static final int sideload_storage_permission_desc_saf;
    public static final int sideload_storage_permission_desc_saf_sdcard;
    public static final int sideload_storage_permission_title_saf;
    public static final int sideload_storage_permission_title_saf_sdcard;
    public static final int sign_in_button = 2131823284;
    public static final int sign_up_button = 2131823285;
    public static final int sign_up_link = 2131823286;
    public static final int sign_up_text = 2131823287;
    public static final int single = 2131823288;
    public static final int skip;
    public static final int sleep_timer = 2131823290;
    public static final int snapshot_info = 2131823291;
    public static final int snapshot_month;
    public static final int social_login_disabled_text = 2131823293;
    public static final int social_login_generic_error_msg;
    public static final int social_login_need_help_string = 2131823295;
    public static final int someone_nook_library;
    public static final int sort = 2131823297;
    public static final int sort_by = 2131823298;
    public static final int sort_by_author;
    public static final int sort_by_author_a_z;
    public static final int sort_by_author_z_a;
    public static final int sort_by_category;
    public static final int sort_by_custom;
    public static final int sort_by_most_recent;
    public static final int sort_by_name;
    public static final int sort_by_publication_date_newest_oldest;
    public static final int sort_by_publication_date_oldest_newest;
    public static final int sort_by_series_first_last;
    public static final int sort_by_series_last_first;
    public static final int sort_by_shelf_name;
    public static final int sort_by_shelf_name_z_a;
    public static final int sort_by_size;
    public static final int sort_by_title;
    public static final int sort_by_title_a_z;
    public static final int sort_by_title_z_a;
    public static final int sort_by_type;
    public static final int sort_header;
    public static final int sort_high_to_low;
    public static final int sort_low_to_high;
    public static final int sort_most_helpful;
    public static final int sort_most_recent;
    public static final int sound_menu_auto_page_turn = 2131823322;
    public static final int sound_menu_delete_narrator_msg = 2131823323;
    public static final int sound_menu_manage_narrator_title = 2131823324;
    public static final int sound_menu_narrator_default = 2131823325;
    public static final int sound_menu_play_narrator_title = 2131823326;
    public static final int sound_menu_read_and_record = 2131823327;
    public static final int sound_menu_read_to_me = 2131823328;
    public static final int sound_menu_read_to_me_stop = 2131823329;
    public static final int sound_menu_title = 2131823330;
    public static final int speed_setting = 2131823331;
    public static final int spine_items = 2131823332;
    public static final int sql_schema = 2131823333;
    public static final int stack_count = 2131823334;
    public static final int start;
    public static final int stats_current_streak_listening_text;
    public static final int stats_current_streak_reading_text;
    public static final int stats_current_streak_title_text = 2131823338;
    public static final int stats_format_ranking_text;
    public static final int stats_format_ranking_title_text = 2131823340;
    public static final int stats_reader_text;
    public static final int stats_reader_type_title_text = 2131823342;
    public static final int stats_time_spent_listening_title_text = 2131823343;
    public static final int stats_time_spent_reading_title_text = 2131823344;
    public static final int stats_time_spent_text;
    public static final int stats_words_read_per_minute_learning_text = 2131823346;
    public static final int stats_words_read_per_minute_text;
    public static final int stats_words_read_per_minute_title_text = 2131823348;
    public static final int status_bar_notification_info_overflow = 2131823349;
    public static final int still_have_x_credits;
    public static final int still_want_to_cancel;
    public static final int stop;
    public static final int store_credit_action_text = 2131823353;
    public static final int stream_no_network = 2131823354;
    public static final int style_description = 2131823355;
    public static final int style_dialog = 2131823356;
    public static final int submit = 2131823357;
    public static final int subscribe_today = 2131823358;
    public static final int subscription_benefits_text1 = 2131823359;
    public static final int subscription_benefits_text2 = 2131823360;
    public static final int subscription_benefits_text3 = 2131823361;
    public static final int subscription_confirm = 2131823362;
    public static final int subscription_confirmation_title;
    public static final int subscription_explanation_1st;
    public static final int subscription_explanation_2nd;
    public static final int subscription_explanation_contd__vendor_uml;
    public static final int subscription_explanation_discount;
    public static final int subscription_explanation_free_no_trial_1st;
    public static final int subscription_explanation_free_no_trial_2nd;
    public static final int subscription_footer_text = 2131823370;
    public static final int subscription_landing_heading = 2131823371;
    public static final int subscription_landing_subheading = 2131823372;
    public static final int subscription_price_free;
    public static final int subscription_price_per_month;
    public static final int subscription_tax_footnote = 2131823375;
    public static final int subscription_terms_agree = 2131823376;
    public static final int subscriptions = 2131823377;
    public static final int subtotal;
    public static final int success_post;
    public static final int success_process = 2131823380;
    public static final int success_sent = 2131823381;
    public static final int success_title;
    public static final int suggestion_no_result;
    public static final int summary_collapsed_preference_list = 2131823384;
    public static final int sunrise = 2131823385;
    public static final int sunset = 2131823386;
    public static final int support_header = 2131823387;
    public static final int switch_to_adult_profile;
    public static final int switch_to_adult_profile_to_view_massages = 2131823389;
    public static final int syncing = 2131823390;
    public static final int syncing_library = 2131823391;
    public static final int syntheticSpread = 2131823392;
    public static final int system_bar_cancel = 2131823393;
    public static final int system_settings_header = 2131823394;
    public static final int systembar_search_hint = 2131823395;
    public static final int tab_heading_bookmarks = 2131823396;
    public static final int tab_heading_contents = 2131823397;
    public static final int tab_mark_as_completed;
    public static final int tab_mark_as_not_started;
    public static final int tab_move_to_archive;
    public static final int tab_move_to_library;
    public static final int table_of_contents = 2131823402;
    public static final int target_library = 2131823403;
    public static final int tell_us_more = 2131823404;
    public static final int terms_loading = 2131823405;
    public static final int terms_name_accessibility = 2131823406;
    public static final int terms_name_apps_open_source = 2131823407;
    public static final int terms_name_device_terms = 2131823408;
    public static final int terms_name_digital_content_term_sale = 2131823409;
    public static final int terms_name_end_user_license_agreement;
    public static final int terms_name_faq = 2131823411;
    public static final int terms_name_membership_terms_and_conditions = 2131823412;
    public static final int terms_name_platform_open_source = 2131823413;
    public static final int terms_name_privacy_policy = 2131823414;
    public static final int terms_name_terms_and_condition_of_use = 2131823415;
    public static final int terms_of_service_title;
    public static final int terms_of_use = 2131823417;
    public static final int text_dialog = 2131823418;
    public static final int text_settings = 2131823419;
    public static final int text_settings_font_options_label = 2131823420;
    public static final int text_settings_justification_label = 2131823421;
    public static final int text_settings_line_spacing_label = 2131823422;
    public static final int text_settings_margin_label = 2131823423;
    public static final int text_settings_spacing_options_label = 2131823424;
    public static final int textsettings_font_family_selection = 2131823425;
    public static final int textsettings_font_size_larger = 2131823426;
    public static final int textsettings_font_size_smaller = 2131823427;
    /**
     * The three justification entries take consecutive numbers, 2131823428 to 2131823430. So
     * justification n is 2131823427 + n for n from 1 to 3. Any arithmetic on these relies on
     * nothing being inserted between them.
     */
    public static final int textsettings_justification_1 = 2131823428;
    public static final int textsettings_justification_2 = 2131823429;
    public static final int textsettings_justification_3 = 2131823430;
    /**
     * Line spacing 1 to 3 also run consecutively, 2131823431 to 2131823433, right after the last
     * justification entry.
     */
    public static final int textsettings_line_spacing_1 = 2131823431;
    public static final int textsettings_line_spacing_2 = 2131823432;
    public static final int textsettings_line_spacing_3 = 2131823433;
    /**
     * Margin 1 to 3 take 2131823434 to 2131823436, so margin n is 2131823433 + n.
     */
    public static final int textsettings_margin_1 = 2131823434;
    public static final int textsettings_margin_2 = 2131823435;
    public static final int textsettings_margin_3 = 2131823436;
    public static final int textsettings_page_title = 2131823437;
    public static final int textsettings_reach_max_font_size = 2131823438;
    public static final int textsettings_reach_min_font_size = 2131823439;
    public static final int textsettings_set_font_size = 2131823440;
    /**
     * The seven theme entries span 2131823441 to 2131823447, so theme n is 2131823440 + n. For
     * example, theme 4 is 2131823444. Adding an eighth theme here would need 2131823448, which
     * textsettings_theme_title on the following lines already uses.
     */
    public static final int textsettings_theme_1 = 2131823441;
    public static final int textsettings_theme_2 = 2131823442;
    public static final int textsettings_theme_3 = 2131823443;
    public static final int textsettings_theme_4 = 2131823444;
    public static final int textsettings_theme_5 = 2131823445;
    public static final int textsettings_theme_6 = 2131823446;
    public static final int textsettings_theme_7 = 2131823447;
    public static final int textsettings_theme_title = 2131823448;
    public static final int textsettings_tip_line1 = 2131823449;
    public static final int textsettings_tip_line2_part1 = 2131823450;
    public static final int textsettings_tip_line2_part2 = 2131823451;
    public static final int the_device_is_busy_archiving_books;
    public static final int the_device_is_busy_unarchiving_books;
    public static final int theme_butter_lable = 2131823454;
    public static final int theme_gray_lable = 2131823455;
    public static final int theme_mocha_lable = 2131823456;
    public static final int theme_night_lable = 2131823457;
    public static final int theme_normal_lable = 2131823458;
    public static final int theme_sephia_lable = 2131823459;
    public static final int themes_title = 2131823460;
    public static final int time_remaining_message = 2131823461;
    public static final int timestamp_added_label = 2131823462;
    public static final int timestamp_last_edited_label = 2131823463;
    public static final int tip_button_text = 2131823464;
    public static final int tip_tap_drawer = 2131823465;
    public static final int tip_to_adjust_glowlight = 2131823466;
    public static final int title = 2131823467;
    public static final int title2_credit_card_add_default_oobe;
    public static final int title_action_failed = 2131823469;
    public static final int title_activity_web_view = 2131823470;
    public static final int title_annotation_migration_failed;
    public static final int title_bookmark_migration_failed;
    public static final int title_credit_card_A;
    public static final int title_credit_card_add_default_oobe;
    public static final int title_credit_card_add_default_settings;
    public static final int title_credit_card_billing_info = 2131823476;
    public static final int title_download_error;
    public static final int title_e_generic;
    public static final int title_gift_card_add;
    public static final int title_gift_card_manage;
    /**
     * These nine title_group entries are consecutive, 2131823481 through 2131823489, in
     * declaration order.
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
    public static final int title_install_failed;
    public static final int title_instore_error;
    public static final int title_lending_error = 2131823493;
    public static final int title_lookup = 2131823494;
    public static final int title_lrp_from_higher_version = 2131823495;
    public static final int title_nook_pending_ota;
    public static final int title_purchase_error;
    public static final int title_rate = 2131823498;
    public static final int title_rate_and_review = 2131823499;
    public static final int title_redeem_access_code_manage = 2131823500;
    public static final int title_section1;
    public static final int title_section2;
    public static final int title_section3;
    public static final int title_section4;
    public static final int title_size = 2131823505;
    public static final int title_style = 2131823506;
    public static final int title_theme = 2131823507;
    public static final int title_video_failed = 2131823508;
    public static final int to = 2131823509;
    public static final int today;
    public static final int tomorrow;
    public static final int trends;
    public static final int try_again = 2131823513;
    public static final int turn_off_passcode_info = 2131823514;
    public static final int turn_on = 2131823515;
    /**
     * The three tutorial_button entries run 2131823516 to 2131823518 in alphabetical order
     * (dismiss, skip, start), not in any screen order.
     */
    public static final int tutorial_button_dismiss = 2131823516;
    public static final int tutorial_button_skip = 2131823517;
    public static final int tutorial_button_start = 2131823518;
    public static final int tutorial_dismiss = 2131823519;
    public static final int tutorial_done;
    public static final int tutorial_got_it = 2131823521;
    public static final int tutorial_label1;
    public static final int tutorial_label2;
    public static final int tutorial_label3;
    public static final int tutorial_label4;
    public static final int tutorial_message_bookmark = 2131823526;
    public static final int tutorial_message_content = 2131823527;
    public static final int tutorial_message_sleep = 2131823528;
    public static final int tutorial_message_speed = 2131823529;
    public static final int tutorial_message_start = 2131823530;
    public static final int tutorial_next;
    public static final int tutorial_ok = 2131823532;
    public static final int tutorial_sublabel1;
    public static final int tutorial_sublabel2;
    public static final int tutorial_sublabel3;
    public static final int tutorial_subtitle_content = 2131823536;
    public static final int tutorial_title_bookmark = 2131823537;
    public static final int tutorial_title_content = 2131823538;
    public static final int tutorial_title_sleep = 2131823539;
    public static final int tutorial_title_speed = 2131823540;
    public static final int tutorial_title_start = 2131823541;
    public static final int tutorial_welcome_lets_go = 2131823542;
    public static final int tutorial_welcome_not_now = 2131823543;
    public static final int tv_episode = 2131823544;
    public static final int tv_season = 2131823545;
    public static final int two_credits;
    public static final int two_or_more_credits = 2131823547;
    public static final int unable_to_flag_review_feedback_error;
    public static final int unable_to_open = 2131823549;
    public static final int unable_to_open_book;
    public static final int unable_to_send_review_feedback_error;
    public static final int unarchive;
    public static final int unarchive_book = 2131823553;
    public static final int unarchive_err = 2131823554;
    public static final int unarchive_item_no_download_warning_message;
    public static final int unarchive_item_title;
    public static final int unarchive_item_warning_message;
    public static final int unarchive_success = 2131823558;
    public static final int uncategorized = 2131823559;
    public static final int uninstall;
    /**
     * The step here is not one. uncategorized two lines above is 2131823559, and this line is
     * 2131823562, with only one name declared between them.
     */
    public static final int unsupport_video_message = 2131823562;
    public static final int update;
    public static final int update_play_services_dialog_message = 2131823564;
    public static final int update_play_services_dialog_title = 2131823565;
    public static final int updating_progress_dialog_msg;
    public static final int updating_wait = 2131823567;
    public static final int upgrade_subscription_confirmation_title;
    public static final int upgrade_subscription_explanation_1st = 2131823569;
    public static final int upgrade_subscription_explanation_2nd = 2131823570;
    public static final int upgrade_subscription_explanation_3rd;
    public static final int urls_checkbox = 2131823572;
    public static final int usage_statistics_title;
    public static final int use_bottom = 2131823574;
    public static final int user_credentials_cc_hint = 2131823575;
    public static final int user_credentials_lbl_text_adobe = 2131823576;
    public static final int user_credentials_lbl_text_cc = 2131823577;
    public static final int user_credentials_lbl_text_pwd = 2131823578;
    public static final int user_credentials_name_hint = 2131823579;
    public static final int user_credentials_name_hint_adobe = 2131823580;
    public static final int user_credentials_password_hint_adobe = 2131823581;
    public static final int user_credentials_unlock_btn_label = 2131823582;
    public static final int user_name_note_hint;
    public static final int user_owner = 2131823584;
    public static final int username_note_hint2;
    public static final int users_wishlist;
    public static final int uv_invalid_uri = 2131823587;
    public static final int uv_video_unsupported = 2131823588;
    public static final int v7_preference_off = 2131823589;
    public static final int v7_preference_on = 2131823590;
    public static final int verify_account_description = 2131823591;
    public static final int verify_account_title = 2131823592;
    public static final int version_info_title = 2131823593;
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
    public static final int videos_title = 2131823607;
    public static final int view_details;
    public static final int view_faq;
    public static final int view_password = 2131823610;
    public static final int warm = 2131823611;
    public static final int warning = 2131823612;
    public static final int warning_title = 2131823613;
    public static final int we_made_some_exciting_change = 2131823614;
    /**
     * The count jumps from 2131823614 on the line above to 2131823617 here. 2131823615 and
     * 2131823616 belong to no name in this class, so "neighbour plus one" does not hold across
     * this spot.
     */
    public static final int webview_upgrade_dialog_message = 2131823617;
    public static final int webview_upgrade_dialog_title = 2131823618;
    /**
     * welcome_item_1 to welcome_item_3 are 2131823619 to 2131823621, so item n is 2131823618 + n.
     */
    public static final int welcome_item_1 = 2131823619;
    public static final int welcome_item_2 = 2131823620;
    public static final int welcome_item_3 = 2131823621;
    public static final int welcome_title = 2131823622;
    public static final int welcome_to_nook;
    public static final int welcome_to_the_new_nook = 2131823624;
    public static final int wifi_only_dialog_always = 2131823625;
    public static final int wifi_only_dialog_just_once;
    public static final int wifi_only_dialog_message;
    public static final int wifi_only_dialog_message_file_size_unknown = 2131823628;
    public static final int wifi_only_dialog_no;
    public static final int wifi_only_dialog_title;
    public static final int wifi_recommended_body = 2131823631;
    public static final int wifi_recommended_title = 2131823632;
    public static final int wifi_required_body;
    public static final int wifi_required_title;
    public static final int wishlist;
    public static final int wishlist_add;
    public static final int wishlist_added;
    public static final int wishlist_added_toast;
    public static final int wishlist_no_results_found;
    public static final int wishlist_remove;
    public static final int wishlist_removed_toast;
    public static final int wishlist_search_bar_hint;
    public static final int wishlist_search_results_match;
    public static final int wishtlist_filter_titles = 2131823644;
    public static final int working_message = 2131823645;
    public static final int working_title = 2131823646;
    public static final int write_review = 2131823647;
    public static final int yes;
    public static final int yesterday;
    public static final int ynt_go_to_library = 2131823650;
    public static final int ynt_redeem_credit_reminder;
    public static final int ynt_redeem_credit_reminder_audiobook;
    public static final int ynt_redeem_credit_reminder_both;
    public static final int ynt_see_more = 2131823654;
    public static final int ynt_upgrade_db_message = 2131823655;
    public static final int you_selected_chapter = 2131823656;
    public static final int your_account = 2131823657;
    public static final int your_current_plan = 2131823658;
    public static final int your_scrapbook_is_empty = 2131823659;
    /**
     * Another jump: 2131823659 on the line above, then 2131823662 here. 2131823660 and 2131823661
     * are held by no name in this class.
     */
    public static final int zoom_view_label = 2131823662;
    public static final int zoom_view_letterbox_pref = 2131823663;
    /**
     * This entry sits between zoom_view_letterbox_pref (2131823663) and its summary (2131823665)
     * only because of alphabetical order. Renaming any of the three can move it out of that run of
     * numbers.
     */
    public static final int zoom_view_letterbox_pref_key = 2131823664;
    public static final int zoom_view_letterbox_pref_summary = 2131823665;
    public static final int zoom_view_mode_pref = 2131823666;
    public static final int zoom_view_tip = 2131823667;
    /**
     * The zxing entries close the class at 2131823668 to 2131823671 and follow the same
     * alphabetical, step-by-one order as the entries above.
     */
    public static final int zxing_app_name = 2131823668;
    public static final int zxing_button_ok = 2131823669;
    public static final int zxing_msg_camera_framework_bug = 2131823670;
    public static final int zxing_msg_default_status = 2131823671;
}
