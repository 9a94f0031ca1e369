/*
 * Adapts the platform action bar to the common toolbar contract. Visibility calls show or hide the
 * bar, switch the low-profile system UI flag and tell the repository's event notifier. Toolbar
 * actions become menu items whose ids are ToolbarAction ordinals. Content views go into a frame
 * inflated from the toolbar layout and sit below the bar. The menu passed to setMenu is shared
 * state: isAvailable, setActionEnabled, markAllPressed and addMenuItem all depend on it, and reset
 * drops it. Tab types are read from settings at construction and kept in a list.
 */
package com.telsator.toolbar;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.executor.ResultCallback;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.repositories.RepositoryHub;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation that delegates to the native Action Bar
 */
public final class ActionBarToolbar extends ToolbarBase implements ActionBar.TabListener, MenuItem.OnMenuItemClickListener
{
    /**
     * getView and getContentView both return this frame, and addView places every child in it.
     */
    private FrameLayout container;
    private ActionBar actionBar;
    private Menu menu = null;
    /**
     * Tab types in the order the TOOLBAR_ITEMS setting lists them, filled once by loadTabs.
     */
    private ArrayList<TabType> tabs;
    /**
     * SHOW_SYSTEM_UI is read once at construction, so later changes to the setting do not reach
     * this instance.
     */
    private boolean showSystemUi;

    public ActionBarToolbar(ActionBar outerActionBar, RepositoryHub repository, Context activity)
    {
        super(repository, activity);
        new HashMap<>();

        tabs = new ArrayList<TabType>();
        actionBar = outerActionBar;
        container = (FrameLayout) View.inflate(activity, R.layout.toolbar_frame, null);

        repository.getSettings();

        showSystemUi = DMSettingsLoader.getBoolean(SettingKeys.SHOW_SYSTEM_UI);

        loadTabs();
    }

    /**
     * Maps "Magazine" to READER, "Feed" to NEWSFEED and "Custom Button" to CUSTOM. Matching is
     * exact and case-sensitive. Any other entry only logs a debug line, and a repeated entry adds
     * its type twice.
     */
    private void loadTabs()
    {
        repository.getSettings();

        for (String tag : DMSettingsLoader.getStringList(SettingKeys.TOOLBAR_ITEMS))
        {
            tag.equals("Buy");
            tag.equals("Library");

            if (tag.equals("Magazine"))
            {
                tabs.add(TabType.READER);
            }
            else if (tag.equals("Feed"))
            {
                tabs.add(TabType.NEWSFEED);
            }
            else if (tag.equals("Custom Button"))
            {
                tabs.add(TabType.CUSTOM);
            }
            else
            {
                FlipViewer.logDebug("ToolBarHoneycomb", "Unsupported tab: " + tag);
            }
        }
    }

    @Override
    public final void reset()
    {
        // Without a menu, isAvailable is false and setActionEnabled and markAllPressed do nothing
        // until setMenu is called again.
        menu = null;
    }

    @Override
    public final void markAllPressed()
    {
        if (menu != null)
        {
            // addMenuItem puts every item in group 256, so this removes all toolbar items at once.
            menu.removeGroup(256);
        }
    }

    @Override
    public final void show()
    {
        // The guard keeps a repeated show from reapplying system UI flags or sending a second
        // toggle notification.
        if (actionBar.isShowing() == false)
        {
            actionBar.show();

            // When SHOW_SYSTEM_UI is off, the low-profile flag set by hide stays in place after
            // the bar returns.
            if (showSystemUi)
            {
                this.setSystemUiFlags(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            // false tells toggle listeners the toolbar is shown; hide sends true.
            repository.getEventNotifier().notifyToggleListeners(false);
        }
    }

    @Override
    public final void hide(boolean animate)
    {
        // With animations disabled, only an explicit animate request hides the bar, so hide(false)
        // does nothing.
        if (actionBar.isShowing() && (animate || (false == noAnimations)))
        {
            actionBar.hide();
            this.setSystemUiFlags(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            repository.getEventNotifier().notifyToggleListeners(true);
        }
    }

    @Override
    public final void toggle()
    {
        // With animations disabled, toggle only ever shows, which matches hide refusing to act
        // without an animate request.
        if (noAnimations || (actionBar.isShowing() == false))
        {
            show();
        }
        else
        {
            hide(false);
        }
    }

    @Override
    public final boolean isAvailable()
    {
        return (menu != null);
    }

    @Override
    public final boolean isShowing()
    {
        return actionBar.isShowing();
    }

    @Override
    public final ViewGroup getContentView()
    {
        return container;
    }

    @Override
    public final View getView()
    {
        return container;
    }

    @Override
    public final void setTopBarShown(boolean visible)
    {
        // no-op, there is no separate top bar here
    }

    private void setSystemUiFlags(int flags)
    {
        container.setSystemUiVisibility(flags);
    }

    @Override
    public final void showInstant()
    {
        if (noAnimations)
        {
            show();
        }
    }

    @Override
    public final void setMenu(Menu menu_)
    {
        menu = menu_;
    }

    @Override
    public final void addView(View child, boolean hasBars)
    {
        FrameLayout.LayoutParams params;
        ViewGroup.LayoutParams oldLayoutParams = child.getLayoutParams();

        if (oldLayoutParams != null)
        {
            // Existing params must be FrameLayout.LayoutParams, or the cast throws
            // ClassCastException.
            params = (FrameLayout.LayoutParams)oldLayoutParams;
        }
        else
        {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Places the child below the action bar: if the bar reports a height of 56, topMargin is
        // 56. The height is read once here and is not updated later.
        params.topMargin = hasBars ? actionBar.getHeight() : 0;

        child.setLayoutParams(params);
        container.addView(child);
    }

    @Override
    public final void removeView(View child)
    {
        container.removeView(child);
    }

    @Override
    public final void setListener(ResultCallback callback)
    {
        super.setListener(callback);

        // With a callback set, the bar switches to tab navigation and shows only its custom view,
        // because setDisplayOptions with a single flag clears the others.
        if (null != callback)
        {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
    }

    @Override
    public final void setActionEnabled(ToolbarAction action, boolean enabled)
    {
        MenuItem item;

        if (menu != null)
        {
            // Item ids are ToolbarAction ordinals, so BACK is looked up as item 5, and an action
            // without an item is ignored.
            item = menu.findItem(action.ordinal());

            if (item != null)
            {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public final MenuItem addMenuItem(ToolbarAction id, int titleId, int icon, int showOption)
    {
        // setMenu must have supplied a menu first. Each item goes into group 256 with its ordinal
        // as id and order (size + 1) * 10; with two items present, the new one gets order 30 and
        // sorts after them.
        MenuItem result = menu.add(256, id.ordinal(), (menu.size() + 1) * 10, titleId);

        result.setShowAsAction(showOption);
        result.setOnMenuItemClickListener(this);

        // The icon is set only when the WITH_TEXT bit is clear. For example,
        // SHOW_AS_ACTION_IF_ROOM (1) masked with WITH_TEXT (4) gives 0, so the icon is applied.
        if ((showOption & MenuItem.SHOW_AS_ACTION_WITH_TEXT) != MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        {
            result.setIcon(icon);
        }

        return result;
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
        final ResultCallback listener = this.listener;

        if (listener != null)
        {
            tab.getTag();
        }
    }

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
        final ResultCallback listener = this.listener;

        if (listener != null)
        {
            tab.getTag();
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        ActionListener listener = this.actionListener;
        boolean result = false;

        if (listener != null)
        {
            FlipViewer.logDebug("ToolBarHoneycomb", "onMenuItemClick");

            // Turns the item id back into an action by ordinal, which works because addMenuItem
            // used ordinals as ids; reordering ToolbarAction changes these ids.
            ToolbarAction button = ToolbarAction.values()[item.getItemId()];

            // The action listener's answer becomes the click result, which tells the menu whether
            // the click was consumed.
            result = listener.onAction(button);
        }

        return result;
    }
}
