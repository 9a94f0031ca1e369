/*
 * A preference that shows an arrow widget layout and can be marked as highlighted. setHighlighted
 * stores the flag and requests a rebind, and each bind copies the flag onto the row view's
 * activated state.
 */
package com.lorvoro.lib.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.resources4.LayoutRes2;

public class HighlightedPreference extends Preference {
    private boolean highlighted = false;

    public HighlightedPreference(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    public HighlightedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public HighlightedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public HighlightedPreference(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Called from every constructor so each creation path gets the same widget layout.
     */
    private void initLayout() {
        setWidgetLayoutResource(LayoutRes2.settings_preference_layout_with_arrow);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // notifyChanged makes the list rebind this row, which is how the new flag reaches
        // onBindViewHolder.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Set on every bind, so a recycled row view never keeps the state of another preference.
        holder.itemView.setActivated(highlighted);
    }
}
