package com.lorvoro.home.widget.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import app.resources4.ViewIds;
import app.resources4.LayoutRes2;

/**
 * A custom list preference implementation to support a check box
 * and a settings icon in one preference row.
 */
public class NookListWithCheckBoxAndSettingsPreference extends ListPreference
    implements CompoundButton.OnCheckedChangeListener {

    private CheckBox checkBox;
    private ImageView settingsIcon;
    private TextView titleView;
    /**
     * Last non-zero value, restored when the box is checked again. It is null until the first bind
     * or check.
     */
    private String savedValue = null;
    private int paddingLeftExtra = 0;
    private int textSize = 0;
    /**
     * -1 means not yet recorded. Recording once keeps repeated binds from adding the extra padding
     * again.
     */
    private int basePaddingLeft = -1;

    public NookListWithCheckBoxAndSettingsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutResource(LayoutRes2.preference_checkbox_list_settings);

        // get padding, textSize from attributes, converted to px with getDimensionPixelSize()
        int[] inFull = {android.R.attr.paddingLeft};
        TypedArray pLeft = context.obtainStyledAttributes(attrs, inFull);
        // An absent attribute yields 0: no extra padding, and the title keeps its default size.
        paddingLeftExtra = pLeft.getDimensionPixelSize(0, 0);
        pLeft.recycle();

        int[] inSize = {android.R.attr.textSize};
        TypedArray tSize = context.obtainStyledAttributes(attrs, inSize);
        textSize = tSize.getDimensionPixelSize(0, 0);
        tSize.recycle();
    }

    /**
     * The icon is enabled only while the box is checked. Skipped before the first bind.
     */
    private void updateSettingsIconState() {
        if (settingsIcon == null) {
            return;
        }

        boolean isIconEnabled = checkBox.isChecked();
        settingsIcon.setEnabled(isIconEnabled);
    }

    /**
     * "0" means unchecked and any other integer means checked. A null or non-numeric value throws
     * NumberFormatException.
     */
    private void syncCheckBoxWithValue() {
        String value  = this.getValue();
        int valueInt = Integer.valueOf(value).intValue();
        if (valueInt == 0) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        if (savedValue == null) {
            savedValue = this.getValue();
        }

        if (basePaddingLeft == -1) {
            // record the view's padding-left, widened by the extra padding attribute
            basePaddingLeft = holder.itemView.getPaddingLeft() + paddingLeftExtra;
        }
        // Top, right and bottom padding are forced to 0.
        holder.itemView.setPadding(basePaddingLeft, 0, 0, 0); // just left

        checkBox = (CheckBox) holder.itemView.findViewById(ViewIds.checkbox);
        // Detached during sync so the programmatic setChecked does not run onCheckedChanged and
        // rewrite the value.
        checkBox.setOnCheckedChangeListener(null);
        syncCheckBoxWithValue();
        checkBox.setOnCheckedChangeListener(this);

        settingsIcon = (ImageView) holder.itemView.findViewById(ViewIds.inputmethod_settings);
        titleView = (TextView) holder.itemView.findViewById(android.R.id.title);
        if (textSize != 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        updateSettingsIconState();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // when the checkbox is checked, the value will be using the value that has been saved last time
            // when checkbox is unchecked, so if there is no saved value (such as first time checked), set it to "1"
            if ((savedValue == null) || (savedValue.equals("0"))) {
                savedValue = "1";
            }
            this.setValue(savedValue);
            buttonView.setChecked(true);
        } else {
            // when it's unchecked, record the current value so that it can be restored when it's checked again
            savedValue = this.getValue();
            // For example, value "3" unchecked saves "3" and stores "0". Checking again restores
            // "3".
            this.setValue("0");
            buttonView.setChecked(false);
        }
    }

    /**
     * No effect before the row is bound. Once bound, a state change runs onCheckedChanged, which
     * also rewrites the stored value.
     */
    public void setChecked (boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }
}
