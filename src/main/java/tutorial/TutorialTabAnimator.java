/*
 * Builds the animators behind a tutorial's library screen: tab switches with a sliding underline,
 * a focus box that moves, resizes and changes its rounded border, slides of the top and bottom
 * hint text, and swaps of the library grid content. The constructor looks up the root, body, inner
 * and focus views once and fills the display metrics; other views are found by id when an animator
 * is built or a callback runs. Build methods read measured sizes when called, so they must run
 * after layout. Callbacks attached through addAnimatorListener change text colors, backgrounds,
 * underline width and library content when a step starts or ends.
 */
package tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;

import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.DictionaryText;
import app.resources4.IntegerRes;
import app.resources4.ViewIds;

import tutorial.TutorialItemGrid.ItemType;

/**
 * Subclasses supply the target height used by the slide-in and the content layout; everything else
 * here only wires animators to views under the root passed to the constructor.
 */
public abstract class TutorialTabAnimator {

	/**
	 * The constructor caches these views once, so they must already exist in the root's hierarchy
	 * when it runs.
	 */
	private Context context;
	private View rootView;
	private View bodyView;
	private Resources resources;
	private View innerView;
	private View focusView;
	/**
	 * Milliseconds, since it feeds Animator.setDuration. It is public, static and not final, so a
	 * change affects every animator built afterwards by any instance.
	 */
	public static int DEFAULT_DURATION = 500;

	/**
	 * Filled once in the constructor from the default display; the flipper slides use its
	 * widthPixels as the travel distance.
	 */
	private DisplayMetrics displayMetrics;

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	/**
	 * Every view lookup and the metrics read happen here; if an id is absent from rootView the
	 * field stays null and later builders that use it fail.
	 */
	public TutorialTabAnimator(Context context, View rootView) {
		displayMetrics = new DisplayMetrics();
		this.rootView = rootView;
		this.context = context;
		resources = context.getResources();
		focusView = rootView.findViewById(ViewIds.purple_focus);
		bodyView = rootView.findViewById(ViewIds.body);
		innerView = rootView.findViewById(ViewIds.inner);

		// The default display's metrics are copied into the field; they are not refreshed if the
		// window size changes later.
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Uses measured heights, so the result is only meaningful after a measure pass; before that
	 * each term is 0.
	 */
	protected int getTotalHeight() {
		return getTopTextView().getMeasuredHeight() + getBodyView().getMeasuredHeight() +
				getBottomArea().getMeasuredHeight();
	}

	/**
	 * A thin alias: fading here means shrinking or growing the corner radius of an unstroked
	 * border, not changing alpha.
	 */
	protected Animator createFadeAnimator(final View view, boolean fadeIn) {
		return createRadiusAnimator(view, fadeIn, false);
	}

	/**
	 * With fadeIn true the radius runs from r down to 0, otherwise from 0 up to r. A fresh
	 * GradientDrawable is set as the background on every frame, with the stroke alpha held at
	 * full.
	 */
	protected Animator createRadiusAnimator(final View view, boolean fadeIn, final boolean stroked) {
		final float r =
				resources.getDimensionPixelSize(DimensionIds.display_type_radius);
		ValueAnimator drawableAnimator = ValueAnimator.ofFloat(fadeIn ? r : 0,
				fadeIn ? 0 : r);
		drawableAnimator.setDuration(DEFAULT_DURATION);
		drawableAnimator.addUpdateListener(animation -> applyStrokedBackground(stroked, view, animation));
		return drawableAnimator;
	}

	/**
	 * The animated value is a Float, so the cast only holds for animators built with ofFloat.
	 */
	private void applyStrokedBackground(boolean stroked, View view, ValueAnimator animation) {
		final float curRadius = (float) animation.getAnimatedValue();
		view.setBackground(createStrokedBackground(1.0f, curRadius, stroked));
	}

	/**
	 * ObjectAnimator.ofFloat with a single value animates from the property's current value to
	 * that value, which several callers rely on to return a view to rest.
	 */
	protected Animator createPropertyAnimator(View view,
			String property,
			AnimationCallback start,
			AnimationCallback end,
			float... values) {
		return addAnimatorListener(ObjectAnimator
				.ofFloat(view, property, values),
				start, end);
	}

	public abstract int getTargetHeight();

	protected View getTopTextView() {
		return rootView.findViewById(ViewIds.top_text);
	}

	protected View getBodyView() {
		return bodyView;
	}

	protected View getBottomArea() {
		return rootView.findViewById(ViewIds.bottom_area);
	}

	/**
	 * Applies one duration to each given animator; passing an AnimatorSet also sets the duration
	 * its children use when the set plays.
	 */
	protected void setDurations(int duration, Animator... animations) {
		for (Animator animation : animations) {
			animation.setDuration(duration);
		}
	}

	public abstract void layoutContent(View v, int l, int t, int r, int b, int bodyl, int bodyt, int bodyr, int bodyb);

	protected View getInnerView() {
		return innerView;
	}

	protected View getFocusView() {
		return focusView;
	}

	/**
	 * Null callbacks are skipped. Android calls onAnimationEnd after onAnimationCancel as well, so
	 * the end callback also runs when an animator is cancelled; cancel and repeat themselves do
	 * nothing here.
	 */
	protected Animator addAnimatorListener(Animator animator, final AnimationCallback onStart, final AnimationCallback onEnd) {
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				if (onStart != null) onStart.onAnimation(animator);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (onEnd != null) onEnd.onAnimation(animator);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		return animator;
	}

	protected View getRootView() {
		return rootView;
	}

	/**
	 * The underline target is two thirds of the body width minus the page padding; for a 900 px
	 * body and 30 px padding it lands at 600 - 30 = 570.
	 */
	protected Animator buildShelvesTabAnimator() {
		return createTabSwitchAnimator(getBodyView().getMeasuredWidth() / 3f * 2 - resources.getDimensionPixelOffset(DimensionIds.tutorial_page_padding),
				ItemType.SHELVES, ViewIds.shelve_tab, ViewIds.text_shelves);
	}

	/**
	 * The underline moves to one third of the body width, e.g. 300 for a 900 px body.
	 */
	protected Animator buildAllTitlesTabAnimator() {
		return createTabSwitchAnimator(getBodyView().getMeasuredWidth() / 3f,
				ItemType.ALL_TITLES, ViewIds.title_tab, ViewIds.text_title);
	}

	/**
	 * First the tab icon's corner shape runs from 0 to 100; then the library fade and underline
	 * slide play together. The chosen tab's text is highlighted only when the whole sequence ends.
	 */
	protected Animator createTabSwitchAnimator(float under,
			ItemType type,
			int tabId,
			int textId) {
		// A single value, so the underline moves from wherever it currently sits to under.
		ObjectAnimator underlineTransition = ObjectAnimator.ofFloat(getUnderLineFocus(),
				"translationX", under);
		ValueAnimator cornerRoundDrawable = ValueAnimator.ofInt(0, 100);
		final ImageView imageView = (ImageView) rootView.findViewById(tabId);
		// The ImageView is looked up once here and captured by the listener, so every frame
		// updates the same view.
		cornerRoundDrawable.addUpdateListener(animation -> updateCornerIcon(imageView, animation));
		Animator fade = createFadeLibraryAnimator(type);
		AnimatorSet animatorSet2 = new AnimatorSet();
		animatorSet2.playTogether(fade, underlineTransition);
		cornerRoundDrawable.setDuration(DEFAULT_DURATION / 2);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(cornerRoundDrawable, animatorSet2);
		// Both sets are given DEFAULT_DURATION, which AnimatorSet passes down to the animators it
		// plays.
		setDurations(DEFAULT_DURATION, underlineTransition, fade, animatorSet2, animatorSet);
		return addAnimatorListener(animatorSet, null, animation -> highlightTabText(textId, animation));
	}

	private void highlightTabText(int textId, Animator animation) {
		// All tabs are reset first, so only the tab named by textId keeps the focus color.
		resetTabColors();
		final TextView view = (TextView) getRootView().findViewById(textId);
		view.setTextColor(resources.getColor(ColorRes.tutorial_tab_text_color_focus));
	}

	private View getUnderLineFocus() {
		return rootView.findViewById(ViewIds.under_line_focus);
	}

	/**
	 * The animated value doubles as the square's side and corner radius. Alpha falls as it grows:
	 * at 50 it is (50 / 100) * 255 = 127.5, truncated to 127, and at 100 it is 0.
	 */
	private void updateCornerIcon(ImageView imageView, ValueAnimator animation) {
		int radius = (int) animation.getAnimatedValue();
		int px = radius;
		RoundRectShape rectShape = new RoundRectShape(new float[]{px, px, px, px, px, px, px, px}, null, null);
		rectShape.resize(px, px);
		ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
		shapeDrawable.getPaint().setColor(resources.getColor(ColorRes.borderColor));
		shapeDrawable.setIntrinsicHeight(radius);
		shapeDrawable.setIntrinsicWidth(radius);
		final int alpha = (int) (((100 - radius) / 100f) * 255);
		shapeDrawable.setAlpha(alpha);
		imageView.setImageDrawable(shapeDrawable);
	}

	private View getBottomText() {
		return rootView.findViewById(ViewIds.bottom_text);
	}

	private ViewGroup getLibraryBody() {
		return (ViewGroup) rootView.findViewById(ViewIds.library_body);
	}

	/**
	 * Alpha runs from 0 to 1. The content for type is swapped in at the start, so the new grid is
	 * what fades in.
	 */
	protected Animator createFadeLibraryAnimator(final ItemType type) {
		ObjectAnimator flipAnimator =
				ObjectAnimator
						.ofFloat(getLibraryBody(), "alpha", 0, 1);
		return addAnimatorListener(flipAnimator, animation -> changeLayoutAfter(type, animation), null);
	}

	/**
	 * Each child of top_tab is cast to TextView, so any other kind of child throws a
	 * ClassCastException here.
	 */
	protected void resetTabColors() {
		ViewGroup topTab = (ViewGroup) rootView.findViewById(ViewIds.top_tab);
		for (int i = 0; i < topTab.getChildCount(); i++) {
			View child = topTab.getChildAt(i);
			TextView textView = (TextView) child;
			textView.setTextColor(resources.getColor(ColorRes.tutorial_tab_text_color));
		}
	}

	private void changeLayoutAfter(ItemType type, Animator animation) {
		replaceLibraryContent(type);
	}

	/**
	 * Column count: LIST uses 2, SHELVES uses 2 on tablets and 1 elsewhere, and any other type
	 * uses the integer resource. 20 / 5 is integer division and passes 4.
	 */
	public void replaceLibraryContent(final ItemType type) {
		int col = resources.getInteger(IntegerRes.tutorial_column);
		int maxCol = type == ItemType.LIST ? 2 : (type == ItemType.SHELVES ? (DeviceUtils.isTablet() ? 2 : 1) : col);
		TutorialItemGrid itemGrid = new TutorialItemGrid(context, type, maxCol, 20 / 5, 20);
		// Removes children from the front until none are left, so exactly one grid remains after
		// addView.
		while (getLibraryBody().getChildCount() > 0) {
			getLibraryBody().removeViewAt(0);
		}
		getLibraryBody().addView(itemGrid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	protected Animator buildExploreDifferentAnimator() {
		// Holds the focus view's current height and the filter's measured height, the two ends of
		// the height animator.
		int[] heights = {focusView.getMeasuredHeight(), rootView.findViewById(ViewIds.library_filter).getMeasuredHeight()};
		ValueAnimator heightAnimator = ValueAnimator.ofInt(heights);
		heightAnimator.addUpdateListener(animation -> setFocusHeight(animation));

		TextView allItem = (TextView) rootView.findViewById(ViewIds.all_item_text);
		ValueAnimator textColorAnimator = ValueAnimator.ofArgb(resources.getColor(ColorRes.tutorial_tab_text_color_focus),
				resources.getColor(ColorRes.tutorial_tab_text_color));
		textColorAnimator.addUpdateListener(animation -> setTextColorFromAnimator(allItem, animation));

		// The distance that lifts the focus box to just below the top tabs. With a 1200 px body,
		// 200 px focus and 100 px tab height it is 900, applied as translationY -900.
		final int unJustEnough = bodyView.getMeasuredHeight() -
				focusView.getMeasuredHeight() - resources.getDimensionPixelSize(DimensionIds.tutorial_top_tab_height);
		ObjectAnimator transationY = ObjectAnimator.ofFloat(focusView, "translationY", unJustEnough * -1);
		Animator cornerAnimator = createBackgroundAnimator(focusView);
		AnimatorSet animatorSet = new AnimatorSet();
		setDurations(DEFAULT_DURATION, heightAnimator,  transationY, cornerAnimator, textColorAnimator, animatorSet);
		// Translation, border fade, text color and top text slide play together, with
		// explore_different shown as the top tip.
		animatorSet.playTogether(transationY, cornerAnimator, textColorAnimator, createTopTextSlide(DictionaryText.explore_different, false));
		// Once the set ends the library is refilled with the all-titles grid.
		return addAnimatorListener(animatorSet, null, animation -> showAllTitles(animation));
	}

	private void showAllTitles(Animator animation) {
		replaceLibraryContent(ItemType.ALL_TITLES);
	}

	/**
	 * The layout params are cast to FrameLayout.LayoutParams, so the focus view's parent must be a
	 * FrameLayout.
	 */
	private void setFocusHeight(final ValueAnimator animation) {
		ViewGroup.LayoutParams layoutParams = focusView.getLayoutParams();
		layoutParams.height = (int) animation.getAnimatedValue();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
		focusView.setLayoutParams(flp);
	}

	/**
	 * Animates the border's stroke alpha from 0 to 1 with a fixed border_radius, replacing the
	 * background on each frame.
	 */
	private Animator createBackgroundAnimator(View view) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(DEFAULT_DURATION);
		final float r = (float) resources.getDimensionPixelSize(DimensionIds.border_radius);
		animator.addUpdateListener(animation -> applyCornerBackground(r, view, animation));
		return animator;
	}

	private void applyCornerBackground(float r, View view, ValueAnimator animation) {
		final float alpha = (float) animation.getAnimatedValue();
		view.setBackground(createBackground(alpha, r));
	}

	private GradientDrawable createBackground(float alpha, float r) {
			return createStrokedBackground(alpha, r, false);
	}

	/**
	 * alpha scales 255 into a two-digit hex prefix for the stroke color: 0.5 gives 127, "7f"; 0.02
	 * gives 5, padded to "05". IntentUtils.isGrayscale picks one of two fixed RGB strings; the
	 * fill always uses tutorial_tab_bg_color_1.
	 */
	private GradientDrawable createStrokedBackground(float alpha, float r, boolean stroked) {
		final int i = (int) (255 * alpha);
		final String alphaColor = Integer.toHexString(i);
		final String curAlphaStr = alphaColor.length() == 1 ? "0" + alphaColor : alphaColor;
		// The stroked variant uses the list-grid stroke width; the plain one uses the default
		// stroke width.
		final int strokeWidth = stroked ? resources.getDimensionPixelSize(DimensionIds.list_grid_stroke_width)
				: resources.getDimensionPixelSize(DimensionIds.stroke_width);
		final String colorStr = "#" + curAlphaStr + (IntentUtils.isGrayscale(getContext()) ? "A3A3A3" : "60719d");
		int color = Color.parseColor(colorStr);
		final int srcColor = getContext().getColor(ColorRes.tutorial_tab_bg_color_1);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(srcColor);
		gd.setCornerRadius(r);
		gd.setStroke(strokeWidth, color);
		return gd;
	}

	private static void setTextColorFromAnimator(TextView allItem, ValueAnimator animation) {
		final int currentColor = (int) animation.getAnimatedValue();
		allItem.setTextColor(currentColor);
	}

	/**
	 * With is_out true the view starts with its left edge at the root's right edge (root 1080,
	 * left 40 gives 1040) and slides to 0; otherwise it starts one root width to the left. The tip
	 * text is set when the slide starts.
	 */
	protected Animator createTopTextSlide(final int dictId, boolean is_out) {
		final View view = getTopTextView();
		final AnimationCallback callback = animation -> setTopTipText(dictId, animation);
		int marginLeftStart = rootView.getWidth();
		return createPropertyAnimator(view, "translationX", callback, null, is_out ? marginLeftStart -
				view.getLeft() : marginLeftStart * -1, 0);
	}

	private void setTopTipText(int dictId, Animator animation) {
		TextView textView = (TextView) rootView.findViewById(ViewIds.top_tip);
		textView.setText(dictId);
	}

	/**
	 * Turns the focus box into the filter bar: radius shrinks, it widens to the filter width, its
	 * right margin grows, the layout icon fades out, the all-items label fades in, and the body
	 * scales back to 1.0.
	 */
	protected Animator buildFilterSortAnimator() {
		View viewRoot = getRootView();
		View focusView = getFocusView();
		View bodyView = getBodyView();
		View displayType = viewRoot.findViewById(ViewIds.display_type);
		TextView allItem = (TextView) rootView.findViewById(ViewIds.all_item_text);
		// fadeIn true means the corner radius runs from display_type_radius down to 0.
		Animator animator1 = createFadeAnimator(focusView, true);

		ValueAnimator drawableAnimator = ValueAnimator.ofFloat(1, 0);
		drawableAnimator.addUpdateListener(animation -> setViewAlpha(displayType, animation));

		ValueAnimator textAnimator = ValueAnimator.ofFloat(0f, 1f);
		textAnimator.addUpdateListener(animation -> setTextAlpha(allItem, animation));

		final ViewGroup filterView = (ViewGroup) viewRoot.findViewById(ViewIds.library_filter);
		// Width runs from the layout icon's width to the filter's measured width minus the page
		// padding; each frame also copies the filter's height onto the focus box.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(displayType.getWidth(), filterView
				.getMeasuredWidth() - resources.getDimensionPixelOffset(DimensionIds.tutorial_page_padding));
		valueAnimator
				.addUpdateListener(animation -> setViewWidth(focusView, filterView, animation));

		final int focusMargin = getContext().getResources().getDimensionPixelOffset(DimensionIds.focus_margin);
		// The right margin starts at -2 and ends at focus_margin; setRightMarginAnimated applies
		// the same value as right padding.
		ValueAnimator fApropriateMargin = ValueAnimator.ofInt(-2, focusMargin);
		fApropriateMargin.addUpdateListener(animation -> setRightMarginAnimated(focusView, animation));

		// The pivot is placed at the right and top when scaling starts, so the body shrinks toward
		// its top right corner.
		Animator headerViewAnimatorX = createPropertyAnimator(bodyView, "scaleX", animation -> setPivotXToRight(bodyView, animation), null, 1.0f);
		Animator headerViewAnimatorY = createPropertyAnimator(bodyView, "scaleY", animation -> setPivotYZero(bodyView, animation), null, 1.0f);

		AnimatorSet bodyAnimator = new AnimatorSet();
		setDurations(DEFAULT_DURATION, animator1, valueAnimator, headerViewAnimatorX, headerViewAnimatorY, textAnimator, fApropriateMargin, bodyAnimator);

		bodyAnimator.playTogether(animator1, drawableAnimator, valueAnimator, headerViewAnimatorX,
							headerViewAnimatorY, textAnimator, fApropriateMargin,
							createFadeLibraryAnimator(ItemType.ALL_TITLES),
							createTopTextSlide(DictionaryText.filter_and_sort, false));
		// The all-items label takes the focus color when the set starts, while its alpha is still
		// near 0.
		return addAnimatorListener(bodyAnimator,
						animation -> setTextFocusColor(allItem, animation), null);
	}

	private void setTextFocusColor(TextView allItem, Animator animation) {
		allItem.setTextColor(resources.getColor(ColorRes.tutorial_tab_text_color_focus));
	}

	/**
	 * Vertical padding is forced to 0 on every frame; only left padding is kept.
	 */
	private static void setRightMarginAnimated(View view, ValueAnimator animation) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
		final int current = (int) animation.getAnimatedValue();
		flp.rightMargin = current;
		view.setLayoutParams(flp);
		view.setPadding(view.getPaddingLeft(), 0, current, 0);
	}

	/**
	 * setPivotX is in the view's own coordinates while getRight is in its parent's, so this is the
	 * right edge only when getLeft is 0.
	 */
	private static void setPivotXToRight(View view, Animator animation) {
		view.setPivotX(view.getRight());
	}

	private static void setPivotYZero(View view, Animator animation) {
		view.setPivotY(0);
	}

	/**
	 * Height is taken from the filter view on every frame, so the box follows the filter if it is
	 * re-measured mid-animation.
	 */
	private static void setViewWidth(View view, ViewGroup filterView, ValueAnimator animation) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
		flp.width = (int) animation.getAnimatedValue();
		flp.height = filterView.getMeasuredHeight();
		view.setLayoutParams(flp);
	}

	private static void setTextAlpha(TextView textView, ValueAnimator animation) {
		float alpha = (float) animation.getAnimatedValue();
		textView.setAlpha(alpha);
	}

	private static void setViewAlpha(View view, ValueAnimator animation) {
		float alpha = (float) animation.getAnimatedValue();
		view.setAlpha(alpha);
	}

	/**
	 * Lifts the focus box, fades the underline out, moves the all-items label to the focus color,
	 * and slides the filter_and_sort tip in from the right.
	 */
	protected Animator buildHideFilterAnimator() {
		int[] heights = {focusView.getMeasuredHeight(), rootView.findViewById(ViewIds.library_filter).getMeasuredHeight()};
		ValueAnimator heightAnimator = ValueAnimator.ofInt(heights);
		heightAnimator.addUpdateListener(animation -> setUnderLineHeight(animation));
		Animator cornerAnimator = createBackgroundAnimator(focusView);

		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(getUnderLineFocus(), "alpha", 1.0f, 0.0f);
		TextView allItem = (TextView) rootView.findViewById(ViewIds.all_item_text);

		ValueAnimator textColorAnimator = ValueAnimator.ofArgb(resources.getColor(ColorRes.tutorial_tab_text_color),
				resources.getColor(ColorRes.tutorial_tab_text_color_focus));
		textColorAnimator.addUpdateListener(animation -> setTextColorValue(allItem, animation));

		// Subtracts the focus height twice, so the box stops one focus height lower than in the
		// explore step: 1200 - 400 - 100 = 700 for the sizes used there.
		final int unJustEnough = bodyView.getMeasuredHeight() - focusView.getMeasuredHeight() * 2
				- resources.getDimensionPixelSize(DimensionIds.tutorial_top_tab_height);
		ObjectAnimator transationY = ObjectAnimator.ofFloat(focusView, "translationY", unJustEnough * -1);

		AnimatorSet animatorSet = new AnimatorSet();
		setDurations(DEFAULT_DURATION, heightAnimator, transationY, cornerAnimator, textColorAnimator, animatorSet);
		animatorSet.playTogether(transationY, fadeOut, textColorAnimator, cornerAnimator, createTopTextSlide(DictionaryText.filter_and_sort, true));
		return addAnimatorListener(animatorSet, null, animation -> onCollapseEnd(animation));
	}

	private static void setTextColorValue(TextView allItem, ValueAnimator animation) {
		final int currentColor = (int) animation.getAnimatedValue();
		allItem.setTextColor(currentColor);
	}

	private void setUnderLineHeight(final ValueAnimator animation) {
		ViewGroup.LayoutParams layoutParams = focusView.getLayoutParams();
		layoutParams.height = (int) animation.getAnimatedValue();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
		focusView.setLayoutParams(flp);
	}

	/**
	 * Restores the default state after collapse: all-titles grid, underline back at x 0, and every
	 * tab in the normal color.
	 */
	private void onCollapseEnd(Animator animation) {
		replaceLibraryContent(ItemType.ALL_TITLES);
		getUnderLineFocus().setTranslationX(0);
		resetTabColors();
	}

	/**
	 * Switches to the list layout: the focus border grows a stroked radius, the layout icon fades
	 * in, the all-items label fades out, and the body scales to 1.2 around its top right. No
	 * lifecycle callbacks are attached.
	 */
	protected Animator buildShowLayoutAnimator()
	{
		View focusView = getFocusView();
		View displayType = rootView.findViewById(ViewIds.display_type);
		TextView allItem = (TextView) rootView.findViewById(ViewIds.all_item_text);
		Animator animator1 = createRadiusAnimator(focusView, false, true);

		ValueAnimator drawableAnimator = ValueAnimator.ofFloat(0, 1);
		drawableAnimator.addUpdateListener(animation -> fadeInView(displayType, animation));

		ValueAnimator textAnimator = ValueAnimator.ofFloat(1f, 0f);
		textAnimator.addUpdateListener(animation -> fadeOutText(allItem, animation));

		Animator headerViewAnimatorX = createPropertyAnimator(bodyView, "scaleX", animation -> setBodyPivotX(animation), null, 1.2f);
		Animator headerViewAnimatorY = createPropertyAnimator(bodyView, "scaleY", animation -> setBodyPivotY(animation), null, 1.2f);

		Animator fadeLayoutAnimator = createFadeLibraryAnimator(ItemType.LIST);
		// The list content swap waits two default durations before its fade starts.
		fadeLayoutAnimator.setStartDelay(DEFAULT_DURATION * 2);

		// Animates from focus_margin to -1; updateRightMargin adds focus_margin again, so with a
		// 16 px margin the right margin runs from 32 to 15.
		ValueAnimator desiredMargin = ValueAnimator.ofInt(getContext()
				.getResources().getDimensionPixelOffset(DimensionIds.focus_margin), -1);
		desiredMargin.addUpdateListener(animation -> updateRightMargin(focusView, animation));

		AnimatorSet bodyAnimator = new AnimatorSet();
		setDurations(DEFAULT_DURATION, animator1, drawableAnimator, headerViewAnimatorX,
				headerViewAnimatorY, textAnimator, fadeLayoutAnimator, bodyAnimator, desiredMargin);
		bodyAnimator.playTogether(animator1, drawableAnimator, headerViewAnimatorX,
				headerViewAnimatorY, textAnimator, fadeLayoutAnimator, desiredMargin,
				createTopTextSlide(DictionaryText.change_layout, true));
		return bodyAnimator;
	}

	/**
	 * Only the set's duration is set; AnimatorSet.setDuration applies it to both children. The
	 * recent tab is highlighted when it ends.
	 */
	protected Animator buildRecentAnimator() {
		AnimatorSet flipAnimator = new AnimatorSet();
		ObjectAnimator drawableAnimator = ObjectAnimator.ofFloat(getUnderLineFocus(), "alpha", 0.0f, 1.0f);
		flipAnimator.playTogether(drawableAnimator, createFadeLibraryAnimator(ItemType.RECENT));
		flipAnimator.setDuration(DEFAULT_DURATION);
		return addAnimatorListener(flipAnimator, null, animation -> highlightRecentTab(animation));
	}

	private void highlightRecentTab(Animator animation) {
		resetTabColors();
		final TextView view = (TextView) getRootView().findViewById(ViewIds.text_recent);
		view.setTextColor(resources.getColor(ColorRes.tutorial_tab_text_color_focus));
	}

	/**
	 * Right padding takes the raw animated value while the margin takes it plus focus_margin, so
	 * the two differ by focus_margin throughout.
	 */
	private void updateRightMargin(View focusView, final ValueAnimator animation) {
		ViewGroup.LayoutParams layoutParams = focusView.getLayoutParams();
		final int focusMargin = (int) resources.getDimensionPixelSize(DimensionIds.focus_margin);
		final int rightMargin = (int) animation.getAnimatedValue();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
		int mr = rightMargin + focusMargin;
		flp.rightMargin = mr;
		focusView.setLayoutParams(flp);
		focusView.setPadding(focusView.getPaddingLeft(), 0, (int) animation.getAnimatedValue(), 0);
	}

	private void setBodyPivotY(Animator animation) {
		bodyView.setPivotY(0);
	}

	private void setBodyPivotX(Animator animation) {
		bodyView.setPivotX(bodyView.getRight());
	}

	private static void fadeOutText(TextView allItem, ValueAnimator animation) {
		final float alpha = (float) animation.getAnimatedValue();
		allItem.setAlpha(alpha);
	}

	private static void fadeInView(View view, ValueAnimator animation) {
		final float alpha = (float) animation.getAnimatedValue();
		view.setAlpha(alpha);
	}

	/**
	 * Plays in two stages: the bottom text slides left by the focus box's width, then the inner
	 * margin closes, the focus box lifts and its border fades in.
	 */
	protected Animator buildSlideOutAnimator() {
		AnimatorSet animator = new AnimatorSet();
		final View textBottom = getBottomText();
		final int unJustEnough = bodyView.getMeasuredHeight() -
				focusView.getMeasuredHeight() - resources.getDimensionPixelSize(DimensionIds.tutorial_top_tab_height);

		ObjectAnimator bottomTransation = ObjectAnimator.ofFloat(textBottom, "translationX",
				focusView.getWidth() * -1);
		Animator topInToPlace = createTopTextSlide(DictionaryText.explore_different, true);
		// With zero duration the top text jumps straight to its resting translation, and its start
		// callback still sets the explore_different tip.
		topInToPlace.setDuration(0);

		AnimatorSet bodyAnimator = new AnimatorSet();
		ObjectAnimator viewGroup = ObjectAnimator.ofFloat(focusView, "translationY", unJustEnough * -1);
		// Starting from the inner view's current top margin lets this run after the slide-in
		// without a jump.
		int currentMargin = ((FrameLayout.LayoutParams) getInnerView().getLayoutParams()).topMargin;
		ValueAnimator valueAnimator = ValueAnimator.ofInt(currentMargin, 0);
		valueAnimator.addUpdateListener(animation -> setInnerTopMargin(animation));
		Animator cornerAnimator = createBackgroundAnimator(focusView);
		setDurations(DEFAULT_DURATION, bottomTransation, viewGroup, valueAnimator, cornerAnimator);
		bodyAnimator.playTogether(valueAnimator, viewGroup, cornerAnimator, topInToPlace);
		animator.playSequentially(bottomTransation, bodyAnimator);
		// The underline is narrowed to a third of the body width at the start, and the top tab
		// gets the transparent border when the whole sequence ends.
		return addAnimatorListener(animator, animation -> resizeUnderLineOnFinish(animation), animation -> setTopTabBackground(animation));
	}

	private void setTopTabBackground(Animator animation) {
		View v = rootView.findViewById(ViewIds.top_tab);
		v.setBackgroundResource(DrawableRes2.tutorial_transparent_border);
	}

	private void resizeUnderLineOnFinish(Animator animation) {
		// Casts the underline to ViewGroup and its params to FrameLayout.LayoutParams, so both
		// must hold in the layout.
		final ViewGroup underLine = (ViewGroup) getUnderLineFocus();
		ViewGroup.LayoutParams layoutParams = underLine.getLayoutParams();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
		flp.width = bodyView.getMeasuredWidth() / 3;
		underLine.setLayoutParams(flp);
	}

	/**
	 * Reverses the slide-out: the top text first slides right by the root width, then the bottom
	 * text, focus box and underline return to 0 while the inner top margin grows to
	 * getTargetHeight().
	 */
	protected Animator buildSlideInAnimator() {
		final AnimatorSet animator = new AnimatorSet();
		ObjectAnimator bottomTransation2 = ObjectAnimator
				.ofFloat(getBottomText(), "translationX", 0f);
		ObjectAnimator topTransationX = ObjectAnimator
				.ofFloat(rootView.findViewById(ViewIds.top_text), "translationX", rootView.getWidth());
		// focus animator
		AnimatorSet focusAnimator = new AnimatorSet();
		ObjectAnimator slideFoot = ObjectAnimator.ofFloat(focusView, "translationY",
				0f);
		ValueAnimator heightAnimator = ValueAnimator.ofInt(0, getTargetHeight());
		heightAnimator.addUpdateListener(animation -> updateInnerTopMargin(animation));
		ObjectAnimator underlineTransation = ObjectAnimator.ofFloat(getUnderLineFocus(),
				"translationX", 0f);
		ObjectAnimator underlineTransationAlpha = ObjectAnimator.ofFloat(getUnderLineFocus(),
				"alpha", 0f);
		Animator cornerAnimator = createBackgroundAnimator(focusView);
		// bottomTransation2 and underlineTransation are not listed and keep the default
		// ValueAnimator duration.
		setDurations(DEFAULT_DURATION, topTransationX, slideFoot, heightAnimator, cornerAnimator, underlineTransationAlpha);
		focusAnimator.playTogether(bottomTransation2, heightAnimator, slideFoot, cornerAnimator, underlineTransation, underlineTransationAlpha);
		animator.playSequentially(topTransationX, focusAnimator);
		return addAnimatorListener(animator, animation -> resizeUnderLineForList(animation), animation -> resetTopTab(animation));
	}

	/**
	 * Restores the transparent top tab border and refills the library with the all-titles grid
	 * once the slide-in completes.
	 */
	private void resetTopTab(Animator animation) {
		rootView.findViewById(ViewIds.top_tab).setBackgroundResource(DrawableRes2.tutorial_transparent_border);
		replaceLibraryContent(ItemType.ALL_TITLES);
	}

	private void resizeUnderLineForList(Animator animation) {
		final ViewGroup underLine = (ViewGroup) getUnderLineFocus();
		ViewGroup.LayoutParams layoutParams = underLine.getLayoutParams();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
		flp.width = bodyView.getMeasuredWidth() / 3;
		underLine.setLayoutParams(flp);
	}

	private void updateInnerTopMargin(ValueAnimator animation) {
		final int topMargin = (int) animation.getAnimatedValue();
		ViewGroup.LayoutParams layoutParams = innerView.getLayoutParams();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
		flp.topMargin = topMargin;
		innerView.setLayoutParams(flp);
	}

	private void setInnerTopMargin(ValueAnimator animation) {
		final int topMargin = (int) animation.getAnimatedValue();
		ViewGroup.LayoutParams layoutParams = innerView.getLayoutParams();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
		flp.topMargin = topMargin;
		innerView.setLayoutParams(flp);
	}

	/**
	 * Installs the slide animations on the flipper at once, then returns a 0 to 1 animator whose
	 * start calls showNext. next only picks the slide direction; the flipper advances in either
	 * case.
	 */
	public Animator createFlipAnimator(boolean next) {
		setFlipperSlide(next);
		return addAnimatorListener(ValueAnimator.ofInt(0, 1),
				animation -> showNextFlipper(animation), null);
	}

	/**
	 * For next true the incoming view enters from the left (-widthPixels) and the outgoing leaves
	 * to the right; for false both directions are swapped.
	 */
	private void setFlipperSlide(boolean next) {
		ViewAnimator flipper = (ViewFlipper) rootView.findViewById(ViewIds.flipper);
		Animation slideInLeftAnimation = new TranslateAnimation(
				next ? displayMetrics.widthPixels * -1 : displayMetrics.widthPixels,
				0, 0, 0);
		Animation slideOutLeftAnimation = new TranslateAnimation(0,
				!next ? displayMetrics.widthPixels * -1 : displayMetrics.widthPixels, 0, 0);
		slideInLeftAnimation.setDuration(DEFAULT_DURATION);
		slideOutLeftAnimation.setDuration(DEFAULT_DURATION);
		flipper.setInAnimation(slideInLeftAnimation);
		flipper.setOutAnimation(slideOutLeftAnimation);
	}

	private void showNextFlipper(Animator animator) {
		ViewFlipper flipper = (ViewFlipper) rootView.findViewById(ViewIds.flipper);
		flipper.showNext();
	}

	/**
	 * A single-method callback so lifecycle hooks can be passed as lambdas; it receives the
	 * animator that started or ended.
	 */
	interface AnimationCallback {
		void onAnimation(Animator animator);
	}
}
