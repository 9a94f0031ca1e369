/*
 * Commands that toolbar buttons fire. ActionBarToolbar uses each ordinal as a menu item id, so the
 * order matters.
 */
package com.telsator.toolbar;

public enum ToolbarAction
{
    COVER,
    TOC,
    HELP,
    FLIPVIEW,
    MYACCOUNT,
    BACK,
    FORWARD,
    LOGIN,
    SHARE,
    SHARE_CLIPPING_CANCEL,
    SHARE_CLIPPING_DONE,
    AUDIO_CONTROL,
    BOOKMARKS
}
