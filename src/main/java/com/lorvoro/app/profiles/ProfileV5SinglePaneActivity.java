/*
 * Hosts one profile screen at a time in fragment_container, built by
 * ProfileV5MainFragment.createTabFragment from the fragment_type extra and an optional
 * profile_info extra. The first fragment is added only when the back stack is empty, so a restored
 * activity does not stack a second copy. Preference clicks replace the screen with the fragment
 * class the preference names, page keys are forwarded to favorite-category and wish-list screens,
 * and back handling depends on the base class's ProfileState.
 */
package com.lorvoro.app.profiles;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.home2.DefaultTarget;
import app.display.PageKeyListener;
import app.entitlements.ProfileManager;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import app.resources5.ColorRes;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.app.oobe.CreditCardAddBaseFragment;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.settings.FavoriteCategoriesFragment;
import com.lorvoro.lib.shop.filterbar.WishListFragment;
import com.lorvoro.view.BottomBarLayout;
import style.NookStyle;

public class ProfileV5SinglePaneActivity extends ProfileV5CreateBaseActivity implements BnCloudRequestClient.ServiceListener,
PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private static final String TAG = "ProfileV5SinglePaneActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.profile_v5_single_pane);

        // Set up the action bar.
        NookStyle.applySecondaryStatusBar(this);
        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarStyle(this, true);
        NookStyle.setTitleColor(this, getResources().getColor(
                ColorRes.nook_v5_secondary_status_color));
        // Show the fragment in the main content pane.
        int type = getIntent().getIntExtra("fragment_type", 2);
        ProfileManager.ProfileInfo profile = getIntent().getParcelableExtra("profile_info");
        Fragment fragment = ProfileV5MainFragment.createTabFragment(type, profile);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() <= 0) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.fragment_container, fragment);
            // The root fragment sits on the back stack, so a count of 1 means only the root is
            // shown, which onBackPressed treats as the last screen.
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Log.d(TAG, " Back stack already has fragments. Not adding again. Back stack count - "
                    + fragmentManager.getBackStackEntryCount());
        }

        BottomBarLayout bottomBarLayout = findViewById(app.resources5.ViewIds.bottom_bar);
        // Marks the profile tab as selected in the bottom navigation bar.
        bottomBarLayout.setSelected(DefaultTarget.NavTarget.PROFILE);
    }

    @Override
    protected int getContainerId() {
        return ViewIds.fragment_container;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        NookStyle.setTitleText(this, title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager()
                .findFragmentById(ViewIds.fragment_container);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without doing anything else.
        if (item.getItemId() == ViewIds.action_settings) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(
                    ViewIds.fragment_container);
            if (currentFragment instanceof CreditCardAddBaseFragment) {
                // home is not handled here on the add credit card screen
                return false;
            }
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a wish-list screen is refreshed; any other current fragment is left alone.
     */
    public void refreshCurrentFragment() {
        if (getCurrentFragment() instanceof WishListFragment){
            WishListFragment currentFragment = (WishListFragment)getCurrentFragment();
            currentFragment.onRefresh();
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatch the press and release event to the correct fragment
        if (getCurrentFragment() instanceof FavoriteCategoriesFragment ||
        getCurrentFragment() instanceof WishListFragment) {
            // Page keys go to the listener first, and normal dispatch still runs afterwards.
            EpdUtils.dispatchPageKeyEvent(event, ((PageKeyListener)getCurrentFragment()));
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller,
                                             @NonNull Preference pref) {
        // The preference's fragment class name is instantiated by reflection through its
        // no-argument constructor, and the transaction is tagged and back-stacked under the
        // preference key.
        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(ViewIds.fragment_container,
                    (Fragment)Class.forName(pref.getFragment()).newInstance(),
                    pref.getKey());
            transaction.addToBackStack(pref.getKey());
            // Committing with state loss lets the replacement go ahead even after the activity's
            // state has been saved.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "onPreferenceStartFragment: "+e );
        }
        // True is returned even when the transaction failed and was only logged, so the preference
        // library does no further handling.
        return true;
    }
    @Override
    public void onBackPressed() {
        // While a profile is being created, back is left to the base class
        if (getState() == ProfileState.CREATE ||
                getState() == ProfileState.CREATING ||
                getState() == ProfileState.PERMISSION ||
                getState() == ProfileState.ADULT_VERIFY
                || isAudiobookShown()) {
            super.onBackPressed();

        } else {
            // With more than one entry the top screen is popped; at the root, favorite categories
            // decides whether to go back or finish, and any other screen finishes the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            }
            else {
                Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
                if (fragment instanceof FavoriteCategoriesFragment) {
                    ((FavoriteCategoriesFragment)fragment).navigateBackOrFinish();
                } else {
                    finish();
                }
            }
        }
    }
}
