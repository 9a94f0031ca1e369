package com.lorvoro.bnaudiobooksdk;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutRes {
    public static final int download_notification_big = 0x7f0c0062;
    public static final int download_notification_small = 0x7f0c0063;
    public static final int playback_notification_big = 0x7f0c00dc;
    public static final int playback_notification_collapsed = 0x7f0c00dd;
    public static final int playback_notification_small = 0x7f0c00de;
}
