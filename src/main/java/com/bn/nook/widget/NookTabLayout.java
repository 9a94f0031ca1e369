package com.bn.nook.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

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
}
