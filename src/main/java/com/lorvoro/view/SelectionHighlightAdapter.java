/*
 * Bolds the row at selectedPosition in the views returned by either getView or getDropDownView, as
 * the mode picks, and passes count, items, ids, view types and observers through to the wrapped
 * adapter. The position lives only in the wrapper, and changing it triggers no refresh, so the new
 * highlight shows when views are next requested.
 */
package com.lorvoro.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import androidx.annotation.NonNull;

import app.input.ViewUtils;

/**
 * Wraps a given BaseAdapter and delegates all calls to it. Depending on the {@link HighlightMode},
 * the views returned by getDropDownView or getView get the selected position highlighted.
 */
public class SelectionHighlightAdapter extends BaseAdapter {

    public enum HighlightMode {
        DROP_DOWN, LIST, NONE
    }

    private final BaseAdapter delegate;
    private final HighlightMode mode;
    /**
     * Starts at 0, so the first row is highlighted until another position is set.
     */
    private int selectedPosition = 0;

    /**
     * Creates a wrapper around the given BaseAdapter.
     *
     * @param delegate the adapter to be wrapped
     * @param mode which views get the selection highlight; null means {@link HighlightMode#NONE}
     */
    public SelectionHighlightAdapter(@NonNull BaseAdapter delegate, HighlightMode mode) {
        this.delegate = delegate;

        if (mode == null) {
            this.mode = HighlightMode.NONE;
        }
        else {
            this.mode = mode;
        }
    }

    /**
     * The wrapped adapter, typed as SpinnerAdapter.
     */
    public SpinnerAdapter getDelegate() {
        return delegate;
    }

    public void setSelectedPosition(int position) {
        // Negatives clamp to 0: a position of -1 highlights row 0.
        this.selectedPosition = Math.max(position, 0);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropView = delegate.getDropDownView(position, convertView, parent);
        if (mode == HighlightMode.DROP_DOWN) {

            // False is applied to other rows too, so a recycled convertView loses bold left from
            // the position it last showed.
            ViewUtils.applyBoldStyle(dropView, (position == selectedPosition) ? true : false);
        }
        return dropView;
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = delegate.getView(position, convertView, parent);
        if (mode == HighlightMode.LIST) {
            // As in getDropDownView, non-selected rows get false so recycled views drop stale
            // bold.
            ViewUtils.applyBoldStyle(view, (position == selectedPosition) ? true : false);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach to the delegate, so its notifyDataSetChanged reaches the list directly;
        // BaseAdapter's own notify on this wrapper has no registered observers.
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
