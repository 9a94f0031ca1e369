/*
 * Draws a solid white rectangular outline, lineThickness pixels wide, around the scanner's framing
 * rectangle, on top of whatever the base viewfinder paints.
 */
package com.lorvoro.lib.shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.journeyapps.barcodescanner.ViewfinderView;

public class CustomViewfinderView extends ViewfinderView {
    // Thickness of lines/corners of view finder
    private float lineThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources()
            .getDisplayMetrics());
    private int frameColor = Color.WHITE;

    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect frame = framingRect;
        // Until the base view has both a framing rectangle and a preview size there is no frame to
        // outline, so nothing extra is drawn.
        if (frame == null || previewSize == null) {
            return;
        }

        paint.setColor(frameColor);

        // Top border
        canvas.drawRect(frame.left, frame.top, frame.left + frame.width(), frame.top + lineThickness, paint);

        // Left border
        canvas.drawRect(frame.left, frame.top, frame.left + lineThickness, frame.top + frame.height(), paint);

        // Bottom border
        canvas.drawRect(frame.right - frame.width(), frame.bottom - lineThickness, frame.right, frame.bottom, paint);

        // Right border
        canvas.drawRect(frame.right - lineThickness, frame.bottom - frame.height(), frame.right, frame.bottom, paint);
    }
}
