/*
 * Shows a radio group for choosing the page-turn animation and reports the chosen type as an
 * Integer to the preference's change listener. The type is kept in animationType as 2, 1 or 0 and
 * copied into the radio group each time getView builds a row; setAnimationType and
 * setNoAnimationVisible also update a group that is already shown.
 */
package com.bn.nook.reader.util;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

/**
 * A preference that provides radio-button behaviour with a list of options.
 */
public class PageTurnPreference extends Preference {
    /**
     * Group from the most recently built row; null until getView first runs.
     */
    private RadioGroup animationGroup;
    // 2 = curl, 1 = slide, 0 = no animation
    private int animationType = 1;
    /**
     * Whether the no-animation option is shown; it is hidden by default.
     */
    private boolean showNoAnimation = false;

    public PageTurnPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public PageTurnPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setAnimationType(int newAnimationType) {
        animationType = newAnimationType;
        if (animationGroup != null) {
            // Example: 2 checks curl, 1 checks slide, and any other value, including 0, checks no
            // animation.
            animationGroup.check(animationType == 2? ResourceIds.curl_animation:(animationType == 1?ResourceIds.slide_animation: ResourceIds.no_animation));
        }
    }

    public void setNoAnimationVisible(boolean visible) {
        showNoAnimation = visible;
        if (animationGroup != null) {
            animationGroup.findViewById(ResourceIds.no_animation).setVisibility(showNoAnimation?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call and convertView is ignored, so animationGroup
        // always points at the latest row.
        ViewGroup mView = (ViewGroup) View.inflate(parent.getContext(),  LayoutRes2.page_turn_preference_layout, null);

        animationGroup = (RadioGroup) mView.findViewById(ResourceIds.radioGroup);
        // The stored type is restored before the listener is attached, so doing so does not call
        // callChangeListener.
        setAnimationType(animationType);
        animationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == ResourceIds.curl_animation) {
                    animationType = 2;
                } else if (checkedId == ResourceIds.slide_animation) {
                    animationType = 1;
                } else if (checkedId == ResourceIds.no_animation) {
                    animationType = 0;
                }
                // animationType is updated before callChangeListener runs, whatever the listener
                // returns.
                callChangeListener(animationType);
            }

        });

        setNoAnimationVisible(showNoAnimation);

        TextView titleView = (TextView) mView.findViewById(ResourceIds.title);
        titleView.setText(getTitle());

        return mView;
    }

}
