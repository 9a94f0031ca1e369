/*
 * Builds the tutorial page that highlights the list and grid views. Its show animation widens the
 * focus view to the width of the display-type view. After a delay it moves the highlight border
 * onto the grid view. It plays these together with the base class's show animation. layoutContent
 * sizes both pages and the inner view from the screen's pixel dimensions, and getTargetHeight
 * gives a negative offset computed from measured heights.
 */
package tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.ViewIds;

public class ListTutorialPage extends TutorialTabAnimator
{

	public ListTutorialPage(Context context, View view)
	{
		super(context, view);
	}

	@Override
	public Animator buildShowLayoutAnimator()
	{
		ValueAnimator widthAnimator;
		int[] values = new int[2];
		View displayType = getRootView().findViewById(ViewIds.display_type);
		// Widths are read when the animator is built, so the views must already be laid out or
		// both ends may be zero.
		values[0] = getFocusView().getWidth();
		values[1] = displayType.getWidth();
		widthAnimator = ValueAnimator.ofInt(values);
		// Each frame writes the animated width into the focus view's FrameLayout params.
		widthAnimator.addUpdateListener(animation -> animateWidth(animation));

		// The animated 0 to 1 value is unused; the listener only swaps backgrounds, on each update
		// after the start delay.
		ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 1);
		alphaAnimator.addUpdateListener(animation -> highlightGridView(animation));
		// start the highlight after twice the default duration
		alphaAnimator.setStartDelay(TutorialTabAnimator.DEFAULT_DURATION * 2);

		AnimatorSet s = new AnimatorSet();
		setDurations(TutorialTabAnimator.DEFAULT_DURATION, alphaAnimator, widthAnimator, s);
		s.playTogether(widthAnimator, alphaAnimator, super.buildShowLayoutAnimator());
		// highlightListView sets the opposite borders to highlightGridView, putting the focus
		// border back on the list view.
		return addAnimatorListener(s, animation -> highlightListView(animation), null);
	}

	private void highlightGridView(ValueAnimator animation)
	{
		getRootView().findViewById(ViewIds.listview).setBackgroundResource(DrawableRes2.square_border);
		getRootView().findViewById(ViewIds.gridview).setBackgroundResource(DrawableRes2.square_focus_border);
	}

	private void highlightListView(Animator hideListView)
	{
		getRootView().findViewById(ViewIds.listview).setBackgroundResource(DrawableRes2.square_focus_border);
		getRootView().findViewById(ViewIds.gridview).setBackgroundResource(DrawableRes2.square_border);
	}

	private void animateWidth(ValueAnimator animation)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getFocusView().getLayoutParams();
		params.width = (Integer) animation.getAnimatedValue();
		getFocusView().setLayoutParams(params);
	}

	@Override
	public void layoutContent(View contentView, int l, int t, int r, int b, int bgStartWidth, int bgStartHeight, int bgEndWidth,
			int bgEndHeight)
	{
		DisplayMetrics dm = getDisplayMetrics();
		ViewGroup firstPage = getRootView().findViewById(ViewIds.firstPage).findViewById(ViewIds.firstPage);
		ViewGroup.LayoutParams firstPageParam = firstPage.getLayoutParams();
		// 80% of the screen: a 1080 by 2000 pixel display gives 864 by 1600.
		firstPageParam.width = (int) ((dm.widthPixels / 100.f) * 80.f);
		firstPageParam.height = (int) ((dm.heightPixels / 100.f) * 80.f);
		firstPage.setLayoutParams(firstPageParam);

		ViewGroup secondPage = getRootView().findViewById(ViewIds.secondPage).findViewById(ViewIds.secondPage);
		// The same params object is shared, so both pages get identical sizes and a later change
		// to one affects the other.
		secondPage.setLayoutParams(firstPageParam);

		FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) getInnerView().getLayoutParams();
		fParams.width = (int) ((dm.widthPixels / 100.f) * 80.f);
		getInnerView().setLayoutParams(fParams);

		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) getBottomArea().getLayoutParams();
		// Half of the remaining 20% of the height: 2000 pixels give 400, so the margin is 200.
		params1.bottomMargin = (int) (((dm.heightPixels / 100.f) * 20.f) / 2.f);
		getBottomArea().setLayoutParams(params1);
	}

	@Override
	public int getTargetHeight()
	{
		View secondPage = getRootView().findViewById(ViewIds.firstPage).findViewById(ViewIds.firstPage);

		// Negated total: height 1000, margin 16 (times 10 gives 160), page 800 and bottom area 100
		// give 1000 + 160 - 800 + 100 = 460, returned as -460.
		return ((getTotalHeight() + getContext().getResources().getDimensionPixelSize(DimensionIds.tutorial_main_v_margin) * 10)
				- secondPage.getMeasuredHeight() + getBottomArea().getMeasuredHeight()) * -1;
	}
}
