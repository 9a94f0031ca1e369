/*
 * Names int identifier constants for menus so callers can refer to them by name; there is no logic
 * or state. The values are compile-time constants, so a class that reads them keeps the literal
 * until it is recompiled, and the values ascend with gaps rather than forming a contiguous range.
 */
package app.reader2;

public abstract class Menus {
    public static final int actions_menu = 2131558400;
    public static final int epub3_activity_menu = 2131558403;
    public static final int inbox_actions_menu = 2131558405;
    public static final int main = 2131558410;
    public static final int quote_of_the_day_share_edit_menu = 2131558417;
    public static final int quote_of_the_day_share_menu = 2131558418;
    public static final int reader_activity_actions = 2131558419;
    public static final int reader_activity_drp_actions = 2131558420;
    public static final int reader_activity_pdf_actions = 2131558421;
    public static final int reader_lookup_actions = 2131558422;
    public static final int reader_lookup_full_actions = 2131558423;
    public static final int reader_note_actions = 2131558424;
    public static final int selection = 2131558428;
    public static final int web_view = 2131558431;
}
