/*
 * Shows a row of five dots inflated from a layout, drawing the dot at the current position deep
 * and all the others light. Both constructors inflate the layout into this view, so the dot ids
 * exist as children before setIndicator looks them up.
 */
package com.lorvoro.lib.library.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.resources4.DrawableRes2;
import app.resources4.ViewIds;
import app.resources4.LayoutRes2;

public class Indicator extends LinearLayout {

    /**
     * Array order maps each index to a dot, and the inflated layout must contain all five ids for
     * findViewById to find them.
     */
    private int[] dotIds = {ViewIds.dot0, ViewIds.dot1, ViewIds.dot2, ViewIds.dot3, ViewIds.dot4};

    public Indicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public Indicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(LayoutRes2.indicator, this);
    }

    public void setIndicator(int index) {
        // An index out of range, such as 5 or -1, leaves every dot unchanged.
        if (index < 0 || index >= dotIds.length){
            return;
        }

        for (int i = 0; i < dotIds.length; i++){
            ImageView indicator = findViewById(dotIds[i]);
           if (i == index) {
                indicator.setBackgroundResource(DrawableRes2.indicator_deep_dot);
            } else {
                indicator.setBackgroundResource(DrawableRes2.indicator_light_dot);
            }
        }
    }
}
