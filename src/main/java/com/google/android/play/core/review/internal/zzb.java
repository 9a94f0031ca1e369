package com.google.android.play.core.review.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of the in-process side of the in-app review binder: registers itself under its
 * descriptor, if one is given.
 */
public class zzb extends Binder implements IInterface {
    protected zzb(String descriptor) {
        if (descriptor != null) {
            attachInterface(this, descriptor);
        }
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }
}
