/*
 * Tabs a toolbar button can select; ButtonTag stores them, and both toolbars map them from toolbar
 * settings.
 */
package com.telsator.toolbar;

public enum TabType
{
    STORE,
    LIBRARY,
    READER,
    NEWSFEED,
    CUSTOM
}
