/*
 * Builds the tutorial page that teaches the view-type toggle. Its show animation resizes the focus
 * view from its own width to the display-type icon's width. The icon's fade switches it to the
 * grid icon. The set's listener then sets the list icon. These play together with the base show
 * animation. Layout gives the got-it text a bottom margin equal to the bottom area's measured
 * height.
 */
package tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources4.DrawableRes2;
import app.resources4.ViewIds;

public class ViewTypeTutorialPage extends TutorialTabAnimator
{

	public ViewTypeTutorialPage(Context context, View view)
	{
		super(context, view);
	}

	@Override
	protected Animator buildShowLayoutAnimator()
	{
		int[] values = new int[2];
		View contentView = getFocusView();
		ImageView displayType = getRootView().findViewById(ViewIds.display_type);
		values[0] = contentView.getWidth();
		values[1] = displayType.getWidth();
		ValueAnimator widthAnimator = ValueAnimator.ofInt(values);
		// The focus view's height also follows the icon width on each frame, so it ends as a
		// square the size of the icon.
		widthAnimator.addUpdateListener(animation -> animateWidth(contentView, displayType, animation));

		ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
		alphaAnimator.addUpdateListener(animation -> fadeImage(displayType, animation));
		// start the fade after twice the default duration
		alphaAnimator.setStartDelay(TutorialTabAnimator.DEFAULT_DURATION * 2);

		AnimatorSet s = new AnimatorSet();
		setDurations(TutorialTabAnimator.DEFAULT_DURATION, alphaAnimator, s, widthAnimator);
		s.playTogether(widthAnimator, alphaAnimator, super.buildShowLayoutAnimator());

		return addAnimatorListener(s, animation -> setListViewIcon(displayType, animation), null);
	}

	private static void animateWidth(View contentView, ImageView display_type, ValueAnimator animation)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		params.width = (Integer) animation.getAnimatedValue();
		params.height = display_type.getWidth();
		contentView.setLayoutParams(params);
	}

	private static void fadeImage(ImageView displayType, ValueAnimator fadeIn)
	{
		Float value = (Float) fadeIn.getAnimatedValue();
		displayType.setAlpha(value);

		// At alpha 0 the old image stays; from the first non-zero frame the grid icon is shown,
		// and it is set again on each later frame.
		if (value != 0)
		{
			displayType.setImageResource(DrawableRes2.grid_view_mode);
		}
	}

	private static void setListViewIcon(ImageView v, Animator hideListView)
	{
		v.setImageResource(DrawableRes2.list_view_mode);
	}

	@Override
	public void layoutContent(View contentView, int l, int t, int r, int b, int bgStartWidth, int bgStartHeight, int bgEndWidth,
			int bgEndHeight)
	{
		View gotIt = (TextView) getRootView().findViewById(ViewIds.got_it);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gotIt.getLayoutParams();
		// Needs the bottom area already measured; before measuring, the margin is zero.
		params.bottomMargin = measureFooterHeight();
		gotIt.setLayoutParams(params);
	}

	public int measureFooterHeight()
	{
		return getBottomArea().getMeasuredHeight();
	}

	@Override
	public int getTargetHeight()
	{
		// Negated difference: inner view 900 and top text 100 give -800.
		return (getInnerView().getMeasuredHeight() - getTopTextView().getMeasuredHeight()) * -1;
	}
}
