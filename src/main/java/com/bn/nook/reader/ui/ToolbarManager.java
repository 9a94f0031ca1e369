/*
 * Drives the reader's action bar and menu as a toolbar with an open flag and a numbered button
 * state. attachMenu must run before any state is applied, since it creates the callbacks that make
 * every title and item change and registers each button id with its action string. applyState
 * hides every registered button, then shows the set for states 1 to 8; showState and
 * showStateAnimated apply a state and open the toolbar, and hideToolbar closes it with fullscreen
 * flags, each notifying every listener. sendButtonAction turns a registered item id into a handler
 * message that carries that button's action.
 */
package com.bn.nook.reader.ui;

import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import app.resources3.DrawableIds;
import app.resources3.MenuResources;
import app.resources3.ResourceIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ToolbarManager {
   /**
    * Notified in the order they were added, on each real open or close.
    */
   private ArrayList<ToolbarManager.ToolbarListener> listeners = new ArrayList();
   /**
    * Registered buttons by item id; hideButtons hides every key in this map.
    */
   private HashMap<Integer, ToolbarManager.ToolbarButton> buttons = new HashMap();
   /**
    * Only states 1 and 6 set this; hideButtons clears it, and showToolbar applies it when opening.
    */
   private boolean titleVisible;
   /**
    * Starts true, so showToolbar does nothing until a hide has run.
    */
   private boolean open;
   /**
    * While null, setTitleVisible keeps the title off whatever is asked.
    */
   private String title;
   private boolean infoDisabled;
   private boolean infoHidden;
   private ReaderActivity activity;
   private ToolbarManager.ToolbarCallbacks callbacks;
   private Handler handler;
   /**
    * Last state applied by a state method; 0 means none, and initToolbarButtons reapplies a
    * non-zero state to a newly attached menu.
    */
   private int state;

   public ToolbarManager(ReaderActivity activity, Handler handler) {
      this.activity = activity;
      this.handler = handler;
      this.open = true;
      this.titleVisible = false;
      this.infoDisabled = false;
      this.infoHidden = false;
      this.state = 0;
   }

   /**
    * Acts only when closed. When skipSystemBars is true, the system UI flags and action bar are
    * left as they are, while the title, render flag and listeners are still updated.
    */
   private void showToolbar(boolean skipSystemBars) {
      boolean statusBarShown = ReaderActivity.getSharedReader().shouldShowStatusBar();
      Log.d("SystemToolbar", "show: is open? " + this.open + ", show status bar? " + statusBarShown);
      if (!this.open) {
         this.open = true;
         this.callbacks.setTitleVisible(this.titleVisible);
         if (!skipSystemBars) {
            this.applySystemUiFlags(statusBarShown);
            this.activity.getSupportActionBar().show();
         }

         this.activity.setRenderComplete(true);
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            ToolbarManager.ToolbarListener listener = (ToolbarManager.ToolbarListener)iterator.next();
            listener.onToolbarVisibilityChanged(true);
         }
      }

   }

   private void applySystemUiFlags(boolean statusBarShown) {
      EpdUtils.showStatusBar();
      int uiFlags;
      // The status bar is shown through EpdUtils first; the flags get LAYOUT_STABLE unless EPD is
      // enabled, plus LAYOUT_FULLSCREEN when the status bar should stay hidden, e.g. non-EPD with
      // no status bar gives LAYOUT_STABLE | LAYOUT_FULLSCREEN.
      if (EpdUtils.isEnabled()) {
         uiFlags = 0;
      } else {
         uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      }
      if(!statusBarShown) uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      this.activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
   }

   private void applyFullscreenFlags(boolean statusBarShown) {
      // immersive sticky flags, hiding the status bar unless it should stay shown
      int flags = !statusBarShown ? 5895 : 4353;
      this.activity.getWindow().getDecorView().setSystemUiVisibility(flags);
   }

   private void initToolbarButtons() {
      // The menu is inflated first, and only when EPD is off; otherwise nothing is inflated, and
      // setItemVisibility skips any id the menu does not have.
      this.callbacks.inflateMenu();
      this.registerButton(ResourceIds.toolbar_button_vtoc, "com.bn.nook.drpcommon.vtoc_button.clicked");
      this.registerButton(ResourceIds.toolbar_button_toc, "com.bn.nook.drpcommon.toc_button.clicked");
      this.registerButton(ResourceIds.toolbar_button_text, "com.bn.nook.drpcommon.text_button.clicked");
      this.registerButton(ResourceIds.toolbar_button_info, "com.bn.nook.drpcommon.info_button.clicked");
      this.registerButton(ResourceIds.toolbar_button_webview_back, "com.bn.nook.drpcommon.webview_back_button.clicked");
      this.registerButton(ResourceIds.toolbar_button_webview_forward, "com.bn.nook.drpcommon.webview_forward_button.clicked");
      this.registerButton(ResourceIds.toolbar_button_webview_reload, "com.bn.nook.drpcommon.webview_reload_button.clicked");
      this.registerButton(ResourceIds.toolbar_button_settings, "com.bn.nook.drpcommon.settings_button.clicked");
      // android.R.id.home is the action bar's home control, which setItemVisibility handles
      // through action bar flags rather than a menu item.
      this.registerButton(android.R.id.home, "com.bn.nook.drpcommon.done_button.clicked");
      // Reapplies the state kept from before, e.g. when attachMenu is called again with a new
      // Menu.
      if (this.state != 0) {
         this.applyState(this.state);
      }

   }

   private void registerButton(int id, String action) {
      ToolbarManager.ToolbarButton button = new ToolbarManager.ToolbarButton();
      button.id = id;
      button.action = action;
      // A repeated id replaces the earlier button.
      this.buttons.put(id, button);
   }

   private void resetButtons() {
      this.hideButtons();
   }

   /**
    * Clears titleVisible so only states that set it again show the title. The loop
    * body is empty; the update clause hides each button.
    */
   private void hideButtons() {
      this.titleVisible = false;

      for(Iterator keys = this.buttons.keySet().iterator(); keys.hasNext(); this.setButtonVisibility((Integer)keys.next(), View.GONE)) {
      }

   }

   /**
    * The info button shows only when it is neither disabled nor hidden.
    */
   private void applyStateTwo() {
      this.state = 2;
      this.setButtonVisibility(android.R.id.home, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
      if (!this.infoDisabled && !this.infoHidden) {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
      } else {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
      }

      // The vtoc and toc buttons show only when the application reports feature 21.
      if (!NookApplication.hasFeature(21)) {
         this.setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.GONE);
         this.setButtonVisibility(ResourceIds.toolbar_button_toc, View.GONE);
      } else {
         this.setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
         this.setButtonVisibility(ResourceIds.toolbar_button_toc, View.VISIBLE);
      }

      this.setButtonVisibility(ResourceIds.toolbar_button_text, View.VISIBLE);
   }

   private void setButtonVisibility(int id, int visibility) {
      this.callbacks.setItemVisibility(id, visibility);
   }

   /**
    * Shows home, settings, vtoc, toc and, unless it is disabled or hidden, info, and turns the
    * title on; the text button stays gone.
    */
   private void applyStateOne() {
      this.state = 1;
      this.titleVisible = true;
      this.setButtonVisibility(android.R.id.home, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
      if (!this.infoDisabled && !this.infoHidden) {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
      } else {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
      }

      this.setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_toc, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_text, View.GONE);
   }

   /**
    * Like state 2 with the feature present, but without the toc button.
    */
   private void applyStateEight() {
      this.state = 8;
      this.setButtonVisibility(android.R.id.home, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
      if (!this.infoDisabled && !this.infoHidden) {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
      } else {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
      }

      this.setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_text, View.VISIBLE);
   }

   /**
    * State 8 without the text button: home, settings, info and vtoc.
    */
   private void applyStateSeven() {
      this.state = 7;
      this.setButtonVisibility(android.R.id.home, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
      if (!this.infoDisabled && !this.infoHidden) {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
      } else {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
      }

      this.setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
   }

   /**
    * Only the home button; every other button stays hidden after applyState's reset.
    */
   private void applyStateFive() {
      this.state = 5;
      this.setButtonVisibility(android.R.id.home, View.VISIBLE);
   }

   /**
    * No home button: settings, info, vtoc and toc.
    */
   private void applyStateThree() {
      this.state = 3;
      this.setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
      if (!this.infoDisabled && !this.infoHidden) {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
      } else {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
      }

      this.setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_toc, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_text, View.GONE);
   }

   /**
    * Shows the same buttons as state 3; the text button is already gone after the reset.
    */
   private void applyStateFour() {
      this.state = 4;
      this.setButtonVisibility(ResourceIds.toolbar_button_settings, View.VISIBLE);
      if (!this.infoDisabled && !this.infoHidden) {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.VISIBLE);
      } else {
         this.setButtonVisibility(ResourceIds.toolbar_button_info, View.GONE);
      }

      this.setButtonVisibility(ResourceIds.toolbar_button_vtoc, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_toc, View.VISIBLE);
   }

   /**
    * Webview navigation buttons plus home, with the title on; settings and info stay hidden.
    */
   private void applyStateSix() {
      this.state = 6;
      this.titleVisible = true;
      this.setButtonVisibility(ResourceIds.toolbar_button_webview_back, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_webview_forward, View.VISIBLE);
      this.setButtonVisibility(ResourceIds.toolbar_button_webview_reload, View.VISIBLE);
      this.setButtonVisibility(android.R.id.home, View.VISIBLE);
   }

   public void addListener(ToolbarManager.ToolbarListener listener) {
      this.listeners.add(listener);
   }

   public void sendButtonAction(int id) {
      // Ids that were never registered are ignored.
      ToolbarManager.ToolbarButton button = (ToolbarManager.ToolbarButton)this.buttons.get(id);
      if (button == null) {
         return;
      }

      // The message has what 948 and the action string as obj, and goes to the handler given to
      // the constructor.
      this.handler.obtainMessage(948, button.action).sendToTarget();
   }

   public boolean hide2() {
      // Hides only while open, and returns whether it hid.
      return hideToolbar(false);
   }

   public synchronized boolean hideToolbar(boolean forceHide) {
      // With EPD enabled the status bar counts as hidden, so the flags for a hidden status bar are
      // used.
      boolean statusBarShown = !EpdUtils.isEnabled() && ReaderActivity.getSharedReader().shouldShowStatusBar();
      Log.d("SystemToolbar", "hide: is open? " + this.open + ", show status bar? " + statusBarShown);

      // forceHide repeats the whole hide, flags and listener calls included, even when already
      // closed; otherwise a closed toolbar returns false at once.
      if (!forceHide && !this.open) {
         return false;
      } else {
         this.open = false;
         this.hideButtons();
         this.applyFullscreenFlags(statusBarShown);
         this.activity.getSupportActionBar().hide();
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            ToolbarManager.ToolbarListener listener = (ToolbarManager.ToolbarListener)iterator.next();
            listener.onToolbarVisibilityChanged(false);
         }

         return true;
      }
   }

   public void attachMenu(final Menu menu) {
      // Every title and item change goes through these callbacks, bound to this menu, so
      // applyState and the show methods need attachMenu to have run first.
      this.callbacks = new ToolbarManager.ToolbarCallbacks() {
         @Override
         public void setTitleVisible(boolean visible) {
            if (title == null) {
               visible = false;
            }
            activity.getSupportActionBar().setDisplayShowTitleEnabled(visible);
         }

         @Override
         public void setTitle3(String title) {
            activity.getSupportActionBar().setTitle(title);
         }

         @Override
         public void inflateMenu() {
            if (!EpdUtils.isEnabled()) {
               activity.getSupportActionBar().setLogo(DrawableIds.transparent);
               activity.getMenuInflater().inflate(MenuResources.actions_menu, menu);
            }

         }

         @Override
         public void setItemVisibility(int id, int visibility) {
            boolean visible;
            // Home is not a menu item: its visibility sets the action bar's home-as-up, show-home
            // and use-logo flags together.
            if (id == android.R.id.home) {
               ActionBar actionBar = activity.getSupportActionBar();
               actionBar.setDisplayHomeAsUpEnabled(visibility == View.VISIBLE);
               actionBar.setDisplayShowHomeEnabled(visibility == View.VISIBLE);
               visible = visibility == View.VISIBLE;
               actionBar.setDisplayUseLogoEnabled(visible);
            } else {
               // Ids missing from the menu are skipped, e.g. when inflateMenu did not inflate
               // under EPD.
               MenuItem item = menu.findItem(id);
               if (item != null) {
                  visible = visibility == View.VISIBLE;
                  item.setVisible(visible);
               }
            }

         }
      };
      this.initToolbarButtons();
      // Sets the action bar title from title, which may still be null.
      this.callbacks.setTitle3(this.title);
   }

   public synchronized boolean isShown() {
      return this.open;
   }

   public void removeListener(ToolbarManager.ToolbarListener listener) {
      this.listeners.remove(listener);
   }

   public void applyState(int state) {
      // Every registered button is hidden and titleVisible cleared first, so each state method
      // lists only what it shows. A state outside 1 to 8 leaves all buttons hidden and keeps the
      // previous state number.
      this.resetButtons();
      switch(state) {
      case 1:
         this.applyStateOne();
         break;
      case 2:
         this.applyStateTwo();
         break;
      case 3:
         this.applyStateThree();
         break;
      case 4:
         this.applyStateFour();
         break;
      case 5:
         this.applyStateFive();
         break;
      case 6:
         this.applyStateSix();
         break;
      case 7:
         this.applyStateSeven();
         break;
      case 8:
         this.applyStateEight();
      }

   }

   public synchronized void showState(int state) {
      // If the toolbar is already open, showToolbar returns early, so only the buttons change and
      // a changed titleVisible waits for the next open.
      this.applyState(state);
      this.showToolbar(false);
   }

   public synchronized void showStateAnimated(int state, boolean removeSystemBars) {
      this.applyState(state);
      // removeSystemBars true opens the toolbar but leaves the system bars and action bar as they
      // are.
      this.showToolbar(removeSystemBars);
   }

   /**
    * Pairs a menu item id with the action string that sendButtonAction sends.
    */
   private class ToolbarButton {
      int id;
      String action;
   }

   /**
    * Called with true after each open and false after each hide, including forced hides of a
    * toolbar that was already closed.
    */
   public interface ToolbarListener {
      void onToolbarVisibilityChanged(boolean visible);
   }

   private interface ToolbarCallbacks {
      void setTitleVisible(boolean visible);

      void setTitle3(String title);

      void inflateMenu();

      void setItemVisibility(int id, int visibility);
   }
}
