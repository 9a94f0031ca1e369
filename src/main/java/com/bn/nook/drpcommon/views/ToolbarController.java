/*
 * Keeps the action bar, its menu buttons and some activity widgets in line with a mode number and
 * with chrome visibility. A SystemUiController built here calls setChromeVisible through its
 * callback. setChromeVisible shows or hides the action bar, calls the activity's
 * setQrBuyBarVisible and mini Pdp methods, then tells every VisibilityListener. Modes 1 to 8 are
 * applied by first hiding every registered button and then showing that mode's set, through a
 * ToolbarHost that setupMenu builds around the menu. Button clicks become handler messages
 * carrying the string each id was registered with.
 */
package com.bn.nook.drpcommon.views;

import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.bn.nook.app.NookApplication;
import com.bn.nook.drpcommon.DRPCommonActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import reader.theme.SystemUiController;

import app.resources6.DrawableIds;
import app.resources3.MenuResources;
import app.resources6.ResourceIds;

/**
 * Manages visibility for UI elements comprising the "chrome" of the app.
 */
public class ToolbarController {
    private final DRPCommonActivity activity;
    private final SystemUiController autoHider;
    private final Handler handler;
    /**
     * Holds VisibilityListener objects, which are notified in the order they were added.
     */
    private final ArrayList listeners = new ArrayList();
    /**
     * Maps each registered button id to its ButtonEntry; only these ids are hidden by a mode
     * change or answered by sendButtonClick.
     */
    private final HashMap buttons = new HashMap();
    private boolean chromeVisible;
    private String title;
    private boolean titleVisible;
    private boolean infoDisabled;
    private boolean infoHidden;
    private boolean suspended = false;
    /**
     * Last mode number applied, 1 to 8, or 0 before any mode has run.
     */
    private int state;
    /**
     * Null until setupMenu, so showing the chrome or applying a mode before then throws
     * NullPointerException.
     */
    private ToolbarHost host;

    public ToolbarController(DRPCommonActivity activity, long nowTicks, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        chromeVisible = true;
        titleVisible = false;
        infoDisabled = false;
        infoHidden = false;
        state = 0;
        ToolbarController toolbar = this;
        // The callback passes the auto-hider's visibility decision straight to setChromeVisible,
        // and nowTicks seeds its last event time.
        autoHider = new SystemUiController(activity, false, visible -> toolbar.setChromeVisible(visible));
        autoHider.setLastEventTime(nowTicks);
    }

    /**
     * Showing restores the title from titleVisible but does not reapply the buttons that
     * hideButtons cleared on the last hide; refreshMode does that. Because hideButtons also clears
     * titleVisible, the title stays off after a hide and show until a share or web view mode runs
     * again.
     */
    private void setChromeVisible(boolean visible) {
        chromeVisible = visible;
        ActionBar actionBar = activity.getSupportActionBar();
        if (chromeVisible) {
            host.setTitleVisible(titleVisible);
            if (actionBar != null) {
                actionBar.show();
            }
            activity.setQrBuyBarVisible(true);
            activity.setEnableHomeButton(true);
            activity.showMiniPdp();
            for (VisibilityListener listener : (ArrayList<VisibilityListener>) listeners) {
                listener.onChromeVisibilityChanged(true);
            }
            return;
        }
        hideButtons();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.setQrBuyBarVisible(false);
        activity.hideMiniPdp();
        for (VisibilityListener listener : (ArrayList<VisibilityListener>) listeners) {
            listener.onChromeVisibilityChanged(false);
        }
    }

    private void resetButtons() {
        hideButtons();
    }

    /**
     * Clears titleVisible without telling the host, so the change only shows when
     * setChromeVisible(true) next applies it.
     */
    private void hideButtons() {
        titleVisible = false;
        // Only registered ids are touched, so the brightness button keeps its state.
        for (int id : (Set<Integer>) buttons.keySet()) {
            setButtonVisibility(id, View.GONE);
        }
    }

    /**
     * Mode 2. toc and vtoc follow feature 21 together, and share is never shown here, so it stays
     * hidden from the reset.
     */
    private void showReaderToolbar() {
        state = 2;
        setButtonVisibility(android.R.id.home, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
        // Info is hidden when either flag from setInfoFlags is set.
        if (infoDisabled || infoHidden) {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
        } else {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
        }
        if (!NookApplication.hasFeature(21)) {
            setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.GONE);
            setButtonVisibility(ResourceIds.toolbar_button_toc, View.GONE);
        } else {
            setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
            setButtonVisibility(ResourceIds.toolbar_button_toc, View.VISIBLE);
        }
        setButtonVisibility(ResourceIds.toolbar_button_text, View.VISIBLE);
    }

    private void setButtonVisibility(int id, int visibility) {
        host.setButtonVisible(id, visibility);
    }

    /**
     * Mode 1 turns the title on, and share and info appear or vanish together.
     */
    private void showShareToolbar() {
        state = 1;
        titleVisible = true;
        setButtonVisibility(android.R.id.home, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
        if (infoDisabled || infoHidden) {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
            setButtonVisibility(ResourceIds.toolbar_button_share, View.GONE);
        } else {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
            setButtonVisibility(ResourceIds.toolbar_button_share, View.VISIBLE);
        }
        setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_toc, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_text, View.GONE);
    }

    /**
     * Mode 8 leaves toc untouched, so it stays hidden from the reset.
     */
    private void showTextToolbar() {
        state = 8;
        setButtonVisibility(android.R.id.home, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
        if (infoDisabled || infoHidden) {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
        } else {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
        }
        setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_text, View.VISIBLE);
    }

    /**
     * Mode 7 shows home, settings, info and vtoc only.
     */
    private void showPartialToolbar() {
        state = 7;
        setButtonVisibility(android.R.id.home, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
        if (infoDisabled || infoHidden) {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
        } else {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
        }
        setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
    }

    /**
     * Mode 3 leaves home hidden, unlike modes 1, 2, 7 and 8.
     */
    private void showVtocToolbar() {
        state = 3;
        setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
        if (infoDisabled || infoHidden) {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
        } else {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
        }
        setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_toc, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_text, View.GONE);
    }

    /**
     * Mode 4 is mode 3 without touching text, which the reset already hid.
     */
    private void showTocToolbar() {
        state = 4;
        setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
        if (infoDisabled || infoHidden) {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
        } else {
            setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
        }
        setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_toc, View.VISIBLE);
    }

    private void showHomeOnlyToolbar() {
        state = 5;
        setButtonVisibility(android.R.id.home, View.VISIBLE);
    }

    /**
     * Mode 6 shows the three web view navigation buttons and home, with the title on.
     */
    private void showWebViewToolbar() {
        state = 6;
        titleVisible = true;
        setButtonVisibility(ResourceIds.toolbar_button_webview_back, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_webview_forward, View.VISIBLE);
        setButtonVisibility(ResourceIds.toolbar_button_webview_reload, View.VISIBLE);
        setButtonVisibility(android.R.id.home, View.VISIBLE);
    }

    /**
     * Static accessors used by the host built in setupMenu.
     */
    static DRPCommonActivity getActivity(ToolbarController mgr) {
        return mgr.activity;
    }

    static String getTitle(ToolbarController mgr) {
        return mgr.title;
    }

    /**
     * Only stored; the new flags take effect at the next applyMode.
     */
    public void setInfoFlags(boolean infoHidden, boolean infoDisabled) {
        this.infoHidden = infoHidden;
        this.infoDisabled = infoDisabled;
    }

    /**
     * Applies the mode under this object's lock, then calls show4 on the auto-hider.
     */
    public synchronized void setMode(int mode) {
        applyMode(mode);
        autoHider.show4();
    }

    /**
     * The brightness id is not registered, so sendButtonClick ignores it.
     */
    public void showBrightnessButton() {
        setButtonVisibility(ResourceIds.toolbar_adjust_brightness, View.VISIBLE);
    }

    private void setupToolbar() {
        host.inflateMenu();
        registerButton(ResourceIds.toolbar_button_vtoc, "com.bn.nook.drpcommon.vtoc_button.clicked");
        registerButton(ResourceIds.toolbar_button_toc, "com.bn.nook.drpcommon.toc_button.clicked");
        registerButton(ResourceIds.toolbar_button_text, "com.bn.nook.drpcommon.text_button.clicked");
        registerButton(ResourceIds.toolbar_button_info, "com.bn.nook.drpcommon.info_button.clicked");
        registerButton(ResourceIds.toolbar_button_webview_back, "com.bn.nook.drpcommon.webview_back_button.clicked");
        registerButton(ResourceIds.toolbar_button_webview_forward, "com.bn.nook.drpcommon.webview_forward_button.clicked");
        registerButton(ResourceIds.toolbar_button_webview_reload, "com.bn.nook.drpcommon.webview_reload_button.clicked");
        registerButton(ResourceIds.toolbar_button_settings, "com.bn.nook.drpcommon.settings_button.clicked");
        registerButton(ResourceIds.toolbar_button_share, "com.bn.nook.drpcommon.share_button.clicked");
        registerButton(android.R.id.home, "com.bn.nook.drpcommon.done_button.clicked");
        // When setupMenu runs again for a new menu, the last mode is replayed onto the fresh
        // items.
        if (state != 0) {
            applyMode(state);
        }
    }

    /**
     * put replaces any entry for the same id, so setting up again leaves one entry per id.
     */
    private void registerButton(int resId, String message) {
        ButtonEntry entry = new ButtonEntry();
        entry.id = resId;
        entry.message = message;
        buttons.put(resId, entry);
    }

    public void addListener(VisibilityListener listener) {
        listeners.add(listener);
    }

    public void sendButtonClick(int buttonId) {
        // Unregistered ids return without posting; registered ones post message 948 with the
        // registered string as obj.
        ButtonEntry entry = (ButtonEntry) buttons.get(buttonId);
        if (entry == null) {
            return;
        }
        handler.obtainMessage(948, entry.message).sendToTarget();
    }

    public SystemUiController getAutoHider() {
        return autoHider;
    }

    public boolean tryAutoHide() {
        return tryHide(false);
    }

    /**
     * Returns false while suspended. Otherwise, with includeInvisible true it asks the auto-hider
     * to hide even when the chrome is already hidden, and with false only when it is visible; true
     * means a hide was requested.
     */
    public boolean tryHide(boolean includeInvisible) {
        synchronized (this) {
            if (suspended) {
                return false;
            } else if (includeInvisible || chromeVisible) {
                autoHider.hide();
                return true;
            } else {
                return false;
            }
        }
    }

    public void hideBrightnessButton() {
        setButtonVisibility(ResourceIds.toolbar_adjust_brightness, View.GONE);
    }

    public void setupMenu(Menu menu) {
        // Every host method calls getSupportActionBar without a null check, so the activity needs
        // an action bar here.
        host = new ToolbarHost() {
            @Override
            public void setTitleVisible(boolean visible) {
                // A null title keeps the title off whatever visible is.
                getActivity(ToolbarController.this).getSupportActionBar().setDisplayShowTitleEnabled(getTitle(ToolbarController.this) == null ? false : visible);
            }

            @Override
            public void setTitle(String title) {
                getActivity(ToolbarController.this).getSupportActionBar().setTitle(title);
            }

            @Override
            public void inflateMenu() {
                getActivity(ToolbarController.this).getSupportActionBar().setLogo(DrawableIds.transparent);
                getActivity(ToolbarController.this).getMenuInflater().inflate(MenuResources.actions_menu, menu);
            }

            @Override
            public void setButtonVisible(int resId, int visibility) {
                boolean visible = false;
                // home is not a menu item, so it is toggled through the action bar's home-as-up,
                // show-home and logo flags.
                if (resId == android.R.id.home) {
                    ActionBar actionBar = getActivity(ToolbarController.this).getSupportActionBar();
                    // Only View.VISIBLE shows a button. INVISIBLE and GONE both hide it.
                    actionBar.setDisplayHomeAsUpEnabled(visibility == View.VISIBLE);
                    actionBar.setDisplayShowHomeEnabled(visibility == View.VISIBLE);
                    if (visibility == View.VISIBLE) {
                        visible = true;
                    }
                    actionBar.setDisplayUseLogoEnabled(visible);
                    return;
                }
                // Ids absent from the inflated menu are skipped.
                MenuItem item = menu.findItem(resId);
                if (item != null) {
                    if (visibility == View.VISIBLE) {
                        visible = true;
                    }
                    item.setVisible(visible);
                }
            }
        };
        setupToolbar();
        // The title goes to the action bar only after the menu is set up and any stored mode has
        // been replayed.
        host.setTitle(title);
    }

    public synchronized boolean isChromeVisible() {
        return chromeVisible;
    }

    public void removeListener(VisibilityListener listener) {
        listeners.remove(listener);
    }

    /**
     * An unknown mode leaves every registered button hidden and state unchanged. This
     * method takes no lock, unlike setMode and refreshMode.
     */
    public void applyMode(int mode) {
        // Resetting first means each mode starts with every registered button gone and
        // titleVisible false, and the show method only turns on its own set.
        resetButtons();
        switch (mode) {
            case 1:
                showShareToolbar();
                return;
            case 2:
                showReaderToolbar();
                return;
            case 3:
                showVtocToolbar();
                return;
            case 4:
                showTocToolbar();
                return;
            case 5:
                showHomeOnlyToolbar();
                return;
            case 6:
                showWebViewToolbar();
                return;
            case 7:
                showPartialToolbar();
                return;
            case 8:
                showTextToolbar();
                return;
        }
    }

    /**
     * The mode argument is ignored: the stored state is reapplied, and only while the chrome is
     * visible. With state 0, as before any mode has run, this just hides every registered button.
     */
    public synchronized void refreshMode(int mode) {
        if (chromeVisible) {
            applyMode(state);
        }
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Called from setChromeVisible with the new visibility, after the action bar and the activity
     * widgets have changed.
     */
    public interface VisibilityListener {
        void onChromeVisibilityChanged(boolean visible);
    }

    private interface ToolbarHost {
        void setTitleVisible(boolean visible);

        void setTitle(String title);

        void inflateMenu();

        void setButtonVisible(int id, int visibility);
    }

    /**
     * id mirrors the map key, and message is the string that sendButtonClick posts.
     */
    private static class ButtonEntry {
        int id;
        String message;

        private ButtonEntry() {
        }
    }
}
