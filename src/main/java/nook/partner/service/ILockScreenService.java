/*
 * Defines a Binder service for querying and changing the lock screen state and for registering an
 * ILockScreenCallBack, with a receiving Stub and a no-op Default. Stub.onTransact checks the
 * interface token, then dispatches by numeric code to the abstract methods, decoding arguments and
 * encoding results in the order a sender must use.
 */
package nook.partner.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILockScreenService extends IInterface
{
	boolean setLockEnabled( boolean paramBoolean );

	void registerCallBack( ILockScreenCallBack paramILockScreenCallBack );

	boolean isLocked();

	void lockNow();

	void dismiss();

	abstract class Stub extends Binder implements ILockScreenService
	{
		private static final String DESCRIPTOR = "nook.partner.service.ILockScreenService";

		/**
		 * Each code identifies one method on the wire; a sender must use the same numbers, so
		 * changing one breaks existing callers.
		 */
		static final int TRANSACTION_registerCallBack = 1;
		static final int TRANSACTION_dismiss = 2;
		static final int TRANSACTION_setLockEnabled = 3;
		static final int TRANSACTION_lockNow = 4;
		static final int TRANSACTION_isLocked = 5;

		public Stub()
		{
			attachInterface( this, DESCRIPTOR );
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	            throws RemoteException {
	        // every call in the user transaction range carries the interface token
	        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
	            data.enforceInterface(DESCRIPTOR);
	        }
	        switch (code) {
	            case INTERFACE_TRANSACTION: {
	                reply.writeString(DESCRIPTOR);
	                return true;
	            }
	            case TRANSACTION_registerCallBack: {
	                ILockScreenCallBack _arg0;
	                // The callback arrives as a binder and is resolved by
	                // ILockScreenCallBack.Stub.asInterface, so a null binder registers null.
	                _arg0 = ILockScreenCallBack.Stub.asInterface(data.readStrongBinder());
	                this.registerCallBack(_arg0);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_dismiss: {
	                this.dismiss();
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_setLockEnabled: {
	                boolean _arg0;
	                // Any nonzero int decodes as true, not just 1.
	                _arg0 = 0 != data.readInt();
	                boolean _result = this.setLockEnabled(_arg0);
	                reply.writeNoException();
	                // The boolean result follows the no-exception marker as 1 or 0.
	                reply.writeInt((_result) ? 1 : 0);
	                return true;
	            }
	            case TRANSACTION_lockNow: {
	                this.lockNow();
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_isLocked: {
	                boolean _result = this.isLocked();
	                reply.writeNoException();
	                reply.writeInt((_result) ? 1 : 0);
	                return true;
	            }
	        }
	        return super.onTransact(code, data, reply, flags);
	    }
	}

	/**
	 * No-op implementation: actions do nothing, queries return false, and asBinder returns null.
	 */
	class Default implements ILockScreenService
	{
		@Override
		public boolean setLockEnabled(boolean enabled) {
			return false;
		}

		@Override
		public void registerCallBack(ILockScreenCallBack cb) {

		}

		@Override
		public boolean isLocked() {
			return false;
		}

		@Override
		public void lockNow() {

		}

		@Override
		public void dismiss() {

		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
