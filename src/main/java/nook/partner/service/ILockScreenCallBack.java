/*
 * Defines a one-method Binder callback for lock screen changes, with a receiving Stub, a private
 * proxy wrapper and a no-op Default. Stub.asInterface returns a same-process Stub directly and
 * wraps any other binder in the proxy; onTransact checks the interface token and dispatches its
 * code to onLockScreenChanged.
 */
package nook.partner.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILockScreenCallBack extends IInterface
{
	void onLockScreenChanged();

	abstract class Stub extends Binder implements ILockScreenCallBack
	{
		private static final String DESCRIPTOR = "nook.partner.service.ILockScreenCallBack";

		/**
		 * The sole method code; ILockScreenService decodes registered callbacks through this
		 * Stub's asInterface.
		 */
		static final int TRANSACTION_onLockScreenChanged = 1;

		public Stub()
		{
			attachInterface( this, DESCRIPTOR );
		}

		/**
		 * A null binder yields null, which is what a registration receives when the sender passed
		 * no callback.
		 */
		public static ILockScreenCallBack asInterface( IBinder obj )
		{
			if( obj == null )
				return null;

			IInterface localIInterface = obj.queryLocalInterface( DESCRIPTOR );
			if( (localIInterface != null) && ((localIInterface instanceof ILockScreenCallBack) ) )
				return (ILockScreenCallBack)localIInterface;

			return new LockScreenCallBackProxy( obj );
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
	            case INTERFACE_TRANSACTION:{
	            	reply.writeString(DESCRIPTOR);
	            	return true;
	            }
	            // The call takes no arguments, so only the no-exception marker is written back.
	            case TRANSACTION_onLockScreenChanged: {
	            	this.onLockScreenChanged();
	            	reply.writeNoException();
	            	return true;
	            }
	        }
	        // Codes other than these go to Binder's default handling.
	        return super.onTransact(code, data, reply, flags);
	    }

		private static class LockScreenCallBackProxy implements
				ILockScreenCallBack
		{
			private IBinder remote;

			LockScreenCallBackProxy( IBinder remote )
			{
				this.remote = remote;
			}

			public IBinder asBinder()
			{
				return this.remote;
			}

			public void onLockScreenChanged()
			{
			}
		}
	}

	/**
	 * Ignores the notification and has no binder, so asBinder returns null.
	 */
	class Default implements ILockScreenCallBack
	{
		@Override
		public void onLockScreenChanged() {

		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
