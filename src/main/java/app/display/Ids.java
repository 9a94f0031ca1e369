/*
 * Assigns fixed int values to names used as identifiers, in one holder class with only static
 * fields and no behaviour. Fields are declared in ASCII name order, where an uppercase letter or a
 * digit sorts before an underscore, and their values rise in that same order. Fields given a value
 * in the declaration are constant variables copied into callers at compile time; the blank ones
 * are set in the static block and read at run time after this class initializes. Every value
 * begins 0x7f09, so none can equal a value in Dimens (0x7f07) or Strings (0x7f11).
 */
package app.display;

/**
 * Abstract with a public constructor, so it can only be instantiated through a subclass; no member
 * needs an instance.
 */
public abstract class Ids {
  /**
   * Callers compiled against this or any other initialized field hold their own copy of the number
   * and do not see a change made here until they are rebuilt.
   */
  public static final int accessibility_action_clickable_span = 0x7f09001f;
  public static final int accessibility_custom_action_0 = 0x7f090020;
  public static final int accessibility_custom_action_1 = 0x7f090021;
  /**
   * Numeric suffixes sort as text, so _10 follows _1 and a value cannot be built from an index:
   * accessibility_custom_action_0 + 2 gives 0x7f090022, which is _10, while
   * accessibility_custom_action_2 is 0x7f09002c. Look the field up by name instead.
   */
  public static final int accessibility_custom_action_10 = 0x7f090022;
  public static final int accessibility_custom_action_11 = 0x7f090023;
  public static final int accessibility_custom_action_12 = 0x7f090024;
  public static final int accessibility_custom_action_13 = 0x7f090025;
  public static final int accessibility_custom_action_14 = 0x7f090026;
  public static final int accessibility_custom_action_15 = 0x7f090027;
  public static final int accessibility_custom_action_16 = 0x7f090028;
  public static final int accessibility_custom_action_17 = 0x7f090029;
  public static final int accessibility_custom_action_18 = 0x7f09002a;
  public static final int accessibility_custom_action_19 = 0x7f09002b;
  public static final int accessibility_custom_action_2 = 0x7f09002c;
  public static final int accessibility_custom_action_20 = 0x7f09002d;
  public static final int accessibility_custom_action_21 = 0x7f09002e;
  public static final int accessibility_custom_action_22 = 0x7f09002f;
  public static final int accessibility_custom_action_23 = 0x7f090030;
  public static final int accessibility_custom_action_24 = 0x7f090031;
  public static final int accessibility_custom_action_25 = 0x7f090032;
  public static final int accessibility_custom_action_26 = 0x7f090033;
  public static final int accessibility_custom_action_27 = 0x7f090034;
  public static final int accessibility_custom_action_28 = 0x7f090035;
  public static final int accessibility_custom_action_29 = 0x7f090036;
  public static final int accessibility_custom_action_3 = 0x7f090037;
  public static final int accessibility_custom_action_30 = 0x7f090038;
  public static final int accessibility_custom_action_31 = 0x7f090039;
  public static final int accessibility_custom_action_4 = 0x7f09003a;
  public static final int accessibility_custom_action_5 = 0x7f09003b;
  public static final int accessibility_custom_action_6 = 0x7f09003c;
  public static final int accessibility_custom_action_7 = 0x7f09003d;
  public static final int accessibility_custom_action_8 = 0x7f09003e;
  public static final int accessibility_custom_action_9 = 0x7f09003f;
  /**
   * From here values are no longer contiguous; action_bar_title at 0x7f09005a is followed by
   * action_container at 0x7f09005f.
   */
  public static final int action_bar = 0x7f090054;
  public static final int action_bar_activity_content = 0x7f090055;
  public static final int action_bar_container = 0x7f090056;
  public static final int action_bar_root = 0x7f090057;
  public static final int action_bar_spinner = 0x7f090058;
  public static final int action_bar_subtitle = 0x7f090059;
  public static final int action_bar_title = 0x7f09005a;
  public static final int action_container = 0x7f09005f;
  public static final int action_context_bar = 0x7f090060;
  public static final int action_divider = 0x7f090063;
  public static final int action_image = 0x7f09006e;
  public static final int action_menu_divider = 0x7f09007c;
  public static final int action_menu_presenter = 0x7f09007d;
  public static final int action_mode_bar = 0x7f09007e;
  public static final int action_mode_bar_stub = 0x7f09007f;
  public static final int action_mode_close_button = 0x7f090080;
  public static final int action_text = 0x7f09009a;
  public static final int actions = 0x7f0900a7;
  public static final int activity_chooser_view_content = 0x7f0900ad;
  public static final int add = 0x7f0900ae;
  /**
   * Blank final set in the static block: readable like any static field, but not a constant
   * expression, so it cannot serve as a switch case label or annotation value. The same holds for
   * every other field below that has no value in its declaration.
   */
  public static final int alertTitle;
  public static final int async = 0x7f0900e7;
  public static final int blocking = 0x7f09011f;
  public static final int body = 0x7f090126;
  public static final int bottom = 0x7f09013a;
  public static final int buttonPanel;
  public static final int checkbox = 0x7f0901c9;
  public static final int checked = 0x7f0901ce;
  public static final int chronometer = 0x7f0901d6;
  /**
   * content (0x7f09023b) and contentPanel (0x7f09023c) are separate neighbouring entries, the
   * second filled in the static block.
   */
  public static final int content = 0x7f09023b;
  public static final int contentPanel;
  public static final int custom;
  public static final int customPanel;
  public static final int decor_content_parent = 0x7f0902a2;
  public static final int default_activity_button = 0x7f0902a4;
  public static final int dialog_button = 0x7f0902bb;
  /**
   * dot1, dot2 and dot3 are consecutive, 0x7f0902e4 to 0x7f0902e6, so dot1 + 2 equals dot3, but
   * only while the static block keeps them adjacent.
   */
  public static final int dot1;
  public static final int dot2;
  public static final int dot3;
  public static final int edit_query = 0x7f090309;
  public static final int end = 0x7f090323;
  public static final int erase_click_area;
  public static final int expand_activities_button = 0x7f09034e;
  public static final int expanded_menu = 0x7f090351;
  public static final int footer_root;
  public static final int footer_top_border = 0x7f0903ac;
  public static final int forever = 0x7f0903af;
  public static final int fragment_container_view_tag = 0x7f0903b8;
  public static final int group_divider = 0x7f0903eb;
  public static final int home = 0x7f09041a;
  public static final int icon = 0x7f09042e;
  public static final int icon_frame = 0x7f090432;
  public static final int icon_group = 0x7f090433;
  public static final int image = 0x7f0904a4;
  public static final int info = 0x7f0904c0;
  public static final int italic = 0x7f0904c8;
  public static final int item_touch_helper_previous_elevation = 0x7f0904d1;
  public static final int left = 0x7f0904f7;
  /**
   * line1 and line3 are neighbours, 0x7f09051a and 0x7f09051b, so line1 + 1 is line3 despite the
   * names.
   */
  public static final int line1 = 0x7f09051a;
  public static final int line3 = 0x7f09051b;
  public static final int listMode = 0x7f090526;
  public static final int list_item = 0x7f09052b;
  public static final int message;
  public static final int multiply = 0x7f0905d4;
  public static final int nextPages;
  public static final int none = 0x7f09060c;
  public static final int normal = 0x7f090618;
  public static final int notification_background = 0x7f090624;
  public static final int notification_main_column = 0x7f090626;
  public static final int notification_main_column_container = 0x7f090627;
  public static final int off = 0x7f09062b;
  public static final int on = 0x7f09062e;
  public static final int pageNumbers;
  public static final int parentPanel;
  /**
   * The player_* fields are not one run: player_forward is 0x7f09068b but player_pause_play is
   * 0x7f09068d, and only the fields from player_pause_play through podcast_author (0x7f090693)
   * step by one.
   */
  public static final int player_forward;
  public static final int player_pause_play;
  public static final int player_progress_bar;
  public static final int player_replay;
  public static final int player_time_left;
  public static final int player_time_listened;
  public static final int player_volume;
  public static final int podcast_author;
  public static final int podcast_title;
  /**
   * The five blank popover_* fields take 0x7f090696 to 0x7f09069a in the static block and run
   * straight on into popover_root, 0x7f09069b, which alone of the six is a compile-time constant.
   */
  public static final int popover_arrow_down_or_right;
  public static final int popover_arrow_up_or_left;
  public static final int popover_content_frame;
  public static final int popover_content_stub;
  public static final int popover_main_frame;
  public static final int popover_root = 0x7f09069b;
  public static final int preferences_detail = 0x7f0906a1;
  public static final int preferences_header = 0x7f0906a2;
  public static final int preferences_sliding_pane_layout = 0x7f0906a3;
  public static final int previousPages;
  /**
   * progress (0x7f0906c8) and its suffixed relatives are spread out: progress_circular 0x7f0906cf,
   * progress_horizontal 0x7f0906d1, progress_number 0x7f0906d3, progress_percent 0x7f0906d5.
   */
  public static final int progress;
  public static final int progress_circular = 0x7f0906cf;
  public static final int progress_horizontal = 0x7f0906d1;
  public static final int progress_number;
  public static final int progress_percent;
  public static final int radio = 0x7f0906f3;
  public static final int recycler_view = 0x7f09073c;
  public static final int right = 0x7f090772;
  public static final int right_icon = 0x7f090777;
  public static final int right_side = 0x7f09077a;
  public static final int screen = 0x7f090794;
  /**
   * scrollIndicatorDown and scrollIndicatorUp are consecutive, 0x7f0907a0 and 0x7f0907a1, but
   * scrollView at 0x7f0907a3 is two past them.
   */
  public static final int scrollIndicatorDown;
  public static final int scrollIndicatorUp;
  public static final int scrollView;
  public static final int search_badge = 0x7f0907b4;
  public static final int search_bar = 0x7f0907b5;
  public static final int search_button = 0x7f0907ba;
  public static final int search_close_btn = 0x7f0907bc;
  public static final int search_edit_frame = 0x7f0907bd;
  public static final int search_go_btn = 0x7f0907c0;
  public static final int search_mag_icon = 0x7f0907c4;
  public static final int search_plate = 0x7f0907c5;
  public static final int search_src_text = 0x7f0907ca;
  public static final int search_voice_btn = 0x7f0907ce;
  public static final int seekbar = 0x7f0907e2;
  public static final int seekbar_value = 0x7f0907e3;
  public static final int select_dialog_listview = 0x7f0907e6;
  public static final int shortcut = 0x7f090812;
  public static final int spacer = 0x7f09083a;
  public static final int special_effects_controller_view_tag = 0x7f09083b;
  public static final int spinner = 0x7f09083e;
  public static final int split_action_bar = 0x7f090844;
  public static final int src_atop = 0x7f090851;
  public static final int src_in = 0x7f090852;
  public static final int src_over = 0x7f090853;
  public static final int start = 0x7f09085d;
  public static final int submenuarrow = 0x7f090877;
  public static final int submit_area = 0x7f090878;
  public static final int switchWidget = 0x7f09088e;
  public static final int tabMode = 0x7f090897;
  /**
   * The tag_* fields run from 0x7f0908a6 to 0x7f0908b3 in declaration order, with one step:
   * tag_accessibility_pane_title at 0x7f0908a9 is followed by tag_on_apply_window_listener at
   * 0x7f0908ab.
   */
  public static final int tag_accessibility_actions = 0x7f0908a6;
  public static final int tag_accessibility_clickable_spans = 0x7f0908a7;
  public static final int tag_accessibility_heading = 0x7f0908a8;
  public static final int tag_accessibility_pane_title = 0x7f0908a9;
  public static final int tag_on_apply_window_listener = 0x7f0908ab;
  public static final int tag_on_receive_content_listener = 0x7f0908ac;
  public static final int tag_on_receive_content_mime_types = 0x7f0908ad;
  public static final int tag_screen_reader_focusable = 0x7f0908ae;
  public static final int tag_state_description = 0x7f0908af;
  public static final int tag_transition_group = 0x7f0908b0;
  public static final int tag_unhandled_key_event_manager = 0x7f0908b1;
  public static final int tag_unhandled_key_listeners = 0x7f0908b2;
  public static final int tag_window_insets_animation_callback = 0x7f0908b3;
  /**
   * text is 0x7f0908bc and text2 is 0x7f0908be, so text + 1 lands on 0x7f0908bd, which no field
   * here holds.
   */
  public static final int text = 0x7f0908bc;
  public static final int text2 = 0x7f0908be;
  public static final int textSpacerNoButtons;
  public static final int textSpacerNoTitle;
  public static final int time = 0x7f0908f5;
  public static final int tip_text = 0x7f0908fd;
  public static final int title = 0x7f0908fe;
  /**
   * ASCII order puts titleDividerNoCustom before title_template, since 'D' sorts below '_', and
   * their values 0x7f090902 and 0x7f09090a follow the same order.
   */
  public static final int titleDividerNoCustom;
  public static final int title_template;
  public static final int top = 0x7f090928;
  public static final int topPanel;
  public static final int unchecked = 0x7f090966;
  public static final int uniform = 0x7f090969;
  public static final int up = 0x7f09096c;
  public static final int view_tree_lifecycle_owner = 0x7f090999;
  public static final int view_tree_saved_state_registry_owner = 0x7f09099b;
  public static final int view_tree_view_model_store_owner = 0x7f09099c;
  public static final int visible_removing_fragment_view_tag = 0x7f0909a0;
  /**
   * volume_control_bar and volume_control_layout are consecutive, 0x7f0909a6 and 0x7f0909a7, both
   * set in the static block.
   */
  public static final int volume_control_bar;
  public static final int volume_control_layout;
  /**
   * Last in name order and holding the largest value in the class, 0x7f0909d4.
   */
  public static final int wrap_content = 0x7f0909d4;

  static {
    // Runs once at class initialization and must assign each blank final above exactly once; a
    // missing or repeated assignment is a compile error. The assignments are listed in the same
    // ascending order as the declarations.
    alertTitle = 0x7f0900c1;
    buttonPanel = 0x7f090173;
    contentPanel = 0x7f09023c;
    custom = 0x7f090290;
    customPanel = 0x7f090292;
    dot1 = 0x7f0902e4;
    dot2 = 0x7f0902e5;
    dot3 = 0x7f0902e6;
    erase_click_area = 0x7f09033a;
    footer_root = 0x7f0903ab;
    message = 0x7f090584;
    nextPages = 0x7f0905f5;
    pageNumbers = 0x7f090644;
    parentPanel = 0x7f090652;
    player_forward = 0x7f09068b;
    player_pause_play = 0x7f09068d;
    player_progress_bar = 0x7f09068e;
    player_replay = 0x7f09068f;
    player_time_left = 0x7f090690;
    player_time_listened = 0x7f090691;
    player_volume = 0x7f090692;
    podcast_author = 0x7f090693;
    podcast_title = 0x7f090695;
    popover_arrow_down_or_right = 0x7f090696;
    popover_arrow_up_or_left = 0x7f090697;
    popover_content_frame = 0x7f090698;
    popover_content_stub = 0x7f090699;
    popover_main_frame = 0x7f09069a;
    previousPages = 0x7f0906ac;
    progress = 0x7f0906c8;
    progress_number = 0x7f0906d3;
    progress_percent = 0x7f0906d5;
    scrollIndicatorDown = 0x7f0907a0;
    scrollIndicatorUp = 0x7f0907a1;
    scrollView = 0x7f0907a3;
    textSpacerNoButtons = 0x7f0908c1;
    textSpacerNoTitle = 0x7f0908c2;
    titleDividerNoCustom = 0x7f090902;
    title_template = 0x7f09090a;
    topPanel = 0x7f09092b;
    volume_control_bar = 0x7f0909a6;
    volume_control_layout = 0x7f0909a7;
  }

  /**
   * Empty body; since all fields are static, a subclass instance adds no state.
   */
  public Ids() {}
}
