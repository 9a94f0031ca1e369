/*
 * Binder interface the download service uses to report back to a requester, with codes 1
 * onDownloadComplete, 2 onDownloadError and 3 isCached kept paired between Stub and proxy. Stub is
 * the receiving side; subclasses such as InstantDownloadCallback implement the methods. The proxy
 * is what the service side gets when it reads a callback binder from another process. Completion
 * and error are one-way sends, while isCached blocks for a reply carrying its boolean as an int.
 */
package com.bn.nook.filedownloadservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IInstantDownloadServiceCallback
        extends IInterface
{
    /**
     * Through the proxy this is a one-way send, so an exception thrown by the receiver never
     * reaches the caller.
     */
    public abstract void onDownloadComplete(String url, String filePath)
            throws RemoteException;

    public abstract void onDownloadError(String url, String errorMsg)
            throws RemoteException;

    public abstract boolean isCached(String url)
            throws RemoteException;

    public abstract static class Stub
            extends Binder
            implements IInstantDownloadServiceCallback
    {
        public Stub()
        {
            // Registering under the descriptor lets same-process asInterface calls return this
            // object unwrapped.
            attachInterface(this, "com.bn.nook.filedownloadservice.IInstantDownloadServiceCallback");
        }

        /**
         * Returns null for a null binder, the local object for a same-process binder, and
         * otherwise a marshalling proxy.
         */
        public static IInstantDownloadServiceCallback asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.bn.nook.filedownloadservice.IInstantDownloadServiceCallback");
            if ((iin != null) && ((iin instanceof IInstantDownloadServiceCallback)))
            {
                return (IInstantDownloadServiceCallback) iin;
            }
            return new InstantDownloadCallbackProxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Method-call codes must carry the descriptor token written by the proxy, or
            // enforceInterface throws SecurityException.
            if ((code >= 1) && (code <= 16777215))
            {
                data.enforceInterface("com.bn.nook.filedownloadservice.IInstantDownloadServiceCallback");
            }
            switch (code)
            {
                // Answers with the descriptor string; this code sits outside the checked range, so
                // no token is read.
                case 1598968902:
                    reply.writeString("com.bn.nook.filedownloadservice.IInstantDownloadServiceCallback");
                    return true;
                case 1:
                {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();

                    // No reply is written, matching the proxy's one-way send for code 1.
                    onDownloadComplete(_arg0, _arg1);
                    return true;
                }
                case 2:
                {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();

                    onDownloadError(_arg0, _arg1);
                    return true;
                }
                case 3:
                {
                    String _arg0 = data.readString();

                    // Only this code writes a reply: the no-exception header first, then the
                    // boolean as 1 or 0.
                    boolean _result = isCached(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class InstantDownloadCallbackProxy
                implements IInstantDownloadServiceCallback
        {
            private IBinder remoteBinder;

            InstantDownloadCallbackProxy(IBinder remote)
            {
                this.remoteBinder = remote;
            }

            public IBinder asBinder()
            {
                return this.remoteBinder;
            }

            public void onDownloadComplete(String url, String filePath)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bn.nook.filedownloadservice.IInstantDownloadServiceCallback");

                    _data.writeString(url);
                    _data.writeString(filePath);
                    // FLAG_ONEWAY with a null reply parcel sends the call without waiting for the
                    // receiver to run it.
                    this.remoteBinder.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void onDownloadError(String url, String errorMsg)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bn.nook.filedownloadservice.IInstantDownloadServiceCallback");

                    _data.writeString(url);
                    _data.writeString(errorMsg);
                    this.remoteBinder.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public boolean isCached(String url)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bn.nook.filedownloadservice.IInstantDownloadServiceCallback");

                    _data.writeString(url);
                    // Flags 0 makes the call synchronous, blocking until the receiver replies.
                    this.remoteBinder.transact(3, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Any non-zero int counts as true, matching the 1 or 0 the Stub writes.
                    return 0 != _result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implicitly public and static inside the interface; every method does nothing, and isCached
     * always returns false.
     */
    class Default
            implements IInstantDownloadServiceCallback
    {
        public void onDownloadComplete(String url, String filePath) {}

        public boolean isCached(String url)
        {
            return false;
        }

        public void onDownloadError(String url, String errorMsg) {}

        public IBinder asBinder()
        {
            return null;
        }
    }
}
