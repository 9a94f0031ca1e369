/*
 * Base proxy that frames requests with the descriptor given at construction and sends them over
 * the wrapped binder. Subclasses take a request from H and fill it. They send it with y2 when they
 * need the reply, with z2 when they only need remote errors surfaced, or with A2 for a one-way
 * call. Each send recycles the request, so it must not be reused.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    private final IBinder a;
    private final String b;

    protected zaa(IBinder binder, String descriptor) {
        this.a = binder;
        this.b = descriptor;
    }

    protected final void A2(int code, Parcel parcel) {
        try {
            try {
                // Flag 1 is FLAG_ONEWAY, so the call returns without waiting and no reply parcel
                // is passed.
                this.a.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
        } catch (Throwable thrown) {
            // Routed through rethrow$ so that a checked exception such as RemoteException escapes,
            // although A2 declares none.
            throw rethrow$(thrown);
        }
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

    protected final Parcel y2(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(2, parcel, reply, 0);
            reply.readException();
            // The caller owns the returned reply and must recycle it after reading.
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    protected final void z2(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(code, parcel, reply, 0);
            // readException rethrows any exception the service wrote; otherwise the reply is
            // simply discarded.
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
