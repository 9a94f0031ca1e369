package com.lorvoro.bnaudiobooksdk;

/** Ids of the integer resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DimenResources2 {
    public static final int number_of_bookmark_contents_holder = 0x7f0a007d;
    public static final int number_of_items_contents_holder = 0x7f0a007e;
}
