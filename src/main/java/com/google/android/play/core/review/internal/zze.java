/*
 * Converts a binder into a zzf. Null stays null, an in-process object already implementing zzf is
 * used directly, and any other binder is wrapped in a zzd proxy.
 */
package com.google.android.play.core.review.internal;

import android.os.IBinder;
import android.os.IInterface;

public abstract class zze extends zzb implements zzf {
    public static zzf y2(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
        return local instanceof zzf ? (zzf) local : new zzd(binder);
    }

    protected zze() {
        super(null);
    }
}
