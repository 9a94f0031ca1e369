/*
 * Draws a fixed row of text labels over a text view's normal drawing, spread across the width the
 * view has after padding. drawTicks walks 121 evenly spaced tick positions from a thumb-adjusted
 * left edge, drawing a label only at ticks 0, 14, 28, 42, 56 and 90. setThumbOffset widens or
 * shifts that row and triggers a redraw.
 */
package com.lorvoro.bnaudiobooksdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bn.nook.cloud.iface.Log;

public class CustomTickText extends AppCompatTextView {
    /**
     * Six labels, and the tick loop draws each exactly once, in this order.
     */
    private String[] labels = {"Off", "15m", "30m", "45m", "60m", "End of Chapter"};
    private Drawable thumbDrawable;
    private Paint labelPaint;
    private int thumbOffset;
    private int textColor = Color.BLACK;

    public CustomTickText(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.seekBarStyle);
        init();
    }

    public CustomTickText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void loadThumb() {
        thumbDrawable = getResources().getDrawable(DrawableRes.ic_thumb_seekbar);
    }

    /**
     * The paint colour first set from textColor is replaced by the mid_grey resource a few lines
     * later, so labels draw in that grey.
     */
    private void init() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf");
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        labelPaint.setColor(textColor);
        labelPaint.setTypeface(typeface);

        labelPaint.setColor(getResources().getColor(ColorRes.mid_grey));
        labelPaint.setTextSize(getResources().getDimension(DimenResources.nook_v5_button_textsize));
        labelPaint.setAntiAlias(true);

        loadThumb();
    }

    void drawTicks(Canvas canvas) {
        Log.d("CustomSeek", thumbDrawable + "");
        if (thumbDrawable != null) {
            Log.d("CustomSeek", thumbOffset + "");
            int width = thumbDrawable.getIntrinsicWidth();
            int height = thumbDrawable.getIntrinsicHeight();
            int thumbHalfWidth = getResources().getDrawable(DrawableRes.ic_thumb_seekbar).getIntrinsicWidth() / 2;

            // Centres the thumb bounds on the origin; Drawable reports -1 for a missing intrinsic
            // size, which falls back to a half-extent of 1.
            int halfW = width >= 0 ? width / 2 : 1;
            int halfH = height >= 0 ? height / 2 : 1;
            thumbDrawable.setBounds(-halfW, -halfH, halfW, halfH);

            // Spacing is (content width + 2 × thumbOffset − thumb width) / 120, so 121 ticks span
            // the track. Example: width 600, padding 20 on each side, offset 0, half-thumb 20
            // gives (560 − 40) / 120 ≈ 4.33 px per tick.
            float tickSpacing = ((float) ((((getWidth() - getPaddingLeft()) - getPaddingRight()) + (this.thumbOffset * 2)) - (thumbHalfWidth * 2))) / ((float)
                    120);

            int saveCount = canvas.save();
            // Moves the origin to the first tick and the vertical centre, so each label is drawn
            // at (0, 0) with its baseline on the view's midline. The save and restore keep these
            // translations from affecting later drawing.
            canvas.translate((float) (((getPaddingLeft() - this.thumbOffset) + thumbHalfWidth)), (float) (getHeight() / 2));
            int labelIndex = 0;

            for (int tick = 0; tick <= 120; tick++) {
                Log.d("CustomSeek", "" + tickSpacing);

                // Trace: ticks 0, 14, 28, 42 and 56 draw labels 0 to 4, leaving labelIndex at 5.
                // Later multiples of 14 fail the labelIndex <= 4 test, and tick 90 draws
                // labels[5], so no index goes past the array.
                if (tick % 14 == 0 && labelIndex <= 4) {
                    int nextIndex = labelIndex + 1;
                    canvas.drawText(labels[labelIndex], 0.0f, 0.0f, labelPaint);
                    labelIndex = nextIndex;
                } else if (tick == 90) {
                    int nextIndex = labelIndex + 1;
                    canvas.drawText(labels[labelIndex], 0.0f, 0.0f, labelPaint);
                    labelIndex = nextIndex;
                }
                // The origin advances on every tick, drawn or not, so a label's x is its tick
                // number times tickSpacing.
                canvas.translate(tickSpacing, 0.0f);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
    }

    /**
     * invalidate schedules onDraw, so the row is recomputed with the new offset.
     */
    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
        invalidate();
    }
}
