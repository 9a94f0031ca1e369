/*
 * Wraps a radio button with up to two optional lines of extra text, and turns taps on either line
 * into a click on the radio button itself. Every path that selects the radio ends in onClick with
 * the radio's id. That branch reports this whole view's own id, not the radio's, to the
 * OnRadioSelectListener.
 */
package com.lorvoro.lib.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

public class CustomRadioButton extends LinearLayout implements View.OnClickListener {

    public interface OnRadioSelectListener {
        void onRadioSelected(CustomRadioButton v, int id);
    }

    private final TextView primaryText;
    private final TextView secondaryText;
    private final View primaryBlock;
    private final View secondaryBlock;
    private final RadioButton radioButton;
    /**
     * Stays null until setListener is called; radio clicks before then are not reported.
     */
    private OnRadioSelectListener listener;

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, LayoutRes2.custom_radio_button, this);

        primaryText = findViewById(ViewIds.text_extended);
        secondaryText = findViewById(ViewIds.text_extended_2);

        primaryText.setOnClickListener(this);
        secondaryText.setOnClickListener(this);

        primaryBlock = findViewById(ViewIds.text_extended_block);
        secondaryBlock = findViewById(ViewIds.text_extended_2_block);

        radioButton = findViewById(ViewIds.radio_button);
        radioButton.setOnClickListener(this);
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    /**
     * A null extended hides both text blocks even when extended2 is given, so the second line can
     * only show under the first. Passing a click listener for a line replaces this view's own
     * handler on it, so tapping that line no longer selects the radio. Passing null keeps whatever
     * handler that line already had.
     */
    public void setTexts(CharSequence main, CharSequence extended, CharSequence extended2, OnClickListener onExtended, OnClickListener onExtended2) {
        radioButton.setText(main);
        if (extended == null) {
            primaryBlock.setVisibility(GONE);
            secondaryBlock.setVisibility(GONE);
        } else {
            primaryBlock.setVisibility(VISIBLE);
            primaryText.setText(extended, TextView.BufferType.SPANNABLE);
            if (onExtended != null) {
                primaryText.setOnClickListener(onExtended);
            }
            if (extended2 == null) {
                secondaryBlock.setVisibility(GONE);
            } else {
                secondaryBlock.setVisibility(VISIBLE);
                secondaryText.setText(extended2, TextView.BufferType.SPANNABLE);
                if (onExtended2 != null) {
                    secondaryText.setOnClickListener(onExtended2);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.radio_button) {
            if (listener != null) {
                // Fires on every radio click, including one on a button that is already checked.
                listener.onRadioSelected(this, getId());
            }
        } else if (id == ViewIds.text_extended || id == ViewIds.text_extended_2) {
            // Shows the pressed state and clicks the radio, so this method runs again through the
            // radio_button branch, then clears the pressed look 100 ms later.
            radioButton.setPressed(true);
            radioButton.performClick();
            radioButton.postDelayed(() -> radioButton.setPressed(false), 100);
        } else {
            Log.e("CustomRadioButton", "Unexpected view clicked: " + v.getId());
        }
    }

    public void setChecked(boolean isChecked) {
        radioButton.setChecked(isChecked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner views are set one by one, because enabling or disabling a LinearLayout does
        // not carry over to its children.
        super.setEnabled(enabled);
        radioButton.setEnabled(enabled);
        primaryText.setEnabled(enabled);
        secondaryText.setEnabled(enabled);
    }

    public void setListener(OnRadioSelectListener listener) {
        this.listener = listener;
    }

}
