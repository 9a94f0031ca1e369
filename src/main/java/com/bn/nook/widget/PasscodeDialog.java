/*
 * Shows the passcode entry view inside a dialog whose content is a centering container built in
 * code. The constructor builds PasscodeContainer, which inflates the passcode view into the outer
 * field, and then configures that view with a mode and two callbacks. The success callback
 * dismisses and runs the caller's runnable, and the other dismisses and cancels so the cancel
 * listener fires. The container measures and places its single white box itself, capping its width
 * on tablets to a dimension limit.
 */
package com.bn.nook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import app.resources5.ColorRes;
import app.resources5.Dimens;
import app.resources5.DrawableRes;
import app.resources5.LayoutRes;
import app.resources5.StyleRes;

public class PasscodeDialog extends Dialog {
    private Context context;
    /**
     * Set by PasscodeContainer's constructor, so it is null until the container has been built for
     * setContentView.
     */
    private PasscodeView passcodeView;

    private class PasscodeContainer extends FrameLayout {
        private FrameLayout dialogBox;
        private int padding;

        public PasscodeContainer(Context context) {
            super(context);
            padding = context.getResources().getDimensionPixelSize(Dimens.dialog_padding);
            FrameLayout.LayoutParams passcodeContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            passcodeContainerParams.gravity = Gravity.CENTER;
            setLayoutParams(passcodeContainerParams);
            // Tablets get a transparent container (color 0) so the tinted box sits on the
            // translucent theme; other devices fill it with white.
            setBackgroundColor(DeviceUtils.isTablet() ? 0 : context.getResources().getColor(ColorRes.solid_white));
            dialogBox = new FrameLayout(context);
            FrameLayout.LayoutParams dialogBoxParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            dialogBoxParams.gravity = Gravity.CENTER;
            dialogBox.setLayoutParams(dialogBoxParams);
            if (DeviceUtils.isTablet()) {
                dialogBox.setBackgroundResource(DrawableRes.c_dialog_box);
                dialogBox.setBackground(tintDrawable(dialogBox.getBackground(),
                        ColorStateList.valueOf(context.getResources().getColor(ColorRes.solid_white))));
            } else {
                dialogBox.setBackgroundColor(context.getResources().getColor(ColorRes.solid_white));
            }

            addView(dialogBox);
            // Inflated with this container as parent only for layout parameters and not attached,
            // because it belongs inside dialogBox instead.
            passcodeView = (PasscodeView) LayoutInflater.from(context).inflate(LayoutRes.passcode, this, false);
            dialogBox.addView(passcodeView);

        }

        /**
         * The returned wrapped drawable is the one that carries the tint, so callers must use it
         * in place of the one passed in.
         */
        public Drawable tintDrawable(Drawable drawable, ColorStateList color) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, color);
            return drawable;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Centers the box using the size from onMeasure: in a 1000 by 800 container a 600 by
            // 400 box is placed from 200,200 to 800,600.
            int contentWidth = dialogBox.getMeasuredWidth();
            int contentHeight = dialogBox.getMeasuredHeight();
            int centerX = (right - left - contentWidth) / 2;
            int centerY = (bottom - top - contentHeight) / 2;
            dialogBox.layout(centerX, centerY, centerX + contentWidth, centerY + contentHeight);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The container always takes the full size it is offered and only the box is limited;
            // on tablets the width is capped, so an offered 1600 with a 900 limit gives the box at
            // most 900.
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            int contentWidth = maxWidth;
            if (DeviceUtils.isTablet()) {
                contentWidth = Math.min(maxWidth, getResources().getDimensionPixelSize(Dimens.passcode_dialog_max_width));
            }
            dialogBox.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            // Measured again after the box, so the passcode view keeps this tighter size at
            // layout: at most padding pixels narrower and shorter than the box's limits.
            passcodeView.measure(MeasureSpec.makeMeasureSpec(contentWidth - padding, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight - padding, MeasureSpec.AT_MOST));
            setMeasuredDimension(maxWidth, maxHeight);
        }
    }

    public PasscodeDialog(Context context, int mode, final Runnable onSuccess, DialogInterface.OnCancelListener cancelListener) {
        super(context, DeviceUtils.isTablet() ? StyleRes.Theme_Nook_Paper_Translucent : android.R.style.Theme);
        if (getOwnerActivity() != null) {
            AnalyticsManager.getInstance().tagScreen(getOwnerActivity(), AnalyticsTypes.ScreenType.PROFILE_PASSCODE);
        } else {
            AnalyticsManager.getInstance().tagScreen(AnalyticsTypes.ScreenType.PROFILE_PASSCODE);
        }
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnCancelListener(cancelListener);
        // Must come before configure below, because building the container is what assigns
        // passcodeView.
        setContentView(new PasscodeContainer(context));

        passcodeView.configure(mode, new Runnable() {
            @Override
            public void run() {
                PasscodeDialog.this.dismiss();
                if (onSuccess != null) onSuccess.run();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Calling cancel after dismiss still reports to the cancel listener given to this
                // constructor.
                PasscodeDialog.this.dismiss();
                PasscodeDialog.this.cancel();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (EpdUtils.isEnabled()) {
            EpdUtils.fullRefresh(getWindow().getDecorView());
        }
    }
}
