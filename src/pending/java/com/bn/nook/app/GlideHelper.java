package com.bn.nook.app;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class GlideHelper {

    @NonNull
    public static com.bumptech.glide.c getGlide(@NonNull Context context) {
        // Returns the library's shared instance for this context.
        return com.bumptech.glide.c.d(context);
    }
    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull Context context) {
        // The cast throws ClassCastException if the returned manager is not a GlideRequestManager.
        return (GlideRequestManager) com.bumptech.glide.c.u(context);
    }
}
