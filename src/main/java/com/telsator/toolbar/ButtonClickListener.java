/*
 * Handles clicks on top-bar buttons. It reads the ButtonTag stored on the clicked view, ignores
 * tab buttons and passes an action button's ToolbarAction to the owner's action listener, if one
 * is set.
 */
package com.telsator.toolbar;

import android.view.View;

/**
 * Redirects click on individual action button to global action handler
 */
final class ButtonClickListener implements View.OnClickListener
{
    private FroyoToolbar owner;

    ButtonClickListener(FroyoToolbar ref)
    {
        owner = ref;
    }

    @Override
    public final void onClick(View v)
    {
        ButtonTag button = (ButtonTag) v.getTag();

        if (button.getKind() != ButtonKind.TAB)
        {
            ActionListener listener = owner.actionListener;

            if (listener != null)
            {
                listener.onAction(button.getAction());
            }
        }
    }
}
