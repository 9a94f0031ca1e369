/*
 * Supplies the intro pager with five pages, each an IntroFragment built from the strings at the
 * same index in two arrays read from resources once, in the constructor. Both arrays need at least
 * five entries, because getCount reports five whatever their length.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

import app.resources4.ArrayRes2;

public class IntroPagerAdapter extends FragmentPagerAdapter {
    /**
     * Matches NUM_PAGES in WelcomeIntroActivity, which sizes the indicator dots for these pages.
     */
    private final int NUM_PAGES = 5;
    private Context context;
    private String[] titles;
    private String[] extraMessages;

    public IntroPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.titles = this.context.getResources().getStringArray(ArrayRes2.welcome_title_messages);
        this.extraMessages = this.context.getResources().getStringArray(ArrayRes2.welcome_extra_messages);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public Fragment getItem(int position) {
        // All five cases do the same thing; position 2, for example, pairs titles[2] with
        // extraMessages[2]. Positions outside 0 to 4 give null.
        switch (position) {
            case 0:
                IntroFragment introFragment = new IntroFragment();
                return introFragment.newInstance(titles[position], extraMessages[position]);
            case 1:
                introFragment = new IntroFragment();
                return introFragment.newInstance(titles[position], extraMessages[position]);
            case 2:
                introFragment = new IntroFragment();
                return introFragment.newInstance(titles[position], extraMessages[position]);
            case 3:
                introFragment = new IntroFragment();
                return introFragment.newInstance(titles[position], extraMessages[position]);
            case 4:
                introFragment = new IntroFragment();
                return introFragment.newInstance(titles[position], extraMessages[position]);
            default:
                return null;
        }
    }
}
