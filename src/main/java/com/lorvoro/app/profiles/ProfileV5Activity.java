package com.lorvoro.app.profiles;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.display.PageKeyListener;
import app.entitlements.ProfileManager;
import app.home2.DefaultTarget;
import app.home2.DefaultTarget.NavTarget;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.resources5.ColorRes;
import app.settings.SettingsAccessor;
import style.NookStyle;
import tb.AudiobookPlayerOverlay;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.widget.NookTabLayout;
import com.bn.nook.widget.PopOver;
import com.lorvoro.app.inbox.MessageLifecycleBroadcastReceiver;
import com.lorvoro.app.inbox.PushNotificationUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.settings.FavoriteCategoriesFragment;
import com.lorvoro.lib.shop.filterbar.WishListFragment;
import com.lorvoro.lib.ynt3.YntGiftCardView;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.BottomBarLayout;
import com.lorvoro.view.CustomViewPager;
import com.lorvoro.view.NookAlertDialog;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Account screen: a pager of tabs, each with its own child fragment stack for detail screens, plus
 * the bottom bar and gift card view.
 */
public class ProfileV5Activity
  extends ProfileV5CreateBaseActivity
  implements BnCloudRequestClient.ServiceListener, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
{
  /**
   * Back-stack entry names a child profile may not return to with Back.
   */
  private static final String[] BACK_STACK_FRAGMENT_NAMES = { "SCreditCardManage", "SGiftCardManage", "ProfileV5PassCodeFragment", "SRedeemAccessCodeManage" };
  private boolean detailsLocked = false;
  private PopOver headerView;
  private BottomBarLayout bottomBar;
  private LinearLayout container;
  private YntGiftCardView giftCardView;
  private ProfileManager.ProfileInfo lastState;
  private boolean stateChanged = false;
  private CustomViewPager pager;
  private PagerAdapter pagerAdapter;
  private NookTabLayout tabLayout;
  
  public void onMultiWindowModeChanged(boolean paramBoolean)
  {
    super.onMultiWindowModeChanged(paramBoolean);
    // The one-argument callback passes no configuration to the overload.
    onMultiWindowModeChanged(paramBoolean, null);
  }
  
  public void onMultiWindowModeChanged(boolean paramBoolean, Configuration paramConfiguration)
  {
    updateBottomBarForMultiWindow();
    pagerAdapter.notifyDataSetChanged();
  }
  
  @Override
  protected int getContainerId() {
    return ViewIds.details_container;
  }
  
  @Override
  public boolean isInOobe() {
    return detailsLocked;
  }
  
  public void refreshCurrentFragment() {
    if ((getCurrentDetailsFragment() instanceof WishListFragment)) {
      ((WishListFragment)getCurrentDetailsFragment()).onRefresh();
    }
  }
  
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
    // Page keys also reach these fragments; both must implement PageKeyListener for the cast. The
    // event still goes on to super.
    if (((getCurrentDetailsFragment() instanceof FavoriteCategoriesFragment)) || ((getCurrentDetailsFragment() instanceof WishListFragment))) {
      EpdUtils.dispatchPageKeyEvent(paramKeyEvent, (PageKeyListener)getCurrentDetailsFragment());
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }
  
  public void onBackPressed() {
    // instantiateItem returns the existing fragment of the current page; its child manager holds
    // the detail stack.
    Fragment localFragment = (Fragment)pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
    FragmentManager localFragmentManager = localFragment.getChildFragmentManager();
    // When the main fragment type is 11 and the favorite categories web view can go back, Back
    // steps back in the web view.
    if ((ProfileV5MainFragment.getCurrentFragmentType() == 11) && (handleBackInFragment(localFragmentManager))) {
      return;
    }
    

    // Detail screens are popped first; the activity itself closes only when the current page has
    // none.
    if (localFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
      // Child profiles may not go back to the restricted top-level entries
      if ((ProfileManager.isCurrentChildProfile(this)) && 
        (isPreviousEntryTopLevel(localFragment.getChildFragmentManager()))) {
        return;
      }
      localFragment.getChildFragmentManager().popBackStack();
    } else {
      super.onBackPressed();
      // On e-ink, a profile switch seen while here and a null getState() leave for home or library
      // after closing.
      if ((EpdUtils.isEnabled()) && (stateChanged) && (getState() == null)) {
        CommonLaunchUtils.openHomeOrLibrary(this, true);
      }
    }
  }
  

  private boolean handleBackInFragment(FragmentManager paramFragmentManager)
  {
    if (!hasFragments(paramFragmentManager)) {
      return false;
    }
    Fragment localFragment = getTopFragment(paramFragmentManager);
    
    if ((localFragment instanceof FavoriteCategoriesFragment)) {
      FavoriteCategoriesFragment localFavoriteCategoriesFragment = (FavoriteCategoriesFragment)localFragment;
      if (localFavoriteCategoriesFragment.canNavigateBack()) {
        localFavoriteCategoriesFragment.goBackInWebView();
        return true;
      }
    }
    return false;
  }
  
  private Fragment getCurrentDetailsFragment() {
    Fragment localFragment = (Fragment)pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
    return localFragment.getChildFragmentManager().findFragmentById(ViewIds.details_container);
  }
  
  private Fragment getTopFragment(FragmentManager paramFragmentManager) {
    List localList = paramFragmentManager.getFragments();
    // Needs a non-empty list; callers check hasFragments first.
    return (Fragment)localList.get(localList.size() - 1);
  }
  
  private boolean hasFragments(FragmentManager paramFragmentManager) {
    return paramFragmentManager.getFragments().size() != 0;
  }
  

  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    if (DeviceUtils.isInMultiWindow(this)) {
      pagerAdapter.notifyDataSetChanged();
    }
    updateBottomBarForMultiWindow();
    AudiobookPlayerOverlay.Companion.onActivityLayout(this);
  }
  
  protected void onCreate(@Nullable Bundle paramBundle) {
    super.onCreate(paramBundle);
    NookSystemUtils.checkTutorialAndLaunch(this, "PROFILE");
    
    initViews();
    updateMessageBadge();
    addStateChangeListener(new SMultiWindowActivity.StateChangeListener()
    {
      public void onModeChanged(boolean paramAnonymousBoolean) {
        ProfileV5Activity.refreshBottomBarLayout(ProfileV5Activity.this);
        pagerAdapter.notifyDataSetChanged();
        CommonLaunchUtils.reportOrientationScreenSize(ProfileV5Activity.this, getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());
      }
      


      public void onZoneChanged(int paramAnonymousInt)
      {
        ProfileV5Activity.refreshBottomBarLayout(ProfileV5Activity.this);
      }
      
      public void onSizeChanged(Rect paramAnonymousRect) {
        ProfileV5Activity.refreshBottomBarLayout(ProfileV5Activity.this);
        CommonLaunchUtils.reportOrientationScreenSize(ProfileV5Activity.this, getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());
      }
    });
  }
  
  protected void onDestroy() {
    super.onDestroy();
    // Detaching the adapter lets the pager release its page fragments.
    pager.setAdapter(null);
    pagerAdapter = null;
    headerView = null;
    bottomBar = null;
  }
  

  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    ((ProfilePagerAdapter)pagerAdapter).forwardIntent(paramIntent);
  }
  
  public void onPostResume()
  {
    super.onPostResume();
    EpdUtils.scheduleProgressEnd(500);
  }
  
  public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat paramPreferenceFragmentCompat, @NonNull Preference paramPreference)
  {
    try {
      // Opens the preference's fragment in the details container of the current page, created by
      // reflection through its no-argument constructor. Any failure is only logged; true is still
      // returned, so no other handling runs.
      Fragment localFragment = (Fragment)pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
      FragmentTransaction localFragmentTransaction = localFragment.getChildFragmentManager().beginTransaction();
      
      localFragmentTransaction.setTransition(4099);
      localFragmentTransaction.replace(ViewIds.details_container, (Fragment)Class.forName(paramPreference.getFragment()).newInstance(), paramPreference.getKey());
      
      // The preference key names the back-stack entry, which isPreviousEntryTopLevel compares with
      // BACK_STACK_FRAGMENT_NAMES.
      localFragmentTransaction.addToBackStack(paramPreference.getKey());
      // Does not throw after the state is saved, but the change may then be lost on restore.
      localFragmentTransaction.commitAllowingStateLoss();
    } catch (Exception localException) {
      Log.e("ProfileV5Activity", "onPreferenceStartFragment: " + localException);
    }
    return true;
  }
  
  private void initViews() {
    setContentView(LayoutRes2.profile_landing_page);
    container = ((LinearLayout)findViewById(ViewIds.profile_layout_container));
    // Without extras: no profile creation and a selected tab of -1.
    pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), getIntent().getBooleanExtra("create_profile", false), getIntent().getIntExtra("selected_tab", -1));
    pager = ((CustomViewPager)findViewById(ViewIds.pager));
    pager.setAdapter(pagerAdapter);
    tabLayout = ((NookTabLayout)findViewById(ViewIds.tab_layout));
    tabLayout.setupWithViewPager(pager);
    // Without feature 30 the tabs are hidden and swiping is off, so only the current page is
    // reachable.
    if (!NookApplication.hasFeature(30)) {
      tabLayout.setVisibility(View.GONE);
      pager.setSwipeEnabled(false);
    }
    bottomBar = ((BottomBarLayout)findViewById(resources5.ViewIds.bottom_bar));
    MessageLifecycleBroadcastReceiver.registerWithCallback(this, this, bottomBar, new Runnable()
    {
      public void run() {
        ProfileV5Activity.refreshMessageBadge(ProfileV5Activity.this);
      }
    });
    NookStyle.setupToolbar(this);
    NookStyle.setTitleText(this, getString(StringResources.app_label_account));
    NookStyle.applyActionBarStyle(this, false);
    NookStyle.setLogoVisible(this, false);
    NookStyle.setTitleColor(this, getResources().getColor(ColorRes.nook_v5_primary_color_2));
    // The status bar colour is set only up to SDK 34.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      getWindow().setStatusBarColor(getResources().getColor(resources4.ColorRes.status_bar_color));
    }
    giftCardView = ((YntGiftCardView)findViewById(ViewIds.gift_card_view));
    
    tabLayout.addTabListener(new NookTabLayout.TabListener()
    {
      public void onTabUnselected(NookTabLayout.Tab paramAnonymousTab) {}
      
      public void onTabSelected(NookTabLayout.Tab paramAnonymousTab) {
        ProfileV5Activity.trackScreen(ProfileV5Activity.this, paramAnonymousTab.getText().toString());
      }
      
      public void onTabReselected(NookTabLayout.Tab paramAnonymousTab) {}
    });
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      public void onPageScrolled(int paramAnonymousInt1, float paramAnonymousFloat, int paramAnonymousInt2) {}
      

      public void onPageSelected(int paramAnonymousInt)
      {
        // The messages tab is not available to child profiles
        if ((paramAnonymousInt == 1) && (ProfileManager.isCurrentChildProfile(ProfileV5Activity.this))) {
          pager.setCurrentItem(0);
          tabLayout.setScrollPosition(0, 0.0F, true);
          new NookAlertDialog.Builder(ProfileV5Activity.this).setTitle5(StringResources.message_tab_permission_denied_title)
            .setMessageResource(StringResources.message_tab_permission_denied_msg)
            .setNegativeButton(android.R.string.yes, (paramAnonymous2DialogInterface, paramAnonymous2Int) -> ignoreClick(paramAnonymous2DialogInterface, paramAnonymous2Int)).create().show();
        }
      }
      
      private static void ignoreClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {}
      
      public void onPageScrollStateChanged(int paramAnonymousInt) {}
    });
  }
  
  private boolean isPreviousEntryTopLevel(FragmentManager paramFragmentManager) {
    // With one entry there is no previous one; index count - 2 is the entry under the top.
    if (paramFragmentManager.getBackStackEntryCount() == 1) {
      return false;
    }
    HashSet localHashSet = new HashSet(Arrays.asList(BACK_STACK_FRAGMENT_NAMES));
    String str = paramFragmentManager.getBackStackEntryAt(paramFragmentManager.getBackStackEntryCount() - 2).getName();
    
    return localHashSet.contains(str);
  }
  
  private void updateBottomBarForMultiWindow() {
    if (!DeviceUtils.isInMultiWindow(this)) {
      return;
    }
    if ((container != null) && (bottomBar != null)) {
      container.removeView(bottomBar);
      // In multi-window the bar is rebuilt and added last in the container; the field points to
      // the new bar so onResume selects it.
      bottomBar = new BottomBarLayout(this);
      bottomBar.setId(ViewIds.bottom_bar);
      bottomBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      container.addView(bottomBar);
      bottomBar.setSelected(NavTarget.PROFILE);
    }
  }
  
  private void trackScreen(String paramString) {
    if (AnalyticsTypes.ScreenType.PROFILE_ACCOUNT.getNameWithSpace().contains(paramString)) {
      AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.PROFILE_ACCOUNT);
    } else if (AnalyticsTypes.ScreenType.PROFILE_MESSAGES
      .getNameWithSpace().contains(paramString)) {
      AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.PROFILE_MESSAGES);
    }
  }
  
  public void onResume()
  {
    super.onResume();
    if ((getIntent() != null) && (getIntent().getBooleanExtra("message_tab", false))) {
      // Removed so later resumes do not jump to the messages tab again.
      getIntent().removeExtra("message_tab");
      pager.setCurrentItem(1);
    }
    NavTarget localNavTarget = NavTarget.PROFILE;
    DefaultTarget.saveDefaultTarget(localNavTarget);
    bottomBar.setSelected(localNavTarget);
    trackScreen(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
    
    giftCardView.startWatching();
    AnalyticsManager.getInstance().tagActiveComponent("PROFILES");
    
    // The profile id is kept on each resume; the first resume only records it, and a later
    // different id marks stateChanged.
    if (EpdUtils.isEnabled()) {
      ProfileManager.ProfileInfo localProfileInfo = ProfileManager.getCurrentProfileInfo2(getContentResolver());
      if ((lastState != null) && (lastState.profileId != localProfileInfo.profileId)) {
        stateChanged = true;
      }
      lastState = localProfileInfo;
    }
  }
  

  private void updateMessageBadge()
  {
    // No message badge on e-ink.
    if (EpdUtils.isEnabled()) return;
    // The custom tab view is inflated once and reused by later badge updates.
    if (tabLayout.getTabAt(1).getCustomView() == null) {
      View localView = getLayoutInflater().inflate(LayoutRes2.profile_v5_tab_title, null, false);
      ((TextView)localView.findViewById(ViewIds.title)).setText(StringResources.profile_tab_messages);
      tabLayout.getTabAt(1).setCustomView(localView);
    }
    TextView localTextView = (TextView)tabLayout.getTabAt(1).getCustomView().findViewById(ViewIds.message_count);
    int i = PushNotificationUtils.getUnreadCount();
    boolean bool = SettingsAccessor.getBooleanSetting(NookApplication.getContext(), "pushEnabled", true);
    // Hidden when there are no unread messages or push is off; push counts as on when the setting
    // is missing.
    if ((i > 0) && (bool)) {
      localTextView.setText(i + "");
      localTextView.setVisibility(View.VISIBLE);
    }
    else {
      localTextView.setVisibility(View.GONE);
    }
  }
  
  private static void refreshBottomBarLayout(ProfileV5Activity paramProfileV5Activity) {
    paramProfileV5Activity.updateBottomBarForMultiWindow();
  }
  
  private static void trackScreen(ProfileV5Activity paramProfileV5Activity, String paramString) {
    paramProfileV5Activity.trackScreen(paramString);
  }
  
  private static void refreshMessageBadge(ProfileV5Activity paramProfileV5Activity) {
    paramProfileV5Activity.updateMessageBadge();
  }
}
