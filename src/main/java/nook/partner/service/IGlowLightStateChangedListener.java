/*
 * Defines a one-method Binder callback fired when glow light state changes, with a receiving Stub,
 * a private proxy wrapper and a no-op Default. Stub.asInterface returns a same-process Stub
 * directly and wraps any other binder; onTransact checks the interface token and dispatches its
 * code to onGlowLightStateChanged.
 */
package nook.partner.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGlowLightStateChangedListener extends IInterface
{
	void onGlowLightStateChanged();

	abstract class Stub extends Binder implements IGlowLightStateChangedListener
	{
		private static final String DESCRIPTOR = "nook.partner.service.IGlowLightStateChangedListener";

		/**
		 * Code 1 is the only method code; the glow light service reads listeners through this
		 * Stub's asInterface.
		 */
		static final int TRANSACTION_onGlowLightStateChanged = 1;

		public Stub()
		{
			attachInterface( this, DESCRIPTOR );
		}

		/**
		 * Null gives null; a binder registered locally under DESCRIPTOR is returned unwrapped.
		 */
		public static IGlowLightStateChangedListener asInterface( IBinder obj )
		{
			if( obj == null )
				return null;

			IInterface localIInterface = obj.queryLocalInterface( DESCRIPTOR );
			if( (localIInterface != null) && ((localIInterface instanceof IGlowLightStateChangedListener) ) )
				return (IGlowLightStateChangedListener)localIInterface;

			return new StateChangedListenerProxy( obj );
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

	            // Runs the callback, then writes the no-exception marker that a caller's
	            // readException expects.
	            case TRANSACTION_onGlowLightStateChanged: {
	                this.onGlowLightStateChanged();
	                reply.writeNoException();
	                return true;
	            }
	        }
	        return super.onTransact(code, data, reply, flags);
	    }
		private static class StateChangedListenerProxy implements IGlowLightStateChangedListener
		{
			private IBinder remote;

			StateChangedListenerProxy( IBinder remote )
			{
				this.remote = remote;
			}

			public IBinder asBinder()
			{
				return this.remote;
			}

			public void onGlowLightStateChanged()
			{
			}
		}
	}

	/**
	 * Does nothing and has no binder, so asBinder returns null.
	 */
	class Default implements IGlowLightStateChangedListener
	{
		@Override
		public void onGlowLightStateChanged() {

		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
