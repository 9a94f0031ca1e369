package com.lorvoro.lib.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A leading margin span that draws a colored bullet at the start of the spanned text.
 */
public class BulletSpan implements LeadingMarginSpan {
    private final int gap;
    private final boolean colored;
    private final int color;
    private final int radius;

    public BulletSpan(int gapWidth, int bulletRadius, int bulletColor) {
        gap = gapWidth;
        radius = bulletRadius;

        colored = true;
        color = bulletColor;
    }

    @Override
    public void drawLeadingMargin(Canvas aCanvas, Paint aPaint, int aX, int aDir,
                                  int aTop, int aBaseline, int aBottom,
                                  CharSequence aText, int aStart, int aEnd,
                                  boolean aFirst, Layout aLayout) {
        // Called for every line of the paragraph. Drawing only on the line where the span starts
        // keeps wrapped lines indented without extra bullets. The text must be Spanned.
        if (((Spanned) aText).getSpanStart(this) != aStart) {
            return;
        }

        // The paint is shared with text drawing, so its style and color are restored at the end.
        Paint.Style originalStyle = aPaint.getStyle();

        int originalColor = 0;

        if (colored) {
            originalColor = aPaint.getColor();
            aPaint.setColor(color);
        }

        aPaint.setStyle(Paint.Style.FILL);

        if (aCanvas.isHardwareAccelerated()) {
            // The static path is shared by all instances. It is built, centred at the origin, on
            // the first hardware-accelerated draw and rebuilt when a span with another radius draws.
            if (circlePath == null || circlePathRadius != radius) {
                circlePath = new Path();
                circlePath.addCircle(0.0f, 0.0f, 1.2f * radius, Path.Direction.CW);
                circlePathRadius = radius;
            }

            aCanvas.save();
            // aDir is -1 for right-to-left, so the bullet sits on the leading side, centred
            // vertically on the line.
            aCanvas.translate(aX + aDir * (1.2f * radius + 1.0f), (aTop + aBottom) / 2.0f);
            aCanvas.drawPath(circlePath, aPaint);
            aCanvas.restore();
        } else {
            aCanvas.drawCircle(aX + aDir * (radius + 1), (aTop + aBottom) / 2.0f, radius, aPaint);
        }

        if (colored) {
            aPaint.setColor(originalColor);
        }

        aPaint.setStyle(originalStyle);
    }

    @Override
    public int getLeadingMargin(boolean aFirst) {
        // Example: radius 4 and gap 10 reserve 18 px.
        return 2 * radius + gap;
    }

    private static Path circlePath;
    private static int circlePathRadius;
}
