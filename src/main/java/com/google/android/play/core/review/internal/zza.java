/*
 * Base proxy for the in-app review binder service. H starts a request with the fixed interface
 * token, and y2 sends it.
 */
package com.google.android.play.core.review.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
    private final IBinder a;
    private final String b;

    protected zza(IBinder binder, String descriptor) {
        this.a = binder;
        // The interface descriptor is fixed; the argument is not used.
        this.b = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
    }

    protected final Parcel H() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.b);
        return data;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.a;
    }

    protected final void y2(int code, Parcel parcel) throws RemoteException {
        try {
            // Flag 1 is FLAG_ONEWAY, so the call returns without waiting and there is no reply to
            // read.
            this.a.transact(2, parcel, null, 1);
        } finally {
            // The request is recycled even when transact throws, so the caller must not touch it
            // afterwards.
            parcel.recycle();
        }
    }
}
