/*
 * Draws one dot view per page of a ViewPager and animates the selected dot as pages change.
 * setIndicatorConfig must run first, because it loads the animators and sizes that every dot uses;
 * setViewPager then builds the dots and attaches a page listener. currentPage holds the index of
 * the dot shown as selected, or -1 for none, and is shared by the page listener, the data-set
 * observer and animateSelection. The observer from getDataSetObserver rebuilds the dots when the
 * adapter's page count changes, once the caller registers it with the adapter.
 */
package com.lorvoro.bnaudiobooksdk;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.AnimatorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

class CircleIndicator extends LinearLayout
{
    private int currentPage;

    private ViewPager viewPager;

    /**
     * Sizes in pixels, -1 until setIndicatorConfig sets them.
     */
    private int indicatorMargin = -1;

    private int indicatorWidth = -1;

    private int indicatorHeight = -1;

    /**
     * Zero-duration copy of the animation, applied to each new dot so it appears in its end state
     * at once.
     */
    private Animator indicatorAnimator;

    private Animator selectedAnimator;

    /**
     * Plays the same animation backward through ReverseInterpolator for the dot that loses
     * selection.
     */
    private Animator unselectedAnimator;

    private Animator resetAnimator;

    @DrawableRes
    private int selectedDrawable;

    @DrawableRes
    private int unselectedDrawable;

    public CircleIndicator(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	// -1 means no dot is selected yet, so the first selection unselects nothing.
    	currentPage = -1;
    }
    
    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        currentPage = -1;
    }
    
    private final DataSetObserver dataSetObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            if (viewPager == null)
            {
                return;
            }

            PagerAdapter adapter = viewPager.getAdapter();
            int newCount = adapter != null ? adapter.getCount() : 0;
            int currentCount = getChildCount();
            // With the same count the dots are left as they are, even if the pages' content
            // changed.
            if (newCount == currentCount)
            {
                return;
            }
            else
            {
                // When the page count changes, currentPage takes the current item, matching the dot
                // that the rebuild marks selected.
                currentPage = viewPager.getCurrentItem();
            }

            // rebuildIndicators reads the pager's current item again to pick the selected dot.
            rebuildIndicators();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // A missing or empty adapter has no dots to animate.
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0)
            {
                return;
            }
            // Animates before updating currentPage, because animateSelection uses the old value to
            // find the dot to unselect.
            animateToPosition(position);
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    private class ReverseInterpolator implements Interpolator
    {

        @Override
        public float getInterpolation(float value)
        {
            // Maps 0 to 1 and 1 to 0, running the animation backward; for example, 0.25 becomes
            // 0.75.
            return Math.abs(1.0f - value);
        }
    }

    private void addIndicatorView(int orientation, @DrawableRes int drawableRes, Animator animator)
    {
        // The shared animator is stopped before it is retargeted; end() jumps the previous dot to
        // its final state.
        if (animator.isRunning())
        {
            animator.end();
            animator.cancel();
        }

        View indicator = new View(getContext());
        indicator.setBackgroundResource(drawableRes);
        addView(indicator, indicatorWidth, indicatorHeight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        if (orientation == LinearLayout.HORIZONTAL)
        {
            // Margin goes on both sides along the layout axis, so adjacent dots sit two margins
            // apart; for example, 4px gives 8px.
            params.leftMargin = params.rightMargin = indicatorMargin;
        }
        else
        {
            params.topMargin = params.bottomMargin = indicatorMargin;
        }
        indicator.setLayoutParams(params);

        animator.setTarget(indicator);
        animator.start();
    }

    private Animator loadInterpolatedAnimator(@AnimatorRes int animatorRes)
    {
        Animator animator = AnimatorInflater.loadAnimator(getContext(), animatorRes);
        animator.setInterpolator(new ReverseInterpolator());
        return animator;
    }

    private Animator loadAnimator(@AnimatorRes int animatorRes)
    {
        return AnimatorInflater.loadAnimator(getContext(), animatorRes);
    }

    private void rebuildIndicators()
    {
        removeAllViews();
        // Assumes viewPager is set, which both callers check beforehand.
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;

        if (count <= 0)
        {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        createIndicators(count, currentItem);
    }

    private void createIndicators(int count, int currentItem)
    {
        int orientation = this.getOrientation();
        // Only the dot at currentItem gets the selected drawable; if currentItem is outside
        // 0..count-1, none does.
        for (int i = 0; i < count; i++)
        {
            int drawableRes;
            if (currentItem == i)
            {
                drawableRes = selectedDrawable;
            }
            else
            {
                drawableRes = unselectedDrawable;
            }
            addIndicatorView(orientation, drawableRes, indicatorAnimator);
        }
    }

    private void animateSelection(int position)
    {
        // Both animators are stopped first, so a quick second page change retargets them cleanly.
        if (unselectedAnimator.isRunning())
        {
            unselectedAnimator.end();
            unselectedAnimator.cancel();
        }
        if (selectedAnimator.isRunning())
        {
            selectedAnimator.end();
            selectedAnimator.cancel();
        }

        if (currentPage >= 0)
        {
            // getChildAt returns null for an index outside the children, for example a stale
            // currentPage after dots were removed, so the check skips it.
            View unselectedDot = getChildAt(currentPage);
            if (unselectedDot != null)
            {
                unselectedDot.setBackgroundResource(unselectedDrawable);
                unselectedAnimator.setTarget(unselectedDot);
                unselectedAnimator.start();
            }
        }

        View selectedDot = getChildAt(position);
        if (selectedDot != null)
        {
            selectedDot.setBackgroundResource(selectedDrawable);
            selectedAnimator.setTarget(selectedDot);
            selectedAnimator.start();
        }
    }

    /**
     * The caller has to register this observer with the adapter; nothing in this class registers
     * it.
     */
    public DataSetObserver getDataSetObserver()
    {
        return dataSetObserver;
    }

    public void setIndicatorConfig(@DimenRes int width, @DimenRes int height, @DimenRes int indicatorSpace,
                                    @AnimatorRes int animatorId, @DrawableRes int drawableUnselected,
                                    @DrawableRes int drawableSelected)
    {
        Resources resources = getContext().getResources();
        indicatorWidth = resources.getDimensionPixelOffset(width);
        indicatorHeight = resources.getDimensionPixelOffset(height);
        indicatorMargin = resources.getDimensionPixelOffset(indicatorSpace);

        selectedAnimator = loadAnimator(animatorId);

        indicatorAnimator = loadAnimator(animatorId);
        indicatorAnimator.setDuration(0);

        unselectedAnimator = loadInterpolatedAnimator(animatorId);

        resetAnimator = loadInterpolatedAnimator(animatorId);
        resetAnimator.setDuration(0);

        selectedDrawable = drawableSelected;
        unselectedDrawable = drawableUnselected;
    }

    public void setViewPager(ViewPager viewPager)
    {
        // The listener is detached from any previous pager first.
        if (this.viewPager != null)
        {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        // With a null pager, or one without an adapter, the old dots stay and no listener is
        // attached.
        if (viewPager != null && viewPager.getAdapter() != null)
        {
            // Reset so that the onPageSelected call below does not unselect a dot belonging to the
            // previous pager.
            currentPage = -1;
            rebuildIndicators();

            // Removing before adding means setting the same pager twice leaves only one listener.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.addOnPageChangeListener(pageChangeListener);
            // Marks and animates the current page's dot as selected right after the rebuild.
            pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
        }
    }

    private void animateToPosition(int position)
    {
        animateSelection(position);
    }

}
