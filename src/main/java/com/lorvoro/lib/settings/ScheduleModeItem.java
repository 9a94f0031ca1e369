/*
 * A row view that inflates schedule_mode_item into itself, fills its title and description from
 * XML attributes, and exposes the inner radio button's state through Checkable. The row stores no
 * checked state of its own; every call looks the radio button up by id. Checking one row does not
 * uncheck the others, so grouping is left to the caller.
 */
package com.lorvoro.lib.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.resources4.LayoutRes2;
import app.resources4.StyleableIds;
import app.resources4.ViewIds;

public class ScheduleModeItem extends LinearLayout implements Checkable {
    /**
     * defStyleRes is accepted but only defStyle is passed to LinearLayout.
     */
    public ScheduleModeItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ScheduleModeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ScheduleModeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScheduleModeItem(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(LayoutRes2.schedule_mode_item, this);
        // Rows built without attributes keep the layout's default title and description text.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ScheduleModeItem);
            String titleTxt = a.getString(StyleableIds.ScheduleModeItem_title);
            ((TextView) this.findViewById(ViewIds.title)).setText(titleTxt);

            String descriptionTxt = a.getString(StyleableIds.ScheduleModeItem_description);
            TextView description = (TextView) this.findViewById(ViewIds.description);
            description.setText(descriptionTxt);

            // A missing or empty description hides its view entirely (GONE), so the row shows only
            // the title.
            description.setVisibility(TextUtils.isEmpty(descriptionTxt) ? View.GONE : View.VISIBLE);
            // The TypedArray is recycled once both strings have been read.
            a.recycle();
        }
    }

    @Override
    public boolean isChecked() {
        return ((RadioButton) this.findViewById(ViewIds.radio_button)).isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        ((RadioButton) this.findViewById(ViewIds.radio_button)).setChecked(checked);
    }

    @Override
    public void toggle() {
        RadioButton radioButton = (RadioButton) this.findViewById(ViewIds.radio_button);
        radioButton.setChecked(!radioButton.isChecked());
    }
}
