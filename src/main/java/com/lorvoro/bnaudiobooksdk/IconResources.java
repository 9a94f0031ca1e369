package com.lorvoro.bnaudiobooksdk;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class IconResources {
    public static final int ic_notification_transparent = 0x7f0800ab;
}
