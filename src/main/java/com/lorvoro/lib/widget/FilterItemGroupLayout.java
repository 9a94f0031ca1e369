/*
 * Shows a title and the current selection for one filter group, and builds a checkbox list adapter
 * from the stored items, selection and listener on request.
 */
package com.lorvoro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import java.util.ArrayList;

public class FilterItemGroupLayout extends FrameLayout {
    private TextView selectText;
    private TextView titleText;
    /**
     * Items for the adapter. While this is null, setSelectionItem accepts any value.
     */
    private ArrayList spinnerList;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private Object selectedItem;

    public FilterItemGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    public FilterItemGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.filter_item_group_layout, this, true);
        titleText = (TextView) findViewById(ViewIds.spinner_text);
        selectText = (TextView) findViewById(ViewIds.select_text);
    }

    public RecyclerView.Adapter getRecyclerAdapter() {
        // Builds a new adapter on every call from the current list, selection and listener, so
        // later changes need another call. It returns null until a list is set.
        return spinnerList == null?null: new FilterCheckboxAdapter(getContext(),spinnerList,selectedItem,onItemSelectedListener);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
           this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setSelectionItem(Object selectedItem) {
            // A value not in the list is ignored, keeping the previous selection and text. Before
            // setSpinnerList no membership check is made, so the order of these two calls matters.
            if ((spinnerList == null)||spinnerList.contains(selectedItem)) {
            this.selectedItem = selectedItem;
            selectText.setText(selectedItem.toString());
            }
    }

    public void setSpinnerList(ArrayList spinnerList) {
            this.spinnerList = spinnerList;
    }

    public void setTitle(int titleResId) {
            titleText.setText(titleResId);
    }
}
