/*
 * Id resource constants for the contents screen's tabs, lists, empty state and note editor; they
 * are static final, so their values are inlined into callers.
 */
package com.lorvoro.bnaudiobooksdk;

/** Ids of the id resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ViewIds {
    public static final int btn_chevron = 0x7f090165;
    public static final int et_bookmark_note = 0x7f090342;
    public static final int layout_add_note = 0x7f0904f0;
    /**
     * There are three recycler lists: bookmarks, chapters and download-in-parts parts.
     */
    public static final int rv_bookmarks = 0x7f090785;
    public static final int rv_chapters = 0x7f090786;
    public static final int rv_download_in_parts = 0x7f090787;
    public static final int tab_layout = 0x7f090899;
    public static final int tab_layout_container = 0x7f09089b;
    public static final int tv_cancel = 0x7f090950;
    public static final int tv_done = 0x7f090957;
    /**
     * These are container views for the empty bookmarks state and for each list.
     */
    public static final int view_bookmarks_empty_state_container = 0x7f09098b;
    public static final int view_bookmarks_list = 0x7f09098c;
    public static final int view_chapters_list = 0x7f09098d;
    public static final int view_parts_list = 0x7f090997;
}
