/*
 * Reports whether the profile screens use a two-pane layout by looking for a visible details
 * container under the given view's parent. A null view or parent is caught, left as a crash
 * breadcrumb and treated as single pane.
 */
package com.lorvoro.app.profiles;

import android.view.View;
import android.view.ViewGroup;

import app.resources4.ViewIds;

import com.bn.nook.util.CrashTracker;

public abstract class LayoutModeDetector {
    // Returns true if the parent of the given view holds a visible details container.
    public static boolean isDetailContainerVisible(View view) {
        boolean result = false;
        try {
            // Throws NullPointerException when the view or its parent is null, and the catch below
            // turns that into false.
            ViewGroup parent = ((ViewGroup) view.getParent());
            View detailContainer = parent.findViewById(ViewIds.details_container);
            result = detailContainer != null && detailContainer.getVisibility() == View.VISIBLE;
        } catch (NullPointerException e) {
            CrashTracker.leaveBreadcrumb("Can't find PROFILE detail container");
        }

        return result;
    }
}
