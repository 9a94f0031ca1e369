/*
 * Names fixed int values in a holder class with only static fields, each value beginning 0x7f11
 * and rising in declaration order. All but page_numbers are constant variables copied into callers
 * at compile time; page_numbers is set in the static block and read at run time.
 */
package app.display;

public abstract class Strings {
  /**
   * The abc_* entries run one by one from 0x7f110009 to 0x7f110023; after them values jump to
   * 0x7f1102f4.
   */
  public static final int abc_action_bar_home_description = 0x7f110009;
  public static final int abc_action_bar_up_description = 0x7f11000a;
  public static final int abc_action_menu_overflow_description = 0x7f11000b;
  public static final int abc_action_mode_done = 0x7f11000c;
  public static final int abc_activity_chooser_view_see_all = 0x7f11000d;
  public static final int abc_activitychooserview_choose_application = 0x7f11000e;
  public static final int abc_capital_off = 0x7f11000f;
  public static final int abc_capital_on = 0x7f110010;
  public static final int abc_menu_alt_shortcut_label = 0x7f110011;
  public static final int abc_menu_ctrl_shortcut_label = 0x7f110012;
  public static final int abc_menu_delete_shortcut_label = 0x7f110013;
  public static final int abc_menu_enter_shortcut_label = 0x7f110014;
  public static final int abc_menu_function_shortcut_label = 0x7f110015;
  public static final int abc_menu_meta_shortcut_label = 0x7f110016;
  public static final int abc_menu_shift_shortcut_label = 0x7f110017;
  public static final int abc_menu_space_shortcut_label = 0x7f110018;
  public static final int abc_menu_sym_shortcut_label = 0x7f110019;
  public static final int abc_prepend_shortcut_label = 0x7f11001a;
  public static final int abc_search_hint = 0x7f11001b;
  public static final int abc_searchview_description_clear = 0x7f11001c;
  public static final int abc_searchview_description_query = 0x7f11001d;
  public static final int abc_searchview_description_search = 0x7f11001e;
  public static final int abc_searchview_description_submit = 0x7f11001f;
  public static final int abc_searchview_description_voice = 0x7f110020;
  public static final int abc_shareactionprovider_share_with = 0x7f110021;
  public static final int abc_shareactionprovider_share_with_application = 0x7f110022;
  public static final int abc_toolbar_collapse_description = 0x7f110023;
  public static final int content_descriptor_page_up_down = 0x7f1102f4;
  public static final int copy = 0x7f1102f8;
  public static final int default_page_numbers = 0x7f110343;
  public static final int expand_button_title = 0x7f1104e0;
  public static final int msg_nook_pending_ota = 0x7f11074f;
  public static final int not_set = 0x7f1107c6;
  public static final int ota_available_message = 0x7f1107f5;
  /**
   * Blank final, so not a constant expression and unusable as a switch case label; distinct from
   * default_page_numbers (0x7f110343) and from Ids.pageNumbers, which holds a different value.
   */
  public static final int page_numbers;
  public static final int preference_copied = 0x7f1108ca;
  public static final int search_menu_title = 0x7f1109e8;
  public static final int status_bar_notification_info_overflow = 0x7f110af5;
  public static final int summary_collapsed_preference_list = 0x7f110b18;
  public static final int tip_to_adjust_glowlight = 0x7f110b6a;
  public static final int title_nook_pending_ota = 0x7f110b88;
  /**
   * v7_preference_off and v7_preference_on are consecutive, 0x7f110be5 and 0x7f110be6, the last
   * and largest values in the class.
   */
  public static final int v7_preference_off = 0x7f110be5;
  public static final int v7_preference_on = 0x7f110be6;

  static {
    // Assigns 0x7f110806, placing page_numbers between ota_available_message at 0x7f1107f5 and
    // preference_copied at 0x7f1108ca; it runs once when the class initializes.
    page_numbers = 0x7f110806;
  }

  /**
   * Empty; the class is abstract and all its members are static.
   */
  public Strings() {}
}
