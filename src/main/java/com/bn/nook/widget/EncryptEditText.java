/*
 * Makes an input field with a tappable eye icon at its right edge that switches whether the
 * password is shown. A passwordVisible flag holds the state. updateIcon picks the icon from that
 * flag, and ViewUtils.setPasswordVisible receives the flag's inverse. The constructors call init,
 * which applies the initial state and installs the touch listener that flips the flag on a tap
 * over the icon.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.input.ViewUtils;
import app.resources5.DrawableRes2;

public class EncryptEditText extends ErrorStateEditText {

    /**
     * Starts true, so the first updateIcon picks the show-password icon and the first ViewUtils
     * call receives false.
     */
    private boolean passwordVisible = true;
    private Drawable eyeIcon;

    public EncryptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EncryptEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void updateIcon() {
        // The left, top and bottom compound drawables are kept; only the right-hand one is
        // replaced.
        eyeIcon = ResourcesCompat.getDrawable(getResources(),
                passwordVisible ? DrawableRes2.ic_show_password : DrawableRes2.ic_hide_password, null);

        // Set bounds for the icon
        eyeIcon.setBounds(0, 0, eyeIcon.getIntrinsicWidth(), eyeIcon.getIntrinsicHeight());

        // Set right drawable
        Drawable[] drawables = getCompoundDrawables();
        // setCompoundDrawables uses the bounds set above, which is why setBounds is called first.
        setCompoundDrawables(drawables[0], drawables[1], eyeIcon, drawables[3]);
    }

    private void init() {
        // Set initial state
        ViewUtils.setPasswordVisible(!passwordVisible, this);
        updateIcon();

        // Touch listener for icon click
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The icon zone is the rightmost icon-width strip inside the right padding.
                    // Example: width 400, right padding 20, icon width 48 gives 332, so a release
                    // at x=340 toggles.
                    int iconStart = getWidth() - getPaddingRight() - eyeIcon.getIntrinsicWidth();
                    if (event.getX() > iconStart) {
                        passwordVisible = !passwordVisible;
                        ViewUtils.setPasswordVisible(!passwordVisible, EncryptEditText.this);
                        updateIcon();
                    }
                }
                // Returning false lets the field go on to handle the touch itself, for cursor
                // placement and focus.
                return false;
            }
        });
    }
}
