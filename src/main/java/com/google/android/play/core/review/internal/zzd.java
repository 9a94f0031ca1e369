/*
 * Proxy that sends a review request to the service as a one-way call.
 */
package com.google.android.play.core.review.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import reviewparcel.ReviewParcelUtils;

public final class zzd extends zza implements zzf {
    zzd(IBinder binder) {
        super(binder, "com.google.android.play.core.inappreview.protocol.IInAppReviewService");
    }

    @Override // com.google.android.play.core.review.internal.zzf
    public final void u2(String name, Bundle bundle, zzh callback) throws RemoteException {
        Parcel request = H();
        // Name, bundle and callback follow the interface token in this order, and the service side
        // must read them back in the same order.
        request.writeString(name);
        ReviewParcelUtils.writeParcelable(request, bundle);
        ReviewParcelUtils.writeStrongInterface(request, callback);
        y2(2, request);
    }
}
