package com.samsung.android.sdk.multiwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

/**
 * Stand-in for the Samsung multi-window SDK's activity wrapper (no package registry serves it):
 * a window that is always the full screen.
 */
public class SMultiWindowActivity {

    public static final int ZONE_FULL = 15;

    /** Hears of a window's mode, zone and size changing. */
    public interface StateChangeListener {
        default void onModeChanged(boolean isMultiWindow) {
        }

        default void onZoneChanged(int zone) {
        }

        default void onSizeChanged(Rect rect) {
        }
    }

    private final Activity activity;
    private StateChangeListener listener;

    public SMultiWindowActivity(Activity activity) {
        this.activity = activity;
    }

    public void setStateChangeListener(StateChangeListener listener) {
        this.listener = listener;
    }

    /** The app's window is never split or scaled here. */
    public boolean isMultiWindow() {
        return false;
    }

    public boolean isScaleWindow() {
        return false;
    }

    /** Restores a scaled window to a normal one; the window here is always the full screen. */
    public void normalWindow() {
    }

    public void minimizeWindow() {
        activity.moveTaskToBack(true);
    }

    /** The window's bounds: the whole decor view. */
    public Rect getRectInfo() {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public static Intent makeMultiWindowIntent(Intent intent, int zone) {
        return intent;
    }
}
