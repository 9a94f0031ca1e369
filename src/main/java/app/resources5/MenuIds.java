/*
 * Named int identifiers for menus, held as compile-time constants in ascending order of value.
 */
package app.resources5;

public abstract class MenuIds {
    public static final int inbox_actions_menu = 2131558405;
    public static final int quote_of_the_day_share_edit_menu = 2131558417;
    public static final int quote_of_the_day_share_menu = 2131558418;
    public static final int selection = 2131558428;
}
