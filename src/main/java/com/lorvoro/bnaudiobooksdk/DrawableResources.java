package com.lorvoro.bnaudiobooksdk;

/**
 * Drawable resource identifiers. ic_notification_transparent is set at class initialisation, so it
 * is not a compile-time constant.
 */
public abstract class DrawableResources {
    public static final int bn_ic_launcher_audiobooks = 2131623936;
    public static final int bn_ic_launcher_nook = 2131623940;
    public static final int bn_ic_launcher_shop = 2131623945;
    public static final int bnereader_icon = 2131623946;
    public static final int bnereader_lenovo_icon = 2131623947;
    public static final int ic_notification = 2131623948;
    public static final int ic_notification_transparent;

    static {
        ic_notification_transparent = 2131623949;
    }
}
