/*
 * Lets a client drive a request handler in another process. request ships a nullable RequestParcel
 * and three callback binders and gets back a long, cancel sends a long, and canHandle asks a
 * yes/no question about a ParcelableResponse. Proxy and Stub agree on code 1 for request, 2 for
 * cancel and 3 for canHandle, and on the field order inside each parcel. The callbacks cross as
 * binders, so the handler can later call IBlobCallback, IStreamCallback or IProgressCallback back
 * in the client's process.
 */
package com.bn.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRequestHandler extends IInterface {
    /**
     * Declared without RemoteException, so the proxy turns a transport failure into false instead
     * of throwing.
     */
    boolean canHandle(ParcelableResponse parcelableResponse);

    void cancel(long id) throws RemoteException;

    /**
     * The returned long travels back in the reply after the exception header.
     */
    long request(RequestParcel requestParcel, IBlobCallback iBlobCallback, IStreamCallback iStreamCallback, IProgressCallback iProgressCallback) throws RemoteException;

    /**
     * Same nullable codec as the callback interfaces: int 1 followed by the fields, or int 0 for
     * null.
     */
    abstract class RequestHandlerParcels {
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
     * No-op implementation: canHandle is false, request returns 0, cancel does nothing, and
     * asBinder is null.
     */
    class Default implements IRequestHandler {
        @Override
        public boolean canHandle(ParcelableResponse response) {
            return false;
        }

        @Override
        public long request(RequestParcel request, IBlobCallback callback, IStreamCallback streamCallback, IProgressCallback progressCallback) {
            return 0;
        }

        @Override
        public void cancel(long id) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IRequestHandler {
        private static class RequestHandlerProxy implements IRequestHandler {
            private IBinder binder;

            RequestHandlerProxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public long request(RequestParcel request, IBlobCallback callback, IStreamCallback streamCallback, IProgressCallback progressCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bn.cloud.IRequestHandler");
                    RequestHandlerParcels.writeParcelable(_data, request, 0);
                    // Each callback is written as a strong binder reference. A null callback
                    // reaches the handler as null, because asInterface maps a null binder to null.
                    _data.writeStrongInterface(callback);
                    _data.writeStrongInterface(streamCallback);
                    _data.writeStrongInterface(progressCallback);
                    this.binder.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, since the reply carries the exception header
                    // before the result.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void cancel(long id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bn.cloud.IRequestHandler");
                    _data.writeLong(id);
                    this.binder.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean canHandle(ParcelableResponse response) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bn.cloud.IRequestHandler");
                    RequestHandlerParcels.writeParcelable(_data, response, 0);
                    this.binder.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The Stub writes 1 for true and 0 for false, and any nonzero value reads as
                    // true here.
                    return _reply.readInt() != 0;
                } catch (RemoteException e) {
                    return false;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.bn.cloud.IRequestHandler");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * An in-process implementation is returned directly; a remote binder is wrapped in a
         * proxy; null returns null.
         */
        public static IRequestHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.bn.cloud.IRequestHandler");
            if (iInterface == null || !(iInterface instanceof IRequestHandler)) {
                return new RequestHandlerProxy(obj);
            }
            return (IRequestHandler) iInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls coded 1 through 16777215 must begin with this interface's descriptor token, or
            // the parcel is rejected.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.bn.cloud.IRequestHandler");
            }
            // Answered with the descriptor string and no token check.
            if (code == 1598968902) {
                reply.writeString("com.bn.cloud.IRequestHandler");
                return true;
            } else if (code == 1) {
                // The request is read first, then the three binders in blob, stream, progress
                // order, matching the proxy's writes. Each binder is passed through its own
                // interface's asInterface, so in-process callbacks are used directly.
                long _result = request((RequestParcel) RequestHandlerParcels.readParcelable(data, RequestParcel.CREATOR), com.bn.cloud.IBlobCallback.Stub.asInterface(data.readStrongBinder()), com.bn.cloud.IStreamCallback.Stub.asInterface(data.readStrongBinder()), com.bn.cloud.IProgressCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                // The result follows the no-exception header, which is the order the proxy's
                // readException and readLong expect.
                reply.writeLong(_result);
                return true;
            } else if (code != 2) {
                if (code != 3) {
                    return super.onTransact(code, data, reply, flags);
                }
                // The boolean is sent as an int, 1 or 0.
                int _result = canHandle((ParcelableResponse) RequestHandlerParcels.readParcelable(data, ParcelableResponse.CREATOR)) ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            } else {
                // The long is read and passed to cancel; nothing but the exception header is
                // written back.
                cancel(data.readLong());
                reply.writeNoException();
                return true;
            }
        }
    }
}
