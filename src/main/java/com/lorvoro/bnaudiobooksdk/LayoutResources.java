package com.lorvoro.bnaudiobooksdk;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutResources {
    public static final int player_speed_presets_adapter_layout = 0x7f0c00e3;
}
