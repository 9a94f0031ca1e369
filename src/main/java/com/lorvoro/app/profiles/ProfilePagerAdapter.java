/*
 * Supplies a two-page pager for the profile screen: page 0 is a ProfileV5MainContainerFragment
 * built with the create-profile flag and selected tab, and page 1 is an InboxContainerFragment
 * when NookApplication.hasFeature(30) is true, or else an empty Fragment. instantiateItem caches
 * whatever fragment sits at each position and destroyItem clears it, so both fields track the
 * pages that are attached. forwardIntent passes a new intent only to pages held in those fields.
 * Because getItemPosition reports every page as changed, notifyDataSetChanged rebuilds both pages.
 */
package com.lorvoro.app.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bn.nook.app.NookApplication;
import com.lorvoro.app.inbox.InboxContainerFragment;

import app.resources4.StringResources;

public class ProfilePagerAdapter extends FragmentPagerAdapter {
    private Fragment accountFragment;
    private Fragment messagesFragment;
    private FragmentManager fragmentManager;
    boolean createProfile;
    int selectedTab;

    public ProfilePagerAdapter(FragmentManager fm, boolean create, int selectedTab) {
        super(fm);
        this.fragmentManager = fm;
        this.createProfile = create;
        this.selectedTab = selectedTab;
    }

    /** fwds intent to fragments for processing. */
    public void forwardIntent(Intent intent) {
        // Only a page that is currently cached receives the intent, so a page not yet instantiated
        // never sees it.
        if (accountFragment != null) {
            ((ProfileV5MainContainerFragment)accountFragment).selectTabFromIntent(intent);
        }
        // This repeats the check getItem uses to choose the inbox fragment, which keeps the cast
        // in step with that choice.
        if (messagesFragment != null && NookApplication.hasFeature(30)) {
            ((InboxContainerFragment)messagesFragment).replaceIntent(intent);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass can return a fragment the FragmentManager already holds without calling
        // getItem, so the returned instance is cached rather than one from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            accountFragment = fragment;
        } else if (position == 1) {
            messagesFragment = fragment;
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The superclass only detaches the fragment, so this step removes it outright and commits
        // at once, even after state has been saved.
        fragmentManager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
        // Clearing the cache makes getItem build a new fragment the next time this page is needed.
        if (position == 0) {
            accountFragment = null;
        } else if (position == 1) {
            messagesFragment = null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Arguments are set only when the fragment is first built, so later changes to
                // createProfile or selectedTab do not reach a cached fragment.
                if ( accountFragment == null ) {
                    accountFragment = new ProfileV5MainContainerFragment();
                    Bundle profile_bundle = new Bundle();
                    profile_bundle.putBoolean("create_profile", createProfile);
                    profile_bundle.putInt("selected_tab", selectedTab);
                    accountFragment.setArguments( profile_bundle );
                }
                return accountFragment;
            case 1:
                if ( messagesFragment == null ) {
                    // Without feature 30, page 1 is a blank placeholder fragment.
                    if (!NookApplication.hasFeature(30)) {
                        messagesFragment = new Fragment();
                    } else {
                        messagesFragment = new InboxContainerFragment();
                    }
                }
                return messagesFragment;
            default:
                // getCount returns 2, so the pager only asks for positions 0 and 1.
                return new Fragment();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone, so notifyDataSetChanged destroys and re-creates
        // all pages instead of keeping them.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return NookApplication.getContext().getString(StringResources.profile_tab_account);
            case 1:
                return NookApplication.getContext().getString(StringResources.profile_tab_messages);
            default:
                return super.getPageTitle(position);
        }
    }
}
