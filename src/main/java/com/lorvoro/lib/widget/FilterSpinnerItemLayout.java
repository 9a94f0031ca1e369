/*
 * Wraps a titled Spinner for one filter choice. Its list comes from a TypeSpinnerAdapter or from
 * an ArrayAdapter the caller supplies, and setSelectionItem moves the spinner to the matching
 * entry. The title doubles as the spinner's content description, and on eInk devices the spinner
 * gets a framed background.
 */
package com.lorvoro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.lorvoro.lib.epdcommon.EpdUtils;

import java.util.List;

public class FilterSpinnerItemLayout extends FrameLayout {
    private Spinner spinner;
    private TextView titleText;

    public FilterSpinnerItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public FilterSpinnerItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.filter_spinner_layout, this, true);
        setMinimumHeight(getResources().getDimensionPixelSize(DimensionIds.filter_spinner_min_height));
        titleText = (TextView) findViewById(ViewIds.spinner_text);
        spinner = (Spinner) findViewById(ViewIds.spinner);

        if (EpdUtils.isEnabled()) {
            spinner.setBackground(context.getResources().getDrawable(DrawableRes2.spinner_frame_background));
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        spinner.setOnItemSelectedListener(onItemSelectedListener);
    }

    public void setSelectionItem(Object selectedItem) {
        // Only an ArrayAdapter can look up a position, so with no adapter or another adapter type
        // the call does nothing.
        if(spinner.getAdapter() instanceof ArrayAdapter) {
            ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
            // we check if selected item is not found or not in the list then reset the
            // selection to first item.
            int newPosition = adapter.getPosition(selectedItem);
            // For example, an item missing from a two-item list gives -1 here and moves the
            // spinner to the first item.
            if (newPosition < 0) {
                newPosition = 0;
            }
            // setSelection is called only when the position actually differs.
            if (spinner.getSelectedItemPosition() != newPosition) {
                spinner.setSelection(newPosition);
            }
        }
    }

    public void setSpinnerList(List spinnerList) {
        // A null list clears the adapter. Otherwise a new TypeSpinnerAdapter replaces the old one,
        // so callers set the selection after the list.
        if (spinnerList != null) {
            TypeSpinnerAdapter adapter = new TypeSpinnerAdapter(getContext(), LayoutRes2.library_spinner_item_layout, LayoutRes2.library_spinner_dropdown_layout, spinnerList);
            spinner.setAdapter(adapter);
        } else {
            spinner.setAdapter(null);
        }
    }

    public void setSpinnerListWithAdapter(ArrayAdapter spinnerAdapter) {
        spinner.setAdapter(spinnerAdapter);
    }

    public void setTitle(int titleResId) {
        titleText.setText(titleResId);
        // The spinner's content description reuses the title so it is announced with the same
        // text.
        spinner.setContentDescription(getContext().getString(titleResId));
    }
}
