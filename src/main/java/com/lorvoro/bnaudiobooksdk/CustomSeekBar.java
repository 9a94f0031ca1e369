/*
 * Seek bar that draws a fixed tick mark every 5 progress units over the standard track, leaving
 * out the tick at the current progress. The tick drawable comes from the tickMarkFixed attribute;
 * without it, the bar draws nothing extra.
 */
package com.lorvoro.bnaudiobooksdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class CustomSeekBar extends AppCompatSeekBar
{

    private Drawable tickMarkDrawable;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        // Uses the seekBarStyle theme attribute as the default style.
        this(context, attrs, R.attr.seekBarStyle);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSeekBar, defStyleAttr, 0);
        try {
            tickMarkDrawable = styledAttrs.getDrawable(R.styleable.CustomSeekBar_tickMarkFixed);
        } finally {
            styledAttrs.recycle();
        }

    }
    protected void drawTickMarks(Canvas canvas) {
        if (tickMarkDrawable != null) {
            // One interval per 5 units, using integer division: max 30 gives 6 intervals and 7
            // ticks at 0, 5 … 30, while a max below 10 gives no ticks.
            final int count = getMax()/5;
            if (count > 1) {
                // Draw the tickmarks if drawable specified
                // Calculate the available with for the tickmarks.
                // From the available width, calculate the width of gap between the
                // tickmarks
                final int w = tickMarkDrawable.getIntrinsicWidth();
                final int h = tickMarkDrawable.getIntrinsicHeight();
                // Holds half of the thumb's intrinsic width.
                final int thumbWidth = getThumb().getIntrinsicWidth() / 2;

                // if intrinsic dimensions weren't set, just scale to 2px
                final int halfW = w >= 0 ? w / 2 : 1;
                final int halfH = h >= 0 ? h / 2 : 1;

                tickMarkDrawable.setBounds(-halfW, -halfH, halfW, halfH);
                // Track span between the first and last tick, divided by the interval count; for
                // example, 330px width, 15px padding on each side, offset 10 and half-thumb 10
                // give (330-30+20-20)/6 = 50px.
                final float gap =
                        ((getWidth() - getPaddingLeft() - getPaddingRight() + (getThumbOffset() * 2) - (thumbWidth * 2)) / (float)count);

                final int saveCount = canvas.save();
                // Starts at the left end of the track, vertically centered; save and
                // restoreToCount undo these translations afterward.
                canvas.translate(getPaddingLeft() - getThumbOffset() + thumbWidth, getHeight() / 2);
                for (int i = 0; i <= count; i++) {

                    // Skips the tick whose value equals the current progress, where the thumb
                    // sits.
                    if(i * 5 != getProgress())
                        tickMarkDrawable.draw(canvas);
                    canvas.translate(gap, 0);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public int getThumbOffset() {
        return super.getThumbOffset();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTickMarks(canvas);
    }
}
