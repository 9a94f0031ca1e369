/*
 * Cuts its text to a chosen number of lines and appends "...", and restores the full text when
 * expanded or when the limit is turned off. All of this happens in onLayout, once the line breaks
 * are known; setEllipsizedLineCount and setExpanded only store a value and request a layout. The
 * ExpansionListener hears true after a cut and false after a restore. Callers should pass the
 * complete text through setFullText, because otherwise whatever is shown at the first cut is taken
 * as the full text.
 */
package com.lorvoro.lib.shop.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class EllipsizedTextView extends AppCompatTextView {
    public interface ExpansionListener {
        void onExpansionChanged(boolean ellipsized);
    }

    /**
     * Zero or less turns ellipsizing off.
     */
    private int ellipsizedLineCount = -1;
    private ExpansionListener expansionListener;
    private CharSequence fullText;
    private boolean expanded = false;

    public EllipsizedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requests a new layout and tells the listener that the text is now ellipsized.
     */
    private void notifyEllipsisChanged() {
        requestLayout();
        if (expansionListener != null) {
            expansionListener.onExpansionChanged(true);
        }
    }

    /**
     * Drops trailing spaces and newlines while keeping any spans: "abc \n" counts 2 trailing
     * characters and returns subSequence(0, 3). A plain String goes through trim() instead.
     */
    private CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source instanceof String) {
            return ((String) source).trim();
        }

        // source may be a Spanned instance, so only its trailing characters are cut off
        String value = source.toString(); // to make use of convenience methods like endsWith, etc.
        int trimmedChars = 0;
        while (value.length() > 0 && (value.endsWith("\n") || value.endsWith(" "))) {
            value = value.substring(0, value.length() - 1);
            ++trimmedChars;
        }

        return source.subSequence(0, source.length() - trimmedChars);
    }

    public void setExpansionListener(ExpansionListener expansionListener) {
        this.expansionListener = expansionListener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (ellipsizedLineCount <= 0 || expanded) {
            // Only the strings are compared, so a difference in spans alone does not trigger a
            // restore.
            if (fullText != null && !fullText.toString().equals(getText().toString())) {
                setText(fullText);
                if (expansionListener != null) {
                    expansionListener.onExpansionChanged(false);
                }

                post(this::requestLayout);
            }

        } else {
            if (getLayout().getLineCount() > ellipsizedLineCount) {
                // Example: with a limit of 2 and a second line covering characters 40 to 80,
                // strLen is 80. That line is longer than 5 characters, so 4 are dropped to make
                // room for "...", giving 76.
                int strLen = getLayout().getLineEnd(ellipsizedLineCount - 1);
                // The allowed lines already hold all of the text, so nothing is cut.
                if (strLen >= getText().length()) {
                    return;
                }

                if (strLen - getLayout().getLineStart(ellipsizedLineCount - 1) > 5) {
                    strLen -= 4;
                }

                if (TextUtils.isEmpty(fullText)) {
                    fullText = getText().toString();
                }

                strLen = strLen > fullText.length() ? fullText.length() : strLen;
                CharSequence ellipsizedText = fullText.subSequence(0, strLen);
                ellipsizedText = trimTrailingWhitespace(ellipsizedText);
                setText(TextUtils.concat(ellipsizedText, "..."));

                // notify the listener after this layout pass
                post(this::notifyEllipsisChanged);
            }
        }
    }

    public void setEllipsizedLineCount(int lineCount) {
        ellipsizedLineCount = lineCount;
        requestLayout();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    public void setFullText(CharSequence text) {
        fullText = text;
        super.setText(text);
    }

}
