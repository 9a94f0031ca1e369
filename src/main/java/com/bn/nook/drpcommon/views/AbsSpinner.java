/*
 * Abstract adapter-backed view that keeps a selected position, measures itself from the selected
 * item's view plus padding, and saves the selected row id and position across state restore. Item
 * views are cached in a ViewRecycler keyed by adapter position: onMeasure and rememberAllViews
 * fill it, and resetList empties it. While inLayout is true, requestLayout calls are dropped.
 * setFadeSelection and onMeasure rely on this so that selection changes and layout-param setup do
 * not trigger another layout. Subclasses implement selectItem to move the selection.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

public  abstract class AbsSpinner extends AdapterView<SpinnerAdapter> implements ViewRecycler.DetachedViewRemover {
	SpinnerAdapter adapter;

	int lastHeightMeasureSpec;
	int lastWidthMeasureSpec;

	private DataSetObserver selectionObserver;

	protected boolean inLayout;

	protected Rect paddingRect;

	View selectedView;

	protected ViewRecycler recycleBin;

	int minPaddingLeft;
	int minPaddingRight;
	int minPaddingBottom;
	int minPaddingTop;

	private Rect hitRect;

	/**
	 * The parcel holds selectedId as a long, then position as an int, and the reading constructor
	 * and writeToParcel must keep that same order.
	 */
	static class SavedState extends View.BaseSavedState {
		long selectedId;
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		int position;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			this.selectedId = in.readLong();
			this.position = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeLong(this.selectedId);
			out.writeInt(this.position);
		}

		@Override
		public String toString() {
			return "AbsSpinner.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " selectedId="
					+ this.selectedId + " position=" + this.position + "}";
		}
	}

	public AbsSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsSpinner(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
		this.minPaddingLeft = 0;
		this.minPaddingTop = 0;
		this.minPaddingRight = 0;
		this.minPaddingBottom = 0;
		this.paddingRect = new Rect();
		this.selectedView = null;
		this.recycleBin = new ViewRecycler(this);
		this.initView();
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return this.adapter;
	}

	/**
	 * Swapping adapters first unregisters the old observer and clears the children and the
	 * recycler, so views built from the old data are not reused. A non-empty adapter selects
	 * position 0, while an empty or null one leaves the selection at -1 and updates the empty
	 * state.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(this.selectionObserver);
			this.resetList();
		}

		this.adapter = adapter;
		this.oldSelectedPosition = -1;
		this.oldSelectedRowId = -9223372036854775808L; // Long.MIN_VALUE

		if (this.adapter != null) {
			this.oldItemCount = this.itemCount;
			this.itemCount = adapter.getCount();
			this.updateItemCount();
			this.selectionObserver = new AdapterView.AdapterDataObserver();

			this.adapter.registerDataSetObserver(this.selectionObserver);

			int position = (this.itemCount > 0) ? 0 : -1;
			this.setSelectedPositionInt(position);
			this.setNextSelectedPositionInt(position);
			if (this.itemCount == 0) {
				this.updateEmptyState();
			}
		} else {
			this.itemCount = 0;
			this.updateItemCount();
			this.resetList();
			this.updateEmptyState();
		}

		this.requestLayout();
	}

	private void initView() {
		this.setFocusable(true);
		this.setWillNotDraw(false);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		return this.itemCount;
	}

	/**
	 * Children cover adapter positions starting at firstPosition, so selected position 7 with
	 * firstPosition 5 is child 2.
	 */
	@Override
	public View getSelectedView() {
		if ((this.itemCount > 0) && (this.selectedPosition >= 0)) {
			return this.getChildAt(this.selectedPosition - this.firstPosition);
		} else {
			return null;
		}
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
	}

	int getChildHeight(View child) {
		return child.getMeasuredHeight();
	}

	/**
	 * Each padding side is the larger of the view's own padding and its minimum. The result is the
	 * selected item's measured size plus that padding, raised to the suggested minimum and
	 * resolved against the measure specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize;
		int heightSize;
		this.paddingRect.left =
				(this.getPaddingLeft() > this.minPaddingLeft) ? this.getPaddingLeft() : this.minPaddingLeft;
		this.paddingRect.top =
				(this.getPaddingTop() > this.minPaddingTop) ? this.getPaddingTop() : this.minPaddingTop;
		this.paddingRect.right =
				(this.getPaddingRight() > this.minPaddingRight) ? this.getPaddingRight() : this.minPaddingRight;
		this.paddingRect.bottom =
				(this.getPaddingBottom() > this.minPaddingBottom) ? this.getPaddingBottom() : this.minPaddingBottom;

		if (this.dataChanged) {
			this.handleDataChanged();
		}

		int preferredHeight = 0;
		int preferredWidth = 0;
		boolean needsMeasuring = true;
		int selectedPosition = this.getSelectedItemPosition();
		if ((selectedPosition >= 0) && (this.adapter != null)) {
			// The selected item's view is looked up in the recycler, then among the current
			// children, and only then built by the adapter. It is put back into the recycler so
			// the following layout can reuse it instead of creating another one.
			View view = this.recycleBin.takeView(selectedPosition);
			if (view == null) {
				view = this.getChildAt(this.selectedPosition - this.firstPosition);
			}

			if (view == null) {
				view = this.adapter.getView(selectedPosition, null, this);
			}

			if (view != null) {
				this.recycleBin.putView(selectedPosition, view);
			}

			if (view != null) {
				if (view.getLayoutParams() == null) {
					// inLayout stops the requestLayout that setting layout params can trigger from
					// scheduling another layout pass during measure.
					this.inLayout = true;
					view.setLayoutParams(this.generateDefaultLayoutParams());
					this.inLayout = false;
				}

				this.measureChild(view, widthMeasureSpec, heightMeasureSpec);
				preferredHeight = this.getChildHeight(view) + this.paddingRect.top + this.paddingRect.bottom;
				preferredWidth = this.getChildWidth(view) + this.paddingRect.left + this.paddingRect.right;
				needsMeasuring = false;
			}
		}

		if (needsMeasuring) {
			preferredHeight = this.paddingRect.top + this.paddingRect.bottom;
			// Without a view, width mode 0 (UNSPECIFIED) asks only for the horizontal padding. In
			// the other modes preferredWidth stays 0 until the suggested minimum raises it.
			if (widthMode == 0) {
				preferredWidth = this.paddingRect.left + this.paddingRect.right;
			}
		}

		preferredHeight = Math.max(preferredHeight, this.getSuggestedMinimumHeight());
		preferredWidth = Math.max(preferredWidth, this.getSuggestedMinimumWidth());
		heightSize = resolveSize(preferredHeight, heightMeasureSpec);
		widthSize = resolveSize(preferredWidth, widthMeasureSpec);
		this.setMeasuredDimension(widthSize, heightSize);
		this.lastHeightMeasureSpec = heightMeasureSpec;
		this.lastWidthMeasureSpec = widthMeasureSpec;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// A negative saved id means nothing was selected, so nothing is restored. Otherwise the
		// row id and position are queued as sync data for the next layout pass.
		if (ss.selectedId >= 0L) {
			this.dataChanged = true;
			this.needSync = true;
			this.syncRowId = ss.selectedId;
			this.syncPosition = ss.position;
			this.syncMode = 0;
			this.requestLayout();
		}

	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.selectedId = this.getSelectedItemId();
		if (ss.selectedId >= 0L) {
			ss.position = this.getSelectedItemPosition();
		} else {
			ss.position = -1;
		}

		return ss;
	}

	int getChildWidth(View child) {
		return child.getMeasuredWidth();
	}

	protected abstract void selectItem(int delta, boolean animate);

	/**
	 * Overriding with public access lets ViewRecycler, through DetachedViewRemover, remove
	 * detached views, which ViewGroup keeps protected.
	 */
	@Override
	public void removeDetachedView(View child, boolean animate) {
		super.removeDetachedView(child, animate);
	}

	/**
	 * Suppressed while inLayout is set, so layout changes made during measure or during a fade
	 * selection do not request a new pass.
	 */
	@Override
	public void requestLayout() {
		if (!this.inLayout) {
			super.requestLayout();
		}

	}

	protected void selectItemInternal(int delta, boolean animate, boolean up) {
		this.selectItem(delta, animate);
	}

	/**
	 * Does nothing when position equals oldSelectedPosition. The delta is taken from the current
	 * selectedPosition before the next position is set, so moving from 3 to 5 passes delta 2 to
	 * selectItem with no animation.
	 */
	public void setFadeSelection(int position) {
		if (position != this.oldSelectedPosition) {
			this.inLayout = true;
			int delta = position - this.selectedPosition;
			this.setNextSelectedPositionInt(position);
			this.selectItemInternal(delta, false, true);
			this.inLayout = false;
		}
	}

	/**
	 * Records the next position and requests layout and a redraw, without calling selectItem
	 * directly.
	 */
	@Override
	public void setSelection(int position) {
		this.setNextSelectedPositionInt(position);
		this.requestLayout();
		this.invalidate();
	}

	public int pointToPosition(int x, int y) {
		// The hit rectangle is allocated once and then reused across calls.
		Rect frame = this.hitRect;
		if (frame == null) {
			this.hitRect = frame = new Rect();
		}

		int count = this.getChildCount();
		// Children are scanned from last to first, so the one drawn on top wins where they
		// overlap. Only VISIBLE children count, and -1 means no hit.
		for (int i = count - 1; i >= 0; --i) {
			View child = this.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return this.firstPosition + i;
				}
			}
		}

		return -1;
	}

	/**
	 * Stores every current child in the recycler under its adapter position, which is
	 * firstPosition plus the child index.
	 */
	protected void rememberAllViews() {
		int childCount = this.getChildCount();
		ViewRecycler recycleBin = this.recycleBin;
		for (int i = 0; i < childCount; ++i) {
			View child = this.getChildAt(i);
			recycleBin.putView(this.firstPosition + i, child);
		}

	}

	/**
	 * Clears the pending data-change and sync flags along with all children and recycled views,
	 * and sets both the current and next selection to -1.
	 */
	protected void resetList() {
		this.dataChanged = false;
		this.needSync = false;
		this.removeAllViewsInLayout();
		this.oldSelectedPosition = -1;
		this.oldSelectedRowId = -9223372036854775808L; // Long.MIN_VALUE
		this.recycleBin.recycleAll();
		this.setSelectedPositionInt(-1);
		this.setNextSelectedPositionInt(-1);
		this.invalidate();
	}
}
