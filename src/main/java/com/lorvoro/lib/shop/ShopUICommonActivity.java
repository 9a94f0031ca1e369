/*
 * Base screen for a web-backed shop. onCreate builds the layout, tabs and status-bar color. Key
 * events, back presses, purchase results and in-store session changes are then passed to the
 * ShopFragment returned by getShellController, mostly through its web bridge. Subclasses supply
 * the bookstore and audiobook content, and tabIndex records which one was picked, by a tab tap or
 * by a "tab_selection" extra in onNewIntent or onResume. onCreate blocks back until
 * setBackBlocked(false) is called, and sessionState holds the in-store flag as a quoted string,
 * seeded in onCreate and updated by applyLoginState.
 */
package com.lorvoro.lib.shop;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import app.categories.ShopFragment;
import app.resources4.ColorRes;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.app.InStoreNetworkManager;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.widget.NookTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.oobe.recovery.OFetchPrefServlet;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.lib.shop.filterbar.ShopMainV2Activity;
import app.cursor.ShopProviderHelper;
import style.NookStyle;

public abstract class ShopUICommonActivity
  extends ShopMainV2Activity
{
  /**
   * Position of the selected tab: 1 shows audiobooks and any other value shows the bookstore. A
   * second tab exists only on e-ink with feature 77 on.
   */
  public int tabIndex = 0;
  public abstract boolean hasTabContent();
  protected abstract void showBookstoreContent();
  protected abstract void showAudiobooksContent();
  public abstract ShopFragment getShellController();

  private InStoreNetworkManager shopHelper;
  public String sessionState;
  /**
   * While true, onBackPressed does nothing at all, so the back key neither moves the shell
   * fragment back nor closes the activity.
   */
  private boolean backBlocked;
  /**
   * Last offset reported by the app bar listener; it stays 0 on e-ink, where no listener is added.
   */
  private int verticalOffset = 0;

  private void notifyTabSelected()
  {
    if (tabIndex == 1)
    {
      showAudiobooksContent();
    }
    else
    {
      showBookstoreContent();
    }
  }

  @Override
  protected SearchSuggestions getSuggestions()
  {
    return null;
  }

  @Override
  protected void onContentCreated(Bundle bundle)
  {
    NookStyle.setupToolbar(this);
  }

  @Override
  protected int getLayoutResId()
  {
    return 0;
  }

  @Override
  protected void applyLoginState(boolean inStore)
  {
    Log.d("WebStorefrontActivity", "onInStoreSessionStateChange : " + inStore);
    // The single quotes are kept so the same string serves as the onShellEvent callback argument
    // and as the stored sessionState.
    String state = (inStore ? "'inStore'" : "'notInStore'");
    sessionState = state;
    ShopFragment shopFragment = getShellController();
    shopFragment.getWebBridge().invokeJsCallback("onShellEvent", state);
  }

  @Override
  protected boolean shouldShowGetConnected()
  {
    return true;
  }

  public boolean isShopAvailable()
  {
    // viewModel comes from the superclass and is registered as a lifecycle observer in onCreate.
    return viewModel.isInternetReachable();
  }

  public int getTabIndex()
  {
    return tabIndex;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    ShopFragment shopFragment = getShellController();
    // Page keys are offered to the shell fragment first, but the event always goes on to the
    // superclass as well.
    EpdUtils.dispatchPageKeyEvent(event, shopFragment);
    return super.dispatchKeyEvent(event);
  }

  public void setBackBlocked(boolean blocked)
  {
    backBlocked = blocked;
  }

  private View shopContentView;
  @Override
  public View getStatusView()
  {
    return shopContentView;
  }

  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Only request code 7562 is handled here; other results go to the superclass. A result of 0
    // (RESULT_CANCELED) that carries a purchase bundle is handed to the web bridge, while -1
    // (RESULT_OK) only raises a 'purchase' shell event.
    if (paramInt1 == 7562)
    {
      if ((paramInt2 == 0) && (paramIntent != null))
      {
        Bundle bundle = paramIntent.getBundleExtra("result_data.purchase");
        if (bundle != null)
        {
          ShopFragment shopFragment = getShellController();
          shopFragment.getWebBridge().handleCallbackBundle(bundle);
        }
      }
      else if (paramInt2 == -1)
      {
        ShopFragment shopFragment = getShellController();
        shopFragment.getWebBridge().invokeJsCallback("onShellEvent", "'purchase'");
      }
    }
    else
    {
      super.onActivityResult(paramInt1, paramInt2, paramIntent);
    }
  }

  @Override
  public void onBackPressed()
  {
    // super is never called, so back only moves the shell fragment back and never finishes the
    // activity from here.
    if (!backBlocked) {
      getShellController().goBack();
    }
  }

  private NookTabLayout tabLayout;
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // Back stays blocked until something calls setBackBlocked(false).
    backBlocked = true;

    // E-ink uses a plain tab layout. Otherwise a coordinator layout is used, whose app bar is
    // hidden but still reports offsets to getVerticalOffset.
    if (EpdUtils.isEnabled())
    {
      setContentView(LayoutRes2.tab_layout_container);
    }
    else
    {
      setContentView(LayoutRes2.coordinate_tab_layout_container);
      AppBarLayout layout = findViewById(ViewIds.appbar_layout);
      layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
      {
        @Override
        public void onOffsetChanged(AppBarLayout layout, int verticalOffset)
        {
          ShopUICommonActivity.setVerticalOffset(ShopUICommonActivity.this, verticalOffset);
        }
      });
      layout.setVisibility(View.GONE);
    }

    // The color is set only up to SDK 34.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      getWindow().setStatusBarColor(getResources().getColor(ColorRes.status_bar_color));
    }
    // Runs after setContentView, so the views it works with are already inflated.
    onContentCreated(bundle);
    getLifecycle().addObserver(viewModel);
    shopContentView = findViewById(ViewIds.content);
    tabLayout = findViewById(ViewIds.tab_layout);
    if (EpdUtils.isEnabled())
    {
      tabLayout.addTab(tabLayout
        .newTab()
        .setText(StringResources.app_label_bookstore)
        .setIcon(DrawableRes2.ic_product_ebook));
      // The audiobooks tab and the selection listener are added only when feature 77 is on; with
      // one tab, a tap never changes tabIndex.
      if (NookApplication.hasFeature(77))
      {
        tabLayout.addTab(tabLayout
          .newTab()
          .setText(StringResources.app_label_audiobooks)
          .setIcon(DrawableRes2.ic_product_audiobook));
        tabLayout.addOnTabSelectedListener(new NookTabLayout.OnTabSelectedListener()
        {
          @Override
          public void onTabUnselected(NookTabLayout.Tab selectedTab) {

          }

          @Override
          public void onTabSelected(NookTabLayout.Tab selectedTab)
          {
            tabIndex = selectedTab.getPosition();
            notifyTabSelected();
          }

          @Override
          public void onTabReselected(NookTabLayout.Tab selectedTab) {}
        });
      }
    }
    else
    {
      tabLayout.setVisibility(View.GONE);
    }
    // Subclasses can act on the finished tabs before the bookstore content is shown by default.
    onTabsReady();
    showBookstoreContent();
    // Starts as not in store and switches if in-store mode is already active, before any
    // applyLoginState call.
    sessionState = "'notInStore'";
    if (InStoreUtils.isInStoreActive())
    {
      sessionState = "'inStore'";
    }
  }

  /** Called once the tabs of the screen are set up. */
  protected void onTabsReady()
  {
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onNewIntent(Intent newIntent)
  {
    Log.d("WebStorefrontActivity", "onNewIntent");
    super.onNewIntent(newIntent);
    CommonLaunchUtils.suppressActivityTransition(this);
    // Without a "shop_goto" extra, the shell fragment reloads the profile.
    if (!newIntent.hasExtra("shop_goto"))
    {
      ShopFragment shopFragment = getShellController();
      shopFragment.loadProfile();
    }

    // A "tab_selection" extra picks the tab; without feature 77 the index is forced back to 0,
    // since only one tab exists. The extra is then removed from the intent returned by
    // getIntent().
    if ((newIntent.hasExtra("tab_selection")) && (EpdUtils.isEnabled()))
    {
      tabIndex = newIntent.getIntExtra("tab_selection", 0);
      if (NookApplication.hasFeature(77))
      {
        NookTabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        tab.select();
      }
      else
      {
        tabIndex = 0;
      }
      Intent intent = getIntent();
      intent.removeExtra("tab_selection");
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    menu.removeItem(ViewIds.clear_browse_history);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Same tab selection as onNewIntent, for an activity started with a "tab_selection" extra;
    // removing the extra keeps later resumes from selecting the tab again.
    if ((EpdUtils.isEnabled()) && (getIntent().hasExtra("tab_selection")))
    {
      tabIndex = getIntent().getIntExtra("tab_selection", 0);
      if (NookApplication.hasFeature(77))
      {
        NookTabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        tab.select();
      }
      else
      {
        tabIndex = 0;
      }
      getIntent().removeExtra("tab_selection");
    }

    // The manager is created once and reused, but suggestions are requested on every resume.
    if (shopHelper == null) {
      shopHelper = new InStoreNetworkManager(this);
    }
    shopHelper.addSuggestionInBackground();

    // When no shop base URL is known, server preferences are fetched by starting
    // OFetchPrefServlet. The application-wide flag limits this to one attempt for as long as it
    // stays set.
    if (TextUtils.isEmpty(DeviceManager.getShopBaseUrl(this))
      && (!((NookApplication)getApplication()).serverPrefFetchAttempted()))
    {
      Log.d("WebStorefrontActivity", "Server Preferences not updated. Fetch now.");
      Intent prefsIntent = new Intent(this, OFetchPrefServlet.class).putExtra("extra_from_shop", true);
      startActivity(prefsIntent);
      ((NookApplication)getApplication()).setServerPrefFetchAttempted(true);
    }
  }


  @Override
  public void onStop() {
    // Cleanup runs before super.onStop().
    ShopProviderHelper.runPeriodicCleanup(this);
    super.onStop();
  }

  protected void initActionBar() {}

  public int getVerticalOffset()
  {
    return verticalOffset;
  }

  /**
   * Static setter used by the app bar listener in onCreate to store the offset.
   */
  static void setVerticalOffset(ShopUICommonActivity activity, int offset)
  {
    activity.verticalOffset = offset;
  }

  static void notifyTabSelected(ShopUICommonActivity activity)
  {
    activity.notifyTabSelected();
  }
}
