package app.download;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.downloads.provider.DownloadService;
import com.bn.nook.downloads.provider.IDownloadRequestHandler;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Single owner of the binding to DownloadService. Binding and unbinding run as messages on one
 * HandlerThread, so the connection field is only read and replaced on that thread.
 */
public class DownloadRequestHandler {
	private static DownloadRequestHandler instance;
	private BindingHandler handler;
	private HandlerThread thread;
	private static final int MSG_BIND_SERVICE = 0;
	private static final int MSG_UNBIND_SERVICE = 1;
	private static final String TAG = "DownloadRequestHandler";
	
	/***
	 * This private constructor starts the thread for this handler.
	 */
	private DownloadRequestHandler() {
		this.thread = new HandlerThread("DownloadRequestHandler");
		this.thread.start();
		// The looper exists once start() has returned, so the handler can be built right away.
		this.handler = new BindingHandler(thread.getLooper());
	}
	
	/***
	 * Returns the handler of the given instance.
	 * 
	 * @param instance	The DownloadRequestHandler whose handler is wanted
	 * @return			The handler field
	 */
	static BindingHandler getHandler(DownloadRequestHandler instance) {
		return instance.handler;
	}
	
	/***
	 * This is a singleton.
	 * @return	The instance of this singleton.
	 */
	public synchronized static DownloadRequestHandler getInstance() {
		
		// The method is synchronized, so concurrent first calls still create one instance and one
		// thread.
		if(instance == null)
			instance = new DownloadRequestHandler();
		
		return instance;
	}

	/***
	 * Binds and unbinds the DownloadService on the handler thread.
	 */
	private class BindingHandler extends Handler {
		/**
		 * Each element stands for one update request made while no service was connected. The
		 * elements carry no data.
		 */
		private Queue pendingQueue;
		private DownloadServiceConnection connection;
		
		/***
		 * Creates a handler 
		 * 
		 * @param looper	The looper of the HandlerThread on which
		 * 					the messages are handled
		 */
		public BindingHandler(Looper looper) {
			super(looper);
			this.pendingQueue = new LinkedList();
		}

		/***
		 * Asks the connected service to update. While no service is
		 * connected the request is queued.
		 */
		private void updateFromProvider() {
			synchronized (this.pendingQueue) {
				// service is null until onServiceConnected runs, and again after
				// onServiceDisconnected.
				IDownloadRequestHandler service = this.connection.getService();
				if (service != null)
					try {
						service.requestUpdate();
					} catch (RemoteException e) {
						// A failed remote call sends another bind message. With a connection present,
						// that message calls this method again.
						this.sendEmptyMessage(MSG_BIND_SERVICE);
						Log.e(DownloadRequestHandler.TAG, "updateFromProvider: " + e);
					}
				else {
					this.pendingQueue.add(new Object());
					Log.w(DownloadRequestHandler.TAG, "updateFromProvider: null RequestHandler. Queue size: " + this.pendingQueue.size());
				}
			}
		}

		public Queue<Object> pendingQueue() {
			return this.pendingQueue;
		}

		/***
		 * Binds the service, or updates when it is bound already; or unbinds it.
		 */
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_BIND_SERVICE: { // 0

				if (connection == null) {
					Log.d(DownloadRequestHandler.TAG, "MSG_BIND_SERVICE");
					
					connection = new DownloadServiceConnection();
					synchronized (this.pendingQueue) {
						this.pendingQueue.add(new Object());
					}
					// BIND_AUTO_CREATE starts the service if needed. The connection is stored
					// before the result arrives, so later bind messages take the update path; it
					// counts as bound from the call on, so an unbind before the result releases it.
					connection.isBound = NookApplication.getContext().bindService(
							new Intent(NookApplication.getContext(),
									DownloadService.class), connection,
							Service.BIND_AUTO_CREATE);
				} else {
					Log.d(DownloadRequestHandler.TAG, 
							"MSG_BIND_SERVICE: DownloadService is bound already");
					
					this.updateFromProvider();
				}
					
				break;
			}
			case MSG_UNBIND_SERVICE: {

				if (connection != null) {
					if (connection.isBound()) {
						Log.d(DownloadRequestHandler.TAG, 
								"MSG_UNBIND_SERVICE: DownloadService unbind");
						// Reached once bindService has taken the connection, connected or not yet.
						NookApplication.getContext().unbindService(connection);
					} else {
						Log.d(DownloadRequestHandler.TAG, 
								"MSG_UNBIND_SERVICE: DownloadService ServiceConnection is not null, " +
								"but there is no bind");
					}
					
					// Cleared in both cases so the next bind message creates a fresh connection.
					connection = null;
				} else {
					Log.d(DownloadRequestHandler.TAG, 
							"MSG_UNBIND_SERVICE: DownloadService is already unbound...");
				}
				
				break;
			}
			default:
				break;
			}
		}
	}

	private class DownloadServiceConnection implements ServiceConnection {
		
		private IDownloadRequestHandler service;
		private Object lock;
		private boolean isBound;
		
		public DownloadServiceConnection() {
			this.service 		= null;
			this.lock 			= new Object();
			this.isBound 		= false;
		}
		
		public IDownloadRequestHandler getService() {
			
			// The lock guards only the service reference, which the callbacks replace on the main
			// thread while the handler thread reads it.
			synchronized(lock) {
				return this.service;
			}
			
		}
		
		public boolean isBound() {
			return this.isBound;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			this.isBound = true;
			synchronized(lock) {
				this.service = IDownloadRequestHandler.Stub.asInterface(service);
			}
			
			Log.d(DownloadRequestHandler.TAG, 
					"DownloadServiceConnection.onServiceConnected: Queue size: " 
					+ 	DownloadRequestHandler.getHandler(DownloadRequestHandler.this).pendingQueue().size());
			
			// Each queued request becomes one bind message, which now reaches updateFromProvider.
			// Example: three requests queued while disconnected give three requestUpdate calls.
			synchronized (DownloadRequestHandler.getHandler(DownloadRequestHandler.this).pendingQueue()) {
				while (DownloadRequestHandler.getHandler(DownloadRequestHandler.this).pendingQueue().size() > 0) {
					DownloadRequestHandler.getHandler(DownloadRequestHandler.this).pendingQueue().poll();
					DownloadRequestHandler.getHandler(DownloadRequestHandler.this).sendEmptyMessage(
							MSG_BIND_SERVICE);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			this.isBound = false;
			Log.d(DownloadRequestHandler.TAG, "DownloadServiceConnection.onServiceDisconnected");
			
			synchronized(lock) {
				this.service = null;
			}
			
		}
	}
	/**
	 * Binds the DownloadService, or asks it to update when it is bound already.
	 */
	public void bindService2() {
		Log.d(TAG, "bindService");
		this.handler.sendEmptyMessage(MSG_BIND_SERVICE);
		
	}

	/**
	 * A bind message already queued therefore runs after the unbind and binds anew.
	 */
	public void unbindService2() {
		Log.d(TAG, "unbindService");
		
		// The unbind message goes to the front of the queue.
		this.handler.sendMessageAtFrontOfQueue(this.handler.obtainMessage(MSG_UNBIND_SERVICE));
	}

}
