/*
 * Holds resource identifiers as int constants with the 0x7f14 upper half, rising in declaration
 * order. ade_accounts_settings and epub_settings are blank finals set in the static block, so they
 * are not compile-time constants.
 */
package app.resources3;

public abstract class StyleResources {
    public static final int ade_accounts_settings;
    public static final int epub_settings;
    public static final int image_share_filepaths = 0x7f14000d;
    public static final int standalone_badge = 0x7f140017;
    public static final int standalone_badge_gravity_bottom_end = 0x7f140018;
    public static final int standalone_badge_gravity_bottom_start = 0x7f140019;
    public static final int standalone_badge_gravity_top_start = 0x7f14001a;
    public static final int standalone_badge_offset = 0x7f14001b;

    static {
        ade_accounts_settings = 0x7f140002;
        epub_settings = 0x7f14000a;
    }
}
