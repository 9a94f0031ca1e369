/*
 * Hosts the library manage screen, which shows a tabbed pager of manage pages and a stack
 * container that slides over them to show one product. A shared ManageContentWrapperViewModel
 * holds the mode read from the launch intent, the selected tab and a delegate view model, and its
 * state value sets the pager's page count. Item clicks go through ManageItemClickListener back
 * into addProduct, removeProduct and openProduct, which hand the work to the delegate. Opening a
 * product pushes a stack fragment onto the back stack and shows its container, and back or up
 * clears it after a delay. Broadcasts refresh the pages or close the screen when the profile
 * switches.
 */
package com.lorvoro.lib.library.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import app.resources4.StringResources;
import app.resources4.ViewIds;

import style.NookStyle;
import app.library.ShelfSnapshot;

public class ManageContentActivity extends BaseAppCompatActivity implements ManageItemClickListener.Callback {

    private NookTabLayout tabLayout;
    private ManagePagerAdapter pagerAdapter;
    protected ManageContentWrapperViewModel manageViewModel;
    /**
     * Used both as the delay before the stack view closes and as the duration of every slide
     * animation, so the close starts once a full animation time has passed.
     */
    private static final Long DELAY_MS = 300L;

    private ManageItemClickListener manageController;
    private BroadcastReceiver refreshReceiver;

    /**
     * Closes the screen when the profile-switch broadcast registered at the end of onCreate
     * arrives.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private View stackFragmentContainer, mainContentView;

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        NookStyle.setTitleText(this, title);
    }

    /**
     * The intent handed to the pager adapter; subclasses may return a different one than the
     * intent that started the activity.
     */
    protected Intent getLaunchIntent() {
        return this.getIntent();
    }

    public ManageItemClickListener getManageController() {
        return manageController;
    }

    @Override
    public boolean addProduct(ProductModel productModel) {
        // The delegate may not be set yet, and in that case nothing is selected and false is
        // returned.
        ManageContentViewModel m = (ManageContentViewModel) manageViewModel.getDelegate();
        if (m != null) {
            return m.selectProduct(this, productModel);
        }
        return false;
    }

    @Override
    public boolean removeProduct(ProductModel productModel) {

        ManageContentViewModel m = (ManageContentViewModel) manageViewModel.getDelegate();
        if (m != null) {
            return m.deselectProduct(this, productModel);
        }
        return false;
    }

    @Override
    public void openProduct(final ProductModel productModel) {

        // The fragment is only added if it is not already present, so opening a second product
        // reuses the stack fragment on top and only swaps the delegate's product.
        setupStackFragment();
        final ManageContentViewModel m = (ManageContentViewModel) manageViewModel.getDelegate();
        m.setStackProduct(this, productModel);
        updateManageState(true);

    }

    /**
     * With an empty back stack this is the pager page of the stored tab (0 when none is stored).
     * Otherwise it is the fragment tagged with the top entry's name, which works because
     * setupStackFragment uses the same string as both tag and back-stack name.
     */
    private Fragment getCurrentFragment() {

        Fragment f = null;
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount == 0) {
            f = pagerAdapter.getItem(manageViewModel.getTabPosition());
        } else {
            String entryTag = getSupportFragmentManager().getBackStackEntryAt(entryCount - 1).getName();
            f = getSupportFragmentManager().findFragmentByTag(entryTag);
        }
        return f;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Page keys are handed to the visible fragment first, and the event then always continues
        // through normal dispatch.
        Fragment f = getCurrentFragment();
        if (f instanceof PageKeyListener) {
            EpdUtils.dispatchPageKeyEvent(event, (PageKeyListener) f);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        Fragment f = getCurrentFragment();
        // Back on an open stack clears its product and schedules the close. While editing is on,
        // back only turns refreshing off. Only when neither case applies does the activity finish.
        if (f instanceof ManageContentStackFragment) {
            getManageDelegate().clearStackProduct();
            updateManageState(false);
        } else {
            Boolean enabledState = manageViewModel.getEnabledState().getValue();
            if (enabledState != null && enabledState) {
                manageViewModel.setRefreshing(false);
            } else {
                super.onBackPressed();
            }
        }
    }

    public ManageContentViewModel getManageDelegate() {
        return manageViewModel.getDelegate();
    }

    public void setManageDelegate(ManageContentViewModel d) {
        manageViewModel.setDelegate((ManageContentViewModel) d);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isPortraitOnly(this)) {
            IntentUtils.setOrientation(this, 7);
        }
        setContentView(LayoutRes2.library_landing_page);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setCollapseIcon(EpdUtils.isEnabled() ? DrawableRes2.epd_btn_close : DrawableRes2.bn_ic_ab_clear_normal);
        if (!EpdUtils.isEnabled()) {
            View refreshVV = findViewById(ViewIds.toolbarRefresh);
            refreshVV.setVisibility(View.GONE);
        }

        // Tied to this activity, so the same instance survives rotation. The mode must be set
        // before getManageStateLiveData is first called, because that call computes its initial
        // value once from the mode.
        manageViewModel = new ViewModelProvider(this).get(ManageContentWrapperViewModel.class);
        manageViewModel.setMode(ManageInterfaceFactory.parseIntentAction(getIntent()));
        pagerAdapter = new ManagePagerAdapter(getSupportFragmentManager(), getLaunchIntent());
        manageViewModel.getManageStateLiveData().observe(this, integer -> onPageStateChanged(integer));

        ViewPager pager = findViewById(ViewIds.pager);
        // Keeps up to two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        if (EpdUtils.isEnabled() && pager instanceof CustomViewPager) {
            ((CustomViewPager) pager).setSwipeEnabled(false);
        }

        tabLayout = (NookTabLayout) findViewById(ViewIds.tab_layout);

        if (!EpdUtils.isEnabled()) {
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
            // A scroll flag of zero keeps the tab bar fixed instead of scrolling away with the
            // content.
            params.setScrollFlags(0);
        }

        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new NookTabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(NookTabLayout.Tab e) {

            }

            @Override
            public void onTabSelected(NookTabLayout.Tab e) {
                final int index = e.getPosition();
                manageViewModel.setTabPosition(index);
                // A page the adapter flags as visible is marked for a pending update and then
                // unflagged, so reselecting it later does not mark it again until it is flagged
                // again.
                if (pagerAdapter.isPageVisible(index) &&
                        pagerAdapter.getItem(index) instanceof ManageContentFragment) {
                    ((ManageContentFragment) pagerAdapter.getItem(index)).setPendingUpdate(true);
                    pagerAdapter.setPageVisible(index, false);
                }
            }

            @Override
            public void onTabUnselected(NookTabLayout.Tab e) {
            }
        });

        manageController = new ManageItemClickListener(this, this);

        stackFragmentContainer = findViewById(ViewIds.stack_fragment_container);
        mainContentView = findViewById(ViewIds.main_content);
        // Needs tabLayout and pagerAdapter, so it must come after both are set up.
        updateTitleAndBars();
        onTabLayoutReady(tabLayout);

        addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onZoneChanged(int i) {

            }

            @Override
            public void onSizeChanged(Rect rect) {
                // Window size or mode changes re-run the delegate's collection-removal check on
                // its current collections.
                manageViewModel.refreshDelegateState();
            }

            @Override
            public void onModeChanged(boolean zone) {
                manageViewModel.refreshDelegateState();
            }
        });

        registerRefreshReceiver();

        IntentUtils.registerReceiverCompat(this, finishReceiver, new IntentFilter("com.bn.nook.intent.ACTION_PROFILE_SWITCHED"));
    }

    protected void onTabLayoutReady(NookTabLayout tabLayout) {

    }

    @Override
    protected void onDestroy() {
        // Drops a pending close so it cannot touch views after the activity is destroyed.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(finishReceiver);
    }

    private void updateManageState(boolean showStack) {
        NookStyle.applyActionBarStyle(this, true);
        if (showStack) {
            // The stack slides in and the pages slide out, but the slide is skipped when EpdUtils
            // reports it is enabled.
            showView(stackFragmentContainer, !EpdUtils.isEnabled());
            hideViewAnimated(mainContentView, !EpdUtils.isEnabled(), false);
        } else {
            // closing the stack view is delayed; see refreshRunnable
            handler.postDelayed(refreshRunnable, DELAY_MS);
        }
    }

    private final Handler handler = new Handler();

    // Refreshes the first page, hides the stack view and shows the tab pages again.
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            ((ManageContentFragment) pagerAdapter.getItem(0)).reloadCurrentType();
            // The back stack is popped only when the stack fragment is still on top, so a close
            // scheduled after a second one has already popped it does not pop an unrelated entry.
            hideViewAnimated(stackFragmentContainer, !EpdUtils.isEnabled(), getCurrentFragment() instanceof ManageContentStackFragment);
            showView(mainContentView, !EpdUtils.isEnabled());
        }
    };

    public void setupStackFragment() {
        Log.d("ManageContentActivity", "setupManageStackFragment");
        // The fragment is committed only when none with that tag exists, which prevents a
        // duplicate back-stack entry. Allowing state loss lets the commit run even after state has
        // been saved.
        if (!(this.getSupportFragmentManager().findFragmentByTag("ManageContentStackFragment") instanceof ManageContentStackFragment)) {
            FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
            trans.replace(ViewIds.stack_fragment_container, new ManageContentStackFragment(), "ManageContentStackFragment");
            trans.addToBackStack("ManageContentStackFragment");
            trans.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up acts exactly like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        AnalyticsManager.getInstance().tagActiveComponent("LIBRARY");
        super.onResume();
    }

    /**
     * A view that is already visible is left in place. Otherwise it starts one width off to the
     * right and slides to 0 over DELAY_MS.
     */
    private void showView(View v, boolean animate) {
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        if (animate) {
            v.setTranslationX(v.getWidth());
            v.animate().translationX(0).setDuration(DELAY_MS).start();
        }
    }

    private static void setViewGone(View v) {
        v.setVisibility(View.GONE);
    }

    private void hideViewAnimated(View v, boolean animate, boolean popImmediate) {
        if (popImmediate) {
            // The pop runs before the visibility check, so it happens even if the view is already
            // hidden.
            getSupportFragmentManager().popBackStack();
        }
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!animate) {
            v.setVisibility(View.GONE);
            return;
        }

        v.setTranslationX(0);
        // The view slides right by its width and only becomes GONE when the animation ends, so it
        // stays visible during the slide.
        v.animate().translationX(v.getWidth()).setDuration(DELAY_MS).withEndAction(() -> setViewGone(v)).start();
    }

    private void onPageStateChanged(Integer newState) {

        // The state value becomes the adapter's page count. When it drops to 1, tab 0 is selected
        // first so the selection stays inside the remaining pages.
        if (newState.intValue() == 1) {
            NookTabLayout.Tab tabAt = tabLayout.getTabAt(0);
            if (tabAt != null) {
                tabAt.select();
            }
        }
        pagerAdapter.setCount(newState);
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter("action_refresh_status");
        
        // The receiver is created once and reused if this method is called again.
        if (refreshReceiver == null) {
            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent refreshIntent) {

                    // process refresh and unhide all pages
                    if (manageViewModel != null && manageViewModel.getDelegate() != null) {
                        // This does nothing until a delegate is set. It then unhides every page,
                        // forces a content reload and rechecks collection removal only if the
                        // header has keys. Finally it flags the current tab's page as not visible
                        // again.
                        pagerAdapter.showAllPages();

                        ManageContentViewModel model = (ManageContentViewModel) manageViewModel.getDelegate();
                        model.loadContent(ManageContentActivity.this, true);
                        ShelfSnapshot header = model.getHeader(null).getValue();
                        if (header != null && header.getKeys() != null) {
                            model.canRemoveCollection(model.getCollections(null).getValue(), null);
                        }
                        pagerAdapter.setPageVisible(manageViewModel.getTabPosition(), false);
                    }
                }
            };
        }
        IntentUtils.registerReceiverCompat(this, refreshReceiver, filter);
    }

    private void updateTitleAndBars() {
        // For storage management or the progress action, tabs are shown and the toolbar title is
        // set only when EpdUtils reports it is enabled. In every other case the tabs are hidden
        // and the title comes from the selected tab's page.
        if ((this instanceof ManageStorageActivity) || "com.lorvoro.lib.library.MANAGE_PROGRESS".equals(getIntent().getAction())) {
            tabLayout.setVisibility(View.VISIBLE);
            if (EpdUtils.isEnabled()) {
                NookStyle.setupToolbar(this);
                NookStyle.applyActionBarStyle(this, true);
                setTitle(getString(this instanceof ManageStorageActivity ? StringResources.manage_storage : StringResources.option_manage_progress));
            }
        } else {
            tabLayout.setVisibility(View.GONE);
            NookStyle.setupToolbar(this);
            NookStyle.applyActionBarStyle(this, true);
            setTitle(pagerAdapter.getPageTitle(tabLayout.getSelectedTabPosition()));
        }
        // If the layout has no bottom bar, findViewById returns null and the resulting exception
        // is swallowed.
        try {
            View bottomBar = findViewById(ViewIds.bottom_bar);
            bottomBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }
}
