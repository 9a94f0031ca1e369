/*
 * Seek bar for a sleep timer that draws fixed tick marks every 15 progress units, at most five of
 * them, leaving out the tick at the current progress. It reads the same tickMarkFixed attribute
 * from the CustomSeekBar styleable that CustomSeekBar uses.
 */
package com.lorvoro.bnaudiobooksdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class CustomSleepTimerSeekBar extends AppCompatSeekBar
{

    private Drawable tickMarkDrawable;

    public CustomSleepTimerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public CustomSleepTimerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Spacing between ticks, in progress units.
        int tickValue = 15;
        if (tickMarkDrawable != null) {
            // Integer division: max 60 gives 4 intervals and ticks at 0, 15, 30, 45 and 60, while
            // a max below 30 gives none.
            final int count = getMax()/tickValue;
            if (count > 1) {
                // Draw the tickmarks if drawable specified
                // Calculate the available with for the tickmarks.
                // From the available width, calculate the width of gap between the
                // tickmarks
                final int w = tickMarkDrawable.getIntrinsicWidth();
                final int h = tickMarkDrawable.getIntrinsicHeight();
                final int thumbWidth = getThumb().getIntrinsicWidth() / 2;

                // if intrinsic dimensions weren't set, just scale to 2px
                final int halfW = w >= 0 ? w / 2 : 1;
                final int halfH = h >= 0 ? h / 2 : 1;

                tickMarkDrawable.setBounds(-halfW, -halfH, halfW, halfH);
                // The gap is the track span divided by the interval count, so with max 120 (8
                // intervals) the five drawn ticks cover only the left half of the track.
                final float gap =
                        ((getWidth() - getPaddingLeft() - getPaddingRight() + (getThumbOffset() * 2) - (thumbWidth * 2)) / (float)count);

                // save and restoreToCount undo the translations made in the loop.
                final int saveCount = canvas.save();
                canvas.translate(getPaddingLeft() - getThumbOffset() + thumbWidth, getHeight() / 2);
                for (int i = 0; i <= count; i++) {
                    // Only indexes 0 through 4 draw or move; later iterations do nothing.
                    if(i <= 4) {
                        // No tick is drawn where progress equals the tick's value; for example,
                        // none at 30 when progress is 30.
                        if (i * tickValue != getProgress())
                            tickMarkDrawable.draw(canvas);
                        canvas.translate(gap, 0);
                    }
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
