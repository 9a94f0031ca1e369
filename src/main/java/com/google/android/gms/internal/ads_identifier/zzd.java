/*
 * Client-side proxy that calls the advertising-ID binder service by transaction code and decodes
 * each reply. Each method takes a request holding the interface token from obtainRequest and sends
 * it with the inherited transact, which recycles the request. It then reads one value from the
 * reply and recycles the reply itself.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import adsparcel.AdsParcelUtils;

public final class zzd extends zza implements zzf {
    zzd(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // com.google.android.gms.internal.ads_identifier.zzf
    public final boolean a() throws RemoteException {
        Parcel request = obtainRequest();
        // Code 6 sends no arguments, and its reply carries a single boolean after the exception
        // header.
        Parcel reply = transact(6, request);
        boolean result = AdsParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override // com.google.android.gms.internal.ads_identifier.zzf
    public final boolean a0(boolean enabled) throws RemoteException {
        Parcel request = obtainRequest();
        AdsParcelUtils.writeBoolean(request, true);
        Parcel reply = transact(2, request);
        boolean result = AdsParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override // com.google.android.gms.internal.ads_identifier.zzf
    public final String zzc() throws RemoteException {
        Parcel reply = transact(1, obtainRequest());
        // The string is read before recycle, because the reply's contents are gone once it returns
        // to the pool.
        String id = reply.readString();
        reply.recycle();
        return id;
    }
}
