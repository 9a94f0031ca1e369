/*
 * Binder IPC contract with one call, handleScanIntent(Intent), for the scanner service. Stub
 * dispatches incoming transactions to handleScanIntent. asInterface returns a same-process Stub
 * directly, or wraps a remote binder in StubProxy. The proxy writes the interface token and the
 * intent, with a 1 or 0 null marker from ParcelHelper, then transacts synchronously. Default does
 * nothing.
 */
package com.lorvoro.scanner;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IScannerService extends IInterface
{
  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends Binder implements IScannerService
  {
    public Stub() {
      // Registration makes queryLocalInterface hand back this instance within the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.lorvoro.scanner.IScannerService interface,
     * generating a proxy if needed.
     */
    public static IScannerService asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A same-process object skips parceling; any other binder gets a proxy.
      IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IScannerService))) {
        return ((IScannerService)iin);
      }
      return new IScannerService.Stub.StubProxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }
    /**
     * Call codes are checked against the descriptor token; INTERFACE_TRANSACTION returns the
     * descriptor and other codes go to Binder.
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
        case TRANSACTION_handleScanIntent:
          {
            android.content.Intent _arg0;
            _arg0 = (android.content.Intent) ParcelHelper.readParcelable(_data, android.content.Intent.CREATOR);
            this.handleScanIntent(_arg0);
            // The no-exception header is what the proxy's readException expects.
            _reply.writeNoException();
            return true;
          }
      }
      return super.onTransact(code, _data, _reply, flags);
    }
    private static class StubProxy implements IScannerService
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
      @Override public void handleScanIntent(android.content.Intent intent) throws RemoteException
      {
        // Pooled parcels are released in finally even if the transaction fails.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          ParcelHelper.writeParcelable(_data, intent, 0);
          // Flags 0 block until the remote side replies.
          binder.transact(Stub.TRANSACTION_handleScanIntent, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Shared by the proxy and the stub; both must agree.
     */
    static final int TRANSACTION_handleScanIntent = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  static final String DESCRIPTOR = "com.lorvoro.scanner.IScannerService";
  public void handleScanIntent(android.content.Intent intent) throws RemoteException;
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
     * Marker 0 means null; any other value is followed by the parceled object.
     */
    private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
      int size = in.readInt();
      if (size != 0) {
        return creator.createFromParcel(in);
      }
      return null;
    }

    /**
     * Writes the 1 or 0 marker that readNullableParcelable reads back.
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
   * Empty implementation; asBinder returns null.
   */
  class Default implements IScannerService
  {
    @Override public IBinder asBinder()
    {
      return null;
    }
    @Override public void handleScanIntent(android.content.Intent intent)
    {
    }
  }
}
