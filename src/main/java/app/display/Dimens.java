/*
 * Gives names to fixed int values and holds nothing else: no instance state, no logic, only static
 * fields read by other code. Most fields get their value in the declaration, which makes them
 * constant variables whose numbers the compiler copies straight into any class that reads them.
 * The two popover fields are instead set in the static block, so readers load them at run time
 * once this class has initialized. Every value begins 0x7f07, and values rise in the same order
 * the fields are declared.
 */
package app.display;

/**
 * Declared abstract, so new Dimens() does not compile; the public constructor can only run as part
 * of a subclass, and since every member is static no instance is ever needed to read a value.
 */
public abstract class Dimens {
  /**
   * Changing this or any other initialized field here does not reach callers that were compiled
   * earlier, because they carry their own copy of the old number and keep it until they are
   * rebuilt as well.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f070002;
  public static final int abc_action_bar_content_inset_with_nav = 0x7f070003;
  public static final int abc_action_bar_default_height_material = 0x7f070004;
  public static final int abc_action_bar_default_padding_end_material = 0x7f070005;
  public static final int abc_action_bar_default_padding_start_material = 0x7f070006;
  public static final int abc_action_bar_elevation_material = 0x7f070007;
  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f070008;
  public static final int abc_action_bar_overflow_padding_end_material = 0x7f070009;
  public static final int abc_action_bar_overflow_padding_start_material = 0x7f07000a;
  public static final int abc_action_bar_stacked_max_height = 0x7f07000b;
  public static final int abc_action_bar_stacked_tab_max_width = 0x7f07000c;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f07000d;
  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f07000e;
  public static final int abc_action_button_min_height_material = 0x7f07000f;
  public static final int abc_action_button_min_width_material = 0x7f070010;
  public static final int abc_action_button_min_width_overflow_material = 0x7f070011;
  /**
   * Not the same entry as alert_dialog_button_bar_height further down: this one is 0x7f070012 and
   * that one is 0x7f070070, so swapping the two names silently selects a different value.
   */
  public static final int abc_alert_dialog_button_bar_height = 0x7f070012;
  public static final int abc_alert_dialog_button_dimen = 0x7f070013;
  public static final int abc_button_inset_horizontal_material = 0x7f070014;
  public static final int abc_button_inset_vertical_material = 0x7f070015;
  public static final int abc_button_padding_horizontal_material = 0x7f070016;
  public static final int abc_button_padding_vertical_material = 0x7f070017;
  public static final int abc_cascading_menus_min_smallest_width = 0x7f070018;
  public static final int abc_config_prefDialogWidth = 0x7f070019;
  public static final int abc_control_corner_material = 0x7f07001a;
  public static final int abc_control_inset_material = 0x7f07001b;
  public static final int abc_control_padding_material = 0x7f07001c;
  public static final int abc_dialog_corner_radius_material = 0x7f07001d;
  public static final int abc_dialog_fixed_height_major = 0x7f07001e;
  public static final int abc_dialog_fixed_height_minor = 0x7f07001f;
  public static final int abc_dialog_fixed_width_major = 0x7f070020;
  public static final int abc_dialog_fixed_width_minor = 0x7f070021;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070022;
  public static final int abc_dialog_list_padding_top_no_title = 0x7f070023;
  public static final int abc_dialog_min_width_major = 0x7f070024;
  public static final int abc_dialog_min_width_minor = 0x7f070025;
  public static final int abc_dialog_padding_material = 0x7f070026;
  public static final int abc_dialog_padding_top_material = 0x7f070027;
  public static final int abc_dialog_title_divider_material = 0x7f070028;
  /**
   * abc_disabled_alpha_material_dark (0x7f070029) and the later disabled_alpha_material_dark
   * (0x7f070185) differ only by prefix yet hold different values, and the same holds for the light
   * pair.
   */
  public static final int abc_disabled_alpha_material_dark = 0x7f070029;
  public static final int abc_disabled_alpha_material_light = 0x7f07002a;
  public static final int abc_dropdownitem_icon_width = 0x7f07002b;
  public static final int abc_dropdownitem_text_padding_left = 0x7f07002c;
  public static final int abc_dropdownitem_text_padding_right = 0x7f07002d;
  public static final int abc_edit_text_inset_bottom_material = 0x7f07002e;
  public static final int abc_edit_text_inset_horizontal_material = 0x7f07002f;
  public static final int abc_edit_text_inset_top_material = 0x7f070030;
  public static final int abc_floating_window_z = 0x7f070031;
  public static final int abc_list_item_height_large_material = 0x7f070032;
  public static final int abc_list_item_height_material = 0x7f070033;
  public static final int abc_list_item_height_small_material = 0x7f070034;
  public static final int abc_list_item_padding_horizontal_material = 0x7f070035;
  public static final int abc_panel_menu_list_width = 0x7f070036;
  public static final int abc_progress_bar_height_material = 0x7f070037;
  public static final int abc_search_view_preferred_height = 0x7f070038;
  public static final int abc_search_view_preferred_width = 0x7f070039;
  public static final int abc_seekbar_track_background_height_material = 0x7f07003a;
  public static final int abc_seekbar_track_progress_height_material = 0x7f07003b;
  /**
   * Values are not contiguous, so a field must not be computed from a neighbour: this one plus one
   * is 0x7f07003d, which no field in this class holds, while the next field, abc_switch_padding,
   * is 0x7f070040.
   */
  public static final int abc_select_dialog_padding_start_material = 0x7f07003c;
  public static final int abc_switch_padding = 0x7f070040;
  public static final int abc_text_size_body_1_material = 0x7f070041;
  public static final int abc_text_size_body_2_material = 0x7f070042;
  public static final int abc_text_size_button_material = 0x7f070043;
  public static final int abc_text_size_caption_material = 0x7f070044;
  public static final int abc_text_size_display_1_material = 0x7f070045;
  public static final int abc_text_size_display_2_material = 0x7f070046;
  public static final int abc_text_size_display_3_material = 0x7f070047;
  public static final int abc_text_size_display_4_material = 0x7f070048;
  public static final int abc_text_size_headline_material = 0x7f070049;
  public static final int abc_text_size_large_material = 0x7f07004a;
  public static final int abc_text_size_medium_material = 0x7f07004b;
  public static final int abc_text_size_menu_header_material = 0x7f07004c;
  public static final int abc_text_size_menu_material = 0x7f07004d;
  public static final int abc_text_size_small_material = 0x7f07004e;
  public static final int abc_text_size_subhead_material = 0x7f07004f;
  public static final int abc_text_size_subtitle_material_toolbar = 0x7f070050;
  public static final int abc_text_size_title_material = 0x7f070051;
  public static final int abc_text_size_title_material_toolbar = 0x7f070052;
  public static final int alert_dialog_button_bar_height = 0x7f070070;
  public static final int alert_dialog_title_height = 0x7f070071;
  /**
   * The compat_button_* fields run in order from 0x7f0700d2 to 0x7f0700d5 and are separate from
   * the similarly named abc_button_* fields above, which start at 0x7f070014.
   */
  public static final int compat_button_inset_horizontal_material = 0x7f0700d2;
  public static final int compat_button_inset_vertical_material = 0x7f0700d3;
  public static final int compat_button_padding_horizontal_material = 0x7f0700d4;
  public static final int compat_button_padding_vertical_material = 0x7f0700d5;
  public static final int compat_control_corner_material = 0x7f0700d6;
  public static final int compat_notification_large_icon_max_height = 0x7f0700d7;
  public static final int compat_notification_large_icon_max_width = 0x7f0700d8;
  public static final int disabled_alpha_material_dark = 0x7f070185;
  public static final int disabled_alpha_material_light = 0x7f070186;
  public static final int fastscroll_default_thickness = 0x7f0701a3;
  public static final int fastscroll_margin = 0x7f0701a4;
  public static final int fastscroll_minimum_range = 0x7f0701a5;
  public static final int highlight_alpha_material_colored = 0x7f0701d6;
  public static final int highlight_alpha_material_dark = 0x7f0701d7;
  public static final int highlight_alpha_material_light = 0x7f0701d8;
  public static final int hint_alpha_material_dark = 0x7f0701e7;
  public static final int hint_alpha_material_light = 0x7f0701e8;
  public static final int hint_pressed_alpha_material_dark = 0x7f0701e9;
  public static final int hint_pressed_alpha_material_light = 0x7f0701ea;
  /**
   * The three item_touch_helper fields hold consecutive values, 0x7f0701fa, 0x7f0701fb and
   * 0x7f0701fc, in declaration order.
   */
  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0701fa;
  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0701fb;
  public static final int item_touch_helper_swipe_escape_velocity = 0x7f0701fc;
  /**
   * The next nine fields hold values from 0x7f07040e to 0x7f07042b, spaced unevenly: the
   * paper_button min_height and min_width pair sit side by side at 0x7f070418 and 0x7f070419,
   * while dialog_button_padding at 0x7f07040f is followed directly by 0x7f070418.
   */
  public static final int nook_dialog_button_min_height = 0x7f07040e;
  public static final int nook_dialog_button_padding = 0x7f07040f;
  public static final int nook_paper_button_min_height = 0x7f070418;
  public static final int nook_paper_button_min_width = 0x7f070419;
  public static final int nook_style_5_button_padding_left = 0x7f07041e;
  public static final int nook_style_5_button_padding_right = 0x7f07041f;
  public static final int nook_v5_info_text_button_textsize = 0x7f070429;
  public static final int nook_v5_text_button_textsize = 0x7f07042a;
  public static final int nook_v5_text_textsize_general = 0x7f07042b;
  /**
   * The notification_* fields form one unbroken run from 0x7f07042f to 0x7f07043d, fifteen values
   * for fifteen fields.
   */
  public static final int notification_action_icon_size = 0x7f07042f;
  public static final int notification_action_text_size = 0x7f070430;
  public static final int notification_big_circle_margin = 0x7f070431;
  public static final int notification_content_margin_start = 0x7f070432;
  public static final int notification_large_icon_height = 0x7f070433;
  public static final int notification_large_icon_width = 0x7f070434;
  public static final int notification_main_column_padding_top = 0x7f070435;
  public static final int notification_media_narrow_margin = 0x7f070436;
  public static final int notification_right_icon_size = 0x7f070437;
  public static final int notification_right_side_padding_top = 0x7f070438;
  public static final int notification_small_icon_background_padding = 0x7f070439;
  public static final int notification_small_icon_size_as_large = 0x7f07043a;
  public static final int notification_subtext_size = 0x7f07043b;
  public static final int notification_top_pad = 0x7f07043c;
  public static final int notification_top_pad_large_text = 0x7f07043d;
  public static final int page_footer_height = 0x7f070453;
  /**
   * Blank final filled by the static block rather than here, so it is not a constant expression:
   * it can be read like any static field but cannot appear as a switch case label or an annotation
   * element value, where javac demands constants.
   */
  public static final int popover_bg_rounded_radius;
  /**
   * Also blank; its value 0x7f070487, set below, still sits between page_footer_height at
   * 0x7f070453 and preference_dropdown_padding_start at 0x7f07048c, keeping the ascending order.
   */
  public static final int popover_min_distance_from_edge;
  /**
   * The seven preference* fields that follow hold consecutive values, 0x7f07048c through
   * 0x7f070492.
   */
  public static final int preference_dropdown_padding_start = 0x7f07048c;
  public static final int preference_icon_minWidth = 0x7f07048d;
  public static final int preference_seekbar_padding_horizontal = 0x7f07048e;
  public static final int preference_seekbar_padding_vertical = 0x7f07048f;
  public static final int preference_seekbar_value_minWidth = 0x7f070490;
  public static final int preferences_detail_width = 0x7f070491;
  public static final int preferences_header_width = 0x7f070492;
  public static final int purchase_button_height = 0x7f0704dc;
  public static final int settings_about_item_top_bottom_padding = 0x7f070570;
  public static final int settings_item_erase_button_space = 0x7f070571;
  public static final int settings_item_inset = 0x7f070572;
  public static final int settings_item_top_bottom_padding = 0x7f070573;
  /**
   * The eight tooltip_* fields take consecutive values from 0x7f070620 to 0x7f070627 and close the
   * table with its largest value.
   */
  public static final int tooltip_corner_radius = 0x7f070620;
  public static final int tooltip_horizontal_padding = 0x7f070621;
  public static final int tooltip_margin = 0x7f070622;
  public static final int tooltip_precise_anchor_extra_offset = 0x7f070623;
  public static final int tooltip_precise_anchor_threshold = 0x7f070624;
  public static final int tooltip_vertical_padding = 0x7f070625;
  public static final int tooltip_y_offset_non_touch = 0x7f070626;
  public static final int tooltip_y_offset_touch = 0x7f070627;

  static {
    // Runs once, when the class is first initialized, and must assign each blank final exactly
    // once; leaving one out or assigning it twice makes the class fail to compile.
    popover_bg_rounded_radius = 0x7f070484;
    popover_min_distance_from_edge = 0x7f070487;
  }

  /**
   * Empty: because every field is static, building a subclass instance sets nothing and leaves all
   * values as they are.
   */
  public Dimens() {}
}
