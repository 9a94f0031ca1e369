package com.lorvoro.bnaudiobooksdk;

/** Ids of the attr resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class AttrRes {
    public static final int seekBarStyle = 0x7f040011;
}
