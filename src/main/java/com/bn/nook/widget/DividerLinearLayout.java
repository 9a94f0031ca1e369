package com.bn.nook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A version of the Android "LinearLayout" which supports dividers,
 * and adds divider padding properties.
 *
 */
public class DividerLinearLayout extends LinearLayout {
	/**
	 * The constructor reads these by index: 0 divider, 1 measureWithLargestChild, 2 showDividers,
	 * 3 dividerPadding. Reordering this array means changing those indices.
	 */
	private static final int[] ATTRS = {
		android.R.attr.divider, android.R.attr.measureWithLargestChild,
		android.R.attr.showDividers, android.R.attr.dividerPadding
	};
	
	/**
	 * Because this is true, the clip branches never run. Dividers are always drawn by setting the
	 * drawable bounds.
	 */
	private static final boolean USE_CANVAS_CLIP = true;
	
	private Drawable divider;
	private int showDividers;
	protected int dividerWidth;
	protected int dividerHeight;
	private int dividerPadding;
	private boolean measureWithLargestChild;
	
	private boolean isColorDivider;

	/**
	 * Constructor which takes divider attributes
	 * 
	 * @param context The Context the view is running in
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public DividerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		// This goes through setDividerDrawable so the divider size and the will-not-draw flag are
		// set along with the drawable.
		setDividerDrawable(a.getDrawable(0));
		showDividers = a.getInt(2, SHOW_DIVIDER_NONE);
		dividerPadding = a.getDimensionPixelSize(3, 0);
		measureWithLargestChild = a.getBoolean(1, false);
		a.recycle();
	}
	
	/**
	 * On measure event that is triggered when 'measureWithLargestChild' is set, but the layout
	 * orientation is horizontal
	 */
	private void measureHorizontalWithDividers() {
		final int childCount = getChildCount();
		int size = 0;
		for (int i = 0; i < childCount; i++) {
			// The size is the largest measured width among all children. Weighted children are
			// then re-measured to exactly that width.
			size = Math.max(getChildAt(i).getMeasuredWidth(), size);
		}
		int totalWidth = 0;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child != null && child.getVisibility() != GONE) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				int height = child.getMeasuredHeight();
				int width;
				if (params.weight > 0) {
					// The margins already hold divider space written by measureChildWithMargins,
					// so dividers count toward the total. Example: weighted widths 40 and 60 with
					// padding 8+8 give 60+60+16 = 136.
					width = size + params.leftMargin + params.rightMargin;
					child.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				} else {
					width = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
				}
				totalWidth += width;
			}
		}
		int width = totalWidth;
		// Add up the content width and the padding left and right
		width += (getPaddingLeft() + getPaddingRight());
		// Only the width is recomputed here. The height stays as LinearLayout measured it.
		setMeasuredDimension(width, getMeasuredHeight());
	}
	
	/**
	 * On measure event that is triggered when 'measureWithLargestChild' is set, but the layout
	 * orientation is vertical
	 */
	private void measureVerticalWithDividers() {
		final int childCount = getChildCount();
		int size = 0;
		for (int i = 0; i < childCount; i++) {
			size = Math.max(getChildAt(i).getMeasuredHeight(), size);
		}
		int totalHeight = 0;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child != null && child.getVisibility() != GONE) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				int width = child.getMeasuredWidth();
				int height;
				if (params.weight > 0) {
					height = size + params.topMargin + params.bottomMargin;
					child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
				} else {
					height = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
				}
				totalHeight += height;
			}
		}
		// Only the height is recomputed here. The width stays as LinearLayout measured it.
		int width = getMeasuredWidth();
		int height = totalHeight;
		// Add up the content height and the padding top and bottom
		height += (getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(width, height);
	}
	
	void drawHorizontalDivider(Canvas canvas, int top) {
		if(isColorDivider && !USE_CANVAS_CLIP){
			canvas.save();
			canvas.clipRect(getPaddingLeft() + dividerPadding, top, getWidth() - getPaddingRight() - dividerPadding,
				top + dividerHeight);
			divider.draw(canvas);
			canvas.restore();
		}
		else {
			divider.setBounds(getPaddingLeft() + dividerPadding, top, getWidth() - getPaddingRight() - dividerPadding,
				top + dividerHeight);
			divider.draw(canvas);
		}
	}
	
	void drawVerticalDivider(Canvas canvas, int left) {
		if(isColorDivider && !USE_CANVAS_CLIP){
			canvas.save();
			canvas.clipRect(left, getPaddingTop() + dividerPadding, left + dividerWidth, getHeight() - getPaddingBottom()
				- dividerPadding);
			divider.draw(canvas);
			canvas.restore();
		}
		else {
			divider.setBounds(left, getPaddingTop() + dividerPadding, left + dividerWidth, getHeight() - getPaddingBottom()
				- dividerPadding);
			divider.draw(canvas);
		}
	}
	
	protected boolean hasDividerAt(int childIndex) {
		// Index 0 depends only on the beginning flag, and index childCount only on the end flag. A
		// middle index gets a divider only if some earlier child is not GONE, so hidden leading
		// children add none.
		if (childIndex == 0) {
			return (showDividers & SHOW_DIVIDER_BEGINNING) != 0;
		} else if (childIndex == getChildCount()) {
			return (showDividers & SHOW_DIVIDER_END) != 0;
		} else if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
			boolean hasVisibleViewBefore = false;
			for (int i = childIndex - 1; i >= 0; i--) {
				if (getChildAt(i).getVisibility() != GONE) {
					hasVisibleViewBefore = true;
					break;
				}
			}
			return hasVisibleViewBefore;
		}
		return false;
	}
	
	void drawHorizontalLayoutDividers(Canvas canvas) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child == null || child.getVisibility() == View.GONE) {
				continue;
			}
			// Draw the divider to the left of the child
			if (hasDividerAt(i)) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// The divider is drawn in the left margin that measureChildWithMargins reserved
				// for it.
				final int left = child.getLeft() - lp.leftMargin;
				drawVerticalDivider(canvas, left);
			}
		}
		if (hasDividerAt(count)) {
			View child = getChildAt(count - 1);
			int right;
			// With no children, getChildAt(-1) gives null, so the end divider is placed inside the
			// right padding.
			if (child == null) {
				right = getWidth() - getPaddingRight() - dividerWidth;
			} else {
				right = child.getRight();
			}
			drawVerticalDivider(canvas, right);
		}
	}
	
	void drawVerticalLayoutDividers(Canvas canvas) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child == null || child.getVisibility() == View.GONE) {
				continue;
			}
			// Draw the divider above the child
			if (hasDividerAt(i)) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// The divider is drawn in the top margin that measureChildWithMargins reserved for
				// it.
				final int top = child.getTop() - lp.topMargin;
				drawHorizontalDivider(canvas, top);
			}
		}
		if (hasDividerAt(count)) {
			View child = getChildAt(count - 1);
			int bottom;
			if (child == null) {
				bottom = getHeight() - getPaddingBottom() - dividerHeight;
			} else {
				bottom = child.getBottom();
			}
			drawHorizontalDivider(canvas, bottom);
		}
	}
	
	/**
	 * Returns the padding in pixels that is put on each side of the divider.
	 * 
	 * @return Divider padding measured in pixels.
	 */
	@Override
	public int getDividerPadding() {
		return dividerPadding;
	}
	/**
	 * Returns the intrinsic width in pixels of the divider drawable.
	 * 
	 * @return Width of the divider measured in pixels.
	 */
	@Override
	public int getDividerWidth() {
		return dividerWidth;
	}
	/**
	 * Returns a set of logical flags indicating which dividers should be shown.
	 * 
	 * @return One or more of {@link LinearLayout#SHOW_DIVIDER_NONE}, {@link LinearLayout#SHOW_DIVIDER_BEGINNING},
	 *   {@link LinearLayout#SHOW_DIVIDER_MIDDLE}, or {@link LinearLayout#SHOW_DIVIDER_END}.
	 */
	@Override
	public int getShowDividers() {
		return showDividers;
	}
	
	/**
	 * Indicates whether widgets contained within this layout are forced to be the same size.
	 * 
	 * @return true when layout measurement forces child widgets to be the same size.
	 */
	@Override
	public boolean isMeasureWithLargestChildEnabled() {
		return measureWithLargestChild;
	}
	
	/**
	 * Measure the child according to the parent's measure specs.
	 * 
	 * @param child The child to measure.
	 * @param parentWidthMeasureSpec parentWidthMeasureSpec The parent's available width and mode.
	 * @param widthUsed The used parent width.
	 * @param parentHeightMeasureSpec parentHeightMeasureSpec The parent's available height and mode.
	 * @param heightUsed The used parent height.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
		int parentHeightMeasureSpec, int heightUsed) {
		final int index = indexOfChild(child);
		final int orientation = getOrientation();
		final LayoutParams params = (LayoutParams) child.getLayoutParams();
		if (hasDividerAt(index)) {
			if (orientation == VERTICAL) {
				// The divider size replaces the child's own margin on that side instead of adding
				// to it.
				params.topMargin = dividerHeight;
			} else {
				params.leftMargin = dividerWidth;
			}
		}
		final int count = getChildCount();
		// Only the last child reserves space for the end divider.
		if (index == count - 1) {
			if (hasDividerAt(count)) {
				if (orientation == VERTICAL) {
					params.bottomMargin = dividerHeight;
				} else {
					params.rightMargin = dividerWidth;
				}
			}
		}
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec,
			heightUsed);
	}
	
	/**
	 * Draws the various dividers
	 * 
	 * @param canvas The canvas to draw on
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Dividers are painted before super.onDraw. Children are drawn later, in dispatchDraw, so
		// they cover any overlap.
		if (divider != null) {
			if (getOrientation() == VERTICAL) {
				drawVerticalLayoutDividers(canvas);
			} else {
				drawHorizontalLayoutDividers(canvas);
			}
		}
		super.onDraw(canvas);
	}
	
	/**
	 * Measure the view and its content to determine the measured width and the measured height. This
	 * method is invoked by measure(int, int) and should be overridden by subclasses to provide accurate
	 * and efficient measurement of their contents.
	 * 
	 * @param widthMeasureSpec Horizontal space requirements as imposed by the parent. The requirements
	 *   are encoded with View.MeasureSpec.
	 * @param heightMeasureSpec Vertical space requirements as imposed by the parent. The requirements
	 *   are encoded with View.MeasureSpec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (measureWithLargestChild) {
			switch (getOrientation()) {
				case HORIZONTAL:
					measureHorizontalWithDividers();
					break;
				case VERTICAL:
					measureVerticalWithDividers();
					break;
			}
		}
	}
	
	/**
	 * Set a drawable to be used as a divider between the children of this layout.
	 * 
	 * @param divider Drawable that will divide each item.
	 */
	@Override
	public void setDividerDrawable(Drawable divider) {
		// Setting the same instance again skips the re-measure and the layout request.
		if (divider == this.divider) {
			return;
		}
		this.divider = divider;
		this.isColorDivider = divider instanceof ColorDrawable;
		if (divider != null) {
			dividerWidth = divider.getIntrinsicWidth();
			dividerHeight = divider.getIntrinsicHeight();
		} else {
			dividerWidth = 0;
			dividerHeight = 0;
		}
		// Without a divider, onDraw is skipped entirely.
		setWillNotDraw(divider == null);
		requestLayout();
	}
	
	/**
	 * Sets the padding in pixels that is put on each side of the divider.
	 * 
	 * @param dividerPadding Divider padding measured in pixels.
	 */
	@Override
	public void setDividerPadding(int dividerPadding) {
		this.dividerPadding = dividerPadding;
	}
	
	/**
	 * Defines whether widgets contained within this layout are forced to be the same size.  This will
	 * be ignored if the {@link android.widget.LinearLayout#getOrientation()} has not yet been set, or it is set to a value different
	 * than either HORIZONTAL or VERTICAL.
	 * 
	 * @param measureWithLargestChild true to give each child the same size.
	 */
	@Override
	public void setMeasureWithLargestChildEnabled(boolean measureWithLargestChild) {
		this.measureWithLargestChild = measureWithLargestChild;
	}
	
	/**
	 * Set divider visibility in beginning, middle, or end of this layout.
	 * 
	 * @param showDividers Flags indication divider behavior. One or more of {@link LinearLayout#SHOW_DIVIDER_NONE},
	 *   {@link LinearLayout#SHOW_DIVIDER_BEGINNING}, {@link LinearLayout#SHOW_DIVIDER_MIDDLE},
	 *   or {@link LinearLayout#SHOW_DIVIDER_END}.
	 */
	@Override
	public void setShowDividers(int showDividers) {
		// Divider margins are assigned during measure, so a changed flag needs a new layout pass
		// as well as a redraw.
		if (showDividers != this.showDividers) {
			requestLayout();
			invalidate();
		}
		this.showDividers = showDividers;
	}
}
