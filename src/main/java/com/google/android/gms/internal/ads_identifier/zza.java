package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base proxy for the advertising-ID binder service. Subclasses build a request with H and send it
 * with y2.
 */
public class zza implements IInterface {
    private final IBinder a;
    private final String b;

    protected zza(IBinder binder, String descriptor) {
        this.a = binder;
        // The interface descriptor is fixed; the argument is not used.
        this.b = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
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

    /**
     * This is a synchronous call. The request parcel is always recycled. The returned reply
     * belongs to the caller, who must recycle it.
     */
    protected final Parcel y2(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(code, parcel, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, before a result is
            // read.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
