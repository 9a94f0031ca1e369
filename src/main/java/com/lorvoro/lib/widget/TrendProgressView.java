package com.lorvoro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A month's reading (or listening) trend: a bar filled by the days with activity out of the days of
 * the current month, and the count of those days beside it.
 */
public class TrendProgressView extends LinearLayout {

    private final ProgressBar bar;
    private final TextView count;

    public TrendProgressView(Context context) {
        this(context, null);
    }

    public TrendProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        count = new TextView(context);
        count.setPadding(16, 0, 0, 0);
        addView(count, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setDays(0);
    }

    public void setDaysReading(int days) {
        setDays(days);
    }

    public void setDaysListening(int days) {
        setDays(days);
    }

    private void setDays(int days) {
        bar.setProgress(Math.max(0, Math.min(days, bar.getMax())));
        count.setText(String.valueOf(days));
    }
}
