/*
 * Hosts the account screen: a tab strip over a pager whose pages each hold a child fragment
 * manager, plus a bottom navigation bar, a gift card view and an unread-message badge on the
 * second tab. Back presses, page keys and preference clicks are routed into the current page's
 * child fragment manager, whose details_container holds the shown detail fragment. Child profiles
 * are kept off the second tab and cannot pop back onto the entries named in
 * BACK_STACK_FRAGMENT_NAMES. In multi-window mode the bottom bar is rebuilt and the pager
 * refreshed on mode, size and configuration changes. In EpdUtils mode, a profile switch seen in
 * onResume makes leaving the last screen open home or library.
 */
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

public class ProfileV5Activity
  extends ProfileV5CreateBaseActivity
  implements BnCloudRequestClient.ServiceListener, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
{
  /**
   * Back-stack names that a child profile may not pop back onto; checked by
   * isPreviousEntryTopLevel.
   */
  private static final String[] BACK_STACK_FRAGMENT_NAMES = { "SCreditCardManage", "SGiftCardManage", "ProfileV5PassCodeFragment", "SRedeemAccessCodeManage" };
  /**
   * Private and never reassigned here, so isInOobe always reports false.
   */
  private boolean detailsLocked = false;
  private PopOver headerView;
  private BottomBarLayout bottomBar;
  private LinearLayout container;
  private YntGiftCardView giftCardView;
  /**
   * Profile seen at the previous onResume; stateChanged is set once a later resume sees a
   * different profileId, and it is never cleared.
   */
  private ProfileManager.ProfileInfo lastState;
  private boolean stateChanged = false;
  private CustomViewPager pager;
  private PagerAdapter pagerAdapter;
  private NookTabLayout tabLayout;
  
  public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
  {
    super.onMultiWindowModeChanged(isInMultiWindowMode);
    // The two-argument overload ignores the configuration, so null is passed.
    onMultiWindowModeChanged(isInMultiWindowMode, null);
  }
  
  public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig)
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
  
  public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    // Only these two fragment types are cast to PageKeyListener; the event still goes to super
    // afterwards.
    if (((getCurrentDetailsFragment() instanceof FavoriteCategoriesFragment)) || ((getCurrentDetailsFragment() instanceof WishListFragment))) {
      EpdUtils.dispatchPageKeyEvent(keyEvent, (PageKeyListener)getCurrentDetailsFragment());
    }
    return super.dispatchKeyEvent(keyEvent);
  }
  
  public void onBackPressed() {
    // Fetches the current page's fragment through the adapter so back handling works on that
    // page's child fragments.
    Fragment fragment = (Fragment)pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
    FragmentManager fragmentManager = fragment.getChildFragmentManager();
    // Only when the main fragment reports type 11 may the top child fragment consume back first.
    if ((ProfileV5MainFragment.getCurrentFragmentType() == 11) && (handleBackInFragment(fragmentManager))) {
      return;
    }
    

    if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
      // Child profiles may not go back to the restricted top-level entries
      if ((ProfileManager.isCurrentChildProfile(this)) && 
        (isPreviousEntryTopLevel(fragment.getChildFragmentManager()))) {
        return;
      }
      fragment.getChildFragmentManager().popBackStack();
    } else {
      // No child entries means default back; afterwards, in EpdUtils mode, a profile change with a
      // null getState() opens home or library.
      super.onBackPressed();
      if ((EpdUtils.isEnabled()) && (stateChanged) && (getState() == null)) {
        CommonLaunchUtils.openHomeOrLibrary(this, true);
      }
    }
  }
  

  private boolean handleBackInFragment(FragmentManager fragmentManager)
  {
    // Guards getTopFragment, which indexes size - 1 and would fail on an empty list.
    if (!hasFragments(fragmentManager)) {
      return false;
    }
    Fragment fragment = getTopFragment(fragmentManager);
    
    // A favourites screen with web history takes the press to go back one web page instead of
    // leaving.
    if ((fragment instanceof FavoriteCategoriesFragment)) {
      FavoriteCategoriesFragment favoriteCategoriesFragment = (FavoriteCategoriesFragment)fragment;
      if (favoriteCategoriesFragment.canNavigateBack()) {
        favoriteCategoriesFragment.goBackInWebView();
        return true;
      }
    }
    return false;
  }
  
  private Fragment getCurrentDetailsFragment() {
    Fragment fragment = (Fragment)pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
    return fragment.getChildFragmentManager().findFragmentById(ViewIds.details_container);
  }
  
  /**
   * Callers must ensure the list is non-empty, as handleBackInFragment does through hasFragments.
   */
  private Fragment getTopFragment(FragmentManager fragmentManager) {
    List fragments = fragmentManager.getFragments();
    return (Fragment)fragments.get(fragments.size() - 1);
  }
  
  private boolean hasFragments(FragmentManager fragmentManager) {
    return fragmentManager.getFragments().size() != 0;
  }
  

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    if (DeviceUtils.isInMultiWindow(this)) {
      pagerAdapter.notifyDataSetChanged();
    }
    updateBottomBarForMultiWindow();
    AudiobookPlayerOverlay.Companion.onActivityLayout(this);
  }
  
  protected void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
    NookSystemUtils.checkTutorialAndLaunch(this, "PROFILE");
    
    initViews();
    updateMessageBadge();
    // A mode change refreshes the bar and the pager and reports orientation and size; a zone
    // change refreshes only the bar; a size change refreshes the bar and reports size.
    addStateChangeListener(new SMultiWindowActivity.StateChangeListener()
    {
      public void onModeChanged(boolean isMultiWindow) {
        ProfileV5Activity.refreshBottomBarLayout(ProfileV5Activity.this);
        pagerAdapter.notifyDataSetChanged();
        CommonLaunchUtils.reportOrientationScreenSize(ProfileV5Activity.this, getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());
      }
      


      public void onZoneChanged(int zone)
      {
        ProfileV5Activity.refreshBottomBarLayout(ProfileV5Activity.this);
      }
      
      public void onSizeChanged(Rect rect) {
        ProfileV5Activity.refreshBottomBarLayout(ProfileV5Activity.this);
        CommonLaunchUtils.reportOrientationScreenSize(ProfileV5Activity.this, getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());
      }
    });
  }
  
  protected void onDestroy() {
    super.onDestroy();
    // Detaches the adapter and drops view references after super.onDestroy.
    pager.setAdapter(null);
    pagerAdapter = null;
    headerView = null;
    bottomBar = null;
  }
  

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    ((ProfilePagerAdapter)pagerAdapter).forwardIntent(intent);
  }
  
  public void onPostResume()
  {
    super.onPostResume();
    EpdUtils.scheduleProgressEnd(500);
  }
  
  /**
   * Builds the preference's fragment class by reflection and puts it in the current page's details
   * container, using the preference key as both tag and back-stack name, which is the name
   * isPreviousEntryTopLevel compares. Any failure, such as an unknown class, no public no-argument
   * constructor or a bad cast, is only logged, and true is still returned so default handling is
   * skipped.
   */
  public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat preferenceFragmentCompat, @NonNull Preference preference)
  {
    try {
      Fragment fragment = (Fragment)pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
      FragmentTransaction fragmentTransaction = fragment.getChildFragmentManager().beginTransaction();
      
      fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      fragmentTransaction.replace(ViewIds.details_container, (Fragment)Class.forName(preference.getFragment()).newInstance(), preference.getKey());
      
      fragmentTransaction.addToBackStack(preference.getKey());
      // Commits even if state was already saved, at the risk of losing this transaction on
      // restore.
      fragmentTransaction.commitAllowingStateLoss();
    } catch (Exception exception) {
      Log.e("ProfileV5Activity", "onPreferenceStartFragment: " + exception);
    }
    return true;
  }
  
  private void initViews() {
    setContentView(LayoutRes2.profile_landing_page);
    container = ((LinearLayout)findViewById(ViewIds.profile_layout_container));
    // Passes the intent extras create_profile (default false) and selected_tab (default -1) to the
    // adapter.
    pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), getIntent().getBooleanExtra("create_profile", false), getIntent().getIntExtra("selected_tab", -1));
    pager = ((CustomViewPager)findViewById(ViewIds.pager));
    pager.setAdapter(pagerAdapter);
    tabLayout = ((NookTabLayout)findViewById(ViewIds.tab_layout));
    tabLayout.setupWithViewPager(pager);
    // When hasFeature(30) is false the tab strip is hidden and swiping is off, so pages change
    // only through code.
    if (!NookApplication.hasFeature(30)) {
      tabLayout.setVisibility(View.GONE);
      pager.setSwipeEnabled(false);
    }
    bottomBar = ((BottomBarLayout)findViewById(resources5.ViewIds.bottom_bar));
    // The receiver's callback re-runs updateMessageBadge when message state changes.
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
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      getWindow().setStatusBarColor(getResources().getColor(resources4.ColorRes.status_bar_color));
    }
    giftCardView = ((YntGiftCardView)findViewById(ViewIds.gift_card_view));
    
    tabLayout.addTabListener(new NookTabLayout.TabListener()
    {
      public void onTabUnselected(NookTabLayout.Tab tab) {}
      
      public void onTabSelected(NookTabLayout.Tab tab) {
        ProfileV5Activity.trackScreen(ProfileV5Activity.this, tab.getText().toString());
      }
      
      public void onTabReselected(NookTabLayout.Tab tab) {}
    });
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
      

      public void onPageSelected(int position)
      {
        // The messages tab is not available to child profiles
        if ((position == 1) && (ProfileManager.isCurrentChildProfile(ProfileV5Activity.this))) {
          pager.setCurrentItem(0);
          tabLayout.setScrollPosition(0, 0.0F, true);
          new NookAlertDialog.Builder(ProfileV5Activity.this).setTitle5(StringResources.message_tab_permission_denied_title)
            .setMessageResource(StringResources.message_tab_permission_denied_msg)
            .setNegativeButton(android.R.string.yes, (dialogInterface, which) -> ignoreClick(dialogInterface, which)).create().show();
        }
      }
      
      private static void ignoreClick(DialogInterface dialogInterface, int which) {}
      
      public void onPageScrollStateChanged(int state) {}
    });
  }
  
  private boolean isPreviousEntryTopLevel(FragmentManager fragmentManager) {
    // A single entry has nothing below it. Otherwise the entry second from top, the one a pop
    // would reveal, is checked: stack [SCreditCardManage, keyX] has count 2, index 0 matches, so
    // back is blocked for a child profile.
    if (fragmentManager.getBackStackEntryCount() == 1) {
      return false;
    }
    HashSet hashSet = new HashSet(Arrays.asList(BACK_STACK_FRAGMENT_NAMES));
    String entryName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
    
    return hashSet.contains(entryName);
  }
  
  private void updateBottomBarForMultiWindow() {
    // Only in multi-window mode: the bar is replaced by a new BottomBarLayout with the same id and
    // full-width, wrap-content params, appended at the container's end with PROFILE selected.
    if (!DeviceUtils.isInMultiWindow(this)) {
      return;
    }
    if ((container != null) && (bottomBar != null)) {
      container.removeView(bottomBar);
      bottomBar = new BottomBarLayout(this);
      bottomBar.setId(ViewIds.bottom_bar);
      bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      container.addView(bottomBar);
      bottomBar.setSelected(NavTarget.PROFILE);
    }
  }
  
  private void trackScreen(String screenName) {
    // Tab text is matched by substring against each screen type's spaced name; titles matching
    // neither are not tracked.
    if (AnalyticsTypes.ScreenType.PROFILE_ACCOUNT.getNameWithSpace().contains(screenName)) {
      AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.PROFILE_ACCOUNT);
    } else if (AnalyticsTypes.ScreenType.PROFILE_MESSAGES
      .getNameWithSpace().contains(screenName)) {
      AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.PROFILE_MESSAGES);
    }
  }
  
  public void onResume()
  {
    super.onResume();
    // The extra is removed after use, so later resumes do not jump to the messages tab again.
    if ((getIntent() != null) && (getIntent().getBooleanExtra("message_tab", false))) {
      getIntent().removeExtra("message_tab");
      pager.setCurrentItem(1);
    }
    NavTarget navTarget = NavTarget.PROFILE;
    // Saves PROFILE as the default navigation target and marks it in the bar.
    DefaultTarget.saveDefaultTarget(navTarget);
    bottomBar.setSelected(navTarget);
    trackScreen(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
    
    giftCardView.startWatching();
    AnalyticsManager.getInstance().tagActiveComponent("PROFILES");
    
    if (EpdUtils.isEnabled()) {
      ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(getContentResolver());
      // The first resume only records the profile; a later resume with a different profileId sets
      // stateChanged.
      if ((lastState != null) && (lastState.profileId != profileInfo.profileId)) {
        stateChanged = true;
      }
      lastState = profileInfo;
    }
  }
  

  private void updateMessageBadge()
  {
    // The badge exists only outside EpdUtils mode; the second tab's custom view is inflated once
    // and reused.
    if (EpdUtils.isEnabled()) return;
    if (tabLayout.getTabAt(1).getCustomView() == null) {
      View tabView = getLayoutInflater().inflate(LayoutRes2.profile_v5_tab_title, null, false);
      ((TextView)tabView.findViewById(ViewIds.title)).setText(StringResources.profile_tab_messages);
      tabLayout.getTabAt(1).setCustomView(tabView);
    }
    TextView textView = (TextView)tabLayout.getTabAt(1).getCustomView().findViewById(ViewIds.message_count);
    int unreadCount = PushNotificationUtils.getUnreadCount();
    boolean pushEnabled = SettingsAccessor.getBooleanSetting(NookApplication.getContext(), "pushEnabled", true);
    // A count shows only when above zero and the pushEnabled setting (default true) is on;
    // otherwise the badge is hidden.
    if ((unreadCount > 0) && (pushEnabled)) {
      textView.setText(unreadCount + "");
      textView.setVisibility(View.VISIBLE);
    }
    else {
      textView.setVisibility(View.GONE);
    }
  }
  
  /**
   * Static helpers let the anonymous listeners reach private instance methods.
   */
  private static void refreshBottomBarLayout(ProfileV5Activity activity) {
    activity.updateBottomBarForMultiWindow();
  }
  
  private static void trackScreen(ProfileV5Activity activity, String screenName) {
    activity.trackScreen(screenName);
  }
  
  private static void refreshMessageBadge(ProfileV5Activity activity) {
    activity.updateMessageBadge();
  }
}
