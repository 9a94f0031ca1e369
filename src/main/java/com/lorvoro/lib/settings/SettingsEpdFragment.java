/*
 * Places one cached content fragment in a child container and pages it through a PageFooter, page
 * key events and flings on its list. The footer reference is valid only between onResume and
 * onPause, and every use checks it for null. The content fragment must implement
 * PageFooter.PageNavigationListener, since onResume and the fling handler cast it to that type.
 * The gesture detector made in onCreateView is the one handleTouch feeds.
 */
package com.lorvoro.lib.settings;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import app.display.PageKeyListener;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.util.CrashTracker;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.PageFooter;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

/**
 * This fragment uses the epdcommon technique of showing a footer at the bottom of the screen
 * that lets the user navigate through pages of content (in this case, settings).
 *
 * The actual content of the screen is implemented in another fragment. Derived classes can
 * override getContentFragment().
 */
public class SettingsEpdFragment extends Fragment implements PageKeyListener {

    private static final String TAG = "SettingsEpdFragment";

    // the content fragment shown as a child of this one
    protected Fragment mFragment; 

    /**
     * Non-null only between onResume and onPause, and only when the layout has the footer view.
     */
    private PageFooter mPageFooter;
    /**
     * Made in onCreateView; handleTouch feeds it every touch while paging is enabled.
     */
    private GestureDetector mGestureDetector;

    private class PageFlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true makes the detector report the down event as handled, so handleTouch
         * consumes it and the fling that follows can be recognised.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Direction comes from vertical travel: ending lower than the start goes to the previous
         * page, and anything else, including no change, goes to the next page. For example, a
         * start at y 400 and an end at y 120 turns to the next page. A missing first event counts
         * as y 0.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float y1 = e1 != null ? e1.getY() : 0;

            if (y1 >= 0) {
                if (e2.getY() > y1) {
                    ((PageFooter.PageNavigationListener)getContentFragment()).onPrevPage();
                } else {
                    ((PageFooter.PageNavigationListener)getContentFragment()).onNextPage();
                }
                if (mPageFooter != null) {
                    mPageFooter.update();
                }
            }

            return true;
        }

        /**
         * Reporting scrolls as handled makes handleTouch consume them while paging is on.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes2.settings_epd, container, false);

        CrashTracker.leaveBreadcrumb("Add EpdPreferenceFragment");

        // show the content fragment as a child fragment
        Fragment fragment = getContentFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The content fragment is placed only if it is not already in the container, so the same
        // cached instance is not added twice. Any other fragment restored there is replaced.
        if (childFragmentManager.findFragmentById(ViewIds.settings_fragment) != fragment) {
            ft.replace(ViewIds.settings_fragment, fragment).commit();
        }

        // create the gesture detector
        mGestureDetector = new GestureDetector(getActivity(), new PageFlingListener());
        
        return v;
    }

    /**
     * Creates the instance once and reuses it. onCreateView compares it with the fragment already
     * in the container, so an override that returns a new object each time would replace the
     * content on every view creation.
     */
    protected Fragment getContentFragment() {
        if (mFragment == null) {
            mFragment = new EpdPreferenceFragment();
        }
        return mFragment;
    }

    /**
     * The footer's content is cleared before the reference is dropped, so a paused footer no
     * longer points at the content fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPageFooter != null) {
            mPageFooter.setContent(null);
        }
        mPageFooter = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the profile settings screen to analytics on each resume.
        AnalyticsManager.getInstance().resume(getActivity(), AnalyticsTypes.ScreenType.PROFILE_SETTINGS);

        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) this.getActivity();
            if (appCompatActivity != null) {
                // The title comes from getTitleResourceId, and only AppCompatActivity hosts get
                // it.
                appCompatActivity.setTitle(getTitleResourceId());
            }
        }

        View v = getView();
        // The footer is looked up again on each resume, since onPause dropped it.
        mPageFooter = v == null ? null : (PageFooter)v.findViewById(ViewIds.settings_footer);
        if (mPageFooter != null) {
            mPageFooter.setContent((PageFooter.PageNavigationListener)getContentFragment());
        }

        // It first tries the android.R.id.list view in this layout, then a
        // PreferenceFragmentCompat's own list; if neither exists, touches go unhandled. Each
        // resume sets the listener again, replacing the previous one.
        View listView = v == null ? null : v.findViewById(android.R.id.list);
        if (listView == null) {
            Fragment fragment = getContentFragment();
            if (fragment instanceof PreferenceFragmentCompat) {
                PreferenceFragmentCompat pfc = (PreferenceFragmentCompat) fragment;
                listView = pfc.getListView();
            }
        }
        if (listView != null) {
            listView.setOnTouchListener((vv, event) -> handleTouch(vv, event));
        }
    }

    // when paging is enabled, flings turn pages and move events are consumed instead of scrolling
    private boolean handleTouch(View v, MotionEvent event) {
        boolean handled = false;
        if (EpdUtils.isEnabled()) {
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Subclasses override this to change the activity title shown on resume.
     */
    protected int getTitleResourceId() {
        return StringResources.settings_title;
    }

    /**
     * Does nothing while paused, because the footer is null then.
     */
    public void updateFooter() {
        if (null != mPageFooter) {
            mPageFooter.update();
        }
    }

    @Override
    public void onPreviousPageKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN turns a page, so one key press moves one page, and only while a footer
        // is attached.
        if ((mPageFooter != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mPageFooter != null) {
                mPageFooter.previousPage();
            }
        }
    }

    @Override
    public void onNextPageKeyEvent(KeyEvent event) {
        // Same rule as the previous-page key: only ACTION_DOWN, and only with a footer present.
        if ((mPageFooter != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mPageFooter != null) {
                mPageFooter.nextPage();
            }
        }
    }
}
