/*
 * Sets up edge-to-edge system bar handling, and only on API 35 (VANILLA_ICE_CREAM) or newer.
 * configureStatusBar attaches an insets listener to the first child of the activity's content view
 * and paints the decor view with the status bar color resource. On older versions it only writes
 * the log line.
 */
package com.bn.nook.util;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bn.nook.cloud.iface.Log;

import app.resources5.ColorRes;

public abstract class ActivityUtils {
    public static void setupInsets(AppCompatActivity activity) {
    }
    /**
     * Turns the system bar insets into padding. For example, a 63 px top bar and a 126 px bottom
     * bar give top padding 63 and bottom padding 126. Returning CONSUMED keeps child views from
     * applying the same insets a second time.
     */
    private static WindowInsetsCompat applySystemBarPadding(final View view, final WindowInsetsCompat insets) {
        final Insets systemBarsInsets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
        );
        view.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                systemBarsInsets.bottom
        );
        return WindowInsetsCompat.CONSUMED;
    }

    public static void configureStatusBar(final AppCompatActivity activity) {
        Log.d("ActivityUtils","Build.VERSION.SDK_INT >= Build.VERSION_CODES.R = " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The content view must already be set, and its first child must be a ViewGroup;
            // otherwise getChildAt(0) is null or the cast fails.
            ViewCompat.setOnApplyWindowInsetsListener(
                    ((ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0)),
                    (view, insets) -> applySystemBarPadding(view, insets)
            );

            // The decor view background shows through behind the padded system bar areas, so this
            // color fills them.
            activity
                    .getWindow()
                    .getDecorView()
                    .setBackgroundColor(
                            ContextCompat.getColor(
                                    activity,
                                    ColorRes.status_bar_color
                            )
                    );
        }
    }
}
