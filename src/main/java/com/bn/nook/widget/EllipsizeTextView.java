/*
 * Cuts text to fit the view's maximum lines: setText records the full text, and onMeasure, after
 * the normal measure, counts the lines the full text needs at the content width. If there are too
 * many, it binary-searches the longest head that fits before the ellipsis and kept tail, sets that
 * cut text and measures again. The cutting flag keeps the cut text from replacing the stored full
 * text.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that, when its text needs more than its maximum lines, cuts the text and shows a
 * given ellipsis text in its place, such as "... (12)". The ellipsis index counts the characters
 * of the text's end that stay after the ellipsis (0: the ellipsis ends the text).
 */
public class EllipsizeTextView extends AppCompatTextView {
    private CharSequence ellipsisText = "...";
    private int ellipsisIndex = 0;
    private CharSequence fullText;
    private boolean cutting;

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEllipsisText(CharSequence ellipsisText, int ellipsisIndex) {
        this.ellipsisText = ellipsisText == null ? "" : ellipsisText;
        // A negative index keeps no tail; an index past the text's length keeps the whole text as
        // tail, leaving no head to search.
        this.ellipsisIndex = Math.max(0, ellipsisIndex);
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!cutting) {
            fullText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int maxLines = getMaxLines();
        // Nothing is cut without text, a known content width or a finite line limit.
        if (fullText == null || width <= 0 || maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }
        CharSequence shown = fullText;
        if (linesOf(fullText, width) > maxLines) {
            int tailStart = Math.max(0, fullText.length() - ellipsisIndex);
            CharSequence tail = fullText.subSequence(tailStart, fullText.length());
            // The longest head that still fits together with the ellipsis and the kept tail.
            int low = 0;
            int high = tailStart;
            while (low < high) {
                // Rounding mid up keeps the loop moving when low and high differ by one: with low
                // 5 and high 6, mid is 6, so either branch narrows the range. If even an empty
                // head overflows, low ends at 0 and only the ellipsis and tail are shown.
                int mid = (low + high + 1) / 2;
                if (linesOf(join(fullText.subSequence(0, mid), tail), width) <= maxLines) {
                    low = mid;
                } else {
                    high = mid - 1;
                }
            }
            shown = join(fullText.subSequence(0, low), tail);
        }
        // When the right text is already shown nothing is set, so repeated measures do not loop; a
        // view that has grown wide enough gets its full text back here, since shown is then
        // fullText.
        if (!TextUtils.equals(shown, getText())) {
            cutting = true;
            setText(shown);
            cutting = false;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private CharSequence join(CharSequence head, CharSequence tail) {
        return new SpannableStringBuilder(head).append(ellipsisText).append(tail);
    }

    private int linesOf(CharSequence text, int width) {
        // The layout copies the view's paint, spacing and padding, so its line count matches what
        // the view itself would lay out.
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build()
                .getLineCount();
    }
}
