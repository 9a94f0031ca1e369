/*
 * Base popup dialog for the reader: it has no title and no dimming, and it can be cancelled by
 * back or by touching outside. It uses a popup background drawable on EPD devices and a
 * transparent one elsewhere. When built from an Activity, show() pins the window to the top edge
 * just below the action bar height, either full width and centered or content width at the right,
 * as a boolean resource decides. It also records whether the latest touch was above the window.
 */
package app.reader.tips;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.resources2.BoolResourceIds;
import app.resources2.DimenIds;
import res.DrawableIds;

import com.lorvoro.lib.epdcommon.EpdUtils;

public abstract class PopupDialog extends Dialog {

    private Activity activity;
    private boolean touchedOutside = false;

    public PopupDialog(Context context) {
        super(context);
        if (context instanceof Activity) {
            activity = ((Activity)context);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (EpdUtils.isEnabled()) {
            getWindow().setBackgroundDrawableResource(DrawableIds.mini_tools_popup_background);
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    /**
     * Returns 0 when a subclass turns off the offset. Otherwise the theme's actionBarSize
     * attribute wins, and the dimension resource is used only when the theme does not resolve it.
     */
    private int getActionBarHeight(Activity activity) {
        if (!usesActionBarOffset()) {
            return 0;
        }

        int height = 0;
        TypedValue tv = new TypedValue();
        Resources res = activity.getResources();

        int actionBarHeight = res.getDimensionPixelSize(DimenIds.action_bar_height);
        boolean hasActionBarHeight = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        if (hasActionBarHeight) {
                height = TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
        } else {
            height = actionBarHeight;
        }
        return height;
    }
    public boolean isTouchedOutside() {
        return touchedOutside;
    }
    /**
     * Subclasses can return false here to place the window at the very top.
     */
    protected boolean usesActionBarOffset() {
        return true;
    }
    /**
     * Records whether the touch lies above the dialog.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Updated on every event, so isTouchedOutside reflects the most recent one. The y value is
        // relative to the window, so a negative value means above its top edge.
        touchedOutside = ev.getY() < 0;
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void show() {
        super.show();

        // Without an Activity the default window placement is kept.
        if (this.activity != null) {
            View dialogContentView = getWindow().findViewById(android.R.id.custom);
            // If an android.R.id.custom container exists, its parent loses its background and
            // padding so only the content shows.
            if (dialogContentView != null) {
                ((View)dialogContentView.getParent()).setBackgroundDrawable(new ColorDrawable(0x00000000));
                ((View)dialogContentView.getParent()).setPadding(0, 0, 0, 0);
            }
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            int menuHeight = getActionBarHeight(activity);
            if (activity.getResources().getBoolean(BoolResourceIds.text_settings_match_parent_width)) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
            }
            // x stays 0, and y moves the window down by the action bar height.
            lp.x = 0;
            lp.y = menuHeight;
            getWindow().setAttributes(lp);
            getWindow().setElevation(0f);
        }
    }
}
