package com.lorvoro.bnaudiobooksdk;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableRes {
    public static final int ic_thumb_seekbar = 0x7f0800c2;
    public static final int tutorial_indicator_bg_default = 0x7f080128;
    public static final int tutorial_indicator_bg_selected = 0x7f080129;
}
