/*
 * Review service interface with one call that takes a name, a bundle and a zzh callback.
 */
package com.google.android.play.core.review.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface zzf extends IInterface {
    void u2(String name, Bundle bundle, zzh callback) throws RemoteException;
}
