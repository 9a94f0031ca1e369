/*
 * Draws a horizontal row of small filled rectangles, one per font-size step, with the step that
 * matches the current font size drawn wider, taller and in its own color. The count, sizes and
 * colors come from styled XML attributes, which are read once at construction; that reading also
 * fixes the combined width of all indicators. On each draw, the free horizontal space is spread
 * evenly into the gaps between indicators, and setCurrentFontSize picks which one is highlighted.
 */
package com.lorvoro.webapp.quickreads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.resources4.StyleableIds;

public class FontSizeIndicatorView extends View {

    private int numberOfIndicators;
    private float normalIndicatorSize;
    private float selectedIndicatorWidth;
    private float selectedIndicatorHeight;
    private int normalIndicatorColor;
    private int selectedIndicatorColor;

    private int currentFontSize;
    private Paint normalPaint;
    private Paint selectedPaint;
    /**
     * Sum of all indicator widths when exactly one is selected: (count - 1) normal squares plus
     * one selected width. onDraw subtracts it from the inner width to find the gaps.
     */
    private float totalIndicatorsWidth;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;


    public FontSizeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public FontSizeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, StyleableIds.FontSizeIndicatorView, defStyleAttr, 0);

        numberOfIndicators = a.getInteger(StyleableIds.FontSizeIndicatorView_numberOfIndicators, 0xffff0000);
        // The getDimension defaults are raw pixel values and apply only when the attribute is
        // absent.
        normalIndicatorSize = a.getDimension(StyleableIds.FontSizeIndicatorView_normalIndicatorSize, 3.0f);
        selectedIndicatorWidth = a.getDimension(StyleableIds.FontSizeIndicatorView_selectedIndicatorWidth, 8.0f);
        selectedIndicatorHeight = a.getDimension(StyleableIds.FontSizeIndicatorView_selectedIndicatorHeight, 9.0f);
        normalIndicatorColor = a.getColor(StyleableIds.FontSizeIndicatorView_normalIndicatorColor, 0xff888888);
        selectedIndicatorColor = a.getColor(StyleableIds.FontSizeIndicatorView_selectedIndicatorColor, 0xff00ff00);

        totalIndicatorsWidth = (numberOfIndicators - 1) * normalIndicatorSize + selectedIndicatorWidth;

        // Recycled only after every attribute has been read, since the TypedArray cannot be read
        // afterwards.
        a.recycle();

        normalPaint = new Paint();
        normalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setColor(normalIndicatorColor);

        selectedPaint = new Paint();
        selectedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(selectedIndicatorColor);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
        int leftMargin = paddingLeft;

        int currentLeftPos = leftMargin;
        // Gaps between neighbours are equal. With 5 indicators, normal size 3, selected width 8
        // and inner width 100, the total is 20 and the spacing is (100 - 20) / 4 = 20. At least
        // two indicators are needed for the divisor to be non-zero.
        float normalIndicatorSpacing = (width - totalIndicatorsWidth) / (numberOfIndicators - 1);

        // Each left edge is currentLeftPos plus i gaps, where currentLeftPos has grown by the
        // widths already drawn. In the example, with font size 2 and no left padding, the
        // rectangles start at 0, 23, 51, 74 and 97, and the last ends at 100.
        for (int i = 0; i < numberOfIndicators; i++) {
            int itemIndex = i + 1;

            // currentFontSize is matched against the 1-based index, so a value outside 1..count
            // highlights nothing.
            if (itemIndex != currentFontSize) {
                canvas.drawRect(
                        currentLeftPos+i* normalIndicatorSpacing,
                        height/2 - normalIndicatorSize/2,
                        currentLeftPos + (i* normalIndicatorSpacing + normalIndicatorSize),
                        height/2 + normalIndicatorSize/2, normalPaint);

                // Compound assignment to an int truncates the float width, so fractional sizes
                // lose their fraction here.
                currentLeftPos += normalIndicatorSize;
            } else {

                canvas.drawRect(
                        currentLeftPos+i* normalIndicatorSpacing,
                        height/2 - selectedIndicatorHeight/2,
                        currentLeftPos + (i* normalIndicatorSpacing + selectedIndicatorWidth),
                        height/2 + selectedIndicatorHeight/2, selectedPaint);

                currentLeftPos += selectedIndicatorWidth;
            }

        }

    }

    /**
     * Only stores the value; onDraw reads it on the next draw pass.
     */
    public void setCurrentFontSize(int currentFontSize) {
        this.currentFontSize = currentFontSize;
    }
}
