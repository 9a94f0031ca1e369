/*
 * Extends ButtonBar so its positive, neutral and negative buttons can show extra info text. Text
 * and extra-info setters act only when the button view is an InfoButton; for any other view they
 * do nothing.
 */
package com.lorvoro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.resources5.LayoutRes;

/**
 * Button bar whose buttons are InfoButtons that can show extra info text.
 */
public class NookInfoButtonBar extends ButtonBar {

    public NookInfoButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NookInfoButtonBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        // Supplies this bar's layout, whose buttons need to be InfoButtons for the setters below
        // to have an effect.
        return LayoutRes.nook_info_button_bar;
    }

    @Override
	protected void setViewText(View bt, String text) {
        if (bt instanceof InfoButton) {
            ((InfoButton) bt).setText(text);
        }
    }

    /**
     * Shared helper for the three public extra-info setters, each passing its own inherited button
     * field.
     */
    private void applyExtraInfo(View bt, String text) {
        if (bt instanceof InfoButton) {
            ((InfoButton) bt).setExtraInfoText(text);
        }
    }

    public void setExtraInfoButtonPositive(String text) {
    	applyExtraInfo(positiveButton, text);
    }

    public void setExtraInfoButtonNeutral(String text) {
    	applyExtraInfo(neutralButton, text);
    }

    public void setExtraInfoButtonNegative(String text) {
    	applyExtraInfo(negativeButton, text);
    }
}
