/*
 * Holds a flat table of named int constants, each a public static final field set to a fixed
 * literal, with no methods, no mutable state and no call order to respect. Callers read each value
 * through the class name; the class is abstract, so `new AudiobookViewIds()` does not compile.
 * Every field is a compile-time constant, so javac copies the number into each class that reads
 * it, and a changed literal reaches those callers only when they are recompiled. In the cases
 * traced below, values rise with the character order of the names, uppercase first, not with
 * declaration order, so no field may be computed from another's position or offset.
 */
package com.lorvoro.bnaudiobooksdk;

/**
 * View resource IDs used by the audiobook SDK.
 */
public abstract class AudiobookViewIds
{
    /**
     * accelerate holds 2131296286, the smallest value among the names that begin with a lowercase
     * letter. The capitalised names further down, such as Bookmarks, Contents and TOP_START, all
     * hold smaller values, from 2131296257 to 2131296276. That fits character order, where
     * uppercase letters sort before lowercase ones.
     */
    public static final int accelerate = 2131296286;
    /**
     * As static members these values are shared by the whole program and never change at run time.
     * Being abstract only stops direct instantiation; it does not stop a subclass. A subclass that
     * declares a field with the same name hides this one for code that names the subclass, so the
     * same name could then yield a different number.
     */
    public static final int accessibility_action_clickable_span = 2131296287;
    /**
     * The 32 accessibility_custom_action_ fields occupy 2131296288 through 2131296319 in steps of
     * one, ordered by the characters of their names rather than by the number in them. For
     * example, _1 is 2131296289, _10 through _19 follow at 2131296290 to 2131296299, and _2 comes
     * only at 2131296300. Adding N to accessibility_custom_action_0 gives the field named with N
     * only for N of 0 and 1, so code that walks these actions has to list the fields by name.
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
     * _2 is twelve above _0 because eleven names sort between them, _1 and the ten names _10 to
     * _19. In the same way _3, at 2131296311, follows _2 and the ten names _20 to _29 at
     * 2131296301 to 2131296310.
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
    /**
     * _30 and _31 sit at 2131296312 and 2131296313, between _3 and _4, because their names begin
     * with "3". That leaves _4 through _9 to close the run at 2131296314 to 2131296319.
     */
    public static final int accessibility_custom_action_30 = 2131296312;
    public static final int accessibility_custom_action_31 = 2131296313;
    public static final int accessibility_custom_action_4 = 2131296314;
    public static final int accessibility_custom_action_5 = 2131296315;
    public static final int accessibility_custom_action_6 = 2131296316;
    public static final int accessibility_custom_action_7 = 2131296317;
    public static final int accessibility_custom_action_8 = 2131296318;
    public static final int accessibility_custom_action_9 = 2131296319;
    /**
     * action0 at 2131296328 comes nine above accessibility_custom_action_9, so no field in this
     * class holds 2131296320 through 2131296327. The values are therefore not one unbroken range,
     * and a number between two fields need not belong to any field here.
     */
    public static final int action0 = 2131296328;
    /**
     * actionUp is declared before actionDown, yet it holds the larger value, 2131296331 against
     * 2131296329, with actionDownUp at 2131296330 between them. The values follow the name order
     * actionDown, actionDownUp, actionUp, so the order of declarations here says nothing about
     * which number is larger.
     */
    public static final int actionUp = 2131296331;
    public static final int actionDown = 2131296329;
    public static final int actionDownUp = 2131296330;
    /**
     * action_badge jumps to 2131296338. The digit 0 and the capitals D and U sort before the
     * underscore, which is why action0 and the camel-case action names come first and the action_
     * names start here. No field holds 2131296332 through 2131296337.
     */
    public static final int action_badge = 2131296338;
    public static final int action_badge_container = 2131296339;
    public static final int action_bar = 2131296340;
    public static final int action_bar_activity_content = 2131296341;
    public static final int action_bar_container = 2131296342;
    public static final int action_bar_root = 2131296343;
    public static final int action_bar_spinner = 2131296344;
    public static final int action_bar_subtitle = 2131296345;
    public static final int action_bar_title = 2131296346;
    /**
     * Each field is a constant variable under the Java rules, so it may be used as a case label in
     * a switch and compared with == as a plain int. If two fields used as labels of the same
     * switch ever held the same value, javac would reject that switch, so editing a literal can
     * break compilation in code that switches on these names.
     */
    public static final int action_close_audiobook = 2131296350;
    public static final int action_container = 2131296351;
    public static final int action_context_bar = 2131296352;
    public static final int action_divider = 2131296355;
    public static final int action_done = 2131296356;
    public static final int action_edit = 2131296360;
    public static final int action_image = 2131296366;
    public static final int action_menu_divider = 2131296380;
    public static final int action_menu_presenter = 2131296381;
    public static final int action_mode_bar = 2131296382;
    public static final int action_mode_bar_stub = 2131296383;
    public static final int action_mode_close_button = 2131296384;
    public static final int action_overflow = 2131296390;
    public static final int action_profiles_manage = 2131296394;
    public static final int action_text = 2131296410;
    public static final int action_view_details = 2131296417;
    public static final int actions = 2131296423;
    public static final int activity_chooser_view_content = 2131296429;
    /**
     * Short generic names such as add, all, auto, body and end are ordinary fields of this class.
     * Code elsewhere reaches them as AudiobookViewIds.add and so on. A static import of the whole
     * class brings every one of them into scope at once, where a local variable or parameter with
     * the same name silently hides the constant.
     */
    public static final int add = 2131296430;
    public static final int adjust_height = 2131296445;
    public static final int adjust_width = 2131296446;
    public static final int alertTitle = 2131296449;
    public static final int aligned = 2131296450;
    public static final int all = 2131296451;
    public static final int allStates = 2131296452;
    public static final int allowPushesCheckbox = 2131296455;
    public static final int animateToEnd = 2131296459;
    public static final int animateToStart = 2131296460;
    public static final int annotation_container = 2131296463;
    public static final int annotation_count = 2131296464;
    public static final int antiClockwise = 2131296472;
    public static final int anticipate = 2131296473;
    public static final int arc = 2131296479;
    public static final int asConfigured = 2131296485;
    public static final int assign_to_profile_root = 2131296486;
    public static final int async = 2131296487;
    public static final int audio_icon = 2131296489;
    /**
     * audiobook_text, at 2131296496, and text_audiobook further down, at 2131298506, are two
     * separate constants built from the same two words. Using one in place of the other compiles
     * without complaint and only shows once the other number is in use.
     */
    public static final int audiobook_text = 2131296496;
    public static final int auto = 2131296507;
    public static final int autoComplete = 2131296508;
    public static final int autoCompleteToEnd = 2131296509;
    public static final int autoCompleteToStart = 2131296510;
    public static final int back_button = 2131296530;
    public static final int badge = 2131296532;
    public static final int barrier = 2131296534;
    public static final int baseline = 2131296536;
    public static final int bestChoice = 2131296539;
    public static final int blocking = 2131296543;
    public static final int body = 2131296550;
    public static final int bookmark_added_container = 2131296561;
    public static final int bookmark_footer = 2131296562;
    /**
     * Bookmarks, with a capital B, holds 2131296259, far below lowercase neighbours such as
     * bookmark_footer at 2131296562. Java names are case-sensitive, so it is a different field
     * from every lowercase bookmark name, and its place among the b names reflects its spelling,
     * not its value.
     */
    public static final int Bookmarks = 2131296259;
    /**
     * bounce and the two bounding fields below it are declared ahead of book_chapter,
     * book_play_time and book_title, yet they hold larger values: 2131296583, 2131296587 and
     * 2131296588 against 2131296552 to 2131296559. By character order "book" sorts before "bott",
     * which sorts before "boun".
     */
    public static final int bounce = 2131296583;
    public static final int bounding_box = 2131296587;
    public static final int boundingbox_layout = 2131296588;
    public static final int book_chapter = 2131296552;
    public static final int book_play_time = 2131296557;
    public static final int book_title = 2131296559;
    public static final int bottom = 2131296570;
    public static final int bottom_bar = 2131296572;
    public static final int bottom_divider = 2131296573;
    public static final int bottom_nav_audiobooks = 2131296574;
    public static final int bottom_nav_current_read = 2131296575;
    public static final int bottom_nav_library = 2131296576;
    public static final int bottom_nav_profile = 2131296577;
    public static final int bottom_nav_shop = 2131296578;
    public static final int bottom_wrapper = 2131296582;
    /**
     * The btn_ fields, 2131296606 to 2131296619, are declared before the browser_actions_ fields
     * just below, whose values are lower at 2131296594 to 2131296598, because "br" sorts before
     * "bt".
     */
    public static final int btn_add_note = 2131296606;
    public static final int btn_back = 2131296607;
    public static final int btn_chevron = 2131296613;
    public static final int btn_expand = 2131296617;
    public static final int btn_layout_add_note = 2131296619;
    public static final int browser_actions_header_text = 2131296594;
    public static final int browser_actions_menu_item_icon = 2131296595;
    public static final int browser_actions_menu_item_text = 2131296596;
    public static final int browser_actions_menu_items = 2131296597;
    public static final int browser_actions_menu_view = 2131296598;
    public static final int button_bar = 2131296632;
    public static final int button_browse = 2131296634;
    public static final int button_layout = 2131296646;
    public static final int button_negative = 2131296654;
    public static final int button_neutral = 2131296655;
    public static final int button_positive = 2131296659;
    /**
     * buttonPanel is declared after all the button_ fields but holds 2131296627, below button_bar
     * at 2131296632, because the capital P sorts before the underscore.
     */
    public static final int buttonPanel = 2131296627;
    public static final int buy_now = 2131296664;
    public static final int callMeasure = 2131296666;
    /**
     * cancel, cancel_action and cancel_button hold consecutive values, 2131296667 to 2131296669.
     * Choosing the wrong one of the three still compiles and yields a valid but different number,
     * so the exact name matters.
     */
    public static final int cancel = 2131296667;
    public static final int cancel_action = 2131296668;
    public static final int cancel_button = 2131296669;
    public static final int carryVelocity = 2131296683;
    public static final int categoryCell = 2131296684;
    public static final int center = 2131296686;
    public static final int centerCrop = 2131296687;
    public static final int centerInside = 2131296688;
    public static final int center_horizontal = 2131296689;
    public static final int center_vertical = 2131296691;
    public static final int chain = 2131296692;
    public static final int chain2 = 2131296693;
    public static final int chapter_footer = 2131296699;
    public static final int chapter_item_layout = 2131296701;
    public static final int checkbox = 2131296713;
    public static final int checked = 2131296718;
    public static final int chip = 2131296720;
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
    /**
     * closest is declared before close_button yet holds 2131296744, four above close_button's
     * 2131296740, because "close_" sorts before "closes" as the underscore comes before the letter
     * s.
     */
    public static final int closest = 2131296744;
    public static final int close_button = 2131296740;
    public static final int compress = 2131296815;
    public static final int confirm_button = 2131296817;
    public static final int constraint = 2131296824;
    public static final int container = 2131296825;
    public static final int content = 2131296827;
    public static final int contentPanel = 2131296828;
    public static final int content_constraint = 2131296830;
    public static final int content_textview = 2131296834;
    public static final int contents_holder = 2131296842;
    /**
     * Contents holds 2131296261, another of the capitalised names whose values lie below every
     * lowercase one. It is a separate field from contents_holder just above, which holds
     * 2131296842.
     */
    public static final int Contents = 2131296261;
    public static final int contiguous = 2131296844;
    public static final int continuousVelocity = 2131296846;
    public static final int controlbar = 2131296847;
    public static final int coordinator = 2131296849;
    public static final int cos = 2131296851;
    public static final int counterclockwise = 2131296853;
    public static final int cover = 2131296854;
    public static final int cover_highlight = 2131296858;
    public static final int cover_image = 2131296859;
    public static final int cover_only = 2131296862;
    public static final int cover_with_reading_progress = 2131296864;
    /**
     * Several fields carry speed-related names: currentSpeedView here at 2131296897, id_speed_text
     * at 2131297431, play_back_speed_text at 2131297928 and speedTextView at 2131298364. Each is
     * its own literal, so a caller must pick by the exact name.
     */
    public static final int currentSpeedView = 2131296897;
    public static final int currentState = 2131296898;
    public static final int current_chapter_marker = 2131296900;
    public static final int custom = 2131296912;
    public static final int customPanel = 2131296914;
    public static final int custom_theme_tips_close_button = 2131296916;
    public static final int custom_theme_tips_layout = 2131296917;
    public static final int custom_theme_tips_message = 2131296918;
    public static final int custom_tick_text = 2131296919;
    public static final int cut = 2131296922;
    public static final int dark = 2131296923;
    public static final int date_picker_actions = 2131296925;
    public static final int date_sent = 2131296926;
    public static final int decelerate = 2131296928;
    public static final int decelerateAndComplete = 2131296929;
    public static final int decor_content_parent = 2131296930;
    public static final int decreaseSpeed = 2131296931;
    public static final int default_activity_button = 2131296932;
    public static final int default_title = 2131296934;
    public static final int delete_action = 2131296935;
    public static final int delete_button = 2131296936;
    public static final int deltaRelative = 2131296937;
    public static final int design_bottom_sheet = 2131296941;
    public static final int design_menu_item_action_area = 2131296942;
    public static final int design_menu_item_action_area_stub = 2131296943;
    public static final int design_menu_item_text = 2131296944;
    public static final int design_navigation_view = 2131296945;
    public static final int dialog_button = 2131296955;
    public static final int disjoint = 2131296973;
    public static final int divider = 2131296978;
    public static final int dot1 = 2131296996;
    public static final int dot2 = 2131296997;
    public static final int dot3 = 2131296998;
    public static final int download_progress = 2131297002;
    public static final int download_progress_bar = 2131297003;
    public static final int dragAnticlockwise = 2131297006;
    public static final int dragClockwise = 2131297007;
    public static final int dragDown = 2131297008;
    public static final int dragEnd = 2131297009;
    public static final int dragLeft = 2131297010;
    public static final int dragRight = 2131297011;
    public static final int dragStart = 2131297012;
    public static final int dragUp = 2131297013;
    public static final int drawview = 2131297014;
    public static final int dropdown_editable = 2131297015;
    public static final int dropdown_menu = 2131297016;
    public static final int dropdown_noneditable = 2131297017;
    public static final int easeIn = 2131297019;
    public static final int easeInOut = 2131297020;
    public static final int easeOut = 2131297021;
    public static final int east = 2131297022;
    public static final int edit1 = 2131297026;
    public static final int edit2 = 2131297027;
    public static final int edit_layout = 2131297029;
    public static final int edit_note_button = 2131297030;
    public static final int edit_note_cancel = 2131297031;
    public static final int edit_query = 2131297033;
    /**
     * edit_text and edit_text_id differ only by a suffix and hold 2131297035 and 2131297036.
     * Autocompletion can easily offer either one, and both compile.
     */
    public static final int edit_text = 2131297035;
    public static final int edit_text_id = 2131297036;
    public static final int edittext_dropdown_editable = 2131297038;
    public static final int edittext_dropdown_noneditable = 2131297039;
    public static final int elastic = 2131297041;
    public static final int empty_bookmark_body = 2131297047;
    public static final int empty_bookmark_title = 2131297048;
    public static final int empty_state_imageView = 2131297051;
    public static final int empty_state_imageView_No_Tint = 2131297052;
    public static final int empty_state_view = 2131297053;
    public static final int empty_state_welcome_textView = 2131297055;
    public static final int end = 2131297059;
    public static final int endToStart = 2131297060;
    public static final int end_padder = 2131297063;
    public static final int erase_click_area = 2131297082;
    public static final int error_dialog_background = 2131297086;
    public static final int error_dialog_error = 2131297087;
    public static final int error_dialog_message = 2131297088;
    public static final int et_bookmark_note = 2131297090;
    public static final int expand_activities_button = 2131297102;
    public static final int expanded_menu = 2131297105;
    public static final int extra_info = 2131297118;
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
    public static final int footer = 2131297191;
    public static final int footer_root = 2131297195;
    public static final int footer_top_border = 2131297196;
    public static final int for_fragment = 2131297198;
    public static final int forever = 2131297199;
    public static final int fragment_container_view_tag = 2131297208;
    public static final int frost = 2131297213;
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
    public static final int highlight_bookmark = 2131297285;
    public static final int highlight_contents = 2131297286;
    public static final int highlight_icon = 2131297288;
    public static final int highlight_sleep = 2131297290;
    public static final int highlight_speed = 2131297291;
    public static final int horizontal_only = 2131297310;
    public static final int horizontal_view = 2131297312;
    /**
     * hlist_basic, hlist_shop and home are declared after horizontal_view, but they hold
     * 2131297304 to 2131297306, below horizontal_only at 2131297310, because "hl" and "hom" sort
     * before "hor".
     */
    public static final int hlist_basic = 2131297304;
    public static final int hlist_shop = 2131297305;
    public static final int home = 2131297306;
    public static final int honorRequest = 2131297308;
    public static final int icon = 2131297326;
    public static final int icon_bookmark = 2131297328;
    public static final int icon_clock = 2131297329;
    public static final int icon_frame = 2131297330;
    public static final int icon_group = 2131297331;
    /**
     * icon_only at 2131297333 is followed, after the blank line, by id_15_minutes at 2131297357,
     * so no field here holds 2131297334 through 2131297356.
     */
    public static final int icon_only = 2131297333;

    /**
     * The id_ block has no gaps. Each of its 84 fields is exactly one above the one declared
     * before it, from 2131297357 here to 2131297440 at id_volume_seekbar. That holds only inside
     * this block, and the order is still by character, so the number inside a name does not rank
     * the value.
     */
    public static final int id_15_minutes = 2131297357;
    /**
     * id_15_minutes through id_60_minutes rise with their numbers, 2131297357 to 2131297360, only
     * because the characters 1, 3, 4 and 6 sort in that order. Nothing in the class links a value
     * to the number written in its name.
     */
    public static final int id_30_minutes = 2131297358;
    public static final int id_45_minutes = 2131297359;
    public static final int id_60_minutes = 2131297360;
    public static final int id_author = 2131297361;
    public static final int id_body = 2131297362;
    public static final int id_book_title = 2131297363;
    public static final int id_bookmark = 2131297364;
    public static final int id_bottom_volume_item = 2131297365;
    public static final int id_btn_download = 2131297366;
    public static final int id_btn_manage_download = 2131297367;
    public static final int id_chapter_name = 2131297368;
    public static final int id_close = 2131297369;
    public static final int id_contents = 2131297370;
    public static final int id_cover = 2131297371;
    public static final int id_cover_wrapper = 2131297372;
    public static final int id_end_of_chapter = 2131297373;
    public static final int id_listening_progress = 2131297374;
    public static final int id_mini_book_info = 2131297375;
    public static final int id_mini_book_title = 2131297376;
    public static final int id_mini_bookmark = 2131297377;
    public static final int id_mini_cover = 2131297378;
    public static final int id_mini_listening_progress = 2131297379;
    /**
     * id_mini_play_pause, id_notification_play_pause and id_play_pause hold 2131297380, 2131297390
     * and 2131297397. They are separate fields with similar names, and the prefix alone decides
     * which value a caller gets.
     */
    public static final int id_mini_play_pause = 2131297380;
    public static final int id_mini_replay = 2131297381;
    public static final int id_mini_skip = 2131297382;
    public static final int id_minimize = 2131297383;
    public static final int id_more = 2131297384;
    public static final int id_narrator = 2131297385;
    public static final int id_next_chapter = 2131297386;
    public static final int id_notification_bookmark = 2131297387;
    public static final int id_notification_chapter = 2131297388;
    public static final int id_notification_cover = 2131297389;
    public static final int id_notification_play_pause = 2131297390;
    public static final int id_notification_replay = 2131297391;
    public static final int id_notification_title = 2131297392;
    public static final int id_off = 2131297393;
    public static final int id_percent_complete = 2131297394;
    /**
     * id_percent_complete_time_remain and id_percent_complete_time_remaining on the next line
     * differ only by the ending "ing" and hold 2131297395 and 2131297396. Both are valid fields,
     * so a slip between them still compiles.
     */
    public static final int id_percent_complete_time_remain = 2131297395;
    public static final int id_percent_complete_time_remaining = 2131297396;
    public static final int id_play_pause = 2131297397;
    public static final int id_playback_progress = 2131297398;
    public static final int id_player_view = 2131297399;
    public static final int id_popover_volume = 2131297400;
    public static final int id_prev_chapter = 2131297401;
    public static final int id_replay = 2131297402;
    public static final int id_share = 2131297403;
    public static final int id_share_space = 2131297404;
    public static final int id_skip = 2131297405;
    public static final int id_sleep = 2131297406;
    public static final int id_sleep_active_icon = 2131297407;
    public static final int id_sleep_inactive_icon = 2131297408;
    public static final int id_sleep_label = 2131297409;
    public static final int id_sleep_seekbar = 2131297410;
    public static final int id_sleep_time = 2131297411;
    public static final int id_sleep_timer_title = 2131297412;
    public static final int id_speed = 2131297413;
    /**
     * In the id_speed_ run the number in a name does not order the values. id_speed_100 is
     * 2131297414 and id_speed_300 is 2131297426. id_speed_50 comes after it at 2131297427, because
     * the character 5 sorts after 3. Each _inside and _outside pair sits side by side, such as
     * 2131297415 and 2131297416 for the 125 pair.
     */
    public static final int id_speed_100 = 2131297414;
    public static final int id_speed_125_inside = 2131297415;
    public static final int id_speed_125_outside = 2131297416;
    public static final int id_speed_150 = 2131297417;
    public static final int id_speed_175_inside = 2131297418;
    public static final int id_speed_175_outside = 2131297419;
    public static final int id_speed_200 = 2131297420;
    public static final int id_speed_225_inside = 2131297421;
    public static final int id_speed_225_outside = 2131297422;
    public static final int id_speed_250 = 2131297423;
    public static final int id_speed_275_inside = 2131297424;
    public static final int id_speed_275_outside = 2131297425;
    public static final int id_speed_300 = 2131297426;
    public static final int id_speed_50 = 2131297427;
    public static final int id_speed_75_inside = 2131297428;
    public static final int id_speed_75_outside = 2131297429;
    /**
     * id_sleep_seekbar, id_speed_seekbar and id_volume_seekbar hold 2131297410, 2131297430 and
     * 2131297440. A plain seekbar field further down holds 2131298274. Each name maps to its own
     * literal, and none is derived from another.
     */
    public static final int id_speed_seekbar = 2131297430;
    public static final int id_speed_text = 2131297431;
    public static final int id_test_button = 2131297432;
    public static final int id_text_wrapper = 2131297433;
    public static final int id_time_left = 2131297434;
    public static final int id_time_remaining = 2131297435;
    public static final int id_time_right = 2131297436;
    public static final int id_title = 2131297437;
    public static final int id_title_chapter_layout = 2131297438;
    public static final int id_volume = 2131297439;
    public static final int id_volume_seekbar = 2131297440;

    /**
     * ignore at 2131297442 skips one value after id_volume_seekbar at 2131297440, which ends the
     * contiguous id_ run; no field holds 2131297441.
     */
    public static final int ignore = 2131297442;
    public static final int ignoreRequest = 2131297443;
    public static final int image = 2131297444;
    public static final int imageView = 2131297453;
    public static final int immediateStop = 2131297465;
    public static final int inbox = 2131297467;
    public static final int included = 2131297468;
    public static final int increaseSpeed = 2131297469;
    public static final int info = 2131297472;
    public static final int invisible = 2131297477;
    public static final int inward = 2131297478;
    public static final int italic = 2131297480;
    public static final int item_touch_helper_previous_elevation = 2131297489;

    // icon for downloading
    public static final int iv_download_state = 2131297495;

    /**
     * jumpToEnd continues directly from iv_download_state, one above it at 2131297496, with
     * jumpToStart next at 2131297497, because "iv" sorts before "ju".
     */
    public static final int jumpToEnd = 2131297496;
    public static final int jumpToStart = 2131297497;
    public static final int label_container = 2131297507;
    public static final int labeled = 2131297508;
    public static final int large = 2131297510;
    public static final int launcher_label = 2131297518;
    public static final int layout = 2131297519;
    /**
     * Note-related names are spread across the class: layout_add_note here at 2131297520,
     * btn_add_note at 2131296606, btn_layout_add_note at 2131296619 and tv_add_note at 2131298639.
     * Each holds a different value, so code that handles one of them does not match the others.
     */
    public static final int layout_add_note = 2131297520;
    public static final int left = 2131297527;
    public static final int leftToRight = 2131297528;
    public static final int left_side = 2131297531;
    public static final int library_widget = 2131297559;
    public static final int light = 2131297560;
    /**
     * line1 and line3 are one apart, 2131297562 and 2131297563. The digits belong to the names
     * only and do not fix how far apart the values are.
     */
    public static final int line1 = 2131297562;
    public static final int line3 = 2131297563;
    public static final int linear = 2131297564;
    public static final int list = 2131297573;
    public static final int listMode = 2131297574;
    public static final int list_item = 2131297579;
    /**
     * list_view is declared before list_vertical_library and list_vertical_shop_two_side, but it
     * holds 2131297583, above their 2131297581 and 2131297582, because "ve" sorts before "vi".
     */
    public static final int list_view = 2131297583;
    public static final int list_vertical_library = 2131297581;
    public static final int list_vertical_shop_two_side = 2131297582;
    public static final int list_without_cover = 2131297584;
    public static final int loading_bar = 2131297592;
    public static final int magazine_title = 2131297611;
    public static final int masked = 2131297630;
    public static final int match_constraint = 2131297632;
    public static final int match_parent = 2131297634;
    /**
     * From material_clock_display down to media_actions, each field is exactly one above the
     * previous, 2131297635 to 2131297655. medium then jumps to 2131297661.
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
    public static final int menu_deselect_all = 2131297663;
    public static final int menu_item_divider = 2131297664;
    public static final int menu_item_text = 2131297665;
    public static final int menu_select_all = 2131297666;
    public static final int message = 2131297668;
    public static final int message1 = 2131297669;
    public static final int message2 = 2131297670;
    public static final int message_checkbox = 2131297672;
    public static final int message_layout = 2131297674;
    public static final int message_pager = 2131297675;
    public static final int message_space = 2131297676;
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
    /**
     * From msg_delete down to multiply, each field is exactly one above the previous, 2131297724
     * to 2131297748, covering every mtrl_ field in between. navigate_up then jumps to 2131297758.
     */
    public static final int msg_delete = 2131297724;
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
    public static final int navigate_up = 2131297758;
    public static final int navigation_bar_item_active_indicator_view = 2131297760;
    public static final int navigation_bar_item_icon_container = 2131297761;
    public static final int navigation_bar_item_icon_view = 2131297762;
    public static final int navigation_bar_item_labels_group = 2131297763;
    public static final int navigation_bar_item_large_label_view = 2131297764;
    public static final int navigation_bar_item_small_label_view = 2131297765;
    public static final int navigation_header_container = 2131297766;
    public static final int neverCompleteToEnd = 2131297769;
    public static final int neverCompleteToStart = 2131297770;
    /**
     * NO_DEBUG holds 2131296269, which is 1501 below neverCompleteToStart at 2131297770 just above
     * it. Its place among the n names comes from its spelling, not its value.
     */
    public static final int NO_DEBUG = 2131296269;
    public static final int nextPages = 2131297781;
    public static final int next_page_button = 2131297786;
    public static final int noState = 2131297793;
    public static final int none = 2131297804;
    public static final int normal = 2131297816;
    public static final int north = 2131297817;
    public static final int notification_background = 2131297828;
    public static final int notification_main_column = 2131297830;
    public static final int notification_main_column_container = 2131297831;
    public static final int notification_switch = 2131297832;
    public static final int off = 2131297835;
    public static final int okay = 2131297837;
    public static final int on = 2131297838;
    public static final int outline = 2131297848;
    public static final int outward = 2131297849;
    public static final int overshoot = 2131297850;
    public static final int packed = 2131297855;
    public static final int pageNumbers = 2131297860;
    public static final int parallax = 2131297872;
    public static final int parent = 2131297873;
    public static final int parentPanel = 2131297874;
    public static final int parentRelative = 2131297875;
    /**
     * parent_matrix is declared before parent_bottom_bar and parent_container, yet it holds
     * 2131297878, above their 2131297876 and 2131297877, because b and c sort before m.
     */
    public static final int parent_matrix = 2131297878;
    public static final int parent_bottom_bar = 2131297876;
    public static final int parent_container = 2131297877;
    public static final int part_view = 2131297879;
    public static final int parts_footer = 2131297880;
    public static final int passcode_cancel = 2131297881;
    public static final int passcode_codes = 2131297882;
    public static final int passcode_delete = 2131297883;
    public static final int passcode_keys = 2131297884;
    public static final int passcode_subtitle = 2131297885;
    /**
     * passcode_title is two above passcode_subtitle, so no field here holds 2131297886.
     */
    public static final int passcode_title = 2131297887;
    public static final int password_toggle = 2131297891;
    public static final int path = 2131297892;
    public static final int pathRelative = 2131297893;
    public static final int percent = 2131297915;
    public static final int pickergrid_notext = 2131297922;
    public static final int pin = 2131297923;
    /**
     * From play_back_speed_text through podcast_author the values climb by one per field,
     * 2131297928 to 2131297939. podcast_title then skips to 2131297941.
     */
    public static final int play_back_speed_text = 2131297928;
    public static final int play_from_bookmark_button = 2131297929;
    public static final int player_container = 2131297930;
    public static final int player_forward = 2131297931;
    public static final int player_holder = 2131297932;
    public static final int player_pause_play = 2131297933;
    public static final int player_progress_bar = 2131297934;
    public static final int player_replay = 2131297935;
    public static final int player_time_left = 2131297936;
    public static final int player_time_listened = 2131297937;
    public static final int player_volume = 2131297938;
    public static final int podcast_author = 2131297939;
    public static final int podcast_title = 2131297941;
    /**
     * The popover_ fields continue one apart from podcast_title, 2131297942 to 2131297947.
     * position skips to 2131297949.
     */
    public static final int popover_arrow_down_or_right = 2131297942;
    public static final int popover_arrow_up_or_left = 2131297943;
    public static final int popover_content_frame = 2131297944;
    public static final int popover_content_stub = 2131297945;
    public static final int popover_main_frame = 2131297946;
    public static final int popover_root = 2131297947;
    public static final int position = 2131297949;
    public static final int postLayout = 2131297950;
    public static final int preferences_detail = 2131297953;
    public static final int preferences_header = 2131297954;
    public static final int preferences_sliding_pane_layout = 2131297955;
    public static final int preset_option = 2131297957;
    public static final int preset_text = 2131297958;
    public static final int preview = 2131297960;
    public static final int preview_layout = 2131297961;
    public static final int previousPages = 2131297964;
    public static final int previous_page_button = 2131297965;
    public static final int price_info_text = 2131297967;
    public static final int productdetails = 2131297972;
    public static final int profile_list = 2131297982;
    public static final int profile_name = 2131297983;
    public static final int profile_selection_msg = 2131297989;
    public static final int profile_selection_title = 2131297990;
    public static final int progress = 2131297992;
    public static final int progress_circular = 2131297999;
    public static final int progress_horizontal = 2131298001;
    public static final int progress_number = 2131298003;
    public static final int progress_percent = 2131298005;
    public static final int progress_text = 2131298006;
    public static final int pull_to_refresh = 2131298013;
    public static final int purchase_dialog = 2131298018;
    public static final int purchase_flow_button = 2131298019;
    public static final int radio = 2131298035;
    public static final int rating_primary = 2131298044;
    public static final int reading_progress = 2131298071;
    public static final int reading_progress_container = 2131298072;
    public static final int rectangles = 2131298107;
    public static final int recycler_view = 2131298108;
    public static final int rel_sub_layout = 2131298112;
    public static final int remove_item = 2131298114;
    public static final int report_drawn = 2131298116;
    public static final int reverseSawtooth = 2131298145;
    public static final int right = 2131298162;
    public static final int right_action = 2131298164;
    public static final int right_action_tv = 2131298165;
    public static final int right_icon = 2131298167;
    public static final int right_side = 2131298170;
    /**
     * rightToLeft is declared after right_side, but it holds 2131298163, between right at
     * 2131298162 and right_action at 2131298164, because the capital T sorts before the
     * underscore.
     */
    public static final int rightToLeft = 2131298163;
    public static final int rounded = 2131298178;
    public static final int row_index_key = 2131298179;
    public static final int rv_bookmarks = 2131298181;
    public static final int rv_chapters = 2131298182;
    public static final int rv_download_in_parts = 2131298183;
    public static final int save_non_transition_alpha = 2131298190;
    public static final int save_overlay_view = 2131298191;
    public static final int saving = 2131298192;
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
    public static final int selection_button = 2131298286;
    public static final int selection_type = 2131298287;
    public static final int shareImage = 2131298300;
    public static final int shareName = 2131298301;
    public static final int sharedValueSet = 2131298302;
    public static final int sharedValueUnset = 2131298303;
    public static final int shortcut = 2131298322;
    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS sit at 2131296271 to 2131296273. They are declared
     * among the s names, but their values sit with the other capitalised fields at the low end.
     * show_tip_again is a separate lowercase field at 2131298327.
     */
    public static final int SHOW_ALL = 2131296271;
    public static final int SHOW_PATH = 2131296272;
    public static final int SHOW_PROGRESS = 2131296273;
    public static final int show_tip_again = 2131298327;
    public static final int sin = 2131298334;
    public static final int skipped = 2131298338;
    public static final int sleep_timer_group = 2131298339;
    public static final int slide = 2131298340;
    public static final int sliding_pane_layout = 2131298342;
    public static final int small = 2131298347;
    public static final int snackbar_action = 2131298349;
    public static final int snackbar_text = 2131298353;
    public static final int south = 2131298361;
    public static final int spacer = 2131298362;
    public static final int special_effects_controller_view_tag = 2131298363;
    public static final int speedTextView = 2131298364;
    public static final int spinner = 2131298366;
    public static final int spline = 2131298371;
    public static final int split_action_bar = 2131298372;
    public static final int spread = 2131298373;
    public static final int spread_inside = 2131298378;
    public static final int spring = 2131298383;
    public static final int square = 2131298384;
    public static final int src_atop = 2131298385;
    public static final int src_in = 2131298386;
    public static final int src_over = 2131298387;
    public static final int srl_container = 2131298388;
    public static final int standard = 2131298390;
    public static final int start = 2131298397;
    public static final int startHorizontal = 2131298398;
    public static final int startToEnd = 2131298399;
    public static final int startVertical = 2131298400;
    public static final int state_layout = 2131298402;
    public static final int staticLayout = 2131298403;
    public static final int staticPostLayout = 2131298404;
    public static final int status_bar_latest_event_content = 2131298407;
    public static final int stop = 2131298408;
    public static final int stretch = 2131298411;
    public static final int submenuarrow = 2131298423;
    public static final int submit_area = 2131298424;
    /**
     * sub_action_bar_divider is declared after submit_area, yet it holds 2131298412, below
     * submenuarrow at 2131298423, because "sub_" sorts before "subm".
     */
    public static final int sub_action_bar_divider = 2131298412;
    public static final int sub_actionbar = 2131298413;
    public static final int sub_actionbar_root = 2131298414;
    public static final int switchWidget = 2131298446;
    public static final int tabMode = 2131298455;
    public static final int tab_layout = 2131298457;
    public static final int tab_layout_constraint_layout = 2131298458;
    public static final int tab_layout_container = 2131298459;
    public static final int tab_layout_divider = 2131298460;
    public static final int tag_accessibility_actions = 2131298470;
    public static final int tag_accessibility_clickable_spans = 2131298471;
    public static final int tag_accessibility_heading = 2131298472;
    /**
     * tag_accessibility_pane_title at 2131298473 and tag_on_apply_window_listener at 2131298475
     * leave 2131298474 with no field.
     */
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
    public static final int text = 2131298492;
    public static final int text2 = 2131298494;
    public static final int text_audiobook = 2131298506;
    public static final int text_container = 2131298508;
    public static final int text_fast_scroll = 2131298513;
    public static final int text_fourth = 2131298514;
    public static final int text_input_end_icon = 2131298517;
    public static final int text_input_error_icon = 2131298518;
    public static final int text_input_start_icon = 2131298519;
    public static final int text_primary = 2131298524;
    public static final int text_secondary_a = 2131298526;
    public static final int text_secondary_b = 2131298527;
    public static final int text_third = 2131298530;
    /**
     * textSpacerNoButtons and textSpacerNoTitle are declared after text_third, yet they hold
     * 2131298497 and 2131298498, below text_audiobook at 2131298506, because the capital S sorts
     * before the underscore.
     */
    public static final int textSpacerNoButtons = 2131298497;
    public static final int textSpacerNoTitle = 2131298498;
    public static final int textView = 2131298501;
    public static final int textView2 = 2131298502;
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
    public static final int title = 2131298558;
    public static final int titleDividerNoCustom = 2131298562;
    public static final int title_template = 2131298570;
    public static final int toolbar = 2131298581;
    public static final int toolbarRefresh = 2131298583;
    public static final int toolbar_logo = 2131298594;
    public static final int toolbar_tab1 = 2131298596;
    public static final int toolbar_tab2 = 2131298597;
    public static final int toolbar_title = 2131298598;
    public static final int toolbar_title_with_logo = 2131298599;
    /**
     * tool_bar_title, at 2131298580, is declared after the toolbar fields but sits one below
     * toolbar at 2131298581. It is a separate field from toolbar_title at 2131298598, so the
     * underscore inside the name picks a different number.
     */
    public static final int tool_bar_title = 2131298580;
    public static final int top = 2131298600;
    public static final int top_divider = 2131298605;
    public static final int top_space = 2131298607;
    public static final int top_wrapper = 2131298611;
    /**
     * topPanel is declared after top_wrapper but holds 2131298603, below top_divider at
     * 2131298605, because the capital P sorts before the underscore.
     */
    public static final int topPanel = 2131298603;
    /**
     * TOP_START is declared before TOP_END but is one higher, 2131296276 against 2131296275.
     * BOTTOM_START and BOTTOM_END follow the same pattern at 2131296258 and 2131296257, since END
     * sorts before START. All four lie far below the lowercase top and bottom fields around them.
     */
    public static final int TOP_START = 2131296276;
    public static final int TOP_END = 2131296275;
    public static final int BOTTOM_START = 2131296258;
    public static final int BOTTOM_END = 2131296257;
    public static final int touch_outside = 2131298613;
    public static final int transition_current_scene = 2131298616;
    public static final int transition_layout_save = 2131298617;
    public static final int transition_position = 2131298618;
    public static final int transition_scene_layoutid_cache = 2131298619;
    public static final int transition_transform = 2131298620;
    public static final int triangle = 2131298626;
    public static final int tutorial_button_dismiss = 2131298629;
    public static final int tutorial_button_skip = 2131298630;
    public static final int tutorial_button_start = 2131298631;
    public static final int tutorial_layout_pager = 2131298633;
    public static final int tutorial_layout_start = 2131298634;
    public static final int tutorial_pager = 2131298635;
    public static final int tutorial_pager_indicator = 2131298636;
    public static final int tv_add_note = 2131298639;
    public static final int tv_cancel = 2131298640;
    public static final int tv_chapter_duration = 2131298641;
    public static final int tv_chapter_name = 2131298642;
    public static final int tv_chapter_number = 2131298643;
    public static final int tv_clear_note = 2131298644;
    public static final int tv_delete = 2131298645;
    public static final int tv_done = 2131298647;
    public static final int tv_note_body = 2131298649;
    public static final int tv_part = 2131298650;
    public static final int tv_part_duration = 2131298651;
    public static final int tv_time_created = 2131298653;
    public static final int tv_time_elapsed = 2131298654;
    public static final int unchecked = 2131298662;
    public static final int uniform = 2131298665;
    public static final int unlabeled = 2131298666;
    public static final int unread_indicator = 2131298667;
    public static final int up = 2131298668;
    public static final int vertical_only = 2131298687;
    /**
     * volume_control_bar and volume_control_layout, 2131298726 and 2131298727, are declared before
     * the view_ fields yet are larger than all of them. The largest view_ value is
     * view_tree_view_model_store_owner at 2131298716.
     */
    public static final int volume_control_bar = 2131298726;
    public static final int volume_control_layout = 2131298727;
    public static final int view_2 = 2131298694;
    public static final int view_3 = 2131298695;
    public static final int view_4 = 2131298696;
    public static final int view_5 = 2131298697;
    public static final int view_6 = 2131298698;
    public static final int view_bookmarks_empty_state_container = 2131298699;
    public static final int view_bookmarks_list = 2131298700;
    public static final int view_chapters_list = 2131298701;
    public static final int view_offset_helper = 2131298710;
    public static final int view_transition = 2131298712;
    public static final int view_tree_lifecycle_owner = 2131298713;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131298714;
    public static final int view_tree_saved_state_registry_owner = 2131298715;
    public static final int view_tree_view_model_store_owner = 2131298716;
    /**
     * view_parts_list is declared after the view_tree_ fields, but its 2131298711 falls between
     * view_offset_helper at 2131298710 and view_transition at 2131298712.
     */
    public static final int view_parts_list = 2131298711;
    public static final int visible = 2131298719;
    public static final int visible_removing_fragment_view_tag = 2131298720;
    public static final int vlist_basic = 2131298722;
    public static final int vlist_basic_manage_stack = 2131298723;
    public static final int vlist_shop = 2131298724;
    public static final int webview = 2131298742;
    public static final int west = 2131298751;
    public static final int wide = 2131298754;
    public static final int withinBounds = 2131298766;
    public static final int wrap = 2131298771;
    public static final int wrap_content = 2131298772;
    public static final int wrap_content_constrained = 2131298773;
    public static final int x_left = 2131298774;
    public static final int x_right = 2131298775;
    /**
     * ynt holds 2131298778, which leaves 2131298776 and 2131298777 without a field between x_right
     * and it.
     */
    public static final int ynt = 2131298778;
    /**
     * bookmarked_time is declared at the end, out of name order, but its value 2131296566 sits
     * with the bookmark fields near the bottom of the range, between bookmark_footer at 2131296562
     * and bottom at 2131296570. A field's place in this class has no effect on its value, so a new
     * field can be added anywhere without changing any existing number.
     */
    public static final int bookmarked_time = 2131296566;
    /**
     * zero_corner_chip holds the largest value here, 2131298781, and BOTTOM_END the smallest,
     * 2131296257, so every constant lies within a span of 2524. All of them are positive and below
     * Integer.MAX_VALUE, 2147483647. Subtracting one from another therefore never overflows, while
     * adding any two of them always does.
     */
    public static final int zero_corner_chip = 2131298781;
}
