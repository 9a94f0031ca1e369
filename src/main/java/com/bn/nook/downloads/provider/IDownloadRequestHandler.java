/*
 * Hand-written binder interface with a single call, requestUpdate. Stub is the service side: it
 * registers itself under the descriptor, and onTransact answers the update code by checking the
 * caller's interface token and calling requestUpdate. asInterface gives callers in the same
 * process the Stub object itself and gives other callers a Proxy. The Proxy writes the token,
 * sends the transaction and rethrows any exception the service wrote back.
 */
package com.bn.nook.downloads.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The download service's binder: asks it to look at the downloads table again (code 1).
 */
public interface IDownloadRequestHandler extends IInterface {
    void requestUpdate() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadRequestHandler {
        private static final String DESCRIPTOR = "com.bn.nook.downloads.provider.IDownloadRequestHandler";
        /**
         * Proxy and Stub must use the same code.
         */
        static final int TRANSACTION_REQUEST_UPDATE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local handler behind the binder, or a proxy that calls it through the binder. */
        public static IDownloadRequestHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadRequestHandler) {
                return (IDownloadRequestHandler) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_REQUEST_UPDATE) {
                // Throws SecurityException if the caller's token is not this descriptor.
                data.enforceInterface(DESCRIPTOR);
                requestUpdate();
                reply.writeNoException();
                return true;
            }
            // Other codes, such as the binder's own ping, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloadRequestHandler {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void requestUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so it blocks until the service replies.
                    remote.transact(TRANSACTION_REQUEST_UPDATE, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
