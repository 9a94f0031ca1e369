/*
 * Provides a bar of negative, neutral and positive buttons inflated from a layout that subclasses
 * can replace through getLayoutId. The buttons are found by the platform ids button1, button2 and
 * button3, and text and visibility change together: non-null text shows the button with that text,
 * null hides it. Text attributes from XML go through the same setters during construction, and the
 * neutral button starts hidden until text is given.
 */
package com.lorvoro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources5.LayoutRes2;
import app.resources5.StyleableIds;

public class ButtonBar extends FrameLayout {
    protected View positiveButton;
    protected View negativeButton;
    protected View neutralButton;

    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtons(attrs);
    }

    public ButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButtons(attrs);
    }

    private void initButtons(AttributeSet attrs) {
        // getLayoutId is called from the constructor, so an override runs before subclass fields
        // are initialized; the layout must contain views with the three platform button ids or
        // later calls throw NullPointerException.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

        negativeButton = findViewById(android.R.id.button2);
        neutralButton = findViewById(android.R.id.button3);
        // Mapping used throughout: button1 is positive, button2 negative, button3 neutral.
        positiveButton = findViewById(android.R.id.button1);

        // Neutral buttons are not used by default.
        neutralButton.setVisibility(View.GONE);

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.ButtonBar);
            // Only attributes present in the XML are visited, so a button without a text attribute
            // keeps its inflated visibility.
            for (int i = 0, count = a.getIndexCount(); i < count; ++i) {
                final int attr = a.getIndex(i);
                if (attr == StyleableIds.ButtonBar_buttonNegativeText) {
                    String buttonNegativeText = a.getString(attr);
                    setButtonNegative(buttonNegativeText);
                } else if (attr == StyleableIds.ButtonBar_buttonNeutralText) {
                    String buttonNeutralText = a.getString(attr);
                    setButtonNeutral(buttonNeutralText);
                } else if (attr == StyleableIds.ButtonBar_buttonPositiveText) {
                    String buttonPositiveText = a.getString(attr);
                    setButtonPositive(buttonPositiveText);
                }
            }
            a.recycle();
        }
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, becomes GONE, so a hidden button never
     * keeps its space.
     */
    private void setViewVisibility(View view, int visibility) {
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void setButtonTextResource(View buttonView, int buttonTextRes) {
        // Resource id 0 maps to null text, which hides the button; setButtonPositive(0) removes
        // the positive button.
        String buttonText = buttonTextRes != 0 ? getContext().getString(buttonTextRes) : null;
        setButtonText(buttonView, buttonText);
    }

    private void setButtonText(View buttonView, String buttonText) {
        if (buttonText != null) {
            setViewText(buttonView, buttonText);
            setViewVisibility(buttonView, View.VISIBLE);
        } else {
            setViewVisibility(buttonView, View.GONE);
        }
    }

    /**
     * For views that are not TextViews only visibility changes; subclasses can override this to
     * set text on other view types.
     */
    protected void setViewText(View view, String buttonText) {
        if (view instanceof TextView) {
            ((TextView) view).setText(buttonText);
        }
    }

    protected int getLayoutId() {
        return LayoutRes2.button_bar;
    }

    public void setButtonNegative(int buttonTextRes) {
        setButtonTextResource(negativeButton, buttonTextRes);
    }

    public void setButtonNegative(String buttonText) {
        setButtonText(negativeButton, buttonText);
    }

    /**
     * Enabled state is independent of text and visibility, so a hidden button keeps whatever
     * enabled state was last set.
     */
    public void setButtonNegativeEnabled(boolean enable) {
        negativeButton.setEnabled(enable);
    }

    public void setButtonNegativeOnClickListener(OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setButtonNegativeVisibility(int visibility) {
        setViewVisibility(negativeButton, visibility);
    }

    public void setButtonNeutral(int buttonTextRes) {
        setButtonTextResource(neutralButton, buttonTextRes);
    }

    public void setButtonNeutral(String buttonText) {
        setButtonText(neutralButton, buttonText);
    }

    public void setButtonNeutralEnabled(boolean enable) {
        neutralButton.setEnabled(enable);
    }

    public void setButtonNeutralOnClickListener(OnClickListener listener) {
        neutralButton.setOnClickListener(listener);
    }

    public void setButtonNeutralVisibility(int visibility) {
        setViewVisibility(neutralButton, visibility);
    }

    public void setButtonPositive(int buttonTextRes) {
        setButtonTextResource(positiveButton, buttonTextRes);
    }

    public void setButtonPositive(String buttonText) {
        setButtonText(positiveButton, buttonText);
    }

    public void setButtonPositiveEnabled(boolean enable) {
        positiveButton.setEnabled(enable);
    }

    public void setButtonPositiveOnClickListener(OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setButtonPositiveVisibility(int visibility) {
        setViewVisibility(positiveButton, visibility);
    }
}
