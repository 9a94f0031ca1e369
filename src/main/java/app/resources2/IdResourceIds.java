/*
 * Holds int constants named after menus and views. They are public static final and in rising
 * numeric order. The class is abstract and has no methods.
 */
package app.resources2;

public abstract class IdResourceIds {
    public static final int actions_menu = 2131558400;
    public static final int inbox_actions_menu = 2131558405;
    public static final int main = 2131558410;
    public static final int quote_of_the_day_share_edit_menu = 2131558417;
    public static final int quote_of_the_day_share_menu = 2131558418;
    public static final int reader_activity_actions = 2131558419;
    public static final int reader_activity_drp_actions = 2131558420;
    public static final int reader_activity_pdf_actions = 2131558421;
    public static final int reader_lookup_actions = 2131558422;
    /**
     * This is the only field filled in by the static block. It is not a compile-time constant, so
     * other classes read it from this class at run time instead of inlining it.
     */
    public static final int reader_lookup_full_actions;
    public static final int reader_note_actions = 2131558424;
    public static final int selection = 2131558428;
    public static final int web_view = 2131558431;

    static {
        reader_lookup_full_actions = 2131558423;
    }
}
