/*
 * Handles clicks on tab-bar buttons. A tab click, while the owner has a result listener, deselects
 * the tab at the owner's stored selectedTab index, selects the clicked tab and stores its index;
 * the listener is only checked, not called. An action click goes to the owner's action listener,
 * as in ButtonClickListener.
 */
package com.telsator.toolbar;

import android.view.View;

/**
 * Redirects click on individual button in tab bar to global tab handler
 */
final class TabClickListener implements View.OnClickListener
{
    private FroyoToolbar owner;

    TabClickListener(FroyoToolbar ref)
    {
        owner = ref;
    }

    @Override
    public final void onClick(View v)
    {
        ButtonTag button = (ButtonTag) v.getTag();
        ButtonKind kind = button.getKind();
        TabType active;

        FroyoToolbar tabBar = owner;

        if (kind == ButtonKind.TAB)
        {
            active = button.getTab();

            if (tabBar.listener != null)
            {
                TabType oldActive = null;
                int oldIndex = tabBar.selectedTab;

                // -1 means no tab is selected yet, so the first tab click only selects.
                if (oldIndex != -1)
                {
                    oldActive = tabBar.tabBarButtons.getTab(tabBar.selectedTab);
                }

                if (null != oldActive)
                {
                    tabBar.tabBarButtons.setTabSelected(oldActive, false);
                }

                tabBar.tabBarButtons.setTabSelected(active, true);

                int newIndex = tabBar.tabBarButtons.indexOfTab(active);
                // An index of -1 leaves the previous index stored.
                if (newIndex != -1)
                {
                    tabBar.selectedTab = newIndex;
                }
            }
        }
        else
        {
            FroyoToolbar parent = this.owner;
            ActionListener listener = parent.actionListener;

            if (listener != null)
            {
                listener.onAction(button.getAction());
            }
        }
    }
}
