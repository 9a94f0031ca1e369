/*
 * Layout resource ids kept as static final int constants, inlined into the code that uses them, so
 * a changed id needs those callers rebuilt.
 */
package com.lorvoro.bnaudiobooksdk;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutRes2 {
    /**
     * Bookmark rows use one of two layouts, depending on whether the bookmark has a note.
     */
    public static final int bookmark_item_note = 0x7f0c0029;
    public static final int bookmark_item_noteless = 0x7f0c002a;
    public static final int chapter_item = 0x7f0c0034;
    public static final int collapsed_player_layout = 0x7f0c0042;
    public static final int contents_page_footer = 0x7f0c0047;
    public static final int dialog_close_player = 0x7f0c0058;
    public static final int fragment_contents = 0x7f0c007f;
    public static final int fragment_player = 0x7f0c0080;
    public static final int layout_bookmark_add_note_button = 0x7f0c00a1;
    public static final int player_activity_layout = 0x7f0c00df;
    public static final int player_sleep_layout = 0x7f0c00e0;
    public static final int player_speed_layout = 0x7f0c00e1;
    /**
     * Id 0x7f0c00e3, between this and player_ui_layout, belongs to
     * LayoutResources.player_speed_presets_adapter_layout.
     */
    public static final int player_speed_listitem = 0x7f0c00e2;
    public static final int player_ui_layout = 0x7f0c00e4;
    public static final int player_volume_layout = 0x7f0c00e5;
    /**
     * The tutorial dialog hosts one of four page layouts: bookmark, contents, sleep or speed.
     */
    public static final int tutorial_dialog = 0x7f0c019c;
    public static final int tutorial_layout_bookmark = 0x7f0c019d;
    public static final int tutorial_layout_contents = 0x7f0c019e;
    public static final int tutorial_layout_sleep = 0x7f0c019f;
    public static final int tutorial_layout_speed = 0x7f0c01a0;
    public static final int view_content_holder = 0x7f0c01aa;
    public static final int view_dl_in_parts_part = 0x7f0c01ab;
}
