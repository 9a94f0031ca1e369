/*
 * An edit text that can switch into a red error look. Its background tint and its text and hint
 * colors each change only when the matching flag is set, and switching the look off restores the
 * colors saved on first use.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.lorvoro.lib.epdcommon.view.EpdEditText;

public class ErrorStateEditText extends EpdEditText {
    private boolean errorStateEnabled = false;
    private boolean textErrorEnabled = false;
    private boolean backgroundErrorEnabled = false;
    /**
     * -1 means no color has been saved yet. Both originals are captured together the first time
     * the red text is applied and kept afterwards, so later calls never save the red.
     */
    private int originalTextColor = -1;
    private int originalHintColor = -1;

    public ErrorStateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorStateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public void setErrorStateEnable(boolean enable) {
        errorStateEnabled = enable;
        if (errorStateEnabled && backgroundErrorEnabled) {
            // mutate() gives this view its own drawable state, so the filter does not reach other
            // views sharing the same background drawable.
            getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark),
                    PorterDuff.Mode.SRC_IN);
        } else {
            // The filter is cleared whenever the error state is off or background tinting is
            // disabled.
            getBackground().mutate().clearColorFilter();
        }
        if (errorStateEnabled && textErrorEnabled) {
            if (originalTextColor == -1 && originalHintColor == -1) {
                originalTextColor = getCurrentTextColor();
                originalHintColor = getCurrentHintTextColor();
            }
            setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            setHintTextColor(0x88ff0000);
        } else if (originalHintColor != -1 && originalTextColor != -1) {
            setTextColor(originalTextColor);
            setHintTextColor(originalHintColor);
        }
    }

}
