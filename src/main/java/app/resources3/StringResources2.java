/*
 * Maps string names to fixed int ids, with fields in name order and ids that generally climb as
 * the names advance, so other code can refer to a string by reading a static field. Most fields
 * carry their id in the declaration and are constant variables, which the Java compiler copies as
 * literals into each class that reads them. The rest are blank finals whose ids are set once in
 * the static initializer at the end; those are read from the field at run time, and the first such
 * read runs that initializer. The class is abstract and holds only static state, so callers go
 * through the class name, never an instance. Both kinds of field share one id sequence and
 * interleave wherever a name sorts between two others.
 */
package app.resources3;

/** String resource ids. */
public abstract class StringResources2 {
    /**
     * The declaration holds a constant expression, so a caller reading VideoView_error_title
     * compiles to the plain literal 2131820545. That read does not start class initialization, and
     * the value may serve as a switch case label or an annotation element. A caller only sees a
     * new value once it is recompiled.
     */
    public static final int VideoView_error_text_unknown = 2131820544;
    public static final int VideoView_error_title = 2131820545;
    /**
     * Ids jump from 2131820545 on the previous field to 2131820553 here, so ids in this class are
     * ordered but not dense; stepping from one field's id to the next by adding one is wrong in
     * general. From here the abc_ fields form an unbroken run of 27 ids, 2131820553 to 2131820579.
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
    /**
     * The accessibility fields start at 2131820584, after abc_toolbar_collapse_description's
     * 2131820579, and mix both field forms. Where a name sorts between two inline fields its id
     * also falls between theirs, even when the static block supplies that id instead of the
     * declaration.
     */
    public static final int accessibility_buy = 2131820584;
    public static final int accessibility_buy_current_issue = 2131820585;
    public static final int accessibility_buy_price = 2131820586;
    public static final int accessibility_buy_with_credit = 2131820587;
    public static final int accessibility_clipboard_sentence_prompt = 2131820588;
    public static final int accessibility_clipboard_word_prompt = 2131820589;
    public static final int accessibility_continious_menu_prompt = 2131820590;
    /**
     * Blank final: with no initializer, the compiler requires exactly one assignment in the static
     * block, which sets 2131820591, between 2131820590 above and 2131820593 below. Because it is
     * not a constant expression, it cannot be a switch case label or an annotation value. Callers
     * read the field at run time, and the first such read runs the static block. A new field
     * written this way needs its own assignment there, or compilation fails.
     */
    public static final int accessibility_define_word_prompt;
    public static final int accessibility_enter_number_prompt = 2131820593;
    public static final int accessibility_enter_text_prompt = 2131820594;
    /**
     * Both get their ids in the static block, 2131820595 and 2131820596, filling the step from
     * accessibility_enter_text_prompt's 2131820594 to accessibility_free's 2131820597.
     */
    public static final int accessibility_error_no_word_define;
    public static final int accessibility_error_no_word_spell;
    public static final int accessibility_free = 2131820597;
    public static final int accessibility_free_current_edition = 2131820598;
    /**
     * These four blank finals are set in the static block to 2131820599 through 2131820602, one
     * each in declaration order, right after accessibility_free_current_edition's 2131820598. The
     * next inline id, accessibility_header_message's 2131820604, is two higher than the last of
     * them.
     */
    public static final int accessibility_global_auto_mode;
    public static final int accessibility_global_continuing_menu_mode;
    public static final int accessibility_global_manual_mode;
    public static final int accessibility_global_menu_mode;
    public static final int accessibility_header_message = 2131820604;
    public static final int accessibility_hub_drawer_close = 2131820605;
    public static final int accessibility_hub_drawer_open = 2131820606;
    public static final int accessibility_leave_go_to_page = 2131820607;
    /**
     * The nav fields interleave both forms. The static block gives these five 2131820608 to
     * 2131820612, next_paragraph carries 2131820613 inline, the five after it get 2131820614 to
     * 2131820618, and previous_page resumes inline at 2131820619. Switching a field between the
     * two forms keeps its id; it only changes whether callers copy the value at compile time.
     */
    public static final int accessibility_menu_lookup;
    public static final int accessibility_menu_spell;
    public static final int accessibility_nav_curr_sentence;
    public static final int accessibility_nav_curr_word;
    public static final int accessibility_nav_next_page;
    public static final int accessibility_nav_next_paragraph = 2131820613;
    public static final int accessibility_nav_next_sentence;
    public static final int accessibility_nav_next_word;
    public static final int accessibility_nav_prev_page;
    public static final int accessibility_nav_prev_sentence;
    public static final int accessibility_nav_prev_word;
    /**
     * The prev_ and previous_ spellings are separate fields with separate ids:
     * accessibility_nav_prev_page is 2131820616 from the static block, while this one is
     * 2131820619 inline. A lookup must name the exact field it wants.
     */
    public static final int accessibility_nav_previous_page = 2131820619;
    public static final int accessibility_nav_previous_paragraph = 2131820620;
    public static final int accessibility_nav_previous_sentence = 2131820621;
    public static final int accessibility_nav_previous_word = 2131820622;
    /**
     * The static block sets these three to 2131820623, 2131820624 and 2131820625, following
     * accessibility_nav_previous_word's 2131820622. accessibility_select_text_prompt below resumes
     * inline at 2131820627, so no field here holds 2131820626.
     */
    public static final int accessibility_nav_text_of_between_page_numbers;
    public static final int accessibility_off;
    public static final int accessibility_on;
    public static final int accessibility_select_text_prompt = 2131820627;
    public static final int accessibility_text_selected = 2131820628;
    public static final int accessibility_tutorial = 2131820629;
    public static final int accessibility_value_menu_prompt = 2131820630;
    public static final int accessible_lend_me = 2131820631;
    /**
     * Ids step from accessible_lend_me's 2131820631 to 2131820644 here. The action_ fields then
     * rise with small gaps, for example from action_bar_vtoc's 2131820655 to action_brightness's
     * 2131820657.
     */
    public static final int action_add_note = 2131820644;
    public static final int action_bar_back = 2131820649;
    public static final int action_bar_forward = 2131820650;
    public static final int action_bar_reload = 2131820652;
    public static final int action_bar_text = 2131820653;
    public static final int action_bar_toc = 2131820654;
    public static final int action_bar_vtoc = 2131820655;
    public static final int action_brightness = 2131820657;
    public static final int action_clear = 2131820658;
    public static final int action_delete_note = 2131820660;
    public static final int action_enable_sideloading = 2131820665;
    public static final int action_find_in_book = 2131820666;
    public static final int action_google = 2131820669;
    public static final int action_highlight = 2131820671;
    public static final int action_jump_to_page = 2131820673;
    public static final int action_lookup = 2131820674;
    public static final int action_lookup_clear_all = 2131820675;
    public static final int action_lookup_show_all = 2131820676;
    public static final int action_more_like_this = 2131820677;
    public static final int action_not_allowed = 2131820679;
    public static final int action_save_note = 2131820681;
    public static final int action_search = 2131820682;
    public static final int action_sections = 2131820683;
    public static final int action_settings = 2131820684;
    public static final int action_share = 2131820685;
    public static final int action_text_settings = 2131820686;
    public static final int action_toc = 2131820687;
    public static final int action_view_details = 2131820690;
    public static final int action_wiki = 2131820691;
    public static final int active_shelf_whats_new_caption = 2131820693;
    /**
     * The three add_bookmark fields take the consecutive ids 2131820701 to 2131820703;
     * add_profiles_link, which follows, starts at 2131820711.
     */
    public static final int add_bookmark = 2131820701;
    public static final int add_bookmark_prompt_placeholder = 2131820702;
    public static final int add_bookmark_prompt_title = 2131820703;
    public static final int add_profiles_link = 2131820711;
    public static final int add_profiles_msg = 2131820712;
    public static final int add_to_bookshelf = 2131820713;
    public static final int add_to_list = 2131820714;
    /**
     * In the ade_ range the two forms alternate tightly. The ids go 2131820717 inline, 2131820718
     * from the static block, 2131820719 to 2131820721 inline, 2131820722 and 2131820723 from the
     * block, 2131820724 inline, and so on. Each of the 25 ids from 2131820717 to 2131820741
     * belongs to exactly one of these 25 fields.
     */
    public static final int ade_accounts_add_user_button_label = 2131820717;
    public static final int ade_accounts_help_link_text;
    public static final int ade_accounts_help_text = 2131820719;
    public static final int ade_accounts_userid_header_text = 2131820720;
    public static final int ade_activation_activity_name = 2131820721;
    public static final int ade_activation_auth_error_password_lbl_text;
    public static final int ade_activation_auth_error_too_many_lbl_text;
    public static final int ade_activation_lbl_text = 2131820724;
    public static final int ade_activation_new_user_lbl_text;
    public static final int ade_activation_password_hint = 2131820726;
    public static final int ade_activation_user_name_hint = 2131820727;
    public static final int ade_activity_name = 2131820728;
    public static final int ade_deactivation_lbl_text = 2131820729;
    public static final int ade_deactivation_title_text = 2131820730;
    public static final int ade_deauthorize_btn_description = 2131820731;
    public static final int ade_error_msg_loan_update_failed = 2131820732;
    public static final int ade_error_msg_no_active_user;
    public static final int ade_fulfillment_activity_name = 2131820734;
    /**
     * These four blank finals receive 2131820735 to 2131820738 in the static block. They are not
     * compile-time constants, so code that tells them apart must compare with if-else rather than
     * list them as switch case labels.
     */
    public static final int ade_fulfillment_add_account_btn;
    public static final int ade_fulfillment_confirm_text;
    public static final int ade_fulfillment_err_message;
    public static final int ade_fulfillment_err_title;
    public static final int ade_fulfillment_extracting_text = 2131820739;
    public static final int ade_fulfillment_not_match_err_message;
    public static final int ade_fulfillment_not_support_text;
    public static final int adoptive_storage_not_eligible = 2131820743;
    public static final int allow_device_receive_pushes = 2131820759;
    public static final int androidx_startup = 2131820761;
    /**
     * The static block sets annotation_added and annotation_hiding to 2131820762 and 2131820763.
     * They fall between androidx_startup's inline 2131820761 and annotation_not_viewable_msg's
     * inline 2131820764, so the four ids run without a step across both forms.
     */
    public static final int annotation_added;
    public static final int annotation_hiding;
    public static final int annotation_not_viewable_msg = 2131820764;
    public static final int annotation_not_viewable_title = 2131820765;
    /**
     * The app_label_ fields form an unbroken run of 25 ids, 2131820775 to 2131820799, and app_name
     * follows at 2131820800.
     */
    public static final int app_label_account = 2131820775;
    public static final int app_label_audiobooks = 2131820776;
    public static final int app_label_bookstore = 2131820777;
    public static final int app_label_bottom_audiobooks = 2131820778;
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
    public static final int appbar_scrolling_view_behavior = 2131820805;
    public static final int archive_err = 2131820813;
    public static final int archive_item_title = 2131820814;
    public static final int archive_item_warning_message = 2131820815;
    public static final int archive_success = 2131820816;
    public static final int article = 2131820818;
    public static final int article_thumbnail = 2131820821;
    /**
     * The static block sets these to 2131820822 and 2131820823, between article_thumbnail's
     * 2131820821 and assign_to_profile_success's 2131820826.
     */
    public static final int article_view_button_label;
    public static final int article_view_button_label_multi;
    public static final int assign_to_profile_success = 2131820826;
    /**
     * Ids jump from 2131820826 to 2131820886 here, a step of 60 and the widest so far in this
     * class.
     */
    public static final int audiobook_download_error_title = 2131820886;
    public static final int audiobook_download_restriction_dialog = 2131820888;
    public static final int audiobook_label = 2131820896;
    public static final int authored_by = 2131820958;
    public static final int auto = 2131820960;
    public static final int back = 2131820971;
    public static final int back_lable = 2131820972;
    public static final int back_to_catalog = 2131820973;
    /**
     * The badge_ fields form an unbroken run of 21 ids, 2131820975 to 2131820995.
     */
    public static final int badge_archived = 2131820975;
    public static final int badge_expired = 2131820976;
    public static final int badge_last_day = 2131820977;
    public static final int badge_lendme = 2131820978;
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
    public static final int bookmark_version_info_message = 2131821028;
    public static final int bookmarks = 2131821029;
    public static final int bookmarks_with_count = 2131821030;
    public static final int bookstore = 2131821032;
    public static final int bookstore_empty_state_general_error = 2131821033;
    public static final int bottom_sheet_behavior = 2131821040;
    public static final int bottomsheet_action_expand_halfway = 2131821041;
    public static final int brightness_dialog = 2131821042;
    public static final int brightnesssettingsview_cd_seekbar = 2131821043;
    /**
     * The static block sets 2131821045, above brightnesssettingsview_cd_seekbar's inline
     * 2131821043 and below btn_add's inline 2131821048.
     */
    public static final int browser_not_install_error;
    public static final int btn_add = 2131821048;
    public static final int btn_archived = 2131821049;
    public static final int btn_archived_sample = 2131821050;
    /**
     * The btn_ fields rise with small gaps, for example from btn_archived_sample's 2131821050 to
     * btn_buy's 2131821053. Ids cannot be derived from a neighbour's id by counting fields.
     */
    public static final int btn_buy = 2131821053;
    public static final int btn_buy_current_issue = 2131821054;
    public static final int btn_buy_for_price = 2131821055;
    public static final int btn_buy_or_credit = 2131821057;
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
    /**
     * btn_save is the only blank final among the btn_ fields. The static block gives it
     * 2131821118, between btn_resume's 2131821115 and btn_sign_out's 2131821121, so unlike its
     * neighbours it cannot appear as a switch case label.
     */
    public static final int btn_save;
    public static final int btn_sign_out = 2131821121;
    public static final int btn_subscribe = 2131821125;
    public static final int btn_subscribed = 2131821126;
    public static final int btn_tap_to = 2131821127;
    public static final int btn_try_again = 2131821128;
    public static final int btn_unarchive = 2131821129;
    public static final int btn_upgrade_subscription = 2131821130;
    public static final int btn_view = 2131821131;
    public static final int btn_view_details = 2131821132;
    public static final int button_cancel = 2131821142;
    /**
     * The static block sets 2131821146; the inline fields on either side hold 2131821142 and
     * 2131821151.
     */
    public static final int button_ok;
    public static final int buy = 2131821151;
    public static final int buy_lable = 2131821153;
    public static final int buy_now = 2131821154;
    public static final int by_author = 2131821155;
    public static final int by_author_ = 2131821156;
    /**
     * cab_selection and the seven call_notification_ fields hold the unbroken run 2131821157 to
     * 2131821164.
     */
    public static final int cab_selection = 2131821157;
    public static final int call_notification_answer_action = 2131821158;
    public static final int call_notification_answer_video_action = 2131821159;
    public static final int call_notification_decline_action = 2131821160;
    public static final int call_notification_hang_up_action = 2131821161;
    public static final int call_notification_incoming_text = 2131821162;
    public static final int call_notification_ongoing_text = 2131821163;
    public static final int call_notification_screening_text = 2131821164;
    /**
     * The static block sets 2131821169, between call_notification_screening_text's 2131821164 and
     * cancel_subscription_failure_msg's 2131821171.
     */
    public static final int cancel_label;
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
    public static final int clear_all_bookmarks = 2131821213;
    public static final int clear_qr_article_title = 2131821219;
    public static final int clear_qr_articles_message = 2131821220;
    public static final int clear_qr_articles_summary = 2131821221;
    public static final int clear_search_description = 2131821223;
    public static final int clear_text_end_icon_content_description = 2131821232;
    public static final int close_lable = 2131821236;
    public static final int close_reader_list_option = 2131821237;
    public static final int cm_more_lable = 2131821238;
    /**
     * Each id from 2131821239 to 2131821256 belongs to a cnp_ field, but eight of the 18 are blank
     * finals set in the static block and ten are inline. The blank finals are the three bookmark
     * fields here, the two lookupwords fields, the two notes hint fields and cnp_remove_bookmark,
     * so a switch over cnp_ ids can list only the other ten as case labels.
     */
    public static final int cnp_add_bookmark;
    public static final int cnp_bookmarks_hint;
    public static final int cnp_bookmarks_hint_title;
    public static final int cnp_bookmarks_tab = 2131821242;
    public static final int cnp_content_description_contents_location = 2131821243;
    public static final int cnp_content_description_version_information = 2131821244;
    public static final int cnp_contents_find = 2131821245;
    public static final int cnp_contents_jump = 2131821246;
    public static final int cnp_contents_tab = 2131821247;
    public static final int cnp_contents_tab_full = 2131821248;
    public static final int cnp_lookupwords_hint;
    public static final int cnp_lookupwords_tab;
    public static final int cnp_note_clearall_lable = 2131821251;
    public static final int cnp_note_lable = 2131821252;
    public static final int cnp_notes_hint;
    public static final int cnp_notes_hint_title;
    public static final int cnp_notes_tab = 2131821255;
    public static final int cnp_remove_bookmark;
    /**
     * columnGap's 2131821257 follows directly on cnp_remove_bookmark's 2131821256 from the static
     * block.
     */
    public static final int columnGap = 2131821257;
    public static final int coming_soon = 2131821261;
    /**
     * From coming_soon's 2131821261 through conf_dialog_check_lable's 2131821282, each id is taken
     * by the next field in order; this includes the 18 common_ fields, 2131821262 to 2131821279.
     */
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
    public static final int conf_dialog_check_lable = 2131821282;
    public static final int confirm_passcode = 2131821285;
    public static final int contact_customer_support__vendor_csu_cst_cse = 2131821288;
    public static final int container_list_title = 2131821289;
    public static final int content_description_audiobooks_bottom_nav = 2131821291;
    public static final int content_description_current_read_bottom_nav = 2131821292;
    public static final int content_description_library_bottom_nav = 2131821293;
    public static final int content_description_profile_bottom_nav = 2131821294;
    public static final int content_description_rating_stars = 2131821295;
    public static final int content_description_reading_progress = 2131821296;
    public static final int content_description_readouts_bottom_nav = 2131821297;
    public static final int content_description_shop_bottom_nav = 2131821298;
    /**
     * The static block sets 2131821299, between the inline ids 2131821298 and 2131821300 on either
     * side. As a result, the two content_descriptor_ fields use different forms even though their
     * ids are consecutive.
     */
    public static final int content_descriptor_navigation_up;
    public static final int content_descriptor_page_up_down = 2131821300;
    public static final int contributor_name_and_role = 2131821302;
    public static final int copy = 2131821304;
    public static final int copy_toast_msg = 2131821305;
    /**
     * The static block gives cover 2131821310 and css_img_align_center 2131821332. The inline ids
     * on either side are copy_toast_msg's 2131821305 and custom_theme_brightness's 2131821347, so
     * each of these two sits alone inside a wide step.
     */
    public static final int cover;
    public static final int css_img_align_center;
    /**
     * The 26 custom_theme_ fields take every id from 2131821347 to 2131821372.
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
    public static final int default_font_family = 2131821378;
    public static final int default_page_numbers = 2131821379;
    public static final int delete = 2131821381;
    public static final int delete_bookmark = 2131821382;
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
    public static final int desc = 2131821405;
    public static final int details_hms = 2131821407;
    public static final int details_ms = 2131821408;
    public static final int device_name_avatar = 2131821411;
    public static final int device_name_current = 2131821412;
    public static final int device_name_hummingbird = 2131821413;
    public static final int device_name_ovation = 2131821414;
    /**
     * From here through dialog_error_unsupported_title, the 54 dialog_ fields take every id from
     * 2131821432 to 2131821485; the dialog_shop_ pair then resumes at 2131821488.
     */
    public static final int dialog_ad8241_error_msg = 2131821432;
    public static final int dialog_ad8241_error_title = 2131821433;
    public static final int dialog_error_ad1308_cc_no_default_button = 2131821434;
    public static final int dialog_error_ad1308_cc_no_default_button_i18n = 2131821435;
    public static final int dialog_error_ad1308_cc_no_default_msg = 2131821436;
    public static final int dialog_error_ad1308_cc_no_default_msg_child_profile = 2131821437;
    public static final int dialog_error_ad1308_cc_no_default_msg_child_profile_i18n = 2131821438;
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
     * The dictionary_ fields run unbroken from 2131821492 to 2131821513, then step to 2131821515
     * for dictionary_unavailable.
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
    public static final int dictionary_unavailable = 2131821515;
    public static final int dictionary_word_not_found_suffix_l = 2131821516;
    public static final int dictionary_word_not_found_suffix_p = 2131821517;
    public static final int dictionary_word_not_found_v2 = 2131821518;
    public static final int disable_passcode = 2131821519;
    public static final int disbale = 2131821521;
    public static final int discount_price_with_percentage = 2131821523;
    public static final int discount_price_with_percentage_purchase_dsabled = 2131821524;
    public static final int discussions_checkbox = 2131821525;
    public static final int done_msg = 2131821545;
    public static final int double_ = 2131821548;
    public static final int download_book = 2131821550;
    public static final int download_event_completed_message = 2131821551;
    public static final int download_event_playback_ready_message = 2131821554;
    public static final int download_event_removed_message = 2131821555;
    public static final int download_part = 2131821563;
    public static final int downloaded = 2131821570;
    public static final int downloading_percent_label = 2131821572;
    public static final int edit_msg = 2131821592;
    public static final int empty_device_files_sideloading_disabled = 2131821608;
    /**
     * The 31 empty_state_ fields hold every id from 2131821621 to 2131821651.
     */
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
    public static final int enter_page_number_hint = 2131821655;
    public static final int enter_passcode = 2131821656;
    public static final int enter_valid_zip_code = 2131821658;
    public static final int enter_your_passcode = 2131821659;
    /**
     * The static block sets epub_book_of and epub_reader_tool_tip_text to 2131821663 and
     * 2131821664. error, below, continues inline at 2131821665, so the ids have no step where the
     * form changes.
     */
    public static final int epub_book_of;
    public static final int epub_reader_tool_tip_text;
    public static final int error = 2131821665;
    public static final int error_activation_failed = 2131821691;
    public static final int error_bad_reference_media = 2131821693;
    /**
     * In the error_ range the blank finals fill single steps between inline ids. This one is
     * 2131821694, between 2131821693 and 2131821695. error_cannot_open_book through
     * error_content_not_supported, below, take 2131821697 to 2131821699, before
     * error_corrupt_font's inline 2131821700.
     */
    public static final int error_book_limited_to_single_device;
    public static final int error_bookmark_parse_error = 2131821695;
    public static final int error_bookmark_parse_title = 2131821696;
    public static final int error_cannot_open_book;
    public static final int error_conn_message;
    public static final int error_content_not_supported;
    public static final int error_corrupt_font = 2131821700;
    /**
     * The static block sets 2131821702; the inline neighbours are 2131821700 and 2131821704.
     */
    public static final int error_decrypted_cannot_be_opened;
    public static final int error_detail_screen_freeze = 2131821704;
    public static final int error_disk_full_message = 2131821706;
    public static final int error_disk_full_message_for_facebook = 2131821707;
    public static final int error_disk_full_title = 2131821708;
    public static final int error_event_message = 2131821712;
    public static final int error_form_title = 2131821720;
    public static final int error_format_unsupported_message = 2131821721;
    public static final int error_format_unsupported_or_corrupt_message = 2131821722;
    public static final int error_icon_content_description = 2131821723;
    public static final int error_invalid_ean = 2131821725;
    public static final int error_invalid_information = 2131821726;
    public static final int error_last_read_parse_error = 2131821731;
    public static final int error_last_read_parse_title = 2131821732;
    public static final int error_launch_reader = 2131821733;
    /**
     * The static block sets these to 2131821738 and 2131821739. error_loan_token_not_found below
     * is inline at 2131821741, and error_loan_token_update_failed right after it is a blank final
     * again at 2131821742.
     */
    public static final int error_lending_not_on_record;
    public static final int error_lending_period_expired;
    public static final int error_loan_token_not_found = 2131821741;
    public static final int error_loan_token_update_failed;
    public static final int error_no_results_found = 2131821748;
    /**
     * The static block sets 2131821754, inside the step from error_no_results_found's 2131821748
     * to error_qr_not_enoughspace's 2131821757.
     */
    public static final int error_open_book_title;
    public static final int error_qr_not_enoughspace = 2131821757;
    public static final int error_qr_null_download_params = 2131821758;
    public static final int error_redownload_book = 2131821759;
    public static final int error_service_unavailable = 2131821761;
    /**
     * The static block sets these to 2131821776 and 2131821777, ahead of error_while_posting's
     * inline 2131821779.
     */
    public static final int error_unlock_failed;
    public static final int error_user_not_activated;
    public static final int error_while_posting = 2131821779;
    public static final int error_while_sending = 2131821780;
    public static final int expand_button_title = 2131821792;
    public static final int explore_free_samples = 2131821796;
    public static final int explore_now = 2131821797;
    public static final int exposed_dropdown_menu_content_description = 2131821798;
    public static final int extra2_checkbox = 2131821800;
    public static final int fab_transformation_scrim_behavior = 2131821801;
    public static final int fab_transformation_sheet_behavior = 2131821802;
    public static final int facebook_share_txt = 2131821811;
    public static final int fallback_menu_item_copy_link = 2131821813;
    public static final int fallback_menu_item_open_in_browser = 2131821814;
    public static final int fallback_menu_item_share_link = 2131821815;
    public static final int fcm_fallback_notification_channel_label = 2131821821;
    /**
     * The twelve feedback_category_problems_data_ fields take every id from 2131821822 to
     * 2131821833 in name order.
     */
    public static final int feedback_category_problems_data_download_time = 2131821822;
    public static final int feedback_category_problems_data_ean = 2131821823;
    public static final int feedback_category_problems_data_fileVersion = 2131821824;
    public static final int feedback_category_problems_data_filemd5 = 2131821825;
    public static final int feedback_category_problems_data_jnjection_filemd5 = 2131821826;
    public static final int feedback_category_problems_data_jnjection_keymd5 = 2131821827;
    public static final int feedback_category_problems_data_jnjection_licensemd5 = 2131821828;
    public static final int feedback_category_problems_data_keymd5 = 2131821829;
    public static final int feedback_category_problems_data_licensemd5 = 2131821830;
    public static final int feedback_category_problems_data_series = 2131821831;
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
    public static final int find_btn_more = 2131821894;
    /**
     * The three find_ blank finals get 2131821895 to 2131821897. They close the run from
     * find_btn_more's inline 2131821894 to fine_location_never_again_selected_desc's 2131821898
     * without a step.
     */
    public static final int find_enter_some_text;
    public static final int find_result_item_page;
    public static final int find_result_item_prefix;
    public static final int fine_location_never_again_selected_desc = 2131821898;
    public static final int fine_location_permission_desc = 2131821899;
    public static final int fontSize = 2131821905;
    /**
     * font_0_lable to font_9_lable map digit n to 2131821906 + n; for example, font_4_lable is
     * 2131821906 + 4 = 2131821910. Any arithmetic on these ids holds only while the ten stay
     * consecutive.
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
    public static final int font_weight_bold = 2131821924;
    public static final int font_weight_regular = 2131821925;
    public static final int font_weight_thin = 2131821926;
    public static final int free = 2131821930;
    public static final int gcm_fallback_notification_channel_label = 2131821938;
    public static final int generic_cancel = 2131821941;
    public static final int generic_ok = 2131821943;
    public static final int go = 2131821953;
    public static final int go_back_lable = 2131821954;
    /**
     * The static block sets 2131821955, between go_back_lable's 2131821954 and go_label's
     * 2131821956.
     */
    public static final int go_back_to_page_lable;
    public static final int go_label = 2131821956;
    public static final int go_to_page_lable = 2131821957;
    public static final int go_to_settings = 2131821958;
    public static final int help_tips_next_lbl = 2131821973;
    public static final int help_tips_start_reading_lbl = 2131821974;
    /**
     * The static block sets help_tips_text_settings and helper to 2131821975 and 2131821976; the
     * next inline id is hide_bottom_view_on_scroll_behavior's 2131821978.
     */
    public static final int help_tips_text_settings;
    public static final int helper;
    public static final int hide_bottom_view_on_scroll_behavior = 2131821978;
    public static final int hl_menu_item_add_note = 2131821986;
    public static final int hl_menu_item_delete = 2131821987;
    public static final int hl_menu_item_edit_note = 2131821991;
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
    /**
     * The static block sets 2131822012, between hot_spots_mode_pref_summary's 2131822010 and
     * hubmenu_edit_profile's 2131822013.
     */
    public static final int html_article_view_bottom;
    public static final int hubmenu_edit_profile = 2131822013;
    public static final int hubmenu_manage_profile = 2131822014;
    public static final int icon_content_description = 2131822022;
    public static final int inbox_refresh = 2131822027;
    public static final int inbox_refresh_failed_dialog_message = 2131822028;
    public static final int inbox_refresh_failed_dialog_title = 2131822029;
    public static final int inbox_summary = 2131822030;
    public static final int inbox_title = 2131822031;
    public static final int invalid_page_number = 2131822036;
    public static final int invalid_user_input_dialog_title = 2131822037;
    public static final int item_description = 2131822040;
    public static final int item_description_author = 2131822041;
    public static final int item_selected = 2131822042;
    public static final int item_view_role_description = 2131822043;
    public static final int keep_waiting_dialog_description = 2131822045;
    /**
     * The static block sets 2131822046, between the two inline keep_waiting_ ids 2131822045 and
     * 2131822047.
     */
    public static final int keep_waiting_dialog_title;
    public static final int keep_waiting_list_option = 2131822047;
    /**
     * The twelve key_ fields take every id from 2131822048 to 2131822059.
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
    public static final int last_read_conf_text_ambiguous = 2131822084;
    public static final int last_read_conf_text_int = 2131822085;
    public static final int last_read_conf_text_str = 2131822086;
    public static final int last_read_conf_title = 2131822087;
    public static final int last_read_no_button_label = 2131822088;
    public static final int last_read_title = 2131822091;
    public static final int last_read_yes_button_label_int = 2131822092;
    public static final int last_read_yes_button_label_str = 2131822093;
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
    public static final int learn_more = 2131822110;
    /**
     * The static block sets 2131822111, between learn_more's 2131822110 and leave_search's
     * 2131822112.
     */
    public static final int learning_reading_speed;
    public static final int leave_search = 2131822112;
    public static final int left = 2131822114;
    public static final int lend_me = 2131822119;
    public static final int library_feedback_dialog_message = 2131822126;
    public static final int library_feedback_dialog_no_thanks_button = 2131822127;
    public static final int library_feedback_dialog_rate_nook_button = 2131822128;
    public static final int library_feedback_dialog_remind_me_later_button = 2131822129;
    public static final int library_feedback_dialog_title = 2131822130;
    /**
     * The static block sets 2131822176, after library_feedback_dialog_title's 2131822130. From
     * here the list_of_, list_search_results and ll_ fields continue one id at a time up to
     * ll_test_push_events_host's 2131822197.
     */
    public static final int link_navigation_error;
    public static final int list_of_figures = 2131822177;
    public static final int list_of_illustrations = 2131822178;
    public static final int list_of_landmarks = 2131822179;
    public static final int list_of_tables = 2131822180;
    public static final int list_search_results = 2131822181;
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
    public static final int loading = 2131822199;
    public static final int loading_error = 2131822201;
    public static final int loading_message = 2131822202;
    public static final int loading_video = 2131822203;
    public static final int lookup_dialog_go_button_lable = 2131822207;
    public static final int lookup_dialog_text = 2131822208;
    public static final int lookup_dialog_title_lable = 2131822209;
    public static final int lookup_edit_search_lable = 2131822210;
    public static final int lookup_hint = 2131822211;
    /**
     * The 15 m3_ fields take every id from 2131822221 to 2131822235.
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
     * The static block sets 2131822280, between mark_unread's 2131822279 and the first material_
     * field at 2131822281. The 20 material_ fields then run unbroken to 2131822300.
     */
    public static final int match_found_text;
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
    public static final int menu_delete = 2131822312;
    public static final int menu_deselect_all = 2131822313;
    public static final int menu_edit = 2131822315;
    public static final int menu_mo_next = 2131822326;
    public static final int menu_mo_pause = 2131822327;
    public static final int menu_mo_play = 2131822328;
    public static final int menu_mo_previous = 2131822329;
    public static final int menu_select_all = 2131822336;
    public static final int message_confirm_note_removal = 2131822344;
    /**
     * The static block sets these two to 2131822345 and 2131822346, after
     * message_confirm_note_removal's 2131822344; metadata resumes inline at 2131822349.
     */
    public static final int message_highlight_clipboarded;
    public static final int message_no_internet_connection;
    public static final int metadata = 2131822349;
    public static final int metadata_authors = 2131822350;
    public static final int metadata_copyright_owner = 2131822351;
    public static final int metadata_full_title = 2131822352;
    public static final int metadata_isbn = 2131822353;
    public static final int metadata_language = 2131822354;
    public static final int metadata_modification_date = 2131822355;
    public static final int metadata_package_id = 2131822356;
    public static final int metadata_source = 2131822357;
    public static final int metadata_subjects = 2131822358;
    public static final int metadata_subtitle = 2131822359;
    public static final int metadata_title = 2131822360;
    public static final int more_choices_share_txt = 2131822368;
    public static final int move_content_error_msg = 2131822372;
    public static final int move_error_dialog = 2131822377;
    public static final int move_error_internal = 2131822378;
    public static final int move_error_internal_bulk = 2131822379;
    public static final int move_error_sd_card = 2131822380;
    public static final int move_error_sd_card_bulk = 2131822381;
    public static final int move_manage_storage_btn = 2131822383;
    /**
     * The 21 msg fields, from msg through msg_nook_pending_ota, take every id from 2131822395 to
     * 2131822415.
     */
    public static final int msg = 2131822395;
    public static final int msg_annotation_from_higher_version = 2131822396;
    public static final int msg_annotation_from_lower_version = 2131822397;
    public static final int msg_annotation_migration_failed_from_higher_version = 2131822398;
    public static final int msg_annotation_migration_failed_from_lower_version = 2131822399;
    public static final int msg_bookmark_from_higher_version = 2131822400;
    public static final int msg_bookmark_from_lower_version = 2131822401;
    public static final int msg_bookmark_migration_failed_from_higher_version = 2131822402;
    public static final int msg_bookmark_migration_failed_from_lower_version = 2131822403;
    public static final int msg_child_download_error = 2131822404;
    public static final int msg_child_download_error_access_reads_disabled = 2131822405;
    public static final int msg_delete = 2131822406;
    public static final int msg_download_error = 2131822407;
    public static final int msg_install_error = 2131822408;
    public static final int msg_install_failed = 2131822409;
    public static final int msg_is_read = 2131822410;
    public static final int msg_is_unread = 2131822411;
    public static final int msg_lrp_from_higher_version = 2131822412;
    public static final int msg_lrp_from_lower_version = 2131822413;
    public static final int msg_no_network_for_redownload = 2131822414;
    public static final int msg_nook_pending_ota = 2131822415;
    /**
     * The 36 mtrl_ fields take every id from 2131822417 to 2131822452.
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
    /**
     * newspaper_css is a blank final at 2131822471, yet newspaper_date right after it is inline at
     * 2131822472, so consecutive ids do not imply the same field form. next_article below is again
     * a blank final, at 2131822475.
     */
    public static final int newspaper_css;
    public static final int newspaper_date = 2131822472;
    public static final int next_article;
    public static final int no = 2131822481;
    /**
     * The ids 2131822484 to 2131822488 alternate forms. no_match_found, no_more_matches_found and
     * no_network come from the static block, while the two no_message fields between them are
     * inline at 2131822485 and 2131822486.
     */
    public static final int no_match_found;
    public static final int no_message_selected = 2131822485;
    public static final int no_messages = 2131822486;
    public static final int no_more_matches_found;
    public static final int no_network;
    public static final int no_synopsis_available = 2131822491;
    public static final int no_thanks = 2131822492;
    /**
     * The static block sets 2131822494, after no_thanks's 2131822492; nook_app_feedback_title
     * resumes inline at 2131822503.
     */
    public static final int nook_app_feedback_bugs;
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
     * Each id from 2131822535 to 2131822544 belongs to a note_ field, split across forms.
     * delete_lable is 2131822535 from the block, edit_lable 2131822536 inline, the add and edit
     * header fields 2131822537 and 2131822538 from the block, then inline up to 2131822542, and
     * note_title and note_title_new 2131822543 and 2131822544 from the block.
     */
    public static final int note_dialog_delete_lable;
    public static final int note_dialog_edit_lable = 2131822536;
    public static final int note_dialog_header_lable_addnote;
    public static final int note_dialog_header_lable_editnote;
    public static final int note_dialog_header_lable_viewnote = 2131822539;
    public static final int note_dialog_hint = 2131822540;
    public static final int note_dialog_view_note_lable = 2131822541;
    public static final int note_icon_content_description = 2131822542;
    public static final int note_title;
    public static final int note_title_new;
    public static final int notes_exported_success = 2131822546;
    public static final int notification_permission_desc = 2131822549;
    public static final int notification_title = 2131822550;
    /**
     * The static block sets 2131822553, between notification_title's 2131822550 and off's
     * 2131822554.
     */
    public static final int of;
    public static final int off = 2131822554;
    public static final int ok = 2131822555;
    public static final int on = 2131822561;
    public static final int one_credit = 2131822562;
    public static final int open_the_app = 2131822568;
    public static final int opening_book = 2131822569;
    public static final int opt_in = 2131822570;
    public static final int option_manage_profiles_item = 2131822571;
    public static final int orientation_description = 2131822579;
    public static final int orientation_dialog = 2131822580;
    public static final int ota_available_message = 2131822581;
    public static final int overflow_strkey = 2131822589;
    public static final int page = 2131822590;
    public static final int page_list = 2131822591;
    /**
     * The static block sets 2131822592, between page_list's 2131822591 and page_number_label's
     * 2131822593.
     */
    public static final int page_num_prefix;
    public static final int page_number_label = 2131822593;
    public static final int page_number_label_for_different_page_name_and_number = 2131822594;
    public static final int page_number_label_for_different_page_name_and_number_for_pdf = 2131822595;
    public static final int page_number_label_for_same_page_name_and_number = 2131822596;
    public static final int page_number_label_for_same_page_name_and_number_for_pdf = 2131822597;
    public static final int page_numbers = 2131822598;
    /**
     * The static block sets 2131822599, between page_numbers's 2131822598 and page_view's
     * 2131822601.
     */
    public static final int page_of;
    public static final int page_view = 2131822601;
    public static final int page_view_description = 2131822602;
    public static final int page_x_of_y = 2131822603;
    public static final int pageturn_animation_lable = 2131822604;
    public static final int pageturn_animation_time = 2131822605;
    public static final int passcode_bullet = 2131822608;
    public static final int passcode_error = 2131822609;
    public static final int passcode_key = 2131822610;
    public static final int passcode_to_prevent_your_children = 2131822611;
    public static final int passcode_validation_error = 2131822612;
    public static final int password_toggle_content_description = 2131822621;
    public static final int path_password_eye = 2131822625;
    public static final int path_password_eye_mask_strike_through = 2131822626;
    public static final int path_password_eye_mask_visible = 2131822627;
    public static final int path_password_strike_through = 2131822628;
    public static final int pause_percent_label = 2131822631;
    public static final int pd_not_available = 2131822663;
    public static final int pd_periodical_annual_subscription_price = 2131822668;
    public static final int pd_periodical_current_issue = 2131822670;
    public static final int pd_periodical_current_issue_price = 2131822671;
    public static final int pd_periodical_free_trial_subscription = 2131822673;
    public static final int pd_periodical_monthly_subscription_price = 2131822674;
    public static final int pd_periodical_monthly_subscription_price_simple = 2131822675;
    public static final int pd_rate_text = 2131822681;
    /**
     * The static block sets the two pdf_ fields to 2131822690 and 2131822691, inside the step from
     * pd_rate_text's 2131822681 to permission_denied's 2131822705.
     */
    public static final int pdf_page_info;
    public static final int pdf_scrubber_page_num_string;
    public static final int permission_denied = 2131822705;
    public static final int places_checkbox = 2131822708;
    public static final int post_msg = 2131822726;
    public static final int posting_wait = 2131822727;
    public static final int pottermore_buy_dialog_msg = 2131822728;
    public static final int pottermore_buy_dialog_positive_btn = 2131822729;
    public static final int pottermore_buy_dialog_title = 2131822730;
    /**
     * The static block sets 2131822732, between pottermore_buy_dialog_title's 2131822730 and
     * pref_animation_title's 2131822734.
     */
    public static final int power_saving_mode_message;
    public static final int pref_animation_title = 2131822734;
    public static final int pref_category_title_general = 2131822738;
    public static final int pref_drp_animation_title = 2131822739;
    public static final int pref_epub_animation_title = 2131822740;
    public static final int pref_key_dark_mode = 2131822746;
    public static final int pref_key_dark_mode_always_off = 2131822747;
    public static final int pref_key_dark_mode_always_on = 2131822748;
    public static final int pref_key_dark_mode_use_device_setting = 2131822749;
    public static final int pref_orientation_title = 2131822758;
    public static final int pref_other_title = 2131822759;
    public static final int pref_sync_date_none = 2131822790;
    public static final int pref_title_dark_mode_always_off = 2131822791;
    public static final int pref_title_dark_mode_always_on = 2131822792;
    public static final int pref_title_dark_mode_use_device_setting = 2131822793;
    public static final int preference_copied = 2131822794;
    public static final int preferences_adjustBrightness_title = 2131822795;
    public static final int preorder_message = 2131822798;
    public static final int preorder_title = 2131822799;
    /**
     * The static block sets 2131822800, between preorder_title's 2131822799 and
     * problem_loading_document's 2131822801.
     */
    public static final int previous_article;
    public static final int problem_loading_document = 2131822801;
    public static final int processing_wait = 2131822802;
    public static final int profile_assignment_error = 2131822813;
    public static final int profile_assignment_saving = 2131822814;
    public static final int profile_assignment_unassignable_product = 2131822815;
    public static final int profile_selection_for_locker_item_msg = 2131822821;
    public static final int profile_selection_for_locker_item_title = 2131822822;
    public static final int publisher_settings_description = 2131822840;
    public static final int publisher_settings_lable = 2131822841;
    public static final int purchase_price_decrease_error_title = 2131822853;
    public static final int purchase_price_increase_error_title = 2131822854;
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
    public static final int quill_size_8 = 2131822884;
    public static final int quote_of_the_day = 2131822885;
    public static final int quote_share_picker_dlg = 2131822886;
    public static final int re_launch = 2131822890;
    public static final int read_by = 2131822893;
    public static final int read_in_store_mismatch_dialog_error_desc = 2131822895;
    public static final int read_in_store_welcome_notification = 2131822898;
    public static final int read_later = 2131822900;
    /**
     * The static block sets 2131822903, after read_later's 2131822900 and just before
     * reader_microphone_permission_desc's inline 2131822904.
     */
    public static final int reader_highlight_clip_label;
    public static final int reader_microphone_permission_desc = 2131822904;
    public static final int reader_oobe_rtl_swipe_left_text = 2131822905;
    public static final int reader_oobe_rtl_swipe_right_text = 2131822906;
    public static final int reader_oobe_swipe_left_text = 2131822907;
    public static final int reader_oobe_swipe_right_text = 2131822908;
    public static final int reader_oobe_tap_text = 2131822909;
    public static final int reader_oobe_tip_bookmark = 2131822910;
    public static final int reader_oobe_tip_center = 2131822911;
    public static final int reader_oobe_tip_n = 2131822912;
    public static final int reader_oobe_tip_page = 2131822913;
    public static final int reader_opening_book_dialog = 2131822914;
    public static final int reader_search_bar_hint = 2131822915;
    public static final int reader_settings_dictionary_space_avail = 2131822918;
    public static final int reader_storage_permission_desc = 2131822920;
    public static final int reader_storage_permission_desc_saf = 2131822921;
    /**
     * The static block sets 2131822922, between the inline 2131822921 and 2131822923 on either
     * side.
     */
    public static final int reader_text_sel_error;
    public static final int reader_utils_invalid_ean_error = 2131822923;
    public static final int reader_utils_invalid_epib_filename_error = 2131822924;
    public static final int reader_utils_missing_file_url_error = 2131822925;
    public static final int reader_utils_open_magazine_failed_error = 2131822926;
    public static final int reader_utils_package_not_installed_error = 2131822927;
    public static final int reader_utils_unsupported_mime_type_error = 2131822928;
    /**
     * The static block sets all four reading_speed_ fields, including both _debug ones, to
     * 2131822929 through 2131822932. They follow reader_utils_unsupported_mime_type_error's
     * 2131822928, and recipients resumes inline at 2131822955.
     */
    public static final int reading_speed_left_in_book;
    public static final int reading_speed_left_in_book_debug;
    public static final int reading_speed_left_in_chapter;
    public static final int reading_speed_left_in_chapter_debug;
    public static final int recipients = 2131822955;
    public static final int recommend_me = 2131822956;
    public static final int refresh = 2131822977;
    public static final int remind_me_later = 2131822984;
    public static final int remove = 2131822985;
    /**
     * The seven remove_all_ fields are all blank finals, set to 2131822986 through 2131822992,
     * right after remove's inline 2131822985; remove_download resumes inline at 2131822997.
     */
    public static final int remove_all_bookmarks_conf_text;
    public static final int remove_all_bookmarks_conf_title;
    public static final int remove_all_button_lable;
    public static final int remove_all_hl_conf_text;
    public static final int remove_all_hl_conf_title;
    public static final int remove_all_lookups_conf_text;
    public static final int remove_all_lookups_conf_title;
    public static final int remove_download = 2131822997;
    public static final int remove_downloaded_cancel = 2131822998;
    public static final int remove_downloaded_message = 2131822999;
    public static final int remove_downloaded_ok = 2131823000;
    public static final int remove_downloaded_title = 2131823001;
    /**
     * The four popup fields get 2131823006 to 2131823009 from the static block, between
     * remove_downloaded_title's 2131823001 and resume_playing_message's 2131823041.
     */
    public static final int remove_highlight_popup_confirmation_text;
    public static final int remove_highlight_popup_title;
    public static final int remove_note_popup_confirmation_text;
    public static final int remove_note_popup_title;
    public static final int resume_playing_message = 2131823041;
    public static final int resume_playing_restart = 2131823042;
    public static final int resume_playing_resume = 2131823043;
    public static final int resume_playing_title = 2131823044;
    public static final int right = 2131823055;
    public static final int right_to_left_tip = 2131823056;
    public static final int sample_article_author = 2131823057;
    public static final int sample_article_title = 2131823058;
    public static final int sample_byline = 2131823059;
    public static final int sample_headline = 2131823060;
    public static final int sample_section_title = 2131823061;
    public static final int sample_summary = 2131823062;
    public static final int save_percent = 2131823065;
    public static final int scrollMode = 2131823071;
    public static final int sdcard_permission_denied = 2131823074;
    public static final int sdcard_permission_denied_message = 2131823075;
    public static final int sdcard_storage_permission_desc = 2131823076;
    public static final int search_complete_text = 2131823077;
    public static final int search_menu_title = 2131823080;
    public static final int search_next_sentence = 2131823081;
    public static final int search_prev_sentence = 2131823083;
    public static final int select_quote = 2131823102;
    public static final int send_feedback_list_option = 2131823110;
    public static final int sending_wait = 2131823111;
    public static final int serial_num = 2131823113;
    public static final int series_title_suffix = 2131823114;
    public static final int set_passcode = 2131823115;
    public static final int settings = 2131823118;
    /**
     * The static block sets 2131823119, between settings's 2131823118 and
     * settings_auto_page_turn's 2131823124.
     */
    public static final int settings_adobe_drm_activation;
    public static final int settings_auto_page_turn = 2131823124;
    public static final int settings_auto_page_turn_summary = 2131823125;
    public static final int settings_brightness_use_default = 2131823126;
    public static final int settings_clear_qr_article = 2131823131;
    public static final int settings_dictionary_list = 2131823134;
    /**
     * The static block sets 2131823135, between the inline settings_dictionary_list at 2131823134
     * and settings_display_thumbnail at 2131823136.
     */
    public static final int settings_dictionary_none;
    public static final int settings_display_thumbnail = 2131823136;
    public static final int settings_display_thumbnail_summary = 2131823137;
    public static final int settings_manage_storage = 2131823170;
    public static final int settings_orientation_default = 2131823174;
    public static final int settings_orientation_landscape = 2131823175;
    public static final int settings_orientation_portrait = 2131823176;
    public static final int settings_read_in_store_summary = 2131823182;
    public static final int settings_reader_settings = 2131823183;
    public static final int settings_summary_notifications = 2131823201;
    public static final int settings_title = 2131823207;
    public static final int settings_title_2_page_mode = 2131823208;
    public static final int settings_title_2_page_mode_always = 2131823209;
    public static final int settings_title_2_page_mode_auto = 2131823210;
    public static final int settings_title_2_page_mode_never = 2131823211;
    public static final int settings_title_accessibility = 2131823212;
    public static final int settings_title_animate_curl_page_turns = 2131823213;
    public static final int settings_title_animate_none_page_turns = 2131823214;
    public static final int settings_title_animate_slide_page_turns = 2131823215;
    public static final int settings_title_dark_mode = 2131823216;
    public static final int settings_title_newspaper = 2131823220;
    public static final int settings_title_notifications = 2131823221;
    public static final int settings_title_read_in_store = 2131823223;
    /**
     * The static block sets 2131823224, between settings_title_read_in_store's 2131823223 and
     * settings_title_show_statusbar's 2131823226.
     */
    public static final int settings_title_reader;
    public static final int settings_title_show_statusbar = 2131823226;
    public static final int settings_title_video = 2131823228;
    public static final int settings_volume_btn_page_turn = 2131823229;
    public static final int settings_volume_btn_page_turn_summary = 2131823230;
    public static final int share_choices = 2131823232;
    public static final int share_dialog = 2131823233;
    public static final int shop_bestsellers = 2131823238;
    public static final int shop_new_releases = 2131823245;
    public static final int shop_the_collection = 2131823255;
    public static final int shop_the_sale = 2131823256;
    public static final int show_all_lookups_label = 2131823267;
    public static final int show_all_notes_and_highlights_label = 2131823268;
    public static final int show_dialog = 2131823269;
    /**
     * The static block sets 2131823271, between show_dialog's 2131823269 and the first sideload_
     * field at 2131823277.
     */
    public static final int show_in_reader_label;
    public static final int sideload_storage_never_again_selected_desc = 2131823277;
    public static final int sideload_storage_never_again_selected_desc_saf = 2131823278;
    public static final int sideload_storage_permission_desc = 2131823279;
    public static final int sideload_storage_permission_desc_saf = 2131823280;
    public static final int sideload_storage_permission_desc_saf_sdcard = 2131823281;
    public static final int sideload_storage_permission_title_saf = 2131823282;
    public static final int sideload_storage_permission_title_saf_sdcard = 2131823283;
    public static final int single = 2131823288;
    public static final int spine_items = 2131823332;
    public static final int stack_count = 2131823334;
    public static final int status_bar_notification_info_overflow = 2131823349;
    public static final int style_description = 2131823355;
    public static final int style_dialog = 2131823356;
    public static final int subscription_confirm = 2131823362;
    public static final int success_post = 2131823379;
    public static final int success_process = 2131823380;
    public static final int success_sent = 2131823381;
    public static final int summary_collapsed_preference_list = 2131823384;
    public static final int switch_to_adult_profile_to_view_massages = 2131823389;
    public static final int syncing_library = 2131823391;
    public static final int syntheticSpread = 2131823392;
    public static final int systembar_search_hint = 2131823395;
    public static final int table_of_contents = 2131823402;
    /**
     * The ten terms_name_ fields take every id from 2131823406 to 2131823415.
     */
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
    public static final int terms_of_use = 2131823417;
    public static final int text_dialog = 2131823418;
    /**
     * From here through textsettings_tip_line2_part2, all 32 ids from 2131823420 to 2131823451 are
     * taken in order. The numbered fields therefore step by one; for example, textsettings_theme_1
     * is 2131823441 and textsettings_theme_7 is 2131823441 + 6 = 2131823447.
     */
    public static final int text_settings_font_options_label = 2131823420;
    public static final int text_settings_justification_label = 2131823421;
    public static final int text_settings_line_spacing_label = 2131823422;
    public static final int text_settings_margin_label = 2131823423;
    public static final int text_settings_spacing_options_label = 2131823424;
    public static final int textsettings_font_family_selection = 2131823425;
    public static final int textsettings_font_size_larger = 2131823426;
    public static final int textsettings_font_size_smaller = 2131823427;
    public static final int textsettings_justification_1 = 2131823428;
    public static final int textsettings_justification_2 = 2131823429;
    public static final int textsettings_justification_3 = 2131823430;
    public static final int textsettings_line_spacing_1 = 2131823431;
    public static final int textsettings_line_spacing_2 = 2131823432;
    public static final int textsettings_line_spacing_3 = 2131823433;
    public static final int textsettings_margin_1 = 2131823434;
    public static final int textsettings_margin_2 = 2131823435;
    public static final int textsettings_margin_3 = 2131823436;
    public static final int textsettings_page_title = 2131823437;
    public static final int textsettings_reach_max_font_size = 2131823438;
    public static final int textsettings_reach_min_font_size = 2131823439;
    public static final int textsettings_set_font_size = 2131823440;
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
    public static final int theme_butter_lable = 2131823454;
    public static final int theme_gray_lable = 2131823455;
    public static final int theme_mocha_lable = 2131823456;
    public static final int theme_night_lable = 2131823457;
    public static final int theme_normal_lable = 2131823458;
    public static final int theme_sephia_lable = 2131823459;
    public static final int timestamp_added_label = 2131823462;
    public static final int timestamp_last_edited_label = 2131823463;
    public static final int tip_button_text = 2131823464;
    public static final int tip_tap_drawer = 2131823465;
    public static final int tip_to_adjust_glowlight = 2131823466;
    public static final int title = 2131823467;
    public static final int title_action_failed = 2131823469;
    public static final int title_activity_web_view = 2131823470;
    public static final int title_annotation_migration_failed = 2131823471;
    public static final int title_bookmark_migration_failed = 2131823472;
    public static final int title_download_error = 2131823477;
    /**
     * The static block sets 2131823478, between title_download_error's 2131823477 and
     * title_group_09's 2131823481.
     */
    public static final int title_e_generic;
    /**
     * The nine title_group_ fields take every id from 2131823481 to 2131823489.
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
    public static final int title_lookup = 2131823494;
    public static final int title_lrp_from_higher_version = 2131823495;
    public static final int title_nook_pending_ota = 2131823496;
    public static final int title_purchase_error = 2131823497;
    public static final int title_size = 2131823505;
    public static final int title_style = 2131823506;
    public static final int title_theme = 2131823507;
    public static final int title_video_failed = 2131823508;
    public static final int try_again = 2131823513;
    public static final int turn_off_passcode_info = 2131823514;
    public static final int tv_episode = 2131823544;
    public static final int tv_season = 2131823545;
    public static final int two_or_more_credits = 2131823547;
    /**
     * The static block sets 2131823550, between two_or_more_credits's 2131823547 and
     * unarchive_book's 2131823553. It is the highest id that any blank final receives.
     */
    public static final int unable_to_open_book;
    public static final int unarchive_book = 2131823553;
    public static final int unarchive_err = 2131823554;
    public static final int unarchive_item_no_download_warning_message = 2131823555;
    public static final int unarchive_item_title = 2131823556;
    public static final int unarchive_item_warning_message = 2131823557;
    public static final int unarchive_success = 2131823558;
    public static final int uncategorized = 2131823559;
    public static final int update_play_services_dialog_message = 2131823564;
    public static final int update_play_services_dialog_title = 2131823565;
    public static final int updating_wait = 2131823567;
    public static final int urls_checkbox = 2131823572;
    public static final int user_credentials_cc_hint = 2131823575;
    public static final int user_credentials_lbl_text_adobe = 2131823576;
    public static final int user_credentials_lbl_text_cc = 2131823577;
    public static final int user_credentials_lbl_text_pwd = 2131823578;
    public static final int user_credentials_name_hint = 2131823579;
    public static final int user_credentials_name_hint_adobe = 2131823580;
    public static final int user_credentials_password_hint_adobe = 2131823581;
    public static final int user_credentials_unlock_btn_label = 2131823582;
    public static final int uv_invalid_uri = 2131823587;
    public static final int uv_video_unsupported = 2131823588;
    public static final int v7_preference_off = 2131823589;
    public static final int v7_preference_on = 2131823590;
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
    public static final int view_details = 2131823608;
    public static final int view_password = 2131823610;
    public static final int warning = 2131823612;
    public static final int warning_title = 2131823613;
    public static final int welcome_item_1 = 2131823619;
    public static final int welcome_item_2 = 2131823620;
    public static final int welcome_item_3 = 2131823621;
    public static final int welcome_title = 2131823622;
    public static final int wifi_only_dialog_always = 2131823625;
    public static final int wifi_only_dialog_just_once = 2131823626;
    public static final int wifi_only_dialog_message = 2131823627;
    public static final int wifi_only_dialog_message_file_size_unknown = 2131823628;
    public static final int wifi_only_dialog_no = 2131823629;
    public static final int wifi_only_dialog_title = 2131823630;
    public static final int working_message = 2131823645;
    public static final int working_title = 2131823646;
    public static final int write_review = 2131823647;
    public static final int yes = 2131823648;
    public static final int zoom_view_letterbox_pref = 2131823663;
    public static final int zoom_view_letterbox_pref_key = 2131823664;
    public static final int zoom_view_letterbox_pref_summary = 2131823665;
    /**
     * This is the last field and holds the highest id, 2131823666. The lowest is
     * VideoView_error_text_unknown's 2131820544, so the class spans 3122 values with 1365 fields;
     * 117 are blank finals and 1248 are inline.
     */
    public static final int zoom_view_mode_pref = 2131823666;

    static {
        // Runs once, at class initialization, which the first run-time read of any blank final
        // above starts; reading an inline field does not start it, because that value is already
        // in the caller. Each of the 117 lines assigns a different blank final exactly once, as
        // the compiler requires: a dropped or repeated line fails to compile. The lines follow the
        // fields' declaration order with ids rising at each step, and none reads another field, so
        // their order has no effect on the result.
        accessibility_define_word_prompt = 2131820591;
        accessibility_error_no_word_define = 2131820595;
        accessibility_error_no_word_spell = 2131820596;
        accessibility_global_auto_mode = 2131820599;
        accessibility_global_continuing_menu_mode = 2131820600;
        accessibility_global_manual_mode = 2131820601;
        accessibility_global_menu_mode = 2131820602;
        accessibility_menu_lookup = 2131820608;
        accessibility_menu_spell = 2131820609;
        accessibility_nav_curr_sentence = 2131820610;
        accessibility_nav_curr_word = 2131820611;
        accessibility_nav_next_page = 2131820612;
        accessibility_nav_next_sentence = 2131820614;
        accessibility_nav_next_word = 2131820615;
        accessibility_nav_prev_page = 2131820616;
        accessibility_nav_prev_sentence = 2131820617;
        accessibility_nav_prev_word = 2131820618;
        accessibility_nav_text_of_between_page_numbers = 2131820623;
        accessibility_off = 2131820624;
        accessibility_on = 2131820625;
        ade_accounts_help_link_text = 2131820718;
        ade_activation_auth_error_password_lbl_text = 2131820722;
        ade_activation_auth_error_too_many_lbl_text = 2131820723;
        ade_activation_new_user_lbl_text = 2131820725;
        ade_error_msg_no_active_user = 2131820733;
        ade_fulfillment_add_account_btn = 2131820735;
        ade_fulfillment_confirm_text = 2131820736;
        ade_fulfillment_err_message = 2131820737;
        ade_fulfillment_err_title = 2131820738;
        ade_fulfillment_not_match_err_message = 2131820740;
        ade_fulfillment_not_support_text = 2131820741;
        annotation_added = 2131820762;
        annotation_hiding = 2131820763;
        article_view_button_label = 2131820822;
        article_view_button_label_multi = 2131820823;
        browser_not_install_error = 2131821045;
        btn_save = 2131821118;
        button_ok = 2131821146;
        cancel_label = 2131821169;
        cnp_add_bookmark = 2131821239;
        cnp_bookmarks_hint = 2131821240;
        cnp_bookmarks_hint_title = 2131821241;
        cnp_lookupwords_hint = 2131821249;
        cnp_lookupwords_tab = 2131821250;
        cnp_notes_hint = 2131821253;
        cnp_notes_hint_title = 2131821254;
        cnp_remove_bookmark = 2131821256;
        content_descriptor_navigation_up = 2131821299;
        // cover and css_img_align_center are assigned 2131821310 and 2131821332. Their nearest
        // assignments in this block, 2131821299 before and 2131821663 after, are the widest steps
        // among neighbouring lines here.
        cover = 2131821310;
        css_img_align_center = 2131821332;
        epub_book_of = 2131821663;
        epub_reader_tool_tip_text = 2131821664;
        error_book_limited_to_single_device = 2131821694;
        error_cannot_open_book = 2131821697;
        error_conn_message = 2131821698;
        error_content_not_supported = 2131821699;
        error_decrypted_cannot_be_opened = 2131821702;
        error_lending_not_on_record = 2131821738;
        error_lending_period_expired = 2131821739;
        error_loan_token_update_failed = 2131821742;
        error_open_book_title = 2131821754;
        error_unlock_failed = 2131821776;
        error_user_not_activated = 2131821777;
        find_enter_some_text = 2131821895;
        find_result_item_page = 2131821896;
        find_result_item_prefix = 2131821897;
        go_back_to_page_lable = 2131821955;
        help_tips_text_settings = 2131821975;
        helper = 2131821976;
        html_article_view_bottom = 2131822012;
        keep_waiting_dialog_title = 2131822046;
        learning_reading_speed = 2131822111;
        link_navigation_error = 2131822176;
        match_found_text = 2131822280;
        message_highlight_clipboarded = 2131822345;
        message_no_internet_connection = 2131822346;
        newspaper_css = 2131822471;
        next_article = 2131822475;
        no_match_found = 2131822484;
        no_more_matches_found = 2131822487;
        no_network = 2131822488;
        nook_app_feedback_bugs = 2131822494;
        note_dialog_delete_lable = 2131822535;
        note_dialog_header_lable_addnote = 2131822537;
        note_dialog_header_lable_editnote = 2131822538;
        note_title = 2131822543;
        note_title_new = 2131822544;
        of = 2131822553;
        page_num_prefix = 2131822592;
        page_of = 2131822599;
        pdf_page_info = 2131822690;
        pdf_scrubber_page_num_string = 2131822691;
        power_saving_mode_message = 2131822732;
        previous_article = 2131822800;
        reader_highlight_clip_label = 2131822903;
        reader_text_sel_error = 2131822922;
        reading_speed_left_in_book = 2131822929;
        reading_speed_left_in_book_debug = 2131822930;
        reading_speed_left_in_chapter = 2131822931;
        reading_speed_left_in_chapter_debug = 2131822932;
        remove_all_bookmarks_conf_text = 2131822986;
        remove_all_bookmarks_conf_title = 2131822987;
        remove_all_button_lable = 2131822988;
        remove_all_hl_conf_text = 2131822989;
        remove_all_hl_conf_title = 2131822990;
        remove_all_lookups_conf_text = 2131822991;
        remove_all_lookups_conf_title = 2131822992;
        remove_highlight_popup_confirmation_text = 2131823006;
        remove_highlight_popup_title = 2131823007;
        remove_note_popup_confirmation_text = 2131823008;
        remove_note_popup_title = 2131823009;
        settings_adobe_drm_activation = 2131823119;
        settings_dictionary_none = 2131823135;
        settings_title_reader = 2131823224;
        show_in_reader_label = 2131823271;
        title_e_generic = 2131823478;
        // Last assignment. Once it completes, class initialization finishes and every blank final
        // holds its id. Until then they hold the default 0, and only code running inside this
        // initialization, such as a circular initialization through this class, could read that 0.
        unable_to_open_book = 2131823550;
    }
}
