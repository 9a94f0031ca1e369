/*
 * Holds one compile-time int layout id per constant, for inflating views by a fixed id. Its simple
 * name matches app.resources2.LayoutRes2, so code that uses both must import one and qualify the
 * other.
 */
package app.resources3;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutRes2 {
    public static final int add_note_dialog_layout = 0x7f0c0012;
    public static final int ade_account_preference = 0x7f0c0013;
    public static final int ade_activation_layout = 0x7f0c0014;
    public static final int ade_fulfillment_layout = 0x7f0c0015;
    public static final int article_view = 0x7f0c0017;
    public static final int bn_simple_list_item_activated_1 = 0x7f0c0028;
    public static final int bottom_bar_content_layout = 0x7f0c002d;
    public static final int content_viewer_popup = 0x7f0c0046;
    /**
     * curlview at 0x7f0c004e comes right after curl_view_pager at 0x7f0c004d in
     * app.reader2.LayoutIds. Layout ids across these classes never repeat a number.
     */
    public static final int curlview = 0x7f0c004e;
    public static final int find_result_layout = 0x7f0c0079;
    public static final int find_result_listitem = 0x7f0c007a;
    public static final int highlight_menu_layout = 0x7f0c0088;
    public static final int highlight_menu_layout_multi_window = 0x7f0c0089;
    public static final int hotspot = 0x7f0c008f;
    public static final int lookup_history_activity = 0x7f0c00be;
    public static final int media_control_view = 0x7f0c00c3;
    public static final int mini_lookup_view = 0x7f0c00c7;
    public static final int movie_view = 0x7f0c00cd;
    public static final int note_activity_layout = 0x7f0c00d0;
    public static final int page_turn_preference_layout = 0x7f0c00da;
    public static final int product_view = 0x7f0c0104;
    public static final int reader_container = 0x7f0c012e;
    public static final int reader_fs_image_view = 0x7f0c012f;
    public static final int reader_newvideo_view = 0x7f0c0130;
    /**
     * This id follows the three reader_oobe ids in app.resources2.LayoutRes2, 0x7f0c0131 to
     * 0x7f0c0133, and is a separate layout from each of them.
     */
    public static final int reader_oobe_view = 0x7f0c0134;
    public static final int readerlayout = 0x7f0c0135;
    public static final int readerlayoutpdf = 0x7f0c0136;
    public static final int readerogl2curllayout = 0x7f0c0137;
    public static final int scrubber = 0x7f0c0151;
    public static final int search_bar = 0x7f0c0152;
    public static final int section_aciton_bar = 0x7f0c0156;
    public static final int section_list = 0x7f0c015c;
    public static final int section_overview_1 = 0x7f0c015d;
    public static final int section_overview_for_landscape_samsung_multi_window = 0x7f0c015e;
    public static final int section_overview_for_portrait_samsung_multi_window = 0x7f0c015f;
    public static final int select_article = 0x7f0c0161;
    public static final int select_article_list_item = 0x7f0c0162;
    public static final int spread_view = 0x7f0c0179;
    public static final int text_highlight_handle_view = 0x7f0c018b;
    /**
     * text_settings at 0x7f0c018c sits just below textsettings_justification at 0x7f0c018d in
     * app.resources2.LayoutRes2. The two names differ only by an underscore and are separate
     * layouts, so a near-miss name picks the wrong one.
     */
    public static final int text_settings = 0x7f0c018c;
}
