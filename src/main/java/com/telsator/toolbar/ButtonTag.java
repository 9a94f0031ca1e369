/*
 * Model attached to toolbar buttons as view tags. The public constructor used fixes each tag as
 * either an action or a tab; the tag also holds layout and view ids and a press state.
 */
package com.telsator.toolbar;

/**
 * Act as tags on buttons to locate the view based on the model
 */
public final class ButtonTag
{
    private ButtonKind kind;
    int viewId;
    int layoutId;
    private int state;
    private ToolbarAction action;
    private TabType tab;

    private ButtonTag(int layoutId_, int viewId_)
    {
        layoutId = layoutId_;
        viewId = viewId_;
        // -1 means not pressed. markPressed sets 256, the value FroyoToolbar.markAllPressed passes
        // when resetting pressed buttons.
        state = -1;
    }

    public final ButtonKind getKind()
    {
        return kind;
    }

    public final TabType getTab()
    {
        return tab;
    }

    public final ToolbarAction getAction()
    {
        return action;
    }

    public final int getState()
    {
        return state;
    }

    public ButtonTag(ToolbarAction act, int layoutId_, int viewId_)
    {
        this(layoutId_, viewId_);

        action = act;
        // Only the action is set, so getTab returns null for this kind.
        kind = ButtonKind.ACTION;
    }

    public ButtonTag(TabType tt, int layoutId_, int viewId_)
    {
        this(layoutId_, viewId_);

        tab = tt;
        kind = ButtonKind.TAB;
    }

    public final void markPressed()
    {
        state = 256;
    }

    @Override
    public final String toString()
    {
        String result;

        if (kind == ButtonKind.TAB)
        {
            result = "Tab: id = " + tab;
        }
        else
        {
            result = "Action: id = " + action;
        }

        return result;
    }
}
