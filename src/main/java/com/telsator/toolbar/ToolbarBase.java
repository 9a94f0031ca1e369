/*
 * Holds state shared by both toolbars: repository, context, the cached no-animations setting, both
 * listeners and the selected tab index. Optional operations do nothing by default, and addMenuItem
 * returns null unless a subclass overrides it.
 */
package com.telsator.toolbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.executor.ResultCallback;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.repositories.RepositoryHub;

/**
 * Common code of the toolbar implementations
 */
public abstract class ToolbarBase
{
    /**
     * Read once from NO_ANIMATIONS in the constructor; subclasses check it in show, hide and
     * toggle.
     */
    protected boolean noAnimations;            // cache of global flag
    protected RepositoryHub repository;
    protected Context context;
    /**
     * Set through setListener. TabClickListener changes tab selection only while this is non-null.
     */
    protected ResultCallback listener = null;
    /**
     * Receives button and menu actions. Click handlers read it at click time, so it may be set
     * after construction.
     */
    protected ActionListener actionListener = null;
    protected int selectedTab = -1;            // index of the selected tab, -1 if none

    public MenuItem addMenuItem(ToolbarAction id, int titleId, int icon, int showOption)
    {
        return null;
    }

    public void setMenu(Menu menu_)
    {

    }

    public final void setActionListener(ActionListener listener)
    {
        this.actionListener = listener;
    }

    public void setListener(ResultCallback listener_)
    {
        this.listener = listener_;
    }

    public void setActionEnabled(ToolbarAction action, boolean enabled)
    {

    }

    public abstract boolean isShowing();

    public ToolbarBase(RepositoryHub repo, Context cxt)
    {
        repository = repo;
        context = cxt;

        repo.getSettings();

        // Subclass constructors run after this line, so the flag is ready before they build their
        // views.
        noAnimations = DMSettingsLoader.getBoolean(SettingKeys.NO_ANIMATIONS);
    }

    public void reset()
    {
    }

    public abstract void addView(View child, boolean hasBars);

    public abstract View getView();

    public abstract void removeView(View child);

    public void markAllPressed()
    {
    }

    public abstract ViewGroup getContentView();

    public abstract void setTopBarShown(boolean visible);

    public void show()
    {
    }

    public abstract void hide(boolean animate);

    public void toggle()
    {
    }

    public void showInstant()
    {
    }

    public abstract boolean isAvailable();
}
