/*
 * Inflates a layout holding two CustomRadioButtons and makes them behave as a radio pair. Each
 * button reports selection back to the group, which then unchecks the other one. Index-based
 * methods configure labels, click listeners and visibility, or set and read the checked button. An
 * index outside 0–1 throws from the array access.
 */
package com.lorvoro.lib.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

public class TwoButtonCustomRadioGroup extends LinearLayout implements CustomRadioButton.OnRadioSelectListener {
    
    /**
     * Exactly two slots, filled from the inflated layout in the constructor; every index-based
     * method indexes this array.
     */
    private final CustomRadioButton[] buttons = new CustomRadioButton[2];
    
    public TwoButtonCustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, LayoutRes2.two_button_custom_radio_group, this);
        
        buttons[0] = (CustomRadioButton) findViewById(ViewIds.first_button);
        buttons[1] = (CustomRadioButton) findViewById(ViewIds.second_button);
        
        for (CustomRadioButton button : buttons) {
            button.setListener(this);
        }
    }

    @Override
    public void onRadioSelected(CustomRadioButton clickedButton, int index) {
        for (int i = 0; i < buttons.length; ++i) {
            CustomRadioButton button = buttons[i];
            // Compares by identity, so only the clicked button keeps its checked state.
            if (clickedButton != button) {
                button.setChecked(false);
            }
        }
    }
    
    /**
     * Every other button gets the opposite value. With two buttons, setCheckedIndex(1, false)
     * unchecks button 1 and checks button 0.
     */
    public void setCheckedIndex(int indexToChecked, boolean checked) {
        // first the clicked button
        buttons[indexToChecked].setChecked(checked);
        
        // then any other buttons
        for (int i = 0; i < buttons.length; ++i) {
            if (i != indexToChecked) {
                buttons[i].setChecked(!checked);
            }
        }
    }
    
    public void setButtonLabels(int index, CharSequence mainLabel, CharSequence value) {
        configureButton(index, mainLabel, value, null, null, null);
    }
    
    /**
     * Configure the button at the given index
     * 
     * @param index the 0-based button index
     */
    public void configureButton(int index, CharSequence mainLabel, CharSequence value, CharSequence fullLabel,
                                OnClickListener onClickListener, OnClickListener onCheckedClickListener) {
        buttons[index].setTexts(mainLabel, value, fullLabel, onClickListener, onCheckedClickListener);
    }

    /**
     * Set the visibility of the radio button at the given index
     */
    public void setButtonVisibility(int index, int visibility) {
        buttons[index].setVisibility(visibility);
    }
    
    /**
     * Returns the lowest checked index, or -1 when neither button is checked.
     */
    public int getCheckedIndex() {
        for (int i = 0; i < buttons.length; ++i) {
            if (buttons[i].isChecked()) {
                return i;
            }
        }
        return -1;
    }

}
