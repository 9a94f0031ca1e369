package com.lorvoro.bnaudiobooksdk;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ColorResources {
    public static final int preset_text_color = 0x7f060064;
    public static final int white = 0x7f060091;
}
