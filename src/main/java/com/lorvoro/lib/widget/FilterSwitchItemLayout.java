/*
 * Shows one labeled switch row for the filter settings panel. A click on the optional touch area
 * toggles the switch as a direct tap would. The row also loads a slide-down exit animation that
 * hides it when the animation ends, and an enter animation that shows it when the animation starts
 * if showOnEnter is true.
 */
package com.lorvoro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources4.AnimationRes;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

public class FilterSwitchItemLayout extends FrameLayout {
    private CompoundButton switchCompat;
    private TextView titleText;
    private Animation exitAnimation =null;
    private Animation enterAnimation=null;
    /**
     * Read by the enter animation's start callback. The row is made visible only while this is
     * true.
     */
    private boolean showOnEnter = true;

    public FilterSwitchItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FilterSwitchItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public FilterSwitchItemLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.filter_switch_layout, this, true);
        setMinimumHeight(getResources().getDimensionPixelSize(DimensionIds.filter_spinner_min_height));
        titleText = (TextView) findViewById(ViewIds.switch_text);
        switchCompat = (CompoundButton) findViewById(ViewIds.switch_compat);
        View touchArea = findViewById(ViewIds.touch_area);
        // The touch area is optional in the layout. Without it, only the switch itself responds to
        // taps.
        if(touchArea != null) {
            touchArea.setOnClickListener(this::onTouchAreaClicked);
        }
        createAnimations();
    }

    private void createAnimations() {
        exitAnimation = AnimationUtils.loadAnimation(getContext(), AnimationRes.slide_down_exit);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The row is hidden only once the exit animation ends, so it stays visible while
                // sliding out.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        enterAnimation = AnimationUtils.loadAnimation(getContext(), AnimationRes.slide_down_enter);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set at the start of the enter animation so the row can be seen as
                // it slides in.
                if (canShowOnEnter(FilterSwitchItemLayout.this)){
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private static boolean canShowOnEnter(FilterSwitchItemLayout that) {
        return that.showOnEnter;
    }

    public boolean isChecked() {
        return switchCompat.isChecked();
    }

    private void onTouchAreaClicked(View v) {
        // performClick toggles the switch and fires its checked change listener, just as a tap on
        // the switch would.
        switchCompat.performClick();
    }

    public void setChecked(boolean isChecked) {
        // CompoundButton calls its checked change listener whenever this changes the state, so set
        // the initial state before adding a listener if that callback is unwanted.
        switchCompat.setChecked(isChecked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {

        switchCompat.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setTitle(int titleResId) {
        titleText.setText(titleResId);
        // The switch's content description reuses the title text so screen readers name the
        // switch.
        switchCompat.setContentDescription(getContext().getString(titleResId));
    }
}
