/*
 * Wraps each BaseAdapter in a SelectionHighlightAdapter in drop-down mode, returns the unwrapped
 * delegate from getAdapter, and passes every selection change to the wrapper so the chosen row is
 * highlighted.
 */
package com.lorvoro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that wraps its adapter to highlight the selected item in the drop-down.
 */
public class HighlightSpinner extends AppCompatSpinner {

    public HighlightSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public SpinnerAdapter getAdapter() {
        SpinnerAdapter adapter = super.getAdapter();

        if (adapter instanceof SelectionHighlightAdapter) {
            adapter = ((SelectionHighlightAdapter) adapter).getDelegate();
        }

        return adapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // An adapter that is not a BaseAdapter is replaced by null, leaving the spinner with no
        // adapter.
        if (adapter instanceof BaseAdapter) {
            adapter = new SelectionHighlightAdapter(
                (BaseAdapter) adapter,
                SelectionHighlightAdapter.HighlightMode.DROP_DOWN);
        } else {
            adapter = null;
        }

        super.setAdapter(adapter);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        // super.getAdapter is needed here, because the overridden getAdapter returns the delegate
        // rather than the wrapper.
        if (super.getAdapter() instanceof SelectionHighlightAdapter) {
            ((SelectionHighlightAdapter) super.getAdapter()).setSelectedPosition(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);

        if (super.getAdapter() instanceof SelectionHighlightAdapter) {
            ((SelectionHighlightAdapter) super.getAdapter()).setSelectedPosition(position);
        }
    }
}
