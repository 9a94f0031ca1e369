package com.bn.nook.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The app's tab strip: Material's TabLayout, whose listeners the screens name in a few ways.
 */
public class NookTabLayout extends TabLayout {

    /** A tab listener; a tab that is left needs no answer. */
    public interface TabListener extends OnTabSelectedListener {
        @Override
        default void onTabUnselected(Tab tab) {
        }
    }

    public interface TabSelectionListener extends TabListener {
    }

    /** A pager adapter whose pages have titles for their tabs. */
    public interface PageTitles {
        CharSequence getPageTitle(int position);
    }

    private TabLayoutMediator mediator;

    public NookTabLayout(Context context) {
        super(context);
    }

    public NookTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NookTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTabListener(OnTabSelectedListener listener) {
        addOnTabSelectedListener(listener);
    }

    public void addTabSelectedListener(OnTabSelectedListener listener) {
        addOnTabSelectedListener(listener);
    }

    /**
     * Keeps one tab per page of the pager, titled by the adapter when it has page titles; null
     * unbinds the pager.
     */
    public void setupWithViewPager2(ViewPager2 pager) {
        if (mediator != null) {
            mediator.detach();
            mediator = null;
        }
        if (pager != null) {
            mediator = new TabLayoutMediator(this, pager, (tab, position) -> {
                if (pager.getAdapter() instanceof PageTitles) {
                    tab.setText(((PageTitles) pager.getAdapter()).getPageTitle(position));
                }
            });
            mediator.attach();
        }
    }
}
