package com.bn.nook.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public abstract class GlideHelper {

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        // Returns the library's shared instance for this context.
        return Glide.get(context);
    }
    @NonNull
    public static RequestManager getRequestManager(@NonNull Context context) {
        // Glide's own manager: GlideRequestManager needs Glide's generated module to be made.
        return Glide.with(context);
    }
}
