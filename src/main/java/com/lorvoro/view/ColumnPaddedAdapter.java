/*
 * Lays out SimpleAdapter rows in a multi-column list and, when the data runs past one row of
 * columns and the last row is short, appends one blank, disabled pad slot that fills the rest of
 * the view. updatePadHeight must run before the pad is laid out, since getView reads padHeight
 * when it builds the pad. Rows are bolded by comparing their position with selectedPosition in
 * getView.
 */
package com.lorvoro.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import app.input.ViewUtils;

public class ColumnPaddedAdapter extends SimpleAdapter {

    private Context context;
    /**
     * Last row view built by getView, which selectPosition restyles.
     */
    private View currentView;
    private int columns;
    private int padHeight;
    private boolean hasTrailingPad;
    private int selectedPosition;

    public ColumnPaddedAdapter(Context context, List<? extends Map<String, ?>> data,
                    int resource, String[] from, int[] to, int columns) {

        super(context, data, resource, from, to);

        padHeight = 0;
        selectedPosition = 0;
        hasTrailingPad = false;

        this.context = context;
        this.columns = columns;

        // A pad exists only when items exceed one row: with 3 columns, 3 items give none and 4
        // items give one.
        if (data.size() > this.columns) hasTrailingPad = true;
        else hasTrailingPad = false;
    }

    // Update the height that the trailing View should be
    public void updatePadHeight(int itemHeight, int dividerHeight, int viewHeight) {
        // With 7 items in 3 columns, itemHeight 40, dividerHeight 2 and viewHeight 150, remainder
        // is 1 and padHeight is 150 - (40 + 2) = 108; a full last row gives 0.
        int remainder = super.getCount() % columns;
        padHeight = (remainder == 0)
                        ? 0
                        : viewHeight - (remainder * itemHeight + remainder * dividerHeight);
    }

    // Update the currently selected position to repaint highlighting applied in
    // getView
    public void selectPosition(int position, int columns) {
        selectedPosition = position;

        for (int i = 0; i < columns; i++) {
            ViewUtils.applyBoldStyle(currentView, (i == position));
        }
    }

    // Update the initial position to apply highlighting to
    public void setSelectedPosition(int position) {
        // Negative positions clamp to 0, so row 0 is highlighted; the value takes effect on the
        // next getView.
        selectedPosition = Math.max(position, 0);
    }

    @Override
    public int getCount() {
        int count;
        count = super.getCount();

        // One extra slot, at index super.getCount(), only when the last row is partial: 7 items in
        // 3 columns report 8.
        if (hasTrailingPad && count % columns != 0) count++;

        return count;
    }

    @Override
    public Object getItem(int position) {
        // The pad slot has no data row behind it, so it yields null here and Long.MIN_VALUE as its
        // id.
        if (hasTrailingPad && position == super.getCount()) {
            return null;
        }
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        if (hasTrailingPad && position == super.getCount()) return Long.MIN_VALUE;
        return super.getItemId(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // the trailing pad is disabled, except at position 0
        if (hasTrailingPad && position == super.getCount() && position != 0) return false;
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = super.getCount();
        if (hasTrailingPad && position == count && position != 0) {
            // A new View on each call, never recycled, sized from the padHeight of the last
            // updatePadHeight.
            View trailingPadView = new View(context, null);
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                padHeight
            );
            trailingPadView.setLayoutParams(p);
            trailingPadView.setEnabled(false);
            trailingPadView.setClickable(false);
            return trailingPadView;
        }
        // Only RadioButton views go back to SimpleAdapter for rebinding, so a recycled pad view is
        // never reused as a data row.
        if (convertView != null && !(convertView instanceof RadioButton)) convertView = null;
        currentView = super.getView(position, convertView, parent);
        // False is applied too, so a recycled row loses bold left from another position.
        ViewUtils.applyBoldStyle(currentView, (position == selectedPosition) ? true : false);
        return currentView;
    }
}
