/*
 * Defines a Binder interface for reading and setting a glow light's brightness levels, status and
 * timing and for registering state-change listeners, with a receiving Stub, a private sending
 * proxy and a no-op Default. A caller turns an IBinder into the interface with Stub.asInterface,
 * getting the Stub subclass itself in-process and a proxy otherwise. The proxy's transacting
 * methods write the interface token and arguments into a Parcel and transact under a numeric code;
 * Stub.onTransact checks the token, dispatches on the same code to the abstract methods, and
 * writes a no-exception marker followed by any result. Both sides therefore depend on identical
 * codes, argument order and encodings.
 */
package nook.partner.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGlowLightService extends IInterface
{
	/**
	 * The level travels as a single int that the stub reads back with readInt.
	 */
	void setBrightness( int paramInt ) throws RemoteException;

	int getTargetLevel() throws RemoteException;

	int getCurrentLevel() throws RemoteException;

	void resetSettings() throws RemoteException;

	int getMaxLevel() throws RemoteException;

	int getStatus() throws RemoteException;

	int getMinLevel() throws RemoteException;

	/**
	 * get glowlight remaining time
	 */
	long getRemainingTime();

	/**
	 * get glowlight status
	 */
	boolean isActive();

	/**
	 * get glowlight supported or not
	 */
	boolean isSupported();

	/**
	 * get glowlight mode
	 */
	boolean isAutoMode();

	/**
	 * gets timeout (timeout of glowlight off)
	 */
	long getTimeout();

	/**
	 * adds a state change listener
	 */
	void addStateChangedListener( IGlowLightStateChangedListener paramIGlowLightStateChangedListener );

	/**
	 * glow light enabled
	 */
	boolean isEnabled();

	/**
	 * remove listener
	 */
	void removeStateChangedListener( IGlowLightStateChangedListener paramIGlowLightStateChangedListener );

	/**
	 * Subclasses supply the service methods; this class decodes incoming transactions and calls
	 * them on itself.
	 */
	abstract class Stub extends Binder implements IGlowLightService
	{
		private static final String DESCRIPTOR = "nook.partner.service.IGlowLightService";

		/**
		 * These codes are the wire identity of each method: the proxy sends them and onTransact
		 * switches on them, so renumbering one breaks any caller built against the old value. All
		 * lie in the user call range, so the token check in onTransact applies to each.
		 */
		static final int TRANSACTION_setBrightness = 11;
		static final int TRANSACTION_getTargetLevel = 2;
		static final int TRANSACTION_getCurrentLevel = 1;
		static final int TRANSACTION_resetSettings = 12;
		static final int TRANSACTION_getMaxLevel = 4;
		static final int TRANSACTION_getStatus = 13;
		static final int TRANSACTION_getMinLevel = 3;
		static final int TRANSACTION_getRemainingTime = 6;
		static final int TRANSACTION_isEnabled = 7;
		static final int TRANSACTION_isActive = 10;
		static final int TRANSACTION_isSupported = 9;
		static final int TRANSACTION_isAutoMode = 8;
		static final int TRANSACTION_getTimeout = 5;
		static final int TRANSACTION_addStateChangedListener = 14;
		static final int TRANSACTION_removeStateChangedListener = 15;

		/**
		 * Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is what
		 * allows asInterface to skip the proxy for same-process callers.
		 */
		public Stub()
		{
			attachInterface( this, DESCRIPTOR );
		}

		/**
		 * A null binder gives null. A binder whose local interface is registered under DESCRIPTOR
		 * and implements this type is returned as is, so calls stay direct method calls with no
		 * parceling; any other binder is wrapped in a new proxy.
		 */
		public static IGlowLightService asInterface( IBinder obj )
		{
			if( obj == null )
				return null;

			IInterface localIInterface = obj.queryLocalInterface( DESCRIPTOR );
			if( (localIInterface != null) && ((localIInterface instanceof IGlowLightService) ) )
				return (IGlowLightService)localIInterface;

			return new GlowLightServiceProxy( obj );
		}

		public IBinder asBinder()
		{
			return this;
		}

		/**
		 * Returns true for each code handled here; each handler writes the no-exception marker
		 * before its result, matching the proxy, which calls readException before reading a value.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	            throws RemoteException {
	        // every call in the user transaction range carries the interface token
	        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
	            // Reads the token the sender wrote first and rejects a parcel whose token does not
	            // equal DESCRIPTOR, before any argument is read.
	            data.enforceInterface(DESCRIPTOR);
	        }
	        switch (code) {
	            // This system query falls outside the user call range, so it is answered without a
	            // token check and simply reports the descriptor.
	            case INTERFACE_TRANSACTION: {
	                reply.writeString(DESCRIPTOR);
	                return true;
	            }

	            case TRANSACTION_getCurrentLevel: {
	                int result = this.getCurrentLevel();
	                reply.writeNoException();
	                reply.writeInt(result);
	                return true;
	            }
	            case TRANSACTION_getTargetLevel: {
	                int result = this.getTargetLevel();
	                reply.writeNoException();
	                reply.writeInt(result);
	                return true;
	            }
	            case TRANSACTION_getMinLevel: {
	                int result = this.getMinLevel();
	                reply.writeNoException();
	                reply.writeInt(result);
	                return true;
	            }
	            case TRANSACTION_getMaxLevel: {
	                int result = this.getMaxLevel();
	                reply.writeNoException();
	                reply.writeInt(result);
	                return true;
	            }
	            case TRANSACTION_getTimeout: {
	                long result = this.getTimeout();
	                reply.writeNoException();
	                reply.writeLong(result);
	                return true;
	            }
	            case TRANSACTION_getRemainingTime: {
	                long result = this.getRemainingTime();
	                reply.writeNoException();
	                reply.writeLong(result);
	                return true;
	            }
	            case TRANSACTION_isEnabled: {
	                boolean result = this.isEnabled();
	                reply.writeNoException();
	                // Booleans are sent as an int, 1 for true and 0 for false, since that is how
	                // the reading side decodes them.
	                reply.writeInt((result) ? 1 : 0);
	                return true;
	            }
	            case TRANSACTION_isAutoMode: {
	                boolean result = this.isAutoMode();
	                reply.writeNoException();
	                reply.writeInt((result) ? 1 : 0);
	                return true;
	            }
	            case TRANSACTION_isSupported: {
	                boolean result = this.isSupported();
	                reply.writeNoException();
	                reply.writeInt((result) ? 1 : 0);
	                return true;
	            }
	            case TRANSACTION_isActive: {
	                boolean result = this.isActive();
	                reply.writeNoException();
	                reply.writeInt((result) ? 1 : 0);
	                return true;
	            }

	            case TRANSACTION_setBrightness: {
	                // The single argument is read in the position the proxy wrote it, directly
	                // after the token.
	                int _arg0 = data.readInt();
	                this.setBrightness(_arg0);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_resetSettings: {
	                this.resetSettings();
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_getStatus: {
	                int result = this.getStatus();
	                reply.writeNoException();
	                reply.writeInt(result);
	                return true;
	            }
	            case TRANSACTION_addStateChangedListener: {
	                IGlowLightStateChangedListener _arg0;
	                // The listener arrives as a binder and is resolved the same way asInterface
	                // resolves this service: a same-process listener object is used directly, a
	                // remote one is wrapped, and a null binder yields null.
	                _arg0 = IGlowLightStateChangedListener.Stub
	                        .asInterface(data.readStrongBinder());
	                this.addStateChangedListener(_arg0);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_removeStateChangedListener: {
	                IGlowLightStateChangedListener _arg0;
	                _arg0 = IGlowLightStateChangedListener.Stub
	                        .asInterface(data.readStrongBinder());
	                this.removeStateChangedListener(_arg0);
	                reply.writeNoException();
	                return true;
	            }
	        }
	        // Other codes go to Binder's default handling, which answers the system transactions
	        // it knows and otherwise reports the code as not handled.
	        return super.onTransact(code, data, reply, flags);
	    }

		/**
		 * Sends calls to a service in another process through the wrapped binder.
		 */
		private static class GlowLightServiceProxy implements IGlowLightService
		{
			private IBinder remote;

			GlowLightServiceProxy( IBinder remote )
			{
				this.remote = remote;
			}

			public void setBrightness(int brightness) throws RemoteException
			{
				// Both parcels come from Android's pool and must be recycled; the finally block
				// does so whether the transaction succeeds or throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					// This string must stay identical to Stub.DESCRIPTOR, or enforceInterface on
					// the receiving side rejects the call.
					data.writeInterfaceToken( "nook.partner.service.IGlowLightService" );
					data.writeInt(brightness);
					this.remote.transact( TRANSACTION_setBrightness, data, reply, 0 );
					// Rethrows any exception the service wrote into the reply; on success it
					// consumes the no-exception marker.
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return;
			}

			public int getTargetLevel() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken( "nook.partner.service.IGlowLightService" );
					this.remote.transact( TRANSACTION_getTargetLevel, data, reply, 0 );
					reply.readException();
					// The int is read after readException because the stub writes its marker
					// first; the return value is taken before finally recycles the reply.
					return reply.readInt();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public int getCurrentLevel() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken( "nook.partner.service.IGlowLightService" );
					this.remote.transact( TRANSACTION_getCurrentLevel, data, reply, 0 );
					reply.readException();
					return reply.readInt();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public void resetSettings() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken( "nook.partner.service.IGlowLightService" );
					this.remote.transact(TRANSACTION_resetSettings, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Returns the wrapped remote binder, so passing this proxy back across Binder sends
			 * the original service reference.
			 */
			public IBinder asBinder()
			{
				return this.remote;
			}

			public int getMaxLevel() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken( "nook.partner.service.IGlowLightService" );
					this.remote.transact(TRANSACTION_getMaxLevel, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public int getStatus() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken( "nook.partner.service.IGlowLightService" );
					this.remote.transact(TRANSACTION_getStatus, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public int getMinLevel() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken( "nook.partner.service.IGlowLightService" );
					this.remote.transact(TRANSACTION_getMinLevel, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public long getRemainingTime() {
				return 0;
			}

			@Override
			public boolean isActive() {
				return false;
			}

			@Override
			public boolean isSupported() {
				return false;
			}

			@Override
			public boolean isAutoMode() {
				return false;
			}

			@Override
			public long getTimeout() {
				return 0;
			}

			@Override
			public void addStateChangedListener(IGlowLightStateChangedListener localIS) {

			}

			@Override
			public boolean isEnabled() {
				return false;
			}

			@Override
			public void removeStateChangedListener(IGlowLightStateChangedListener localIS) {

			}
		}
	}

	/**
	 * No-op implementation: every method does nothing or returns 0, false or null.
	 */
	class Default implements IGlowLightService{

		@Override
		public void setBrightness(int brightness) {

		}

		@Override
		public int getTargetLevel() {
			return 0;
		}

		@Override
		public int getCurrentLevel() {
			return 0;
		}

		@Override
		public void resetSettings() {

		}

		@Override
		public IBinder asBinder() {
			// No binder backs this object, so it cannot be passed across processes.
			return null;
		}

		@Override
		public int getMaxLevel() {
			return 0;
		}

		@Override
		public int getStatus() {
			return 0;
		}

		@Override
		public int getMinLevel() {
			return 0;
		}

		@Override
		public long getRemainingTime() {
			return 0;
		}

		@Override
		public boolean isActive() {
			return false;
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public boolean isAutoMode() {
			return false;
		}

		@Override
		public long getTimeout() {
			return 0;
		}

		@Override
		public void addStateChangedListener(IGlowLightStateChangedListener localIS) {

		}

		@Override
		public boolean isEnabled() {
			return false;
		}

		@Override
		public void removeStateChangedListener(IGlowLightStateChangedListener localIS) {

		}
	}

}
