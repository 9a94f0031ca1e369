/*
 * A preference category that uses its own widget layout and sets its title color to a fixed
 * resource color each time the row is bound.
 */
package com.lorvoro.lib.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import app.resources4.ColorRes;
import app.resources4.LayoutRes2;

class HighlightedPreferenceCategory extends PreferenceCategory {
    private boolean highlighted = false;

    public HighlightedPreferenceCategory(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    public HighlightedPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public HighlightedPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public HighlightedPreferenceCategory(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Shared by all four constructors so each creation path gets the same layout.
     */
    private void initLayout() {
        setWidgetLayoutResource(LayoutRes2.settings_preference_category_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The bound row must contain a TextView with id android.R.id.title, or the call below
        // fails.
        final TextView titleView =
                (TextView) holder.findViewById(android.R.id.title);
        // Applied on every bind because row views can be recycled from other preferences.
        titleView.setTextColor(getContext().getColor(ColorRes.nook_v5_primary_color_13));
    }
}
