/*
 * Holds named integer identifiers for drawable resources as public static constants, which other
 * classes read directly. One group is written in decimal and the other in hexadecimal; the
 * notation does not change the int values or how callers use them. Only
 * ic_notification_transparent is assigned in the static block, so it alone is not a compile-time
 * constant.
 */
package com.lorvoro.bnaudiobooksdk;

public abstract class DrawableResources {
    public static final int bn_ic_launcher_audiobooks = 2131623936;
    public static final int bn_ic_launcher_nook = 2131623940;
    public static final int bn_ic_launcher_shop = 2131623945;
    public static final int bnereader_icon = 2131623946;
    public static final int bnereader_lenovo_icon = 2131623947;
    public static final int ic_notification = 2131623948;
    /**
     * This is a blank final, so the static block must assign it exactly once.
     */
    public static final int ic_notification_transparent;

    // Drawables that the audiobook player reads through this class.
    public static final int bn_audio_default_cover = 0x7f080016;
    public static final int ic_baseline_bookmark = 0x7f08008a;
    public static final int ic_baseline_bookmark_clicked = 0x7f08008b;
    public static final int ic_baseline_forward_30 = 0x7f08008c;
    public static final int ic_baseline_replay_30 = 0x7f08008d;
    public static final int ic_bookmark_add = 0x7f08008e;
    public static final int ic_contents_download = 0x7f0800a7;
    public static final int ic_part_overflow = 0x7f0800ad;
    public static final int ic_pause = 0x7f0800ae;
    public static final int ic_play = 0x7f0800af;
    public static final int ic_replay = 0x7f0800b9;
    public static final int ic_speed_05x = 0x7f0800bc;
    public static final int ic_speed_15x = 0x7f0800bd;
    public static final int ic_speed_1x = 0x7f0800be;
    public static final int ic_speed_25x = 0x7f0800bf;
    public static final int ic_speed_2x = 0x7f0800c0;
    public static final int ic_speed_3x = 0x7f0800c1;
    public static final int ic_thumb_seekbar = 0x7f0800c2;
    public static final int ic_volume_active = 0x7f0800c3;
    public static final int ic_volume_high = 0x7f0800c4;
    public static final int ic_volume_low = 0x7f0800c5;
    public static final int ic_volume_mid = 0x7f0800c6;
    public static final int ic_volume_mute = 0x7f0800c7;
    public static final int seekbar_thumb_drawable = 0x7f08010f;

    static {
        // Runs once when the class initializes, before any other class can read
        // ic_notification_transparent.
        ic_notification_transparent = 2131623949;
    }
}
