/*
 * Binder IPC contract with one call, handleSyncIntent(Intent), used to reach the sync service.
 * Stub is the receiving side and dispatches incoming transactions to handleSyncIntent. asInterface
 * returns the local Stub in the same process, or a StubProxy that marshals the call otherwise.
 * ParcelHelper writes the intent as a marker int followed by its contents, with 0 standing for
 * null. Default is a no-op implementation.
 */
package com.lorvoro.scanner;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IExternalStorageSyncService extends IInterface
{
  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends Binder implements IExternalStorageSyncService
  {
    public Stub() {
      // Registering the descriptor lets queryLocalInterface return this object directly to callers
      // in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.lorvoro.scanner.IExternalStorageSyncService interface,
     * generating a proxy if needed.
     */
    public static IExternalStorageSyncService asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A local Stub is returned as-is to skip parceling; any other binder is wrapped in a proxy.
      IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IExternalStorageSyncService))) {
        return ((IExternalStorageSyncService)iin);
      }
      return new IExternalStorageSyncService.Stub.StubProxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }
    /**
     * Call codes must carry the token written by writeInterfaceToken, or enforceInterface throws.
     * INTERFACE_TRANSACTION replies with the descriptor, and unknown codes fall through to Binder.
     */
    @Override public boolean onTransact(int code, Parcel _data, Parcel _reply, int flags) throws RemoteException
    {
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        _data.enforceInterface(DESCRIPTOR);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
          {
            _reply.writeString(DESCRIPTOR);
            return true;
          }
        case TRANSACTION_handleSyncIntent:
          {
            android.content.Intent _arg0;
            _arg0 = (android.content.Intent) ParcelHelper.readParcelable(_data, android.content.Intent.CREATOR);
            this.handleSyncIntent(_arg0);
            // Writing the no-exception header lets the proxy's readException return normally.
            _reply.writeNoException();
            return true;
          }
      }
      return super.onTransact(code, _data, _reply, flags);
    }
    private static class StubProxy implements IExternalStorageSyncService
    {
      private IBinder binder;
      StubProxy(IBinder remote)
      {
        binder = remote;
      }
      @Override public IBinder asBinder()
      {
        return binder;
      }
      @Override public void handleSyncIntent(android.content.Intent intent) throws RemoteException
      {
        // Both parcels come from the pool and are recycled in finally, even when transact throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          ParcelHelper.writeParcelable(_data, intent, 0);
          // Flags 0 make this a synchronous call that waits for the reply.
          binder.transact(Stub.TRANSACTION_handleSyncIntent, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * The proxy and the stub must use the same code for the call to be dispatched.
     */
    static final int TRANSACTION_handleSyncIntent = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  /**
   * Token checked on every call; both sides must use the same string.
   */
  static final String DESCRIPTOR = "com.lorvoro.scanner.IExternalStorageSyncService";
  public void handleSyncIntent(android.content.Intent intent) throws RemoteException;
  /** Reads and writes nullable Parcelables. */
  abstract class ParcelHelper
  {
    static Object readParcelable(Parcel in, Parcelable.Creator<?> creator) {
      return readNullableParcelable(in, creator);
    }

    static void writeParcelable(Parcel out, Parcelable parcelable, int parcelableFlags) {
      writeNullableParcelable(out, parcelable, parcelableFlags);
    }

    /**
     * A marker of 0 yields null; any other value reads the object through creator.
     */
    private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
      int size = in.readInt();
      if (size != 0) {
        return creator.createFromParcel(in);
      }
      return null;
    }

    /**
     * Writes 1 and the object, or 0 alone for null, matching readNullableParcelable.
     */
    private static <T extends Parcelable> void writeNullableParcelable(
        Parcel out, T value, int parcelableFlags) {
      if (value != null) {
        out.writeInt(1);
        value.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }
  }
  /**
   * No-op implementation whose asBinder returns null.
   */
  class Default implements IExternalStorageSyncService
  {
    @Override public IBinder asBinder()
    {
      return null;
    }
    @Override public void handleSyncIntent(android.content.Intent intent)
    {
    }
  }
}
