/*
 * Defines a one-method binder interface for passing an event Intent across processes. Stub is the
 * receiving side: it checks the interface token, unmarshals the Intent and calls sendEvent. Proxy
 * is the calling side: it marshals the Intent and blocks on transaction 1. asInterface chooses
 * between the local object and a Proxy, and Default is a no-op implementation.
 */
package com.lorvoro.audiobook;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAudiobooksEventSender extends IInterface {
    public void sendEvent(Intent eventIntent) throws RemoteException;

    public static abstract class Stub extends Binder implements IAudiobooksEventSender {
        private static class Proxy implements IAudiobooksEventSender {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Writes the interface token and then the Intent with a presence flag, sends
             * transaction 1 synchronously (flags 0), and rethrows any exception the remote side
             * wrote to the reply; both parcels are recycled even when the call fails.
             */
            public void sendEvent(Intent eventIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lorvoro.audiobook.IAudiobooksEventSender");
                    ParcelHelper.writeParcelable(data, eventIntent, 0);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Encodes nullable Parcelables as an int flag followed by the object: null is written as
         * 0, a value as 1 followed by its fields, and the reader treats any nonzero flag as
         * present.
         */
        private static abstract class ParcelHelper {
            static <T extends Parcelable> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
                return readNullableParcelable(in, creator);
            }

            static <T extends Parcelable> void writeParcelable(Parcel out, T value, int flags) {
                writeNullableParcelable(out, (Parcelable) value, flags);
            }

            private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
                if (in.readInt() != 0) {
                    return creator.createFromParcel(in);
                }
                return null;
            }

            private static <T extends Parcelable> void writeNullableParcelable(Parcel out, T value, int flags) {
                if (value != null) {
                    out.writeInt(1);
                    value.writeToParcel(out, flags);
                    return;
                }
                out.writeInt(0);
            }
        }

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface finds it in
            // the same process.
            attachInterface(this, "com.lorvoro.audiobook.IAudiobooksEventSender");
        }

        public static IAudiobooksEventSender asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit returns the Stub itself, so calls go directly; otherwise, as for a
            // binder from another process, calls are wrapped in a Proxy that marshals them.
            IInterface iin = obj.queryLocalInterface("com.lorvoro.audiobook.IAudiobooksEventSender");
            if (iin == null || !(iin instanceof IAudiobooksEventSender)) {
                return new Proxy(obj);
            }
            return (IAudiobooksEventSender) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user transaction range are token-checked; a parcel carrying a
            // different token throws SecurityException here.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.lorvoro.audiobook.IAudiobooksEventSender");
            }
            switch (code) {
                case 1:
                    // The Intent arrives as null when the caller passed null.
                    sendEvent((Intent) ParcelHelper.readParcelable(data, Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query by writing the interface name, without a token check.
                case 1598968902:
                    reply.writeString("com.lorvoro.audiobook.IAudiobooksEventSender");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op fallback: events are dropped and it has no binder.
     */
    public static class Default implements IAudiobooksEventSender {
        @Override
        public void sendEvent(Intent eventIntent) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
