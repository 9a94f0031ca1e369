/*
 * Defines one table of named int constants that other code reads by field name instead of writing
 * the raw integer, with names grouped by prefix such as abc_, bbv_, design_, dimen_, m3_, mtrl_,
 * nook_, pv_ and tutorial_. Most fields are compile-time constants set where they are declared, so
 * the compiler copies their values into each class that reads them. A smaller set is declared
 * blank and filled in by the static initializer at the end, so those are loaded from this class at
 * run time. There are no methods and no state beyond the fields, and no code can assign any field
 * once class initialization has finished.
 */
package com.lorvoro.bnaudiobooksdk;

/**
 * Being abstract with no abstract members and no declared constructor, the class cannot be created
 * with new, yet it still gets the implicit public no-argument constructor, so another class may
 * extend it and reach every field through the subclass name too; all fields are static, so no
 * instance is ever needed to read them.
 */
public abstract class DimenResources {
  /**
   * A constant variable: a read such as int v =
   * DimenResources.abc_action_bar_content_inset_material compiles to the literal 2131165186 inside
   * the reader's own class file, so editing the number here has no effect on an already compiled
   * reader until that reader is rebuilt, and such a read does not cause this class to be
   * initialized.
   */
  public static final int abc_action_bar_content_inset_material = 2131165186;
  /**
   * Public and final, so any code may read it and none may assign it; because its value is a
   * constant expression it is also accepted as a switch case label or an annotation element value,
   * which the blank fields filled in by the static block are not.
   */
  public static final int abc_action_bar_content_inset_with_nav = 2131165187;
  
  public static final int abc_action_bar_default_height_material = 2131165188;
  
  public static final int abc_action_bar_default_padding_end_material = 2131165189;
  
  public static final int abc_action_bar_default_padding_start_material = 2131165190;
  
  public static final int abc_action_bar_elevation_material = 2131165191;
  
  public static final int abc_action_bar_icon_vertical_padding_material = 2131165192;
  
  public static final int abc_action_bar_overflow_padding_end_material = 2131165193;
  
  public static final int abc_action_bar_overflow_padding_start_material = 2131165194;
  
  public static final int abc_action_bar_stacked_max_height = 2131165195;
  
  public static final int abc_action_bar_stacked_tab_max_width = 2131165196;
  
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165197;
  
  public static final int abc_action_bar_subtitle_top_margin_material = 2131165198;
  
  /**
   * The values so far rise by one per declaration, from 2131165186 at the top to 2131165199 here,
   * but that pattern breaks further down, so code must not derive one field's value from another's
   * by adding or subtracting.
   */
  public static final int abc_action_button_min_height_material = 2131165199;
  
  public static final int abc_action_button_min_width_material = 2131165200;
  
  public static final int abc_action_button_min_width_overflow_material = 2131165201;
  
  public static final int abc_alert_dialog_button_bar_height = 2131165202;
  
  public static final int abc_alert_dialog_button_dimen = 2131165203;
  
  public static final int abc_button_inset_horizontal_material = 2131165204;
  
  public static final int abc_button_inset_vertical_material = 2131165205;
  
  public static final int abc_button_padding_horizontal_material = 2131165206;
  
  public static final int abc_button_padding_vertical_material = 2131165207;
  
  public static final int abc_cascading_menus_min_smallest_width = 2131165208;
  
  public static final int abc_config_prefDialogWidth = 2131165209;
  
  public static final int abc_control_corner_material = 2131165210;
  
  public static final int abc_control_inset_material = 2131165211;
  
  public static final int abc_control_padding_material = 2131165212;
  
  public static final int abc_dialog_corner_radius_material = 2131165213;
  
  public static final int abc_dialog_fixed_height_major = 2131165214;
  
  public static final int abc_dialog_fixed_height_minor = 2131165215;
  
  public static final int abc_dialog_fixed_width_major = 2131165216;
  
  public static final int abc_dialog_fixed_width_minor = 2131165217;
  
  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165218;
  
  public static final int abc_dialog_list_padding_top_no_title = 2131165219;
  
  public static final int abc_dialog_min_width_major = 2131165220;
  
  public static final int abc_dialog_min_width_minor = 2131165221;
  
  public static final int abc_dialog_padding_material = 2131165222;
  
  public static final int abc_dialog_padding_top_material = 2131165223;
  
  public static final int abc_dialog_title_divider_material = 2131165224;
  
  /**
   * abc_disabled_alpha_material_dark holds 2131165225 while disabled_alpha_material_dark further
   * down holds 2131165573; they are distinct fields, so editing one leaves the other unchanged,
   * and code must name the one it means in full.
   */
  public static final int abc_disabled_alpha_material_dark = 2131165225;
  
  public static final int abc_disabled_alpha_material_light = 2131165226;
  
  public static final int abc_dropdownitem_icon_width = 2131165227;
  
  public static final int abc_dropdownitem_text_padding_left = 2131165228;
  
  public static final int abc_dropdownitem_text_padding_right = 2131165229;
  
  public static final int abc_edit_text_inset_bottom_material = 2131165230;
  
  public static final int abc_edit_text_inset_horizontal_material = 2131165231;
  
  public static final int abc_edit_text_inset_top_material = 2131165232;
  
  public static final int abc_floating_window_z = 2131165233;
  
  public static final int abc_list_item_height_large_material = 2131165234;
  
  public static final int abc_list_item_height_material = 2131165235;
  
  public static final int abc_list_item_height_small_material = 2131165236;
  
  public static final int abc_list_item_padding_horizontal_material = 2131165237;
  
  public static final int abc_panel_menu_list_width = 2131165238;
  
  public static final int abc_progress_bar_height_material = 2131165239;
  
  public static final int abc_search_view_preferred_height = 2131165240;
  
  public static final int abc_search_view_preferred_width = 2131165241;
  
  public static final int abc_seekbar_track_background_height_material = 2131165242;
  
  public static final int abc_seekbar_track_progress_height_material = 2131165243;
  
  public static final int abc_select_dialog_padding_start_material = 2131165244;
  
  public static final int abc_star_big = 2131165245;
  
  public static final int abc_star_medium = 2131165246;
  
  public static final int abc_star_small = 2131165247;
  
  public static final int abc_switch_padding = 2131165248;
  
  /**
   * The abc_text_size_ fields follow the spelling of their names, for example body_1 at 2131165249
   * then body_2 at 2131165250 and button at 2131165251, so their order says nothing about what the
   * names describe.
   */
  public static final int abc_text_size_body_1_material = 2131165249;
  
  public static final int abc_text_size_body_2_material = 2131165250;
  
  public static final int abc_text_size_button_material = 2131165251;
  
  public static final int abc_text_size_caption_material = 2131165252;
  
  public static final int abc_text_size_display_1_material = 2131165253;
  
  public static final int abc_text_size_display_2_material = 2131165254;
  
  public static final int abc_text_size_display_3_material = 2131165255;
  
  public static final int abc_text_size_display_4_material = 2131165256;
  
  public static final int abc_text_size_headline_material = 2131165257;
  
  public static final int abc_text_size_large_material = 2131165258;
  
  public static final int abc_text_size_medium_material = 2131165259;
  
  public static final int abc_text_size_menu_header_material = 2131165260;
  
  public static final int abc_text_size_menu_material = 2131165261;
  
  public static final int abc_text_size_small_material = 2131165262;
  
  public static final int abc_text_size_subhead_material = 2131165263;
  
  public static final int abc_text_size_subtitle_material_toolbar = 2131165264;
  
  public static final int abc_text_size_title_material = 2131165265;
  
  public static final int abc_text_size_title_material_toolbar = 2131165266;
  
  /**
   * The run breaks here: abc_text_size_title_material_toolbar holds 2131165266 and
   * action_bar_height holds 2131165273, so no field in this class holds any of the six values
   * 2131165267 to 2131165272, and adding 1 to the previous field gives a number no name here maps
   * to.
   */
  public static final int action_bar_height = 2131165273;
  
  public static final int action_bar_padding = 2131165274;
  
  public static final int action_bar_size = 2131165275;
  
  public static final int action_bar_tab_height = 2131165276;
  
  public static final int action_bar_tab_text_size = 2131165277;
  
  public static final int action_bar_tab_width = 2131165278;
  
  public static final int action_bar_text_padding = 2131165279;
  
  public static final int action_bar_up_padding = 2131165280;
  
  /**
   * Another break: action_bar_up_padding holds 2131165280 and this field 2131165296, so no field
   * in this class holds the fifteen values between them.
   */
  public static final int alert_dialog_button_bar_height = 2131165296;
  
  public static final int alert_dialog_title_height = 2131165297;
  
  public static final int appcompat_dialog_background_inset = 2131165298;
  
  /**
   * Declared blank, so it is not a constant variable: it receives 2131165310 in the static block
   * at the end, readers elsewhere load it from this class at run time, and the first such read
   * triggers initialization of this class if that has not yet happened. It therefore cannot serve
   * as a switch case label or annotation value, unlike its neighbours.
   */
  public static final int audiobook_footer_height;
  
  /**
   * Holds 2131165311, one above the value the static block gives audiobook_footer_height, so the
   * numbers still rise in name order across both kinds of declaration.
   */
  public static final int audiobook_player_popover_content_margin = 2131165311;

  /**
   * The bbv_ group starts at 2131165323; no field in this class holds the eleven values 2131165312
   * to 2131165322.
   */
  public static final int bbv_action_badge_text_size = 2131165323;
  
  public static final int bbv_bade_text_min_height = 2131165324;
  
  public static final int bbv_badge_cover_gap = 2131165325;
  
  public static final int bbv_badge_default_width = 2131165326;
  
  public static final int bbv_badge_fixed_width = 2131165327;
  
  public static final int bbv_badge_min_text_size = 2131165328;
  
  public static final int bbv_badge_padding = 2131165329;
  
  public static final int bbv_badge_text_size = 2131165330;
  
  public static final int bbv_default_cover_margin = 2131165331;
  
  public static final int bbv_fixed_size_margin = 2131165332;
  
  public static final int bbv_grid_shop_cover_margin = 2131165333;
  
  public static final int bbv_pdp_related_cover_margin = 2131165334;
  
  public static final int bbv_shop_cover_margin = 2131165335;
  
  public static final int bbv_title_size = 2131165336;
  
  public static final int bbv_widget_cover_margin = 2131165337;
  
  /**
   * bn_snackbar_body_textsize at 2131165338 follows bbv_widget_cover_margin at 2131165337
   * directly, so the two prefixes share one unbroken run of values.
   */
  public static final int bn_snackbar_body_textsize = 2131165338;
  
  public static final int bn_snackbar_cta_textsize = 2131165339;
  
  public static final int bn_snackbar_padding_left_right = 2131165340;
  
  public static final int bn_snackbar_padding_top_bottom = 2131165341;
  
  public static final int bn_snackbar_unarchived_max_lines = 2131165342;
  
  public static final int bn_snackbar_unarchived_padding = 2131165343;
  
  /**
   * First of seven blank bookmark fields filled by the static block; together with the constants
   * around them they cover 2131165344 to 2131165355 except 2131165350, which no field in this
   * class holds. The compiler requires each blank field to be assigned exactly once in that block,
   * so removing its assignment there or adding a second one is a compile error.
   */
  public static final int bookmark_added_popover_height;
  
  /**
   * A constant that sits between two blank fields, 2131165344 above and 2131165346 below; readers
   * get this one as an inlined literal but the neighbours by a field load, so if the numbers were
   * edited and only this class rebuilt, existing readers would pick up the neighbours' new values
   * while keeping the old literal for this field.
   */
  public static final int bookmark_added_popover_top_dialog_space = 2131165345;
  
  /**
   * Blank final given 2131165346 at class initialization; any class that reads it from its own
   * static initializer makes this class initialize first, which sets the constants and then runs
   * the single static block below.
   */
  public static final int bookmark_added_popover_vertical_offset;
  
  /**
   * Blank final given 2131165347; if a later edit read it by simple name inside the static block
   * before its assignment line, the compiler would reject the read because the field is not yet
   * definitely assigned there.
   */
  public static final int bookmark_added_popover_width;
  
  public static final int bookmark_arrow_margin = 2131165348;
  
  /**
   * Blank final given 2131165349; readers in other classes compile to a field load rather than a
   * literal, so changing the number in the static block takes effect for them without rebuilding
   * them.
   */
  public static final int bookmark_context_menu_text_size;
  
  /**
   * Blank final given 2131165351; 2131165350, just below it, is the one value in the bookmark
   * range that no field in this class holds.
   */
  public static final int bookmark_item_container_height;
  
  public static final int bookmark_marging_right = 2131165352;
  
  public static final int bookmark_player_arrow_margin = 2131165353;
  
  /**
   * Blank final given 2131165354, directly after bookmark_player_arrow_margin at 2131165353.
   */
  public static final int bookmark_pop_over_max_height;
  
  /**
   * Last blank field of the bookmark run, given 2131165355 in the static block; like the other
   * blank fields it cannot appear in a switch case label.
   */
  public static final int bookmark_pop_up_arrow_margin;
  
  /**
   * Resumes at 2131165361; no field in this class holds 2131165356 to 2131165360.
   */
  public static final int bottom_bar_button_size = 2131165361;
  
  public static final int bottom_bar_height = 2131165362;
  
  public static final int bottom_bar_icon_min_width = 2131165363;
  
  public static final int bottom_bar_padding_horizontal = 2131165364;
  
  /**
   * No field in this class holds 2131165365, which lies between bottom_bar_padding_horizontal and
   * this field.
   */
  public static final int browser_actions_context_menu_max_width = 2131165366;
  
  public static final int browser_actions_context_menu_min_padding = 2131165367;
  
  public static final int button_underline_padding_bottom = 2131165374;
  
  public static final int cardview_compat_inset_shadow = 2131165377;
  
  public static final int cardview_default_elevation = 2131165378;
  
  public static final int cardview_default_radius = 2131165379;
  
  /**
   * Blank final given 2131165382, one below char_fast_scroll_bar_width at 2131165383; it sorts
   * before that name because 'p' precedes 'r' in chapter and char.
   */
  public static final int chapter_item_container_height;
  
  public static final int char_fast_scroll_bar_width = 2131165383;
  
  public static final int clock_face_margin_start = 2131165385;
  
  public static final int collapsed_player_progress_bar_height = 2131165393;
  
  public static final int compat_button_inset_horizontal_material = 2131165394;
  
  public static final int compat_button_inset_vertical_material = 2131165395;
  
  public static final int compat_button_padding_horizontal_material = 2131165396;
  
  public static final int compat_button_padding_vertical_material = 2131165397;
  
  public static final int compat_control_corner_material = 2131165398;
  
  public static final int compat_notification_large_icon_max_height = 2131165399;
  
  public static final int compat_notification_large_icon_max_width = 2131165400;
  
  /**
   * Blank final given 2131165415; with content_popover_width it forms a pair that both become
   * readable by other classes only once this class has initialized, so code reading both sees them
   * set together.
   */
  public static final int content_popover_height;
  
  /**
   * Blank final given 2131165416; no field in this class holds 2131165417, the value before
   * context_menu_padding at 2131165418.
   */
  public static final int content_popover_width;
  
  public static final int context_menu_padding = 2131165418;
  
  public static final int context_menu_width = 2131165419;
  
  /**
   * Jumps from context_menu_width at 2131165419 to 2131165466, so the custom_theme_tips_ group
   * does not follow the previous field by one.
   */
  public static final int custom_theme_tips_close_button_margin = 2131165466;
  
  public static final int custom_theme_tips_close_button_size = 2131165467;
  
  public static final int custom_theme_tips_layout_bottom_margin = 2131165468;
  
  public static final int custom_theme_tips_text_margin_left_and_right = 2131165469;
  
  public static final int custom_theme_tips_text_margin_top_and_bottom = 2131165470;
  
  public static final int def_drawer_elevation = 2131165471;
  
  public static final int default_dimension = 2131165472;
  
  public static final int delete_button_margin = 2131165474;
  
  /**
   * The design_ group runs without a break from 2131165476 here through
   * design_textinput_caption_translate_y at 2131165523, one value per declaration across all
   * forty-eight fields.
   */
  public static final int design_appbar_elevation = 2131165476;
  
  public static final int design_bottom_navigation_active_item_max_width = 2131165477;
  
  public static final int design_bottom_navigation_active_item_min_width = 2131165478;
  
  public static final int design_bottom_navigation_active_text_size = 2131165479;
  
  public static final int design_bottom_navigation_elevation = 2131165480;
  
  public static final int design_bottom_navigation_height = 2131165481;
  
  public static final int design_bottom_navigation_icon_size = 2131165482;
  
  public static final int design_bottom_navigation_item_max_width = 2131165483;
  
  public static final int design_bottom_navigation_item_min_width = 2131165484;
  
  public static final int design_bottom_navigation_label_padding = 2131165485;
  
  public static final int design_bottom_navigation_margin = 2131165486;
  
  public static final int design_bottom_navigation_shadow_height = 2131165487;
  
  public static final int design_bottom_navigation_text_size = 2131165488;
  
  public static final int design_bottom_sheet_elevation = 2131165489;
  
  public static final int design_bottom_sheet_modal_elevation = 2131165490;
  
  public static final int design_bottom_sheet_peek_height_min = 2131165491;
  
  public static final int design_fab_border_width = 2131165492;
  
  public static final int design_fab_elevation = 2131165493;
  
  public static final int design_fab_image_size = 2131165494;
  
  public static final int design_fab_size_mini = 2131165495;
  
  public static final int design_fab_size_normal = 2131165496;
  
  public static final int design_fab_translation_z_hovered_focused = 2131165497;
  
  public static final int design_fab_translation_z_pressed = 2131165498;
  
  public static final int design_navigation_elevation = 2131165499;
  
  public static final int design_navigation_icon_padding = 2131165500;
  
  public static final int design_navigation_icon_size = 2131165501;
  
  public static final int design_navigation_item_horizontal_padding = 2131165502;
  
  public static final int design_navigation_item_icon_padding = 2131165503;
  
  public static final int design_navigation_item_vertical_padding = 2131165504;
  
  public static final int design_navigation_max_width = 2131165505;
  
  public static final int design_navigation_padding_bottom = 2131165506;
  
  public static final int design_navigation_separator_vertical_padding = 2131165507;
  
  public static final int design_snackbar_action_inline_max_width = 2131165508;
  
  public static final int design_snackbar_action_text_color_alpha = 2131165509;
  
  public static final int design_snackbar_background_corner_radius = 2131165510;
  
  public static final int design_snackbar_elevation = 2131165511;
  
  public static final int design_snackbar_extra_spacing_horizontal = 2131165512;
  
  public static final int design_snackbar_max_width = 2131165513;
  
  public static final int design_snackbar_min_width = 2131165514;
  
  public static final int design_snackbar_padding_horizontal = 2131165515;
  
  public static final int design_snackbar_padding_vertical = 2131165516;
  
  public static final int design_snackbar_padding_vertical_2lines = 2131165517;
  
  public static final int design_snackbar_text_size = 2131165518;
  
  public static final int design_tab_max_width = 2131165519;
  
  public static final int design_tab_scrollable_min_width = 2131165520;
  
  public static final int design_tab_text_size = 2131165521;
  
  public static final int design_tab_text_size_2line = 2131165522;
  
  public static final int design_textinput_caption_translate_y = 2131165523;
  
  public static final int dialog_content_padding = 2131165525;
  
  public static final int dialog_padding = 2131165526;
  
  public static final int dialog_title_text_size = 2131165527;
  
  /**
   * The dimen_ fields carry a number in their names, but each holds a large value like its
   * neighbours (this one 2131165528), and they are ordered by character code rather than by that
   * number: '_' (0x5F) sorts before 'd' (0x64), so dimen_0_5dp comes before dimen_0dp.
   */
  public static final int dimen_0_5dp = 2131165528;
  
  public static final int dimen_0dp = 2131165529;
  
  /**
   * No field in this class holds 2131165530, between dimen_0dp and this field; dimen_10dp comes
   * before dimen_12dp and the later dimen_ names because its characters sort lower, not because 10
   * is smaller.
   */
  public static final int dimen_10dp = 2131165531;
  
  public static final int dimen_12dp = 2131165532;
  
  public static final int dimen_13_5dp = 2131165533;
  
  public static final int dimen_13dp = 2131165534;
  
  public static final int dimen_14_5dp = 2131165535;
  
  public static final int dimen_14dp = 2131165536;
  
  public static final int dimen_15dp = 2131165537;
  
  public static final int dimen_16_5dp = 2131165538;
  
  public static final int dimen_16dp = 2131165539;
  
  public static final int dimen_17_5dp = 2131165540;
  
  public static final int dimen_17dp = 2131165541;
  
  public static final int dimen_18dp = 2131165542;
  
  /**
   * Character order again: dimen_18dp (2131165542) comes before dimen_1_5dp (2131165543) because
   * '8' (0x38) sorts before '_' (0x5F), and dimen_1_5dp comes before dimen_1dp (2131165544)
   * because '_' sorts before 'd'.
   */
  public static final int dimen_1_5dp = 2131165543;
  
  public static final int dimen_1dp = 2131165544;
  
  /**
   * dimen_200dp (2131165545) precedes dimen_20dp (2131165546) since '0' sorts before 'd', so code
   * that looks for a field by the number in its name must not assume numeric order.
   */
  public static final int dimen_200dp = 2131165545;
  
  public static final int dimen_20dp = 2131165546;
  
  public static final int dimen_21dp = 2131165547;
  
  public static final int dimen_22dp = 2131165548;
  
  public static final int dimen_24dp = 2131165549;
  
  public static final int dimen_25dp = 2131165550;
  
  public static final int dimen_27dp = 2131165551;
  
  /**
   * dimen_2dp follows dimen_27dp for the same reason, and its value 2131165552 continues unbroken
   * into dimen_30dp at 2131165553.
   */
  public static final int dimen_2dp = 2131165552;

  public static final int dimen_30dp = 2131165553;
  
  public static final int dimen_32dp = 2131165554;
  
  public static final int dimen_36dp = 2131165555;
  
  public static final int dimen_3dp = 2131165556;
  
  public static final int dimen_40dp = 2131165557;
  
  public static final int dimen_43_5dp = 2131165558;
  
  public static final int dimen_44dp = 2131165559;

  public static final int dimen_45dp = 2131165560;

  public static final int dimen_46_5dp = 2131165561;

  public static final int dimen_46dp = 2131165562;

  public static final int dimen_4dp = 2131165563;
  
  public static final int dimen_50dp = 2131165564;
  
  public static final int dimen_52dp = 2131165565;
  
  public static final int dimen_5dp = 2131165566;
  
  public static final int dimen_60dp = 2131165567;

  public static final int dimen_64dp = 2131165568;
  
  public static final int dimen_6dp = 2131165569;
  
  public static final int dimen_80dp = 2131165570;

  public static final int dimen_8dp = 2131165571;
  
  public static final int dimen_9dp = 2131165572;
  
  public static final int disabled_alpha_material_dark = 2131165573;
  
  public static final int disabled_alpha_material_light = 2131165574;
  
  /**
   * The only camel-case name in this stretch; it still sorts after disabled_alpha_material_light
   * because 'r' follows 'i', and no field in this class holds the nine values 2131165575 to
   * 2131165583 that lie before it.
   */
  public static final int dropDownTextViewItemHeight = 2131165584;
  
  public static final int empty_state_button_bottom_padding = 2131165586;
  
  public static final int empty_state_button_text_size = 2131165587;
  
  public static final int empty_state_button_top_margin = 2131165588;
  
  public static final int empty_state_button_top_padding = 2131165589;
  
  public static final int empty_state_description_max_width = 2131165590;
  
  public static final int empty_state_description_padding = 2131165591;
  
  public static final int empty_state_padding = 2131165592;
  
  public static final int empty_state_txtview2_top_margin = 2131165594;
  
  public static final int empty_state_txtview_top_margin = 2131165595;
  
  public static final int epd_horizontal_list_view_first_page_margin = 2131165596;
  
  public static final int fastscroll_default_thickness = 2131165603;
  
  public static final int fastscroll_margin = 2131165604;
  
  public static final int fastscroll_minimum_range = 2131165605;
  
  public static final int filter_text_size_mobile = 2131165620;
  
  public static final int filter_text_size_mobile_in_splits_screen_land = 2131165621;
  
  public static final int filter_text_size_mobile_in_splits_screen_land_search_filter = 2131165622;
  
  public static final int font_size_15sp = 2131165627;
  
  public static final int highlight_alpha_material_colored = 2131165654;
  
  public static final int highlight_alpha_material_dark = 2131165655;
  
  public static final int highlight_alpha_material_light = 2131165656;

  public static final int highlight_popup_menu_padding = 2131165670;
  
  public static final int hint_alpha_material_dark = 2131165671;
  
  public static final int hint_alpha_material_light = 2131165672;
  
  public static final int hint_pressed_alpha_material_dark = 2131165673;
  
  public static final int hint_pressed_alpha_material_light = 2131165674;
  
  public static final int in_app_message_body_text_size = 2131165682;
  
  public static final int in_app_message_button_text_size = 2131165683;
  
  public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165690;
  
  public static final int item_touch_helper_swipe_escape_max_velocity = 2131165691;
  
  public static final int item_touch_helper_swipe_escape_velocity = 2131165692;
  
  public static final int library_char_fast_scroll_padding_vertical = 2131165707;
  
  public static final int library_char_fast_scroll_text_size = 2131165708;
  
  public static final int library_context_menu_width = 2131165709;
  
  public static final int library_filter_text_size = 2131165710;
  
  public static final int library_menu_item_divider_height = 2131165753;
  
  public static final int library_menu_item_first_divider_height = 2131165754;
  
  public static final int library_menu_item_first_divider_height_for_epd = 2131165755;
  
  public static final int library_menu_item_height = 2131165756;
  
  public static final int library_menu_item_text_size = 2131165757;
  
  public static final int library_recent_item_margin = 2131165766;
  
  public static final int library_side_fragment_filter_text_size = 2131165770;
  
  public static final int line_spacing_extra_4sp = 2131165773;
  
  public static final int line_spacing_extra_7_5sp = 2131165774;
  
  public static final int list_item_spacing = 2131165776;
  
  public static final int list_item_spacing_half = 2131165777;
  
  /**
   * The m3_ group begins at 2131165778, one above list_item_spacing_half, and continues without a
   * gap to m3_timepicker_window_elevation at 2131165936, one value for each of its 159 fields.
   */
  public static final int m3_alert_dialog_action_bottom_padding = 2131165778;
  
  public static final int m3_alert_dialog_action_top_padding = 2131165779;
  
  public static final int m3_alert_dialog_corner_size = 2131165780;
  
  public static final int m3_alert_dialog_elevation = 2131165781;
  
  public static final int m3_alert_dialog_icon_margin = 2131165782;
  
  public static final int m3_alert_dialog_icon_size = 2131165783;
  
  public static final int m3_alert_dialog_title_bottom_margin = 2131165784;
  
  public static final int m3_appbar_expanded_title_margin_bottom = 2131165785;
  
  public static final int m3_appbar_expanded_title_margin_horizontal = 2131165786;
  
  public static final int m3_appbar_scrim_height_trigger = 2131165787;
  
  public static final int m3_appbar_scrim_height_trigger_large = 2131165788;
  
  public static final int m3_appbar_scrim_height_trigger_medium = 2131165789;
  
  public static final int m3_appbar_size_compact = 2131165790;
  
  public static final int m3_appbar_size_large = 2131165791;
  
  public static final int m3_appbar_size_medium = 2131165792;
  
  public static final int m3_badge_horizontal_offset = 2131165793;
  
  public static final int m3_badge_radius = 2131165794;
  
  public static final int m3_badge_vertical_offset = 2131165795;
  
  public static final int m3_badge_with_text_horizontal_offset = 2131165796;
  
  public static final int m3_badge_with_text_radius = 2131165797;
  
  public static final int m3_badge_with_text_vertical_offset = 2131165798;

  public static final int m3_bottom_nav_item_active_indicator_height = 2131165799;

  public static final int m3_bottom_nav_item_active_indicator_margin_horizontal = 2131165800;

  public static final int m3_bottom_nav_item_active_indicator_width = 2131165801;

  public static final int m3_bottom_nav_item_padding_bottom = 2131165802;

  public static final int m3_bottom_nav_item_padding_top = 2131165803;

  public static final int m3_bottom_nav_min_height = 2131165804;

  public static final int m3_bottom_sheet_elevation = 2131165805;
  
  public static final int m3_bottom_sheet_modal_elevation = 2131165806;
  
  public static final int m3_bottomappbar_fab_cradle_margin = 2131165807;
  
  public static final int m3_bottomappbar_fab_cradle_rounded_corner_radius = 2131165808;
  
  public static final int m3_bottomappbar_fab_cradle_vertical_offset = 2131165809;
  
  public static final int m3_btn_dialog_btn_min_width = 2131165810;
  
  public static final int m3_btn_dialog_btn_spacing = 2131165811;
  
  public static final int m3_btn_disabled_elevation = 2131165812;
  
  public static final int m3_btn_disabled_translation_z = 2131165813;
  
  public static final int m3_btn_elevated_btn_elevation = 2131165814;
  
  public static final int m3_btn_elevation = 2131165815;
  
  public static final int m3_btn_icon_btn_padding_left = 2131165816;
  
  public static final int m3_btn_icon_btn_padding_right = 2131165817;
  
  public static final int m3_btn_icon_only_default_padding = 2131165818;
  
  public static final int m3_btn_icon_only_default_size = 2131165819;
  
  public static final int m3_btn_icon_only_icon_padding = 2131165820;
  
  public static final int m3_btn_icon_only_min_width = 2131165821;
  
  public static final int m3_btn_inset = 2131165822;
  
  public static final int m3_btn_max_width = 2131165823;
  
  public static final int m3_btn_padding_bottom = 2131165824;
  
  public static final int m3_btn_padding_left = 2131165825;
  
  public static final int m3_btn_padding_right = 2131165826;
  
  public static final int m3_btn_padding_top = 2131165827;
  
  public static final int m3_btn_stroke_size = 2131165828;
  
  public static final int m3_btn_text_btn_icon_padding_left = 2131165829;
  
  public static final int m3_btn_text_btn_icon_padding_right = 2131165830;
  
  public static final int m3_btn_text_btn_padding_left = 2131165831;
  
  public static final int m3_btn_text_btn_padding_right = 2131165832;
  
  public static final int m3_btn_translation_z_base = 2131165833;
  
  public static final int m3_btn_translation_z_hovered = 2131165834;

  public static final int m3_card_dragged_z = 2131165835;
  
  public static final int m3_card_elevated_dragged_z = 2131165836;
  
  public static final int m3_card_elevated_elevation = 2131165837;
  
  public static final int m3_card_elevated_hovered_z = 2131165838;
  
  public static final int m3_card_elevation = 2131165839;
  
  public static final int m3_card_hovered_z = 2131165840;
  
  public static final int m3_card_stroke_width = 2131165841;

  public static final int m3_chip_checked_hovered_translation_z = 2131165842;
  
  public static final int m3_chip_corner_size = 2131165843;
  
  public static final int m3_chip_disabled_translation_z = 2131165844;
  
  public static final int m3_chip_dragged_translation_z = 2131165845;
  
  public static final int m3_chip_elevated_elevation = 2131165846;
  
  public static final int m3_chip_hovered_translation_z = 2131165847;
  
  public static final int m3_chip_icon_size = 2131165848;
  
  public static final int m3_datepicker_elevation = 2131165849;
  
  public static final int m3_divider_heavy_thickness = 2131165850;

  public static final int m3_extended_fab_bottom_padding = 2131165851;
  
  public static final int m3_extended_fab_end_padding = 2131165852;
  
  public static final int m3_extended_fab_icon_padding = 2131165853;
  
  public static final int m3_extended_fab_min_height = 2131165854;
  
  public static final int m3_extended_fab_start_padding = 2131165855;
  
  public static final int m3_extended_fab_top_padding = 2131165856;
  
  public static final int m3_fab_border_width = 2131165857;
  
  public static final int m3_fab_corner_size = 2131165858;
  
  public static final int m3_fab_translation_z_hovered_focused = 2131165859;
  
  public static final int m3_fab_translation_z_pressed = 2131165860;
  
  public static final int m3_large_fab_max_image_size = 2131165861;
  
  public static final int m3_large_fab_size = 2131165862;
  
  public static final int m3_menu_elevation = 2131165863;
  
  public static final int m3_navigation_drawer_layout_corner_size = 2131165864;
  
  public static final int m3_navigation_item_horizontal_padding = 2131165865;
  
  public static final int m3_navigation_item_icon_padding = 2131165866;
  
  public static final int m3_navigation_item_shape_inset_bottom = 2131165867;
  
  public static final int m3_navigation_item_shape_inset_end = 2131165868;
  
  public static final int m3_navigation_item_shape_inset_start = 2131165869;
  
  public static final int m3_navigation_item_shape_inset_top = 2131165870;
  
  public static final int m3_navigation_item_vertical_padding = 2131165871;
  
  public static final int m3_navigation_menu_divider_horizontal_padding = 2131165872;
  
  public static final int m3_navigation_menu_headline_horizontal_padding = 2131165873;
  
  public static final int m3_navigation_rail_default_width = 2131165874;
  
  public static final int m3_navigation_rail_item_active_indicator_height = 2131165875;
  
  public static final int m3_navigation_rail_item_active_indicator_margin_horizontal = 2131165876;
  
  public static final int m3_navigation_rail_item_active_indicator_width = 2131165877;
  
  public static final int m3_navigation_rail_item_min_height = 2131165878;
  
  public static final int m3_navigation_rail_item_padding_bottom = 2131165879;
  
  public static final int m3_navigation_rail_item_padding_top = 2131165880;
  
  public static final int m3_ripple_default_alpha = 2131165881;
  
  public static final int m3_ripple_focused_alpha = 2131165882;
  
  public static final int m3_ripple_hovered_alpha = 2131165883;
  
  public static final int m3_ripple_pressed_alpha = 2131165884;
  
  public static final int m3_ripple_selectable_pressed_alpha = 2131165885;
  
  public static final int m3_slider_thumb_elevation = 2131165886;
  
  public static final int m3_snackbar_action_text_color_alpha = 2131165887;
  
  public static final int m3_snackbar_margin = 2131165888;
  
  /**
   * level0 to level5 hold 2131165889 to 2131165894, one apart in this listing; code that computes
   * a level as level0 plus its digit depends on that spacing rather than on the fields, while
   * reading each field by name keeps working if the literals change.
   */
  public static final int m3_sys_elevation_level0 = 2131165889;
  
  public static final int m3_sys_elevation_level1 = 2131165890;
  
  public static final int m3_sys_elevation_level2 = 2131165891;
  
  public static final int m3_sys_elevation_level3 = 2131165892;
  
  public static final int m3_sys_elevation_level4 = 2131165893;
  
  public static final int m3_sys_elevation_level5 = 2131165894;
  
  /**
   * Each easing curve is spread over four fields, control_x1, control_x2, control_y1 and
   * control_y2, so code that needs a whole curve must read all four; they sort x1, x2, y1, y2 by
   * name, which is also the order of their values 2131165895 to 2131165898.
   */
  public static final int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 2131165895;
  
  public static final int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 2131165896;
  
  public static final int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 2131165897;
  
  public static final int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 2131165898;
  
  public static final int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 2131165899;
  
  public static final int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 2131165900;
  
  public static final int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 2131165901;
  
  public static final int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 2131165902;
  
  public static final int m3_sys_motion_easing_legacy_accelerate_control_x1 = 2131165903;
  
  public static final int m3_sys_motion_easing_legacy_accelerate_control_x2 = 2131165904;
  
  public static final int m3_sys_motion_easing_legacy_accelerate_control_y1 = 2131165905;
  
  public static final int m3_sys_motion_easing_legacy_accelerate_control_y2 = 2131165906;
  
  public static final int m3_sys_motion_easing_legacy_control_x1 = 2131165907;
  
  public static final int m3_sys_motion_easing_legacy_control_x2 = 2131165908;
  
  public static final int m3_sys_motion_easing_legacy_control_y1 = 2131165909;
  
  public static final int m3_sys_motion_easing_legacy_control_y2 = 2131165910;
  
  public static final int m3_sys_motion_easing_legacy_decelerate_control_x1 = 2131165911;
  
  public static final int m3_sys_motion_easing_legacy_decelerate_control_x2 = 2131165912;
  
  public static final int m3_sys_motion_easing_legacy_decelerate_control_y1 = 2131165913;
  
  public static final int m3_sys_motion_easing_legacy_decelerate_control_y2 = 2131165914;
  
  public static final int m3_sys_motion_easing_linear_control_x1 = 2131165915;
  
  public static final int m3_sys_motion_easing_linear_control_x2 = 2131165916;
  
  public static final int m3_sys_motion_easing_linear_control_y1 = 2131165917;
  
  public static final int m3_sys_motion_easing_linear_control_y2 = 2131165918;
  
  public static final int m3_sys_motion_easing_standard_accelerate_control_x1 = 2131165919;
  
  public static final int m3_sys_motion_easing_standard_accelerate_control_x2 = 2131165920;
  
  public static final int m3_sys_motion_easing_standard_accelerate_control_y1 = 2131165921;
  
  public static final int m3_sys_motion_easing_standard_accelerate_control_y2 = 2131165922;
  
  public static final int m3_sys_motion_easing_standard_control_x1 = 2131165923;
  
  public static final int m3_sys_motion_easing_standard_control_x2 = 2131165924;
  
  public static final int m3_sys_motion_easing_standard_control_y1 = 2131165925;
  
  public static final int m3_sys_motion_easing_standard_control_y2 = 2131165926;
  
  public static final int m3_sys_motion_easing_standard_decelerate_control_x1 = 2131165927;
  
  public static final int m3_sys_motion_easing_standard_decelerate_control_x2 = 2131165928;
  
  public static final int m3_sys_motion_easing_standard_decelerate_control_y1 = 2131165929;
  
  public static final int m3_sys_motion_easing_standard_decelerate_control_y2 = 2131165930;
  
  public static final int m3_sys_state_dragged_state_layer_opacity = 2131165931;
  
  public static final int m3_sys_state_focus_state_layer_opacity = 2131165932;
  
  public static final int m3_sys_state_hover_state_layer_opacity = 2131165933;
  
  public static final int m3_sys_state_pressed_state_layer_opacity = 2131165934;
  
  public static final int m3_timepicker_display_stroke_width = 2131165935;
  
  public static final int m3_timepicker_window_elevation = 2131165936;
  
  /**
   * The material_ group starts at 2131165952; no field in this class holds the fifteen values
   * 2131165937 to 2131165951 after the m3_ run.
   */
  public static final int material_bottom_sheet_max_width = 2131165952;
  
  public static final int material_clock_display_padding = 2131165953;
  
  public static final int material_clock_face_margin_top = 2131165954;
  
  public static final int material_clock_hand_center_dot_radius = 2131165955;
  
  public static final int material_clock_hand_padding = 2131165956;
  
  public static final int material_clock_hand_stroke_width = 2131165957;
  
  public static final int material_clock_number_text_padding = 2131165958;

  public static final int material_clock_number_text_size = 2131165959;
  
  public static final int material_clock_period_toggle_height = 2131165960;
  
  public static final int material_clock_period_toggle_margin_left = 2131165961;
  
  public static final int material_clock_period_toggle_width = 2131165962;
  
  public static final int material_clock_size = 2131165963;
  
  public static final int material_cursor_inset_bottom = 2131165964;
  
  public static final int material_cursor_inset_top = 2131165965;
  
  public static final int material_cursor_width = 2131165966;
  
  public static final int material_divider_thickness = 2131165967;
  
  public static final int material_emphasis_disabled = 2131165968;
  
  public static final int material_emphasis_disabled_background = 2131165969;
  
  public static final int material_emphasis_high_type = 2131165970;
  
  public static final int material_emphasis_medium = 2131165971;
  
  public static final int material_filled_edittext_font_1_3_padding_bottom = 2131165972;
  
  public static final int material_filled_edittext_font_1_3_padding_top = 2131165973;
  
  public static final int material_filled_edittext_font_2_0_padding_bottom = 2131165974;
  
  public static final int material_filled_edittext_font_2_0_padding_top = 2131165975;
  
  public static final int material_font_1_3_box_collapsed_padding_top = 2131165976;
  
  public static final int material_font_2_0_box_collapsed_padding_top = 2131165977;
  
  public static final int material_helper_text_default_padding_top = 2131165978;
  
  public static final int material_helper_text_font_1_3_padding_horizontal = 2131165979;
  
  public static final int material_helper_text_font_1_3_padding_top = 2131165980;
  
  public static final int material_input_text_to_prefix_suffix_padding = 2131165981;

  public static final int material_text_size_dp = 2131165982;

  public static final int material_text_size_sp = 2131165983;

  public static final int material_text_view_test_line_height = 2131165984;
  
  public static final int material_text_view_test_line_height_override = 2131165985;
  
  public static final int material_textinput_default_width = 2131165986;
  
  public static final int material_textinput_max_width = 2131165987;
  
  public static final int material_textinput_min_width = 2131165988;
  
  public static final int material_time_picker_minimum_screen_height = 2131165989;
  
  public static final int material_time_picker_minimum_screen_width = 2131165990;
  
  public static final int material_timepicker_dialog_buttons_margin_top = 2131165991;
  
  /**
   * The media_player_dialog_ fields follow material_timepicker_dialog_buttons_margin_top at
   * 2131165991 with no gap, running to media_player_dialog_width at 2131165999, and
   * medium_text_size then takes 2131166000.
   */
  public static final int media_player_dialog_button_height = 2131165992;
  
  public static final int media_player_dialog_cancel_button_width = 2131165993;
  
  public static final int media_player_dialog_download_next_part_button_width = 2131165994;
  
  public static final int media_player_dialog_height = 2131165995;
  
  public static final int media_player_dialog_okay_button_width = 2131165996;
  
  public static final int media_player_dialog_stay_here_button_width = 2131165997;
  
  public static final int media_player_dialog_take_me_there_button_width = 2131165998;
  
  public static final int media_player_dialog_width = 2131165999;
  
  public static final int medium_text_size = 2131166000;
  
  /**
   * The mtrl_ group starts at 2131166016, sixteen above medium_text_size at 2131166000, and runs
   * unbroken across 194 fields to mtrl_transition_shared_axis_slide_distance at 2131166209.
   */
  public static final int mtrl_alert_dialog_background_inset_bottom = 2131166016;
  
  public static final int mtrl_alert_dialog_background_inset_end = 2131166017;
  
  public static final int mtrl_alert_dialog_background_inset_start = 2131166018;
  
  public static final int mtrl_alert_dialog_background_inset_top = 2131166019;
  
  public static final int mtrl_alert_dialog_picker_background_inset = 2131166020;
  
  public static final int mtrl_badge_horizontal_edge_offset = 2131166021;
  
  public static final int mtrl_badge_long_text_horizontal_padding = 2131166022;
  
  public static final int mtrl_badge_radius = 2131166023;
  
  public static final int mtrl_badge_text_horizontal_edge_offset = 2131166024;
  
  public static final int mtrl_badge_text_size = 2131166025;
  
  public static final int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 2131166026;
  
  public static final int mtrl_badge_toolbar_action_menu_item_vertical_offset = 2131166027;
  
  public static final int mtrl_badge_with_text_radius = 2131166028;
  
  public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131166029;
  
  public static final int mtrl_bottomappbar_fab_bottom_margin = 2131166030;
  
  public static final int mtrl_bottomappbar_fab_cradle_margin = 2131166031;
  
  public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131166032;
  
  public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131166033;
  
  public static final int mtrl_bottomappbar_height = 2131166034;
  
  public static final int mtrl_btn_corner_radius = 2131166035;
  
  public static final int mtrl_btn_dialog_btn_min_width = 2131166036;
  
  public static final int mtrl_btn_disabled_elevation = 2131166037;
  
  public static final int mtrl_btn_disabled_z = 2131166038;
  
  public static final int mtrl_btn_elevation = 2131166039;
  
  public static final int mtrl_btn_focused_z = 2131166040;
  
  public static final int mtrl_btn_hovered_z = 2131166041;
  
  public static final int mtrl_btn_icon_btn_padding_left = 2131166042;
  
  public static final int mtrl_btn_icon_padding = 2131166043;
  
  public static final int mtrl_btn_inset = 2131166044;
  
  public static final int mtrl_btn_letter_spacing = 2131166045;
  
  public static final int mtrl_btn_max_width = 2131166046;
  
  public static final int mtrl_btn_padding_bottom = 2131166047;
  
  public static final int mtrl_btn_padding_left = 2131166048;
  
  public static final int mtrl_btn_padding_right = 2131166049;
  
  public static final int mtrl_btn_padding_top = 2131166050;
  
  public static final int mtrl_btn_pressed_z = 2131166051;
  
  public static final int mtrl_btn_snackbar_margin_horizontal = 2131166052;
  
  public static final int mtrl_btn_stroke_size = 2131166053;
  
  public static final int mtrl_btn_text_btn_icon_padding = 2131166054;
  
  public static final int mtrl_btn_text_btn_padding_left = 2131166055;
  
  public static final int mtrl_btn_text_btn_padding_right = 2131166056;
  
  public static final int mtrl_btn_text_size = 2131166057;
  
  public static final int mtrl_btn_z = 2131166058;
  
  public static final int mtrl_calendar_action_confirm_button_min_width = 2131166059;
  
  public static final int mtrl_calendar_action_height = 2131166060;
  
  public static final int mtrl_calendar_action_padding = 2131166061;
  
  public static final int mtrl_calendar_bottom_padding = 2131166062;
  
  public static final int mtrl_calendar_content_padding = 2131166063;
  
  public static final int mtrl_calendar_day_corner = 2131166064;
  
  public static final int mtrl_calendar_day_height = 2131166065;
  
  public static final int mtrl_calendar_day_horizontal_padding = 2131166066;
  
  public static final int mtrl_calendar_day_today_stroke = 2131166067;
  
  public static final int mtrl_calendar_day_vertical_padding = 2131166068;
  
  public static final int mtrl_calendar_day_width = 2131166069;
  
  public static final int mtrl_calendar_days_of_week_height = 2131166070;
  
  public static final int mtrl_calendar_dialog_background_inset = 2131166071;
  
  public static final int mtrl_calendar_header_content_padding = 2131166072;
  
  public static final int mtrl_calendar_header_content_padding_fullscreen = 2131166073;
  
  public static final int mtrl_calendar_header_divider_thickness = 2131166074;
  
  public static final int mtrl_calendar_header_height = 2131166075;
  
  public static final int mtrl_calendar_header_height_fullscreen = 2131166076;
  
  public static final int mtrl_calendar_header_selection_line_height = 2131166077;
  
  public static final int mtrl_calendar_header_text_padding = 2131166078;
  
  public static final int mtrl_calendar_header_toggle_margin_bottom = 2131166079;
  
  public static final int mtrl_calendar_header_toggle_margin_top = 2131166080;
  
  public static final int mtrl_calendar_landscape_header_width = 2131166081;
  
  public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131166082;
  
  public static final int mtrl_calendar_month_horizontal_padding = 2131166083;
  
  public static final int mtrl_calendar_month_vertical_padding = 2131166084;
  
  public static final int mtrl_calendar_navigation_bottom_padding = 2131166085;
  
  public static final int mtrl_calendar_navigation_height = 2131166086;

  public static final int mtrl_calendar_navigation_top_padding = 2131166087;

  public static final int mtrl_calendar_pre_l_text_clip_padding = 2131166088;

  public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131166089;

  public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131166090;

  public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131166091;

  public static final int mtrl_calendar_selection_text_baseline_to_top = 2131166092;

  public static final int mtrl_calendar_text_input_padding_top = 2131166093;

  public static final int mtrl_calendar_title_baseline_to_top = 2131166094;
  
  public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131166095;
  
  public static final int mtrl_calendar_year_corner = 2131166096;
  
  public static final int mtrl_calendar_year_height = 2131166097;
  
  public static final int mtrl_calendar_year_horizontal_padding = 2131166098;
  
  public static final int mtrl_calendar_year_vertical_padding = 2131166099;
  
  public static final int mtrl_calendar_year_width = 2131166100;
  
  public static final int mtrl_card_checked_icon_margin = 2131166101;
  
  public static final int mtrl_card_checked_icon_size = 2131166102;
  
  public static final int mtrl_card_corner_radius = 2131166103;
  
  public static final int mtrl_card_dragged_z = 2131166104;
  
  public static final int mtrl_card_elevation = 2131166105;
  
  public static final int mtrl_card_spacing = 2131166106;

  public static final int mtrl_chip_pressed_translation_z = 2131166107;
  
  public static final int mtrl_chip_text_size = 2131166108;
  
  public static final int mtrl_exposed_dropdown_menu_popup_elevation = 2131166109;

  public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131166110;

  public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131166111;

  public static final int mtrl_extended_fab_bottom_padding = 2131166112;
  
  public static final int mtrl_extended_fab_corner_radius = 2131166113;
  
  public static final int mtrl_extended_fab_disabled_elevation = 2131166114;
  
  public static final int mtrl_extended_fab_disabled_translation_z = 2131166115;
  
  public static final int mtrl_extended_fab_elevation = 2131166116;
  
  public static final int mtrl_extended_fab_end_padding = 2131166117;
  
  public static final int mtrl_extended_fab_end_padding_icon = 2131166118;
  
  public static final int mtrl_extended_fab_icon_size = 2131166119;
  
  public static final int mtrl_extended_fab_icon_text_spacing = 2131166120;
  
  public static final int mtrl_extended_fab_min_height = 2131166121;
  
  public static final int mtrl_extended_fab_min_width = 2131166122;
  
  public static final int mtrl_extended_fab_start_padding = 2131166123;
  
  public static final int mtrl_extended_fab_start_padding_icon = 2131166124;
  
  public static final int mtrl_extended_fab_top_padding = 2131166125;
  
  public static final int mtrl_extended_fab_translation_z_base = 2131166126;
  
  public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131166127;
  
  public static final int mtrl_extended_fab_translation_z_pressed = 2131166128;
  
  public static final int mtrl_fab_elevation = 2131166129;
  
  public static final int mtrl_fab_min_touch_target = 2131166130;
  
  public static final int mtrl_fab_translation_z_hovered_focused = 2131166131;
  
  public static final int mtrl_fab_translation_z_pressed = 2131166132;
  
  public static final int mtrl_high_ripple_default_alpha = 2131166133;
  
  public static final int mtrl_high_ripple_focused_alpha = 2131166134;
  
  public static final int mtrl_high_ripple_hovered_alpha = 2131166135;
  
  public static final int mtrl_high_ripple_pressed_alpha = 2131166136;
  
  public static final int mtrl_large_touch_target = 2131166137;
  
  public static final int mtrl_low_ripple_default_alpha = 2131166138;
  
  public static final int mtrl_low_ripple_focused_alpha = 2131166139;
  
  public static final int mtrl_low_ripple_hovered_alpha = 2131166140;
  
  public static final int mtrl_low_ripple_pressed_alpha = 2131166141;
  
  public static final int mtrl_min_touch_target_size = 2131166142;

  public static final int mtrl_navigation_bar_item_default_icon_size = 2131166143;
  
  public static final int mtrl_navigation_bar_item_default_margin = 2131166144;
  
  public static final int mtrl_navigation_elevation = 2131166145;
  
  public static final int mtrl_navigation_item_horizontal_padding = 2131166146;
  
  public static final int mtrl_navigation_item_icon_padding = 2131166147;
  
  public static final int mtrl_navigation_item_icon_size = 2131166148;
  
  public static final int mtrl_navigation_item_shape_horizontal_margin = 2131166149;
  
  public static final int mtrl_navigation_item_shape_vertical_margin = 2131166150;
  
  public static final int mtrl_navigation_rail_active_text_size = 2131166151;
  
  public static final int mtrl_navigation_rail_compact_width = 2131166152;
  
  public static final int mtrl_navigation_rail_default_width = 2131166153;
  
  public static final int mtrl_navigation_rail_elevation = 2131166154;
  
  public static final int mtrl_navigation_rail_icon_margin = 2131166155;
  
  public static final int mtrl_navigation_rail_icon_size = 2131166156;
  
  public static final int mtrl_navigation_rail_margin = 2131166157;
  
  public static final int mtrl_navigation_rail_text_bottom_margin = 2131166158;
  
  public static final int mtrl_navigation_rail_text_size = 2131166159;

  public static final int mtrl_progress_circular_inset = 2131166160;
  
  public static final int mtrl_progress_circular_inset_extra_small = 2131166161;
  
  public static final int mtrl_progress_circular_inset_medium = 2131166162;
  
  public static final int mtrl_progress_circular_inset_small = 2131166163;
  
  public static final int mtrl_progress_circular_radius = 2131166164;
  
  public static final int mtrl_progress_circular_size = 2131166165;
  
  public static final int mtrl_progress_circular_size_extra_small = 2131166166;
  
  public static final int mtrl_progress_circular_size_medium = 2131166167;
  
  public static final int mtrl_progress_circular_size_small = 2131166168;
  
  public static final int mtrl_progress_circular_track_thickness_extra_small = 2131166169;
  
  public static final int mtrl_progress_circular_track_thickness_medium = 2131166170;
  
  public static final int mtrl_progress_circular_track_thickness_small = 2131166171;
  
  public static final int mtrl_progress_indicator_full_rounded_corner_radius = 2131166172;
  
  public static final int mtrl_progress_track_thickness = 2131166173;
  
  public static final int mtrl_shape_corner_size_large_component = 2131166174;
  
  public static final int mtrl_shape_corner_size_medium_component = 2131166175;
  
  public static final int mtrl_shape_corner_size_small_component = 2131166176;
  
  public static final int mtrl_slider_halo_radius = 2131166177;
  
  public static final int mtrl_slider_label_padding = 2131166178;
  
  public static final int mtrl_slider_label_radius = 2131166179;
  
  public static final int mtrl_slider_label_square_side = 2131166180;
  
  public static final int mtrl_slider_thumb_elevation = 2131166181;
  
  public static final int mtrl_slider_thumb_radius = 2131166182;
  
  public static final int mtrl_slider_track_height = 2131166183;
  
  public static final int mtrl_slider_track_side_padding = 2131166184;
  
  public static final int mtrl_slider_track_top = 2131166185;
  
  public static final int mtrl_slider_widget_height = 2131166186;
  
  public static final int mtrl_snackbar_action_text_color_alpha = 2131166187;
  
  public static final int mtrl_snackbar_background_corner_radius = 2131166188;

  public static final int mtrl_snackbar_background_overlay_color_alpha = 2131166189;

  public static final int mtrl_snackbar_margin = 2131166190;

  public static final int mtrl_snackbar_message_margin_horizontal = 2131166191;

  public static final int mtrl_snackbar_padding_horizontal = 2131166192;
  
  public static final int mtrl_switch_thumb_elevation = 2131166193;
  
  public static final int mtrl_textinput_box_corner_radius_medium = 2131166194;
  
  public static final int mtrl_textinput_box_corner_radius_small = 2131166195;
  
  public static final int mtrl_textinput_box_label_cutout_padding = 2131166196;
  
  public static final int mtrl_textinput_box_stroke_width_default = 2131166197;
  
  public static final int mtrl_textinput_box_stroke_width_focused = 2131166198;
  
  public static final int mtrl_textinput_counter_margin_start = 2131166199;
  
  public static final int mtrl_textinput_end_icon_margin_start = 2131166200;
  
  public static final int mtrl_textinput_outline_box_expanded_padding = 2131166201;
  
  public static final int mtrl_textinput_start_icon_margin_end = 2131166202;
  
  public static final int mtrl_toolbar_default_height = 2131166203;
  
  public static final int mtrl_tooltip_arrowSize = 2131166204;
  
  public static final int mtrl_tooltip_cornerSize = 2131166205;
  
  public static final int mtrl_tooltip_minHeight = 2131166206;
  
  public static final int mtrl_tooltip_minWidth = 2131166207;
  
  public static final int mtrl_tooltip_padding = 2131166208;

  public static final int mtrl_transition_shared_axis_slide_distance = 2131166209;
  
  /**
   * After the mtrl_ run this field jumps to 2131166218; no field in this class holds 2131166210 to
   * 2131166217.
   */
  public static final int no_of_days_reading_product_text_size = 2131166218;
  
  /**
   * The nook_ group runs without a gap from 2131166219 here to nook_v5_title_textsize at
   * 2131166252, counting the one blank field in it at the value the static block supplies.
   */
  public static final int nook_actionbar_text_padding = 2131166219;
  
  public static final int nook_actionbar_title = 2131166220;
  
  public static final int nook_actionbar_title_with_back_key = 2131166221;
  
  public static final int nook_dialog_button_min_height = 2131166222;
  
  public static final int nook_dialog_button_padding = 2131166223;
  
  public static final int nook_dialog_padding_material = 2131166224;
  
  public static final int nook_dialog_padding_top_material = 2131166225;
  
  public static final int nook_dialog_text_size = 2131166226;

  public static final int nook_paper_button_large_min_height = 2131166227;
  
  public static final int nook_paper_button_large_min_width = 2131166228;
  
  public static final int nook_paper_button_large_padding_horizontal = 2131166229;
  
  public static final int nook_paper_button_large_padding_vertical = 2131166230;
  
  public static final int nook_paper_button_large_text_size = 2131166231;
  
  public static final int nook_paper_button_min_height = 2131166232;
  
  public static final int nook_paper_button_min_width = 2131166233;
  
  public static final int nook_paper_button_text_size = 2131166234;
  
  public static final int nook_paper_empty_text_size = 2131166235;
  
  public static final int nook_paper_title_text_size = 2131166236;
  
  public static final int nook_style_5_button_padding_bottom = 2131166237;
  
  public static final int nook_style_5_button_padding_left = 2131166238;
  
  public static final int nook_style_5_button_padding_right = 2131166239;
  
  public static final int nook_style_5_button_padding_top = 2131166240;
  
  public static final int nook_style_5_button_text_size = 2131166241;
  
  public static final int nook_tab_layout_height = 2131166242;
  
  public static final int nook_v5_bottom_bar_drawable_padding = 2131166243;
  
  public static final int nook_v5_bottom_bar_height = 2131166244;
  
  public static final int nook_v5_bottom_bar_line_spacing = 2131166245;
  
  public static final int nook_v5_bottom_bar_textsize = 2131166246;
  
  /**
   * The only blank field in the nook_ group: the static block gives it 2131166247, the one value
   * between nook_v5_bottom_bar_textsize (2131166246) and nook_v5_copy_textsize (2131166248).
   * Moving that number into this declaration would make it a compile-time constant that readers
   * inline.
   */
  public static final int nook_v5_button_textsize;
  
  public static final int nook_v5_copy_textsize = 2131166248;
  
  public static final int nook_v5_info_text_button_textsize = 2131166249;
  
  public static final int nook_v5_text_button_textsize = 2131166250;
  
  public static final int nook_v5_text_textsize_general = 2131166251;
  
  public static final int nook_v5_title_textsize = 2131166252;
  
  /**
   * notification_action_icon_size at 2131166255 leaves 2131166253 and 2131166254 held by no field
   * in this class, after nook_v5_title_textsize.
   */
  public static final int notification_action_icon_size = 2131166255;
  
  public static final int notification_action_text_size = 2131166256;
  
  public static final int notification_big_circle_margin = 2131166257;
  
  public static final int notification_content_margin_start = 2131166258;
  
  public static final int notification_large_icon_height = 2131166259;
  
  public static final int notification_large_icon_width = 2131166260;
  
  public static final int notification_main_column_padding_top = 2131166261;
  
  public static final int notification_media_narrow_margin = 2131166262;
  
  public static final int notification_right_icon_size = 2131166263;
  
  public static final int notification_right_side_padding_top = 2131166264;
  
  public static final int notification_small_icon_background_padding = 2131166265;
  
  public static final int notification_small_icon_size_as_large = 2131166266;
  
  public static final int notification_subtext_size = 2131166267;
  
  public static final int notification_top_pad = 2131166268;
  
  public static final int notification_top_pad_large_text = 2131166269;
  
  /**
   * No field in this class holds the twenty-one values 2131166270 to 2131166290 between
   * notification_top_pad_large_text and page_footer_height.
   */
  public static final int page_footer_height = 2131166291;
  
  public static final int passcode_code_margin = 2131166294;
  
  public static final int passcode_code_size = 2131166295;
  
  public static final int passcode_dialog_max_width = 2131166296;
  
  public static final int passcode_key_margin = 2131166297;
  
  public static final int passcode_key_size = 2131166298;
  
  public static final int passcode_key_textsize = 2131166299;
  
  public static final int pdp_expandable_button_text_size = 2131166323;
  
  public static final int pdp_expandable_extra_line_space = 2131166324;
  
  public static final int pdp_expandable_text_size = 2131166325;
  
  public static final int pdp_overview_metadata_extra_line_space = 2131166326;
  
  public static final int pdp_overview_metadata_vertical_padding = 2131166327;

  public static final int pdp_title_text_size = 2131166329;
  
  public static final int play_bar_button_size = 2131166330;
  
  public static final int play_bar_height = 2131166331;
  
  public static final int play_bar_padding_horizontal = 2131166332;
  
  public static final int player_cover_padding_horizontal = 2131166333;
  
  public static final int player_padding_horizontal = 2131166334;
  
  /**
   * First of four blank player popover fields given 2131166335 to 2131166338 in the static block;
   * they fill exactly the space between player_padding_horizontal (2131166334) and
   * popover_action_bar (2131166339).
   */
  public static final int player_sleep_popover_height;
  
  /**
   * Blank final given 2131166336; reading it from another class's static code is what forces this
   * class to initialize, if nothing has already done so.
   */
  public static final int player_sleep_popover_width;
  
  /**
   * Blank final given 2131166337; because it is not a constant variable, a case label naming it
   * does not compile, so code that picks among these popover sizes has to compare with if
   * statements instead.
   */
  public static final int player_speed_popover_height;
  
  /**
   * Blank final given 2131166338; the four player popover fields are set in the same class
   * initialization, so all four hold their values as soon as any of them can be read from another
   * class.
   */
  public static final int player_speed_popover_width;
  
  public static final int popover_action_bar = 2131166339;
  
  public static final int popover_bg_rounded_radius = 2131166340;
  
  public static final int popover_content_padding = 2131166341;
  
  public static final int popover_max_width = 2131166342;
  
  public static final int popover_min_distance_from_edge = 2131166343;
  
  public static final int popover_padding_bottom = 2131166344;
  
  public static final int popover_padding_top = 2131166345;
  
  public static final int popover_width = 2131166346;
  
  public static final int preference_category_margin_start = 2131166347;
  
  public static final int preference_dropdown_padding_start = 2131166348;
  
  public static final int preference_icon_minWidth = 2131166349;
  
  public static final int preference_seekbar_padding_horizontal = 2131166350;
  
  public static final int preference_seekbar_padding_vertical = 2131166351;
  
  public static final int preference_seekbar_value_minWidth = 2131166352;
  
  public static final int preferences_detail_width = 2131166353;
  
  public static final int preferences_header_width = 2131166354;
  
  public static final int preserved_bottom_space_for_wrong_popup_position = 2131166355;

  public static final int product_view_2_fixed_completed_text_size = 2131166358;

  public static final int product_view_2_grid_price_margin_top = 2131166359;

  public static final int product_view_2_grid_price_text_size = 2131166360;
  
  public static final int product_view_2_grid_primary_margin_top = 2131166361;
  
  public static final int product_view_2_grid_primary_text_size = 2131166362;
  
  public static final int product_view_2_grid_rating_margin_top = 2131166363;
  
  public static final int product_view_2_grid_rating_text_size = 2131166364;
  
  public static final int product_view_2_grid_reading_progress_margin_bottom = 2131166365;
  
  public static final int product_view_2_grid_reading_progress_margin_top = 2131166366;
  
  public static final int product_view_2_grid_reading_progress_margin_top_with_label = 2131166367;
  
  public static final int product_view_2_grid_secondary_margin_top = 2131166368;
  
  public static final int product_view_2_grid_secondary_text_size = 2131166369;
  
  public static final int product_view_2_grid_shop_primary_text_size = 2131166370;
  
  public static final int product_view_2_shop_vlist_primary_text_size = 2131166371;
  
  public static final int product_view_2_shop_vlist_secondary_text_size = 2131166372;
  
  public static final int product_view_2_vlist_price_margin_top = 2131166373;
  
  public static final int product_view_2_vlist_price_text_size = 2131166374;
  
  public static final int product_view_2_vlist_primary_text_size = 2131166375;
  
  public static final int product_view_2_vlist_rating_margin_top = 2131166376;
  
  public static final int product_view_2_vlist_rating_text_size = 2131166377;
  
  public static final int product_view_2_vlist_secondary_margin_top = 2131166378;
  
  public static final int product_view_2_vlist_secondary_text_size = 2131166379;
  
  public static final int profile_assignment_message_size = 2131166380;
  
  public static final int profile_assignment_message_when_split_screen = 2131166381;
  
  public static final int profile_assignment_title_size = 2131166382;
  
  public static final int profile_assignment_title_when_split_screen = 2131166383;
  
  public static final int profile_assignment_toast_y_offset = 2131166384;
  
  public static final int profile_assignment_width = 2131166385;
  
  /**
   * The profile_ fields are not contiguous: 2131166385 is followed by 2131166389, 2131166390 by
   * 2131166405 at profile_title_divider_height, and 2131166422 by 2131166424 at
   * profile_v5_title_account_textsize.
   */
  public static final int profile_grid_margin_top_bottom = 2131166389;
  
  public static final int profile_grid_vert_spacing = 2131166390;
  
  public static final int profile_title_divider_height = 2131166405;
  
  public static final int profile_v5_row_height = 2131166419;
  
  public static final int profile_v5_sign_out_button_height = 2131166420;
  
  public static final int profile_v5_sign_out_button_width = 2131166421;
  
  public static final int profile_v5_summary_textsize = 2131166422;

  public static final int profile_v5_title_account_textsize = 2131166424;
  
  public static final int profile_v5_title_textsize = 2131166425;

  public static final int purchase_button_height = 2131166428;
  
  public static final int purchase_button_side_padding = 2131166429;

  public static final int purchase_title_text_size = 2131166430;
  
  public static final int pv2d_glow_padding = 2131166431;
  
  public static final int pv2d_picker_grid_overlay_bounds = 2131166432;

  public static final int pv_cover_only_height = 2131166433;
  
  public static final int pv_cover_only_width = 2131166434;
  
  public static final int pv_grid_bb_height = 2131166435;
  
  public static final int pv_grid_height = 2131166436;
  
  public static final int pv_grid_max_width = 2131166437;
  
  public static final int pv_grid_no_text_height = 2131166438;

  public static final int pv_grid_no_text_width = 2131166439;
  
  public static final int pv_grid_width = 2131166440;
  
  public static final int pv_hlist_bb_height = 2131166441;
  
  public static final int pv_hlist_height = 2131166442;
  
  public static final int pv_hlist_item_count = 2131166443;
  
  public static final int pv_hlist_label_padding_horizontal = 2131166444;
  
  public static final int pv_hlist_label_price_text_size = 2131166445;
  
  public static final int pv_hlist_label_text_size = 2131166446;
  
  public static final int pv_hlist_max_width = 2131166447;
  
  public static final int pv_hlist_width = 2131166448;
  
  public static final int pv_pdp_bb_height = 2131166449;
  
  public static final int pv_pdp_bb_width = 2131166450;
  
  public static final int pv_purchase_bb_width = 2131166451;
  
  public static final int pv_purchase_label_prefix_text_size = 2131166452;
  
  public static final int pv_vlist_bb_width = 2131166453;
  
  public static final int pv_vlist_height = 2131166454;
  
  public static final int pv_vlist_label_left_margin = 2131166455;
  
  public static final int pv_vlist_label_text_size = 2131166456;
  
  public static final int pv_vlist_padding_bottom = 2131166457;
  
  public static final int pv_vlist_padding_end = 2131166458;
  
  public static final int pv_vlist_padding_start = 2131166459;
  
  public static final int pv_vlist_padding_top = 2131166460;
  
  public static final int pv_vlist_progress_bar_margin_end = 2131166461;
  
  public static final int pv_widget_height = 2131166462;

  public static final int pv_widget_width = 2131166463;
  
  public static final int query_clear_button_min_size = 2131166469;
  
  public static final int query_clear_button_right_margin = 2131166470;
  
  public static final int quote_edit_text_size = 2131166471;
  
  public static final int quote_gridview_padding = 2131166472;
  
  public static final int quote_gridview_width = 2131166473;
  
  public static final int quote_image_padding = 2131166474;
  
  public static final int quote_image_size = 2131166475;
  
  public static final int quote_info_default_text_size = 2131166476;
  
  public static final int quote_message_default_text_size = 2131166477;
  
  public static final int quote_preview_reserved_height = 2131166478;

  public static final int quote_preview_reserved_height_on_s_multi_window = 2131166479;

  public static final int quote_preview_reserved_width = 2131166480;
  
  public static final int reading_progress_bar_height = 2131166494;
  
  public static final int reading_progress_container_height = 2131166495;
  
  public static final int reading_text_size = 2131166496;
  
  public static final int reading_text_size_phone = 2131166497;
  
  /**
   * reading_text_size_phone holds 2131166497 and this field 2131166528, so no field in this class
   * holds the thirty values between them.
   */
  public static final int search_action_bar_height = 2131166528;
  
  public static final int search_filter_text_size = 2131166530;
  
  public static final int settings_about_item_top_bottom_padding = 2131166576;
  
  public static final int settings_item_erase_button_space = 2131166577;
  
  public static final int settings_item_inset = 2131166578;
  
  public static final int settings_item_top_bottom_padding = 2131166579;
  
  public static final int size_100dp = 2131166608;
  
  /**
   * Blank final given 2131166626, which lies between size_100dp (2131166608) and size_of_star
   * (2131166635); like every blank field here it reaches readers only through a field load at run
   * time.
   */
  public static final int size_400dp;
  
  public static final int size_of_star = 2131166635;
  
  public static final int size_of_star_large = 2131166636;
  
  public static final int sleep_overlay_height = 2131166637;
  
  public static final int sort_type_padding_after = 2131166644;
  
  public static final int status_bar_height = 2131166662;
  
  /**
   * Despite the string_ prefix these are int fields like all others here, holding consecutive
   * values from 2131166663 to 2131166673.
   */
  public static final int string_11sp = 2131166663;
  
  public static final int string_12sp = 2131166664;
  
  public static final int string_13sp = 2131166665;
  
  public static final int string_14sp = 2131166666;
  
  public static final int string_16sp = 2131166667;
  
  public static final int string_17sp = 2131166668;
  
  public static final int string_18sp = 2131166669;
  
  public static final int string_20sp = 2131166670;
  
  public static final int string_24sp = 2131166671;
  
  public static final int string_32sp = 2131166672;
  
  public static final int string_36sp = 2131166673;
  
  public static final int subtitle_corner_radius = 2131166677;
  
  public static final int subtitle_outline_width = 2131166678;
  
  public static final int subtitle_shadow_offset = 2131166679;
  
  public static final int subtitle_shadow_radius = 2131166680;
  
  public static final int tab_height_64dp = 2131166701;
  
  public static final int tab_text_size = 2131166702;
  
  /**
   * The test_ fields are public like every other field; nothing in this class limits which code
   * may read them.
   */
  public static final int test_dimen = 2131166704;
  
  public static final int test_mtrl_calendar_day_cornerSize = 2131166705;

  /**
   * The test_navigation_bar_ fields run consecutively from 2131166706 to 2131166716, directly
   * after test_mtrl_calendar_day_cornerSize at 2131166705.
   */
  public static final int test_navigation_bar_active_item_max_width = 2131166706;

  public static final int test_navigation_bar_active_item_min_width = 2131166707;

  public static final int test_navigation_bar_active_text_size = 2131166708;

  public static final int test_navigation_bar_elevation = 2131166709;

  public static final int test_navigation_bar_height = 2131166710;

  public static final int test_navigation_bar_icon_size = 2131166711;

  public static final int test_navigation_bar_item_max_width = 2131166712;

  public static final int test_navigation_bar_item_min_width = 2131166713;

  public static final int test_navigation_bar_label_padding = 2131166714;

  public static final int test_navigation_bar_shadow_height = 2131166715;

  public static final int test_navigation_bar_text_size = 2131166716;
  
  public static final int thumb_shelf_height = 2131166731;
  
  public static final int thumb_shelf_width = 2131166732;
  
  public static final int tip_margin_bottom = 2131166736;
  
  public static final int tool_tip_text = 2131166750;
  
  public static final int tooltip_corner_radius = 2131166752;
  
  public static final int tooltip_horizontal_padding = 2131166753;
  
  public static final int tooltip_margin = 2131166754;
  
  public static final int tooltip_precise_anchor_extra_offset = 2131166755;
  
  public static final int tooltip_precise_anchor_threshold = 2131166756;
  
  public static final int tooltip_vertical_padding = 2131166757;
  
  public static final int tooltip_y_offset_non_touch = 2131166758;
  
  public static final int tooltip_y_offset_touch = 2131166759;
  
  public static final int top_bar_button_size = 2131166760;
  
  public static final int top_bar_height = 2131166761;
  
  public static final int top_bar_padding_horizontal = 2131166762;
  
  public static final int ts_vertical_margin = 2131166781;
  
  public static final int tutorial_bottom_bar_highlight_size = 2131166783;
  
  public static final int tutorial_dialog_horizontal_padding = 2131166793;
  
  public static final int tutorial_dialog_width = 2131166794;
  
  public static final int tutorial_image_height = 2131166803;
  
  public static final int tutorial_image_width = 2131166804;
  
  /**
   * First of three blank tutorial_indicator_ fields given 2131166805, 2131166806 and 2131166807 in
   * the static block, right after tutorial_image_width at 2131166804.
   */
  public static final int tutorial_indicator_height;
  
  /**
   * Like every blank field, it would read as the default 0 only if code ran during this class's
   * own initialization before its assignment; the static block reads no field, so nothing in this
   * class reads it early.
   */
  public static final int tutorial_indicator_margin;
  
  /**
   * Blank final given 2131166807; tutorial_pager_height then jumps to 2131166821, and no field in
   * this class holds the thirteen values between.
   */
  public static final int tutorial_indicator_width;
  
  public static final int tutorial_pager_height = 2131166821;
  
  public static final int tutorial_top_bar_highlight_size = 2131166833;
  
  public static final int wishlist_sort_type_padding_after = 2131166858;
  
  public static final int wishlist_sort_type_padding_before = 2131166859;
  
  public static final int ynt_gift_card_credit_score = 2131166863;
  
  /**
   * The last field declared, holding 2131166864, which leaves 16316783 below Integer.MAX_VALUE
   * (2147483647); adding a larger offset to it in int arithmetic wraps to a negative number.
   */
  public static final int ynt_gift_card_shop_now = 2131166864;
  
  static {
    // Runs once, when the JVM initializes this class, and only assigns literals to the blank
    // fields declared above; the compile-time constant fields are already set before it starts.
    // The JVM makes other threads that touch a blank field wait until this block completes, so
    // they never see the default 0.
    audiobook_footer_height = 2131165310;
    // Twenty blank fields are declared above and twenty lines assign them here, one each; removing
    // a line leaves a field not definitely assigned and repeating one assigns a final twice, and
    // the compiler rejects both.
    bookmark_added_popover_height = 2131165344;
    bookmark_added_popover_vertical_offset = 2131165346;
    bookmark_added_popover_width = 2131165347;
    bookmark_context_menu_text_size = 2131165349;
    // The lines follow the declarations' alphabetical order, but that order has no effect at run
    // time because no assignment reads another field, so the lines can be reordered without
    // changing any value.
    bookmark_item_container_height = 2131165351;
    bookmark_pop_over_max_height = 2131165354;
    bookmark_pop_up_arrow_margin = 2131165355;
    chapter_item_container_height = 2131165382;
    content_popover_height = 2131165415;
    content_popover_width = 2131165416;
    // Gives the one blank nook_ field the value that closes the gap between its declared
    // neighbours, keeping that group's values unbroken.
    nook_v5_button_textsize = 2131166247;
    player_sleep_popover_height = 2131166335;
    player_sleep_popover_width = 2131166336;
    player_speed_popover_height = 2131166337;
    player_speed_popover_width = 2131166338;
    size_400dp = 2131166626;
    tutorial_indicator_height = 2131166805;
    tutorial_indicator_margin = 2131166806;
    // Last assignment; once the block ends, class initialization is complete and every field holds
    // the value it keeps for as long as this class stays loaded.
    tutorial_indicator_width = 2131166807;
  }
}
