/*
 * Binder IPC interface for three crash-tracker calls: a feature check, a breadcrumb and a
 * key/value pair. Stub is the receiving side: onTransact checks the interface token and dispatches
 * transaction codes 1 to 3 to the implementing methods. Proxy is the calling side: it writes the
 * same token and arguments into a Parcel and sends them with the matching code, so both sides must
 * agree on the codes and the argument order. asInterface chooses between the local Stub and a
 * Proxy, and Default is a no-op implementation.
 */
package com.bn.nook.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICrashTrackerService extends IInterface {
    boolean isFeatureEnabled(int feature) throws RemoteException;

    void leaveBreadcrumb(String message) throws RemoteException;

    void setKeyValue(String key, String value) throws RemoteException;

    public static abstract class Stub extends Binder implements ICrashTrackerService {

        /**
         * Within the same process, queryLocalInterface returns the Stub itself and calls go
         * straight to it. Otherwise the binder is wrapped in a Proxy. A null binder gives null.
         */
        public static ICrashTrackerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.bn.nook.util.ICrashTrackerService");
            if (localInterface == null || !(localInterface instanceof ICrashTrackerService)) {
                return new Proxy(binder);
            }
            return (ICrashTrackerService) localInterface;
        }

        public Stub() {
            // Registering the descriptor here is what lets queryLocalInterface in asInterface find
            // this object.
            attachInterface(this, "com.bn.nook.util.ICrashTrackerService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = false;
            // Codes outside 1 to 16777215 are not interface calls: one code is answered by writing
            // the descriptor, and the rest go to Binder. Calls inside that range must carry the
            // token that Proxy writes, or enforceInterface rejects them.
            if (code < 1 || code > 16777215) {
                switch (code) {
                    case 1598968902:
                        reply.writeString("com.bn.nook.util.ICrashTrackerService");
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                data.enforceInterface("com.bn.nook.util.ICrashTrackerService");
                switch (code) {
                    case 1:
                        // The boolean travels as an int, 1 or 0, after the no-exception marker;
                        // Proxy reads any non-zero value as true.
                        if (isFeatureEnabled(data.readInt())) {
                            result = true;
                        }
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 2:
                        leaveBreadcrumb(data.readString());
                        reply.writeNoException();
                        return true;
                    case 3:
                        // Arguments are read in the order Proxy writes them, key then value;
                        // changing the order on one side swaps them.
                        setKeyValue(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ICrashTrackerService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean isFeatureEnabled(int feature) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bn.nook.util.ICrashTrackerService");
                    data.writeInt(feature);
                    // Flag 0 makes this a synchronous call that waits for the reply. readException
                    // rethrows any exception the remote side wrote before the result is read.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // Both parcels go back to the pool in finally, whether the call succeeds or
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void leaveBreadcrumb(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bn.nook.util.ICrashTrackerService");
                    data.writeString(message);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setKeyValue(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bn.nook.util.ICrashTrackerService");
                    data.writeString(key);
                    data.writeString(value);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Returns false for every feature, ignores breadcrumbs and keys, and has no binder.
     */
    class Default implements ICrashTrackerService {
        @Override
        public boolean isFeatureEnabled(int feature) {
            return false;
        }

        @Override
        public void leaveBreadcrumb(String message) {
        }

        @Override
        public void setKeyValue(String key, String value) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
