package com.lorvoro.bnaudiobooksdk;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableIds {
    public static final int blue_rounded_corners_less_radius = 0x7f080012;
    public static final int non_select_rounded_corners_less_radius = 0x7f0800d6;
}
