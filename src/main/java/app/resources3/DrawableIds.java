/*
 * Holds one compile-time int constant per drawable resource. Each value is a resource id to
 * resolve through the app's Resources, not a drawable itself. The compiler copies constant values
 * into callers, so a changed number takes effect only in callers that are recompiled.
 */
package app.resources3;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableIds {
    public static final int article_button = 0x7f080003;
    public static final int audio_poster = 0x7f080005;
    public static final int bn_ic_bookmark_pressed = 0x7f080037;
    public static final int bn_ic_dialog_note_add = 0x7f080038;
    public static final int bn_ic_note_indicator_normal = 0x7f08003a;
    public static final int bn_round_rect_dotted_border = 0x7f080052;
    public static final int bn_scrubber_progress_dark = 0x7f080053;
    public static final int bn_scrubber_progress_rtl_dark = 0x7f080054;
    /**
     * The eight bubble ids run without a gap in name order, from 0x7f080059 for bottom_left to
     * 0x7f080060 for top_right.
     */
    public static final int bubble_bottom_left = 0x7f080059;
    public static final int bubble_bottom_right = 0x7f08005a;
    public static final int bubble_middle_down = 0x7f08005b;
    public static final int bubble_middle_left = 0x7f08005c;
    public static final int bubble_middle_right = 0x7f08005d;
    public static final int bubble_middle_top = 0x7f08005e;
    public static final int bubble_top_left = 0x7f08005f;
    public static final int bubble_top_right = 0x7f080060;
    /**
     * cnp_listitem_bkg_color in app.resources2.DrawableRes has the same name and number. Both
     * constants name one drawable, so a change must be made in both places.
     */
    public static final int cnp_listitem_bkg_color = 0x7f080063;
    public static final int cnp_nav_listitem_bkg = 0x7f080064;
    public static final int dialog_full_holo_light = 0x7f08006b;
    public static final int find_button_search_text_close = 0x7f08007e;
    public static final int hotspot_animation = 0x7f080087;
    public static final int ic_media_ringer_off_p = 0x7f0800aa;
    public static final int ic_page_triangle = 0x7f0800ac;
    public static final int m_fullsize_nav = 0x7f0800cf;
    public static final int m_pause = 0x7f0800d0;
    public static final int m_play = 0x7f0800d1;
    public static final int media_player_bar = 0x7f0800d3;
    public static final int note_icon_nav = 0x7f0800da;
    public static final int popup_bkg_drawable = 0x7f0800fa;
    public static final int reader_frwk_contbox_fixpt_dwn = 0x7f0800fd;
    public static final int reader_frwk_contbox_fixpt_up = 0x7f0800fe;
    public static final int reader_text_select_handle_left = 0x7f080103;
    public static final int reader_text_select_handle_right = 0x7f080104;
    public static final int spread_left = 0x7f08011a;
    public static final int spread_right = 0x7f08011b;
    /**
     * transparent here is a drawable id. ColorRes.transparent in app.resources4 is a colour id
     * with another number, and neither can stand in for the other.
     */
    public static final int transparent = 0x7f080127;
    public static final int video_poster = 0x7f08012c;
}
