/*
 * Binder interface to the download service. Stub is the receiving side: it unmarshals transaction
 * codes into the abstract methods. The proxy is the calling side: it writes the interface
 * descriptor and the arguments into a parcel for each method. Codes must stay paired on both
 * sides: 1 startDownload, 2 queryCachePath, 3 remove and 4 cancelDownloads. Only queryCachePath
 * waits for a reply; the other three are one-way, so callers never get results or exceptions back
 * from them. Default implements every method as a no-op.
 */
package com.bn.nook.filedownloadservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IInstantDownloadService
        extends IInterface
{
    public abstract void startDownload(String url, IInstantDownloadServiceCallback callback)
            throws RemoteException;

    public abstract String queryCachePath(String url)
            throws RemoteException;

    /**
     * Declared without RemoteException, so the proxy swallows that exception itself.
     */
    public abstract void cancelDownloads(String[] uids);

    public abstract void remove(String url);

    public abstract static class Stub
            extends Binder
            implements IInstantDownloadService
    {
        public Stub()
        {
            // Registering the object under the descriptor lets queryLocalInterface in asInterface
            // hand back this object directly to same-process callers.
            attachInterface(this, "com.bn.nook.filedownloadservice.IInstantDownloadService");
        }

        /**
         * Returns null for a null binder, the local object itself for a same-process binder (so no
         * marshalling occurs), and otherwise a proxy wrapping the remote binder.
         */
        public static IInstantDownloadService asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.bn.nook.filedownloadservice.IInstantDownloadService");
            if ((iin != null) && ((iin instanceof IInstantDownloadService)))
            {
                return (IInstantDownloadService) iin;
            }
            return new InstantDownloadProxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Codes in this range are method calls and must begin with the descriptor token the
            // proxy writes; Parcel.enforceInterface throws SecurityException on a mismatch.
            if ((code >= 1) && (code <= 16777215))
            {
                data.enforceInterface("com.bn.nook.filedownloadservice.IInstantDownloadService");
            }
            switch (code)
            {
                // This code lies outside the checked range, reads no token, and answers with the
                // descriptor string.
                case 1598968902:
                    reply.writeString("com.bn.nook.filedownloadservice.IInstantDownloadService");
                    return true;
                case 1:
                {
                    String _arg0 = data.readString();
                    // The callback binder is turned back into a callback object; in the same
                    // process that is the caller's original object.
                    IInstantDownloadServiceCallback _arg1 = IInstantDownloadServiceCallback.Stub.asInterface(data.readStrongBinder());

                    // No reply is written, matching the proxy's one-way send for code 1.
                    startDownload(_arg0, _arg1);
                    return true;
                }
                case 2:
                {
                    String _arg0 = data.readString();

                    String _result = queryCachePath(_arg0);
                    // The no-exception header must be written before the result, because the proxy
                    // calls readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 3:
                {
                    String _arg0 = data.readString();

                    remove(_arg0);
                    return true;
                }
                case 4:
                {
                    String[] _arg0 = data.createStringArray();

                    cancelDownloads(_arg0);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class InstantDownloadProxy
                implements IInstantDownloadService
        {
            private IBinder remoteBinder;

            InstantDownloadProxy(IBinder remote)
            {
                this.remoteBinder = remote;
            }

            public IBinder asBinder()
            {
                return this.remoteBinder;
            }

            public void startDownload(String url, IInstantDownloadServiceCallback callback)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bn.nook.filedownloadservice.IInstantDownloadService");

                    _data.writeString(url);
                    // Writes the callback's binder so the service can call back into it across
                    // processes.
                    _data.writeStrongInterface(callback);
                    // transact returns without waiting, so no reply parcel is needed.
                    this.remoteBinder.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public String queryCachePath(String url)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bn.nook.filedownloadservice.IInstantDownloadService");

                    _data.writeString(url);
                    // Flags 0 makes this a synchronous call that blocks until the service writes
                    // its reply.
                    this.remoteBinder.transact(2, _data, _reply, 0);
                    // Rethrows any exception the service reported in place of a result.
                    _reply.readException();
                    return _reply.readString();
                }
                finally
                {
                    // Both parcels go back to the pool in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void remove(String url)
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bn.nook.filedownloadservice.IInstantDownloadService");

                    _data.writeString(url);
                    this.remoteBinder.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                }
                catch (RemoteException e)
                {
                    // one-way call; the interface declares no RemoteException
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void cancelDownloads(String[] uids)
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bn.nook.filedownloadservice.IInstantDownloadService");

                    _data.writeStringArray(uids);
                    this.remoteBinder.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                }
                catch (RemoteException e)
                {
                    // one-way call; the interface declares no RemoteException
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Nested in an interface, so implicitly public and static; its asBinder returns null, so it
     * has no binder to pass across processes.
     */
    class Default
            implements IInstantDownloadService
    {
        public void startDownload(String uri, IInstantDownloadServiceCallback callback) {}

        public String queryCachePath(String uri)
        {
            return null;
        }

        public void remove(String uri) {}

        public void cancelDownloads(String[] uids) {}

        public IBinder asBinder()
        {
            return null;
        }
    }
}
