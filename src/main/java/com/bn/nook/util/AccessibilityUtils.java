/*
 * Reports whether touch exploration is on and keeps analytics told of later changes.
 * isAccessibilityEnabled stores the system AccessibilityManager in a static field, builds one
 * shared listener the first time it runs, and registers that listener; the listener passes each
 * state change to the analytics property setter. removeTouchListener unregisters the listener from
 * the stored manager and clears the field, so it only acts after isAccessibilityEnabled has run.
 */
package com.bn.nook.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.usage.AnalyticsManager;

public abstract class AccessibilityUtils {
    private static AccessibilityManager accessibilityManager = null;
    private static String TAG = "AccessibilityUtils";
    private static Object touchListener;

    public static boolean isAccessibilityEnabled(Context context) {
        boolean touchEnabled = false;
        AccessibilityManager accManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Assigned before the null check, so a null manager also clears the stored one and a later
        // removeTouchListener does nothing.
        accessibilityManager = accManager;
        if (accManager == null) {
            return false;
        }
        if (accManager.isEnabled() && accManager.isTouchExplorationEnabled()) {
            touchEnabled = true;
        }

        if (touchListener == null) {
            touchListener = (AccessibilityManager.TouchExplorationStateChangeListener) state -> onTouchExplorationChanged(state);
        }
        // Registration happens on every call and always uses the same listener object.
        accManager.addTouchExplorationStateChangeListener((AccessibilityManager.TouchExplorationStateChangeListener) touchListener);

        Log.d(TAG, "isAccessibilityOn enable: " + touchEnabled);
        return touchEnabled;
    }

    private static void onTouchExplorationChanged(boolean enabled) {
        Log.d(TAG, "onTouchExplorationStateChanged : " + enabled);
        AnalyticsManager.setPropertyAccessibilityEnabled(enabled);
    }

    public static void removeTouchListener() {
        if (accessibilityManager != null) {
            Log.d(TAG, "removeTouchExplorationListener");
            accessibilityManager.removeTouchExplorationStateChangeListener((AccessibilityManager.TouchExplorationStateChangeListener) touchListener);
            accessibilityManager = null;
        }
    }
}
