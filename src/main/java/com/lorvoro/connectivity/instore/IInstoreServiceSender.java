/*
 * Defines a one-method binder interface for passing an integer store status to another process, in
 * the usual AIDL shape. Stub is the receiving side: onTransact unpacks an incoming call and
 * invokes setStoreStatus on the local implementation. Proxy is the sending side: it writes the
 * status into a Parcel and transacts it on the remote binder. asInterface chooses between the
 * local object and a Proxy, and Default ignores every status. Both sides must use the same
 * descriptor string and transaction code, or enforceInterface rejects the call.
 */
package com.lorvoro.connectivity.instore;

import android.os.Parcel;
import android.os.RemoteException;

/*
 * Service stub for instore sender
 */

public interface IInstoreServiceSender extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements IInstoreServiceSender {
        /**
         * The only transaction code, so Proxy.setStoreStatus and onTransact must agree on it.
         */
        static final int TRANSACTION_setStoreStatus = FIRST_CALL_TRANSACTION;

        private static class Proxy implements IInstoreServiceSender {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public void setStoreStatus(int status) throws RemoteException {
                // The first parcel carries the request and the second the reply; the finally block
                // recycles both even when transact throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The interface token goes first so the receiver's enforceInterface accepts
                    // the call; the status follows in the order onTransact reads it.
                    obtain.writeInterfaceToken("com.lorvoro.connectivity.instore.IInstoreServiceSender");
                    obtain.writeInt(status);
                    // Flags of 0 make this a synchronous call that waits for the reply.
                    this.mRemote.transact(Stub.TRANSACTION_setStoreStatus, obtain, obtain2, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it.
            attachInterface(this, "com.lorvoro.connectivity.instore.IInstoreServiceSender");
        }

        public static IInstoreServiceSender asInterface(android.os.IBinder binder) {
            if (binder == null)
                return null;

            android.os.IInterface queryLocalInterface = binder.queryLocalInterface("com.lorvoro.connectivity.instore.IInstoreServiceSender");
            // Callers in the same process get the Stub itself with no parceling; all other callers
            // get a Proxy around the binder.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IInstoreServiceSender)) ? new Proxy(binder) : (IInstoreServiceSender) queryLocalInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.lorvoro.connectivity.instore.IInstoreServiceSender");
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.lorvoro.connectivity.instore.IInstoreServiceSender");
                    return true;

                case TRANSACTION_setStoreStatus:
                    setStoreStatus(data.readInt());
                    reply.writeNoException();
                    return true;

                default:
                    // Codes this interface does not know fall through to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }

        }
    }

    /**
     * A stand-alone no-op: it has no binder and discards the status.
     */
    public static class Default implements IInstoreServiceSender {
        public android.os.IBinder asBinder() {
            return null;
        }

        public void setStoreStatus(int status) {
        }
    }

    public void setStoreStatus(int status) throws RemoteException;
}
