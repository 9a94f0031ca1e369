/*
 * Draws a filled circle, with an optional outline, behind the text of an AppCompatTextView. The
 * setters store colours and a width on two paints and call invalidate, and onDraw sizes the circle
 * from the view's current bounds on every draw.
 */
package com.lorvoro.lib.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text (such as a shelf's item count) drawn on a filled circle with an outline. The circle fits
 * the smaller side of the view, centred.
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;

    public CircularTextView(Context context) {
        this(context, null);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        solidPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /** Outline width in density-independent pixels. */
    public void setStrokeWidth(int dp) {
        // The width is turned into pixels: 2 dp at density 1.5 gives 3 px. It is kept in the field
        // because onDraw insets the radius by half of it.
        strokeWidth = dp * getResources().getDisplayMetrics().density;
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setSolidColor(int color) {
        solidPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outline is centred on the circle's edge, so the radius is reduced by half the stroke
        // to keep it inside the view. A 40×30 view with a 4 px stroke gets radius 15 − 2 = 13.
        float radius = Math.min(cx, cy) - strokeWidth / 2f;
        // A view no larger than its stroke draws no circle at all.
        if (radius > 0) {
            canvas.drawCircle(cx, cy, radius, solidPaint);
            if (strokeWidth > 0) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
        // The text is drawn after the circles so it sits on top of them.
        super.onDraw(canvas);
    }
}
