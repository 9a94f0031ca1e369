/*
 * Shows the audiobook tutorial: on EPD devices it hands off to SwipeTutorialDialog, otherwise it
 * builds a full-screen dialog with a standard ViewPager the user swipes through. An intro screen
 * leads to four pages, and each page selection goes to the pager listener, which stores the page
 * in the static lastPage and shows the matching highlight overlay. Because lastPage is static, it
 * outlives the dialog: once the user has started, later dialogs in the same process open straight
 * on the last page seen and skip the intro.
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
import androidx.viewpager.widget.ViewPager;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class TutorialDialog {

    /**
     * -1 until the user starts the tutorial, then the last page index; it is shared by every
     * instance.
     */
    private static int lastPage = -1;

    /**
     * GONE also removes the view from layout, unlike the INVISIBLE used in SwipeTutorialDialog.
     */
    private void hideViews(View... views) {
        for (View view: views) {
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }

    private void showViews(View... views) {
        for (View view: views) {
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }
    }

    private void onStartClicked(View layoutStart, View pagerLayout, Dialog dialog, View v) {
        // Recording page 0 makes later dialogs skip the intro.
        lastPage = 0;
        hideViews(layoutStart);
        showViews(pagerLayout);
        showPage(dialog, 0);
    }

    private static void onSkipClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void onDismissClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void setupTutorial(Dialog dialog) {
        View layoutStart = dialog.findViewById(AudiobookViewIds.tutorial_layout_start);
        View pagerLayout = dialog.findViewById(AudiobookViewIds.tutorial_layout_pager);
        dialog.findViewById(AudiobookViewIds.tutorial_button_start).setOnClickListener(v -> onStartClicked(layoutStart, pagerLayout, dialog, v));
        dialog.findViewById(AudiobookViewIds.tutorial_button_skip).setOnClickListener(v -> onSkipClicked(dialog, v));
        ViewPager pager = dialog.findViewById(AudiobookViewIds.tutorial_pager);
        // Each selected page updates both the stored page and the visible highlight, keeping the
        // two in step.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TutorialDialog.setLastPage(position);
                TutorialDialog.updatePage(TutorialDialog.this, dialog, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        PagerAdapter adapter = new TutorialPagerAdapter(dialog.getContext());
        pager.setAdapter(adapter);
        // A stored page means the intro was already passed, so the pager is shown and that page
        // restored.
        if (lastPage >= 0) {
            hideViews(layoutStart);
            showViews(pagerLayout);
            pager.setCurrentItem(lastPage);
        }
        CircleIndicator pagerIndicator = dialog.findViewById(AudiobookViewIds.tutorial_pager_indicator);
        pagerIndicator.setIndicatorConfig(DimenResources.tutorial_indicator_width,
                DimenResources.tutorial_indicator_height,
                DimenResources.tutorial_indicator_margin,
                AnimatorResources.tutorial_indicator,
                DrawableRes.tutorial_indicator_bg_default,
                DrawableRes.tutorial_indicator_bg_selected);
        pagerIndicator.setViewPager(pager);
        adapter.registerDataSetObserver(pagerIndicator.getDataSetObserver());
        dialog.findViewById(AudiobookViewIds.tutorial_button_dismiss).setOnClickListener(v -> onDismissClicked(dialog, v));
    }

    public static Dialog createTutorialDialog(Context context) {
        // EPD devices get the button- and gesture-driven variant; the returned dialog is showing
        // in either case.
        if (EpdUtils.isEnabled()) {
            return SwipeTutorialDialog.createTutorialDialog(context);
        }
        return new TutorialDialog().buildDialog(context);
    }

    private static class TutorialPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        /**
         * Sleep comes before speed here, the reverse of the swipe variant; highlightIds uses the
         * same order.
         */
        private static final int[] pageLayouts = {
                LayoutRes2.tutorial_layout_sleep,
                LayoutRes2.tutorial_layout_speed,
                LayoutRes2.tutorial_layout_bookmark,
                LayoutRes2.tutorial_layout_contents
        };

        TutorialPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Matches the four entries of pageLayouts.
            return 4;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated unattached and then added by hand; the view is the page key compared in
            // isViewFromObject.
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
            if (object instanceof View) {
                container.removeView((View)object);
            }
        }
    }

    /**
     * Index i must be the highlight for page i of pageLayouts.
     */
    private static final int[] highlightIds = {
            AudiobookViewIds.highlight_sleep,
            AudiobookViewIds.highlight_speed,
            AudiobookViewIds.highlight_bookmark,
            AudiobookViewIds.highlight_contents
    };

    /**
     * Only the highlight at position stays visible; the others become GONE, and an index outside 0
     * to 3 hides them all.
     */
    private void showPage(Dialog dialog, int position) {
        for (int i = 0; i < highlightIds.length; i++) {
            View v = dialog.findViewById(highlightIds[i]);
            if (i == position) {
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
        // Shown before the window is sized to full screen and before setupTutorial looks up views.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setupTutorial(dialog);
        return dialog;
    }

    // Called from the page change listener
    static void updatePage(TutorialDialog activity, Dialog dialog, int currentPosition) {
        activity.showPage(dialog, currentPosition);
    }

    static void setLastPage(int currentPosition) {
        TutorialDialog.lastPage = currentPosition;
    }
}
