/*
 * Tells a ButtonTag whether it selects a tab or fires an action.
 */
package com.telsator.toolbar;

public enum ButtonKind
{
    TAB,
    ACTION
}
