/*
 * Holds a fixed table of named int identifiers as static final fields, read as ViewIds.name, with
 * no methods and no instance state. Values rise strictly down the listing, from BOTTOM_END
 * (2131296257) to zero_corner_chip (2131298781), so no two fields share a value, though the steps
 * between neighbours vary. Most fields carry a literal initializer and are compile-time constants
 * that the compiler copies into each caller. The rest are blank finals that the static initializer
 * at the end assigns once, when the class is first initialized. Every field is final, so nothing
 * changes after that.
 */
package app.resources5;

/**
 * Abstract although it declares no abstract members, so new ViewIds() will not compile; nothing
 * needs an instance because every field is static, and a subclass name used to reach these fields
 * still refers to these same static fields.
 */
public abstract class ViewIds {

    /**
     * Java names are case sensitive, so BOTTOM_END and the lower-case bottom further down are
     * unrelated fields with unrelated values, 2131296257 and 2131296570. Upper-case names come
     * first in the listing and hold the lowest values, since capitals sort before lower-case
     * letters.
     */
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    /**
     * Steps between neighbours are uneven: BOTTOM_START is 2131296258 but NO_DEBUG jumps to
     * 2131296269, and SHOW_ALL follows at 2131296271. Adding one to an id to reach the next field
     * therefore lands on values that no field in this class holds.
     */
    public static final int NO_DEBUG = 2131296269;
    public static final int SHOW_ALL = 2131296271;
    public static final int SHOW_PATH = 2131296272;
    public static final int SHOW_PROGRESS = 2131296273;
    public static final int TOP_END = 2131296275;
    public static final int TOP_START = 2131296276;
    /**
     * accelerate starts the lower-case names at 2131296286, ten above TOP_START. Subtracting one
     * id from another gives at most 2524 across the whole table, but adding two ids exceeds
     * Integer.MAX_VALUE (2147483647) and wraps to a negative int.
     */
    public static final int accelerate = 2131296286;
    public static final int accessibility_action_clickable_span = 2131296287;
    /**
     * The numbered series follows the names as text, not their numbers: _0, _1, then _10 to _19,
     * then _2, _20 and so on. accessibility_custom_action_0 + 2 is 2131296290, which is
     * accessibility_custom_action_10, not _2, so an index must be mapped to one of these fields
     * through an explicit lookup rather than an offset from _0.
     */
    public static final int accessibility_custom_action_0 = 2131296288;
    public static final int accessibility_custom_action_1 = 2131296289;
    public static final int accessibility_custom_action_10 = 2131296290;
    public static final int accessibility_custom_action_11 = 2131296291;
    public static final int accessibility_custom_action_12 = 2131296292;
    public static final int accessibility_custom_action_13 = 2131296293;
    public static final int accessibility_custom_action_14 = 2131296294;
    public static final int accessibility_custom_action_15 = 2131296295;
    public static final int accessibility_custom_action_16 = 2131296296;
    public static final int accessibility_custom_action_17 = 2131296297;
    public static final int accessibility_custom_action_18 = 2131296298;
    public static final int accessibility_custom_action_19 = 2131296299;
    /**
     * _2 is 2131296300, one past _19 at 2131296299, confirming the text order. The series is
     * unbroken from _0 (2131296288, lowest) to _9 (2131296319, highest), thirty-two values for
     * thirty-two fields, so a range test between those two tells membership even though it cannot
     * recover the index.
     */
    public static final int accessibility_custom_action_2 = 2131296300;
    public static final int accessibility_custom_action_20 = 2131296301;
    public static final int accessibility_custom_action_21 = 2131296302;
    public static final int accessibility_custom_action_22 = 2131296303;
    public static final int accessibility_custom_action_23 = 2131296304;
    public static final int accessibility_custom_action_24 = 2131296305;
    public static final int accessibility_custom_action_25 = 2131296306;
    public static final int accessibility_custom_action_26 = 2131296307;
    public static final int accessibility_custom_action_27 = 2131296308;
    public static final int accessibility_custom_action_28 = 2131296309;
    public static final int accessibility_custom_action_29 = 2131296310;
    public static final int accessibility_custom_action_3 = 2131296311;
    public static final int accessibility_custom_action_30 = 2131296312;
    public static final int accessibility_custom_action_31 = 2131296313;
    public static final int accessibility_custom_action_4 = 2131296314;
    public static final int accessibility_custom_action_5 = 2131296315;
    public static final int accessibility_custom_action_6 = 2131296316;
    public static final int accessibility_custom_action_7 = 2131296317;
    public static final int accessibility_custom_action_8 = 2131296318;
    public static final int accessibility_custom_action_9 = 2131296319;
    /**
     * action0 sits at 2131296328, nine above accessibility_custom_action_9, and sorts before
     * action_badge because the digit '0' precedes '_' in character order.
     */
    public static final int action0 = 2131296328;
    /**
     * No initializer here: action_badge is a blank final that the static block sets to 2131296338.
     * It is therefore not a constant expression, so it cannot be a case label in a switch, and
     * callers read it from this class at run time rather than from a copied literal, which also
     * initializes the class on the first read.
     */
    public static final int action_badge;
    /**
     * action_badge_container keeps a literal (2131296339) while its neighbours on both sides,
     * action_badge and action_bar, are set in the static block, so the two forms interleave within
     * the one unbroken run 2131296338 to 2131296341.
     */
    public static final int action_badge_container = 2131296339;
    /**
     * As a blank final, action_bar must be assigned exactly once: adding an initializer here while
     * the static-block assignment remains, or deleting that assignment, both fail to compile.
     */
    public static final int action_bar;
    public static final int action_bar_activity_content = 2131296341;
    public static final int action_bar_container = 2131296342;
    public static final int action_bar_root = 2131296343;
    public static final int action_bar_spinner = 2131296344;
    public static final int action_bar_subtitle = 2131296345;
    public static final int action_bar_title = 2131296346;
    public static final int action_container = 2131296351;
    public static final int action_context_bar = 2131296352;
    public static final int action_divider = 2131296355;
    /**
     * The space before the semicolon is only spacing; action_done is still a blank final, set to
     * 2131296356 in the static block, one above action_divider.
     */
    public static final int action_done ;
    public static final int action_edit ;
    public static final int action_image = 2131296366;
    public static final int action_menu_divider = 2131296380;
    public static final int action_menu_presenter = 2131296381;
    public static final int action_mode_bar = 2131296382;
    public static final int action_mode_bar_stub = 2131296383;
    public static final int action_mode_close_button = 2131296384;
    public static final int action_overflow = 2131296390;
    /**
     * action_profiles_manage receives 2131296394 from the static block, between action_overflow
     * (2131296390) and action_text (2131296410); no field here holds the fifteen values after it.
     */
    public static final int action_profiles_manage ;
    public static final int action_text = 2131296410;
    public static final int actions = 2131296423;
    public static final int activity_chooser_view_content = 2131296429;
    public static final int add = 2131296430;
    public static final int adjust_height = 2131296445;
    public static final int adjust_width = 2131296446;
    public static final int alertTitle = 2131296449;
    public static final int aligned = 2131296450;
    public static final int all = 2131296451;
    /**
     * allowPushesCheckbox, set to 2131296455 in the static block, comes after all (2131296451)
     * because the longer name extends the shorter one, and before animateToEnd because 'l' sorts
     * before 'n'.
     */
    public static final int allowPushesCheckbox;
    public static final int animateToEnd = 2131296459;
    public static final int animateToStart = 2131296460;
    public static final int annotation_container;
    public static final int annotation_count;
    public static final int arc = 2131296479;
    public static final int asConfigured = 2131296485;
    public static final int assign_to_profile_root;
    public static final int async = 2131296487;
    public static final int audio_icon;
    public static final int audiobook_text;
    public static final int auto = 2131296507;
    public static final int autoComplete = 2131296508;
    public static final int autoCompleteToEnd = 2131296509;
    public static final int autoCompleteToStart = 2131296510;
    public static final int back_button ;
    public static final int badge;
    /**
     * barrier (2131296534) lies between badge (2131296532) and baseline (2131296536). Reading a
     * literal field such as this one does not initialize the class, since constant variables are
     * exempt, whereas reading the static-block field badge does.
     */
    public static final int barrier = 2131296534;
    public static final int baseline = 2131296536;
    public static final int blocking = 2131296543;
    public static final int body = 2131296550;
    public static final int bottom = 2131296570;
    public static final int bottom_bar ;
    /**
     * The five bottom_nav_ fields are blank finals holding the consecutive values 2131296574 to
     * 2131296578, so none of them can be a switch case label; matching them takes if comparisons
     * or a map from value to handler.
     */
    public static final int bottom_nav_audiobooks ;
    public static final int bottom_nav_current_read ;
    public static final int bottom_nav_library ;
    public static final int bottom_nav_profile ;
    public static final int bottom_nav_shop ;
    public static final int bounce = 2131296583;
    public static final int bounding_box;
    public static final int boundingbox_layout ;
    public static final int browser_actions_header_text = 2131296594;
    public static final int browser_actions_menu_item_icon = 2131296595;
    public static final int browser_actions_menu_item_text = 2131296596;
    public static final int browser_actions_menu_items = 2131296597;
    public static final int browser_actions_menu_view = 2131296598;
    public static final int buttonPanel = 2131296627;
    public static final int button_bar ;
    public static final int button_browse ;
    public static final int button_layout = 2131296646;
    public static final int button_negative = 2131296654;
    public static final int button_neutral = 2131296655;
    public static final int button_positive = 2131296659;
    public static final int buy_now = 2131296664;
    public static final int cancel_action = 2131296668;
    public static final int cancel_button = 2131296669;
    public static final int categoryCell = 2131296684;
    public static final int center = 2131296686;
    public static final int centerCrop = 2131296687;
    public static final int centerInside = 2131296688;
    public static final int center_horizontal = 2131296689;
    public static final int center_vertical = 2131296691;
    public static final int chain = 2131296692;
    /**
     * checkbox gets its value, 2131296713, from the static block, so code compiled against it
     * picks up a changed value when only this class is recompiled; checked, whose literal
     * 2131296718 is copied into callers, keeps its old value in any caller that is not recompiled.
     */
    public static final int checkbox;
    public static final int checked = 2131296718;
    public static final int chip = 2131296720;
    /**
     * chip, chip1, chip2, chip3 and chip_group run unbroken from 2131296720 to 2131296724; digits
     * sort before '_', so chip_group comes last.
     */
    public static final int chip1 = 2131296721;
    public static final int chip2 = 2131296722;
    public static final int chip3 = 2131296723;
    public static final int chip_group = 2131296724;
    public static final int chronometer = 2131296726;
    public static final int circle_center = 2131296727;
    public static final int clear_text = 2131296733;
    public static final int clip_horizontal = 2131296734;
    public static final int clip_vertical = 2131296735;
    public static final int clockwise = 2131296736;
    public static final int compress = 2131296815;
    public static final int confirm_button = 2131296817;
    public static final int container = 2131296825;
    /**
     * content (2131296827, static block) is followed by contentPanel at 2131296828 because the
     * capital 'P' sorts before '_', and only then by content_textview at 2131296834.
     */
    public static final int content ;
    public static final int contentPanel = 2131296828;
    public static final int content_textview;
    public static final int contiguous = 2131296844;
    public static final int controlbar;
    public static final int coordinator = 2131296849;
    public static final int cos = 2131296851;
    public static final int counterclockwise = 2131296853;
    public static final int cover ;
    public static final int cover_highlight;
    public static final int cover_image ;
    public static final int cover_only = 2131296862;
    public static final int cover_with_reading_progress = 2131296864;
    public static final int custom = 2131296912;
    public static final int customPanel = 2131296914;
    public static final int custom_theme_tips_close_button = 2131296916;
    public static final int custom_theme_tips_layout = 2131296917;
    public static final int custom_theme_tips_message = 2131296918;
    public static final int cut = 2131296922;
    public static final int dark = 2131296923;
    public static final int date_picker_actions = 2131296925;
    public static final int date_sent = 2131296926;
    public static final int decelerate = 2131296928;
    public static final int decelerateAndComplete = 2131296929;
    public static final int decor_content_parent = 2131296930;
    public static final int default_activity_button = 2131296932;
    public static final int default_title ;
    public static final int delete_action ;
    public static final int deltaRelative = 2131296937;
    public static final int design_bottom_sheet = 2131296941;
    public static final int design_menu_item_action_area = 2131296942;
    public static final int design_menu_item_action_area_stub = 2131296943;
    public static final int design_menu_item_text = 2131296944;
    public static final int design_navigation_view = 2131296945;
    public static final int dialog_button = 2131296955;
    public static final int disjoint = 2131296973;
    public static final int dot1 = 2131296996;
    public static final int dot2 = 2131296997;
    public static final int dot3 = 2131296998;
    public static final int download_progress;
    public static final int dragDown = 2131297008;
    public static final int dragEnd = 2131297009;
    public static final int dragLeft = 2131297010;
    public static final int dragRight = 2131297011;
    public static final int dragStart = 2131297012;
    public static final int dragUp = 2131297013;
    /**
     * drawview, a blank final, takes 2131297014, with dragUp one below and dropdown_editable one
     * above, leaving no gap on either side.
     */
    public static final int drawview;
    public static final int dropdown_editable = 2131297015;
    public static final int dropdown_menu = 2131297016;
    public static final int dropdown_noneditable = 2131297017;
    public static final int easeIn = 2131297019;
    public static final int easeInOut = 2131297020;
    public static final int easeOut = 2131297021;
    /**
     * edit1 and edit2 (2131297026 and 2131297027) are static-block fields, as is edit_layout at
     * 2131297029; edit_query, with its literal 2131297033, is the first compile-time constant in
     * this stretch.
     */
    public static final int edit1;
    public static final int edit2;
    public static final int edit_layout ;
    public static final int edit_query = 2131297033;
    public static final int edit_text;
    /**
     * edit_text_id (2131297036) follows edit_text (2131297035) directly because a name sorts right
     * after any name that is its prefix.
     */
    public static final int edit_text_id = 2131297036;
    public static final int edittext_dropdown_editable = 2131297038;
    public static final int edittext_dropdown_noneditable = 2131297039;
    public static final int elastic = 2131297041;
    /**
     * The four empty_state_ fields are static-block values from 2131297051 to 2131297055, skipping
     * 2131297054; empty_state_imageView_No_Tint follows empty_state_imageView because the longer
     * name extends the shorter one.
     */
    public static final int empty_state_imageView;
    public static final int empty_state_imageView_No_Tint;
    public static final int empty_state_view;
    public static final int empty_state_welcome_textView;
    public static final int end = 2131297059;
    public static final int endToStart = 2131297060;
    public static final int end_padder = 2131297063;
    public static final int erase_click_area = 2131297082;
    public static final int error_dialog_background = 2131297086;
    public static final int error_dialog_error = 2131297087;
    public static final int error_dialog_message = 2131297088;
    public static final int expand_activities_button = 2131297102;
    public static final int expanded_menu = 2131297105;
    public static final int extra_info ;
    public static final int fade = 2131297126;
    public static final int fill = 2131297131;
    public static final int fill_horizontal = 2131297132;
    public static final int fill_vertical = 2131297133;
    public static final int filled = 2131297134;
    public static final int fitCenter = 2131297159;
    public static final int fitEnd = 2131297160;
    public static final int fitStart = 2131297161;
    public static final int fitXY = 2131297163;
    public static final int fixed = 2131297164;
    public static final int fixed_size = 2131297165;
    public static final int flip = 2131297166;
    public static final int floating = 2131297181;
    public static final int footer;
    public static final int footer_root = 2131297195;
    public static final int footer_top_border = 2131297196;
    public static final int for_fragment = 2131297198;
    public static final int forever = 2131297199;
    public static final int fragment_container_view_tag = 2131297208;
    public static final int fullscreen_header = 2131297217;
    public static final int ghost_view = 2131297223;
    public static final int ghost_view_holder = 2131297224;
    public static final int glide_custom_view_target_tag = 2131297236;
    public static final int gone = 2131297242;
    public static final int grid_basic = 2131297250;
    public static final int grid_shop = 2131297251;
    public static final int grid_shop_without_rating = 2131297252;
    public static final int group_divider = 2131297259;
    public static final int guideline = 2131297263;
    public static final int header_title = 2131297274;
    public static final int hide_ime_id = 2131297283;
    public static final int highlight_icon ;
    public static final int hlist_basic = 2131297304;
    public static final int hlist_shop = 2131297305;
    public static final int home = 2131297306;
    public static final int honorRequest = 2131297308;
    public static final int horizontal_view ;
    public static final int icon = 2131297326;
    public static final int icon_frame = 2131297330;
    public static final int icon_group = 2131297331;
    public static final int icon_only = 2131297333;
    /**
     * ignore, at 2131297442, lies 109 above icon_only. Gaps like this mean an array indexed by id
     * minus 2131296257 would need 2525 slots to hold the 610 fields of this class.
     */
    public static final int ignore = 2131297442;
    public static final int ignoreRequest = 2131297443;
    public static final int image;
    public static final int inbox;
    public static final int info = 2131297472;
    public static final int invisible = 2131297477;
    public static final int inward = 2131297478;
    public static final int italic = 2131297480;
    public static final int item_touch_helper_previous_elevation = 2131297489;
    public static final int jumpToEnd = 2131297496;
    public static final int jumpToStart = 2131297497;
    public static final int label_container ;
    public static final int labeled = 2131297508;
    public static final int large = 2131297510;
    public static final int launcher_label = 2131297518;
    public static final int layout = 2131297519;
    public static final int left = 2131297527;
    public static final int leftToRight = 2131297528;
    public static final int left_side = 2131297531;
    public static final int library_widget = 2131297559;
    public static final int light = 2131297560;
    public static final int line1 = 2131297562;
    public static final int line3 = 2131297563;
    public static final int linear = 2131297564;
    /**
     * list (static block, 2131297573) is followed by listMode at 2131297574 and only then by
     * list_item at 2131297579, because the capital 'M' sorts before '_'.
     */
    public static final int list;
    public static final int listMode = 2131297574;
    public static final int list_item = 2131297579;
    public static final int list_vertical_library = 2131297581;
    public static final int list_vertical_shop_two_side = 2131297582;
    public static final int list_view ;
    public static final int list_without_cover = 2131297584;
    public static final int magazine_title ;
    public static final int masked = 2131297630;
    /**
     * The material_ fields from material_clock_display to material_value_index form an unbroken
     * run from 2131297635 to 2131297653, nineteen values for nineteen fields.
     */
    public static final int material_clock_display = 2131297635;
    public static final int material_clock_face = 2131297636;
    public static final int material_clock_hand = 2131297637;
    public static final int material_clock_period_am_button = 2131297638;
    public static final int material_clock_period_pm_button = 2131297639;
    public static final int material_clock_period_toggle = 2131297640;
    public static final int material_hour_text_input = 2131297641;
    public static final int material_hour_tv = 2131297642;
    public static final int material_label = 2131297643;
    public static final int material_minute_text_input = 2131297644;
    public static final int material_minute_tv = 2131297645;
    public static final int material_textinput_timepicker = 2131297646;
    public static final int material_timepicker_cancel_button = 2131297647;
    public static final int material_timepicker_container = 2131297648;
    public static final int material_timepicker_edit_text = 2131297649;
    public static final int material_timepicker_mode_button = 2131297650;
    public static final int material_timepicker_ok_button = 2131297651;
    public static final int material_timepicker_view = 2131297652;
    public static final int material_value_index = 2131297653;
    public static final int matrix = 2131297654;
    public static final int media_actions = 2131297655;
    public static final int medium = 2131297661;
    /**
     * Static-block fields and literal fields look alike through reflection:
     * ViewIds.class.getField("menu_select_all").getInt(null) returns 2131297666, and the
     * reflective read initializes the class first if it has not been already.
     */
    public static final int menu_deselect_all ;
    public static final int menu_item_divider ;
    public static final int menu_item_text ;
    public static final int menu_select_all ;
    public static final int message ;
    /**
     * message, message1 and message2 (2131297668 to 2131297670) are all assigned in the static
     * block; message_checkbox just after them keeps a literal, 2131297672.
     */
    public static final int message1;
    public static final int message2;
    public static final int message_checkbox = 2131297672;
    public static final int message_layout ;
    public static final int message_pager ;
    public static final int message_space ;
    public static final int middle = 2131297689;
    public static final int mini = 2131297692;
    public static final int mini_pdp = 2131297696;
    public static final int month_grid = 2131297713;
    public static final int month_navigation_bar = 2131297714;
    public static final int month_navigation_fragment_toggle = 2131297715;
    public static final int month_navigation_next = 2131297716;
    public static final int month_navigation_previous = 2131297717;
    public static final int month_title = 2131297718;
    public static final int motion_base = 2131297722;
    public static final int msg_delete = 2131297724;
    /**
     * The mtrl_ fields run without a gap from 2131297725 to 2131297747, with msg_delete one below
     * at 2131297724 and multiply one above at 2131297748, so the stretch from msg_delete to
     * multiply is unbroken.
     */
    public static final int mtrl_anchor_parent = 2131297725;
    public static final int mtrl_calendar_day_selector_frame = 2131297726;
    public static final int mtrl_calendar_days_of_week = 2131297727;
    public static final int mtrl_calendar_frame = 2131297728;
    public static final int mtrl_calendar_main_pane = 2131297729;
    public static final int mtrl_calendar_months = 2131297730;
    public static final int mtrl_calendar_selection_frame = 2131297731;
    public static final int mtrl_calendar_text_input_frame = 2131297732;
    public static final int mtrl_calendar_year_selector_frame = 2131297733;
    public static final int mtrl_card_checked_layer_id = 2131297734;
    public static final int mtrl_child_content_container = 2131297735;
    public static final int mtrl_internal_children_alpha_tag = 2131297736;
    public static final int mtrl_motion_snapshot_view = 2131297737;
    public static final int mtrl_picker_fullscreen = 2131297738;
    public static final int mtrl_picker_header = 2131297739;
    public static final int mtrl_picker_header_selection_text = 2131297740;
    public static final int mtrl_picker_header_title_and_selection = 2131297741;
    public static final int mtrl_picker_header_toggle = 2131297742;
    public static final int mtrl_picker_text_input_date = 2131297743;
    public static final int mtrl_picker_text_input_range_end = 2131297744;
    public static final int mtrl_picker_text_input_range_start = 2131297745;
    public static final int mtrl_picker_title_text = 2131297746;
    public static final int mtrl_view_tag_bottom_padding = 2131297747;
    public static final int multiply = 2131297748;
    public static final int navigate_up ;
    /**
     * navigate_up is a static-block value, 2131297758; the navigation_ fields after it run from
     * 2131297760 to 2131297766 with literals, leaving 2131297759 unheld here.
     */
    public static final int navigation_bar_item_active_indicator_view = 2131297760;
    public static final int navigation_bar_item_icon_container = 2131297761;
    public static final int navigation_bar_item_icon_view = 2131297762;
    public static final int navigation_bar_item_labels_group = 2131297763;
    public static final int navigation_bar_item_large_label_view = 2131297764;
    public static final int navigation_bar_item_small_label_view = 2131297765;
    public static final int navigation_header_container = 2131297766;
    public static final int nextPages = 2131297781;
    public static final int none = 2131297804;
    public static final int normal = 2131297816;
    public static final int notification_background = 2131297828;
    public static final int notification_main_column = 2131297830;
    public static final int notification_main_column_container = 2131297831;
    public static final int notification_switch;
    public static final int off = 2131297835;
    public static final int on = 2131297838;
    public static final int outline = 2131297848;
    public static final int outward = 2131297849;
    public static final int packed = 2131297855;
    public static final int pageNumbers = 2131297860;
    public static final int parallax = 2131297872;
    public static final int parent = 2131297873;
    public static final int parentPanel = 2131297874;
    public static final int parentRelative = 2131297875;
    public static final int parent_matrix = 2131297878;
    /**
     * The six passcode_ fields are all static-block values, 2131297881 to 2131297885 and then
     * passcode_title at 2131297887; the skipped 2131297886 means they do not form a contiguous
     * block.
     */
    public static final int passcode_cancel ;
    public static final int passcode_codes ;
    public static final int passcode_delete ;
    public static final int passcode_keys ;
    public static final int passcode_subtitle ;
    public static final int passcode_title ;
    public static final int password_toggle = 2131297891;
    public static final int path = 2131297892;
    public static final int pathRelative = 2131297893;
    public static final int percent = 2131297915;
    public static final int pickergrid_notext = 2131297922;
    public static final int pin = 2131297923;
    /**
     * player_forward (2131297931) and player_pause_play (2131297933) are two apart, after which
     * player_progress_bar through player_volume step by one up to 2131297938.
     */
    public static final int player_forward = 2131297931;
    public static final int player_pause_play = 2131297933;
    public static final int player_progress_bar = 2131297934;
    public static final int player_replay = 2131297935;
    public static final int player_time_left = 2131297936;
    public static final int player_time_listened = 2131297937;
    public static final int player_volume = 2131297938;
    public static final int podcast_author = 2131297939;
    public static final int podcast_title = 2131297941;
    /**
     * The popover_ fields share one run from 2131297942 to 2131297947: the first five come from
     * the static block and popover_root carries a literal, so a switch could match popover_root
     * but none of its five neighbours.
     */
    public static final int popover_arrow_down_or_right ;
    public static final int popover_arrow_up_or_left ;
    public static final int popover_content_frame ;
    public static final int popover_content_stub ;
    public static final int popover_main_frame ;
    public static final int popover_root = 2131297947;
    public static final int position = 2131297949;
    public static final int postLayout = 2131297950;
    public static final int preferences_detail = 2131297953;
    public static final int preferences_header = 2131297954;
    public static final int preferences_sliding_pane_layout = 2131297955;
    public static final int preview ;
    public static final int preview_layout ;
    /**
     * previousPages (2131297964) comes after preview and preview_layout (2131297960 and
     * 2131297961, both static-block) because the names part at the sixth letter, where 'e' sorts
     * before 'o'.
     */
    public static final int previousPages = 2131297964;
    public static final int price_info_text ;
    public static final int productdetails = 2131297972;
    public static final int profile_list ;
    public static final int profile_name ;
    public static final int profile_selection_msg ;
    public static final int profile_selection_title ;
    public static final int progress = 2131297992;
    public static final int progress_circular = 2131297999;
    public static final int progress_horizontal = 2131298001;
    public static final int progress_number = 2131298003;
    public static final int progress_percent = 2131298005;
    public static final int progress_text ;
    public static final int pull_to_refresh = 2131298013;
    public static final int purchase_dialog = 2131298018;
    public static final int purchase_flow_button ;
    public static final int radio = 2131298035;
    public static final int rating_primary ;
    public static final int reading_progress ;
    public static final int reading_progress_container ;
    public static final int rectangles = 2131298107;
    public static final int recycler_view = 2131298108;
    public static final int rel_sub_layout = 2131298112;
    public static final int remove_item = 2131298114;
    public static final int report_drawn = 2131298116;
    public static final int reverseSawtooth = 2131298145;
    public static final int right = 2131298162;
    public static final int rightToLeft = 2131298163;
    /**
     * rightToLeft (2131298163) precedes right_action and right_action_tv (2131298164 and
     * 2131298165, static-block) because the capital 'T' sorts before '_'.
     */
    public static final int right_action ;
    public static final int right_action_tv ;
    public static final int right_icon = 2131298167;
    public static final int right_side = 2131298170;
    public static final int rounded = 2131298178;
    public static final int row_index_key = 2131298179;
    public static final int save_non_transition_alpha = 2131298190;
    public static final int save_overlay_view = 2131298191;
    /**
     * saving is a blank final set to 2131298192, sitting between save_overlay_view and sawtooth
     * with no gap on either side.
     */
    public static final int saving ;
    public static final int sawtooth = 2131298193;
    public static final int scale = 2131298194;
    public static final int screen = 2131298196;
    public static final int scrollIndicatorDown = 2131298208;
    public static final int scrollIndicatorUp = 2131298209;
    public static final int scrollView = 2131298211;
    public static final int scrollable = 2131298214;
    public static final int search_badge = 2131298228;
    public static final int search_bar = 2131298229;
    public static final int search_button = 2131298234;
    public static final int search_close_btn = 2131298236;
    public static final int search_edit_frame = 2131298237;
    public static final int search_go_btn = 2131298240;
    public static final int search_mag_icon = 2131298244;
    public static final int search_plate = 2131298245;
    public static final int search_src_text = 2131298250;
    public static final int search_voice_btn = 2131298254;
    public static final int seekbar = 2131298274;
    public static final int seekbar_value = 2131298275;
    public static final int select_dialog_listview = 2131298278;
    public static final int selected = 2131298280;
    public static final int selection_button ;
    public static final int selection_type = 2131298287;
    /**
     * shareImage and shareName hold 2131298300 and 2131298301 from the static block; their order
     * rests only on 'I' sorting before 'N'.
     */
    public static final int shareImage ;
    public static final int shareName ;
    public static final int shortcut = 2131298322;
    public static final int sin = 2131298334;
    public static final int slide = 2131298340;
    public static final int sliding_pane_layout = 2131298342;
    public static final int small = 2131298347;
    public static final int snackbar_action = 2131298349;
    public static final int snackbar_text = 2131298353;
    public static final int spacer = 2131298362;
    public static final int special_effects_controller_view_tag = 2131298363;
    public static final int spinner = 2131298366;
    public static final int spline = 2131298371;
    public static final int split_action_bar = 2131298372;
    public static final int spread = 2131298373;
    public static final int spread_inside = 2131298378;
    public static final int square = 2131298384;
    public static final int src_atop = 2131298385;
    public static final int src_in = 2131298386;
    public static final int src_over = 2131298387;
    public static final int standard = 2131298390;
    public static final int start = 2131298397;
    public static final int startHorizontal = 2131298398;
    public static final int startToEnd = 2131298399;
    public static final int startVertical = 2131298400;
    public static final int staticLayout = 2131298403;
    public static final int staticPostLayout = 2131298404;
    public static final int status_bar_latest_event_content = 2131298407;
    public static final int stop = 2131298408;
    public static final int stretch = 2131298411;
    /**
     * sub_action_bar_divider (2131298412) precedes sub_actionbar (2131298413) because '_' sorts
     * before the lower-case 'b'.
     */
    public static final int sub_action_bar_divider = 2131298412;
    public static final int sub_actionbar ;
    public static final int sub_actionbar_root ;
    public static final int submenuarrow ;
    public static final int submit_area = 2131298424;
    public static final int switchWidget = 2131298446;
    public static final int tabMode = 2131298455;
    /**
     * The tag_ fields step by one from 2131298470 to 2131298483 except for one skip, from
     * tag_accessibility_pane_title (2131298473) to tag_on_apply_window_listener (2131298475).
     */
    public static final int tag_accessibility_actions = 2131298470;
    public static final int tag_accessibility_clickable_spans = 2131298471;
    public static final int tag_accessibility_heading = 2131298472;
    public static final int tag_accessibility_pane_title = 2131298473;
    public static final int tag_on_apply_window_listener = 2131298475;
    public static final int tag_on_receive_content_listener = 2131298476;
    public static final int tag_on_receive_content_mime_types = 2131298477;
    public static final int tag_screen_reader_focusable = 2131298478;
    public static final int tag_state_description = 2131298479;
    public static final int tag_transition_group = 2131298480;
    public static final int tag_unhandled_key_event_manager = 2131298481;
    public static final int tag_unhandled_key_listeners = 2131298482;
    public static final int tag_window_insets_animation_callback = 2131298483;
    public static final int test_checkbox_android_button_tint = 2131298488;
    public static final int test_checkbox_app_button_tint = 2131298489;
    public static final int test_radiobutton_android_button_tint = 2131298490;
    public static final int test_radiobutton_app_button_tint = 2131298491;
    /**
     * text is 2131298492 and text2 2131298494; the digit, then the capitals in
     * textSpacerNoButtons, textSpacerNoTitle and textView2, all sort before '_', so text_audiobook
     * comes after them at 2131298506.
     */
    public static final int text = 2131298492;
    public static final int text2 = 2131298494;
    public static final int textSpacerNoButtons = 2131298497;
    public static final int textSpacerNoTitle = 2131298498;
    public static final int textView2;
    public static final int text_audiobook = 2131298506;
    /**
     * text_fast_scroll, text_fourth and the text_primary to text_third group are static-block
     * values, while text_input_end_icon to text_input_start_icon, between them at 2131298517 to
     * 2131298519, are literals.
     */
    public static final int text_fast_scroll ;
    public static final int text_fourth ;
    public static final int text_input_end_icon = 2131298517;
    public static final int text_input_error_icon = 2131298518;
    public static final int text_input_start_icon = 2131298519;
    public static final int text_primary ;
    public static final int text_secondary_a ;
    public static final int text_secondary_b ;
    public static final int text_third ;
    public static final int textinput_counter = 2131298536;
    public static final int textinput_error = 2131298537;
    public static final int textinput_helper_text = 2131298538;
    public static final int textinput_placeholder = 2131298539;
    public static final int textinput_prefix_text = 2131298540;
    public static final int textinput_suffix_text = 2131298541;
    public static final int theme_content = 2131298545;
    public static final int theme_title = 2131298547;
    public static final int time = 2131298549;
    public static final int tip_text = 2131298557;
    public static final int title ;
    public static final int titleDividerNoCustom = 2131298562;
    public static final int title_template = 2131298570;
    public static final int tool_bar_title ;
    /**
     * toolbar, toolbar_logo, toolbar_tab1, toolbar_tab2 and toolbar_title come from the static
     * block, while toolbarRefresh (2131298583) and toolbar_title_with_logo (2131298599) carry
     * literals, so the toolbar fields span both forms.
     */
    public static final int toolbar ;
    public static final int toolbarRefresh = 2131298583;
    public static final int toolbar_logo ;
    public static final int toolbar_tab1 ;
    public static final int toolbar_tab2 ;
    public static final int toolbar_title ;
    public static final int toolbar_title_with_logo = 2131298599;
    public static final int top = 2131298600;
    public static final int topPanel = 2131298603;
    public static final int top_divider = 2131298605;
    public static final int touch_outside = 2131298613;
    public static final int transition_current_scene = 2131298616;
    public static final int transition_layout_save = 2131298617;
    public static final int transition_position = 2131298618;
    public static final int transition_scene_layoutid_cache = 2131298619;
    public static final int transition_transform = 2131298620;
    public static final int triangle = 2131298626;
    public static final int unchecked = 2131298662;
    public static final int uniform = 2131298665;
    public static final int unlabeled = 2131298666;
    public static final int unread_indicator = 2131298667;
    public static final int up = 2131298668;
    /**
     * view_2 to view_6 step by one from 2131298694 to 2131298698.
     */
    public static final int view_2 = 2131298694;
    public static final int view_3 = 2131298695;
    public static final int view_4 = 2131298696;
    public static final int view_5 = 2131298697;
    public static final int view_6 = 2131298698;
    public static final int view_offset_helper = 2131298710;
    public static final int view_tree_lifecycle_owner = 2131298713;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131298714;
    public static final int view_tree_saved_state_registry_owner = 2131298715;
    public static final int view_tree_view_model_store_owner = 2131298716;
    public static final int visible = 2131298719;
    public static final int visible_removing_fragment_view_tag = 2131298720;
    public static final int vlist_basic = 2131298722;
    public static final int vlist_basic_manage_stack = 2131298723;
    public static final int vlist_shop = 2131298724;
    public static final int volume_control_bar = 2131298726;
    public static final int volume_control_layout = 2131298727;
    public static final int webview;
    public static final int wide = 2131298754;
    public static final int withinBounds = 2131298766;
    public static final int wrap = 2131298771;
    public static final int wrap_content = 2131298772;
    public static final int ynt = 2131298778;
    /**
     * zero_corner_chip holds the highest value, 2131298781, 2524 above BOTTOM_END, which bounds
     * any difference between two ids in this class.
     */
    public static final int zero_corner_chip = 2131298781;

    static {
        // Each blank final gets its only value here, once, during class initialization, and class
        // initialization makes other threads wait until it completes, so readers outside the class
        // do not see the default 0. Every line assigns a literal and reads no other field, so the
        // order of these lines has no effect.
        action_badge = 2131296338;
        action_bar = 2131296340;
        action_done = 2131296356;
        action_edit = 2131296360;
        action_profiles_manage = 2131296394;
        allowPushesCheckbox = 2131296455;
        annotation_container = 2131296463;
        annotation_count = 2131296464;
        assign_to_profile_root = 2131296486;
        audio_icon = 2131296489;
        audiobook_text = 2131296496;
        back_button = 2131296530;
        badge = 2131296532;
        bottom_bar = 2131296572;
        bottom_nav_audiobooks = 2131296574;
        bottom_nav_current_read = 2131296575;
        bottom_nav_library = 2131296576;
        bottom_nav_profile = 2131296577;
        bottom_nav_shop = 2131296578;
        bounding_box = 2131296587;
        boundingbox_layout = 2131296588;
        button_bar = 2131296632;
        button_browse = 2131296634;
        checkbox = 2131296713;
        content = 2131296827;
        content_textview = 2131296834;
        controlbar = 2131296847;
        // cover, cover_highlight and cover_image receive 2131296854, 2131296858 and 2131296859,
        // while cover_only and cover_with_reading_progress keep literals, so a lookup covering
        // every cover_ field must handle both kinds.
        cover = 2131296854;
        cover_highlight = 2131296858;
        cover_image = 2131296859;
        default_title = 2131296934;
        delete_action = 2131296935;
        download_progress = 2131297002;
        drawview = 2131297014;
        edit1 = 2131297026;
        edit2 = 2131297027;
        edit_layout = 2131297029;
        edit_text = 2131297035;
        empty_state_imageView = 2131297051;
        empty_state_imageView_No_Tint = 2131297052;
        empty_state_view = 2131297053;
        empty_state_welcome_textView = 2131297055;
        extra_info = 2131297118;
        // footer gets 2131297191 here, while footer_root and footer_top_border (2131297195 and
        // 2131297196) are literals.
        footer = 2131297191;
        highlight_icon = 2131297288;
        horizontal_view = 2131297312;
        image = 2131297444;
        inbox = 2131297467;
        label_container = 2131297507;
        list = 2131297573;
        list_view = 2131297583;
        magazine_title = 2131297611;
        menu_deselect_all = 2131297663;
        menu_item_divider = 2131297664;
        menu_item_text = 2131297665;
        menu_select_all = 2131297666;
        message = 2131297668;
        message1 = 2131297669;
        message2 = 2131297670;
        message_layout = 2131297674;
        message_pager = 2131297675;
        message_space = 2131297676;
        navigate_up = 2131297758;
        notification_switch = 2131297832;
        passcode_cancel = 2131297881;
        passcode_codes = 2131297882;
        passcode_delete = 2131297883;
        passcode_keys = 2131297884;
        passcode_subtitle = 2131297885;
        passcode_title = 2131297887;
        popover_arrow_down_or_right = 2131297942;
        popover_arrow_up_or_left = 2131297943;
        popover_content_frame = 2131297944;
        popover_content_stub = 2131297945;
        popover_main_frame = 2131297946;
        preview = 2131297960;
        preview_layout = 2131297961;
        price_info_text = 2131297967;
        profile_list = 2131297982;
        profile_name = 2131297983;
        profile_selection_msg = 2131297989;
        profile_selection_title = 2131297990;
        // progress_text (2131298006) lands one above the literal progress_percent, so the
        // progress_ family ends with a static-block field.
        progress_text = 2131298006;
        purchase_flow_button = 2131298019;
        rating_primary = 2131298044;
        reading_progress = 2131298071;
        reading_progress_container = 2131298072;
        right_action = 2131298164;
        right_action_tv = 2131298165;
        saving = 2131298192;
        selection_button = 2131298286;
        shareImage = 2131298300;
        shareName = 2131298301;
        sub_actionbar = 2131298413;
        sub_actionbar_root = 2131298414;
        submenuarrow = 2131298423;
        // textView2 gets 2131298502, after textSpacerNoTitle (2131298498) and before
        // text_audiobook (2131298506), in keeping with capitals sorting before '_'.
        textView2 = 2131298502;
        text_fast_scroll = 2131298513;
        text_fourth = 2131298514;
        text_primary = 2131298524;
        text_secondary_a = 2131298526;
        text_secondary_b = 2131298527;
        text_third = 2131298530;
        title = 2131298558;
        tool_bar_title = 2131298580;
        toolbar = 2131298581;
        toolbar_logo = 2131298594;
        toolbar_tab1 = 2131298596;
        toolbar_tab2 = 2131298597;
        toolbar_title = 2131298598;
        // webview is the highest static-block value, 2131298742; the literal fields from wide
        // through zero_corner_chip all lie above it.
        webview = 2131298742;
    }

}
