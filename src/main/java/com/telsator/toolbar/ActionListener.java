package com.telsator.toolbar;

/**
 * GUI-level action trigger.
 */
public interface ActionListener {
    /**
     * The value is returned as the menu item click result in ActionBarToolbar.
     */
    boolean onAction(ToolbarAction action);
}
