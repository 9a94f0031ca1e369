/*
 * Holds integer identifiers for menu resources. more_menu alone is assigned in the static block,
 * so it is not a compile-time constant.
 */
package com.lorvoro.bnaudiobooksdk;

public abstract class MenuResources {
    public static final int inbox_actions_menu = 2131558405;
    public static final int more_menu;
    public static final int quote_of_the_day_share_edit_menu = 2131558417;
    public static final int quote_of_the_day_share_menu = 2131558418;
    public static final int selection = 2131558428;

    static {
        more_menu = 2131558413;
    }
}
