/*
 * Carries one Intent across processes to a sendIntent implementation. The Proxy writes the
 * interface token, a presence flag and the intent into a Parcel and sends transaction 1. The
 * Stub's onTransact checks the token, rebuilds the intent and calls the local sendIntent. Callers
 * get the right side for a given IBinder from Stub.asInterface.
 */
package com.bn.nook.cloud;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the cloud service (com.bn.nook.cloud.service.CloudService): hands it an
 * intent to carry out. Written in the form of the other binder interfaces of this app
 * (com.bn.cloud.IBlobCallback).
 */
public interface ICloudIntentSender extends IInterface {
    void sendIntent(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements ICloudIntentSender {
        private static final String DESCRIPTOR = "com.bn.nook.cloud.ICloudIntentSender";

        private static class Proxy implements ICloudIntentSender {
            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return binder;
            }

            public void sendIntent(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int flag lets a null intent cross: 1 means an Intent follows and 0 means
                    // none. onTransact reads the same flag before deciding whether to parse one.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 1 is the sendIntent transaction; flags 0 makes the call block until the
                    // reply arrives.
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public static ICloudIntentSender asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process returns the Stub directly, avoiding the parcel round
            // trip.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICloudIntentSender) {
                return (ICloudIntentSender) local;
            }
            return new Proxy(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query, which getInterfaceDescriptor sends on the
            // remote side.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Mirrors the Proxy's encoding: a non-zero flag means an Intent was written, otherwise
            // sendIntent receives null.
            Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
            sendIntent(intent);
            reply.writeNoException();
            return true;
        }
    }
}
