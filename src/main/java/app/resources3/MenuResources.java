/*
 * Holds resource identifiers as int constants, all sharing the 0x7f0d upper half and rising in
 * declaration order. Values set in the static block are read at run time, while the inline ones
 * are compile-time constants.
 */
package app.resources3;

public abstract class MenuResources {
    public static final int actions_menu;
    public static final int inbox_actions_menu = 0x7f0d0005;
    /**
     * Despite its short name, main still follows the ordering: 0x7f0d000a sits between
     * inbox_actions_menu at 0x7f0d0005 and newspaper_actions at 0x7f0d000e.
     */
    public static final int main= 0x7f0d000a;
    public static final int newspaper_actions;
    public static final int quote_of_the_day_share_edit_menu = 0x7f0d0011;
    public static final int quote_of_the_day_share_menu = 0x7f0d0012;
    public static final int reader_activity_actions;
    public static final int reader_activity_drp_actions;
    public static final int reader_activity_pdf_actions;
    public static final int reader_lookup_actions;
    public static final int reader_lookup_full_actions = 0x7f0d0017;
    public static final int reader_note_actions;
    public static final int selection = 0x7f0d001c;
    public static final int web_view = 0x7f0d001f;

    static {
        actions_menu = 0x7f0d0000;
        newspaper_actions = 0x7f0d000e;
        reader_activity_actions = 0x7f0d0013;
        reader_activity_drp_actions = 0x7f0d0014;
        reader_activity_pdf_actions = 0x7f0d0015;
        reader_lookup_actions = 0x7f0d0016;
        reader_note_actions = 0x7f0d0018;
    }
}
