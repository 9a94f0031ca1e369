/*
 * Color resource ids kept as static final int constants; Java inlines such values into the classes
 * that use them, so callers must be rebuilt if an id changes.
 */
package com.lorvoro.bnaudiobooksdk;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ColorRes {
    public static final int black = 0x7f06000a;
    /**
     * Default chapters have four colors (background, duration, marker, text), and not-downloaded
     * chapters have the same four below.
     */
    public static final int default_chapter_background_color = 0x7f060032;
    public static final int default_chapter_duration_color = 0x7f060033;
    public static final int default_chapter_marker_color = 0x7f060034;
    public static final int default_chapter_text_color = 0x7f060035;
    public static final int downloaded_in_part_progress_color = 0x7f06003b;
    public static final int downloaded_in_part_text_color = 0x7f06003c;
    public static final int listening_progress_color = 0x7f060042;
    public static final int mid_grey = 0x7f060046;
    public static final int not_downloaded_chapter_background_color = 0x7f060055;
    public static final int not_downloaded_chapter_duration_color = 0x7f060056;
    public static final int not_downloaded_chapter_marker_color = 0x7f060057;
    public static final int not_downloaded_chapter_text_color = 0x7f060058;
    /**
     * Playing chapters override only the marker and text colors.
     */
    public static final int playing_chapter_marker_color = 0x7f060061;
    public static final int playing_chapter_text_color = 0x7f060062;
    public static final int status_bar_color = 0x7f06007d;
    public static final int waikawa_grey = 0x7f060090;
    /**
     * This is the same id as ColorResources.white, so both constants name one resource.
     */
    public static final int white = 0x7f060091;
}
