/*
 * A checkbox preference shown with a radio-button widget layout, which every constructor applies.
 * Clicking an item that is already checked does nothing, so a click can select it but never clear
 * it; unchecking is left to code that calls setChecked.
 */
package com.lorvoro.lib.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;

import app.resources4.LayoutRes2;

public class RadioButtonPreference extends CheckBoxPreference {

    public RadioButtonPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupWidgetLayout();
    }

    public RadioButtonPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWidgetLayout();
    }

    public RadioButtonPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupWidgetLayout();
    }

    public RadioButtonPreference(Context context) {
        super(context);
        setupWidgetLayout();
    }

    private void setupWidgetLayout() {
        setWidgetLayoutResource(LayoutRes2.radiobutton_preference);
    }

    @Override
    protected void onClick() {
        if (isChecked()) {
            return;
        }
        super.onClick();
    }
}
