/*
 * Builds and shows a full-screen, title-less tutorial dialog that opens on an intro screen and
 * then steps through four pages, each paired with one highlight overlay. Buttons and swipe
 * gestures all go through nextPage and previousPage, which wrap around at both ends and jump
 * without animation via setPage. Every page change calls updatePage, which shows only the
 * highlight whose index matches the page, so pageLayouts and highlightIds must stay in the same
 * order.
 */
package com.lorvoro.bnaudiobooksdk;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lorvoro.bnaudiobooksdk.contentsui.SwipeViewPager;

public class SwipeTutorialDialog {

    /**
     * INVISIBLE keeps each view's layout space; null entries are skipped.
     */
    private void hideViews(View... views) {
        for (View view : views) {
            if (view != null)
                view.setVisibility(View.INVISIBLE);
        }
    }

    private void showViews(View... views) {
        for (View view: views) {
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps forward: with four pages, moving on from page 3 lands on page 0. Without a pager or
     * adapter, nothing changes.
     */
    private void nextPage(SwipeViewPager pager, Dialog dialog) {
        if (pager == null)
            return;
        int currentItem = pager.getCurrentItem();
        int nextItem = currentItem + 1;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null)
            return;
        if (nextItem >= adapter.getCount()) {
            nextItem = 0;
        }
        setPage(pager, nextItem, dialog);
    }

    private void setPage(SwipeViewPager pager, int page, Dialog dialog) {
        if (pager == null)
            return;
        // false turns off smooth scrolling, so the pager jumps straight to the target page.
        pager.setCurrentItem(page, false);
        // The highlight is updated from this call rather than from a page-change listener.
        updatePage(dialog, page);
    }

    /**
     * Wraps backward: from page 0 it goes to the last page, which is 3 with four pages.
     */
    private void previousPage(SwipeViewPager pager, Dialog dialog) {
        if (pager == null)
            return;
        int currentItem = pager.getCurrentItem();
        int previousItem = currentItem - 1;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null)
            return;
        if (previousItem < 0) {
            previousItem = adapter.getCount() - 1;
        }
        setPage(pager, previousItem, dialog);
    }

    /**
     * Reveals the pager and shows the first highlight without changing the pager's current item.
     */
    private void onStartClicked(View layoutStart, View pagerLayout, Dialog dialog, View v) {
        hideViews(layoutStart);
        showViews(pagerLayout);
        updatePage(dialog, 0);
    }

    private static void onSkipClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onPreviousClicked(SwipeViewPager pager, Dialog dialog, View v) {
        previousPage(pager, dialog);
    }

    private void onNextClicked(SwipeViewPager pager, Dialog dialog, View v) {
        nextPage(pager, dialog);
    }

    private static void onDismissClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Wires the start, skip, page and dismiss buttons, the pager's adapter and indicator, and the
     * swipe handler; every id must exist in the tutorial_dialog layout, because each lookup result
     * is used directly.
     */
    private void setupTutorial(Dialog dialog) {
        View layoutStart = dialog.findViewById(AudiobookViewIds.tutorial_layout_start);
        View pagerLayout = dialog.findViewById(AudiobookViewIds.tutorial_layout_pager);
        dialog.findViewById(AudiobookViewIds.tutorial_button_start).setOnClickListener(v -> onStartClicked(layoutStart, pagerLayout, dialog, v));
        dialog.findViewById(AudiobookViewIds.tutorial_button_skip).setOnClickListener(v -> onSkipClicked(dialog, v));
        SwipeViewPager pager = dialog.findViewById(AudiobookViewIds.tutorial_pager);
        View previousPageButton = dialog.findViewById(AudiobookViewIds.previous_page_button);
        View nextPageButton = dialog.findViewById(AudiobookViewIds.next_page_button);
        previousPageButton.setOnClickListener(v -> onPreviousClicked(pager, dialog, v));
        nextPageButton.setOnClickListener(v -> onNextClicked(pager, dialog, v));
        PagerAdapter adapter = new SwipeTutorialPagerAdapter(dialog.getContext());
        pager.setAdapter(adapter);
        // The indicator is configured and bound after the pager has its adapter, and it then
        // observes the adapter's data changes.
        CircleIndicator pagerIndicator = (CircleIndicator) dialog.findViewById(AudiobookViewIds.tutorial_pager_indicator);
        pagerIndicator.setIndicatorConfig(DimenResources.tutorial_indicator_width,
                DimenResources.tutorial_indicator_height,
                DimenResources.tutorial_indicator_margin,
                AnimatorResources.tutorial_indicator,
                DrawableRes.tutorial_indicator_bg_default,
                DrawableRes.tutorial_indicator_bg_selected);
        pagerIndicator.setViewPager(pager);
        // A right swipe advances and a down swipe goes back; left and up swipes do nothing.
        pager.setOnSwipeListener(new SwipeViewPager.SwipeListener() {
            @Override
            public void onSwipeRight() {
                SwipeTutorialDialog.handleSwipeNext(SwipeTutorialDialog.this, pager, dialog);
            }

            @Override
            public void onSwipeDown() {
                SwipeTutorialDialog.handleSwipePrevious(SwipeTutorialDialog.this, pager, dialog);
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeUp() {
            }
        });
        adapter.registerDataSetObserver(pagerIndicator.getDataSetObserver());
        dialog.findViewById(AudiobookViewIds.tutorial_button_dismiss).setOnClickListener(v -> onDismissClicked(dialog, v));
    }

    /**
     * The returned dialog is already showing.
     */
    public static Dialog createTutorialDialog(Context context) {
        SwipeTutorialDialog tutorial = new SwipeTutorialDialog();
        return tutorial.buildDialog(context);
    }

    private static class SwipeTutorialPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        /**
         * Page order must match highlightIds, so that page i shows highlight i.
         */
        private static final int[] pageLayouts = {
                LayoutRes2.tutorial_layout_speed,
                LayoutRes2.tutorial_layout_sleep,
                LayoutRes2.tutorial_layout_bookmark,
                LayoutRes2.tutorial_layout_contents
        };

        SwipeTutorialPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Matches the four entries of pageLayouts, which instantiateItem indexes by position.
            return 4;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated unattached and then added by hand; the view itself is the page key compared
            // in isViewFromObject.
            View view = inflater.inflate(pageLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only views are handed out as pages, so any other object is ignored.
            if (object instanceof View) {
                container.removeView((View)object);
            }
        }
    }

    /**
     * Same order as pageLayouts: speed, sleep, bookmark, contents.
     */
    private static final int[] highlightIds = {
            AudiobookViewIds.highlight_speed,
            AudiobookViewIds.highlight_sleep,
            AudiobookViewIds.highlight_bookmark,
            AudiobookViewIds.highlight_contents
    };

    /**
     * Shows the highlight at newPage and hides the rest; an index outside 0 to 3 hides them all.
     */
    private void updatePage(Dialog dialog, int newPage) {
        for (int i = 0; i < highlightIds.length; i++) {
            View v = dialog.findViewById(highlightIds[i]);
            if (i == newPage) {
                showViews(v);
            } else {
                hideViews(v);
            }
        }
    }

    private Dialog buildDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes2.tutorial_dialog);
        // The dialog is shown before its window is sized and before setupTutorial looks up its
        // views.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // Sizes the window to fill the screen and gives it a transparent background.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setupTutorial(dialog);
        return dialog;
    }

    // Called from the swipe listener
    static void handleSwipeNext(SwipeTutorialDialog tutorial, SwipeViewPager pager, Dialog dialog) {
        tutorial.nextPage(pager, dialog);
    }

    static void handleSwipePrevious(SwipeTutorialDialog tutorial, SwipeViewPager pager, Dialog dialog) {
        tutorial.previousPage(pager, dialog);
    }

}
