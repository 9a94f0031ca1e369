/*
 * Gives each named entry a fixed int identifier and holds nothing else: the class is abstract,
 * with only static fields and no methods. A field gets its number either from a literal on its
 * declaration, which makes it a compile-time constant, or as a blank final that the static block
 * at the end assigns once when the class is initialized. Both kinds share one numbering that
 * starts at 2131820544 and mostly rises with the alphabetical order of the names, with
 * static-block values slotting between neighbouring literals. A hexadecimal stretch and a later
 * out-of-order run of blank finals still fit that same sequence.
 */
package app.resources4;

// This file is one excerpt of a larger class. It holds the resource ID constants for user-facing strings, such as labels, titles and messages.
public abstract class StringResources {
    /**
     * Compile-time constant: javac copies 2131820544 into each class that reads it, so a changed
     * literal reaches those classes only when they are recompiled, and reading it never triggers
     * initialization of this class. Written in hex it is 0x7f110000, the base to which the
     * hexadecimal literals further down add their offsets.
     */
    public static final int VideoView_error_text_unknown = 2131820544;
    public static final int VideoView_error_title = 2131820545;
    /**
     * Blank final: it has no value here, and the static block assigns 2131820546, the number
     * between VideoView_error_title and a_child. Because it is not a constant expression, it
     * cannot serve as a switch case label or an annotation value. Every read goes through the
     * field at run time, which first makes the JVM initialize this class and run that block.
     */
    public static final int a_boy;
    /**
     * a_child keeps a literal although both its neighbours are blank finals; the number alone
     * fixes its slot at 2131820547. Which style a field uses changes how its value is read, not
     * which value it has.
     */
    public static final int a_child = 2131820547;
    public static final int a_girl;
    /**
     * The four ab_ blank finals receive 2131820549 to 2131820552, closing the run so that each
     * number from 2131820544 up to abc_action_bar_home_description's 2131820553 belongs to one of
     * the fields declared so far.
     */
    public static final int ab_add_btn;
    public static final int ab_move_btn;
    public static final int ab_remove_btn;
    public static final int ab_subscription_cancel_status;
    /**
     * From abc_action_bar_home_description to abc_toolbar_collapse_description the literals step
     * by exactly one, 2131820553 to 2131820579, so no free number lies between any two of these
     * names.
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
     * accept and the two access_read_restricted_ fields take 2131820580, 2131820581 and 2131820582
     * from the static block. They continue the previous run without a break up to
     * accessibility_add_bookmark at 2131820583.
     */
    public static final int accept;
    public static final int access_read_restricted_message;
    public static final int access_read_restricted_title;
    /**
     * The accessibility_ names from here to accessibility_value_menu_prompt are literals from
     * 2131820583 to 2131820630, forty-eight values for forty-eight fields, with
     * accessibility_go_to_library below as the single blank final among them.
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
    /**
     * Assigned 2131820603 in the static block, exactly between accessibility_global_menu_mode
     * (2131820602) and accessibility_header_message (2131820604), so even in the middle of a
     * literal run a blank final keeps its place in the sequence.
     */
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
    /**
     * accessibility_off is 2131820624 and accessibility_on is 2131820625 only because "off" sorts
     * before "on". The numbers say nothing about the setting, and a larger value does not mean the
     * enabled state.
     */
    public static final int accessibility_off = 2131820624;
    public static final int accessibility_on = 2131820625;
    public static final int accessibility_reload_button = 2131820626;
    public static final int accessibility_select_text_prompt = 2131820627;
    public static final int accessibility_text_selected = 2131820628;
    public static final int accessibility_tutorial = 2131820629;
    public static final int accessibility_value_menu_prompt = 2131820630;
    public static final int accessible_lend_me = 2131820631;
    /**
     * The static block gives this field 2131820632, between accessible_lend_me (2131820631) and
     * account_btn_signout (2131820633).
     */
    public static final int account_account_title;
    public static final int account_btn_signout = 2131820633;
    public static final int account_delete_my_account = 2131820634;
    public static final int account_email_title = 2131820635;
    public static final int account_manage_hint = 2131820636;
    public static final int account_no_longer_needed = 2131820637;
    public static final int account_owner_title = 2131820638;
    /**
     * account_profile_name gets 2131820639 and sorts before account_profile_title (2131820640)
     * because 'n' precedes 't' at the first character where the names differ; the numbers follow
     * that order here.
     */
    public static final int account_profile_name;
    public static final int account_profile_title = 2131820640;
    public static final int account_settings = 2131820641;
    /**
     * account_settings_title receives 2131820642, while the next literal, action_add_note, is
     * 2131820644, so the numbering skips 2131820643. Adjacent names do not always differ by one,
     * and nothing here computes one identifier from another.
     */
    public static final int account_settings_title;
    public static final int action_add_note = 2131820644;
    public static final int action_add_profile = 2131820645;
    public static final int action_archive = 2131820646;
    /**
     * action_bar_back jumps to 2131820649 from action_archive's 2131820646. The step between
     * neighbours varies, and the class relies on it nowhere, since each name has its own literal
     * or assignment.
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
    /**
     * action_delete takes 2131820659 from the static block, one below action_delete_note's literal
     * 2131820660. The shorter name comes first because a string that is a prefix of another sorts
     * ahead of it.
     */
    public static final int action_delete;
    public static final int action_delete_note = 2131820660;
    public static final int action_download_audiobook = 2131820661;
    /**
     * action_download_book and action_download_part get 2131820662 and 2131820663, between the
     * literals for action_download_audiobook (2131820661) and action_edit_profile (2131820664).
     */
    public static final int action_download_book;
    public static final int action_download_part;
    public static final int action_edit_profile = 2131820664;
    /**
     * action_enable_sideloading is 2131820665; action_find_in_book follows at 2131820666, and the
     * literal after that jumps by three to 2131820669.
     */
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
    /**
     * action_not_allowed and action_remove_download receive 2131820679 and 2131820680, filling the
     * space between action_next_profile (2131820678) and action_save_note (2131820681).
     */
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
    /**
     * action_unarchive_book (2131820689) and action_unarchive (2131820688) differ only by a suffix
     * but are distinct identifiers, so one cannot be passed where the other is meant.
     */
    public static final int action_unarchive_book;
    public static final int action_view_details = 2131820690;
    public static final int action_wiki = 2131820691;
    /**
     * Assigned 2131820692, between action_wiki's 2131820691 and active_shelf_whats_new_caption's
     * 2131820693. "active" differs from "action" at its fifth letter, and 'v' comes after 'o', so
     * it sorts after all the action_ names.
     */
    public static final int active_print_subscribers_link;
    public static final int active_shelf_whats_new_caption = 2131820693;
    public static final int activeshelf_widget_name = 2131820694;
    /**
     * ad jumps to 2131820696, two above activeshelf_widget_name (2131820694), and add takes
     * 2131820697 from the static block right after it; "ad" sorts before "add" because it is a
     * prefix of it.
     */
    public static final int ad = 2131820696;
    public static final int add;
    public static final int add_a_note = 2131820698;
    /**
     * add_adult_profile receives 2131820699, ahead of add_another_profile's 2131820700, because
     * 'd' precedes 'n' in the word after add_.
     */
    public static final int add_adult_profile;
    public static final int add_another_profile = 2131820700;
    public static final int add_bookmark = 2131820701;
    public static final int add_bookmark_prompt_placeholder = 2131820702;
    public static final int add_bookmark_prompt_title = 2131820703;
    /**
     * add_child_profile, add_gift_card and add_new_profile take 2131820704 to 2131820706, between
     * add_bookmark_prompt_title (2131820703) and add_new_profile_text (2131820707).
     */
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
    /**
     * add_to_shelf_failure gets 2131820715. It comes after add_to_list (2131820714) because 's'
     * follows 'l', and before additional_profiles_added (2131820716) because '_' (0x5f) is lower
     * than 'i' (0x69).
     */
    public static final int add_to_shelf_failure;
    public static final int additional_profiles_added = 2131820716;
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
    /**
     * The static block value 2131820743 sits between the literals 2131820742 and 2131820744.
     */
    public static final int adoptive_storage_not_eligible;
    public static final int adult_verification_msg = 2131820744;
    /**
     * Eleven of the thirteen fields from age to allow_cellular_download are blank finals. Together
     * with the literals all_recent_purchase (2131820752) and allow_cellular_download (2131820757),
     * they cover 2131820745 to 2131820757 one by one.
     */
    public static final int age;
    public static final int age_privacy;
    /**
     * age_titleF, age_titleM and age_titleN take 2131820747, 2131820748 and 2131820749. The
     * trailing capital letter is all that separates them, and capitals sort in plain character
     * order here: F, then M, then N.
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
    /**
     * androidx_startup is 2131820761, while allow_device_receive_pushes is 2131820759, so the
     * literal sequence skips 2131820760 at this point.
     */
    public static final int androidx_startup = 2131820761;
    public static final int annotation_added = 2131820762;
    public static final int annotation_hiding = 2131820763;
    /**
     * annotation_not_viewable_msg, annotation_not_viewable_title and
     * annotation_search_results_match receive 2131820764, 2131820765 and 2131820766; "msg"
     * precedes "title" because 'm' precedes 't'.
     */
    public static final int annotation_not_viewable_msg;
    public static final int annotation_not_viewable_title;
    public static final int annotation_search_results_match;
    /**
     * The three annual_ blank finals take 2131820767 to 2131820769, ending one below
     * answer_security_question_button's 2131820770.
     */
    public static final int annual_subscription_price_msg;
    public static final int annual_subscription_price_plus_tax_msg;
    public static final int annual_subscription_tag;
    public static final int answer_security_question_button = 2131820770;
    /**
     * From app_ages_field to app_label_bookstore, seven blank finals take 2131820771 to
     * 2131820777, and app_label_bottom_audiobooks, the next literal, continues at 2131820778.
     */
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
    /**
     * The two blank finals here get 2131820782 and 2131820783, after app_label_home (2131820781)
     * and before the next literal at 2131820784.
     */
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
    /**
     * app_release_date_field, app_settings and app_version_field receive 2131820802 to 2131820804,
     * and appbar_scrolling_view_behavior continues at 2131820805. "app_" sorts before "appb"
     * because '_' (0x5f) is lower than 'b' (0x62).
     */
    public static final int app_release_date_field;
    public static final int app_settings;
    public static final int app_version_field;
    public static final int appbar_scrolling_view_behavior = 2131820805;
    public static final int apple_login = 2131820806;
    public static final int apple_signup_login = 2131820807;
    public static final int application_header = 2131820808;
    public static final int application_settings_header = 2131820809;
    /**
     * The static block value 2131820810 sits between application_settings_header (2131820809) and
     * apps_title (2131820811).
     */
    public static final int apps_check_for_updates_failed;
    public static final int apps_title = 2131820811;
    /**
     * archive (2131820812) precedes the literal archive_err (2131820813), and archive_item_title
     * and archive_item_warning_message follow at 2131820814 and 2131820815. Literals and blank
     * finals alternate freely within this group.
     */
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
    /**
     * assign_shelf_title through audibook_listening span 2131820824 to 2131820829, with only
     * assign_to_profile (2131820825) carrying a literal. assign_to_shelf comes before
     * assigned_to_shelf_success because '_' (0x5f) is lower than 'e' (0x65).
     */
    public static final int assign_shelf_title;
    public static final int assign_to_profile = 2131820825;
    public static final int assign_to_profile_success;
    public static final int assign_to_shelf;
    public static final int assigned_to_shelf_success;
    /**
     * audibook_listening is used as spelled and receives 2131820829. That spelling places it
     * before audio_credits (2131820830), because after "audi" the letter 'b' sorts ahead of 'o'.
     */
    public static final int audibook_listening;
    public static final int audio_credits = 2131820830;
    public static final int audiobook = 2131820831;
    /**
     * The 1_credit and 2_credit explanation and title fields take 2131820832 to 2131820835. The
     * digit right after audiobook_ puts them ahead of audiobook_active_status (2131820836), since
     * digits sort before letters.
     */
    public static final int audiobook_1_credit_explanation;
    public static final int audiobook_1_credit_title;
    public static final int audiobook_2_credit_explanation;
    public static final int audiobook_2_credit_title;
    public static final int audiobook_active_status = 2131820836;
    public static final int audiobook_authorize_billing = 2131820837;
    /**
     * The four audiobook_cancel_ blank finals take 2131820838 to 2131820841, between the literals
     * audiobook_authorize_billing (2131820837) and audiobook_cancel_subscription (2131820842).
     */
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
    /**
     * audiobook_credit_for_per_price_v1 is a blank final (2131820857), while v2 and v3 are
     * literals (2131820858, 2131820859). The version suffix sets only their order, and v1 alone
     * depends on the static block.
     */
    public static final int audiobook_credit_for_per_price_v1;
    public static final int audiobook_credit_for_per_price_v2 = 2131820858;
    public static final int audiobook_credit_for_per_price_v3 = 2131820859;
    /**
     * The two tax_ fields take 2131820860 and 2131820861. audiobook_credit_per_month (2131820862)
     * then precedes audiobook_credit_per_monthly (2131820863) because it is a prefix of it.
     */
    public static final int audiobook_credit_for_price_tax_v1;
    public static final int audiobook_credit_for_price_tax_v2;
    public static final int audiobook_credit_per_month;
    public static final int audiobook_credit_per_monthly;
    public static final int audiobook_credit_per_price = 2131820864;
    /**
     * audiobook_credit_summary_all_credit and audiobook_credit_summary_available take 2131820865
     * and 2131820866, and available_text follows as a literal at 2131820867.
     */
    public static final int audiobook_credit_summary_all_credit;
    public static final int audiobook_credit_summary_available;
    public static final int audiobook_credit_summary_available_text = 2131820867;
    public static final int audiobook_credit_summary_column_expiration = 2131820868;
    public static final int audiobook_credit_summary_column_received = 2131820869;
    public static final int audiobook_credit_summary_column_status = 2131820870;
    public static final int audiobook_credit_summary_expired;
    public static final int audiobook_credit_summary_expired_text = 2131820872;
    public static final int audiobook_credit_summary_instructions = 2131820873;
    /**
     * Five blank finals, item_author through used, take 2131820874 to 2131820878, and the
     * following literal, audiobook_credit_summary_used_text, is 2131820879.
     */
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
    /**
     * The two new_plan_results_ versions get 2131820903 and 2131820904. "new" sorts before "next"
     * because 'w' (0x77) is one below 'x' (0x78), which puts them ahead of
     * audiobook_next_bill_date.
     */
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
    /**
     * Nine consecutive blank finals, from audiobook_resubscribe_results_explanation to
     * audiobook_subscription_error_title, take 2131820922 to 2131820930, and the literal
     * audiobook_subscription_explanation resumes at 2131820931.
     */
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
    /**
     * audiobook_trial_header through audiobook_use_credits_tip receive 2131820942 to 2131820947,
     * between audiobook_trial_confirm_dialog (2131820941) and audiobook_view_credit_summary
     * (2131820948). title_epd lands right after title because it is the longer name.
     */
    public static final int audiobook_trial_header;
    public static final int audiobook_trial_results_dialog;
    public static final int audiobook_trial_results_explanation;
    public static final int audiobook_trial_results_title;
    public static final int audiobook_trial_results_title_epd;
    public static final int audiobook_use_credits_tip;
    public static final int audiobook_view_credit_summary = 2131820948;
    /**
     * The nine audiobooks_ blank finals take 2131820949 to 2131820957. The plural prefix sorts
     * after all the audiobook_ names because 's' (0x73) is higher than '_' (0x5f).
     */
    public static final int audiobooks_pdp_error_no_upgrade_credit_eligible;
    public static final int audiobooks_pdp_error_option_1;
    public static final int audiobooks_pdp_error_option_2;
    public static final int audiobooks_pdp_error_out_of_credit_description;
    public static final int audiobooks_pdp_error_out_of_credit_description_extra;
    public static final int audiobooks_pdp_error_out_of_credit_title;
    public static final int audiobooks_purchase_confirm_message;
    public static final int audiobooks_purchase_confirm_preorder_warning;
    public static final int audiobooks_title;
    public static final int authored_by = 2131820958;
    public static final int authorize_subscription_text;
    /**
     * auto, a literal at 2131820960, sits between authorize_subscription_text (2131820959) and
     * auto_archive_magazine_and_newspaper_summary (2131820961); as a prefix of the auto_ names it
     * comes first among them.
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
    /**
     * avatar_picker_title gets 2131820970 and back gets 2131820971, both from the static block,
     * and back_lable continues the literals at 2131820972.
     */
    public static final int avatar_picker_title;
    public static final int back;
    public static final int back_lable = 2131820972;

/**
 * Integer resource identifiers for user-facing strings and badges.
 */
    public static final int back_to_catalog = 2131820973;
    public static final int back_to_magazine = 2131820974;
    /**
     * Sixteen of the twenty-one badge_ fields, from badge_archived to badge_wishlist, are blank
     * finals. Together with the five literals, they cover 2131820975 to 2131820995 without a gap.
     */
    public static final int badge_archived;
    public static final int badge_expired;
    public static final int badge_last_day = 2131820977;
    public static final int badge_lendme = 2131820978;
    public static final int badge_lent;
    public static final int badge_lent_to_you;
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
    public static final int badge_unarchive = 2131820993;
    public static final int badge_unsupported;
    public static final int badge_wishlist;
    /**
     * The four barcode_ blank finals take 2131820996 to 2131820999, and barcode_scanner_title, a
     * literal, reaches 2131821000.
     */
    public static final int barcode_camera_never_again_selected_desc;
    public static final int barcode_camera_permission_desc;
    public static final int barcode_scanner_multiwindow;
    public static final int barcode_scanner_prompt;
    public static final int barcode_scanner_title = 2131821000;
    /**
     * bill_credits_normally and bill_credits_today get 2131821001 and 2131821002. "normally" sorts
     * before "today", which is the only reason the value for today is the larger one.
     */
    public static final int bill_credits_normally;
    public static final int bill_credits_today;
    /**
     * The field named blank holds 2131821003 like any other entry; nothing in this class gives
     * that name a special value such as zero.
     */
    public static final int blank = 2131821003;
    public static final int bn_cloud_handler_error = 2131821004;
    /**
     * The three blank finals here receive 2131821005 to 2131821007, between the literals
     * 2131821004 and 2131821008.
     */
    public static final int bn_cloud_request_error;
    public static final int bn_website_domain_name;
    public static final int bn_website_url_name;
    /**
     * Despite its name, this field holds only the identifier 2131821008, the next number in the
     * sequence; no hash or signature bytes are stored in this class.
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
    /**
     * books_title, bookstore and bookstore_empty_state_general_error take 2131821031 to
     * 2131821033. "books_" sorts before "bookst" because '_' (0x5f) is lower than 't' (0x74).
     */
    public static final int books_title;
    public static final int bookstore;
    public static final int bookstore_empty_state_general_error;
    public static final int bookstore_favorites_widget_label = 2131821034;
    public static final int bottom_bar_bookmark_label = 2131821035;
    public static final int bottom_bar_contents_label = 2131821036;
    public static final int bottom_bar_sleep_label = 2131821037;
    public static final int bottom_bar_speed_label = 2131821038;
    public static final int bottom_bar_volume_label = 2131821039;
    public static final int bottom_sheet_behavior = 2131821040;
    public static final int bottomsheet_action_expand_halfway = 2131821041;
    public static final int brightness_dialog = 2131821042;
    public static final int brightnesssettingsview_cd_seekbar = 2131821043;
    public static final int browse_your_wishlist = 2131821044;
    public static final int browser_not_install_error = 2131821045;
    /**
     * btnAddCreditCard (2131821046) and btnDontAddCreditCard (2131821047) come before btn_add
     * (2131821048) because the capitals 'A' (0x41) and 'D' (0x44) are lower than '_' (0x5f). The
     * camel-case names still follow plain character order.
     */
    public static final int btnAddCreditCard;
    public static final int btnDontAddCreditCard;
    public static final int btn_add = 2131821048;
    public static final int btn_archived = 2131821049;
    public static final int btn_archived_sample = 2131821050;
    /**
     * btn_browse_audiobooks and btn_buy get 2131821052 and 2131821053, while btn_archived_sample
     * is 2131821050, so 2131821051 is skipped here.
     */
    public static final int btn_browse_audiobooks;
    public static final int btn_buy;
    public static final int btn_buy_current_issue = 2131821054;
    /**
     * btn_buy_for_price and btn_buy_for_price_minipdp take 2131821055 and 2131821056, shorter name
     * first, between btn_buy_current_issue and btn_buy_or_credit.
     */
    public static final int btn_buy_for_price;
    public static final int btn_buy_for_price_minipdp;
    public static final int btn_buy_or_credit = 2131821057;
    public static final int btn_buy_or_credits = 2131821058;
    public static final int btn_buy_or_free = 2131821059;
    public static final int btn_buy_price = 2131821060;
    public static final int btn_buy_price_for_minipdp = 2131821061;
    /**
     * Five blank finals, btn_buy_with_credit to btn_confirm, take 2131821062 to 2131821066, and
     * btn_connect_to_shop continues as a literal at 2131821067.
     */
    public static final int btn_buy_with_credit;
    public static final int btn_buy_with_free_trial_credit;
    public static final int btn_cancel;
    public static final int btn_close;
    public static final int btn_confirm;
    public static final int btn_connect_to_shop = 2131821067;
    public static final int btn_continue = 2131821068;
    public static final int btn_continue_shopping = 2131821069;
    /**
     * btn_decompressing through btn_downloading take 2131821070 to 2131821074, after
     * btn_continue_shopping (2131821069) and before btn_exit (2131821075).
     */
    public static final int btn_decompressing;
    public static final int btn_download;
    public static final int btn_download_sample;
    public static final int btn_download_trial;
    public static final int btn_downloading;
    public static final int btn_exit = 2131821075;
    public static final int btn_free = 2131821076;
    public static final int btn_free_asterisk = 2131821077;
    public static final int btn_free_current_edition = 2131821078;
    /**
     * btn_free_sample, btn_free_subscription and btn_free_trial receive 2131821079 to 2131821081.
     * They come after btn_free (2131821076), btn_free_asterisk and btn_free_current_edition,
     * because a shorter name or a lower letter sorts first.
     */
    public static final int btn_free_sample;
    public static final int btn_free_subscription;
    public static final int btn_free_trial;
    public static final int btn_from = 2131821082;
    public static final int btn_get_connected = 2131821083;
    public static final int btn_help = 2131821084;
    public static final int btn_install = 2131821085;
    /**
     * btn_installing is 2131821086, between btn_install (2131821085) and btn_lent (2131821087).
     */
    public static final int btn_installing;
    public static final int btn_lent = 2131821087;
    /**
     * btn_listen_now and btn_loading get 2131821088 and 2131821089; 'i' before 'o' decides their
     * order.
     */
    public static final int btn_listen_now;
    public static final int btn_loading;
    public static final int btn_manage = 2131821090;
    public static final int btn_manage_downloads = 2131821091;
    public static final int btn_more_options = 2131821092;
    /**
     * btn_open is 2131821095, while btn_more_options is 2131821092, so the numbering jumps by
     * three here.
     */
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
    /**
     * btn_processing through btn_readinstore take 2131821105 to 2131821112, apart from the literal
     * btn_product_not_found (2131821106). btn_read_sample precedes btn_readinstore because '_'
     * (0x5f) is lower than 'i' (0x69).
     */
    public static final int btn_processing;
    public static final int btn_product_not_found = 2131821106;
    public static final int btn_purchased;
    public static final int btn_read;
    public static final int btn_read_current_issue;
    public static final int btn_read_deferred_sample;
    public static final int btn_read_sample;
    public static final int btn_readinstore;
    public static final int btn_rented = 2131821113;
    /**
     * From btn_resubscribe to btn_upgrade_subscription, blank finals and the literals btn_retry,
     * btn_save_changes and btn_start_free_trial share 2131821114 to 2131821130 with no hole.
     */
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
    /**
     * bulk_empty_view_message gets 2131821134 and the remaining bulk_ blank finals get 2131821136
     * to 2131821139, with bulk_manage_mark_all keeping its literal 2131821135 between them. Since
     * btn_view_details is 2131821132, 2131821133 is skipped.
     */
    public static final int bulk_empty_view_message;
    public static final int bulk_manage_mark_all = 2131821135;
    public static final int bulk_manage_shelf_count_limit;
    public static final int bulk_manage_shelf_count_limit_mark;
    public static final int bulk_manage_shelf_min_limit;
    public static final int bulk_manage_total_space;
    public static final int butter = 2131821140;
    public static final int button_add_credit_card = 2131821141;
    /**
     * button_cancel and button_cancel_download take 2131821142 and 2131821143, and button_ok and
     * button_queue_for_wifi take 2131821146 and 2131821147. The literal button_change_credit_card
     * sits at 2131821144.
     */
    public static final int button_cancel;
    public static final int button_cancel_download;
    public static final int button_change_credit_card = 2131821144;
    public static final int button_ok;
    public static final int button_queue_for_wifi;
    public static final int button_start_now = 2131821148;
    public static final int button_update = 2131821149;
    /**
     * buy jumps to 2131821151 from button_update's 2131821149, and buy_book follows from the
     * static block at 2131821152.
     */
    public static final int buy = 2131821151;
    public static final int buy_book;
    public static final int buy_lable = 2131821153;
    public static final int buy_now;
    public static final int by_author = 2131821155;
    /**
     * by_author_ ends in an underscore and takes 2131821156, one above by_author (2131821155),
     * because a name that extends another sorts after it.
     */
    public static final int by_author_;
    public static final int cab_selection = 2131821157;
    /**
     * The seven call_notification_ literals run 2131821158 to 2131821164; answer_action precedes
     * answer_video_action because 'a' is lower than 'v'.
     */
    public static final int call_notification_answer_action = 2131821158;
    public static final int call_notification_answer_video_action = 2131821159;
    public static final int call_notification_decline_action = 2131821160;
    public static final int call_notification_hang_up_action = 2131821161;
    public static final int call_notification_incoming_text = 2131821162;
    public static final int call_notification_ongoing_text = 2131821163;
    public static final int call_notification_screening_text = 2131821164;
    /**
     * cancel_button, cancel_create_message, cancel_create_title, cancel_credit_subscription_error
     * and cancel_label take 2131821165 to 2131821169, and cancel_subscription resumes the literals
     * at 2131821170.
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
    /**
     * catalogs_title (2131821175), cc_expired (2131821177) and cc_expires (2131821178) come from
     * the static block, around the literal cc_absent_message (2131821176). "expired" precedes
     * "expires" because 'd' is lower than 's'.
     */
    public static final int catalogs_title;
    public static final int cc_absent_message = 2131821176;
    public static final int cc_expired;
    public static final int cc_expires;
    public static final int cc_page1_title = 2131821179;
    public static final int cc_page2_title = 2131821180;
    public static final int cellular_only_dialog_message = 2131821181;
    public static final int cellular_only_dialog_title = 2131821182;
    /**
     * change_layout gets 2131821183; the next literal,
     * change_position_dialog_chapter_string_format, is 2131821186, so the sequence jumps by three.
     */
    public static final int change_layout;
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
    /**
     * child_fname, 2131821205, sits between checking_connection (2131821204) and child_passcode
     * (2131821206).
     */
    public static final int child_fname;
    public static final int child_passcode = 2131821206;
    /**
     * The two child_profile_not_allowed_to_archive_ fields take 2131821207 and 2131821208, message
     * before title.
     */
    public static final int child_profile_not_allowed_to_archive_message;
    public static final int child_profile_not_allowed_to_archive_title;
    public static final int chip_text = 2131821209;
    public static final int choose_subscription_option = 2131821211;
    /**
     * choose_subscription_option_for is 2131821212, one above choose_subscription_option
     * (2131821211), because it is the longer name.
     */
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
    /**
     * clear_recently_viewed_dialog_msg is 2131821222 and clear_search_description keeps its
     * literal 2131821223. The three clear_shop_ blank finals then take 2131821224 to 2131821226.
     */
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
    /**
     * close gets 2131821234 and comes before close_audiobook (2131821235), since it is a prefix of
     * it.
     */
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
     * columnGap, a camel-case name with literal 2131821257, falls between cnp_remove_bookmark
     * (2131821256) and comic_view_label (2131821259) because "col" sorts before "com".
     */
    public static final int columnGap = 2131821257;
    public static final int comic_view_label = 2131821259;
    /**
     * comics_title takes 2131821260, one above comic_view_label. "comic_" sorts before "comics"
     * because '_' (0x5f) is lower than 's' (0x73).
     */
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
    /**
     * completed and completed_text get 2131821280 and 2131821281, right after the common_
     * literals, which end at 2131821279.
     */
    public static final int completed;
    public static final int completed_text;
    public static final int conf_dialog_check_lable = 2131821282;
    public static final int confirm_passcode = 2131821285;
    /**
     * confirm_subscription is 2131821286, between confirm_passcode (2131821285) and
     * confirm_upgrade (2131821287).
     */
    public static final int confirm_subscription;
    public static final int confirm_upgrade = 2131821287;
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
    /**
     * create_account_help_message is 2131821313. create_new_shelf_title (2131821315) and
     * create_profile_network_msg (2131821319) also come from the static block, each placed between
     * literals.
     */
    public static final int create_account_help_message;
    public static final int create_new_profile = 2131821314;
    public static final int create_new_shelf_title;
    public static final int create_profile_birth = 2131821316;
    public static final int create_profile_gender = 2131821317;
    public static final int create_profile_name = 2131821318;
    public static final int create_profile_network_msg;
    /**
     * credit_available (2131821320) and credit_card_add_successful (2131821322) flank the literal
     * credit_balance at 2131821321.
     */
    public static final int credit_available;
    public static final int credit_balance = 2131821321;
    public static final int credit_card_add_successful;
    public static final int credit_card_almost_done__vendorbn = 2131821323;
    /**
     * Four blank finals take 2131821324 to 2131821327, and credit_purchase_confirm_title continues
     * the literals at 2131821328.
     */
    public static final int credit_card_almost_done_title;
    public static final int credit_card_skip_warning_message__vendorbn;
    public static final int credit_card_skip_warning_title;
    public static final int credit_per_month;
    public static final int credit_purchase_confirm_title = 2131821328;
    /**
     * credit_subscription_details_error and credit_subscription_options_error get 2131821329 and
     * 2131821330. credits_available (2131821331) then follows each credit_ name because 's' (0x73)
     * is higher than '_' (0x5f).
     */
    public static final int credit_subscription_details_error;
    public static final int credit_subscription_options_error;
    public static final int credits_available;
    public static final int css_img_align_center = 2131821332;
    public static final int css_img_maintain_ratio = 2131821333;
    /**
     * cta_reset_password_success gets 2131821334, between the literals 2131821333 and 2131821335.
     */
    public static final int cta_reset_password_success;
    public static final int curate_your_content = 2131821335;
    public static final int current_chapter = 2131821336;
    public static final int currently_reading = 2131821337;
    /**
     * currently_reading_empty_sign_in_subtitle gets 2131821338 and precedes
     * currently_reading_empty_subtitle (2131821339) because 'i' is lower than 'u'.
     */
    public static final int currently_reading_empty_sign_in_subtitle;
    public static final int currently_reading_empty_subtitle = 2131821339;
    public static final int currently_reading_empty_title = 2131821340;
    public static final int currently_reading_let_go = 2131821341;
    public static final int currently_reading_loading = 2131821342;
    public static final int custom_schedule = 2131821343;
    /**
     * The three custom_sort_shelf_banner_ blank finals take 2131821344 to 2131821346: body_epd,
     * then body_lcd, then title.
     */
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
    /**
     * database_corrupted_message, database_corrupted_title, days and default_description take
     * 2131821373 to 2131821376; "dat" precedes "day" because 't' is lower than 'y'.
     */
    public static final int database_corrupted_message;
    public static final int database_corrupted_title;
    public static final int days;
    public static final int default_description;
    public static final int default_filter_type = 2131821377;
    public static final int default_font_family = 2131821378;
    public static final int default_page_numbers = 2131821379;
    /**
     * delete is 2131821381, while default_page_numbers is 2131821379, so 2131821380 is skipped;
     * delete_bookmark follows at 2131821382.
     */
    public static final int delete;
    public static final int delete_bookmark = 2131821382;
    public static final int delete_bookmark_alert_message = 2131821383;
    public static final int delete_bookmark_alert_title = 2131821384;
    public static final int delete_bookmark_message_only = 2131821385;
    /**
     * delete_cloud_item_warning_txt and delete_confirm_message take 2131821386 and 2131821387.
     * After the literal 2131821388, delete_from_account and its _failure and _success variants
     * take 2131821389 to 2131821391.
     */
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
    /**
     * delete_sdcard_sideload_item_message and delete_sideload_item_warning_txt receive 2131821401
     * and 2131821402. Since delete_protected is 2131821399, 2131821400 is skipped.
     */
    public static final int delete_sdcard_sideload_item_message;
    public static final int delete_sideload_item_warning_txt;
    public static final int delete_success = 2131821403;
    public static final int deleting_internal_volume_not_allowed = 2131821404;
    public static final int desc = 2131821405;
    /**
     * details is 2131821406 and device is 2131821409, with the literals details_hms and details_ms
     * between them; device_authentication_error follows at 2131821410.
     */
    public static final int details;
    public static final int details_hms = 2131821407;
    public static final int details_ms = 2131821408;
    public static final int device;
    public static final int device_authentication_error;
    public static final int device_name_avatar = 2131821411;
    public static final int device_name_current = 2131821412;
    public static final int device_name_hummingbird = 2131821413;
    public static final int device_name_ovation = 2131821414;
    /**
     * dfa_dialog_child_msg gets 2131821415, one below dfa_dialog_download_in_parts_button
     * (2131821416).
     */
    public static final int dfa_dialog_child_msg;
    public static final int dfa_dialog_download_in_parts_button = 2131821416;
    public static final int dfa_dialog_download_in_parts_message = 2131821417;
    public static final int dfa_dialog_download_in_parts_title = 2131821418;
    /**
     * The five dfa_dialog_out_of_ blank finals take 2131821419 to 2131821423. "external" sorts
     * before "internal", and within each, "with" comes before "without" because '_' is lower than
     * 'o'.
     */
    public static final int dfa_dialog_out_of_external_space_with_suggestions_msg;
    public static final int dfa_dialog_out_of_external_space_without_suggestions_msg;
    public static final int dfa_dialog_out_of_internal_space_clear_paused_download_msg;
    public static final int dfa_dialog_out_of_internal_space_with_suggestions_msg;
    public static final int dfa_dialog_out_of_internal_space_without_suggestions_msg;
    public static final int dfa_dialog_out_of_space_message = 2131821424;
    /**
     * From dfa_dialog_out_of_space_title to dfa_dialog_select_items_confirm_button, five blank
     * finals take 2131821425 to 2131821429, after the literal dfa_dialog_out_of_space_message at
     * 2131821424.
     */
    public static final int dfa_dialog_out_of_space_title;
    public static final int dfa_dialog_sd_card;
    public static final int dfa_dialog_sd_card_enabled_toast;
    public static final int dfa_dialog_sdcard_not_ready_msg;
    public static final int dfa_dialog_select_items_confirm_button;

// String resource identifiers.
    public static final int dfa_dialog_select_items_manually_button;
    public static final int dfa_dialog_suggest_button;
    /**
     * dialog_ad8241_error_msg and dialog_ad8241_error_title receive 2131821432 and 2131821433,
     * between dfa_dialog_suggest_button and the first dialog_error_ field.
     */
    public static final int dialog_ad8241_error_msg;
    public static final int dialog_ad8241_error_title;
    /**
     * Three groups of dialog_error_ fields share one pattern: six blank finals (button,
     * button_i18n, msg, msg_child_profile, msg_child_profile_i18n, msg_i18n), then a literal
     * title. This gives 2131821434 to 2131821440, 2131821441 to 2131821447 and 2131821448 to
     * 2131821454, and within each group an _i18n name follows the same name without it.
     */
    public static final int dialog_error_ad1308_cc_no_default_button;
    public static final int dialog_error_ad1308_cc_no_default_button_i18n;
    public static final int dialog_error_ad1308_cc_no_default_msg;
    public static final int dialog_error_ad1308_cc_no_default_msg_child_profile;
    public static final int dialog_error_ad1308_cc_no_default_msg_child_profile_i18n;
    public static final int dialog_error_ad1308_cc_no_default_msg_i18n;
    public static final int dialog_error_ad1308_cc_no_default_title = 2131821440;
    public static final int dialog_error_ad1318_cc_default_expired_button;
    public static final int dialog_error_ad1318_cc_default_expired_button_i18n;
    public static final int dialog_error_ad1318_cc_default_expired_msg;
    public static final int dialog_error_ad1318_cc_default_expired_msg_child_profile;
    public static final int dialog_error_ad1318_cc_default_expired_msg_child_profile_i18n;
    public static final int dialog_error_ad1318_cc_default_expired_msg_i18n;
    public static final int dialog_error_ad1318_cc_default_expired_title = 2131821447;
    public static final int dialog_error_ad9999_cc_no_default_button;
    public static final int dialog_error_ad9999_cc_no_default_button_i18n;
    public static final int dialog_error_ad9999_cc_no_default_msg;
    public static final int dialog_error_ad9999_cc_no_default_msg_child_profile;
    public static final int dialog_error_ad9999_cc_no_default_msg_child_profile_i18n;
    public static final int dialog_error_ad9999_cc_no_default_msg_i18n;
    public static final int dialog_error_ad9999_cc_no_default_title = 2131821454;
    public static final int dialog_error_add_button = 2131821455;
    public static final int dialog_error_cc_child_title = 2131821456;
    public static final int dialog_error_clock_warning_message = 2131821457;
    /**
     * Eight blank finals in a row, dialog_error_connect_button to dialog_error_general_title, take
     * 2131821458 to 2131821465.
     */
    public static final int dialog_error_connect_button;
    public static final int dialog_error_connect_msg;
    public static final int dialog_error_connect_title;
    public static final int dialog_error_download_msg;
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
    /**
     * dialog_error_network_msg and dialog_error_network_status_blocked_message get 2131821472 and
     * 2131821473, between dialog_error_network_button (2131821471) and dialog_error_network_title
     * (2131821474).
     */
    public static final int dialog_error_network_msg;
    public static final int dialog_error_network_status_blocked_message;
    public static final int dialog_error_network_title = 2131821474;
    public static final int dialog_error_no_audio_output_msg = 2131821475;
    public static final int dialog_error_no_audio_output_pos_btn = 2131821476;
    public static final int dialog_error_no_audio_output_title = 2131821477;
    /**
     * The two blank finals here take 2131821478 and 2131821479, after
     * dialog_error_no_audio_output_title (2131821477).
     */
    public static final int dialog_error_nook_cloud_network_msg;
    public static final int dialog_error_nook_cloud_network_title;
    public static final int dialog_error_profile_msg = 2131821480;
    public static final int dialog_error_profile_title = 2131821481;
    /**
     * dialog_error_purchase_declined_msg gets 2131821482, one below its literal title at
     * 2131821483.
     */
    public static final int dialog_error_purchase_declined_msg;
    public static final int dialog_error_purchase_declined_title = 2131821483;
    public static final int dialog_error_unsupported_message = 2131821484;
    public static final int dialog_error_unsupported_title = 2131821485;
    public static final int dialog_error_webview_not_found_message = 2131821486;
    public static final int dialog_error_webview_not_found_title = 2131821487;
    /**
     * dialog_shop_error_webview_not_found_message and its _title get 2131821488 and 2131821489,
     * and the next literal, dictionary_activity_not_found_toast, jumps to 2131821492.
     */
    public static final int dialog_shop_error_webview_not_found_message;
    public static final int dialog_shop_error_webview_not_found_title;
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
    /**
     * disable_when_brightness_off gets 2131821520, right before disbale (2131821521), a name used
     * exactly as spelled; "disa" sorts before "disb".
     */
    public static final int disable_when_brightness_off;
    public static final int disbale = 2131821521;
    /**
     * The three discount_price_with_ blank finals take 2131821522 to 2131821524; "credit" sorts
     * before "percentage", and the longer percentage name follows the shorter one.
     */
    public static final int discount_price_with_credit;
    public static final int discount_price_with_percentage;
    public static final int discount_price_with_percentage_purchase_dsabled;
    public static final int discussions_checkbox = 2131821525;
    /**
     * dismiss gets 2131821526, directly below the literal dismiss_button (2131821527).
     */
    public static final int dismiss;
    public static final int dismiss_button = 2131821527;
    public static final int divider_line_string = 2131821528;
    /**
     * Ten of the eleven dl_ fields are blank finals spread over 2131821529 to 2131821539, with the
     * literal dl_menu_item_import (2131821534) between dl_menu_item_delete_all and
     * dl_menu_item_sort_az.
     */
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
    /**
     * docs_title, the two does_not_support_purchased fields and done_msg take 2131821542 to
     * 2131821545, and done_text keeps its literal 2131821546.
     */
    public static final int docs_title;
    public static final int does_not_support_purchased;
    public static final int does_not_support_purchased_nook;
    public static final int done_msg;
    public static final int done_text = 2131821546;
    /**
     * dont_allow (2131821547) precedes double_ (2131821548), whose trailing underscore is part of
     * its name; "don" sorts before "dou".
     */
    public static final int dont_allow;
    public static final int double_ = 2131821548;
    /**
     * downgrade_subscription_message and the four download_ blank finals up to
     * download_event_error_message take 2131821549 to 2131821553.
     * download_event_playback_ready_message is the literal 2131821554, and
     * download_event_removed_message returns to the static block at 2131821555.
     */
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
    /**
     * download_over_cellular_message, download_over_cellular_title and download_part receive
     * 2131821561 to 2131821563, ending below the literal 2131821564.
     */
    public static final int download_over_cellular_message;
    public static final int download_over_cellular_title;
    public static final int download_part;
    public static final int download_remaining_chapters_msg = 2131821564;
    /**
     * download_settings_header through download_unknown_title take 2131821565 to 2131821569, five
     * in a row, and downloaded continues as a literal at 2131821570.
     */
    public static final int download_settings_header;
    public static final int download_to_internal_storage;
    public static final int download_to_sd_card;
    public static final int download_to_storage;
    public static final int download_unknown_title;
    public static final int downloaded = 2131821570;
    public static final int downloading = 2131821571;
    /**
     * downloading_percent_label gets 2131821572, one above the literal downloading, which it
     * extends.
     */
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
    public static final int error_activation_failed = 2131821691;
    public static final int error_bad_reference_media = 2131821693;
    public static final int error_book_limited_to_single_device = 2131821694;
    public static final int error_bookmark_parse_error = 2131821695;
    public static final int error_bookmark_parse_title = 2131821696;
    public static final int error_cannot_open_book = 2131821697;
    public static final int error_conn_message;
    public static final int error_content_not_supported = 2131821699;
    public static final int error_corrupt_font = 2131821700;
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
    public static final int error_invalid_ean = 2131821725;
    public static final int error_invalid_information = 2131821726;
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
    public static final int error_no_results_found = 2131821748;
    public static final int error_not_authenticated;
    public static final int error_null_product = 2131821752;
    public static final int error_on_chapter_message = 2131821753;
    public static final int error_open_book_title = 2131821754;
    public static final int error_qr_not_enoughspace = 2131821757;
    public static final int error_qr_null_download_params = 2131821758;
    public static final int error_redownload_book = 2131821759;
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
    public static final int facebook_app_id_bnereader = 2131821806;
    public static final int facebook_app_id_nookapp = 2131821807;
    public static final int facebook_login = 2131821808;
    public static final int facebook_logout = 2131821809;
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
    public static final int fb_login_protocol_scheme = 2131821820;
    public static final int fcm_fallback_notification_channel_label = 2131821821;
    public static final int feedback_category_problems_data_download_time;
    public static final int feedback_category_problems_data_ean;
    public static final int feedback_category_problems_data_fileVersion;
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
    public static final int feedback_no_key_found = 2131821854;
    public static final int feedback_no_license_file_to_generate_drm_key = 2131821855;
    public static final int ff = 2131821856;
    public static final int field_error_cc_expiration_date;
    public static final int field_error_cc_first_name;
    public static final int field_error_cc_last_name;
    public static final int field_error_cc_number;
    public static final int field_error_ccba_address1;
    public static final int field_error_ccba_city;
    public static final int field_error_ccba_zip;
    public static final int field_error_create_first_name;

// String resource identifiers, mostly for form fields, fonts, highlights, library and
// shelf screens, and legal text.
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
	
	
	
	
	public static final int field_hint_cc_first_name = 2131821875;
	public static final int field_hint_cc_last_name = 2131821876;
	public static final int field_hint_cc_number = 2131821877;
	public static final int field_hint_ccba_address1 = 2131821878;
	public static final int field_hint_ccba_address2 = 2131821879;
	public static final int field_hint_ccba_city = 2131821880;
	public static final int field_hint_ccba_zip_code_ca;
	public static final int field_hint_ccba_zip_code_us;
	
	
	public static final int field_hint_create_first_name = 2131821883;
	public static final int field_hint_create_last_name = 2131821884;
	public static final int field_hint_create_password = 2131821885;
	public static final int field_hint_create_password_confirm = 2131821886;
	public static final int field_hint_create_username = 2131821887;
	public static final int field_hint_gift_card_number = 2131821888;
	public static final int field_hint_gift_card_pin = 2131821889;
	
	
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
	
	public static final int fontSize = 2131821905;
	
	
	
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
	
	
	
	public static final int font_test_string_lato = 2131821918;
	public static final int font_test_string_lato_black = 2131821919;
	public static final int font_test_string_lato_bold = 2131821920;
	
	public static final int font_test_string_mundo_sans = 2131821921;
	public static final int font_test_string_mundo_sans_bold = 2131821922;
	public static final int font_test_string_mundo_sans_book = 2131821923;
	
	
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
	
	public static final int membership_rewards_ok = 2131822303;
	public static final int membership_rewards_title = 2131822304;
	public static final int membership_terms_and_condition_footnote;
	public static final int menu_archive_settings = 2131822306;
	public static final int menu_assign_to_more;
	public static final int menu_assign_to_profile;
	public static final int menu_barcode_scan = 2131822309;
	
	public static final int menu_clear = 2131822311;
	public static final int menu_delete = 2131822312;
	public static final int menu_deselect_all = 2131822313;
	
	public static final int menu_edit = 2131822315;
	
	
	public static final int menu_manage_archive = 2131822318;
	

	public static final int menu_mo_next = 0x7f1106f6;
	public static final int menu_mo_pause = 0x7f1106f7;
	public static final int menu_mo_play = 0x7f1106f8;
	public static final int menu_mo_previous = 0x7f1106f9;
	public static final int menu_select_all = 0x7f110700;
	public static final int menu_settings_title = 0x7f110701;
	public static final int menu_speak = 0x7f110702;
	public static final int menu_two_page_mode = 0x7f110703;
	public static final int message_confirm_note_removal = 0x7f110708;
	public static final int message_highlight_clipboarded = 0x7f110709;
	public static final int message_no_internet_connection = 0x7f11070a;
	public static final int metadata = 0x7f11070d;
	public static final int metadata_authors = 0x7f11070e;
	public static final int metadata_copyright_owner = 0x7f11070f;
	public static final int metadata_full_title = 0x7f110710;
	public static final int metadata_isbn = 0x7f110711;
	public static final int metadata_language = 0x7f110712;
	public static final int metadata_modification_date = 0x7f110713;
	public static final int metadata_package_id = 0x7f110714;
	public static final int metadata_source = 0x7f110715;
	public static final int metadata_subjects = 0x7f110716;
	public static final int metadata_subtitle = 0x7f110717;
	public static final int metadata_title = 0x7f110718;
	public static final int missing_details_desc = 0x7f110719;
	public static final int missing_details_title = 0x7f11071a;
	public static final int mocha = 0x7f11071b;
	public static final int more = 0x7f11071f;
	public static final int more_choices_share_txt = 0x7f110720;
	public static final int move_content_default_title = 0x7f110723;
	public static final int move_error_dialog = 0x7f110729;
	public static final int move_error_internal = 0x7f11072a;
	public static final int move_error_internal_bulk = 0x7f11072b;
	public static final int move_error_sd_card = 0x7f11072c;
	public static final int move_error_sd_card_bulk = 0x7f11072d;
	public static final int move_manage_storage_btn = 0x7f11072f;
	public static final int movies_title = 0x7f110735;
	public static final int msg = 0x7f11073b;
	public static final int msg_annotation_from_lower_version = 0x7f11073d;
	public static final int msg_annotation_migration_failed_from_higher_version = 0x7f11073e;
	public static final int msg_annotation_migration_failed_from_lower_version = 0x7f11073f;
	public static final int msg_bookmark_from_lower_version = 0x7f110741;
	public static final int msg_bookmark_migration_failed_from_higher_version = 0x7f110742;
	public static final int msg_bookmark_migration_failed_from_lower_version = 0x7f110743;
	public static final int msg_delete = 0x7f110746;
	public static final int msg_download_error = 0x7f110747;
	public static final int msg_install_error = 0x7f110748;
	public static final int msg_is_read = 0x7f11074a;
	public static final int msg_is_unread = 0x7f11074b;
	public static final int msg_lrp_from_higher_version = 0x7f11074c;
	public static final int msg_lrp_from_lower_version = 0x7f11074d;
	public static final int msg_no_network_for_redownload = 0x7f11074e;
	public static final int mtrl_badge_numberless_content_description = 0x7f110751;
	public static final int mtrl_chip_close_icon_content_description = 0x7f110752;
	public static final int mtrl_exceed_max_badge_number_content_description = 0x7f110753;
	public static final int mtrl_exceed_max_badge_number_suffix = 0x7f110754;
	public static final int mtrl_picker_a11y_next_month = 0x7f110755;
	public static final int mtrl_picker_a11y_prev_month = 0x7f110756;
	public static final int mtrl_picker_announce_current_selection = 0x7f110757;
	public static final int mtrl_picker_cancel = 0x7f110758;
	public static final int mtrl_picker_confirm = 0x7f110759;
	public static final int mtrl_picker_date_header_selected = 0x7f11075a;
	public static final int mtrl_picker_date_header_title = 0x7f11075b;
	public static final int mtrl_picker_date_header_unselected = 0x7f11075c;
	public static final int mtrl_picker_day_of_week_column_header = 0x7f11075d;
	public static final int mtrl_picker_invalid_format = 0x7f11075e;
	public static final int mtrl_picker_invalid_format_example = 0x7f11075f;
	public static final int mtrl_picker_invalid_format_use = 0x7f110760;
	public static final int mtrl_picker_invalid_range = 0x7f110761;
	public static final int mtrl_picker_navigate_to_year_description = 0x7f110762;
	public static final int mtrl_picker_out_of_range = 0x7f110763;
	public static final int mtrl_picker_range_header_only_end_selected = 0x7f110764;
	public static final int mtrl_picker_range_header_only_start_selected = 0x7f110765;
	public static final int mtrl_picker_range_header_selected = 0x7f110766;
	public static final int mtrl_picker_range_header_title = 0x7f110767;
	public static final int mtrl_picker_range_header_unselected = 0x7f110768;
	public static final int mtrl_picker_save = 0x7f110769;
	public static final int mtrl_picker_text_input_date_hint = 0x7f11076a;
	public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f11076b;
	public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f11076c;
	public static final int mtrl_picker_text_input_day_abbr = 0x7f11076d;
	public static final int mtrl_picker_text_input_month_abbr = 0x7f11076e;
	public static final int mtrl_picker_text_input_year_abbr = 0x7f11076f;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f110770;
	public static final int mtrl_picker_toggle_to_day_selection = 0x7f110771;
	public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f110772;
	public static final int mtrl_picker_toggle_to_year_selection = 0x7f110773;
	public static final int mtrl_timepicker_confirm = 0x7f110774;
	public static final int my_shelves_add_to_new_shelf = 0x7f110776;
	public static final int my_shelves_create_new_shelf_message = 0x7f110778;
	public static final int narrated_by = 0x7f11077f;
	public static final int narrator_label = 0x7f110780;
	public static final int need_inspiration;
	public static final int new_password_description = 0x7f110786;
	public static final int newspaper_css = 0x7f110787;
	public static final int newspaper_date = 0x7f110788;
	public static final int next_article = 0x7f11078b;
	public static final int next_chapter_not_downloaded = 0x7f11078c;
	public static final int night = 0x7f11078d;
	public static final int night_mode = 0x7f11078e;
	public static final int no_audio_output_connected_error = 0x7f110792;
	public static final int no_internet_error = 0x7f110793;
	public static final int no_match_found = 0x7f110794;
	public static final int no_message_selected = 0x7f110795;
	public static final int no_messages = 0x7f110796;
	public static final int no_more_matches_found = 0x7f110797;
	public static final int no_network = 0x7f110798;
	public static final int no_thanks = 0x7f11079c;
	public static final int nook_app_feedback_book_problems;
	public static final int nook_app_feedback_bugs;
	public static final int nook_app_feedback_questions;
	public static final int nook_app_feedback_series_problems;
	public static final int nook_app_feedback_suggestions;
	public static final int nook_app_feedback_summary_book_problems = 0x7f1107a2;
	public static final int nook_app_feedback_summary_bugs = 0x7f1107a3;
	public static final int nook_app_feedback_summary_questions = 0x7f1107a4;
	public static final int nook_app_feedback_summary_series_problems = 0x7f1107a5;
	public static final int nook_app_feedback_summary_suggestions = 0x7f1107a6;
	public static final int nook_app_send_email = 0x7f1107a8;
	public static final int nook_bookstore = 0x7f1107a9;
	public static final int nook_globalnav_title_item_app_account = 0x7f1107aa;
	public static final int nook_globalnav_title_item_app_settings = 0x7f1107ab;
	public static final int nook_globalnav_title_item_app_settings_new = 0x7f1107ac;
	public static final int nook_globalnav_title_item_homehub_discovery = 0x7f1107ad;
	public static final int nook_globalnav_title_item_homehub_home = 0x7f1107ae;
	public static final int nook_globalnav_title_item_library = 0x7f1107af;
	public static final int nook_globalnav_title_item_messages = 0x7f1107b0;
	public static final int nook_globalnav_title_item_quickreads = 0x7f1107b1;
	public static final int nook_globalnav_title_item_reader_currentlyreading = 0x7f1107b2;
	public static final int nook_globalnav_title_item_search = 0x7f1107b3;
	public static final int nook_globalnav_title_item_sign_in = 0x7f1107b4;
	public static final int nook_library_widget_settings_title = 0x7f1107b7;
	public static final int nook_preference_feedback_bugs = 0x7f1107b9;
	public static final int nookapp_encoded_signature_hash = 0x7f1107be;
	public static final int normal = 0x7f1107c0;
	public static final int not_connected_text = 0x7f1107c1;
	public static final int not_connected_text_help = 0x7f1107c2;
	public static final int not_downloaded = 0x7f1107c3;
	public static final int not_now = 0x7f1107c5;
	public static final int not_set = 0x7f1107c6;
	public static final int note_dialog_delete_lable = 0x7f1107c7;
	public static final int note_dialog_edit_lable = 0x7f1107c8;
	public static final int note_dialog_header_lable_addnote = 0x7f1107c9;
	public static final int note_dialog_header_lable_editnote = 0x7f1107ca;
	public static final int note_dialog_header_lable_viewnote = 0x7f1107cb;
	public static final int note_dialog_hint = 0x7f1107cc;
	public static final int note_dialog_view_note_lable = 0x7f1107cd;
	public static final int note_icon_content_description = 0x7f1107ce;
	public static final int note_title = 0x7f1107cf;
	public static final int note_title_new = 0x7f1107d0;
	public static final int notes = 0x7f1107d1;
	public static final int notes_exported_success = 0x7f1107d2;
	public static final int notification_almost_finished = 0x7f1107d3;
	public static final int notification_keep_listening = 0x7f1107d4;
	public static final int notification_title = 0x7f1107d6;
	public static final int notifications = 0x7f1107d7;
	public static final int now_get_out_there = 0x7f1107d8;
	public static final int of = 0x7f1107d9;
	public static final int off = 0x7f1107da;
	public static final int okay = 0x7f1107dc;
	public static final int on = 0x7f1107e1;
	public static final int open_closing_db_not_allowed = 0x7f1107e7;
	public static final int open_the_app = 0x7f1107e8;
	public static final int opening_book = 0x7f1107e9;
	public static final int opt_in = 0x7f1107ea;
	public static final int option_manage_profiles_item = 0x7f1107eb;
	public static final int option_manage_storage = 0x7f1107ed;
	public static final int option_manage_view_archive = 0x7f1107ee;
	public static final int option_search = 0x7f1107ef;
	public static final int orientation_description = 0x7f1107f3;
	public static final int orientation_dialog = 0x7f1107f4;
	public static final int over_handle_item_max_number_message;
	public static final int overflow_strkey = 0x7f1107fd;
	public static final int page = 0x7f1107fe;
	public static final int page_list = 0x7f1107ff;
	public static final int page_num_prefix = 0x7f110800;
	public static final int page_number_label = 0x7f110801;
	public static final int page_number_label_for_different_page_name_and_number = 0x7f110802;
	public static final int page_number_label_for_different_page_name_and_number_for_pdf = 0x7f110803;
	public static final int page_number_label_for_same_page_name_and_number = 0x7f110804;
	public static final int page_number_label_for_same_page_name_and_number_for_pdf = 0x7f110805;
	public static final int page_numbers = 0x7f110806;
	public static final int page_of = 0x7f110807;
	public static final int page_turn_pref = 0x7f110808;
	public static final int page_view = 0x7f110809;
	public static final int page_view_description = 0x7f11080a;
	public static final int page_x_of_y = 0x7f11080b;
	public static final int pageturn_animation_lable = 0x7f11080c;
	public static final int pageturn_animation_time = 0x7f11080d;
	public static final int part_download_in_progress = 0x7f11080e;
	public static final int part_download_no_network = 0x7f11080f;
	public static final int passcode_bullet = 0x7f110810;
	public static final int passcode_error = 0x7f110811;
	public static final int passcode_key = 0x7f110812;
	public static final int passcode_to_prevent_your_children = 0x7f110813;
	public static final int passcode_validation_error = 0x7f110814;
	public static final int password_format_text = 0x7f110818;
	public static final int password_hint = 0x7f110819;
	public static final int password_toggle_content_description = 0x7f11081d;
	public static final int path_password_eye = 0x7f110821;
	public static final int path_password_eye_mask_strike_through = 0x7f110822;
	public static final int path_password_eye_mask_visible = 0x7f110823;
	public static final int path_password_strike_through = 0x7f110824;
	public static final int pause_button_content_dsc = 0x7f110825;
	public static final int pause_downloading = 0x7f110826;
	public static final int pause_podcast_msg = 0x7f110828;
	public static final int pause_podcast_neg_button = 0x7f110829;
	public static final int pause_podcast_pos_button = 0x7f11082a;
	public static final int pause_podcast_title = 0x7f11082b;
	public static final int pd_more = 0x7f110843;
	public static final int pd_no_more_like_this = 0x7f110846;
	public static final int pd_not_available = 0x7f110847;
	public static final int pd_overview_title = 0x7f11084a;
	public static final int pd_rate_text = 0x7f110859;
	public static final int pd_tab_overview = 0x7f11085e;
	public static final int pd_voting_title = 0x7f110861;
	public static final int pdf_page_info = 0x7f110862;
	public static final int pdf_scrubber_page_num_string = 0x7f110863;
	public static final int pdp_audiobook_label = 0x7f110864;
	public static final int pdp_ebook_label = 0x7f110867;
	public static final int percent_complete_message = 0x7f11086a;
	public static final int permission_denied = 0x7f110871;
	public static final int picker_subtitle = 0x7f110872;
	public static final int picker_title = 0x7f110873;
	public static final int places_checkbox = 0x7f110874;
	public static final int play;
	public static final int play_button_content_dsc = 0x7f110876;
	public static final int play_by_search_error = 0x7f110877;
	public static final int playback_presets = 0x7f11087b;
	public static final int playback_speed = 0x7f11087c;
	public static final int player_close_dialog_checkbox = 0x7f11087d;
	public static final int player_close_dialog_content = 0x7f11087e;
	public static final int player_close_dialog_title = 0x7f11087f;
	public static final int podcast_generic_error_button = 0x7f110880;
	public static final int podcast_generic_error_msg = 0x7f110881;
	public static final int podcast_title = 0x7f110883;
	public static final int podcast_ya_title = 0x7f110884;
	public static final int post_msg = 0x7f110886;
	public static final int pottermore_buy_dialog_msg = 0x7f110888;
	public static final int pottermore_buy_dialog_positive_btn = 0x7f110889;
	public static final int pottermore_buy_dialog_title = 0x7f11088a;
	public static final int power_saving_mode_message = 0x7f11088c;
	public static final int pref_animation_title = 0x7f11088e;
	public static final int pref_archive_stack_mode_summary = 0x7f110890;
	public static final int pref_category_title_general = 0x7f110892;
	public static final int pref_drp_animation_title = 0x7f110893;
	public static final int pref_epub_animation_title = 0x7f110894;
	public static final int pref_key_dark_mode = 0x7f11089a;
	public static final int pref_lib_classic_grid = 0x7f11089e;
	public static final int pref_lib_classic_grid_summary = 0x7f11089f;
	public static final int pref_orientation_title = 0x7f1108a6;
	public static final int pref_other_title = 0x7f1108a7;
	public static final int pref_show_annotated_items_only = 0x7f1108ac;
	public static final int pref_show_epub_downloads = 0x7f1108b4;
	public static final int pref_show_epub_downloads_desc = 0x7f1108b5;
	public static final int pref_show_error_dialog_msg_epub = 0x7f1108b6;
	
	public static final int menu_manage_change_name;
	public static final int menu_manage_change_profile_avatar;
	public static final int menu_manage_delete_profiles;
	public static final int menu_manage_manage_content;
	public static final int menu_manage_parental_controls;
	public static final int menu_manage_usage_statistics;
	public static final int menu_mark_as_more;
	public static final int menu_validate_license;
	public static final int menu_view_annotations;
	public static final int menu_view_details;
	public static final int menu_view_more;
	public static final int message_tab_permission_denied_msg;
	public static final int message_tab_permission_denied_title;
	public static final int monthly_subscription_price_msg;
	public static final int monthly_subscription_price_plus_tax_msg;
	public static final int monthly_subscription_tag;
	public static final int move_chapter_progress_calculating_message;
	public static final int move_chapter_progress_message;
	public static final int move_content_error_msg;
	public static final int move_content_error_title;
	public static final int move_content_progress_calculating_message;
	public static final int move_content_progress_message;
	public static final int move_content_stopping_message;
	public static final int move_from_sd_card;
	public static final int move_to_archive_dialog_message;
	public static final int move_to_archive_dialog_title;
	public static final int move_to_library_dialog_message;
	public static final int move_to_library_dialog_title;
	public static final int move_to_sd_card;
	public static final int moving_audiobook_to_internal;
	public static final int moving_audiobook_to_sdcard;
	public static final int moving_contents_to_internal;
	public static final int moving_contents_to_sdcard;
	public static final int mp_title;
	public static final int msg_annotation_from_higher_version;
	public static final int msg_bookmark_from_higher_version;
	public static final int msg_child_download_error;
	public static final int msg_child_download_error_access_reads_disabled;
	public static final int msg_install_failed;
	public static final int msg_redo_full_sync;
	public static final int msg_nook_pending_ota;
	public static final int my_shelves_create_new_shelf;
	public static final int my_shelves_manage_content;
	public static final int my_shelves_remove_shelf;
	public static final int my_shelves_rename_shelf;
	public static final int my_shelves_title;
	public static final int my_wishlist;
	public static final int need_help_title;
	public static final int network_creation_error_msg;
	public static final int network_creation_title;
	public static final int network_error_msg;
	public static final int newspapers_title;
	public static final int next;
	public static final int night_mode_description;
	public static final int night_mode_disable;
	public static final int no;
	public static final int no_network_connected_error_msg;
	public static final int no_result_found;
	public static final int no_synopsis_available;
	public static final int nook_app_feedback_title;
	public static final int nook_is_the_digital_reading_service;
	public static final int nook_library;
	public static final int nook_preference_feedback_book_problems;
	public static final int nook_preference_feedback_questions;
	public static final int nook_preference_feedback_suggestions;
	public static final int nook_search_hint;
	public static final int nook_support_profiles;
	public static final int not_enough_storage;
	public static final int ok;
	public static final int one_credit;
	public static final int one_credit_per_month;
	public static final int oobe_language_text;
	public static final int option_manage_progress;
	public static final int option_view_choice_grid;
	public static final int option_view_choice_list;
	public static final int option_view_desc;
	public static final int ota_available_message;
	public static final int ota_check_message;
	public static final int ota_downloading_message;
	public static final int ota_error_message;
	public static final int ota_no_available_update_message;
	public static final int password_enter_instructions;
	public static final int password_error_processing_message;
	public static final int password_forgot_question_direction;
	public static final int password_invalid_message;
	public static final int password_note_hint;
	public static final int password_note_hint2;
	public static final int password_updated;
	public static final int password_updated_success;
	public static final int password_wifi_not_connected;
	public static final int pause_percent_label;
	public static final int pay_monthly;
	public static final int payment;
	public static final int pd_author_subtitle;
	public static final int pd_be_the_first_to_review;
	public static final int pd_catalog_cataloger;
	public static final int pd_catalog_current_edition;
	public static final int pd_catalog_explanation_text;
	public static final int pd_catalog_price_free;
	public static final int pd_collapse_icon;
	public static final int pd_customer_reviews_title;
	public static final int pd_customer_self_review;
	public static final int pd_download_restriction;
	public static final int pd_download_restriction_invalid_purhase;
	public static final int pd_edition_type;
	public static final int pd_editorial_reviews_title;
	public static final int pd_expand_icon;
	public static final int pd_external_download;
	public static final int pd_external_downloaded;
	public static final int pd_file_size;
	public static final int pd_isbn;
	public static final int pd_lend_days_remaining;
	public static final int pd_lending_disable_description;
	public static final int pd_lent_to_text;
	public static final int pd_no_editorial_reviews;
	public static final int pd_no_external_download;
	public static final int pd_overview_collapse;
	public static final int pd_overview_expand;
	public static final int pd_page_count;
	public static final int pd_periodical_annual_subscription_price;
	public static final int pd_periodical_cover_date;
	public static final int pd_periodical_current_issue;
	public static final int pd_periodical_current_issue_price;
	public static final int pd_periodical_delivered;
	public static final int pd_periodical_free_trial_subscription;
	public static final int pd_periodical_monthly_subscription_price;
	public static final int pd_periodical_monthly_subscription_price_simple;
	public static final int pd_preorder_free_text;
	public static final int pd_preorder_purchased_text;
	public static final int pd_preorder_text;
	public static final int pd_pubdate_text;
	public static final int pd_publisher_text;
	public static final int pd_related_title_more_by;
	public static final int pd_related_title_more_in_series;
	public static final int pd_runtime;
	public static final int pd_sideload_empty_synopsis;
	public static final int pd_talkback_section_heading;
	public static final int pd_talkback_stars_content_description;
	public static final int pdp_disabled_purchase;
	public static final int pdp_disabled_purchase_no_price;
	public static final int pdp_narrator_name;
	public static final int per_credit;
	public static final int perm_entitle_kf_apps;
	public static final int perm_entitle_kf_reads;
	public static final int perm_library_my_files;
	public static final int perm_shop_browse;
	public static final int perm_shop_protect;
	public static final int perm_subtitle;
	public static final int podcast_generic_error_title;
	public static final int popular_search;
	public static final int posting_wait;
	public static final int power_consumer;
	public static final int pref_additional_filters;
	public static final int pref_archive_stack_mode;
	public static final int pref_author_stack_mode;
	public static final int pref_feedback_book_problems;
	public static final int pref_feedback_bugs;
	public static final int pref_feedback_questions;
	public static final int pref_feedback_series_problems;
	public static final int pref_feedback_suggestions;
	public static final int pref_key_dark_mode_always_off;
	public static final int pref_key_dark_mode_always_on;
	public static final int pref_key_dark_mode_use_device_setting;
	public static final int pref_lib_no_stack_by_author_summary;
	public static final int pref_lib_no_stack_mode_summary;
	public static final int pref_lib_stack_by_author;
	public static final int pref_lib_stack_by_author_summary;
	public static final int pref_lib_stack_mode;
	public static final int pref_lib_stack_mode_summary;
	public static final int pref_series_stack_mode;
	public static final int pref_shelf_no_stack_mode_summary;
	public static final int pref_shelf_stack_mode;
	public static final int pref_shelf_stack_mode_summary;
	public static final int pref_show_annotated_items_only_summary;
	public static final int pref_show_both_annotated_clean_items_summary;
	public static final int pref_show_both_downloaded_undownload_items_only_summary;
	public static final int pref_show_both_read_unread_items_only_summary;
	public static final int pref_show_donwloads;
	public static final int pref_show_downloaded_items_only;
	public static final int pref_show_downloaded_items_only_summary;

	public static final int pref_show_error_dialog_msg_epub_and_pdf = 2131822775;
	public static final int pref_show_error_dialog_msg_pdf = 2131822776;
	public static final int pref_show_items_in_shelves = 2131822777;
	public static final int pref_show_items_in_shelves_summary;
	public static final int pref_show_no_items_in_shelves_summary;
	public static final int pref_show_no_samples_only_summary;
	public static final int pref_show_no_unsupported_summary;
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
	public static final int settings_title_2_page_mode = 2131823208;
	public static final int settings_title_2_page_mode_always = 2131823209;
	public static final int settings_title_2_page_mode_auto = 2131823210;
	public static final int settings_title_2_page_mode_never = 2131823211;
	public static final int settings_title_accessibility = 2131823212;
	public static final int settings_title_animate_curl_page_turns = 2131823213;
	public static final int settings_title_animate_none_page_turns = 2131823214;
	public static final int settings_title_animate_slide_page_turns = 2131823215;
	public static final int settings_title_dark_mode;
	public static final int settings_title_manage_credit_card;

// Resource identifier constants for app text, from the settings titles through the zxing messages.

    public static final int settings_title_manage_gift_card = 2131823218;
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
    public static final int webview_upgrade_dialog_message = 2131823617;
    public static final int webview_upgrade_dialog_title = 2131823618;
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
    public static final int zoom_view_label = 2131823662;
    public static final int zoom_view_letterbox_pref = 2131823663;
    public static final int zoom_view_letterbox_pref_key = 2131823664;
    public static final int zoom_view_letterbox_pref_summary = 2131823665;
    public static final int zoom_view_mode_pref = 2131823666;
    public static final int zoom_view_tip = 2131823667;
    public static final int zxing_app_name = 2131823668;
    public static final int zxing_button_ok = 2131823669;
    public static final int zxing_msg_camera_framework_bug = 2131823670;
    public static final int zxing_msg_default_status = 2131823671;

// Integer identifiers of the app's string resources.

    public static final int notification_permission_desc;
    static {
        a_boy = 2131820546;
        a_girl = 2131820548;
        ab_add_btn = 2131820549;
        ab_move_btn = 2131820550;
        ab_remove_btn = 2131820551;
        ab_subscription_cancel_status = 2131820552;
        accept = 2131820580;
        access_read_restricted_message = 2131820581;
        access_read_restricted_title = 2131820582;
        accessibility_go_to_library = 2131820603;
        account_account_title = 2131820632;
        account_profile_name = 2131820639;
        account_settings_title = 2131820642;
        action_delete = 2131820659;
        action_download_book = 2131820662;
        action_download_part = 2131820663;
        action_enable_sideloading = 2131820665;
        action_not_allowed = 2131820679;
        action_remove_download = 2131820680;
        action_unarchive_book = 2131820689;
        active_print_subscribers_link = 2131820692;
        add = 2131820697;
        add_adult_profile = 2131820699;
        add_child_profile = 2131820704;
        add_gift_card = 2131820705;
        add_new_profile = 2131820706;
        add_to_shelf_failure = 2131820715;
        adoptive_storage_not_eligible = 2131820743;
        age = 2131820745;
        age_privacy = 2131820746;
        age_titleF = 2131820747;
        age_titleM = 2131820748;
        age_titleN = 2131820749;
        agree_kids_terms_and_privacy = 2131820750;
        all_items_by_most_recent = 2131820751;
        all_title = 2131820753;
        allow = 2131820754;
        allow_access = 2131820755;
        allow_cellular_auto_download_summary = 2131820756;
        annotation_not_viewable_msg = 2131820764;
        annotation_not_viewable_title = 2131820765;
        annotation_search_results_match = 2131820766;
        annual_subscription_price_msg = 2131820767;
        annual_subscription_price_plus_tax_msg = 2131820768;
        annual_subscription_tag = 2131820769;
        app_ages_field = 2131820771;
        app_browse_pane_title = 2131820772;
        app_developer_field = 2131820773;
        app_developer_heading = 2131820774;
        app_label_account = 2131820775;
        app_label_audiobooks = 2131820776;
        app_label_bookstore = 2131820777;
        app_label_library = 2131820782;
        app_label_nook = 2131820783;
        app_label_nook_search = 2131820792;
        app_label_readouts = 2131820796;
        app_label_shop = 2131820798;
        app_release_date_field = 2131820802;
        app_settings = 2131820803;
        app_version_field = 2131820804;
        apps_check_for_updates_failed = 2131820810;
        archive = 2131820812;
        archive_item_title = 2131820814;
        archive_item_warning_message = 2131820815;
        archived_title = 2131820817;
        assign_shelf_title = 2131820824;
        assign_to_profile_success = 2131820826;
        assign_to_shelf = 2131820827;
        assigned_to_shelf_success = 2131820828;
        audibook_listening = 2131820829;
        audiobook_1_credit_explanation = 2131820832;
        audiobook_1_credit_title = 2131820833;
        audiobook_2_credit_explanation = 2131820834;
        audiobook_2_credit_title = 2131820835;
        audiobook_cancel_credits_expire = 2131820838;
        audiobook_cancel_header = 2131820839;
        audiobook_cancel_results_dialog = 2131820840;
        audiobook_cancel_results_title = 2131820841;
        audiobook_change_results_dialog = 2131820845;
        audiobook_change_results_title = 2131820847;
        audiobook_change_subscription_header = 2131820849;
        audiobook_choosing_to_cancel = 2131820850;
        audiobook_confirm_body = 2131820852;
        audiobook_confirm_footnote = 2131820853;
        audiobook_credit_for_per_price_v1 = 2131820857;
        audiobook_credit_for_price_tax_v1 = 2131820860;
        audiobook_credit_for_price_tax_v2 = 2131820861;
        audiobook_credit_per_month = 2131820862;
        audiobook_credit_per_monthly = 2131820863;
        audiobook_credit_summary_all_credit = 2131820865;
        audiobook_credit_summary_available = 2131820866;
        audiobook_credit_summary_expired = 2131820871;
        audiobook_credit_summary_item_author = 2131820874;
        audiobook_credit_summary_item_credit_info = 2131820875;
        audiobook_credit_summary_item_narrator = 2131820876;
        audiobook_credit_summary_item_purchased_date = 2131820877;
        audiobook_credit_summary_used = 2131820878;
        audiobook_credits_expiring_soon = 2131820881;
        audiobook_download_error_msg = 2131820885;
        audiobook_download_error_title = 2131820886;
        audiobook_download_network_error_msg = 2131820887;
        audiobook_error_chapters_msg = 2131820889;
        audiobook_error_id_msg = 2131820890;
        audiobook_error_license_msg = 2131820891;
        audiobook_label = 2131820896;
        audiobook_lrp_not_downloaded = 2131820897;
        audiobook_new_plan_results_v1 = 2131820903;
        audiobook_new_plan_results_v2 = 2131820904;
        audiobook_pdp_next_credit = 2131820908;
        audiobook_play_error_no_audio_output_message = 2131820914;
        audiobook_playback_error_msg = 2131820916;
        audiobook_playback_error_title = 2131820917;
        audiobook_price_plus_tax = 2131820918;
        audiobook_purchase_confirm_footnote = 2131820919;
        audiobook_resubscribe_results_explanation = 2131820922;
        audiobook_resubscribe_results_title = 2131820923;
        audiobook_resubscriber = 2131820924;
        audiobook_settings_credit_summary_header = 2131820925;
        audiobook_settings_header = 2131820926;
        audiobook_start_first_month_trial = 2131820927;
        audiobook_subscription_confirmation_explanation1 = 2131820928;
        audiobook_subscription_confirmation_explanation2 = 2131820929;
        audiobook_subscription_error_title = 2131820930;
        audiobook_subscription_shop_permission_error = 2131820934;
        audiobook_subscription_subpoints = 2131820936;
        audiobook_sync_adapter_error_title = 2131820937;
        audiobook_sync_adapter_multiple_errors = 2131820938;
        audiobook_sync_adapter_single_error = 2131820939;
        audiobook_trial_header = 2131820942;
        audiobook_trial_results_dialog = 2131820943;
        audiobook_trial_results_explanation = 2131820944;
        audiobook_trial_results_title = 2131820945;
        audiobook_trial_results_title_epd = 2131820946;
        audiobook_use_credits_tip = 2131820947;
        audiobooks_pdp_error_no_upgrade_credit_eligible = 2131820949;
        audiobooks_pdp_error_option_1 = 2131820950;
        audiobooks_pdp_error_option_2 = 2131820951;
        audiobooks_pdp_error_out_of_credit_description = 2131820952;
        audiobooks_pdp_error_out_of_credit_description_extra = 2131820953;
        audiobooks_pdp_error_out_of_credit_title = 2131820954;
        audiobooks_purchase_confirm_message = 2131820955;
        audiobooks_purchase_confirm_preorder_warning = 2131820956;
        audiobooks_title = 2131820957;
        authorize_subscription_text = 2131820959;
        avatar_picker_title = 2131820970;
        back = 2131820971;
        badge_archived = 2131820975;
        badge_expired = 2131820976;
        badge_lent = 2131820979;
        badge_lent_to_you = 2131820980;
        badge_new = 2131820982;
        badge_next = 2131820983;
        badge_preorder = 2131820984;
        badge_purchased = 2131820985;
        badge_read_and_play = 2131820986;
        badge_read_in_store = 2131820987;
        badge_read_to_me = 2131820988;
        badge_returned = 2131820989;
        badge_sample = 2131820990;
        badge_try_it = 2131820992;
        badge_unsupported = 2131820994;
        badge_wishlist = 2131820995;
        barcode_camera_never_again_selected_desc = 2131820996;
        barcode_camera_permission_desc = 2131820997;
        barcode_scanner_multiwindow = 2131820998;
        barcode_scanner_prompt = 2131820999;
        bill_credits_normally = 2131821001;
        bill_credits_today = 2131821002;
        bn_cloud_request_error = 2131821005;
        bn_website_domain_name = 2131821006;
        bn_website_url_name = 2131821007;
        books_title = 2131821031;
        bookstore = 2131821032;
        bookstore_empty_state_general_error = 2131821033;
        btnAddCreditCard = 2131821046;
        btnDontAddCreditCard = 2131821047;
        btn_browse_audiobooks = 2131821052;
        btn_buy = 2131821053;
        btn_buy_for_price = 2131821055;
        btn_buy_for_price_minipdp = 2131821056;
        btn_buy_with_credit = 2131821062;
        btn_buy_with_free_trial_credit = 2131821063;
        btn_cancel = 2131821064;
        btn_close = 2131821065;
        btn_confirm = 2131821066;
        btn_decompressing = 2131821070;
        btn_download = 2131821071;
        btn_download_sample = 2131821072;
        btn_download_trial = 2131821073;
        btn_downloading = 2131821074;
        btn_free_sample = 2131821079;
        btn_free_subscription = 2131821080;
        btn_free_trial = 2131821081;
        btn_installing = 2131821086;
        btn_listen_now = 2131821088;
        btn_loading = 2131821089;
        btn_open = 2131821095;
        btn_open_trial_version = 2131821096;
        btn_pause = 2131821097;
        btn_plan_summary = 2131821098;
        btn_play = 2131821099;
        btn_play_sample = 2131821100;
        btn_preorder_with_credit = 2131821102;
        btn_processing = 2131821105;
        btn_purchased = 2131821107;
        btn_read = 2131821108;
        btn_read_current_issue = 2131821109;
        btn_read_deferred_sample = 2131821110;
        btn_read_sample = 2131821111;
        btn_readinstore = 2131821112;
        btn_resubscribe = 2131821114;
        btn_resume = 2131821115;
        btn_return_to_library = 2131821117;
        btn_save = 2131821118;
        btn_select = 2131821120;
        btn_sign_out = 2131821121;
        btn_start_my_free_trial = 2131821123;
        btn_start_trial = 2131821124;
        btn_subscribe = 2131821125;
        btn_subscribed = 2131821126;
        btn_tap_to = 2131821127;
        btn_try_again = 2131821128;
        btn_unarchive = 2131821129;
        btn_upgrade_subscription = 2131821130;
        btn_view_details = 2131821132;
        bulk_empty_view_message = 2131821134;
        bulk_manage_shelf_count_limit = 2131821136;
        bulk_manage_shelf_count_limit_mark = 2131821137;
        bulk_manage_shelf_min_limit = 2131821138;
        bulk_manage_total_space = 2131821139;
        button_cancel = 2131821142;
        button_cancel_download = 2131821143;
        button_ok = 2131821146;
        button_queue_for_wifi = 2131821147;
        buy_book = 2131821152;
        buy_now = 2131821154;
        by_author_ = 2131821156;
        cancel_button = 2131821165;
        cancel_create_message = 2131821166;
        cancel_create_title = 2131821167;
        cancel_credit_subscription_error = 2131821168;
        cancel_label = 2131821169;
        catalogs_title = 2131821175;
        cc_expired = 2131821177;
        cc_expires = 2131821178;
        change_layout = 2131821183;
        child_fname = 2131821205;
        child_profile_not_allowed_to_archive_message = 2131821207;
        child_profile_not_allowed_to_archive_title = 2131821208;
        choose_subscription_option_for = 2131821212;
        clear_recently_viewed_dialog_msg = 2131821222;
        clear_shop_recently_viewed = 2131821224;
        clear_shop_search_dialog_msg = 2131821225;
        clear_shop_search_history = 2131821226;
        close = 2131821234;
        comics_title = 2131821260;
        completed = 2131821280;
        completed_text = 2131821281;
        confirm_subscription = 2131821286;
        copyright = 2131821306;
        create_account_help_message = 2131821313;
        create_new_shelf_title = 2131821315;
        create_profile_network_msg = 2131821319;
        credit_available = 2131821320;
        credit_card_add_successful = 2131821322;
        credit_card_almost_done_title = 2131821324;
        credit_card_skip_warning_message__vendorbn = 2131821325;
        credit_card_skip_warning_title = 2131821326;
        credit_per_month = 2131821327;
        credit_subscription_details_error = 2131821329;
        credit_subscription_options_error = 2131821330;
        credits_available = 2131821331;
        cta_reset_password_success = 2131821334;
        currently_reading_empty_sign_in_subtitle = 2131821338;
        custom_sort_shelf_banner_body_epd = 2131821344;
        custom_sort_shelf_banner_body_lcd = 2131821345;
        custom_sort_shelf_banner_title = 2131821346;
        database_corrupted_message = 2131821373;
        database_corrupted_title = 2131821374;
        days = 2131821375;
        default_description = 2131821376;
        delete = 2131821381;
        delete_cloud_item_warning_txt = 2131821386;
        delete_confirm_message = 2131821387;
        delete_from_account = 2131821389;
        delete_from_account_failure = 2131821390;
        delete_from_account_success = 2131821391;
        delete_item_warning_title = 2131821393;
        delete_locker_item_action_keep_in_cloud = 2131821394;
        delete_locker_item_warning_txt = 2131821396;
        delete_sdcard_sideload_item_message = 2131821401;
        delete_sideload_item_warning_txt = 2131821402;
        details = 2131821406;
        device = 2131821409;
        device_authentication_error = 2131821410;
        dfa_dialog_child_msg = 2131821415;
        dfa_dialog_out_of_external_space_with_suggestions_msg = 2131821419;
        dfa_dialog_out_of_external_space_without_suggestions_msg = 2131821420;
        dfa_dialog_out_of_internal_space_clear_paused_download_msg = 2131821421;
        dfa_dialog_out_of_internal_space_with_suggestions_msg = 2131821422;
        dfa_dialog_out_of_internal_space_without_suggestions_msg = 2131821423;
        dfa_dialog_out_of_space_title = 2131821425;
        dfa_dialog_sd_card = 2131821426;
        dfa_dialog_sd_card_enabled_toast = 2131821427;
        dfa_dialog_sdcard_not_ready_msg = 2131821428;
        dfa_dialog_select_items_confirm_button = 2131821429;
        dfa_dialog_select_items_manually_button = 2131821430;
        dfa_dialog_suggest_button = 2131821431;
        dialog_ad8241_error_msg = 2131821432;
        dialog_ad8241_error_title = 2131821433;
        dialog_error_ad1308_cc_no_default_button = 2131821434;
        dialog_error_ad1308_cc_no_default_button_i18n = 2131821435;
        dialog_error_ad1308_cc_no_default_msg = 2131821436;
        dialog_error_ad1308_cc_no_default_msg_child_profile = 2131821437;
        dialog_error_ad1308_cc_no_default_msg_child_profile_i18n = 2131821438;
        dialog_error_ad1308_cc_no_default_msg_i18n = 2131821439;
        dialog_error_ad1318_cc_default_expired_button = 2131821441;
        dialog_error_ad1318_cc_default_expired_button_i18n = 2131821442;
        dialog_error_ad1318_cc_default_expired_msg = 2131821443;
        dialog_error_ad1318_cc_default_expired_msg_child_profile = 2131821444;
        dialog_error_ad1318_cc_default_expired_msg_child_profile_i18n = 2131821445;
        dialog_error_ad1318_cc_default_expired_msg_i18n = 2131821446;
        dialog_error_ad9999_cc_no_default_button = 2131821448;
        dialog_error_ad9999_cc_no_default_button_i18n = 2131821449;
        dialog_error_ad9999_cc_no_default_msg = 2131821450;
        dialog_error_ad9999_cc_no_default_msg_child_profile = 2131821451;
        dialog_error_ad9999_cc_no_default_msg_child_profile_i18n = 2131821452;
        dialog_error_ad9999_cc_no_default_msg_i18n = 2131821453;
        dialog_error_connect_button = 2131821458;
        dialog_error_connect_msg = 2131821459;
        dialog_error_connect_title = 2131821460;
        dialog_error_download_msg = 2131821461;
        dialog_error_download_num_retry = 2131821462;
        dialog_error_download_title = 2131821463;
        dialog_error_general_msg = 2131821464;
        dialog_error_general_title = 2131821465;
        dialog_error_network_msg = 2131821472;
        dialog_error_network_status_blocked_message = 2131821473;
        dialog_error_nook_cloud_network_msg = 2131821478;
        dialog_error_nook_cloud_network_title = 2131821479;
        dialog_error_purchase_declined_msg = 2131821482;
        dialog_shop_error_webview_not_found_message = 2131821488;
        dialog_shop_error_webview_not_found_title = 2131821489;
        disable_when_brightness_off = 2131821520;
        discount_price_with_credit = 2131821522;
        discount_price_with_percentage = 2131821523;
        discount_price_with_percentage_purchase_dsabled = 2131821524;
        dismiss = 2131821526;
        dl_delete_all_confirm = 2131821529;
        dl_delete_this_confirm = 2131821530;
        dl_import_existing_confirm = 2131821531;
        dl_list_empty_text = 2131821532;
        dl_menu_item_delete_all = 2131821533;
        dl_menu_item_sort_az = 2131821535;
        dl_menu_item_sort_book_title = 2131821536;
        dl_menu_item_sort_date = 2131821537;
        dl_no_highlights_to_import = 2131821538;
        dl_open_book = 2131821539;
        docs_title = 2131821542;
        does_not_support_purchased = 2131821543;
        does_not_support_purchased_nook = 2131821544;
        done_msg = 2131821545;
        dont_allow = 2131821547;
        downgrade_subscription_message = 2131821549;
        download_book = 2131821550;
        download_event_completed_message = 2131821551;
        download_event_error_domain = 2131821552;
        download_event_error_message = 2131821553;
        download_event_removed_message = 2131821555;
        download_over_cellular_message = 2131821561;
        download_over_cellular_title = 2131821562;
        download_part = 2131821563;
        download_settings_header = 2131821565;
        download_to_internal_storage = 2131821566;
        download_to_sd_card = 2131821567;
        download_to_storage = 2131821568;
        download_unknown_title = 2131821569;
        downloading_percent_label = 2131821572;
        e_credit_card_add_first_name_input_failure__vendorbn = 2131821577;
        e_credit_card_add_generic_failure__vendorbn = 2131821578;
        e_credit_card_add_last_name_input_failure__vendorbn = 2131821579;
        e_credit_card_check_generic_failure__vendorbn = 2131821580;
        e_gift_card_add_generic_failure__vendorbn = 2131821582;
        e_gift_card_check_generic_failure__vendorbn = 2131821583;
        e_payment_methods_generic_failure = 2131821584;
        ebook = 2131821587;
        ebook_browse_pane_title = 2131821588;
        ebook_reading = 2131821589;
        edit = 2131821590;
        edition_type_abridged = 2131821594;
        emagazine_browse_pane_title = 2131821595;
        email_change_hint = 2131821597;
        email_sent_message = 2131821599;
        email_sent_title = 2131821600;
        empty_device_audiobooks = 2131821603;
        empty_device_books = 2131821604;
        empty_device_catalogs = 2131821605;
        empty_device_comics = 2131821606;
        empty_device_files = 2131821607;
        empty_device_files_sideloading_disabled = 2131821608;
        empty_device_files_sideloading_disabled_kids = 2131821609;
        empty_device_kids = 2131821610;
        empty_device_magazines = 2131821611;
        empty_device_newspapers = 2131821613;
        empty_device_quickreads = 2131821614;
        empty_device_shelves = 2131821615;
        empty_device_unsupported = 2131821616;
        empty_search = 2131821619;
        empty_shelf_item = 2131821620;
        empty_state_desc_all_items_for_kids = 2131821626;
        empty_state_search = 2131821645;
        empty_state_search_with_filter = 2131821646;
        enewspaper_browse_pane_title = 2131821653;
        enter_reason = 2131821657;
        enter_valid_zip_code = 2131821658;
        error = 2131821665;
        error__ad1124__account_locked__msg__vendorbn = 2131821666;
        error__ad1126__account_about_to_be_locked__msg__vendorbn = 2131821667;
        error__create_account__ad1101__email_bad = 2131821668;
        error__create_account__ad1110__first_name_bad = 2131821669;
        error__create_account__ad1111__last_name_bad = 2131821670;
        error__create_account__ad1142__email_in_use = 2131821671;
        error__credit_card_add__ad1301__number_bad = 2131821675;
        error__credit_card_add__ad1302__number_length = 2131821676;
        error__credit_card_add__ad1322__address_bad = 2131821677;
        error__forgort_password__default__error = 2131821678;
        error__forgot_password__AD1006_invalid_account = 2131821679;
        error__forgot_password__AD1106_wrong_answer = 2131821680;
        error__redeem_access_code__cannot_connect_to_page = 2131821681;
        error__redeem_access_code__cannot_open_page = 2131821682;
        error__redeem_access_code__format_unsupported_message = 2131821683;
        error__redeem_access_code__request_timed_out = 2131821684;
        error__redeem_access_code__something_went_wrong = 2131821685;
        error__redeem_access_code__unable_to_download = 2131821686;
        error__register_user__ad1101__email_unknown = 2131821687;
        error__register_user__ad1102__password_incorrect = 2131821688;
        error__register_user__ad1124__password_incorrect_account_locked = 2131821689;
        error__register_user__ad1126__password_incorrect_account_about_to_be_locked = 2131821690;
        error_conn_message = 2131821698;
        error_default = 2131821703;
        error_disk_full_message = 2131821706;
        error_disk_full_title = 2131821708;
        error_email_mismatch = 2131821710;
        error_email_to_yourself = 2131821711;
        error_facebook_item_already_lent = 2131821713;
        error_facebook_item_not_lendable = 2131821714;
        error_facebook_max_loans = 2131821715;
        error_fb_general = 2131821716;
        error_fb_post_limit = 2131821717;
        error_form_title = 2131821720;
        error_format_unsupported_message = 2131821721;
        error_launch_reader = 2131821733;
        error_ld_item_already_requested = 2131821734;
        error_ld_item_not_lendable = 2131821735;
        error_lend_request_already_replied = 2131821736;
        error_lend_request_expired = 2131821737;
        error_message_kids_profile = 2131821744;
        error_msg_app_launch = 2131821745;
        error_msg_app_launch_disabled = 2131821746;
        error_not_authenticated = 2131821750;
        error_share_quote_exceeded = 2131821762;
        error_sign_in = 2131821763;
        error_social_providers_not_available_cta = 2131821764;
        error_social_providers_not_available_msg = 2131821765;
        error_title = 2131821767;
        error_title_app_launch = 2131821768;
        error_twitter_duplicate = 2131821769;
        error_twitter_general = 2131821770;
        error_twitter_over_capacity = 2131821771;
        error_twitter_post_limit = 2131821772;
        error_unauthorized_wall_post = 2131821773;
        error_unexpected_message = 2131821774;
        error_while_posting = 2131821779;
        everything_else_title = 2131821782;
        excludes_subscriptions = 2131821783;
        existing_social_desc = 2131821785;
        existing_two_social_desc = 2131821786;
        existing_user_email = 2131821788;
        expired_header = 2131821793;
        explore_different = 2131821795;
        external_space_available = 2131821799;
        favorite_categories = 2131821819;
        feedback_category_problems_data_download_time = 2131821822;
        feedback_category_problems_data_ean = 2131821823;
        feedback_category_problems_data_fileVersion = 2131821824;
        feedback_category_problems_data_series = 2131821831;
        feedback_category_problems_data_server_filemd5 = 2131821832;
        feedback_category_problems_data_sid = 2131821833;
        feedback_dialog_button_group = 2131821834;
        feedback_dialog_button_ungroup = 2131821835;
        feedback_dialog_message_book_problems = 2131821836;
        feedback_dialog_message_bugs = 2131821837;
        feedback_dialog_message_group = 2131821838;
        feedback_dialog_message_questions = 2131821839;
        feedback_dialog_message_series_problems = 2131821840;
        feedback_dialog_message_suggestions = 2131821841;
        feedback_dialog_message_ungroup = 2131821842;
        feedback_email_text_book_problems = 2131821846;
        feedback_email_text_bugs = 2131821847;
        feedback_email_text_questions = 2131821848;
        feedback_email_text_series_problems_group = 2131821849;
        feedback_email_text_series_problems_ungroup = 2131821850;
        feedback_email_text_suggestions = 2131821851;
        feedback_item_not_downloaded = 2131821852;
        feedback_no_extra_info = 2131821853;
        field_error_cc_expiration_date = 2131821857;
        field_error_cc_first_name = 2131821858;
        field_error_cc_last_name = 2131821859;
        field_error_cc_number = 2131821860;
        field_error_ccba_address1 = 2131821861;
        field_error_ccba_city = 2131821862;
        field_error_ccba_zip = 2131821863;
        field_error_create_first_name = 2131821864;
        field_error_create_last_name = 2131821865;
        field_error_create_password_confirm = 2131821866;
        field_error_create_password_format = 2131821867;
        field_error_create_security_answer = 2131821868;
        field_error_create_security_question = 2131821869;
        field_error_create_username = 2131821870;
        field_error_create_username_password = 2131821871;
        field_error_gift_card_number = 2131821872;
        field_error_login_email = 2131821873;
        field_error_login_password = 2131821874;
        field_hint_ccba_zip_code_ca = 2131821881;
        field_hint_ccba_zip_code_us = 2131821882;
        filter_and_sort = 2131821892;
        fine_location_never_again_selected_desc = 2131821898;
        fine_location_permission_desc = 2131821899;
        fname = 2131821904;
        free_subscription = 2131821931;
        free_trial_terms_txt__vendor_uml = 2131821933;
        free_trial_title = 2131821934;
        full_version_available = 2131821936;
        generic_error_retry = 2131821942;
        get_free_book = 2131821944;
        get_free_samples = 2131821945;
        gift_card_add_successful = 2131821946;
        gift_card_pin_explain_body__vendorbn = 2131821949;
        gift_card_pin_explain_title__vendorbn = 2131821950;
        heading_content_description = 2131821970;
        hello_user = 2131821972;
        hi_message = 2131821977;
        hl_menu_item_add_note = 2131821986;
        hl_menu_item_delete_highlight_and_note = 2131821989;
        hl_menu_item_edit_note = 2131821991;
        hl_menu_item_go_to_book = 2131821992;
        hl_no_data_msg = 2131821995;
        hl_note_page_number = 2131821996;
        in_store_progress_title = 2131822025;
        in_store_welcome_title_generic = 2131822026;
        input_error_no_age = 2131822032;
        input_error_no_name = 2131822033;
        input_error_not_agreed = 2131822034;
        internal_space_available = 2131822035;
        invisible_item_count = 2131822038;
        invisible_items_count = 2131822039;
        key_apps_open_source = 2131822049;
        key_device_terms = 2131822050;
        key_digital_content_terms_sale = 2131822051;
        key_end_user_license_agreement = 2131822053;
        key_membership_terms_and_conditions = 2131822054;
        key_platform_open_source = 2131822056;
        key_privacy_policy = 2131822057;
        key_rmsdk_reader = 2131822058;
        key_terms_and_conditions_of_use = 2131822059;
        kids_disable_favorite_message = 2131822061;
        kids_disable_message = 2131822062;
        kids_disable_shop_library_message = 2131822063;
        kids_disable_shop_message = 2131822064;
        kids_disable_shop_purchase_message = 2131822065;
        kids_disable_wishlist_message = 2131822066;
        kids_legal_msg = 2131822067;
        kids_permissions_change_msg = 2131822068;
        kids_title = 2131822073;
        last_read_syncing_tip = 2131822089;
        last_read_tip = 2131822090;
        lastread_widget_name = 2131822094;
        later = 2131822095;
        learn_more = 2131822110;
        leave_the_parental_controls = 2131822113;
        legal_blurb_template_create = 2131822115;
        legal_blurb_template_login = 2131822116;
        legal_information = 2131822117;
        library_archive_setting_title = 2131822122;
        library_archive_title = 2131822123;
        library_download_tip_text = 2131822124;
        library_filter_annotated_only = 2131822131;
        library_filter_show_items_in_shelves = 2131822134;
        library_filter_show_samples = 2131822135;
        library_filter_show_unsupported = 2131822136;
        library_filter_sort_tip_text = 2131822137;
        library_more_tip_text = 2131822139;
        library_new_custom_sort_shelf_list_tip_text = 2131822140;
        library_new_custom_sort_shelf_tip_text = 2131822141;
        library_new_shelf_tip_text = 2131822142;
        library_search_hint = 2131822144;
        library_search_results_match = 2131822145;
        library_setting_title = 2131822146;
        library_shelf_stack_title = 2131822150;
        library_tab_all_titles = 2131822153;
        library_tab_recent = 2131822154;
        library_tab_shelves = 2131822155;
        library_title_downloaded_items_only_switch = 2131822156;
        library_title_footer_annotated = 2131822157;
        library_title_footer_downloaded_annotated = 2131822158;
        library_title_footer_downloaded_unread_annotated = 2131822159;
        library_title_footer_unread_annotated = 2131822160;
        library_titles_footer_item_msg = 2131822162;
        library_titles_footer_item_msg_10 = 2131822163;
        library_titles_footer_item_msg_2 = 2131822164;
        library_titles_footer_item_msg_3 = 2131822165;
        library_titles_footer_item_msg_4 = 2131822166;
        library_titles_footer_item_msg_5 = 2131822167;
        library_titles_footer_item_msg_6 = 2131822168;
        library_titles_footer_item_msg_7 = 2131822169;
        library_titles_footer_item_msg_8 = 2131822170;
        library_titles_footer_item_msg_9 = 2131822171;
        library_unarchived_confirmation = 2131822172;
        library_view_toggle_tip_text = 2131822173;
        loading = 2131822199;
        loading_error = 2131822201;
        long_press_banner_body = 2131822205;
        long_press_banner_title = 2131822206;
        magazines_title = 2131822236;
        manage_archive_archive_btn = 2131822237;
        manage_archive_unarchive_btn = 2131822238;
        manage_content = 2131822240;
        manage_dialog_delete_profile_msg = 2131822242;
        manage_dialog_delete_profile_title = 2131822243;
        manage_download_btn = 2131822244;
        manage_profiles = 2131822247;
        manage_progress_completed_btn = 2131822252;
        manage_progress_not_started_btn = 2131822253;
        manage_shelf_action_remove = 2131822254;
        manage_shelf_action_rename = 2131822255;
        manage_shelf_confirm_remove = 2131822256;
        manage_shelf_duplicated_name = 2131822259;
        manage_shelf_missing_name = 2131822260;
        manage_storage = 2131822261;
        manage_subscription = 2131822262;
        manage_wifi = 2131822266;
        manager_content_header = 2131822267;
        mark_as_completed_confirm = 2131822270;
        mark_as_completed_confirm_1 = 2131822271;
        mark_as_finished = 2131822272;
        mark_as_read = 2131822273;
        mark_as_still_listening = 2131822274;
        mark_as_unread = 2131822275;
        mark_as_unread_confirm = 2131822276;
        mark_as_unread_confirm_1 = 2131822277;
        membership_terms_and_condition_footnote = 2131822305;
        menu_assign_to_more = 2131822307;
        menu_assign_to_profile = 2131822308;
        menu_manage_change_name = 2131822319;
        menu_manage_change_profile_avatar = 2131822320;
        menu_manage_delete_profiles = 2131822321;
        menu_manage_manage_content = 2131822322;
        menu_manage_parental_controls = 2131822323;
        menu_manage_usage_statistics = 2131822324;
        menu_mark_as_more = 2131822325;
        menu_validate_license = 2131822340;
        menu_view_annotations = 2131822341;
        menu_view_details = 2131822342;
        menu_view_more = 2131822343;
        message_tab_permission_denied_msg = 2131822347;
        message_tab_permission_denied_title = 2131822348;
        monthly_subscription_price_msg = 2131822364;
        monthly_subscription_price_plus_tax_msg = 2131822365;
        monthly_subscription_tag = 2131822366;
        move_chapter_progress_calculating_message = 2131822369;
        move_chapter_progress_message = 2131822370;
        move_content_error_msg = 2131822372;
        move_content_error_title = 2131822373;
        move_content_progress_calculating_message = 2131822374;
        move_content_progress_message = 2131822375;
        move_content_stopping_message = 2131822376;
        move_from_sd_card = 2131822382;
        move_to_archive_dialog_message = 2131822384;
        move_to_archive_dialog_title = 2131822385;
        move_to_library_dialog_message = 2131822386;
        move_to_library_dialog_title = 2131822387;
        move_to_sd_card = 2131822388;
        moving_audiobook_to_internal = 2131822390;
        moving_audiobook_to_sdcard = 2131822391;
        moving_contents_to_internal = 2131822392;
        moving_contents_to_sdcard = 2131822393;
        mp_title = 2131822394;
        msg_annotation_from_higher_version = 2131822396;
        msg_bookmark_from_higher_version = 2131822400;
        msg_child_download_error = 2131822404;
        msg_child_download_error_access_reads_disabled = 2131822405;
        msg_install_failed = 2131822409;
        msg_nook_pending_ota = 2131822415;
        msg_redo_full_sync = 2131822416;
        my_shelves_create_new_shelf = 2131822455;
        my_shelves_manage_content = 2131822457;
        my_shelves_remove_shelf = 2131822458;
        my_shelves_rename_shelf = 2131822459;
        my_shelves_title = 2131822460;
        my_wishlist = 2131822461;
        need_help_title = 2131822465;
        need_inspiration = 2131822466;
        network_creation_error_msg = 2131822467;
        network_creation_title = 2131822468;
        network_error_msg = 2131822469;
        newspapers_title = 2131822473;
        next = 2131822474;
        night_mode_description = 2131822479;
        night_mode_disable = 2131822480;
        no = 2131822481;
        no_network_connected_error_msg = 2131822489;
        no_result_found = 2131822490;
        no_synopsis_available = 2131822491;
        nook_app_feedback_book_problems = 2131822493;
        nook_app_feedback_bugs = 2131822494;
        nook_app_feedback_questions = 2131822495;
        nook_app_feedback_series_problems = 2131822496;
        nook_app_feedback_suggestions = 2131822497;
        nook_app_feedback_title = 2131822503;
        nook_is_the_digital_reading_service = 2131822517;
        nook_library = 2131822518;
        nook_preference_feedback_book_problems = 2131822520;
        nook_preference_feedback_questions = 2131822522;
        nook_preference_feedback_suggestions = 2131822523;
        nook_search_hint = 2131822524;
        nook_support_profiles = 2131822525;
        not_enough_storage = 2131822532;
        notification_permission_desc = 2131822549;
        ok = 2131822555;
        one_credit = 2131822562;
        one_credit_per_month = 2131822563;
        oobe_language_text = 2131822564;
        option_manage_progress = 2131822572;
        option_view_choice_grid = 2131822576;
        option_view_choice_list = 2131822577;
        option_view_desc = 2131822578;
        ota_available_message = 2131822581;
        ota_check_message = 2131822582;
        ota_downloading_message = 2131822583;
        ota_error_message = 2131822584;
        ota_no_available_update_message = 2131822585;
        over_handle_item_max_number_message = 2131822588;
        password_enter_instructions = 2131822613;
        password_error_processing_message = 2131822614;
        password_forgot_question_direction = 2131822615;
        password_invalid_message = 2131822618;
        password_note_hint = 2131822619;
        password_note_hint2 = 2131822620;
        password_updated = 2131822622;
        password_updated_success = 2131822623;
        password_wifi_not_connected = 2131822624;
        pause_percent_label = 2131822631;
        pay_monthly = 2131822636;
        payment = 2131822637;
        pd_author_subtitle = 2131822638;
        pd_be_the_first_to_review = 2131822639;
        pd_catalog_cataloger = 2131822640;
        pd_catalog_current_edition = 2131822641;
        pd_catalog_explanation_text = 2131822642;
        pd_catalog_price_free = 2131822643;
        pd_collapse_icon = 2131822644;
        pd_customer_reviews_title = 2131822645;
        pd_customer_self_review = 2131822646;
        pd_download_restriction = 2131822647;
        pd_download_restriction_invalid_purhase = 2131822648;
        pd_edition_type = 2131822649;
        pd_editorial_reviews_title = 2131822650;
        pd_expand_icon = 2131822651;
        pd_external_download = 2131822652;
        pd_external_downloaded = 2131822653;
        pd_file_size = 2131822654;
        pd_isbn = 2131822655;
        pd_lend_days_remaining = 2131822656;
        pd_lending_disable_description = 2131822657;
        pd_lent_to_text = 2131822658;
        pd_no_editorial_reviews = 2131822660;
        pd_no_external_download = 2131822661;
        pd_overview_collapse = 2131822664;
        pd_overview_expand = 2131822665;
        pd_page_count = 2131822667;
        pd_periodical_annual_subscription_price = 2131822668;
        pd_periodical_cover_date = 2131822669;
        pd_periodical_current_issue = 2131822670;
        pd_periodical_current_issue_price = 2131822671;
        pd_periodical_delivered = 2131822672;
        pd_periodical_free_trial_subscription = 2131822673;
        pd_periodical_monthly_subscription_price = 2131822674;
        pd_periodical_monthly_subscription_price_simple = 2131822675;
        pd_preorder_free_text = 2131822676;
        pd_preorder_purchased_text = 2131822677;
        pd_preorder_text = 2131822678;
        pd_pubdate_text = 2131822679;
        pd_publisher_text = 2131822680;
        pd_related_title_more_by = 2131822682;
        pd_related_title_more_in_series = 2131822683;
        pd_runtime = 2131822684;
        pd_sideload_empty_synopsis = 2131822685;
        pd_talkback_section_heading = 2131822687;
        pd_talkback_stars_content_description = 2131822688;
        pdp_disabled_purchase = 2131822693;
        pdp_disabled_purchase_no_price = 2131822694;
        pdp_narrator_name = 2131822696;
        per_credit = 2131822697;
        perm_entitle_kf_apps = 2131822699;
        perm_entitle_kf_reads = 2131822700;
        perm_library_my_files = 2131822701;
        perm_shop_browse = 2131822702;
        perm_shop_protect = 2131822703;
        perm_subtitle = 2131822704;
        play = 2131822709;
        podcast_generic_error_title = 2131822722;
        popular_search = 2131822725;
        posting_wait = 2131822727;
        power_consumer = 2131822731;
        pref_additional_filters = 2131822733;
        pref_archive_stack_mode = 2131822735;
        pref_author_stack_mode = 2131822737;
        pref_feedback_book_problems = 2131822741;
        pref_feedback_bugs = 2131822742;
        pref_feedback_questions = 2131822743;
        pref_feedback_series_problems = 2131822744;
        pref_feedback_suggestions = 2131822745;
        pref_key_dark_mode_always_off = 2131822747;
        pref_key_dark_mode_always_on = 2131822748;
        pref_key_dark_mode_use_device_setting = 2131822749;
        pref_lib_no_stack_by_author_summary = 2131822752;
        pref_lib_no_stack_mode_summary = 2131822753;
        pref_lib_stack_by_author = 2131822754;
        pref_lib_stack_by_author_summary = 2131822755;
        pref_lib_stack_mode = 2131822756;
        pref_lib_stack_mode_summary = 2131822757;
        pref_series_stack_mode = 2131822760;
        pref_shelf_no_stack_mode_summary = 2131822761;
        pref_shelf_stack_mode = 2131822762;
        pref_shelf_stack_mode_summary = 2131822763;
        pref_show_annotated_items_only_summary = 2131822765;
        pref_show_both_annotated_clean_items_summary = 2131822766;
        pref_show_both_downloaded_undownload_items_only_summary = 2131822767;
        pref_show_both_read_unread_items_only_summary = 2131822768;
        pref_show_donwloads = 2131822769;
        pref_show_downloaded_items_only = 2131822770;
        pref_show_downloaded_items_only_summary = 2131822771;
        pref_show_items_in_shelves_summary = 2131822778;
        pref_show_no_items_in_shelves_summary = 2131822779;
        pref_show_no_samples_only_summary = 2131822780;
        pref_show_no_unsupported_summary = 2131822781;
        pref_show_samples_only_summary = 2131822785;
        pref_show_unread_items_only = 2131822786;
        pref_show_unread_items_only_summary = 2131822787;
        pref_show_unsupported_summary = 2131822789;
        pref_title_dark_mode_always_off = 2131822791;
        pref_title_dark_mode_always_on = 2131822792;
        pref_title_dark_mode_use_device_setting = 2131822793;
        preferences_adjustBrightness_title = 2131822795;
        preferences_software_about = 2131822796;
        product_type_audiobook = 2131822804;
        product_type_book = 2131822805;
        product_type_catalog = 2131822806;
        product_type_comic = 2131822807;
        product_type_kids = 2131822808;
        product_type_magazine = 2131822809;
        product_type_newspaper = 2131822810;
        product_type_sideload = 2131822811;
        product_type_stack_book_audiobook = 2131822812;
        profile_cannot_be_added_before_sync_finished_message = 2131822816;
        profile_name_exists = 2131822818;
        profile_processing_status = 2131822819;
        profile_tab_account = 2131822824;
        profile_tab_messages = 2131822825;
        profile_total_items_count = 2131822826;
        profile_total_items_count_for_single_item = 2131822827;
        profile_visble_items_count = 2131822828;
        profile_visble_items_count_for_single_item = 2131822829;
        pull_to_refresh_banner_body = 2131822842;
        pull_to_refresh_banner_title = 2131822843;
        purchase_confirm_free_price = 2131822845;
        purchase_confirm_title = 2131822847;
        purchase_credit_subscription_error = 2131822848;
        purchase_passcode_off = 2131822850;
        purchase_passcode_on = 2131822851;
        purchase_passcode_title = 2131822852;
        quickreads_title = 2131822882;
        quill_size_32 = 2131822883;
        quill_size_8 = 2131822884;
        rating_accessibility_checked = 2131822887;
        rating_accessibility_not_checked = 2131822888;
        rating_stars_content_description = 2131822889;
        re_launch = 2131822890;
        reader_microphone_permission_desc = 2131822904;
        reader_opening_book_dialog = 2131822914;
        reader_storage_permission_desc_saf = 2131822921;
        recent_items_title_template = 2131822940;
        recent_items_title_value = 2131822941;
        recent_purchases = 2131822942;
        recent_purchases_empty = 2131822943;
        recent_purchases_empty_by_filter = 2131822944;
        recent_reads = 2131822946;
        recent_reads_content_description = 2131822947;
        recent_reads_empty = 2131822948;
        recent_reads_empty_or_filter = 2131822950;
        recent_reads_purchases_description = 2131822952;
        recent_search = 2131822953;
        recently_viewed = 2131822954;
        redeem_access_code_title = 2131822976;
        register_user_create_title = 2131822978;
        remaining_balance = 2131822983;
        remove_downloaded_message = 2131822999;
        remove_downloaded_title = 2131823001;
        remove_from_device = 2131823002;
        remove_from_shelf_failure = 2131823005;
        renew_terms = 2131823011;
        report_a_problem = 2131823012;
        report_review = 2131823013;
        reset_confirm_dialog_bad_tokens = 2131823014;
        reset_confirm_dialog_fatal_text = 2131823015;
        reset_confirm_dialog_reset = 2131823016;
        reset_confirm_dialog_text = 2131823017;
        reset_confirm_dialog_title = 2131823018;
        reset_deregister_already_not_registered = 2131823019;
        reset_deregister_completed = 2131823020;
        reset_deregister_failed = 2131823021;
        reset_deregistering_device = 2131823022;
        reset_deregistering_device_title = 2131823023;
        reset_network_dialog_help_connect_button = 2131823024;
        reset_network_dialog_text = 2131823025;
        reset_network_dialog_title = 2131823026;
        reset_password_message = 2131823027;
        results_count = 2131823036;
        results_footer_text = 2131823037;
        results_loading = 2131823038;
        retry_button = 2131823045;
        review_feedback_question = 2131823047;
        review_feedback_thank_you = 2131823048;
        review_flag_question = 2131823049;
        review_msg_adult_profile = 2131823050;
        review_reported = 2131823052;
        reviews_generic_error_msg = 2131823053;
        save = 2131823063;
        sd_card = 2131823073;
        sdcard_permission_denied = 2131823074;
        search_no_result = 2131823082;
        search_result_match = 2131823085;
        search_results_title = 2131823086;
        search_shop_access_denied = 2131823088;
        select_reason = 2131823103;
        select_shortcut_current_issue = 2131823104;
        select_shortcut_latest_issue = 2131823105;
        select_shortcut_title = 2131823106;
        send = 2131823109;
        send_feedback_list_option = 2131823110;
        set_passcode_text = 2131823116;
        set_permissions = 2131823117;
        settings_allow_audiobook_streaming_no_cellular_summary = 2131823121;
        settings_dictionary_list = 2131823134;
        settings_empty_history_message = 2131823155;
        settings_glow_light_title = 2131823158;
        settings_header_label = 2131823159;
        settings_hide_selected_item = 2131823160;
        settings_issues_default_value = 2131823161;
        settings_password_protect_message_success = 2131823180;
        settings_storage_summary = 2131823199;
        settings_storage_summary_sparse = 2131823200;
        settings_time_zone = 2131823206;
        settings_title = 2131823207;
        settings_title_dark_mode = 2131823216;
        settings_title_manage_credit_card = 2131823217;
        settings_title_reader = 2131823224;
        share = 2131823231;
        share_product_not_found = 2131823234;
        shelf_name_exists_msg = 2131823235;
        shelf_name_exists_title = 2131823236;
        shop_access_denied = 2131823237;
        shop_browse_history = 2131823239;
        shop_categories_link = 2131823240;
        shop_history = 2131823244;
        shop_search_bar_hint = 2131823248;
        shop_search_results_match = 2131823249;
        shop_settings_title_name = 2131823252;
        shop_widget_connectivity_disabled = 2131823257;
        shop_widget_download_failed = 2131823258;
        shop_wishlist_tip_text = 2131823261;
        shop_wishlists = 2131823262;
        shortcut_failure_product_does_not_exist = 2131823264;
        shortcut_widget_name = 2131823266;
        show_metadata = 2131823272;
        show_next = 2131823273;
        show_previous = 2131823274;
        sideload_storage_permission_desc_saf = 2131823280;
        sideload_storage_permission_desc_saf_sdcard = 2131823281;
        sideload_storage_permission_title_saf = 2131823282;
        sideload_storage_permission_title_saf_sdcard = 2131823283;
        skip = 2131823289;
        snapshot_month = 2131823292;
        social_login_generic_error_msg = 2131823294;
        someone_nook_library = 2131823296;
        sort_by_author = 2131823299;
        sort_by_author_a_z = 2131823300;
        sort_by_author_z_a = 2131823301;
        sort_by_category = 2131823302;
        sort_by_custom = 2131823303;
        sort_by_most_recent = 2131823304;
        sort_by_name = 2131823305;
        sort_by_publication_date_newest_oldest = 2131823306;
        sort_by_publication_date_oldest_newest = 2131823307;
        sort_by_series_first_last = 2131823308;
        sort_by_series_last_first = 2131823309;
        sort_by_shelf_name = 2131823310;
        sort_by_shelf_name_z_a = 2131823311;
        sort_by_size = 2131823312;
        sort_by_title = 2131823313;
        sort_by_title_a_z = 2131823314;
        sort_by_title_z_a = 2131823315;
        sort_by_type = 2131823316;
        sort_header = 2131823317;
        sort_high_to_low = 2131823318;
        sort_low_to_high = 2131823319;
        sort_most_helpful = 2131823320;
        sort_most_recent = 2131823321;
        start = 2131823335;
        stats_current_streak_listening_text = 2131823336;
        stats_current_streak_reading_text = 2131823337;
        stats_format_ranking_text = 2131823339;
        stats_reader_text = 2131823341;
        stats_time_spent_text = 2131823345;
        stats_words_read_per_minute_text = 2131823347;
        still_have_x_credits = 2131823350;
        still_want_to_cancel = 2131823351;
        stop = 2131823352;
        subscription_confirmation_title = 2131823363;
        subscription_explanation_1st = 2131823364;
        subscription_explanation_2nd = 2131823365;
        subscription_explanation_contd__vendor_uml = 2131823366;
        subscription_explanation_discount = 2131823367;
        subscription_explanation_free_no_trial_1st = 2131823368;
        subscription_explanation_free_no_trial_2nd = 2131823369;
        subscription_price_free = 2131823373;
        subscription_price_per_month = 2131823374;
        subtotal = 2131823378;
        success_post = 2131823379;
        success_title = 2131823382;
        suggestion_no_result = 2131823383;
        switch_to_adult_profile = 2131823388;
        tab_mark_as_completed = 2131823398;
        tab_mark_as_not_started = 2131823399;
        tab_move_to_archive = 2131823400;
        tab_move_to_library = 2131823401;
        terms_name_end_user_license_agreement = 2131823410;
        terms_of_service_title = 2131823416;
        the_device_is_busy_archiving_books = 2131823452;
        the_device_is_busy_unarchiving_books = 2131823453;
        title2_credit_card_add_default_oobe = 2131823468;
        title_annotation_migration_failed = 2131823471;
        title_bookmark_migration_failed = 2131823472;
        title_credit_card_A = 2131823473;
        title_credit_card_add_default_oobe = 2131823474;
        title_credit_card_add_default_settings = 2131823475;
        title_download_error = 2131823477;
        title_e_generic = 2131823478;
        title_gift_card_add = 2131823479;
        title_gift_card_manage = 2131823480;
        title_install_failed = 2131823491;
        title_instore_error = 2131823492;
        title_nook_pending_ota = 2131823496;
        title_purchase_error = 2131823497;
        title_section1 = 2131823501;
        title_section2 = 2131823502;
        title_section3 = 2131823503;
        title_section4 = 2131823504;
        today = 2131823510;
        tomorrow = 2131823511;
        trends = 2131823512;
        tutorial_done = 2131823520;
        tutorial_label1 = 2131823522;
        tutorial_label2 = 2131823523;
        tutorial_label3 = 2131823524;
        tutorial_label4 = 2131823525;
        tutorial_next = 2131823531;
        tutorial_sublabel1 = 2131823533;
        tutorial_sublabel2 = 2131823534;
        tutorial_sublabel3 = 2131823535;
        two_credits = 2131823546;
        unable_to_flag_review_feedback_error = 2131823548;
        unable_to_open_book = 2131823550;
        unable_to_send_review_feedback_error = 2131823551;
        unarchive = 2131823552;
        unarchive_item_no_download_warning_message = 2131823555;
        unarchive_item_title = 2131823556;
        unarchive_item_warning_message = 2131823557;
        uninstall = 2131823560;
        update = 2131823563;
        updating_progress_dialog_msg = 2131823566;
        upgrade_subscription_confirmation_title = 2131823568;
        upgrade_subscription_explanation_3rd = 2131823571;
        usage_statistics_title = 2131823573;
        user_name_note_hint = 2131823583;
        username_note_hint2 = 2131823585;
        users_wishlist = 2131823586;
        view_details = 2131823608;
        view_faq = 2131823609;
        welcome_to_nook = 2131823623;
        wifi_only_dialog_just_once = 2131823626;
        wifi_only_dialog_message = 2131823627;
        wifi_only_dialog_no = 2131823629;
        wifi_only_dialog_title = 2131823630;
        wifi_required_body = 2131823633;
        wifi_required_title = 2131823634;
        wishlist = 2131823635;
        wishlist_add = 2131823636;
        wishlist_added = 2131823637;
        wishlist_added_toast = 2131823638;
        wishlist_no_results_found = 2131823639;
        wishlist_remove = 2131823640;
        wishlist_removed_toast = 2131823641;
        wishlist_search_bar_hint = 2131823642;
        wishlist_search_results_match = 2131823643;
        yes = 2131823648;
        yesterday = 2131823649;
        ynt_redeem_credit_reminder = 2131823651;
        ynt_redeem_credit_reminder_audiobook = 2131823652;
        ynt_redeem_credit_reminder_both = 2131823653;
    }
}
