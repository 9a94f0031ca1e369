/*
 * Hosts a tabbed pager of manage-content pages next to a container into which a stack fragment
 * slides when a product is opened. Mode, tab position and the select/deselect delegate live in a
 * ViewModel; mode updates adjust the tabs and pager, and tab selections are written back so
 * getCurrentFragment can find the visible page. Opening a product pushes the stack fragment and
 * slides the panes, and back reverses this and schedules a reload of page 0. Animations are
 * skipped while EpdUtils reports it is enabled.
 */
package com.lorvoro.lib.library.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.widget.NookTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.CustomViewPager;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import app.display.PageKeyListener;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import style.NookStyle;

/**
 * Tabbed screen for managing library content, with a side pane that shows the contents of a stack.
 */
public class ManageArchiveActivity extends BaseAppCompatActivity
  implements ManageItemClickListener.Callback {

  private static final String TAG = "ManageArchiveActivity";

  /**
   * Bound to the thread that constructs the activity, which is the main thread, and used only to
   * delay refreshRunnable.
   */
  private final Handler handler = new Handler();
  private ManageContentPagerAdapter pagerAdapter;
  protected ManageContentWrapperViewModel viewModel;

  private ManageItemClickListener presenter;
  private NookTabLayout tabLayout;

  private View stackContainer;
  private View mainContent;
  /**
   * Milliseconds, shared by the slide animations and the refresh delay, so the reload runs once
   * the stack pane has finished sliding away.
   */
  private static final Long anim = 300L;
  /**
   * Assumes page 0 of the adapter is a ManageContentFragment2; any other type there throws
   * ClassCastException.
   */
  private final Runnable refreshRunnable = new Runnable() {
    @Override public void run() {
      ManageContentFragment2 fragment =
        (ManageContentFragment2) pagerAdapter.getItem(0);
      fragment.reloadCurrentType();
    }
  };

  protected Intent getLaunchIntent() {
    return getIntent();
  }

  public ManageContentViewModel getManageController() {
    return viewModel.getDelegate();
  }

  /**
   * Mode 1 selects the first tab before the count changes. For example, 1 selects tab 0 and then
   * calls setCount(1), while any other value only passes through to setCount.
   */
  private void onModeChanged2(Integer integer) {
    int stateInt = integer.intValue();
    boolean pickMultiple = stateInt == 1;
    if (pickMultiple) {
      NookTabLayout.Tab tab = tabLayout.getTabAt(0);
      if (tab != null) {
        tab.select();
      }
    }
    pagerAdapter.setCount(Integer.valueOf(stateInt));
  }

  private void switchContentMode(boolean showStack) {
    NookStyle.applyActionBarStyle(this, showStack);
    // Showing slides the stack in and the main content out. Hiding does the reverse and pops the
    // stack fragment only when it is on top, which keeps the back stack in step.
    if (showStack) {
      showView(stackContainer, !EpdUtils.isEnabled());
      hideViewAnimated(mainContent, !EpdUtils.isEnabled(), false);
    } else {
      // pops the stack fragment when it is the current one
      hideViewAnimated(stackContainer, !EpdUtils.isEnabled(),
        getCurrentFragment() instanceof ManageArchiveStackFragment);

      showView(mainContent, !EpdUtils.isEnabled());

      handler.postDelayed(refreshRunnable, anim);
    }
  }

  /**
   * With an empty back stack, the visible page comes from the ViewModel's tab position. Otherwise
   * the top entry's name is looked up as a fragment tag, which works because
   * showManageStackFragment uses the same string for both.
   */
  private Fragment getCurrentFragment() {
    Fragment currentFragment;
    int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
    if (backStackCount == 0) {
      currentFragment =
        pagerAdapter.getItem(viewModel.getTabPosition());
    } else {
      String fragmentTag =
        getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
      currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }
    return currentFragment;
  }

  public ManageItemClickListener getPresenter() {
    return this.presenter;
  }


  /**
   * Page keys go to the current fragment when it implements PageKeyListener, and the event still
   * continues through normal dispatch afterwards.
   */
  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof PageKeyListener) {
      EpdUtils.dispatchPageKeyEvent(event, (PageKeyListener) fragment);
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean removeProduct(ProductModel product) {
    ManageContentViewModel stateHandler = viewModel.getDelegate();
    return stateHandler != null && stateHandler.deselectProduct(this, product);
  }

  @Override
  public boolean addProduct(ProductModel product) {
    ManageContentViewModel stateHandler = viewModel.getDelegate();
    return stateHandler != null && stateHandler.selectProduct(this, product);
  }

  public void setStateHandler(ManageContentViewModel handler) {
    viewModel.setDelegate(handler);
  }

  /** Hook for subclasses to adjust the tab layout. */
  protected void onTabLayoutReady(NookTabLayout headerTabLayout) {
  }

  public void showManageStackFragment() {
    Log.d(TAG, "setupManageStackFragment");

    String tag = "ManageArchiveStackFragment";
    // Returns early if a stack fragment is already attached under this tag, which avoids a
    // duplicate back-stack entry.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
    if (fragment instanceof ManageArchiveStackFragment) {
      return;
    }
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(ViewIds.stack_fragment_container, new ManageArchiveStackFragment(), tag);
    ft.addToBackStack(tag);
    // Commits even after state has been saved, at the cost of possibly losing the transaction if
    // the activity is recreated.
    ft.commitAllowingStateLoss();
  }

  @Override
  public void onBackPressed() {
    // Back first closes the stack pane. Otherwise a true enabled state is consumed by turning
    // refreshing off, and only a false or null state falls through to the default behaviour.
    Fragment frag = getCurrentFragment();
    if (frag instanceof ManageArchiveStackFragment) {
      getManageController().clearStackProduct();
      switchContentMode(false);
    } else {
      Boolean enabled = viewModel.getEnabledState()
                   .getValue();
      if (enabled != null && enabled) {
        viewModel.setRefreshing(false);

      } else {
        super.onBackPressed();
      }
    }
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Runs before super.onCreate and setContentView, so the style is in place before any view is
    // inflated.
    NookStyle.apply(this);
    super.onCreate(savedInstanceState);
    if (DeviceUtils.isPortraitOnly(this)) {
      IntentUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
    setContentView(LayoutRes2.library_landing_page);

    Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
    toolbar.setCollapseIcon(
      EpdUtils.isEnabled() ? DrawableRes2.epd_btn_close :
        DrawableRes2.bn_ic_ab_clear_normal);

    // The ViewModel survives configuration changes, so tab position and delegate persist across
    // rotation.
    viewModel = new ViewModelProvider(this).get(ManageContentWrapperViewModel.class);
    viewModel.setMode(ManageInterfaceFactory.parseIntentAction(getIntent()));

    pagerAdapter = new ManageContentPagerAdapter(getSupportFragmentManager(),getLaunchIntent());

    // Observed with this activity as the lifecycle owner, so updates arrive only while it is
    // started and stop at destroy.
    viewModel.getManageStateLiveData().observe(this,
      integer -> ManageArchiveActivity.this.onModeChanged2(integer));


    ViewPager pager = findViewById(ViewIds.pager);
    pager.setOffscreenPageLimit(1);
    pager.setAdapter(pagerAdapter);
    if (EpdUtils.isEnabled() && pager instanceof CustomViewPager) {
      ((CustomViewPager) pager).setSwipeEnabled(false);
    }
    tabLayout = findViewById(ViewIds.tab_layout);
    if (!EpdUtils.isEnabled()) {
      // keep the tabs from scrolling with the app bar
      AppBarLayout.LayoutParams layoutParams =
        (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
      layoutParams.setScrollFlags(0);
    }
    tabLayout.setupWithViewPager(pager);

    tabLayout.addTabSelectedListener(new NookTabLayout.TabSelectionListener() {

      @Override public void onTabUnselected(NookTabLayout.Tab element) {
      }

      @Override public void onTabSelected(NookTabLayout.Tab element) {
        // Stores the position that getCurrentFragment reads when the back stack is empty.
        viewModel.setTabPosition(element.getPosition());
      }

      @Override public void onTabReselected(NookTabLayout.Tab element) {
      }
    });


    // switchContentMode reads these views, so they must be assigned before any openProduct call or
    // back press.
    this.presenter = new ManageItemClickListener(this, this);
    this.stackContainer = findViewById(ViewIds.stack_fragment_container);
    this.mainContent = findViewById(ViewIds.main_content);

    resetChrome();

    onTabLayoutReady(tabLayout);

    addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
      @Override public void onModeChanged(boolean enabled) {
        // Window mode or size changes ask the ViewModel to recompute its delegate state.
        viewModel.refreshDelegateState();
      }

      @Override public void onZoneChanged(int zoneState) {
      }

      @Override public void onSizeChanged(Rect rect) {
        viewModel.refreshDelegateState();
      }
    });

    // A profile-switch broadcast finishes this activity; onDestroy unregisters the receiver.
    IntentUtils.registerReceiver(this, finishReceiver,
      new IntentFilter("com.bn.nook.intent.ACTION_PROFILE_SWITCHED"));
  }

  @Override protected void onDestroy() {
    unregisterReceiver(finishReceiver);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onResume() {
    AnalyticsManager.getInstance().tagActiveComponent("LIBRARY");
    super.onResume();
  }

  @Override
  public void openProduct(ProductModel p) {
    // The order matters: push the stack fragment, give the controller the product, then slide the
    // panes.
    showManageStackFragment();
    getManageController().setStackProduct(this, p);
    switchContentMode(true);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    NookStyle.setTitleText(this, title);
  }

  private void resetChrome() {
    tabLayout.setVisibility(View.VISIBLE);
    if (EpdUtils.isEnabled()) {
      NookStyle.setupToolbar(this);
      NookStyle.applyActionBarStyle(this, true);
    }
    try {
      // The catch covers a layout with no bottom bar, where findViewById returns null.
      findViewById(ViewIds.bottom_bar).setVisibility(View.GONE);
    } catch (Exception ignored) {
    }
  }


  /**
   * Does nothing if the view is already visible. Otherwise the view starts one width to the right
   * and slides to 0; for example, a 600 px view moves from 600 to 0 over 300 ms.
   */
  private void showView(final View v, boolean animated) {
    if (v.getVisibility() == View.VISIBLE) {
      return;
    }

    v.setVisibility(View.VISIBLE);
    if (!animated) {
      return;
    }

    final float translateInPixels = v.getWidth();
    v.setTranslationX(translateInPixels);
    v.animate().translationX(0f).setDuration(anim).start();
  }

  private void hideViewAnimated(final View v, boolean animated, boolean pop) {
    // The pop runs before the visibility check, so it happens even when the view is already
    // hidden.
    if (pop) {
      getSupportFragmentManager().popBackStack();
    }

    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (!animated) {
      v.setVisibility(View.GONE);
      return;
    }

    final float translateInPixels = v.getWidth();

    v.setTranslationX(0);
    // Slides right by the view's width and sets GONE in the end action, so the view stays visible
    // while it moves.
    v.animate().translationX(translateInPixels).setDuration(anim).withEndAction(() -> hideView(v))
      .start();
  }

  private static void hideView(View v) {
    v.setVisibility(View.GONE);
  }

  private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent data) {
      finish();
    }
  };
}
