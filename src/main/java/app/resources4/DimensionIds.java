/*
 * Holds a flat table of named int ids as static final fields of an abstract class that has no
 * methods and no instance state. The field names are in ASCII order, and the ids climb by one in
 * that same order, from 2131165184 for the first field to 2131166884 for the last. Most fields get
 * their id in the declaration itself. The rest are blank finals that the static block at the end
 * fills in, once, when the class is first initialized. Nothing in this class reads the fields or
 * checks that two names never share an id.
 */
package app.resources4;

/**
 * Declared abstract and with no constructor of its own, so the implicit constructor still exists
 * for subclasses, but new DimensionIds() does not compile. Every member is static, so callers
 * reach each id through the class name and never need an instance.
 */
public abstract class DimensionIds {
    /**
     * First in the list because the uppercase 'A' sorts below every lowercase letter in ASCII. Its
     * id, 2131165184, is the base of the run: each later field is one above the field declared
     * before it, so the third field, abc_action_bar_content_inset_material, holds 2131165186.
     */
    public final static int Aa_popover_min_distance_from_edge = 2131165184;
    /**
     * The abc_ names fill the unbroken run 2131165185 through 2131165266. A field declared with a
     * literal like this is a compile-time constant, so code in other classes that reads it gets
     * the number copied in when that code is compiled. Changing the literal here does not reach
     * that code until it is recompiled.
     */
    public final static int ab_format_button_padding = 2131165185;
    public final static int abc_action_bar_content_inset_material = 2131165186;
    public final static int abc_action_bar_content_inset_with_nav = 2131165187;
    public final static int abc_action_bar_default_height_material = 2131165188;
    public final static int abc_action_bar_default_padding_end_material = 2131165189;
    public final static int abc_action_bar_default_padding_start_material = 2131165190;
    public final static int abc_action_bar_elevation_material = 2131165191;
    public final static int abc_action_bar_icon_vertical_padding_material = 2131165192;
    public final static int abc_action_bar_overflow_padding_end_material = 2131165193;
    public final static int abc_action_bar_overflow_padding_start_material = 2131165194;
    public final static int abc_action_bar_stacked_max_height = 2131165195;
    public final static int abc_action_bar_stacked_tab_max_width = 2131165196;
    public final static int abc_action_bar_subtitle_bottom_margin_material = 2131165197;
    public final static int abc_action_bar_subtitle_top_margin_material = 2131165198;
    public final static int abc_action_button_min_height_material = 2131165199;
    public final static int abc_action_button_min_width_material = 2131165200;
    public final static int abc_action_button_min_width_overflow_material = 2131165201;
    public final static int abc_alert_dialog_button_bar_height = 2131165202;
    public final static int abc_alert_dialog_button_dimen = 2131165203;
    public final static int abc_button_inset_horizontal_material = 2131165204;
    public final static int abc_button_inset_vertical_material = 2131165205;
    public final static int abc_button_padding_horizontal_material = 2131165206;
    public final static int abc_button_padding_vertical_material = 2131165207;
    public final static int abc_cascading_menus_min_smallest_width = 2131165208;
    public final static int abc_config_prefDialogWidth = 2131165209;
    public final static int abc_control_corner_material = 2131165210;
    public final static int abc_control_inset_material = 2131165211;
    public final static int abc_control_padding_material = 2131165212;
    public final static int abc_dialog_corner_radius_material = 2131165213;
    public final static int abc_dialog_fixed_height_major = 2131165214;
    public final static int abc_dialog_fixed_height_minor = 2131165215;
    public final static int abc_dialog_fixed_width_major = 2131165216;
    public final static int abc_dialog_fixed_width_minor = 2131165217;
    public final static int abc_dialog_list_padding_bottom_no_buttons = 2131165218;
    public final static int abc_dialog_list_padding_top_no_title = 2131165219;
    public final static int abc_dialog_min_width_major = 2131165220;
    public final static int abc_dialog_min_width_minor = 2131165221;
    public final static int abc_dialog_padding_material = 2131165222;
    public final static int abc_dialog_padding_top_material = 2131165223;
    public final static int abc_dialog_title_divider_material = 2131165224;
    public final static int abc_disabled_alpha_material_dark = 2131165225;
    public final static int abc_disabled_alpha_material_light = 2131165226;
    public final static int abc_dropdownitem_icon_width = 2131165227;
    public final static int abc_dropdownitem_text_padding_left = 2131165228;
    public final static int abc_dropdownitem_text_padding_right = 2131165229;
    public final static int abc_edit_text_inset_bottom_material = 2131165230;
    public final static int abc_edit_text_inset_horizontal_material = 2131165231;
    public final static int abc_edit_text_inset_top_material = 2131165232;
    public final static int abc_floating_window_z = 2131165233;
    public final static int abc_list_item_height_large_material = 2131165234;
    public final static int abc_list_item_height_material = 2131165235;
    public final static int abc_list_item_height_small_material = 2131165236;
    public final static int abc_list_item_padding_horizontal_material = 2131165237;
    public final static int abc_panel_menu_list_width = 2131165238;
    public final static int abc_progress_bar_height_material = 2131165239;
    public final static int abc_search_view_preferred_height = 2131165240;
    public final static int abc_search_view_preferred_width = 2131165241;
    public final static int abc_seekbar_track_background_height_material = 2131165242;
    public final static int abc_seekbar_track_progress_height_material = 2131165243;
    public final static int abc_select_dialog_padding_start_material = 2131165244;
    public final static int abc_star_big = 2131165245;
    public final static int abc_star_medium = 2131165246;
    public final static int abc_star_small = 2131165247;
    public final static int abc_switch_padding = 2131165248;
    public final static int abc_text_size_body_1_material = 2131165249;
    public final static int abc_text_size_body_2_material = 2131165250;
    public final static int abc_text_size_button_material = 2131165251;
    public final static int abc_text_size_caption_material = 2131165252;
    public final static int abc_text_size_display_1_material = 2131165253;
    public final static int abc_text_size_display_2_material = 2131165254;
    public final static int abc_text_size_display_3_material = 2131165255;
    public final static int abc_text_size_display_4_material = 2131165256;
    public final static int abc_text_size_headline_material = 2131165257;
    public final static int abc_text_size_large_material = 2131165258;
    public final static int abc_text_size_medium_material = 2131165259;
    public final static int abc_text_size_menu_header_material = 2131165260;
    public final static int abc_text_size_menu_material = 2131165261;
    public final static int abc_text_size_small_material = 2131165262;
    public final static int abc_text_size_subhead_material = 2131165263;
    public final static int abc_text_size_subtitle_material_toolbar = 2131165264;
    public final static int abc_text_size_title_material = 2131165265;
    public final static int abc_text_size_title_material_toolbar = 2131165266;
    public final static int accessibility_close_button_left_right_padding = 2131165267;
    public final static int accessibility_close_button_margin = 2131165268;
    public final static int accessibility_close_button_text_size = 2131165269;
    public final static int accessibility_close_button_top_bottom_padding = 2131165270;
    public final static int action_bar_back_button_padding = 2131165271;
    public final static int action_bar_back_button_right_margin = 2131165272;
    public final static int action_bar_height = 2131165273;
    public final static int action_bar_padding = 2131165274;
    public final static int action_bar_size = 2131165275;
    public final static int action_bar_tab_height = 2131165276;
    public final static int action_bar_tab_text_size = 2131165277;
    public final static int action_bar_tab_width = 2131165278;
    public final static int action_bar_text_padding = 2131165279;
    public final static int action_bar_up_padding = 2131165280;
    public final static int action_popup_top_margin = 2131165281;
    public final static int active_shelf_init_state_description_text_size = 2131165282;
    public final static int active_shelf_init_state_title_text_size = 2131165283;
    /**
     * Blank final with no initializer here. It gets 2131165284 from the static block, one above
     * active_shelf_init_state_title_text_size (2131165283) and one below active_shelf_margin
     * (2131165285), so the one-step order still holds.
     */
    public final static int active_shelf_item_width;
    public final static int active_shelf_margin = 2131165285;
    public final static int active_shelf_sideload_title_size = 2131165286;
    /**
     * Also left blank. The static block sets it to 2131165287, keeping the run unbroken between
     * 2131165286 above and 2131165288 below. Its value is not a constant expression, so it cannot
     * serve as a switch case label.
     */
    public final static int active_shelf_slots;
    public final static int active_shelf_widget_scale_min_height = 2131165288;
    public final static int active_shelf_widget_scale_min_width = 2131165289;
    public final static int activity_horizontal_margin = 2131165290;
    public final static int activity_vertical_margin = 2131165291;
    public final static int add_note_dialog_height = 2131165292;
    public final static int add_note_dialog_width = 2131165293;
    public final static int add_note_edittext_height = 2131165294;
    public final static int add_note_margin_top = 2131165295;
    public final static int alert_dialog_button_bar_height = 2131165296;
    public final static int alert_dialog_title_height = 2131165297;
    public final static int appcompat_dialog_background_inset = 2131165298;
    public final static int apps_cover_glow_padding_top = 2131165299;
    public final static int audiobook_1st_item_percentage = 2131165300;
    public final static int audiobook_2nd_item_percentage = 2131165301;
    public final static int audiobook_3rd_item_percentage = 2131165302;
    public final static int audiobook_credit_expiring_banner_horizontal_margin = 2131165303;
    public final static int audiobook_credit_summary_column_margin_left = 2131165304;
    public final static int audiobook_credit_summary_column_title_margin_top = 2131165305;
    public final static int audiobook_credit_summary_instruction_margin_horizontal = 2131165306;
    public final static int audiobook_credit_summary_item_margin_left = 2131165307;
    public final static int audiobook_credit_summary_item_padding_vertical = 2131165308;
    public final static int audiobook_credit_summary_item_used_cover_height = 2131165309;
    public final static int audiobook_footer_height = 2131165310;
    public final static int audiobook_player_popover_content_margin = 2131165311;
    /**
     * Its id, 2131165312, is assigned at class initialization. Code in another class fetches this
     * field at run time instead of having the number copied in, so a change to that assignment
     * reaches such code without recompiling it.
     */
    public final static int audiobook_point_padding;
    /**
     * Assigned 2131165313 in the static block. The definite-assignment rules require exactly one
     * assignment there, so deleting that line or adding a second one stops this class from
     * compiling.
     */
    public final static int audiobook_subscription_result_image_with_logo_margin_top;
    public final static int back_button_magin_bottom = 2131165314;
    public final static int background_strip = 2131165315;
    /**
     * Set to 2131165316 by the static block. With its literal neighbours at 2131165315 and
     * 2131165317, it keeps declaration order and id order in step.
     */
    public final static int barcode_scanner_bottom_space;
    public final static int barcode_scanner_close_btn_size = 2131165317;
    public final static int barcode_scanner_little_padding = 2131165318;
    /**
     * Gets 2131165319 from the static block. Like every field here that lacks an initializer, it
     * cannot be used as an annotation element value, because those must be constant expressions.
     */
    public final static int barcode_scanner_size;
    public final static int barcode_scanner_textview_left_right_padding = 2131165320;
    public final static int barcode_scanner_textview_top_margin = 2131165321;
    public final static int barcode_scanner_textview_width = 2131165322;
    public final static int bbv_action_badge_text_size = 2131165323;
    public final static int bbv_bade_text_min_height = 2131165324;
    public final static int bbv_badge_cover_gap = 2131165325;
    public final static int bbv_badge_default_width = 2131165326;
    public final static int bbv_badge_fixed_width = 2131165327;
    public final static int bbv_badge_min_text_size = 2131165328;
    public final static int bbv_badge_padding = 2131165329;
    public final static int bbv_badge_text_size = 2131165330;
    /**
     * Receives 2131165331 from the static block. The bbv_ names around it mix literal constants
     * with blank finals, yet their ids still rise one per line, from 2131165323 to 2131165337.
     */
    public final static int bbv_default_cover_margin;
    public final static int bbv_fixed_size_margin = 2131165332;
    /**
     * Blank final set to 2131165333. Its neighbour just above, bbv_fixed_size_margin, is a literal
     * constant at 2131165332, while this field and the next, bbv_pdp_related_cover_margin, are
     * only read at run time.
     */
    public final static int bbv_grid_shop_cover_margin;
    /**
     * Gets 2131165334 in the static block, one below the literal bbv_shop_cover_margin at
     * 2131165335.
     */
    public final static int bbv_pdp_related_cover_margin;
    public final static int bbv_shop_cover_margin = 2131165335;
    public final static int bbv_title_size = 2131165336;
    /**
     * Filled with 2131165337 at class initialization. It is the last bbv_ id before the bn_ run
     * starts at 2131165338.
     */
    public final static int bbv_widget_cover_margin;
    public final static int bn_snackbar_body_textsize = 2131165338;
    public final static int bn_snackbar_cta_textsize = 2131165339;
    public final static int bn_snackbar_padding_left_right = 2131165340;
    public final static int bn_snackbar_padding_top_bottom = 2131165341;
    public final static int bn_snackbar_unarchived_max_lines = 2131165342;
    public final static int bn_snackbar_unarchived_padding = 2131165343;
    public final static int bookmark_added_popover_height = 2131165344;
    public final static int bookmark_added_popover_top_dialog_space = 2131165345;
    public final static int bookmark_added_popover_vertical_offset = 2131165346;
    public final static int bookmark_added_popover_width = 2131165347;
    public final static int bookmark_arrow_margin = 2131165348;
    public final static int bookmark_context_menu_text_size = 2131165349;
    public final static int bookmark_image_height = 2131165350;
    public final static int bookmark_item_container_height = 2131165351;
    public final static int bookmark_marging_right = 2131165352;
    public final static int bookmark_player_arrow_margin = 2131165353;
    public final static int bookmark_pop_over_max_height = 2131165354;
    public final static int bookmark_pop_up_arrow_margin = 2131165355;
    public final static int bookmark_region_width = 2131165356;
    public final static int bookmark_size = 2131165357;
    /**
     * This field and the next two are three blank finals in a row. The static block gives them
     * 2131165358, 2131165359 and 2131165360, in that same order.
     */
    public final static int books_cover_glow_padding_left;
    public final static int books_cover_glow_padding_top;
    /**
     * border_radius, at 2131165360, is followed by the literal bottom_bar_button_size at
     * 2131165361. A switch can use the latter as a case label but not this one.
     */
    public final static int border_radius;
    public final static int bottom_bar_button_size = 2131165361;
    public final static int bottom_bar_height = 2131165362;
    public final static int bottom_bar_icon_min_width = 2131165363;
    public final static int bottom_bar_padding_horizontal = 2131165364;
    public final static int bottom_margin = 2131165365;
    public final static int browser_actions_context_menu_max_width = 2131165366;
    public final static int browser_actions_context_menu_min_padding = 2131165367;
    public final static int btb_bottom_panel_height = 2131165368;
    public final static int btb_bottom_shadow_offset = 2131165369;
    public final static int btb_panel_edge_offset = 2131165370;
    public final static int btb_top_panel_height = 2131165371;
    public final static int btb_top_shadow_offset = 2131165372;
    public final static int button_area_height = 2131165373;
    public final static int button_underline_padding_bottom = 2131165374;
    /**
     * The static block supplies 2131165375, between button_underline_padding_bottom (2131165374)
     * and buy_button_margin_top (2131165376).
     */
    public final static int buttons_extra_info_margin_top;
    public final static int buy_button_margin_top = 2131165376;
    public final static int cardview_compat_inset_shadow = 2131165377;
    public final static int cardview_default_elevation = 2131165378;
    public final static int cardview_default_radius = 2131165379;
    public final static int cc_vertical_margin = 2131165380;
    public final static int chapter_info_vertical_padding = 2131165381;
    public final static int chapter_item_container_height = 2131165382;
    public final static int char_fast_scroll_bar_width = 2131165383;
    public final static int checkbox_margin_right = 2131165384;
    public final static int clock_face_margin_start = 2131165385;
    public final static int cnp_clear_all_butten_height = 2131165386;
    public final static int cnp_contents_listview_margin = 2131165387;
    public final static int cnp_layout_height = 2131165388;
    public final static int cnp_layout_width = 2131165389;
    public final static int cnp_resized_layout_height = 2131165390;
    public final static int cnp_tab_side_padding = 2131165391;
    public final static int cnp_thumbnail_width = 2131165392;
    public final static int collapsed_player_progress_bar_height = 2131165393;
    public final static int compat_button_inset_horizontal_material = 2131165394;
    public final static int compat_button_inset_vertical_material = 2131165395;
    public final static int compat_button_padding_horizontal_material = 2131165396;
    public final static int compat_button_padding_vertical_material = 2131165397;
    public final static int compat_control_corner_material = 2131165398;
    public final static int compat_notification_large_icon_max_height = 2131165399;
    public final static int compat_notification_large_icon_max_width = 2131165400;
    /**
     * The nine content_item fields from here down are all blank finals. The static block gives
     * them 2131165401 through 2131165409 in declaration order, and content_margin_bottom resumes
     * the literal constants at 2131165410.
     */
    public final static int content_item1_left_margin;
    public final static int content_item1_top_padding;
    /**
     * The _land variants sit right after their plain counterparts, so content_item1_top_padding is
     * 2131165402 and its _land partner is 2131165403. The pairing exists only in the names;
     * nothing here ties the two values together.
     */
    public final static int content_item1_top_padding_land;
    public final static int content_item2_top_padding;
    public final static int content_item2_top_padding_land;
    public final static int content_item3_top_padding;
    public final static int content_item3_top_padding_land;
    /**
     * content_item_top_padding sorts after the content_item3_ names because '_' (95) comes after
     * '3' (51). That is why it gets 2131165408 rather than a place before content_item1.
     */
    public final static int content_item_top_padding;
    public final static int content_item_top_padding_in_content_item_1;
    public final static int content_margin_bottom = 2131165410;
    public final static int content_margin_bottom_landscape = 2131165411;
    public final static int content_margin_right = 2131165412;
    public final static int content_margin_top = 2131165413;
    public final static int content_margin_top_landscape = 2131165414;
    public final static int content_popover_height = 2131165415;
    public final static int content_popover_width = 2131165416;
    public final static int content_text_size = 2131165417;
    public final static int context_menu_padding = 2131165418;
    public final static int context_menu_width = 2131165419;
    public final static int continue_btn_height = 2131165420;
    public final static int continue_btn_margin_bottom = 2131165421;
    public final static int continue_btn_margin_top = 2131165422;
    public final static int continue_btn_size = 2131165423;
    public final static int copy_right = 2131165424;
    public final static int cred_checker_view_top_margin = 2131165425;
    public final static int curl_mode_pagenumber_bottom_padding = 2131165426;
    public final static int curl_mode_pagenumber_left_padding = 2131165427;
    public final static int curl_mode_pagenumber_right_padding = 2131165428;
    public final static int currently_read_widget_min_height = 2131165429;
    public final static int currently_read_widget_min_width = 2131165430;
    public final static int currently_reading_widget_empty_description_width = 2131165431;
    public final static int custom_theme_back_button_margin = 2131165432;
    public final static int custom_theme_bottom_button_margin_left_and_right = 2131165433;
    public final static int custom_theme_horizontal_distance_between_imageviews = 2131165434;
    public final static int custom_theme_imageview_size = 2131165435;
    public final static int custom_theme_item_editor_margin = 2131165436;
    public final static int custom_theme_item_editor_margin_left_and_right = 2131165437;
    public final static int custom_theme_item_editor_margin_top_and_bottom = 2131165438;
    public final static int custom_theme_item_editor_result_color_size = 2131165439;
    public final static int custom_theme_item_editor_result_picker_size = 2131165440;
    public final static int custom_theme_item_expand_icon_margin_right = 2131165441;
    public final static int custom_theme_item_first_color_margin_left = 2131165442;
    public final static int custom_theme_light_color_stroke_thick = 2131165443;
    public final static int custom_theme_margin_bottom = 2131165444;
    public final static int custom_theme_margin_top = 2131165445;
    public final static int custom_theme_padding = 2131165446;
    public final static int custom_theme_recyclerview_height = 2131165447;
    public final static int custom_theme_result_imageview_margin = 2131165448;
    public final static int custom_theme_result_imageview_size = 2131165449;
    public final static int custom_theme_result_stroke_thick = 2131165450;
    public final static int custom_theme_result_theme_size = 2131165451;
    public final static int custom_theme_result_theme_text_size = 2131165452;
    public final static int custom_theme_seekbar_background_height = 2131165453;
    public final static int custom_theme_seekbar_height = 2131165454;
    public final static int custom_theme_seekbar_layout_margin_left_and_right = 2131165455;
    public final static int custom_theme_seekbar_margin_left_and_right = 2131165456;
    public final static int custom_theme_seekbar_padding_top_and_bottom = 2131165457;
    public final static int custom_theme_seekbar_title_margin_left = 2131165458;
    public final static int custom_theme_select_icon_margin = 2131165459;
    public final static int custom_theme_select_icon_selected_size = 2131165460;
    public final static int custom_theme_select_icon_selected_stroke_thick = 2131165461;
    public final static int custom_theme_select_icon_size = 2131165462;
    public final static int custom_theme_select_icon_stroke_thick = 2131165463;
    public final static int custom_theme_select_icon_text_size = 2131165464;
    public final static int custom_theme_selected_color_stroke_thick = 2131165465;
    public final static int custom_theme_tips_close_button_margin = 2131165466;
    public final static int custom_theme_tips_close_button_size = 2131165467;
    public final static int custom_theme_tips_layout_bottom_margin = 2131165468;
    public final static int custom_theme_tips_text_margin_left_and_right = 2131165469;
    public final static int custom_theme_tips_text_margin_top_and_bottom = 2131165470;
    public final static int def_drawer_elevation = 2131165471;
    public final static int default_dimension = 2131165472;
    public final static int default_spacer = 2131165473;
    public final static int delete_button_margin = 2131165474;
    public final static int description_margin_top = 2131165475;
    public final static int design_appbar_elevation = 2131165476;
    public final static int design_bottom_navigation_active_item_max_width = 2131165477;
    public final static int design_bottom_navigation_active_item_min_width = 2131165478;
    public final static int design_bottom_navigation_active_text_size = 2131165479;
    public final static int design_bottom_navigation_elevation = 2131165480;
    public final static int design_bottom_navigation_height = 2131165481;
    public final static int design_bottom_navigation_icon_size = 2131165482;
    public final static int design_bottom_navigation_item_max_width = 2131165483;
    public final static int design_bottom_navigation_item_min_width = 2131165484;
    public final static int design_bottom_navigation_label_padding = 2131165485;
    public final static int design_bottom_navigation_margin = 2131165486;
    public final static int design_bottom_navigation_shadow_height = 2131165487;
    public final static int design_bottom_navigation_text_size = 2131165488;
    public final static int design_bottom_sheet_elevation = 2131165489;
    public final static int design_bottom_sheet_modal_elevation = 2131165490;
    public final static int design_bottom_sheet_peek_height_min = 2131165491;
    public final static int design_fab_border_width = 2131165492;
    public final static int design_fab_elevation = 2131165493;
    public final static int design_fab_image_size = 2131165494;
    public final static int design_fab_size_mini = 2131165495;
    public final static int design_fab_size_normal = 2131165496;
    public final static int design_fab_translation_z_hovered_focused = 2131165497;
    public final static int design_fab_translation_z_pressed = 2131165498;
    public final static int design_navigation_elevation = 2131165499;
    public final static int design_navigation_icon_padding = 2131165500;
    public final static int design_navigation_icon_size = 2131165501;
    public final static int design_navigation_item_horizontal_padding = 2131165502;
    public final static int design_navigation_item_icon_padding = 2131165503;
    public final static int design_navigation_item_vertical_padding = 2131165504;
    public final static int design_navigation_max_width = 2131165505;
    public final static int design_navigation_padding_bottom = 2131165506;
    public final static int design_navigation_separator_vertical_padding = 2131165507;
    public final static int design_snackbar_action_inline_max_width = 2131165508;
    public final static int design_snackbar_action_text_color_alpha = 2131165509;
    public final static int design_snackbar_background_corner_radius = 2131165510;
    public final static int design_snackbar_elevation = 2131165511;
    public final static int design_snackbar_extra_spacing_horizontal = 2131165512;
    public final static int design_snackbar_max_width = 2131165513;
    public final static int design_snackbar_min_width = 2131165514;
    public final static int design_snackbar_padding_horizontal = 2131165515;
    public final static int design_snackbar_padding_vertical = 2131165516;
    public final static int design_snackbar_padding_vertical_2lines = 2131165517;
    public final static int design_snackbar_text_size = 2131165518;
    public final static int design_tab_max_width = 2131165519;
    public final static int design_tab_scrollable_min_width = 2131165520;
    public final static int design_tab_text_size = 2131165521;
    public final static int design_tab_text_size_2line = 2131165522;
    public final static int design_textinput_caption_translate_y = 2131165523;
    public final static int dialog_border = 2131165524;
    public final static int dialog_content_padding = 2131165525;
    public final static int dialog_padding = 2131165526;
    public final static int dialog_title_text_size = 2131165527;
    /**
     * The dimen_ entries run from 2131165528 through 2131165572 in ASCII order of their names, not
     * in order of the number in the name. dimen_100dp (2131165530) comes before dimen_10dp
     * (2131165531) because '0' sorts before 'd'.
     */
    public final static int dimen_0_5dp = 2131165528;
    /**
     * The stored int is an id, not the size the name shows: dimen_0dp holds 2131165529, not zero.
     * It follows dimen_0_5dp because '_' sorts below 'd'.
     */
    public final static int dimen_0dp = 2131165529;
    public final static int dimen_100dp = 2131165530;
    /**
     * One of three dimen_ blank finals. The static block gives it 2131165531, right after the
     * literal 2131165530 of dimen_100dp.
     */
    public final static int dimen_10dp;
    public final static int dimen_12dp = 2131165532;
    public final static int dimen_13_5dp = 2131165533;
    public final static int dimen_13dp = 2131165534;
    public final static int dimen_14_5dp = 2131165535;
    public final static int dimen_14dp = 2131165536;
    public final static int dimen_15dp = 2131165537;
    public final static int dimen_16_5dp = 2131165538;
    public final static int dimen_16dp = 2131165539;
    public final static int dimen_17_5dp = 2131165540;
    public final static int dimen_17dp = 2131165541;
    public final static int dimen_18dp = 2131165542;
    public final static int dimen_1_5dp = 2131165543;
    public final static int dimen_1dp = 2131165544;
    public final static int dimen_200dp = 2131165545;
    /**
     * Gets 2131165546 at class initialization, between dimen_200dp (2131165545) and dimen_21dp
     * (2131165547).
     */
    public final static int dimen_20dp;
    public final static int dimen_21dp = 2131165547;
    public final static int dimen_22dp = 2131165548;
    public final static int dimen_24dp = 2131165549;
    public final static int dimen_25dp = 2131165550;
    public final static int dimen_27dp = 2131165551;
    public final static int dimen_2dp = 2131165552;
    public final static int dimen_30dp = 2131165553;
    public final static int dimen_32dp = 2131165554;
    public final static int dimen_36dp = 2131165555;
    /**
     * Gets 2131165556 in the static block. It sorts after dimen_36dp (2131165555) because '6' is
     * below 'd'.
     */
    public final static int dimen_3dp;
    public final static int dimen_40dp = 2131165557;
    public final static int dimen_43_5dp = 2131165558;
    public final static int dimen_44dp = 2131165559;
    public final static int dimen_45dp = 2131165560;
    public final static int dimen_46_5dp = 2131165561;
    public final static int dimen_46dp = 2131165562;
    public final static int dimen_4dp = 2131165563;
    public final static int dimen_50dp = 2131165564;
    public final static int dimen_52dp = 2131165565;
    public final static int dimen_5dp = 2131165566;
    public final static int dimen_60dp = 2131165567;
    public final static int dimen_64dp = 2131165568;
    public final static int dimen_6dp = 2131165569;
    public final static int dimen_80dp = 2131165570;
    public final static int dimen_8dp = 2131165571;
    public final static int dimen_9dp = 2131165572;
    public final static int disabled_alpha_material_dark = 2131165573;
    public final static int disabled_alpha_material_light = 2131165574;
    /**
     * Set to 2131165575 in the static block, between disabled_alpha_material_light (2131165574)
     * and divider_margin_left (2131165576).
     */
    public final static int display_type_radius;
    public final static int divider_margin_left = 2131165576;
    public final static int divider_margin_right = 2131165577;
    public final static int divider_size = 2131165578;
    public final static int documents_cover_glow_padding_left = 2131165579;
    public final static int documents_cover_glow_padding_top = 2131165580;
    public final static int dot_radius = 2131165581;
    public final static int download_switch_padding = 2131165582;
    public final static int drawer_content_height = 2131165583;
    /**
     * Mixed case does not break the ASCII ordering. After the shared "dr", the 'a' of
     * drawer_content_height sorts before the 'o' here, so this id is 2131165584, one above that
     * field.
     */
    public final static int dropDownTextViewItemHeight = 2131165584;
    public final static int ebook_format_button_padding = 2131165585;
    public final static int empty_state_button_bottom_padding = 2131165586;
    public final static int empty_state_button_text_size = 2131165587;
    public final static int empty_state_button_top_margin = 2131165588;
    public final static int empty_state_button_top_padding = 2131165589;
    public final static int empty_state_description_max_width = 2131165590;
    public final static int empty_state_description_padding = 2131165591;
    public final static int empty_state_padding = 2131165592;
    public final static int empty_state_text_size = 2131165593;
    public final static int empty_state_txtview2_top_margin = 2131165594;
    public final static int empty_state_txtview_top_margin = 2131165595;
    public final static int epd_horizontal_list_view_first_page_margin = 2131165596;
    /**
     * Assigned 2131165597 in the static block. The expanded_ group mixes three blank finals with
     * three literals, yet its ids still run from 2131165597 to 2131165602.
     */
    public final static int expanded_editorial_reviews_min_height;
    public final static int expanded_editorial_title_padding_bottom = 2131165598;
    /**
     * This field and the next take 2131165599 and 2131165600 at class initialization. The literal
     * expanded_overview_more_padding_vertical follows at 2131165601.
     */
    public final static int expanded_overview_min_height;
    public final static int expanded_overview_more_min_height;
    public final static int expanded_overview_more_padding_vertical = 2131165601;
    public final static int expanded_overview_title_padding_bottom = 2131165602;
    public final static int fastscroll_default_thickness = 2131165603;
    public final static int fastscroll_margin = 2131165604;
    public final static int fastscroll_minimum_range = 2131165605;
    public final static int filter_bar_back_width = 2131165606;
    public final static int filter_bar_maximum_width = 2131165607;
    public final static int filter_bar_title_margin_start = 2131165608;
    /**
     * Gets 2131165609 from the static block, while filter_dropdown_padding_bottom just below keeps
     * its literal 2131165610.
     */
    public final static int filter_dropdown_max_height;
    public final static int filter_dropdown_padding_bottom = 2131165610;
    /**
     * filter_dropdown_padding_top sorts after padding_bottom because 't' follows 'b'. It receives
     * 2131165611 from the static block.
     */
    public final static int filter_dropdown_padding_top;
    /**
     * Gets 2131165612. The next name extends this one with _sort_shop, and a name that is a prefix
     * of another sorts first, so the longer name gets 2131165613.
     */
    public final static int filter_dropdown_width;
    public final static int filter_dropdown_width_sort_shop;
    /**
     * This field (2131165614) and its longer variant (2131165615) are both blank finals, so
     * neither can be a switch case label; code that branches on them has to compare with if-else
     * instead.
     */
    public final static int filter_header_height;
    public final static int filter_header_height_with_download_switch_view;
    public final static int filter_settings_view_margin_top = 2131165616;
    /**
     * Static block value 2131165617, sitting between two literal filter_ constants at 2131165616
     * and 2131165618.
     */
    public final static int filter_spinner_min_height;
    public final static int filter_sub_item_margin_horizontal = 2131165618;
    public final static int filter_sub_item_padding_start = 2131165619;
    /**
     * The three filter_text_size_mobile variants take 2131165620, 2131165621 and 2131165622 at
     * class initialization. Each longer name begins with the shorter one, which is why they sit in
     * order of length.
     */
    public final static int filter_text_size_mobile;
    public final static int filter_text_size_mobile_in_splits_screen_land;
    public final static int filter_text_size_mobile_in_splits_screen_land_search_filter;
    public final static int find_in_book_result_item_height = 2131165623;
    public final static int find_in_book_text_size = 2131165624;
    public final static int find_results_view_width = 2131165625;
    /**
     * focus_margin, at 2131165626, is the only blank final between the find_ and font_ names.
     * font_size_15sp, at 2131165627, is a literal.
     */
    public final static int focus_margin;
    public final static int font_size_15sp = 2131165627;
    public final static int font_size_2_padding = 2131165628;
    public final static int font_size_3_padding = 2131165629;
    public final static int font_size_4_padding = 2131165630;
    public final static int font_size_5_padding = 2131165631;
    public final static int font_size_6_padding = 2131165632;
    public final static int font_size_7_padding = 2131165633;
    public final static int font_size_8_padding = 2131165634;
    public final static int gift_card_button_top_margin = 2131165635;
    public final static int gl_scrubber_height = 2131165636;
    public final static int global_search_filter_header_height = 2131165637;
    public final static int global_search_item_margin = 2131165638;
    public final static int global_search_result_header = 2131165639;
    public final static int global_search_result_margin_bottom = 2131165640;
    public final static int global_search_result_margin_top = 2131165641;
    public final static int global_search_result_more = 2131165642;
    public final static int global_search_shop_results_weight = 2131165643;
    public final static int goto_page_bottom_margin = 2131165644;
    public final static int gutter_left = 2131165645;
    public final static int gutter_right = 2131165646;
    public final static int handle_height = 2131165647;
    public final static int header_view_height = 2131165648;
    public final static int height_between_title_and_underline = 2131165649;
    public final static int height_between_underline_and_content = 2131165650;
    public final static int help_tip_margin_bottom = 2131165651;
    public final static int help_tip_margin_right = 2131165652;
    public final static int hi_res = 2131165653;
    public final static int highlight_alpha_material_colored = 2131165654;
    public final static int highlight_alpha_material_dark = 2131165655;
    public final static int highlight_alpha_material_light = 2131165656;
    public final static int highlight_menu_arrow_point_word_x_offset = 2131165657;
    public final static int highlight_menu_deform_x_minimum = 2131165658;
    public final static int highlight_menu_horizontal_margin_0 = 2131165659;
    public final static int highlight_menu_horizontal_margin_1 = 2131165660;
    public final static int highlight_menu_horizontal_margin_multi_window = 2131165661;
    public final static int highlight_menu_horizontal_protrusion_multi_window = 2131165662;
    public final static int highlight_menu_horizontal_tolerant_deviation_multi_window = 2131165663;
    public final static int highlight_menu_item_icon_height = 2131165664;
    public final static int highlight_menu_item_icon_width = 2131165665;
    public final static int highlight_menu_item_margin = 2131165666;
    public final static int highlight_menu_padding = 2131165667;
    public final static int highlight_menu_vertical_margin = 2131165668;
    public final static int highlight_offset_newspapers = 2131165669;
    public final static int highlight_popup_menu_padding = 2131165670;
    public final static int hint_alpha_material_dark = 2131165671;
    public final static int hint_alpha_material_light = 2131165672;
    public final static int hint_pressed_alpha_material_dark = 2131165673;
    public final static int hint_pressed_alpha_material_light = 2131165674;
    public final static int horizontal_inset = 2131165675;
    public final static int hotspot_progess_small_width = 2131165676;
    public final static int hotspot_progess_width = 2131165677;
    public final static int hotspot_touch_radius = 2131165678;
    public final static int image_margin_top = 2131165679;
    public final static int image_size_in_height = 2131165680;
    public final static int image_size_in_width = 2131165681;
    public final static int in_app_message_body_text_size = 2131165682;
    public final static int in_app_message_button_text_size = 2131165683;
    public final static int init_widget_margin_bottom = 2131165684;
    public final static int init_widget_margin_bottom_landscape = 2131165685;
    public final static int init_widget_margin_left = 2131165686;
    public final static int init_widget_margin_left_landscape = 2131165687;
    public final static int init_widget_margin_right = 2131165688;
    public final static int init_widget_margin_right_landscape = 2131165689;
    public final static int item_touch_helper_max_drag_scroll_per_frame = 2131165690;
    public final static int item_touch_helper_swipe_escape_max_velocity = 2131165691;
    public final static int item_touch_helper_swipe_escape_velocity = 2131165692;
    /**
     * The static block sets 2131165693, between item_touch_helper_swipe_escape_velocity
     * (2131165692) and layout_padding (2131165694).
     */
    public final static int jump_to_customer_reviews_rating_star_size;
    public final static int layout_padding = 2131165694;
    public final static int left_margin = 2131165695;
    /**
     * Gets 2131165696 at class initialization. letter_spacing_001 resumes the literal run at
     * 2131165697.
     */
    public final static int legal_terms_margin;
    public final static int letter_spacing_001 = 2131165697;
    public final static int letter_spacing_003 = 2131165698;
    public final static int letter_spacing_009 = 2131165699;
    public final static int letter_spacing_01 = 2131165700;
    /**
     * The lib_ names come before the library_ names because '_' (95) sorts below 'r' (114). They
     * hold 2131165701 through 2131165705.
     */
    public final static int lib_category_button_padding_bottom = 2131165701;
    public final static int lib_category_button_padding_top = 2131165702;
    public final static int lib_category_button_text_size = 2131165703;
    public final static int lib_category_header_text_size = 2131165704;
    public final static int lib_category_text_size = 2131165705;
    /**
     * The library_ names span 2131165706 through 2131165772 and hold the largest cluster of blank
     * finals. This first one gets 2131165706 in the static block.
     */
    public final static int library_action_badge_margin;
    public final static int library_char_fast_scroll_padding_vertical = 2131165707;
    public final static int library_char_fast_scroll_text_size = 2131165708;
    public final static int library_context_menu_width = 2131165709;
    /**
     * Gets 2131165710 from the static block, between the literals library_context_menu_width
     * (2131165709) and library_footer_item_vertical_padding_bottom (2131165711).
     */
    public final static int library_filter_text_size;
    public final static int library_footer_item_vertical_padding_bottom = 2131165711;
    public final static int library_footer_item_vertical_padding_top = 2131165712;
    public final static int library_footer_item_vertical_padding_top_small = 2131165713;
    /**
     * 2131165714 is set here at class initialization. library_grid_badge_margin_top, right after
     * it, is a literal at 2131165715.
     */
    public final static int library_grid_author_row_height;
    public final static int library_grid_badge_margin_top = 2131165715;
    public final static int library_grid_cover_height = 2131165716;
    /**
     * Blank final at 2131165717, between the literal cover height and cover width ids, 2131165716
     * and 2131165718.
     */
    public final static int library_grid_cover_margin;
    public final static int library_grid_cover_width = 2131165718;
    /**
     * This field, library_grid_item_larger_margin, library_grid_item_margin and
     * library_grid_row_height are four consecutive blank finals taking 2131165719 to 2131165722.
     * _larger_margin sorts before _margin because 'l' is below 'm'.
     */
    public final static int library_grid_item_adjust_width;
    public final static int library_grid_item_larger_margin;
    public final static int library_grid_item_margin;
    public final static int library_grid_row_height;
    public final static int library_grid_search_badge_margin_top = 2131165723;
    public final static int library_grid_search_cover_height = 2131165724;
    public final static int library_grid_search_cover_width = 2131165725;
    public final static int library_grid_search_type_margin_top = 2131165726;
    /**
     * Gets 2131165727, placed after library_grid_search_type_margin_top (2131165726) because "sh"
     * follows "se".
     */
    public final static int library_grid_shelf_row_height;
    public final static int library_grid_stack_name_margin_top = 2131165728;
    public final static int library_grid_type_margin_top = 2131165729;
    public final static int library_list_author_label_text_size = 2131165730;
    public final static int library_list_author_margin_top = 2131165731;
    public final static int library_list_author_text_size = 2131165732;
    public final static int library_list_badge_container_height = 2131165733;
    public final static int library_list_completed_date_text_size = 2131165734;
    public final static int library_list_cover_height = 2131165735;
    /**
     * The _max and _min fields come after the shorter library_list_cover_height (2131165735)
     * because they extend its name. The static block gives them 2131165736 and 2131165737.
     */
    public final static int library_list_cover_height_max;
    public final static int library_list_cover_height_min;
    /**
     * Gets 2131165738 at class initialization. The literal library_list_cover_width follows at
     * 2131165739.
     */
    public final static int library_list_cover_margin;
    public final static int library_list_cover_width = 2131165739;
    /**
     * The static block gives it 2131165740. library_list_item_margin_left, below, is a separate
     * literal constant at 2131165741, even though its name extends this one.
     */
    public final static int library_list_item_margin;
    public final static int library_list_item_margin_left = 2131165741;
    public final static int library_list_narrator_label_text_size = 2131165742;
    public final static int library_list_narrator_margin_top = 2131165743;
    public final static int library_list_narrator_text_size = 2131165744;
    /**
     * The no_cover pair are blank finals at 2131165745 and 2131165746. They mirror the
     * cover_height pair above by name but carry their own ids.
     */
    public final static int library_list_no_cover_height_max;
    public final static int library_list_no_cover_height_min;
    public final static int library_list_reading_progress_width = 2131165747;
    /**
     * Gets 2131165748 from the static block, between the literal reading progress width
     * (2131165747) and the title line spacing (2131165749).
     */
    public final static int library_list_row_height;
    public final static int library_list_title_line_spacing_extra = 2131165749;
    public final static int library_list_title_text_size = 2131165750;
    public final static int library_list_type_margin_top = 2131165751;
    public final static int library_list_type_text_size = 2131165752;
    public final static int library_menu_item_divider_height = 2131165753;
    public final static int library_menu_item_first_divider_height = 2131165754;
    public final static int library_menu_item_first_divider_height_for_epd = 2131165755;
    public final static int library_menu_item_height = 2131165756;
    public final static int library_menu_item_text_size = 2131165757;
    /**
     * Gets 2131165758 at class initialization. "mo" sorts after "me", so it comes after the
     * library_menu_ entries, which end at 2131165757.
     */
    public final static int library_mosaic_cover_margin;
    public final static int library_non_list_extra_padding_top = 2131165759;
    /**
     * This field and library_primary_fragment_width take 2131165760 and 2131165761, because "pl"
     * sorts before "pr".
     */
    public final static int library_placeholder_text_margin;
    public final static int library_primary_fragment_width;
    public final static int library_recent_fragment_horizontal_padding = 2131165762;
    public final static int library_recent_fragment_title_margin_bottom = 2131165763;
    public final static int library_recent_fragment_title_margin_top = 2131165764;
    public final static int library_recent_fragment_title_textsize = 2131165765;
    /**
     * library_recent_item_margin (2131165766) follows the library_recent_fragment_ literals
     * because 'i' sorts after 'f'. library_recycler_padding_left and _right continue the blank
     * finals at 2131165767 and 2131165768.
     */
    public final static int library_recent_item_margin;
    public final static int library_recycler_padding_left;
    public final static int library_recycler_padding_right;
    /**
     * This field, library_side_fragment_filter_text_size and library_side_item_min_width get
     * 2131165769 through 2131165771 at class initialization. "set" sorts before "sid".
     */
    public final static int library_setting_popover_width;
    public final static int library_side_fragment_filter_text_size;
    public final static int library_side_item_min_width;
    public final static int library_sub_header_title_height = 2131165772;
    public final static int line_spacing_extra_4sp = 2131165773;
    public final static int line_spacing_extra_7_5sp = 2131165774;
    /**
     * Gets 2131165775 at class initialization, between the line_spacing_extra literals ending at
     * 2131165774 and list_item_spacing at 2131165776.
     */
    public final static int list_grid_stroke_width;
    public final static int list_item_spacing = 2131165776;
    public final static int list_item_spacing_half = 2131165777;
    /**
     * The m3_ names take the unbroken literal run 2131165778 through 2131165936. All of them are
     * compile-time constants, so any of them can appear as a case label. '3' sorts before 'a', so
     * m3_ precedes magazines_ at 2131165937.
     */
    public final static int m3_alert_dialog_action_bottom_padding = 2131165778;
    public final static int m3_alert_dialog_action_top_padding = 2131165779;
    public final static int m3_alert_dialog_corner_size = 2131165780;
    public final static int m3_alert_dialog_elevation = 2131165781;
    public final static int m3_alert_dialog_icon_margin = 2131165782;
    public final static int m3_alert_dialog_icon_size = 2131165783;
    public final static int m3_alert_dialog_title_bottom_margin = 2131165784;
    public final static int m3_appbar_expanded_title_margin_bottom = 2131165785;
    public final static int m3_appbar_expanded_title_margin_horizontal = 2131165786;
    public final static int m3_appbar_scrim_height_trigger = 2131165787;
    public final static int m3_appbar_scrim_height_trigger_large = 2131165788;
    public final static int m3_appbar_scrim_height_trigger_medium = 2131165789;
    public final static int m3_appbar_size_compact = 2131165790;
    public final static int m3_appbar_size_large = 2131165791;
    public final static int m3_appbar_size_medium = 2131165792;
    public final static int m3_badge_horizontal_offset = 2131165793;
    public final static int m3_badge_radius = 2131165794;
    public final static int m3_badge_vertical_offset = 2131165795;
    public final static int m3_badge_with_text_horizontal_offset = 2131165796;
    public final static int m3_badge_with_text_radius = 2131165797;
    public final static int m3_badge_with_text_vertical_offset = 2131165798;
    public final static int m3_bottom_nav_item_active_indicator_height = 2131165799;
    public final static int m3_bottom_nav_item_active_indicator_margin_horizontal = 2131165800;
    public final static int m3_bottom_nav_item_active_indicator_width = 2131165801;
    public final static int m3_bottom_nav_item_padding_bottom = 2131165802;
    public final static int m3_bottom_nav_item_padding_top = 2131165803;
    public final static int m3_bottom_nav_min_height = 2131165804;
    public final static int m3_bottom_sheet_elevation = 2131165805;
    public final static int m3_bottom_sheet_modal_elevation = 2131165806;
    public final static int m3_bottomappbar_fab_cradle_margin = 2131165807;
    public final static int m3_bottomappbar_fab_cradle_rounded_corner_radius = 2131165808;
    public final static int m3_bottomappbar_fab_cradle_vertical_offset = 2131165809;
    public final static int m3_btn_dialog_btn_min_width = 2131165810;
    public final static int m3_btn_dialog_btn_spacing = 2131165811;
    public final static int m3_btn_disabled_elevation = 2131165812;
    public final static int m3_btn_disabled_translation_z = 2131165813;
    public final static int m3_btn_elevated_btn_elevation = 2131165814;
    public final static int m3_btn_elevation = 2131165815;
    public final static int m3_btn_icon_btn_padding_left = 2131165816;
    public final static int m3_btn_icon_btn_padding_right = 2131165817;
    public final static int m3_btn_icon_only_default_padding = 2131165818;
    public final static int m3_btn_icon_only_default_size = 2131165819;
    public final static int m3_btn_icon_only_icon_padding = 2131165820;
    public final static int m3_btn_icon_only_min_width = 2131165821;
    public final static int m3_btn_inset = 2131165822;
    public final static int m3_btn_max_width = 2131165823;
    public final static int m3_btn_padding_bottom = 2131165824;
    public final static int m3_btn_padding_left = 2131165825;
    public final static int m3_btn_padding_right = 2131165826;
    public final static int m3_btn_padding_top = 2131165827;
    public final static int m3_btn_stroke_size = 2131165828;
    public final static int m3_btn_text_btn_icon_padding_left = 2131165829;
    public final static int m3_btn_text_btn_icon_padding_right = 2131165830;
    public final static int m3_btn_text_btn_padding_left = 2131165831;
    public final static int m3_btn_text_btn_padding_right = 2131165832;
    public final static int m3_btn_translation_z_base = 2131165833;
    public final static int m3_btn_translation_z_hovered = 2131165834;
    public final static int m3_card_dragged_z = 2131165835;
    public final static int m3_card_elevated_dragged_z = 2131165836;
    public final static int m3_card_elevated_elevation = 2131165837;
    public final static int m3_card_elevated_hovered_z = 2131165838;
    public final static int m3_card_elevation = 2131165839;
    public final static int m3_card_hovered_z = 2131165840;
    public final static int m3_card_stroke_width = 2131165841;
    public final static int m3_chip_checked_hovered_translation_z = 2131165842;
    public final static int m3_chip_corner_size = 2131165843;
    public final static int m3_chip_disabled_translation_z = 2131165844;
    public final static int m3_chip_dragged_translation_z = 2131165845;
    public final static int m3_chip_elevated_elevation = 2131165846;
    public final static int m3_chip_hovered_translation_z = 2131165847;
    public final static int m3_chip_icon_size = 2131165848;
    public final static int m3_datepicker_elevation = 2131165849;
    public final static int m3_divider_heavy_thickness = 2131165850;
    public final static int m3_extended_fab_bottom_padding = 2131165851;
    public final static int m3_extended_fab_end_padding = 2131165852;
    public final static int m3_extended_fab_icon_padding = 2131165853;
    public final static int m3_extended_fab_min_height = 2131165854;
    public final static int m3_extended_fab_start_padding = 2131165855;
    public final static int m3_extended_fab_top_padding = 2131165856;
    public final static int m3_fab_border_width = 2131165857;
    public final static int m3_fab_corner_size = 2131165858;
    public final static int m3_fab_translation_z_hovered_focused = 2131165859;
    public final static int m3_fab_translation_z_pressed = 2131165860;
    public final static int m3_large_fab_max_image_size = 2131165861;
    public final static int m3_large_fab_size = 2131165862;
    public final static int m3_menu_elevation = 2131165863;
    public final static int m3_navigation_drawer_layout_corner_size = 2131165864;
    public final static int m3_navigation_item_horizontal_padding = 2131165865;
    public final static int m3_navigation_item_icon_padding = 2131165866;
    public final static int m3_navigation_item_shape_inset_bottom = 2131165867;
    public final static int m3_navigation_item_shape_inset_end = 2131165868;
    public final static int m3_navigation_item_shape_inset_start = 2131165869;
    public final static int m3_navigation_item_shape_inset_top = 2131165870;
    public final static int m3_navigation_item_vertical_padding = 2131165871;
    public final static int m3_navigation_menu_divider_horizontal_padding = 2131165872;
    public final static int m3_navigation_menu_headline_horizontal_padding = 2131165873;
    public final static int m3_navigation_rail_default_width = 2131165874;
    public final static int m3_navigation_rail_item_active_indicator_height = 2131165875;
    public final static int m3_navigation_rail_item_active_indicator_margin_horizontal = 2131165876;
    public final static int m3_navigation_rail_item_active_indicator_width = 2131165877;
    public final static int m3_navigation_rail_item_min_height = 2131165878;
    public final static int m3_navigation_rail_item_padding_bottom = 2131165879;
    public final static int m3_navigation_rail_item_padding_top = 2131165880;
    public final static int m3_ripple_default_alpha = 2131165881;
    public final static int m3_ripple_focused_alpha = 2131165882;
    public final static int m3_ripple_hovered_alpha = 2131165883;
    public final static int m3_ripple_pressed_alpha = 2131165884;
    public final static int m3_ripple_selectable_pressed_alpha = 2131165885;
    public final static int m3_slider_thumb_elevation = 2131165886;
    public final static int m3_snackbar_action_text_color_alpha = 2131165887;
    public final static int m3_snackbar_margin = 2131165888;
    public final static int m3_sys_elevation_level0 = 2131165889;
    public final static int m3_sys_elevation_level1 = 2131165890;
    public final static int m3_sys_elevation_level2 = 2131165891;
    public final static int m3_sys_elevation_level3 = 2131165892;
    public final static int m3_sys_elevation_level4 = 2131165893;
    public final static int m3_sys_elevation_level5 = 2131165894;
    /**
     * The easing control points are grouped first by curve name and then by x1, x2, y1, y2, each
     * combination with its own id. They run from 2131165895 for emphasized_accelerate x1 to
     * 2131165930 for standard_decelerate y2.
     */
    public final static int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 2131165895;
    public final static int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 2131165896;
    public final static int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 2131165897;
    public final static int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 2131165898;
    public final static int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 2131165899;
    public final static int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 2131165900;
    public final static int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 2131165901;
    public final static int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 2131165902;
    public final static int m3_sys_motion_easing_legacy_accelerate_control_x1 = 2131165903;
    public final static int m3_sys_motion_easing_legacy_accelerate_control_x2 = 2131165904;
    public final static int m3_sys_motion_easing_legacy_accelerate_control_y1 = 2131165905;
    public final static int m3_sys_motion_easing_legacy_accelerate_control_y2 = 2131165906;
    public final static int m3_sys_motion_easing_legacy_control_x1 = 2131165907;
    public final static int m3_sys_motion_easing_legacy_control_x2 = 2131165908;
    public final static int m3_sys_motion_easing_legacy_control_y1 = 2131165909;
    public final static int m3_sys_motion_easing_legacy_control_y2 = 2131165910;
    public final static int m3_sys_motion_easing_legacy_decelerate_control_x1 = 2131165911;
    public final static int m3_sys_motion_easing_legacy_decelerate_control_x2 = 2131165912;
    public final static int m3_sys_motion_easing_legacy_decelerate_control_y1 = 2131165913;
    public final static int m3_sys_motion_easing_legacy_decelerate_control_y2 = 2131165914;
    public final static int m3_sys_motion_easing_linear_control_x1 = 2131165915;
    public final static int m3_sys_motion_easing_linear_control_x2 = 2131165916;
    public final static int m3_sys_motion_easing_linear_control_y1 = 2131165917;
    public final static int m3_sys_motion_easing_linear_control_y2 = 2131165918;
    public final static int m3_sys_motion_easing_standard_accelerate_control_x1 = 2131165919;
    public final static int m3_sys_motion_easing_standard_accelerate_control_x2 = 2131165920;
    public final static int m3_sys_motion_easing_standard_accelerate_control_y1 = 2131165921;
    public final static int m3_sys_motion_easing_standard_accelerate_control_y2 = 2131165922;
    public final static int m3_sys_motion_easing_standard_control_x1 = 2131165923;
    public final static int m3_sys_motion_easing_standard_control_x2 = 2131165924;
    public final static int m3_sys_motion_easing_standard_control_y1 = 2131165925;
    public final static int m3_sys_motion_easing_standard_control_y2 = 2131165926;
    public final static int m3_sys_motion_easing_standard_decelerate_control_x1 = 2131165927;
    public final static int m3_sys_motion_easing_standard_decelerate_control_x2 = 2131165928;
    public final static int m3_sys_motion_easing_standard_decelerate_control_y1 = 2131165929;
    public final static int m3_sys_motion_easing_standard_decelerate_control_y2 = 2131165930;
    public final static int m3_sys_state_dragged_state_layer_opacity = 2131165931;
    public final static int m3_sys_state_focus_state_layer_opacity = 2131165932;
    public final static int m3_sys_state_hover_state_layer_opacity = 2131165933;
    public final static int m3_sys_state_pressed_state_layer_opacity = 2131165934;
    public final static int m3_timepicker_display_stroke_width = 2131165935;
    public final static int m3_timepicker_window_elevation = 2131165936;
    public final static int magazines_cover_glow_padding_left = 2131165937;
    public final static int magazines_cover_glow_padding_top = 2131165938;
    /**
     * The three manage_content_ fields are blank finals between the magazines_ and margin_size_
     * names. The static block gives them 2131165939, 2131165940 and 2131165941.
     */
    public final static int manage_content_grid_item_adjust_width;
    public final static int manage_content_grid_item_adjust_width_no_label;
    public final static int manage_content_sub_header_title_height;
    public final static int margin_size_1_bottom = 2131165942;
    public final static int margin_size_1_left_right = 2131165943;
    public final static int margin_size_1_top = 2131165944;
    public final static int margin_size_2_bottom = 2131165945;
    public final static int margin_size_2_left_right = 2131165946;
    public final static int margin_size_2_top = 2131165947;
    public final static int margin_size_3_bottom = 2131165948;
    public final static int margin_size_3_left_right = 2131165949;
    public final static int margin_size_3_top = 2131165950;
    public final static int margin_size_one_column_scale_factor = 2131165951;
    /**
     * The material_ names run from 2131165952 through 2131165991 as literal constants. "material"
     * follows "margin" because 'r' sorts before 't'.
     */
    public final static int material_bottom_sheet_max_width = 2131165952;
    public final static int material_clock_display_padding = 2131165953;
    public final static int material_clock_face_margin_top = 2131165954;
    public final static int material_clock_hand_center_dot_radius = 2131165955;
    public final static int material_clock_hand_padding = 2131165956;
    public final static int material_clock_hand_stroke_width = 2131165957;
    public final static int material_clock_number_text_padding = 2131165958;
    public final static int material_clock_number_text_size = 2131165959;
    public final static int material_clock_period_toggle_height = 2131165960;
    public final static int material_clock_period_toggle_margin_left = 2131165961;
    public final static int material_clock_period_toggle_width = 2131165962;
    public final static int material_clock_size = 2131165963;
    public final static int material_cursor_inset_bottom = 2131165964;
    public final static int material_cursor_inset_top = 2131165965;
    public final static int material_cursor_width = 2131165966;
    public final static int material_divider_thickness = 2131165967;
    public final static int material_emphasis_disabled = 2131165968;
    public final static int material_emphasis_disabled_background = 2131165969;
    public final static int material_emphasis_high_type = 2131165970;
    public final static int material_emphasis_medium = 2131165971;
    public final static int material_filled_edittext_font_1_3_padding_bottom = 2131165972;
    public final static int material_filled_edittext_font_1_3_padding_top = 2131165973;
    public final static int material_filled_edittext_font_2_0_padding_bottom = 2131165974;
    public final static int material_filled_edittext_font_2_0_padding_top = 2131165975;
    public final static int material_font_1_3_box_collapsed_padding_top = 2131165976;
    public final static int material_font_2_0_box_collapsed_padding_top = 2131165977;
    public final static int material_helper_text_default_padding_top = 2131165978;
    public final static int material_helper_text_font_1_3_padding_horizontal = 2131165979;
    public final static int material_helper_text_font_1_3_padding_top = 2131165980;
    public final static int material_input_text_to_prefix_suffix_padding = 2131165981;
    public final static int material_text_size_dp = 2131165982;
    public final static int material_text_size_sp = 2131165983;
    public final static int material_text_view_test_line_height = 2131165984;
    public final static int material_text_view_test_line_height_override = 2131165985;
    public final static int material_textinput_default_width = 2131165986;
    public final static int material_textinput_max_width = 2131165987;
    public final static int material_textinput_min_width = 2131165988;
    public final static int material_time_picker_minimum_screen_height = 2131165989;
    public final static int material_time_picker_minimum_screen_width = 2131165990;
    public final static int material_timepicker_dialog_buttons_margin_top = 2131165991;
    public final static int media_player_dialog_button_height = 2131165992;
    public final static int media_player_dialog_cancel_button_width = 2131165993;
    public final static int media_player_dialog_download_next_part_button_width = 2131165994;
    public final static int media_player_dialog_height = 2131165995;
    public final static int media_player_dialog_okay_button_width = 2131165996;
    public final static int media_player_dialog_stay_here_button_width = 2131165997;
    public final static int media_player_dialog_take_me_there_button_width = 2131165998;
    public final static int media_player_dialog_width = 2131165999;
    public final static int medium_text_size = 2131166000;
    public final static int mini_lookup_dictionary_name_text_size = 2131166001;
    public final static int mini_lookup_padding = 2131166002;
    public final static int mini_lookup_padding_bottom = 2131166003;
    public final static int mini_lookup_padding_left = 2131166004;
    public final static int mini_lookup_padding_right = 2131166005;
    public final static int mini_lookup_padding_top = 2131166006;
    public final static int mini_lookup_vertical_margin = 2131166007;
    public final static int mini_lookup_view_height = 2131166008;
    public final static int mini_lookup_view_width = 2131166009;
    public final static int mini_lookup_webview_margin = 2131166010;
    /**
     * This field, mini_pdp_padding and mixed_results_product_view_height are three blank finals in
     * a row, 2131166011 to 2131166013. mini_lookup_webview_margin, just before them, is a literal
     * at 2131166010.
     */
    public final static int mini_pdp_close_button_width;
    public final static int mini_pdp_padding;
    public final static int mixed_results_product_view_height;
    public final static int mixed_results_view_all_result_padding_top = 2131166014;
    public final static int movies_cover_glow_padding_top = 2131166015;
    /**
     * The mtrl_ names are the longest literal run: 194 ids, from 2131166016 through 2131166209,
     * with no blank finals among them.
     */
    public final static int mtrl_alert_dialog_background_inset_bottom = 2131166016;
    public final static int mtrl_alert_dialog_background_inset_end = 2131166017;
    public final static int mtrl_alert_dialog_background_inset_start = 2131166018;
    public final static int mtrl_alert_dialog_background_inset_top = 2131166019;
    public final static int mtrl_alert_dialog_picker_background_inset = 2131166020;
    public final static int mtrl_badge_horizontal_edge_offset = 2131166021;
    public final static int mtrl_badge_long_text_horizontal_padding = 2131166022;
    public final static int mtrl_badge_radius = 2131166023;
    public final static int mtrl_badge_text_horizontal_edge_offset = 2131166024;
    public final static int mtrl_badge_text_size = 2131166025;
    public final static int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 2131166026;
    public final static int mtrl_badge_toolbar_action_menu_item_vertical_offset = 2131166027;
    public final static int mtrl_badge_with_text_radius = 2131166028;
    /**
     * Comes before the fab_ names because uppercase 'O' (79) sorts below '_' (95), which gives it
     * 2131166029 and puts mtrl_bottomappbar_fab_bottom_margin at 2131166030.
     */
    public final static int mtrl_bottomappbar_fabOffsetEndMode = 2131166029;
    public final static int mtrl_bottomappbar_fab_bottom_margin = 2131166030;
    public final static int mtrl_bottomappbar_fab_cradle_margin = 2131166031;
    public final static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131166032;
    public final static int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131166033;
    public final static int mtrl_bottomappbar_height = 2131166034;
    public final static int mtrl_btn_corner_radius = 2131166035;
    public final static int mtrl_btn_dialog_btn_min_width = 2131166036;
    public final static int mtrl_btn_disabled_elevation = 2131166037;
    public final static int mtrl_btn_disabled_z = 2131166038;
    public final static int mtrl_btn_elevation = 2131166039;
    public final static int mtrl_btn_focused_z = 2131166040;
    public final static int mtrl_btn_hovered_z = 2131166041;
    public final static int mtrl_btn_icon_btn_padding_left = 2131166042;
    public final static int mtrl_btn_icon_padding = 2131166043;
    public final static int mtrl_btn_inset = 2131166044;
    public final static int mtrl_btn_letter_spacing = 2131166045;
    public final static int mtrl_btn_max_width = 2131166046;
    public final static int mtrl_btn_padding_bottom = 2131166047;
    public final static int mtrl_btn_padding_left = 2131166048;
    public final static int mtrl_btn_padding_right = 2131166049;
    public final static int mtrl_btn_padding_top = 2131166050;
    public final static int mtrl_btn_pressed_z = 2131166051;
    public final static int mtrl_btn_snackbar_margin_horizontal = 2131166052;
    public final static int mtrl_btn_stroke_size = 2131166053;
    public final static int mtrl_btn_text_btn_icon_padding = 2131166054;
    public final static int mtrl_btn_text_btn_padding_left = 2131166055;
    public final static int mtrl_btn_text_btn_padding_right = 2131166056;
    public final static int mtrl_btn_text_size = 2131166057;
    public final static int mtrl_btn_z = 2131166058;
    public final static int mtrl_calendar_action_confirm_button_min_width = 2131166059;
    public final static int mtrl_calendar_action_height = 2131166060;
    public final static int mtrl_calendar_action_padding = 2131166061;
    public final static int mtrl_calendar_bottom_padding = 2131166062;
    public final static int mtrl_calendar_content_padding = 2131166063;
    public final static int mtrl_calendar_day_corner = 2131166064;
    public final static int mtrl_calendar_day_height = 2131166065;
    public final static int mtrl_calendar_day_horizontal_padding = 2131166066;
    public final static int mtrl_calendar_day_today_stroke = 2131166067;
    public final static int mtrl_calendar_day_vertical_padding = 2131166068;
    public final static int mtrl_calendar_day_width = 2131166069;
    public final static int mtrl_calendar_days_of_week_height = 2131166070;
    public final static int mtrl_calendar_dialog_background_inset = 2131166071;
    public final static int mtrl_calendar_header_content_padding = 2131166072;
    public final static int mtrl_calendar_header_content_padding_fullscreen = 2131166073;
    public final static int mtrl_calendar_header_divider_thickness = 2131166074;
    public final static int mtrl_calendar_header_height = 2131166075;
    public final static int mtrl_calendar_header_height_fullscreen = 2131166076;
    public final static int mtrl_calendar_header_selection_line_height = 2131166077;
    public final static int mtrl_calendar_header_text_padding = 2131166078;
    public final static int mtrl_calendar_header_toggle_margin_bottom = 2131166079;
    public final static int mtrl_calendar_header_toggle_margin_top = 2131166080;
    public final static int mtrl_calendar_landscape_header_width = 2131166081;
    public final static int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131166082;
    public final static int mtrl_calendar_month_horizontal_padding = 2131166083;
    public final static int mtrl_calendar_month_vertical_padding = 2131166084;
    public final static int mtrl_calendar_navigation_bottom_padding = 2131166085;
    public final static int mtrl_calendar_navigation_height = 2131166086;
    public final static int mtrl_calendar_navigation_top_padding = 2131166087;
    public final static int mtrl_calendar_pre_l_text_clip_padding = 2131166088;
    public final static int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131166089;
    public final static int mtrl_calendar_selection_text_baseline_to_bottom = 2131166090;
    public final static int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131166091;
    public final static int mtrl_calendar_selection_text_baseline_to_top = 2131166092;
    public final static int mtrl_calendar_text_input_padding_top = 2131166093;
    public final static int mtrl_calendar_title_baseline_to_top = 2131166094;
    public final static int mtrl_calendar_title_baseline_to_top_fullscreen = 2131166095;
    public final static int mtrl_calendar_year_corner = 2131166096;
    public final static int mtrl_calendar_year_height = 2131166097;
    public final static int mtrl_calendar_year_horizontal_padding = 2131166098;
    public final static int mtrl_calendar_year_vertical_padding = 2131166099;
    public final static int mtrl_calendar_year_width = 2131166100;
    public final static int mtrl_card_checked_icon_margin = 2131166101;
    public final static int mtrl_card_checked_icon_size = 2131166102;
    public final static int mtrl_card_corner_radius = 2131166103;
    public final static int mtrl_card_dragged_z = 2131166104;
    public final static int mtrl_card_elevation = 2131166105;
    public final static int mtrl_card_spacing = 2131166106;
    public final static int mtrl_chip_pressed_translation_z = 2131166107;
    public final static int mtrl_chip_text_size = 2131166108;
    public final static int mtrl_exposed_dropdown_menu_popup_elevation = 2131166109;
    public final static int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131166110;
    public final static int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131166111;
    public final static int mtrl_extended_fab_bottom_padding = 2131166112;
    public final static int mtrl_extended_fab_corner_radius = 2131166113;
    public final static int mtrl_extended_fab_disabled_elevation = 2131166114;
    public final static int mtrl_extended_fab_disabled_translation_z = 2131166115;
    public final static int mtrl_extended_fab_elevation = 2131166116;
    public final static int mtrl_extended_fab_end_padding = 2131166117;
    public final static int mtrl_extended_fab_end_padding_icon = 2131166118;
    public final static int mtrl_extended_fab_icon_size = 2131166119;
    public final static int mtrl_extended_fab_icon_text_spacing = 2131166120;
    public final static int mtrl_extended_fab_min_height = 2131166121;
    public final static int mtrl_extended_fab_min_width = 2131166122;
    public final static int mtrl_extended_fab_start_padding = 2131166123;
    public final static int mtrl_extended_fab_start_padding_icon = 2131166124;
    public final static int mtrl_extended_fab_top_padding = 2131166125;
    public final static int mtrl_extended_fab_translation_z_base = 2131166126;
    public final static int mtrl_extended_fab_translation_z_hovered_focused = 2131166127;
    public final static int mtrl_extended_fab_translation_z_pressed = 2131166128;
    public final static int mtrl_fab_elevation = 2131166129;
    public final static int mtrl_fab_min_touch_target = 2131166130;
    public final static int mtrl_fab_translation_z_hovered_focused = 2131166131;
    public final static int mtrl_fab_translation_z_pressed = 2131166132;
    public final static int mtrl_high_ripple_default_alpha = 2131166133;
    public final static int mtrl_high_ripple_focused_alpha = 2131166134;
    public final static int mtrl_high_ripple_hovered_alpha = 2131166135;
    public final static int mtrl_high_ripple_pressed_alpha = 2131166136;
    public final static int mtrl_large_touch_target = 2131166137;
    public final static int mtrl_low_ripple_default_alpha = 2131166138;
    public final static int mtrl_low_ripple_focused_alpha = 2131166139;
    public final static int mtrl_low_ripple_hovered_alpha = 2131166140;
    public final static int mtrl_low_ripple_pressed_alpha = 2131166141;
    public final static int mtrl_min_touch_target_size = 2131166142;
    public final static int mtrl_navigation_bar_item_default_icon_size = 2131166143;
    public final static int mtrl_navigation_bar_item_default_margin = 2131166144;
    public final static int mtrl_navigation_elevation = 2131166145;
    public final static int mtrl_navigation_item_horizontal_padding = 2131166146;
    public final static int mtrl_navigation_item_icon_padding = 2131166147;
    public final static int mtrl_navigation_item_icon_size = 2131166148;
    public final static int mtrl_navigation_item_shape_horizontal_margin = 2131166149;
    public final static int mtrl_navigation_item_shape_vertical_margin = 2131166150;
    public final static int mtrl_navigation_rail_active_text_size = 2131166151;
    public final static int mtrl_navigation_rail_compact_width = 2131166152;
    public final static int mtrl_navigation_rail_default_width = 2131166153;
    public final static int mtrl_navigation_rail_elevation = 2131166154;
    public final static int mtrl_navigation_rail_icon_margin = 2131166155;
    public final static int mtrl_navigation_rail_icon_size = 2131166156;
    public final static int mtrl_navigation_rail_margin = 2131166157;
    public final static int mtrl_navigation_rail_text_bottom_margin = 2131166158;
    public final static int mtrl_navigation_rail_text_size = 2131166159;
    public final static int mtrl_progress_circular_inset = 2131166160;
    public final static int mtrl_progress_circular_inset_extra_small = 2131166161;
    public final static int mtrl_progress_circular_inset_medium = 2131166162;
    public final static int mtrl_progress_circular_inset_small = 2131166163;
    public final static int mtrl_progress_circular_radius = 2131166164;
    public final static int mtrl_progress_circular_size = 2131166165;
    public final static int mtrl_progress_circular_size_extra_small = 2131166166;
    public final static int mtrl_progress_circular_size_medium = 2131166167;
    public final static int mtrl_progress_circular_size_small = 2131166168;
    public final static int mtrl_progress_circular_track_thickness_extra_small = 2131166169;
    public final static int mtrl_progress_circular_track_thickness_medium = 2131166170;
    public final static int mtrl_progress_circular_track_thickness_small = 2131166171;
    public final static int mtrl_progress_indicator_full_rounded_corner_radius = 2131166172;
    public final static int mtrl_progress_track_thickness = 2131166173;
    public final static int mtrl_shape_corner_size_large_component = 2131166174;
    public final static int mtrl_shape_corner_size_medium_component = 2131166175;
    public final static int mtrl_shape_corner_size_small_component = 2131166176;
    public final static int mtrl_slider_halo_radius = 2131166177;
    public final static int mtrl_slider_label_padding = 2131166178;
    public final static int mtrl_slider_label_radius = 2131166179;
    public final static int mtrl_slider_label_square_side = 2131166180;
    public final static int mtrl_slider_thumb_elevation = 2131166181;
    public final static int mtrl_slider_thumb_radius = 2131166182;
    public final static int mtrl_slider_track_height = 2131166183;
    public final static int mtrl_slider_track_side_padding = 2131166184;
    public final static int mtrl_slider_track_top = 2131166185;
    public final static int mtrl_slider_widget_height = 2131166186;
    public final static int mtrl_snackbar_action_text_color_alpha = 2131166187;
    public final static int mtrl_snackbar_background_corner_radius = 2131166188;
    public final static int mtrl_snackbar_background_overlay_color_alpha = 2131166189;
    public final static int mtrl_snackbar_margin = 2131166190;
    public final static int mtrl_snackbar_message_margin_horizontal = 2131166191;
    public final static int mtrl_snackbar_padding_horizontal = 2131166192;
    public final static int mtrl_switch_thumb_elevation = 2131166193;
    public final static int mtrl_textinput_box_corner_radius_medium = 2131166194;
    public final static int mtrl_textinput_box_corner_radius_small = 2131166195;
    public final static int mtrl_textinput_box_label_cutout_padding = 2131166196;
    public final static int mtrl_textinput_box_stroke_width_default = 2131166197;
    public final static int mtrl_textinput_box_stroke_width_focused = 2131166198;
    public final static int mtrl_textinput_counter_margin_start = 2131166199;
    public final static int mtrl_textinput_end_icon_margin_start = 2131166200;
    public final static int mtrl_textinput_outline_box_expanded_padding = 2131166201;
    public final static int mtrl_textinput_start_icon_margin_end = 2131166202;
    public final static int mtrl_toolbar_default_height = 2131166203;
    public final static int mtrl_tooltip_arrowSize = 2131166204;
    public final static int mtrl_tooltip_cornerSize = 2131166205;
    public final static int mtrl_tooltip_minHeight = 2131166206;
    public final static int mtrl_tooltip_minWidth = 2131166207;
    public final static int mtrl_tooltip_padding = 2131166208;
    public final static int mtrl_transition_shared_axis_slide_distance = 2131166209;
    public final static int newspapers_cover_glow_padding_top = 2131166210;
    public final static int night_mode_diver_margin = 2131166211;
    public final static int night_mode_margin = 2131166212;
    public final static int night_mode_time_pciker_item_height = 2131166213;
    public final static int night_mode_time_pciker_item_width = 2131166214;
    public final static int night_mode_time_pciker_listview_height = 2131166215;
    public final static int night_mode_time_pciker_text_size = 2131166216;
    public final static int night_mode_time_pciker_title_size = 2131166217;
    public final static int no_of_days_reading_product_text_size = 2131166218;
    public final static int nook_actionbar_text_padding = 2131166219;
    public final static int nook_actionbar_title = 2131166220;
    /**
     * Gets 2131166221 from the static block. Its name extends the name on the line above
     * (2131166220), so it sorts right after it.
     */
    public final static int nook_actionbar_title_with_back_key;
    public final static int nook_dialog_button_min_height = 2131166222;
    public final static int nook_dialog_button_padding = 2131166223;
    public final static int nook_dialog_padding_material = 2131166224;
    public final static int nook_dialog_padding_top_material = 2131166225;
    public final static int nook_dialog_text_size = 2131166226;
    public final static int nook_paper_button_large_min_height = 2131166227;
    public final static int nook_paper_button_large_min_width = 2131166228;
    public final static int nook_paper_button_large_padding_horizontal = 2131166229;
    public final static int nook_paper_button_large_padding_vertical = 2131166230;
    public final static int nook_paper_button_large_text_size = 2131166231;
    public final static int nook_paper_button_min_height = 2131166232;
    public final static int nook_paper_button_min_width = 2131166233;
    public final static int nook_paper_button_text_size = 2131166234;
    public final static int nook_paper_empty_text_size = 2131166235;
    public final static int nook_paper_title_text_size = 2131166236;
    public final static int nook_style_5_button_padding_bottom = 2131166237;
    public final static int nook_style_5_button_padding_left = 2131166238;
    public final static int nook_style_5_button_padding_right = 2131166239;
    public final static int nook_style_5_button_padding_top = 2131166240;
    public final static int nook_style_5_button_text_size = 2131166241;
    public final static int nook_tab_layout_height = 2131166242;
    public final static int nook_v5_bottom_bar_drawable_padding = 2131166243;
    /**
     * Static block value 2131166244, one above the literal drawable padding id (2131166243) on the
     * line above.
     */
    public final static int nook_v5_bottom_bar_height;
    public final static int nook_v5_bottom_bar_line_spacing = 2131166245;
    public final static int nook_v5_bottom_bar_textsize = 2131166246;
    public final static int nook_v5_button_textsize = 2131166247;
    public final static int nook_v5_copy_textsize = 2131166248;
    public final static int nook_v5_info_text_button_textsize = 2131166249;
    public final static int nook_v5_text_button_textsize = 2131166250;
    public final static int nook_v5_text_textsize_general = 2131166251;
    public final static int nook_v5_title_textsize = 2131166252;
    public final static int note_activity_border_padding = 2131166253;
    public final static int note_icon_y_offset = 2131166254;
    public final static int notification_action_icon_size = 2131166255;
    public final static int notification_action_text_size = 2131166256;
    public final static int notification_big_circle_margin = 2131166257;
    public final static int notification_content_margin_start = 2131166258;
    public final static int notification_large_icon_height = 2131166259;
    public final static int notification_large_icon_width = 2131166260;
    public final static int notification_main_column_padding_top = 2131166261;
    public final static int notification_media_narrow_margin = 2131166262;
    public final static int notification_right_icon_size = 2131166263;
    public final static int notification_right_side_padding_top = 2131166264;
    public final static int notification_small_icon_background_padding = 2131166265;
    public final static int notification_small_icon_size_as_large = 2131166266;
    public final static int notification_subtext_size = 2131166267;
    public final static int notification_top_pad = 2131166268;
    public final static int notification_top_pad_large_text = 2131166269;
    public final static int numbers_font_scale = 2131166270;
    public final static int numbers_font_size = 2131166271;
    public final static int oobe_body2_text_size = 2131166272;
    public final static int oobe_body_base_text_size = 2131166273;
    public final static int oobe_dialog_title_text_size = 2131166274;
    public final static int oobe_legal_blurb_text_size = 2131166275;
    public final static int oobe_legal_margin = 2131166276;
    public final static int oobe_logo_height = 2131166277;
    public final static int oobe_logo_marginTop = 2131166278;
    public final static int oobe_paddingTopForSpinner = 2131166279;
    public final static int oobe_process_title_text_size = 2131166280;
    public final static int oobe_promo_maxheight = 2131166281;
    public final static int oobe_register_create_content_marginTop = 2131166282;
    /**
     * Gets 2131166283 at class initialization, between two literal ids, 2131166282 and 2131166284.
     */
    public final static int oobe_register_create_legal_dialog_width;
    public final static int oobe_registration_content_marginTop = 2131166284;
    public final static int oobe_title_height = 2131166285;
    public final static int oobe_title_simple_marginTop = 2131166286;
    public final static int oobe_title_text_size = 2131166287;
    public final static int other_lookup_padding_bottom = 2131166288;
    public final static int other_lookup_padding_top = 2131166289;
    public final static int page_border = 2131166290;
    public final static int page_footer_height = 2131166291;
    public final static int page_indicator_size = 2131166292;
    public final static int page_info_padding_bottom = 2131166293;
    public final static int passcode_code_margin = 2131166294;
    public final static int passcode_code_size = 2131166295;
    public final static int passcode_dialog_max_width = 2131166296;
    public final static int passcode_key_margin = 2131166297;
    public final static int passcode_key_size = 2131166298;
    public final static int passcode_key_textsize = 2131166299;
    public final static int payment_card_bottom_offset = 2131166300;
    public final static int payment_card_indent = 2131166301;
    public final static int payment_card_margin_horizontal = 2131166302;
    public final static int payment_card_top_offset = 2131166303;
    /**
     * This field and the _vertical field below are blank finals given 2131166304 and 2131166305.
     * The pd_ names sort before the pdp_ names because '_' is below 'p'.
     */
    public final static int pd_buttons_margin_horizontal;
    public final static int pd_buttons_margin_vertical;
    public final static int pd_customer_review_size = 2131166306;
    public final static int pd_customer_reviews_margin_end = 2131166307;
    /**
     * Gets 2131166308 in the static block. pd_product_author_size follows as a literal at
     * 2131166309.
     */
    public final static int pd_download_progress_height;
    public final static int pd_product_author_size = 2131166309;
    public final static int pd_product_title_size = 2131166310;
    public final static int pd_remove_from_device_padding = 2131166311;
    /**
     * pd_side_margin (2131166312), pd_side_max_width (2131166314) and pd_single_button_width
     * (2131166316) alternate with literals, so the static block's assignments in this stretch step
     * by two.
     */
    public final static int pd_side_margin;
    public final static int pd_side_margin_vertical = 2131166313;
    public final static int pd_side_max_width;
    public final static int pd_single_button_height = 2131166315;
    public final static int pd_single_button_width;
    public final static int pdp_action_bar_tab_title_text_size = 2131166317;
    /**
     * This field and the two pdp_blurred_cover fields take 2131166318 through 2131166320 at class
     * initialization. The literal tab title size before them is 2131166317.
     */
    public final static int pdp_action_bar_title_text_size;
    public final static int pdp_blurred_cover_height;
    public final static int pdp_blurred_cover_max_width;
    public final static int pdp_customer_reviews_more_text_size = 2131166321;
    public final static int pdp_customer_reviews_review_feedback_height = 2131166322;
    public final static int pdp_expandable_button_text_size = 2131166323;
    public final static int pdp_expandable_extra_line_space = 2131166324;
    public final static int pdp_expandable_text_size = 2131166325;
    public final static int pdp_overview_metadata_extra_line_space = 2131166326;
    public final static int pdp_overview_metadata_vertical_padding = 2131166327;
    public final static int pdp_related_titles_padding_bottom = 2131166328;
    public final static int pdp_title_text_size = 2131166329;
    public final static int play_bar_button_size = 2131166330;
    public final static int play_bar_height = 2131166331;
    public final static int play_bar_padding_horizontal = 2131166332;
    public final static int player_cover_padding_horizontal = 2131166333;
    public final static int player_padding_horizontal = 2131166334;
    public final static int player_sleep_popover_height = 2131166335;
    public final static int player_sleep_popover_width = 2131166336;
    public final static int player_speed_popover_height = 2131166337;
    public final static int player_speed_popover_width = 2131166338;
    public final static int popover_action_bar = 2131166339;
    public final static int popover_bg_rounded_radius = 2131166340;
    public final static int popover_content_padding = 2131166341;
    public final static int popover_max_width = 2131166342;
    public final static int popover_min_distance_from_edge = 2131166343;
    public final static int popover_padding_bottom = 2131166344;
    public final static int popover_padding_top = 2131166345;
    public final static int popover_width = 2131166346;
    public final static int preference_category_margin_start = 2131166347;
    public final static int preference_dropdown_padding_start = 2131166348;
    public final static int preference_icon_minWidth = 2131166349;
    public final static int preference_seekbar_padding_horizontal = 2131166350;
    public final static int preference_seekbar_padding_vertical = 2131166351;
    public final static int preference_seekbar_value_minWidth = 2131166352;
    public final static int preferences_detail_width = 2131166353;
    public final static int preferences_header_width = 2131166354;
    public final static int preserved_bottom_space_for_wrong_popup_position = 2131166355;
    public final static int product_details_image_height = 2131166356;
    public final static int product_details_tab_height = 2131166357;
    public final static int product_view_2_fixed_completed_text_size = 2131166358;
    public final static int product_view_2_grid_price_margin_top = 2131166359;
    public final static int product_view_2_grid_price_text_size = 2131166360;
    public final static int product_view_2_grid_primary_margin_top = 2131166361;
    public final static int product_view_2_grid_primary_text_size = 2131166362;
    public final static int product_view_2_grid_rating_margin_top = 2131166363;
    public final static int product_view_2_grid_rating_text_size = 2131166364;
    public final static int product_view_2_grid_reading_progress_margin_bottom = 2131166365;
    public final static int product_view_2_grid_reading_progress_margin_top = 2131166366;
    public final static int product_view_2_grid_reading_progress_margin_top_with_label = 2131166367;
    public final static int product_view_2_grid_secondary_margin_top = 2131166368;
    public final static int product_view_2_grid_secondary_text_size = 2131166369;
    public final static int product_view_2_grid_shop_primary_text_size = 2131166370;
    public final static int product_view_2_shop_vlist_primary_text_size = 2131166371;
    public final static int product_view_2_shop_vlist_secondary_text_size = 2131166372;
    public final static int product_view_2_vlist_price_margin_top = 2131166373;
    public final static int product_view_2_vlist_price_text_size = 2131166374;
    public final static int product_view_2_vlist_primary_text_size = 2131166375;
    public final static int product_view_2_vlist_rating_margin_top = 2131166376;
    public final static int product_view_2_vlist_rating_text_size = 2131166377;
    public final static int product_view_2_vlist_secondary_margin_top = 2131166378;
    public final static int product_view_2_vlist_secondary_text_size = 2131166379;
    public final static int profile_assignment_message_size = 2131166380;
    public final static int profile_assignment_message_when_split_screen = 2131166381;
    public final static int profile_assignment_title_size = 2131166382;
    public final static int profile_assignment_title_when_split_screen = 2131166383;
    public final static int profile_assignment_toast_y_offset = 2131166384;
    public final static int profile_assignment_width = 2131166385;
    /**
     * Gets 2131166386 from the static block. From here the profile_ entries alternate between
     * blank finals and literals, as with profile_content_margin at 2131166387.
     */
    public final static int profile_body_margin_horizontal;
    public final static int profile_content_margin = 2131166387;
    /**
     * This field and the _top_bottom field below are blank finals at 2131166388 and 2131166389.
     * profile_grid_vert_spacing, after them, is a literal at 2131166390.
     */
    public final static int profile_grid_margin_horizontal;
    public final static int profile_grid_margin_top_bottom;
    public final static int profile_grid_vert_spacing = 2131166390;
    /**
     * Gets 2131166391 at class initialization. profile_header_smaller_margin_top, a literal at
     * 2131166392, sorts after it because 'm' comes before 's'.
     */
    public final static int profile_header_margin_top;
    public final static int profile_header_smaller_margin_top = 2131166392;
    public final static int profile_manage_avatar_height = 2131166393;
    public final static int profile_manage_avatar_width = 2131166394;
    public final static int profile_manage_boundary_margin_horizontal = 2131166395;
    public final static int profile_manage_grid_avatar_item_margin_horizontal = 2131166396;
    public final static int profile_manage_grid_avatar_item_margin_vertical = 2131166397;
    public final static int profile_manage_grid_avatar_margin_bottom = 2131166398;
    public final static int profile_manage_grid_avatar_margin_horizontal = 2131166399;
    public final static int profile_manage_grid_avatar_margin_top = 2131166400;
    public final static int profile_manage_item_height = 2131166401;
    public final static int profile_manage_link_margin = 2131166402;
    public final static int profile_style_security_text_size = 2131166403;
    public final static int profile_style_subtitle_text_size = 2131166404;
    /**
     * Gets 2131166405 from the static block, between the literal subtitle text size (2131166404)
     * and profile_trend_arc_max_width (2131166406).
     */
    public final static int profile_title_divider_height;
    public final static int profile_trend_arc_max_width = 2131166406;
    public final static int profile_v5_account_info_item_top_padding = 2131166407;
    public final static int profile_v5_account_info_top_margin = 2131166408;
    public final static int profile_v5_child_page_side_padding = 2131166409;
    public final static int profile_v5_create_profile_agree_top_margin = 2131166410;
    public final static int profile_v5_create_profile_button_bottom_margin = 2131166411;
    public final static int profile_v5_create_profile_middle_margin = 2131166412;
    public final static int profile_v5_create_profile_top_margin = 2131166413;
    public final static int profile_v5_create_profile_type_selection_top_margin = 2131166414;
    public final static int profile_v5_item_value_bottom_margin = 2131166415;
    public final static int profile_v5_item_value_left_padding = 2131166416;
    public final static int profile_v5_item_value_top_margin = 2131166417;
    public final static int profile_v5_main_item_side_padding = 2131166418;
    public final static int profile_v5_row_height = 2131166419;
    public final static int profile_v5_sign_out_button_height = 2131166420;
    public final static int profile_v5_sign_out_button_width = 2131166421;
    public final static int profile_v5_summary_textsize = 2131166422;
    public final static int profile_v5_text_size_normal = 2131166423;
    public final static int profile_v5_title_account_textsize = 2131166424;
    public final static int profile_v5_title_textsize = 2131166425;
    /**
     * The avatar height and width fields are blank finals at 2131166426 and 2131166427, the last
     * profile_ ids. purchase_button_height follows at 2131166428.
     */
    public final static int profile_widget_avatar_height;
    public final static int profile_widget_avatar_width;
    public final static int purchase_button_height = 2131166428;
    public final static int purchase_button_side_padding = 2131166429;
    public final static int purchase_title_text_size = 2131166430;
    public final static int pv2d_glow_padding = 2131166431;
    public final static int pv2d_picker_grid_overlay_bounds = 2131166432;
    public final static int pv_cover_only_height = 2131166433;
    public final static int pv_cover_only_width = 2131166434;
    public final static int pv_grid_bb_height = 2131166435;
    public final static int pv_grid_height = 2131166436;
    public final static int pv_grid_max_width = 2131166437;
    public final static int pv_grid_no_text_height = 2131166438;
    public final static int pv_grid_no_text_width = 2131166439;
    public final static int pv_grid_width = 2131166440;
    public final static int pv_hlist_bb_height = 2131166441;
    public final static int pv_hlist_height = 2131166442;
    public final static int pv_hlist_item_count = 2131166443;
    public final static int pv_hlist_label_padding_horizontal = 2131166444;
    public final static int pv_hlist_label_price_text_size = 2131166445;
    public final static int pv_hlist_label_text_size = 2131166446;
    public final static int pv_hlist_max_width = 2131166447;
    public final static int pv_hlist_width = 2131166448;
    public final static int pv_pdp_bb_height = 2131166449;
    public final static int pv_pdp_bb_width = 2131166450;
    public final static int pv_purchase_bb_width = 2131166451;
    public final static int pv_purchase_label_prefix_text_size = 2131166452;
    public final static int pv_vlist_bb_width = 2131166453;
    public final static int pv_vlist_height = 2131166454;
    public final static int pv_vlist_label_left_margin = 2131166455;
    public final static int pv_vlist_label_text_size = 2131166456;
    public final static int pv_vlist_padding_bottom = 2131166457;
    public final static int pv_vlist_padding_end = 2131166458;
    public final static int pv_vlist_padding_start = 2131166459;
    public final static int pv_vlist_padding_top = 2131166460;
    public final static int pv_vlist_progress_bar_margin_end = 2131166461;
    public final static int pv_widget_height = 2131166462;
    public final static int pv_widget_width = 2131166463;
    public final static int qr_font_size_btn_layout_height = 2131166464;
    public final static int qr_font_size_dlg_width = 2131166465;
    public final static int qr_font_size_text_view_height = 2131166466;
    public final static int qr_text_setting_padding = 2131166467;
    public final static int qr_text_setting_padding_bottom = 2131166468;
    public final static int query_clear_button_min_size = 2131166469;
    public final static int query_clear_button_right_margin = 2131166470;
    public final static int quote_edit_text_size = 2131166471;
    public final static int quote_gridview_padding = 2131166472;
    public final static int quote_gridview_width = 2131166473;
    public final static int quote_image_padding = 2131166474;
    public final static int quote_image_size = 2131166475;
    public final static int quote_info_default_text_size = 2131166476;
    public final static int quote_message_default_text_size = 2131166477;
    public final static int quote_preview_reserved_height = 2131166478;
    public final static int quote_preview_reserved_height_on_s_multi_window = 2131166479;
    public final static int quote_preview_reserved_width = 2131166480;
    public final static int rate_and_review_product_headline_right_padding = 2131166481;
    public final static int rate_and_review_product_review_bottom_padding = 2131166482;
    /**
     * rating_star_margin (2131166483) and rating_star_size (2131166485) are blank finals with the
     * literal rating_star_right_padding (2131166484) between them, because 'm' < 'r' < 's'.
     */
    public final static int rating_star_margin;
    public final static int rating_star_right_padding = 2131166484;
    public final static int rating_star_size;
    public final static int read_instore_text_width = 2131166486;
    public final static int reader_addon_dialog_height = 2131166487;
    public final static int reader_addon_dialog_height_with_close_button = 2131166488;
    public final static int reader_addon_dialog_width = 2131166489;
    public final static int reader_content_height = 2131166490;
    public final static int reader_content_height_curl = 2131166491;
    public final static int reader_content_height_pdf = 2131166492;
    public final static int reader_split_screen_addon_dialog_height = 2131166493;
    public final static int reading_progress_bar_height = 2131166494;
    public final static int reading_progress_container_height = 2131166495;
    public final static int reading_text_size = 2131166496;
    public final static int reading_text_size_phone = 2131166497;
    public final static int recently_purchase_content_bottom_padding = 2131166498;
    public final static int recently_purchase_content_top_padding = 2131166499;
    public final static int recently_purchase_widget_empty_description_width = 2131166500;
    public final static int recently_purchase_widget_empty_margin_bottom = 2131166501;
    public final static int recently_purchase_widget_min_height = 2131166502;
    public final static int recently_purchase_widget_min_width = 2131166503;
    public final static int rewards_border_radius = 2131166504;
    public final static int rewards_border_width = 2131166505;
    public final static int right_margin = 2131166506;
    public final static int rtl_tip_bubble_height = 2131166507;
    public final static int rtl_tip_bubble_offsetX = 2131166508;
    public final static int rtl_tip_bubble_pointerOffset = 2131166509;
    public final static int scrapbook_list_thumbnail_bound_size = 2131166510;
    public final static int scrapbook_list_thumbnail_size = 2131166511;
    public final static int scrapbook_note_delete_touch_x_offset = 2131166512;
    public final static int scrapbook_note_delete_touch_y_offset = 2131166513;
    public final static int scrapbook_panel_height = 2131166514;
    public final static int screenshot_height_large = 2131166515;
    public final static int screenshot_height_small = 2131166516;
    /**
     * The four screenshot_ spacing fields are blank finals at 2131166517 to 2131166520. Each
     * _large name follows the shorter base name it extends.
     */
    public final static int screenshot_side_margin;
    public final static int screenshot_side_margin_large;
    public final static int screenshot_spacing;
    public final static int screenshot_spacing_large;
    public final static int scrubber_buy_bottom_margin = 2131166521;
    public final static int scrubber_buy_left_right_padding = 2131166522;
    public final static int scrubber_buy_top_margin = 2131166523;
    public final static int scrubber_height = 2131166524;
    public final static int scrubber_text_bottom_padding = 2131166525;
    public final static int scrubber_text_horizontal_padding = 2131166526;
    public final static int scrubber_text_top_padding = 2131166527;
    public final static int search_action_bar_height = 2131166528;
    public final static int search_button_text_size = 2131166529;
    /**
     * Gets 2131166530 from the static block, between search_button_text_size (2131166529) and
     * search_icon_padding (2131166531).
     */
    public final static int search_filter_text_size;
    public final static int search_icon_padding = 2131166531;
    /**
     * This field and search_list_padding_horizontal take 2131166532 and 2131166533 at class
     * initialization.
     */
    public final static int search_item_margin;
    public final static int search_list_padding_horizontal;
    public final static int search_result_count_margin = 2131166534;
    public final static int search_result_gutter_left = 2131166535;
    public final static int search_result_gutter_right = 2131166536;
    public final static int search_result_text_size = 2131166537;
    public final static int search_results_product_view_height = 2131166538;
    public final static int search_suggestion_horizontal_margin = 2131166539;
    /**
     * 2131166540 is assigned at class initialization. search_text_size sorts after
     * search_suggestion_horizontal_margin because 't' follows 's'.
     */
    public final static int search_text_size;
    public final static int search_view_text_padding = 2131166541;
    public final static int search_widget_container_horizontal_padding = 2131166542;
    public final static int search_widget_container_vertical_padding = 2131166543;
    public final static int search_widget_description_text_size = 2131166544;
    public final static int search_widget_description_vertical_padding = 2131166545;
    public final static int search_widget_start_search_text_padding = 2131166546;
    public final static int search_widget_start_search_text_size = 2131166547;
    public final static int section_large_gridcell_height = 2131166548;
    public final static int section_large_gridcell_height_for_landscape_phone_size_samsung_multi_window = 2131166549;
    public final static int section_large_gridcell_height_for_portrait_phone_size_samsung_multi_window = 2131166550;
    public final static int section_large_gridcell_image_height = 2131166551;
    public final static int section_large_gridcell_image_height_for_phone_size_samsung_multi_window = 2131166552;
    public final static int section_large_gridcell_image_width = 2131166553;
    public final static int section_large_gridcell_image_width_for_phone_size_samsung_multi_window = 2131166554;
    public final static int section_large_gridcell_no_image_height = 2131166555;
    public final static int section_large_gridcell_no_image_height_for_landscape_phone_size_samsung_multi_window = 2131166556;
    public final static int section_large_gridcell_no_image_height_for_portrait_phone_size_samsung_multi_window = 2131166557;
    public final static int section_large_gridcell_shadow_height = 2131166558;
    public final static int section_large_gridcell_shadow_width = 2131166559;
    public final static int section_large_gridcell_shadow_x = 2131166560;
    public final static int section_large_gridcell_shadow_y = 2131166561;
    public final static int section_large_gridcell_summary_width = 2131166562;
    public final static int section_large_gridcell_summary_width_for_landscape_phone_size_samsung_multi_window = 2131166563;
    public final static int section_large_gridcell_summary_width_for_portrait_phone_size_samsung_multi_window = 2131166564;
    public final static int section_list_width = 2131166565;
    public final static int section_standard_gridcell_height = 2131166566;
    public final static int section_standard_gridcell_image_height = 2131166567;
    public final static int section_standard_gridcell_image_width = 2131166568;
    public final static int section_standard_gridcell_shadow_height = 2131166569;
    public final static int section_standard_gridcell_shadow_width = 2131166570;
    public final static int section_standard_gridcell_shadow_x = 2131166571;
    public final static int section_standard_gridcell_shadow_y = 2131166572;
    public final static int section_standard_gridcell_text_width = 2131166573;
    public final static int select_article_window_width = 2131166574;
    /**
     * settings_about_icon (2131166575) and settings_item_inset (2131166578) are blank finals,
     * separated by literals at 2131166576 and 2131166577.
     */
    public final static int settings_about_icon;
    public final static int settings_about_item_top_bottom_padding = 2131166576;
    public final static int settings_item_erase_button_space = 2131166577;
    public final static int settings_item_inset;
    public final static int settings_item_top_bottom_padding = 2131166579;
    public final static int share_popup_width = 2131166580;
    public final static int shelf_manage_content_header = 2131166581;
    public final static int shelves_top_padding = 2131166582;
    public final static int shop_content_widget_padding_right_land = 2131166583;
    public final static int shop_select_categories_margin_top = 2131166584;
    public final static int shop_text_widget_padding_left_land = 2131166585;
    public final static int shop_text_widget_padding_right_land = 2131166586;
    public final static int shop_widget_author_text_size = 2131166587;
    public final static int shop_widget_button_min_height = 2131166588;
    public final static int shop_widget_button_min_width = 2131166589;
    public final static int shop_widget_button_text_size = 2131166590;
    public final static int shop_widget_description_text_size = 2131166591;
    public final static int shop_widget_legacy_min_height = 2131166592;
    public final static int shop_widget_legacy_min_width = 2131166593;
    public final static int shop_widget_min_height = 2131166594;
    public final static int shop_widget_min_resize_height = 2131166595;
    public final static int shop_widget_min_resize_width = 2131166596;
    public final static int shop_widget_min_width = 2131166597;
    public final static int shop_widget_promotion_cover_padding = 2131166598;
    public final static int shop_widget_round_corner_padding = 2131166599;
    public final static int shop_widget_text_padding = 2131166600;
    public final static int shop_widget_title_text_size = 2131166601;
    public final static int shortcut_configure_more_btn_top_margin = 2131166602;
    public final static int shortcut_widget_hlist_min_height = 2131166603;
    public final static int shortcut_widget_min_height = 2131166604;
    public final static int shortcut_widget_min_width = 2131166605;
    public final static int sign_in_button_height = 2131166606;
    /**
     * The size_<n>dp names run from 2131166607 to 2131166634 in ASCII order, so size_100dp
     * (2131166608) precedes size_12dp (2131166609). As with dimen_, the int is an id: size_0dp
     * holds 2131166607, not zero.
     */
    public final static int size_0dp = 2131166607;
    public final static int size_100dp = 2131166608;
    public final static int size_12dp = 2131166609;
    public final static int size_140dp = 2131166610;
    public final static int size_160dp = 2131166611;
    public final static int size_16dp = 2131166612;
    public final static int size_170dp = 2131166613;
    public final static int size_175dp = 2131166614;
    public final static int size_184dp = 2131166615;
    public final static int size_192dp = 2131166616;
    public final static int size_1dp = 2131166617;
    public final static int size_200dp = 2131166618;
    public final static int size_20dp = 2131166619;
    public final static int size_210dp = 2131166620;
    public final static int size_24dp = 2131166621;
    public final static int size_28dp = 2131166622;
    public final static int size_2dp = 2131166623;
    public final static int size_30dp = 2131166624;
    public final static int size_32dp = 2131166625;
    /**
     * A blank final at 2131166626. It sorts after size_32dp and before size_40dp because '0' is
     * below 'd'.
     */
    public final static int size_400dp;
    public final static int size_40dp = 2131166627;
    public final static int size_45dp = 2131166628;
    public final static int size_48dp = 2131166629;
    public final static int size_4dp = 2131166630;
    /**
     * The other blank final in this run, at 2131166631, between size_4dp (2131166630) and
     * size_88dp (2131166632).
     */
    public final static int size_600dp;
    public final static int size_88dp = 2131166632;
    public final static int size_8dp = 2131166633;
    public final static int size_92dp = 2131166634;
    public final static int size_of_star = 2131166635;
    public final static int size_of_star_large = 2131166636;
    public final static int sleep_overlay_height = 2131166637;
    public final static int social_button_drawable_padding = 2131166638;
    public final static int social_login_heading_size = 2131166639;
    public final static int social_login_horizontal_padding = 2131166640;
    public final static int social_login_tablet_width = 2131166641;
    /**
     * Gets 2131166642 from the static block, between social_login_tablet_width (2131166641) and
     * social_tablet_top_margin (2131166643).
     */
    public final static int social_login_top_padding;
    public final static int social_tablet_top_margin = 2131166643;
    public final static int sort_type_padding_after = 2131166644;
    public final static int spinner_item_height = 2131166645;
    public final static int spinner_item_max_width = 2131166646;
    public final static int spinner_text_size = 2131166647;
    public final static int spread_2c_height = 2131166648;
    public final static int spread_2c_pane_height = 2131166649;
    public final static int spread_2c_pane_width = 2131166650;
    public final static int spread_2c_width = 2131166651;
    public final static int spread_3c_height = 2131166652;
    public final static int spread_3c_pane_height = 2131166653;
    public final static int spread_3c_pane_width = 2131166654;
    public final static int spread_3c_width = 2131166655;
    public final static int spread_text_size = 2131166656;
    public final static int stats_info_content_margin_left = 2131166657;
    public final static int stats_info_margin = 2131166658;
    public final static int stats_info_margin_bottom = 2131166659;
    public final static int stats_info_section_margin_top = 2131166660;
    public final static int stats_info_title_margin_left = 2131166661;
    public final static int status_bar_height = 2131166662;
    /**
     * The string_<n>sp names take 2131166663 through 2131166674. string_8sp sorts last because '8'
     * is above '3' in ASCII, not because of the size in its name.
     */
    public final static int string_11sp = 2131166663;
    public final static int string_12sp = 2131166664;
    public final static int string_13sp = 2131166665;
    public final static int string_14sp = 2131166666;
    public final static int string_16sp = 2131166667;
    public final static int string_17sp = 2131166668;
    public final static int string_18sp = 2131166669;
    public final static int string_20sp = 2131166670;
    public final static int string_24sp = 2131166671;
    public final static int string_32sp = 2131166672;
    public final static int string_36sp = 2131166673;
    public final static int string_8sp = 2131166674;
    /**
     * stroke_width (2131166675) sorts after the string_ names because 'o' follows 'i'. Its id is
     * set in the static block.
     */
    public final static int stroke_width;
    public final static int subscription_dialog_padding = 2131166676;
    public final static int subtitle_corner_radius = 2131166677;
    public final static int subtitle_outline_width = 2131166678;
    public final static int subtitle_shadow_offset = 2131166679;
    public final static int subtitle_shadow_radius = 2131166680;
    public final static int suggestion_group_divider_height = 2131166681;
    /**
     * This field and the two _indicator fields are blank finals at 2131166682 through 2131166684.
     * suggestion_group_divider_height, just above, is a literal at 2131166681.
     */
    public final static int suggestion_group_height;
    public final static int suggestion_group_indicator_left;
    public final static int suggestion_group_indicator_right;
    public final static int suggestion_group_margin_left = 2131166685;
    public final static int suggestion_group_margin_right = 2131166686;
    public final static int suggestion_group_text_size = 2131166687;
    /**
     * Gets 2131166688 at class initialization, while its twin suggestion_gutter_right is a literal
     * at 2131166689. Only the right one can be a case label.
     */
    public final static int suggestion_gutter_left;
    public final static int suggestion_gutter_right = 2131166689;
    public final static int suggestion_list_padding = 2131166690;
    public final static int suggestion_next_indicator_size = 2131166691;
    /**
     * Gets 2131166692 from the static block, between suggestion_next_indicator_size (2131166691)
     * and suggestion_text1_margin_left (2131166693).
     */
    public final static int suggestion_see_recently_height;
    public final static int suggestion_text1_margin_left = 2131166693;
    public final static int suggestion_text1_size = 2131166694;
    public final static int suggestion_text2_height = 2131166695;
    public final static int suggestion_text2_size = 2131166696;
    public final static int suggestion_vertical_padding = 2131166697;
    /**
     * This field and suggestion_view_two_line_height are blank finals at 2131166698 and
     * 2131166699, the last suggestion_ ids before swipe_offset at 2131166700.
     */
    public final static int suggestion_view_height;
    public final static int suggestion_view_two_line_height;
    public final static int swipe_offset = 2131166700;
    public final static int tab_height_64dp = 2131166701;
    public final static int tab_text_size = 2131166702;
    public final static int table_of_contents_description_margin_left = 2131166703;
    /**
     * The test_ names form a literal run from 2131166704 through 2131166716, each of them a
     * compile-time constant.
     */
    public final static int test_dimen = 2131166704;
    public final static int test_mtrl_calendar_day_cornerSize = 2131166705;
    public final static int test_navigation_bar_active_item_max_width = 2131166706;
    public final static int test_navigation_bar_active_item_min_width = 2131166707;
    public final static int test_navigation_bar_active_text_size = 2131166708;
    public final static int test_navigation_bar_elevation = 2131166709;
    public final static int test_navigation_bar_height = 2131166710;
    public final static int test_navigation_bar_icon_size = 2131166711;
    public final static int test_navigation_bar_item_max_width = 2131166712;
    public final static int test_navigation_bar_item_min_width = 2131166713;
    public final static int test_navigation_bar_label_padding = 2131166714;
    public final static int test_navigation_bar_shadow_height = 2131166715;
    public final static int test_navigation_bar_text_size = 2131166716;
    public final static int text_margin_end = 2131166717;
    public final static int text_margin_start = 2131166718;
    public final static int text_settings_left_padding = 2131166719;
    public final static int text_settings_line_space = 2131166720;
    public final static int text_settings_right_padding = 2131166721;
    public final static int text_settings_rl_spacing = 2131166722;
    /**
     * The text_size_ names run from 2131166723 to 2131166729 in ASCII order. text_size_10 and
     * text_size_100 come before text_size_12 because the name, not the number, sets the order.
     */
    public final static int text_size_1 = 2131166723;
    public final static int text_size_10 = 2131166724;
    public final static int text_size_100 = 2131166725;
    public final static int text_size_12 = 2131166726;
    public final static int text_size_14 = 2131166727;
    public final static int text_size_16 = 2131166728;
    public final static int text_size_18 = 2131166729;
    public final static int textsettingsview_marginleft = 2131166730;
    public final static int thumb_shelf_height = 2131166731;
    public final static int thumb_shelf_width = 2131166732;
    public final static int thumbnail_height = 2131166733;
    public final static int thumbnail_width = 2131166734;
    public final static int tip_height = 2131166735;
    public final static int tip_margin_bottom = 2131166736;
    public final static int title_area_height = 2131166737;
    public final static int title_area_margin_bottom = 2131166738;
    public final static int title_area_margin_top = 2131166739;
    public final static int title_padding_top = 2131166740;
    public final static int title_text_size = 2131166741;
    public final static int toc_arrow_shift_for_sideloaded = 2131166742;
    public final static int toc_arrow_shift_normal = 2131166743;
    public final static int toc_height_landscape = 2131166744;
    public final static int toc_height_portrait = 2131166745;
    public final static int toc_list_padding = 2131166746;
    public final static int toc_tab_height_in_split_screen_mode = 2131166747;
    public final static int toc_top_margin = 2131166748;
    public final static int toc_width_landscape = 2131166749;
    public final static int tool_tip_text = 2131166750;
    public final static int toolbar_height = 2131166751;
    public final static int tooltip_corner_radius = 2131166752;
    public final static int tooltip_horizontal_padding = 2131166753;
    public final static int tooltip_margin = 2131166754;
    public final static int tooltip_precise_anchor_extra_offset = 2131166755;
    public final static int tooltip_precise_anchor_threshold = 2131166756;
    public final static int tooltip_vertical_padding = 2131166757;
    public final static int tooltip_y_offset_non_touch = 2131166758;
    public final static int tooltip_y_offset_touch = 2131166759;
    public final static int top_bar_button_size = 2131166760;
    public final static int top_bar_height = 2131166761;
    public final static int top_bar_padding_horizontal = 2131166762;
    public final static int top_margin = 2131166763;
    public final static int top_space_height = 2131166764;
    public final static int top_space_height_dialog = 2131166765;
    public final static int top_space_height_settings = 2131166766;
    public final static int ts_horizontal_margin = 2131166767;
    public final static int ts_options_font_selector_text_size = 2131166768;
    public final static int ts_options_font_size_button_height = 2131166769;
    public final static int ts_options_font_spinner_height = 2131166770;
    public final static int ts_options_font_title_height = 2131166771;
    public final static int ts_options_item_box_margin = 2131166772;
    public final static int ts_options_tab_height = 2131166773;
    public final static int ts_options_tab_margin = 2131166774;
    public final static int ts_options_vertical_margin = 2131166775;
    public final static int ts_tip_bottom_margin = 2131166776;
    public final static int ts_tip_brightness_icon_padding = 2131166777;
    public final static int ts_tip_cancel_btn_width = 2131166778;
    public final static int ts_tip_height = 2131166779;
    public final static int ts_tip_left_padding = 2131166780;
    public final static int ts_vertical_margin = 2131166781;
    public final static int ts_vertical_margin_top = 2131166782;
    public final static int tutorial_bottom_bar_highlight_size = 2131166783;
    public final static int tutorial_bottom_padding = 2131166784;
    public final static int tutorial_button = 2131166785;
    /**
     * The tutorial_ names span 2131166783 to 2131166835. This one is a blank final at 2131166786,
     * between the literal tutorial_button (2131166785), whose name it extends, and
     * tutorial_button_font_size (2131166787).
     */
    public final static int tutorial_button_bottom_margin;
    public final static int tutorial_button_font_size = 2131166787;
    public final static int tutorial_button_left_and_right_margin = 2131166788;
    /**
     * Gets 2131166789 at class initialization. "top" sorts after "left", so it follows
     * tutorial_button_left_and_right_margin (2131166788).
     */
    public final static int tutorial_button_top_margin;
    public final static int tutorial_content_font_size = 2131166790;
    public final static int tutorial_content_line_extra_spacing = 2131166791;
    public final static int tutorial_content_text_top_margin = 2131166792;
    public final static int tutorial_dialog_horizontal_padding = 2131166793;
    public final static int tutorial_dialog_width = 2131166794;
    public final static int tutorial_dismiss_size = 2131166795;
    public final static int tutorial_got_it_text_size = 2131166796;
    public final static int tutorial_header_font_size = 2131166797;
    public final static int tutorial_header_line_extra_spacing = 2131166798;
    public final static int tutorial_header_line_height = 2131166799;
    public final static int tutorial_header_line_length = 2131166800;
    public final static int tutorial_header_line_letter_spacing = 2131166801;
    public final static int tutorial_header_text_top_margin = 2131166802;
    public final static int tutorial_image_height = 2131166803;
    public final static int tutorial_image_width = 2131166804;
    public final static int tutorial_indicator_height = 2131166805;
    public final static int tutorial_indicator_margin = 2131166806;
    public final static int tutorial_indicator_width = 2131166807;
    public final static int tutorial_inner_v_margin = 2131166808;
    public final static int tutorial_item_border_size = 2131166809;
    public final static int tutorial_label = 2131166810;
    public final static int tutorial_left_and_right_dialog_padding = 2131166811;
    public final static int tutorial_left_and_right_edge_padding = 2131166812;
    public final static int tutorial_line_space = 2131166813;
    public final static int tutorial_list_item_margin_bottom = 2131166814;
    public final static int tutorial_list_item_placeholder_height = 2131166815;
    public final static int tutorial_main_h_margin = 2131166816;
    /**
     * Gets 2131166817 from the static block, between tutorial_main_h_margin (2131166816) and
     * tutorial_max_content_width (2131166818).
     */
    public final static int tutorial_main_v_margin;
    public final static int tutorial_max_content_width = 2131166818;
    public final static int tutorial_padding = 2131166819;
    /**
     * Gets 2131166820 at class initialization. "page" sorts after "padding" because 'g' follows
     * 'd'.
     */
    public final static int tutorial_page_padding;
    public final static int tutorial_pager_height = 2131166821;
    public final static int tutorial_side_padding = 2131166822;
    public final static int tutorial_spacing_between_header_and_line = 2131166823;
    public final static int tutorial_start_margin_top_and_bottom = 2131166824;
    public final static int tutorial_sublabel = 2131166825;
    public final static int tutorial_sublabel_width = 2131166826;
    public final static int tutorial_tab_height = 2131166827;
    public final static int tutorial_tab_text_size = 2131166828;
    public final static int tutorial_text_size = 2131166829;
    public final static int tutorial_text_space = 2131166830;
    public final static int tutorial_text_width = 2131166831;
    public final static int tutorial_title_line_space = 2131166832;
    public final static int tutorial_top_bar_highlight_size = 2131166833;
    /**
     * Set in the static block to 2131166834, the last blank final among the tutorial_ names.
     * tutorial_top_tip_margin_bottom closes the run at 2131166835.
     */
    public final static int tutorial_top_tab_height;
    public final static int tutorial_top_tip_margin_bottom = 2131166835;
    public final static int upgrade_bullet_gap = 2131166836;
    public final static int upgrade_marginBottom = 2131166837;
    public final static int upgrade_marginTop = 2131166838;
    public final static int upgrade_padding = 2131166839;
    public final static int upgrade_padding_vertical = 2131166840;
    /**
     * Gets 2131166841 at class initialization. webViewMinimizedHeight, after it, starts with a
     * lowercase 'w', so it sorts after 'v' despite its camelCase.
     */
    public final static int voting_star_margin;
    public final static int webViewMinimizedHeight = 2131166842;
    public final static int webViewMinimizedWidth = 2131166843;
    public final static int welcome_margin_left = 2131166844;
    /**
     * Gets 2131166845 from the static block, between welcome_margin_left (2131166844) and
     * welcome_text_size (2131166846).
     */
    public final static int welcome_screen_top_padding;
    public final static int welcome_text_size = 2131166846;
    public final static int widget_body = 2131166847;
    /**
     * Gets 2131166848 at class initialization. widget_body, at 2131166847, comes first because 'b'
     * precedes 'i'.
     */
    public final static int widget_item_bitmap_width;
    public final static int widget_loading_margin_bottom = 2131166849;
    public final static int widget_margin_bottom = 2131166850;
    public final static int widget_margin_bottom_landscape = 2131166851;
    public final static int widget_margin_top = 2131166852;
    public final static int widget_margin_top_landscape = 2131166853;
    public final static int widget_see_all_library_margin = 2131166854;
    public final static int widget_title = 2131166855;
    public final static int widget_title_padding = 2131166856;
    public final static int width_of_showing_section_list = 2131166857;
    public final static int wishlist_sort_type_padding_after = 2131166858;
    public final static int wishlist_sort_type_padding_before = 2131166859;
    public final static int yet_another_status_bar_height = 2131166860;
    /**
     * The ynt_ names fill 2131166861 through 2131166877, with one blank final among them.
     */
    public final static int ynt_bottom_bar_divider_height = 2131166861;
    public final static int ynt_bottom_bar_height = 2131166862;
    public final static int ynt_gift_card_credit_score = 2131166863;
    public final static int ynt_gift_card_shop_now = 2131166864;
    public final static int ynt_link_text_size = 2131166865;
    public final static int ynt_recent_area_height = 2131166866;
    public final static int ynt_recent_items_bottom_margin = 2131166867;
    public final static int ynt_recent_items_top_margin = 2131166868;
    public final static int ynt_recent_left_padding = 2131166869;
    public final static int ynt_recent_no_item_padding = 2131166870;
    public final static int ynt_recent_right_padding = 2131166871;
    public final static int ynt_see_more_size = 2131166872;
    public final static int ynt_title_body_text_size = 2131166873;
    /**
     * Gets 2131166874 from the last assignment in the static block. It follows
     * ynt_title_body_text_size (2131166873) and precedes ynt_title_margin (2131166875), because
     * 'b' < 'l' < 'm'.
     */
    public final static int ynt_title_link_text_size;
    public final static int ynt_title_margin = 2131166875;
    public final static int ynt_title_text_size = 2131166876;
    public final static int ynt_web_area_height = 2131166877;
    public final static int your_nook_today_area_left_margin = 2131166878;
    public final static int your_nook_today_area_top_margin = 2131166879;
    public final static int zoom_bubble_horizontal_padding = 2131166880;
    public final static int zoom_bubble_text_size = 2131166881;
    public final static int zoom_view_button_horizontal_margin = 2131166882;
    public final static int zoom_view_button_parent_horizontal_padding = 2131166883;
    /**
     * Last field and highest id. 2131166884 is exactly 1700 above the first field's 2131165184,
     * across 1701 declared fields.
     */
    public final static int zoomview_tip_buuble_padding_top = 2131166884;

    // These ids are set at class initialization, so they are not compile-time constants.
    static {
        // The order of these statements does not change any result, because each one writes a
        // different field once and none reads another. They follow the declaration order of the
        // blank finals, rising from 2131165284 to 2131166874.
        active_shelf_item_width = 2131165284;
        active_shelf_slots = 2131165287;
        audiobook_point_padding = 2131165312;
        audiobook_subscription_result_image_with_logo_margin_top = 2131165313;
        barcode_scanner_bottom_space = 2131165316;
        barcode_scanner_size = 2131165319;
        bbv_default_cover_margin = 2131165331;
        bbv_grid_shop_cover_margin = 2131165333;
        bbv_pdp_related_cover_margin = 2131165334;
        bbv_widget_cover_margin = 2131165337;
        books_cover_glow_padding_left = 2131165358;
        books_cover_glow_padding_top = 2131165359;
        border_radius = 2131165360;
        buttons_extra_info_margin_top = 2131165375;
        content_item1_left_margin = 2131165401;
        content_item1_top_padding = 2131165402;
        content_item1_top_padding_land = 2131165403;
        content_item2_top_padding = 2131165404;
        content_item2_top_padding_land = 2131165405;
        content_item3_top_padding = 2131165406;
        content_item3_top_padding_land = 2131165407;
        content_item_top_padding = 2131165408;
        content_item_top_padding_in_content_item_1 = 2131165409;
        // The three dimen_ blank finals are assigned together here, 2131165531, 2131165546 and
        // 2131165556, matching their declarations further up.
        dimen_10dp = 2131165531;
        dimen_20dp = 2131165546;
        dimen_3dp = 2131165556;
        display_type_radius = 2131165575;
        expanded_editorial_reviews_min_height = 2131165597;
        expanded_overview_min_height = 2131165599;
        expanded_overview_more_min_height = 2131165600;
        filter_dropdown_max_height = 2131165609;
        filter_dropdown_padding_top = 2131165611;
        filter_dropdown_width = 2131165612;
        filter_dropdown_width_sort_shop = 2131165613;
        filter_header_height = 2131165614;
        filter_header_height_with_download_switch_view = 2131165615;
        filter_spinner_min_height = 2131165617;
        filter_text_size_mobile = 2131165620;
        filter_text_size_mobile_in_splits_screen_land = 2131165621;
        filter_text_size_mobile_in_splits_screen_land_search_filter = 2131165622;
        focus_margin = 2131165626;
        jump_to_customer_reviews_rating_star_size = 2131165693;
        legal_terms_margin = 2131165696;
        library_action_badge_margin = 2131165706;
        library_filter_text_size = 2131165710;
        library_grid_author_row_height = 2131165714;
        library_grid_cover_margin = 2131165717;
        library_grid_item_adjust_width = 2131165719;
        library_grid_item_larger_margin = 2131165720;
        library_grid_item_margin = 2131165721;
        library_grid_row_height = 2131165722;
        library_grid_shelf_row_height = 2131165727;
        library_list_cover_height_max = 2131165736;
        library_list_cover_height_min = 2131165737;
        library_list_cover_margin = 2131165738;
        library_list_item_margin = 2131165740;
        library_list_no_cover_height_max = 2131165745;
        library_list_no_cover_height_min = 2131165746;
        library_list_row_height = 2131165748;
        library_mosaic_cover_margin = 2131165758;
        library_placeholder_text_margin = 2131165760;
        library_primary_fragment_width = 2131165761;
        library_recent_item_margin = 2131165766;
        library_recycler_padding_left = 2131165767;
        library_recycler_padding_right = 2131165768;
        library_setting_popover_width = 2131165769;
        library_side_fragment_filter_text_size = 2131165770;
        library_side_item_min_width = 2131165771;
        list_grid_stroke_width = 2131165775;
        // Reading a compile-time constant of this class from elsewhere does not initialize the
        // class. The first read of any blank final, such as these, does, and that runs this whole
        // block once before the value is returned.
        manage_content_grid_item_adjust_width = 2131165939;
        manage_content_grid_item_adjust_width_no_label = 2131165940;
        manage_content_sub_header_title_height = 2131165941;
        mini_pdp_close_button_width = 2131166011;
        mini_pdp_padding = 2131166012;
        mixed_results_product_view_height = 2131166013;
        nook_actionbar_title_with_back_key = 2131166221;
        nook_v5_bottom_bar_height = 2131166244;
        oobe_register_create_legal_dialog_width = 2131166283;
        pd_buttons_margin_horizontal = 2131166304;
        pd_buttons_margin_vertical = 2131166305;
        pd_download_progress_height = 2131166308;
        pd_side_margin = 2131166312;
        pd_side_max_width = 2131166314;
        pd_single_button_width = 2131166316;
        pdp_action_bar_title_text_size = 2131166318;
        pdp_blurred_cover_height = 2131166319;
        pdp_blurred_cover_max_width = 2131166320;
        profile_body_margin_horizontal = 2131166386;
        profile_grid_margin_horizontal = 2131166388;
        profile_grid_margin_top_bottom = 2131166389;
        profile_header_margin_top = 2131166391;
        profile_title_divider_height = 2131166405;
        profile_widget_avatar_height = 2131166426;
        profile_widget_avatar_width = 2131166427;
        rating_star_margin = 2131166483;
        rating_star_size = 2131166485;
        screenshot_side_margin = 2131166517;
        screenshot_side_margin_large = 2131166518;
        screenshot_spacing = 2131166519;
        screenshot_spacing_large = 2131166520;
        search_filter_text_size = 2131166530;
        search_item_margin = 2131166532;
        search_list_padding_horizontal = 2131166533;
        search_text_size = 2131166540;
        settings_about_icon = 2131166575;
        settings_item_inset = 2131166578;
        // size_400dp and size_600dp are the only size_ fields set here. Every other size_ field
        // carries its literal in the declaration.
        size_400dp = 2131166626;
        size_600dp = 2131166631;
        social_login_top_padding = 2131166642;
        stroke_width = 2131166675;
        suggestion_group_height = 2131166682;
        suggestion_group_indicator_left = 2131166683;
        suggestion_group_indicator_right = 2131166684;
        suggestion_gutter_left = 2131166688;
        suggestion_see_recently_height = 2131166692;
        suggestion_view_height = 2131166698;
        suggestion_view_two_line_height = 2131166699;
        tutorial_button_bottom_margin = 2131166786;
        tutorial_button_top_margin = 2131166789;
        tutorial_main_v_margin = 2131166817;
        tutorial_page_padding = 2131166820;
        tutorial_top_tab_height = 2131166834;
        voting_star_margin = 2131166841;
        welcome_screen_top_padding = 2131166845;
        widget_item_bitmap_width = 2131166848;
        // Last assignment and highest blank-final id. Any blank final declared above but missing
        // here would stop this class from compiling, because a static final field must be
        // definitely assigned by the end of the static initializers.
        ynt_title_link_text_size = 2131166874;
    }
}
