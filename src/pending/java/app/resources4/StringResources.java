package app.resources4;

// This file is one excerpt of a larger class. It holds the resource ID constants for user-facing strings, such as labels, titles and messages.
public abstract class StringResources {
    /**
     * Holds int resource IDs that are read only through the class name. Because the class is
     * abstract, it cannot be instantiated with new. Fields are declared in character-code order of
     * their names. That puts uppercase before lowercase, which is why VideoView_error_text_unknown
     * comes first. It also puts an underscore before any lowercase letter, so a_boy comes before
     * ab_add_btn. Every literal value rises with that order, starting at 2131820544.
     */
    public static final int VideoView_error_text_unknown = 2131820544;
    /**
     * A field with a literal initializer is a compile-time constant, so javac copies its value
     * into every class that reads it. Changing a number here does not reach callers that are
     * already compiled until they are rebuilt. Because the literal values strictly increase down
     * the list, no two of them are equal. That matters wherever they are used as switch case
     * labels, since duplicate labels do not compile.
     */
    public static final int VideoView_error_title = 2131820545;
    /**
     * A field without an initializer is a blank final. The language requires it to be assigned
     * exactly once during class initialization, before it is read. It is not a compile-time
     * constant, so callers read its value at run time instead of inlining it, and it cannot serve
     * as a switch case label.
     */
    public static final int a_boy;
    /**
     * Neighbouring literal values are not always one apart. VideoView_error_title is 2131820545
     * and this field is 2131820547, with a blank field between them. Never derive one ID from
     * another by adding an offset.
     */
    public static final int a_child = 2131820547;
    public static final int a_girl;
    public static final int ab_add_btn;
    public static final int ab_move_btn;
    public static final int ab_remove_btn;
    public static final int ab_subscription_cancel_status;
    /**
     * The abc_ fields from here through abc_toolbar_collapse_description form an unbroken run from
     * 2131820553 to 2131820579. That is 2131820579 - 2131820553 + 1 = 27 values for exactly 27
     * fields.
     */
    public static final int abc_action_bar_home_description = 2131820553;
    public static final int abc_action_bar_up_description = 2131820554;
    public static final int abc_action_menu_overflow_description = 2131820555;
    public static final int abc_action_mode_done = 2131820556;
    public static final int abc_activity_chooser_view_see_all = 2131820557;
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
    public static final int abc_searchview_description_clear = 2131820572;
    public static final int abc_searchview_description_query = 2131820573;
    public static final int abc_searchview_description_search = 2131820574;
    public static final int abc_searchview_description_submit = 2131820575;
    public static final int abc_searchview_description_voice = 2131820576;
    public static final int abc_shareactionprovider_share_with = 2131820577;
    public static final int abc_shareactionprovider_share_with_application = 2131820578;
    public static final int abc_toolbar_collapse_description = 2131820579;
    public static final int accept;
    public static final int access_read_restricted_message;
    public static final int access_read_restricted_title;
    /**
     * This run of literals starts at 2131820583 and reaches 2131820604 at
     * accessibility_header_message. That is 21 steps, matching the count of fields between them,
     * including the one blank field.
     */
    public static final int accessibility_add_bookmark = 2131820583;
    public static final int accessibility_buy = 2131820584;
    public static final int accessibility_buy_current_issue = 2131820585;
    public static final int accessibility_buy_price = 2131820586;
    public static final int accessibility_buy_with_credit = 2131820587;
    public static final int accessibility_clipboard_sentence_prompt = 2131820588;
    public static final int accessibility_clipboard_word_prompt = 2131820589;
    public static final int accessibility_continious_menu_prompt = 2131820590;
    public static final int accessibility_define_word_prompt = 2131820591;
    public static final int accessibility_delete_bookmark = 2131820592;
    public static final int accessibility_enter_number_prompt = 2131820593;
    public static final int accessibility_enter_text_prompt = 2131820594;
    public static final int accessibility_error_no_word_define = 2131820595;
    public static final int accessibility_error_no_word_spell = 2131820596;
    public static final int accessibility_free = 2131820597;
    public static final int accessibility_free_current_edition = 2131820598;
    public static final int accessibility_global_auto_mode = 2131820599;
    public static final int accessibility_global_continuing_menu_mode = 2131820600;
    public static final int accessibility_global_manual_mode = 2131820601;
    public static final int accessibility_global_menu_mode = 2131820602;
    public static final int accessibility_go_to_library;
    public static final int accessibility_header_message = 2131820604;
    public static final int accessibility_hub_drawer_close = 2131820605;
    public static final int accessibility_hub_drawer_open = 2131820606;
    public static final int accessibility_leave_go_to_page = 2131820607;
    public static final int accessibility_menu_lookup = 2131820608;
    public static final int accessibility_menu_spell = 2131820609;
    public static final int accessibility_nav_curr_sentence = 2131820610;
    public static final int accessibility_nav_curr_word = 2131820611;
    public static final int accessibility_nav_next_page = 2131820612;
    public static final int accessibility_nav_next_paragraph = 2131820613;
    public static final int accessibility_nav_next_sentence = 2131820614;
    public static final int accessibility_nav_next_word = 2131820615;
    public static final int accessibility_nav_prev_page = 2131820616;
    public static final int accessibility_nav_prev_sentence = 2131820617;
    public static final int accessibility_nav_prev_word = 2131820618;
    public static final int accessibility_nav_previous_page = 2131820619;
    public static final int accessibility_nav_previous_paragraph = 2131820620;
    public static final int accessibility_nav_previous_sentence = 2131820621;
    public static final int accessibility_nav_previous_word = 2131820622;
    public static final int accessibility_nav_text_of_between_page_numbers = 2131820623;
    public static final int accessibility_off = 2131820624;
    public static final int accessibility_on = 2131820625;
    public static final int accessibility_reload_button = 2131820626;
    public static final int accessibility_select_text_prompt = 2131820627;
    public static final int accessibility_text_selected = 2131820628;
    public static final int accessibility_tutorial = 2131820629;
    public static final int accessibility_value_menu_prompt = 2131820630;
    public static final int accessible_lend_me = 2131820631;
    public static final int account_account_title;
    public static final int account_btn_signout = 2131820633;
    public static final int account_delete_my_account = 2131820634;
    public static final int account_email_title = 2131820635;
    public static final int account_manage_hint = 2131820636;
    public static final int account_no_longer_needed = 2131820637;
    public static final int account_owner_title = 2131820638;
    public static final int account_profile_name;
    public static final int account_profile_title = 2131820640;
    public static final int account_settings = 2131820641;
    public static final int account_settings_title;
    /**
     * account_settings is 2131820641, and this field is 2131820644, with only one field between
     * them. So the values are not dense even when blank fields are counted.
     */
    public static final int action_add_note = 2131820644;
    public static final int action_add_profile = 2131820645;
    public static final int action_archive = 2131820646;
    /**
     * action_archive is 2131820646 and this field is 2131820649, with no field between them. This
     * is another gap of 3 in the sequence.
     */
    public static final int action_bar_back = 2131820649;
    public static final int action_bar_forward = 2131820650;
    public static final int action_bar_info = 2131820651;
    public static final int action_bar_reload = 2131820652;
    public static final int action_bar_text = 2131820653;
    public static final int action_bar_toc = 2131820654;
    public static final int action_bar_vtoc = 2131820655;
    public static final int action_brightness = 2131820657;
    public static final int action_clear = 2131820658;
    public static final int action_delete;
    public static final int action_delete_note = 2131820660;
    public static final int action_download_audiobook = 2131820661;
    public static final int action_download_book;
    public static final int action_download_part;
    public static final int action_edit_profile = 2131820664;
    public static final int action_enable_sideloading;
    public static final int action_find_in_book = 2131820666;
    public static final int action_google = 2131820669;
    public static final int action_highlight = 2131820671;
    public static final int action_jump_to_page = 2131820673;
    public static final int action_lookup = 2131820674;
    public static final int action_lookup_clear_all = 2131820675;
    public static final int action_lookup_show_all = 2131820676;
    public static final int action_more_like_this = 2131820677;
    public static final int action_next_profile = 2131820678;
    public static final int action_not_allowed;
    public static final int action_remove_download;
    public static final int action_save_note = 2131820681;
    public static final int action_search = 2131820682;
    public static final int action_sections = 2131820683;
    public static final int action_settings = 2131820684;
    public static final int action_share = 2131820685;
    public static final int action_text_settings = 2131820686;
    public static final int action_toc = 2131820687;
    public static final int action_unarchive = 2131820688;
    public static final int action_unarchive_book;
    public static final int action_view_details = 2131820690;
    public static final int action_wiki = 2131820691;
    public static final int active_print_subscribers_link;
    public static final int active_shelf_whats_new_caption = 2131820693;
    public static final int activeshelf_widget_name = 2131820694;
    /**
     * The value jumps from 2131820694 to 2131820696 here. "ad" still sorts after
     * activeshelf_widget_name because 'd' follows 'c'.
     */
    public static final int ad = 2131820696;
    public static final int add;
    public static final int add_a_note = 2131820698;
    public static final int add_adult_profile;
    public static final int add_another_profile = 2131820700;
    public static final int add_bookmark = 2131820701;
    public static final int add_bookmark_prompt_placeholder = 2131820702;
    public static final int add_bookmark_prompt_title = 2131820703;
    public static final int add_child_profile;
    public static final int add_gift_card;
    public static final int add_new_profile;
    public static final int add_new_profile_text = 2131820707;
    public static final int add_note_hint = 2131820708;
    public static final int add_note_image = 2131820709;
    public static final int add_note_title = 2131820710;
    public static final int add_profiles_link = 2131820711;
    public static final int add_profiles_msg = 2131820712;
    public static final int add_to_bookshelf = 2131820713;
    public static final int add_to_list = 2131820714;
    public static final int add_to_shelf_failure;
    public static final int additional_profiles_added = 2131820716;
    /**
     * ade_ sorts after additional_profiles_added because the third characters compare as 'e'
     * against 'd'.
     */
    public static final int ade_accounts_add_user_button_label = 2131820717;
    public static final int ade_accounts_help_link_text = 2131820718;
    public static final int ade_accounts_help_text = 2131820719;
    public static final int ade_accounts_userid_header_text = 2131820720;
    public static final int ade_activation_activity_name = 2131820721;
    public static final int ade_activation_auth_error_password_lbl_text = 2131820722;
    public static final int ade_activation_auth_error_too_many_lbl_text = 2131820723;
    public static final int ade_activation_lbl_text = 2131820724;
    public static final int ade_activation_new_user_lbl_text = 2131820725;
    public static final int ade_activation_password_hint = 2131820726;
    public static final int ade_activation_user_name_hint = 2131820727;
    public static final int ade_activity_name = 2131820728;
    public static final int ade_deactivation_lbl_text = 2131820729;
    public static final int ade_deactivation_title_text = 2131820730;
    public static final int ade_deauthorize_btn_description = 2131820731;
    public static final int ade_error_msg_loan_update_failed = 2131820732;
    public static final int ade_error_msg_no_active_user = 2131820733;
    public static final int ade_fulfillment_activity_name = 2131820734;
    public static final int ade_fulfillment_add_account_btn = 2131820735;
    public static final int ade_fulfillment_confirm_text = 2131820736;
    public static final int ade_fulfillment_err_message = 2131820737;
    public static final int ade_fulfillment_err_title = 2131820738;
    public static final int ade_fulfillment_extracting_text = 2131820739;
    public static final int ade_fulfillment_not_match_err_message = 2131820740;
    public static final int ade_fulfillment_not_support_text = 2131820741;
    public static final int adobe_blurb = 2131820742;
    public static final int adoptive_storage_not_eligible;
    public static final int adult_verification_msg = 2131820744;
    public static final int age;
    public static final int age_privacy;
    /**
     * These three fields differ only in their final capital letter. They appear as F, M, N because
     * the order follows character codes.
     */
    public static final int age_titleF;
    public static final int age_titleM;
    public static final int age_titleN;
    public static final int agree_kids_terms_and_privacy;
    public static final int all_items_by_most_recent;
    public static final int all_recent_purchase = 2131820752;
    public static final int all_title;
    public static final int allow;
    public static final int allow_access;
    public static final int allow_cellular_auto_download_summary;
    public static final int allow_cellular_download = 2131820757;
    public static final int allow_cellular_download_summary = 2131820758;
    public static final int allow_device_receive_pushes = 2131820759;
    public static final int androidx_startup = 2131820761;
    public static final int annotation_added = 2131820762;
    public static final int annotation_hiding = 2131820763;
    public static final int annotation_not_viewable_msg;
    public static final int annotation_not_viewable_title;
    public static final int annotation_search_results_match;
    public static final int annual_subscription_price_msg;
    public static final int annual_subscription_price_plus_tax_msg;
    public static final int annual_subscription_tag;
    public static final int answer_security_question_button = 2131820770;
    public static final int app_ages_field;
    public static final int app_browse_pane_title;
    public static final int app_developer_field;
    public static final int app_developer_heading;
    public static final int app_label_account;
    public static final int app_label_audiobooks;
    public static final int app_label_bookstore;
    public static final int app_label_bottom_audiobooks = 2131820778;
    public static final int app_label_bottom_bookstore = 2131820779;
    public static final int app_label_current_read = 2131820780;
    public static final int app_label_home = 2131820781;
    public static final int app_label_library;
    public static final int app_label_nook;
    public static final int app_label_nook_apps = 2131820784;
    public static final int app_label_nook_highlights = 2131820785;
    public static final int app_label_nook_home = 2131820786;
    public static final int app_label_nook_kids = 2131820787;
    public static final int app_label_nook_library = 2131820788;
    public static final int app_label_nook_magazines = 2131820789;
    public static final int app_label_nook_newspapers = 2131820790;
    public static final int app_label_nook_reader = 2131820791;
    public static final int app_label_nook_search;
    public static final int app_label_nook_settings = 2131820793;
    public static final int app_label_nook_shop = 2131820794;
    public static final int app_label_profile = 2131820795;
    public static final int app_label_readouts;
    public static final int app_label_settings = 2131820797;
    public static final int app_label_shop;
    public static final int app_label_store = 2131820799;
    public static final int app_name = 2131820800;
    public static final int app_name_settings = 2131820801;
    public static final int app_release_date_field;
    public static final int app_settings;
    public static final int app_version_field;
    /**
     * appbar_scrolling_view_behavior comes after every app_ field because '_' (95) sorts before
     * 'b' (98).
     */
    public static final int appbar_scrolling_view_behavior = 2131820805;
    public static final int apple_login = 2131820806;
    public static final int apple_signup_login = 2131820807;
    public static final int application_header = 2131820808;
    public static final int application_settings_header = 2131820809;
    public static final int apps_check_for_updates_failed;
    public static final int apps_title = 2131820811;
    public static final int archive;
    public static final int archive_err = 2131820813;
    public static final int archive_item_title;
    public static final int archive_item_warning_message;
    public static final int archive_success = 2131820816;
    public static final int archived_title;
    public static final int article = 2131820818;
    public static final int article_index_tab = 2131820819;
    public static final int article_swipe_tip = 2131820820;
    public static final int article_thumbnail = 2131820821;
    public static final int article_view_button_label = 2131820822;
    public static final int article_view_button_label_multi = 2131820823;
    public static final int assign_shelf_title;
    public static final int assign_to_profile = 2131820825;
    public static final int assign_to_profile_success;
    public static final int assign_to_shelf;
    public static final int assigned_to_shelf_success;
    public static final int audibook_listening;
    public static final int audio_credits = 2131820830;
    /**
     * audio_credits at 2131820830 comes before this field at 2131820831 because '_' (95) sorts
     * before 'b' (98). The two values are consecutive.
     */
    public static final int audiobook = 2131820831;
    public static final int audiobook_1_credit_explanation;
    public static final int audiobook_1_credit_title;
    public static final int audiobook_2_credit_explanation;
    public static final int audiobook_2_credit_title;
    public static final int audiobook_active_status = 2131820836;
    public static final int audiobook_authorize_billing = 2131820837;
    public static final int audiobook_cancel_credits_expire;
    public static final int audiobook_cancel_header;
    public static final int audiobook_cancel_results_dialog;
    public static final int audiobook_cancel_results_title;
    public static final int audiobook_cancel_subscription = 2131820842;
    public static final int audiobook_cancellation_date = 2131820843;
    public static final int audiobook_cancelled_on = 2131820844;
    public static final int audiobook_change_results_dialog;
    public static final int audiobook_change_results_plan = 2131820846;
    public static final int audiobook_change_results_title;
    public static final int audiobook_change_subscription = 2131820848;
    public static final int audiobook_change_subscription_header;
    public static final int audiobook_choosing_to_cancel;
    public static final int audiobook_confirm_2_credit_trial = 2131820851;
    public static final int audiobook_confirm_body;
    public static final int audiobook_confirm_footnote;
    public static final int audiobook_confirm_purchase = 2131820854;
    public static final int audiobook_confirm_subscription = 2131820855;
    public static final int audiobook_confirm_update = 2131820856;
    public static final int audiobook_credit_for_per_price_v1;
    public static final int audiobook_credit_for_per_price_v2 = 2131820858;
    public static final int audiobook_credit_for_per_price_v3 = 2131820859;
    public static final int audiobook_credit_for_price_tax_v1;
    public static final int audiobook_credit_for_price_tax_v2;
    public static final int audiobook_credit_per_month;
    public static final int audiobook_credit_per_monthly;
    public static final int audiobook_credit_per_price = 2131820864;
    public static final int audiobook_credit_summary_all_credit;
    public static final int audiobook_credit_summary_available;
    public static final int audiobook_credit_summary_available_text = 2131820867;
    public static final int audiobook_credit_summary_column_expiration = 2131820868;
    public static final int audiobook_credit_summary_column_received = 2131820869;
    public static final int audiobook_credit_summary_column_status = 2131820870;
    public static final int audiobook_credit_summary_expired;
    public static final int audiobook_credit_summary_expired_text = 2131820872;
    public static final int audiobook_credit_summary_instructions = 2131820873;
    public static final int audiobook_credit_summary_item_author;
    public static final int audiobook_credit_summary_item_credit_info;
    public static final int audiobook_credit_summary_item_narrator;
    public static final int audiobook_credit_summary_item_purchased_date;
    public static final int audiobook_credit_summary_used;
    public static final int audiobook_credit_summary_used_text = 2131820879;
    public static final int audiobook_credits_available = 2131820880;
    public static final int audiobook_credits_expiring_soon;
    public static final int audiobook_current_subscription = 2131820882;
    public static final int audiobook_current_subscription_message = 2131820883;
    public static final int audiobook_downgrade_subscription_tip = 2131820884;
    public static final int audiobook_download_error_msg;
    public static final int audiobook_download_error_title;
    public static final int audiobook_download_network_error_msg;
    public static final int audiobook_download_restriction_dialog = 2131820888;
    public static final int audiobook_error_chapters_msg;
    public static final int audiobook_error_id_msg;
    public static final int audiobook_error_license_msg;
    public static final int audiobook_error_missing_session_id = 2131820892;
    public static final int audiobook_first_time_subscriber = 2131820893;
    public static final int audiobook_heres_a_tip = 2131820894;
    public static final int audiobook_inactive_status = 2131820895;
    public static final int audiobook_label;
    public static final int audiobook_lrp_not_downloaded;
    public static final int audiobook_manage_subscription = 2131820898;
    public static final int audiobook_member_since = 2131820899;
    public static final int audiobook_monthly_cost = 2131820900;
    public static final int audiobook_need_more_audiobooks = 2131820901;
    public static final int audiobook_new_balance = 2131820902;
    public static final int audiobook_new_plan_results_v1;
    public static final int audiobook_new_plan_results_v2;
    public static final int audiobook_next_bill_date = 2131820905;
    public static final int audiobook_next_credit_footnote = 2131820906;
    public static final int audiobook_pdp_credits_available = 2131820907;
    public static final int audiobook_pdp_next_credit;
    public static final int audiobook_pdp_no_subscribe_detail = 2131820909;
    public static final int audiobook_pdp_no_subscribe_link = 2131820910;
    public static final int audiobook_pdp_no_subscribe_title = 2131820911;
    public static final int audiobook_pdp_preorder = 2131820912;
    public static final int audiobook_pdp_upgrade = 2131820913;
    public static final int audiobook_play_error_no_audio_output_message;
    public static final int audiobook_play_error_title = 2131820915;
    public static final int audiobook_playback_error_msg;
    public static final int audiobook_playback_error_title;
    public static final int audiobook_price_plus_tax;
    public static final int audiobook_purchase_confirm_footnote;
    public static final int audiobook_resubscribe_message = 2131820920;
    public static final int audiobook_resubscribe_results_dialog = 2131820921;
    public static final int audiobook_resubscribe_results_explanation;
    public static final int audiobook_resubscribe_results_title;
    public static final int audiobook_resubscriber;
    public static final int audiobook_settings_credit_summary_header;
    public static final int audiobook_settings_header;
    public static final int audiobook_start_first_month_trial;
    public static final int audiobook_subscription_confirmation_explanation1;
    public static final int audiobook_subscription_confirmation_explanation2;
    public static final int audiobook_subscription_error_title;
    public static final int audiobook_subscription_explanation = 2131820931;
    public static final int audiobook_subscription_option = 2131820932;
    public static final int audiobook_subscription_plan = 2131820933;
    public static final int audiobook_subscription_shop_permission_error;
    public static final int audiobook_subscription_status = 2131820935;
    public static final int audiobook_subscription_subpoints;
    public static final int audiobook_sync_adapter_error_title;
    public static final int audiobook_sync_adapter_multiple_errors;
    public static final int audiobook_sync_adapter_single_error;
    public static final int audiobook_title = 2131820940;
    public static final int audiobook_trial_confirm_dialog = 2131820941;
    public static final int audiobook_trial_header;
    public static final int audiobook_trial_results_dialog;
    public static final int audiobook_trial_results_explanation;
    public static final int audiobook_trial_results_title;
    public static final int audiobook_trial_results_title_epd;
    public static final int audiobook_use_credits_tip;
    public static final int audiobook_view_credit_summary = 2131820948;
    public static final int audiobooks_pdp_error_no_upgrade_credit_eligible;
    public static final int audiobooks_pdp_error_option_1;
    public static final int audiobooks_pdp_error_option_2;
    public static final int audiobooks_pdp_error_out_of_credit_description;
    public static final int audiobooks_pdp_error_out_of_credit_description_extra;
    public static final int audiobooks_pdp_error_out_of_credit_title;
    public static final int audiobooks_purchase_confirm_message;
    public static final int audiobooks_purchase_confirm_preorder_warning;
    /**
     * audiobooks_title follows every audiobook_ field for the same reason: '_' sorts before 's'.
     */
    public static final int audiobooks_title;
    public static final int authored_by = 2131820958;
    public static final int authorize_subscription_text;
    /**
     * A name that is a prefix of another name sorts ahead of it. So auto, at 2131820960, precedes
     * auto_archive_magazine_and_newspaper_summary at 2131820961.
     */
    public static final int auto = 2131820960;
    public static final int auto_archive_magazine_and_newspaper_summary = 2131820961;
    public static final int auto_archive_magazine_and_newspaper_title = 2131820962;
    public static final int auto_archive_summary = 2131820963;
    public static final int auto_archive_title = 2131820964;
    public static final int auto_download_magazines = 2131820965;
    public static final int auto_download_newspapers = 2131820966;
    public static final int auto_download_storage = 2131820967;
    public static final int auto_mode_description = 2131820968;
    public static final int automatic_downloads_title = 2131820969;
    public static final int avatar_picker_title;
    public static final int back;
    /**
     * This field holds the highest literal value in the list. It is 3 above
     * automatic_downloads_title at 2131820969, with two blank fields in between.
     */
    public static final int back_lable = 2131820972;
}
