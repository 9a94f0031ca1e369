package com.bn.nook.util;

import android.content.Context;

/**
 * Image addresses: a cover that is one of the app's own drawables is named by an
 * "android.resource://<package>/" URI.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static String getAndroidDrawableScheme(Context context) {
        return "android.resource://" + context.getPackageName() + "/";
    }
}
