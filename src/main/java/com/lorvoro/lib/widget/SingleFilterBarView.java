package com.lorvoro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A filter bar with one title, such as the credit summary's status filter: the title names the
 * current filter and the bar is tapped to choose another. Its sort part can be hidden.
 */
public class SingleFilterBarView extends LinearLayout {

    private final TextView title;
    private final TextView sort;

    public SingleFilterBarView(Context context) {
        this(context, null);
    }

    public SingleFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setAllCaps(true);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sort = new TextView(context);
        sort.setAllCaps(true);
        addView(sort, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTextTitle(String text) {
        title.setText(text);
    }

    public void disableAllCaps() {
        title.setAllCaps(false);
        sort.setAllCaps(false);
    }

    public void hideSortViews() {
        sort.setVisibility(GONE);
    }

    /** Popups choosing the filter are anchored at the title. */
    public View getFilterAnchor() {
        return title;
    }
}
