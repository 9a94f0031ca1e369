/*
 * Binder interface for the advertising-ID service: one string query, one boolean query and one
 * call taking a boolean.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzf extends IInterface {
    String zzc() throws RemoteException;

    boolean a() throws RemoteException;

    boolean a0(boolean enabled) throws RemoteException;
}
