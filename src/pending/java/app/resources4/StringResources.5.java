package app.resources4;

/**
 * Holds only static int identifiers and no behaviour. Being abstract, it cannot be instantiated
 * with new, though a subclass could still be declared. Every constant here that has a literal
 * initializer is a compile-time constant, so javac copies its value into each class that reads it.
 * Changing a value therefore takes effect only after every referencing class is recompiled, not
 * just this file.
 */
public abstract class StringResources
{
	/**
	 * In this block the values rise strictly in the order the names are listed, which is
	 * alphabetical. For example, menu_mo_next is 0x7f1106f6 and the next entry, menu_mo_pause, is
	 * 0x7f1106f7. A new entry must take an unused value. If two names shared a value, callers
	 * could not tell them apart, and using both as labels in one switch would not compile because
	 * the case labels would be duplicates.
	 */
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
	/**
	 * Gaps in the sequence are allowed and nothing here fills them. message_no_internet_connection
	 * is 0x7f11070a, while metadata jumps to 0x7f11070d, so 0x70b and 0x70c are used by no name
	 * shown. Do not treat consecutive names as consecutive values when doing arithmetic on them.
	 */
	public static final int metadata = 0x7f11070d;
	/**
	 * The metadata_ entries from here to metadata_title run without a gap, from 0x7f11070e to
	 * 0x7f110718, which is eleven values. Sorting these names alphabetically gives the same order
	 * as sorting their values.
	 */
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
	/**
	 * The mtrl_ run is one unbroken stretch of 36 values, from 0x7f110751 through 0x7f110774, one
	 * per line down to mtrl_timepicker_confirm. Inserting a name inside this run with a new value
	 * would have to break either the alphabetical order or the rise in values, because no free
	 * value lies between neighbours.
	 */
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
	/**
	 * After the mtrl_ run the sequence resumes with a gap. mtrl_timepicker_confirm is 0x7f110774
	 * and my_shelves_add_to_new_shelf is 0x7f110776, so 0x775 is unused by any name shown.
	 */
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
	/**
	 * The nook_app_feedback_summary_ entries are consecutive, 0x7f1107a2 to 0x7f1107a6. Their
	 * order matches that of the five nook_app_feedback_ names just above: book_problems, bugs,
	 * questions, series_problems, suggestions.
	 */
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
	/**
	 * Like its neighbours, this is only an int identifier in the same rising sequence, 0x7f1107be.
	 * The int itself carries no hash data.
	 */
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
	/**
	 * Short names such as of, off and on are ordinary identifiers. They keep the alphabetical
	 * order of the block: of is 0x7f1107d9, off is 0x7f1107da and on is 0x7f1107e1.
	 */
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
	/**
	 * The four page_number_label_for_ variants run consecutively from 0x7f110802 to 0x7f110805.
	 * Each _for_pdf name sits directly after its non-pdf twin, so any twin pair differs by exactly
	 * 1.
	 */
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
	/**
	 * The pd_ values are sparse: pd_more is 0x7f110843 and pd_rate_text is 0x7f110859, with only
	 * five pd_ names placed between them. Code must not assume pd_ values are dense or contiguous.
	 */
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
	/**
	 * The pref_ values continue rising to the last entry in this block,
	 * pref_show_error_dialog_msg_epub at 0x7f1108b6. That is the largest value in the class, 0x8b6
	 * - 0x6f6 = 448 steps above menu_mo_next.
	 */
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
}
