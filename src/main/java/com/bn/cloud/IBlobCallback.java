/*
 * Carries a blob result across a Binder boundary. A holder of an IBinder gets a typed
 * IBlobCallback from Stub.asInterface: either the local Stub itself, or a proxy that writes
 * onBlob's arguments into a Parcel. On the receiving side, Stub.onTransact reads the same fields
 * in the same order and calls the implementor's onBlob. The status object is preceded by an int
 * presence flag so it may be null, while the two byte arrays use the Parcel's own array encoding.
 */
package com.bn.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IBlobCallback extends IInterface {
    void onBlob(RequestStatusParcel statusParcel, byte[] data, byte[] metadata) throws RemoteException;

    /**
     * Nullable parcelable codec: writing puts int 1 followed by the object's fields, or a lone int
     * 0 for null. Reading consumes that flag before calling the creator, so a null status written
     * by the proxy comes back as null and the following fields stay aligned.
     */
    abstract class BlobCallbackParcels {
        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullable(parcel, creator);
        }

        static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeNullable(parcel, parcelable, flags);
        }

        private static <T> T readNullable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeNullable(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it has no Binder to hand to another
     * process.
     */
    class Default implements IBlobCallback {
        @Override
        public void onBlob(RequestStatusParcel statusParcel, byte[] data, byte[] metadata) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IBlobCallback {
        private static class BlobCallbackProxy implements IBlobCallback {
            private IBinder binder;

            BlobCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            /**
             * Writes the token, status, data and metadata in the order onTransact reads them. Code
             * 1 selects onBlob, and flags 0 makes the call wait for the reply. readException
             * rethrows any exception the receiver reported, and both parcels go back to the pool
             * in finally even when transact throws.
             */
            public void onBlob(RequestStatusParcel statusParcel, byte[] data, byte[] metadata) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bn.cloud.IBlobCallback");
                    BlobCallbackParcels.writeParcelable(_data, statusParcel, 0);
                    _data.writeByteArray(data);
                    _data.writeByteArray(metadata);
                    this.binder.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.bn.cloud.IBlobCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the object itself when the binder lives in this process and implements the
         * interface; any other binder is wrapped in a proxy, and null stays null.
         */
        public static IBlobCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.bn.cloud.IBlobCallback");
            if (iInterface == null || !(iInterface instanceof IBlobCallback)) {
                return new BlobCallbackProxy(obj);
            }
            return (IBlobCallback) iInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls coded 1 through 16777215 must start with the descriptor token the proxy
            // writes, so a parcel built for another interface is rejected here.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.bn.cloud.IBlobCallback");
            }
            // This code is answered with the descriptor string alone, without a token check.
            if (code == 1598968902) {
                reply.writeString("com.bn.cloud.IBlobCallback");
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Java evaluates arguments left to right, so the status, data and metadata are
                // read in exactly the order the proxy wrote them.
                onBlob((RequestStatusParcel) BlobCallbackParcels.readParcelable(data, RequestStatusParcel.CREATOR), data.createByteArray(), data.createByteArray());
                // Marks the reply as exception-free so the proxy's readException returns normally.
                reply.writeNoException();
                return true;
            }
        }
    }
}
