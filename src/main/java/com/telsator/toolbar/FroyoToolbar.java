/*
 * Builds a toolbar from its own views instead of the platform action bar: a root layout holding a
 * top bar, a content frame and a bottom tab bar. The top bar gets fixed BACK and FORWARD buttons
 * that use ButtonClickListener. The tab bar gets buttons built from the TOOLBAR_ITEMS setting that
 * use TabClickListener, which updates tabBarButtons and the inherited selectedTab. Show and hide
 * animate the bars unless animations are disabled, change a window flag and notify toggle
 * listeners. Action calls go to whichever button bar holds the action, checking the top bar first.
 */
package com.telsator.toolbar;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telsator.digimagsolution.R;
import com.telsator.executor.ResultCallback;
import com.telsator.publisher.settings.DigiMagSettings;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.repositories.RepositoryHub;

import java.util.ArrayList;

/**
 * Toolbar that manages its own top bar and tab bar views.
 */
public final class FroyoToolbar extends ToolbarBase
{
    private ViewGroup topBar;
    private FrameLayout contentView;
    private RelativeLayout tabBar;
    private ViewGroup tabBarView;
    /**
     * Controls whether show may reveal the top bar; setTopBarShown changes it.
     */
    private boolean topBarVisible = true;
    private Window window;
    private ButtonBar2 topBarButtons;
    private ViewGroup rootView;

    ButtonBar2 tabBarButtons; // not private because TabClickListener uses it

    public FroyoToolbar(RepositoryHub repo, Activity activity)
    {
        super(repo, activity);

        window = activity.getWindow();
        // The root is inflated with no parent. getView hands it out, and addView places children
        // in the content frame found inside it.
        rootView = (ViewGroup)View.inflate(context, R.layout.toolbar_frame, null);
        topBar = (ViewGroup)rootView.findViewById(R.id.topBarView);
        contentView = (FrameLayout)rootView.findViewById(R.id.contentView);
        tabBar = (RelativeLayout)rootView.findViewById(R.id.tabbarWrapper);
        tabBarView = (ViewGroup)tabBar.findViewById(R.id.tabBarView);

        topBarButtons = new ButtonBar2(context, topBar, true /* start out hidden*/);
        tabBarButtons = new ButtonBar2(context, tabBarView, false /* start out visible*/);

        ArrayList<ButtonTag> buttons = new ArrayList<ButtonTag>();

        buttons.add(ButtonBar2.createAction(ToolbarAction.BACK, R.layout.topbar_button_back, R.id.backImageView));
        buttons.add(ButtonBar2.createAction(ToolbarAction.FORWARD, R.layout.topbar_button_forward, R.id.forwardImageView));

        for (ButtonTag tag : buttons)
        {
            FlipViewer.logDebug("ToolBarFroyo", "loadButton top:" + tag.toString());

            topBarButtons.addButton(tag, new ButtonClickListener(this)); // OnClickListener must have access to outer class
        }

        buttons = buildButtons();

        for (ButtonTag tag : buttons)
        {
            FlipViewer.logDebug("ToolBarFroyo", "loadButton bottom:" + tag.toString());

            tabBarButtons.addButton(tag, new TabClickListener(this)); // OnClickListener must have access to outer class
        }
    }

    /**
     * Maps TOOLBAR_ITEMS entries, in setting order: "Home", "TOC", "FlipView" and "Help" become
     * the COVER, TOC, FLIPVIEW and HELP actions, and "Magazine", "Feed" and "Custom Button" become
     * READER, NEWSFEED and CUSTOM tabs. Unknown entries are logged and skipped, so an empty or
     * all-unknown setting gives an empty list. Repeated entries give repeated buttons.
     */
    private ArrayList<ButtonTag> buildButtons()
    {
        ArrayList<ButtonTag> list = new ArrayList<ButtonTag>();

        repository.getSettings();

        for (String tag : DMSettingsLoader.getStringList(SettingKeys.TOOLBAR_ITEMS))
        {
            final ButtonTag button;

            if (tag.equals("Home"))
            {
                button = ButtonBar2.createAction(ToolbarAction.COVER, R.layout.tabbar_button_home, R.id.coverImageView);
            }
            else if (tag.equals("TOC"))
            {
                button = ButtonBar2.createAction(ToolbarAction.TOC, R.layout.tabbar_button_toc, R.id.contentsImageView);
            }
            else if (tag.equals("Magazine"))
            {
                button = ButtonBar2.createTab(TabType.READER, R.layout.tabbar_button_magazine, R.id.magazineImageView);
            }
            else if (tag.equals("FlipView"))
            {
                button = ButtonBar2.createAction(ToolbarAction.FLIPVIEW, R.layout.tabbar_button_flipview, R.id.pageviewerImageView);
            }
            else if (tag.equals("Feed"))
            {
                button = ButtonBar2.createTab(TabType.NEWSFEED, R.layout.tabbar_button_feed, R.id.newsfeedImageView);
            }
            else if (tag.equals("Help"))
            {
                button = ButtonBar2.createAction(ToolbarAction.HELP, R.layout.tabbar_button_help, R.id.helpImageView);
            }
            else if (tag.equals("Custom Button"))
            {
                button = ButtonBar2.createTab(TabType.CUSTOM, R.layout.tabbar_button_custom, R.id.customImageView);
            }
            else
            {
                FlipViewer.logDebug("ToolBarFroyo", "Unsupported toolbar item: " + tag);
                button = null;
            }

            if (null != button)
            {
                list.add(button);
            }
        }

        return list;
    }

    @Override
    public final void show()
    {
        // Runs only when the tab bar is not already visible, so repeated show calls neither
        // restart the animation nor notify again.
        if (tabBar.getVisibility() != View.VISIBLE)
        {
            if (false == noAnimations)
            {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_show);

                animation.setDuration(DigiMagSettings.bottomBarAnimationDuration);
                tabBar.startAnimation(animation);
            }

            tabBar.setVisibility(View.VISIBLE);
            // Clears the same window flag that hide adds when the tab bar goes away.
            window.clearFlags(Integer.MIN_VALUE);
            repository.getEventNotifier().notifyToggleListeners(false);
        }

        // Checked apart from the tab bar, so after setTopBarShown(true) the top bar can come back
        // even while the tab bar is already visible.
        if (topBarVisible && (topBar.getVisibility() != View.VISIBLE))
        {
            if (false == noAnimations)
            {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.topbar_show);

                animation.setDuration(DigiMagSettings.topBarAnimationDuration);
                topBar.startAnimation(animation);
            }

            topBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on a visible top bar; INVISIBLE still keeps the bar's space in layout.
     */
    private void hideTopBar(boolean animate)
    {
        if (topBar.getVisibility() == View.VISIBLE)
        {
            if (animate)
            {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.topbar_hide);

                animation.setDuration(DigiMagSettings.topBarAnimationDuration);
                topBar.startAnimation(animation);
            }

            topBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void hide(boolean animate)
    {
        // With animations disabled, hide acts only on an explicit animate request. Otherwise the
        // tab bar animates even when animate is false.
        if (animate || !noAnimations)
        {
            if (tabBar.getVisibility() == View.VISIBLE)
            {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_hide);

                animation.setDuration(DigiMagSettings.bottomBarAnimationDuration);
                tabBar.startAnimation(animation);
                tabBar.setVisibility(View.INVISIBLE);

                window.addFlags(Integer.MIN_VALUE);
                // true tells toggle listeners the bars are hidden, and show sends false. It is
                // sent only when the tab bar was actually visible.
                repository.getEventNotifier().notifyToggleListeners(true);
            }

            // The top bar is hidden with animation here, whatever animate says.
            hideTopBar(true);
        }
    }

    @Override
    public final boolean isAvailable()
    {
        // Always usable, because the buttons are built in the constructor and do not depend on a
        // menu.
        return true;
    }

    @Override
    public final boolean isShowing()
    {
        // Only the tab bar decides, so a hidden top bar with a visible tab bar still counts as
        // showing.
        return (tabBar.getVisibility() == View.VISIBLE);
    }

    @Override
    public final ViewGroup getContentView()
    {
        return contentView;
    }

    @Override
    public final void setTopBarShown(boolean shown)
    {
        // Turning the top bar off hides it at once without animation. Turning it on only records
        // the flag, and the bar appears on the next show.
        if (false == shown)
        {
            this.hideTopBar(false);
        }

        topBarVisible = shown;
    }

    @Override
    public final void addView(View child, boolean hasBars)
    {
        FrameLayout.LayoutParams params;
        ViewGroup.LayoutParams oldLayoutParams = child.getLayoutParams();

        if (oldLayoutParams != null)
        {
            // Existing params must be FrameLayout.LayoutParams, or the cast throws.
            params = (FrameLayout.LayoutParams)oldLayoutParams;
        }
        else
        {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // With bars, the child is inset by the current bar heights. For example, a visible
        // 48-pixel top bar and a 60-pixel tab bar give margins of 48 and 60, and a hidden top bar
        // gives a top margin of 0. Heights are read only here.
        if (hasBars)
        {
            if (topBar.getVisibility() == View.VISIBLE)
            {
                params.topMargin = topBar.getHeight();
            }
            else
            {
                params.topMargin = 0;
            }

            params.bottomMargin = tabBarView.getHeight();
        }
        else
        {
            params.topMargin = 0;
            params.bottomMargin = 0;
        }

        child.setLayoutParams(params);
        contentView.addView(child);
    }

    @Override
    public final void removeView(View child)
    {
        contentView.removeView(child);
    }

    @Override
    public final void setMenu(Menu menu)
    {
        // No OP
    }

    @Override
    public final void setListener(ResultCallback callback)
    {
        super.setListener(callback);
    }

    @Override
    public final void setActionEnabled(ToolbarAction action, boolean enabled)
    {
        ButtonBar2 group;

        // The top bar is checked first, so BACK and FORWARD resolve there and every other action
        // falls to the tab bar.
        if (topBarButtons.hasAction(action))
        {
            group = topBarButtons;
        }
        else
        {
            group = tabBarButtons;
        }

        group.setActionEnabled(action, enabled);
    }

    @Override
    public final MenuItem addMenuItem(ToolbarAction id, int titleId, int icon, int showOption)
    {
        MenuItem result = null;
        ButtonBar2 group;

        if (topBarButtons.hasAction(id))
        {
            group = topBarButtons;
        }
        else
        {
            group = tabBarButtons;
        }

        // Instead of creating a menu item, presses the matching button in its bar. No MenuItem
        // exists here, so null is returned.
        group.pressAction(id);

        return result;
    }

    @Override
    public final void reset()
    {
        topBarButtons.resetActions();
        tabBarButtons.resetActions();
    }

    @Override
    public final void markAllPressed()
    {
        // reset the actions that were marked as pressed
        topBarButtons.resetActionsByState(256);
        // 256 is the state ButtonTag.markPressed assigns.
        tabBarButtons.resetActionsByState(256);
    }

    @Override
    public final void toggle()
    {
        // With animations disabled, toggle never hides. Otherwise it shows an INVISIBLE tab bar
        // and hides it with animation in any other state.
        if (noAnimations)
        {
            show();
        }
        else if (tabBar.getVisibility() == View.INVISIBLE)
        {
            show();
        }
        else
        {
            hide(true);
        }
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
    public final View getView()
    {
        // Returns the whole frame including both bars; getContentView returns only the inner
        // content frame.
        return rootView;
    }
}
