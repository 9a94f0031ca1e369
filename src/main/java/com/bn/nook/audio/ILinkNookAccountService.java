/*
 * Lets one process call verifyAccount in another through Binder. The caller wraps the service's
 * IBinder with Stub.asInterface and gets a Proxy, which writes the interface token and both
 * strings into a Parcel. On the service side a Stub subclass reads them back in onTransact and
 * calls its own verifyAccount. Both sides must agree on DESCRIPTOR and on the transaction code.
 */
package com.bn.nook.audio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the audiobook app's account-link service: the reader hands it the nook
 * account and its auth token to verify. Written in the form that the aidl tool gives.
 */
public interface ILinkNookAccountService extends IInterface {
    String DESCRIPTOR = "com.bn.nook.audio.ILinkNookAccountService";

    void verifyAccount(String nookAccount, String authToken) throws RemoteException;

    abstract class Stub extends Binder implements ILinkNookAccountService {
        /**
         * This is the only call code; onTransact passes any other code to Binder's default
         * handling.
         */
        static final int TRANSACTION_verifyAccount = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILinkNookAccountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from the same process yields the Stub itself, so calls skip parceling;
            // otherwise a Proxy wraps the remote binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILinkNookAccountService) {
                return (ILinkNookAccountService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_verifyAccount) {
                // Throws SecurityException if the incoming parcel was not started with this
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // The read order must match the Proxy's write order: account first, then token.
                verifyAccount(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILinkNookAccountService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void verifyAccount(String nookAccount, String authToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(nookAccount);
                    data.writeString(authToken);
                    remote.transact(TRANSACTION_verifyAccount, data, reply, 0);
                    // Rethrows on this side an exception that the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact
                    // throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
