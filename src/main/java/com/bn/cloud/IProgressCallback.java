/*
 * Delivers progress updates across Binder as a long and a string. Stub.asInterface yields either
 * the local implementation or a proxy, and the proxy's writes are read back by Stub.onTransact in
 * the same order before onProgress runs on the receiving side.
 */
package com.bn.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgressCallback extends IInterface {
    void onProgress(long totalBytes, String totalBytesString) throws RemoteException;

    /**
     * No-op fallback whose asBinder returns null.
     */
    class Default implements IProgressCallback {
        @Override
        public void onProgress(long totalBytes, String totalBytesString) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IProgressCallback {
        private static class ProgressCallbackProxy implements IProgressCallback {
            private IBinder binder;

            ProgressCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            /**
             * Writes the long before the string under code 1, and onTransact reads them back in
             * that order, so swapping either side would misread both fields. The call waits for
             * the reply and rethrows any exception the receiver reported. Both parcels are
             * recycled in finally.
             */
            public void onProgress(long totalBytes, String totalBytesString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bn.cloud.IProgressCallback");
                    _data.writeLong(totalBytes);
                    _data.writeString(totalBytesString);
                    this.binder.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.bn.cloud.IProgressCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * An in-process binder that implements the interface is returned directly; any other
         * binder gets a proxy, and null gives null.
         */
        public static IProgressCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.bn.cloud.IProgressCallback");
            if (iInterface == null || !(iInterface instanceof IProgressCallback)) {
                return new ProgressCallbackProxy(obj);
            }
            return (IProgressCallback) iInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only calls in the 1 through 16777215 range are checked for the descriptor token the
            // proxy writes.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.bn.cloud.IProgressCallback");
            }
            // Answered with the descriptor string alone.
            if (code == 1598968902) {
                reply.writeString("com.bn.cloud.IProgressCallback");
                return true;
            } else if (code != 1) {
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                onProgress(data.readLong(), data.readString());
                reply.writeNoException();
                return true;
            }
        }
    }
}
