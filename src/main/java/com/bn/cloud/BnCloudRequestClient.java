/*
 * Client side of a bound Android service. The constructor binds to the cloud request service,
 * ConnectionHandler stores the IRequestHandler once connected, and the execute variants send
 * RequestParcels through it. A request with a response listener gets a BlobCallbackHolder kept in
 * a subscriber set, so that on disconnection pending holders are failed with an ErrorRequest
 * carrying -301. Callers must wait for onServiceConnectedBnCloudRequestSvc before executing; until
 * then execute2 returns -1 and cancel2 throws. release unbinds and clears the subscribers without
 * notifying them.
 */
package com.bn.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bn.nook.cloud.iface.Log;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudErrorListener;
import com.bn.cloud.CloudApi.CloudRequestListener;

import packages.AppPackages;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class BnCloudRequestClient {

    public static final int flagNone = 0;
    public static long unsetId = 0L;
    public static long errorRemote = -1000;
    public static long errorUnavailable = -1001;

    /**
     * Held weakly so the client does not keep the Context alive; if it has been collected,
     * release's unbindService call throws and the exception is caught and logged.
     */
    private final WeakReference context;
    private volatile ServiceListener listener;
    private volatile IRequestHandler handler;
    private volatile ConnectionHandler connection;

    /**
     * Raw set of BlobCallbackHolder instances awaiting a response, touched only through this
     * client's synchronized methods.
     */
    private HashSet subscribers;

    private BnCloudRequestClient(Context context,
            ServiceListener listener) throws BnCloudServiceException {
        super();
        this.context = new WeakReference(context);
        this.listener = listener;
        subscribers = new HashSet();
        Intent i = new Intent();
        i.setClassName(AppPackages.packageName, "com.bn.cloud.BnCloudRequestSvc");

        this.connection = new ConnectionHandler();
        // BIND_AUTO_CREATE starts the service if needed; binding completes asynchronously, so
        // handler stays null until onServiceConnected runs.
        boolean bound = context.bindService(i, connection,
                Context.BIND_AUTO_CREATE);

        if (!bound) {
            this.handler = null;
            String msg = "Cannot bind with service: " +
                "Context.bindService() failed";
            throw new BnCloudServiceException(msg);
        }
    }


    /**
     * The returned client cannot send yet; it becomes usable when the listener's connected
     * callback fires.
     */
    public static BnCloudRequestClient connect(Context context,
            ServiceListener listener)
            throws BnCloudServiceException {
        BnCloudRequestClient client = new BnCloudRequestClient(context, listener);
        return client;
    }

    public void cancel2(long rischeduleId) throws BnCloudServiceException {
        Log.d("BnCloudRequest", this + ".cancel(" +
            rischeduleId + ")");
        // Reads handler once into a local so that a disconnect nulling the field cannot strike
        // between the null check and the call.
        IRequestHandler h = handler;
        if (h == null) {
            throw new BnCloudServiceException("Cannot cancel: service not connected");
        }
        try {
            h.cancel(rischeduleId);
        } catch (RemoteException e) {
            throw new BnCloudServiceException(e.toString());
        }
    }

    public synchronized void clearSubscribers() {
        Log.d("BnCloudRequest", "reset - clearing all subscribers.");
        subscribers.clear();
    }

    public synchronized void removeSubscriber(BlobCallbackHolder cbh) {
        subscribers.remove(cbh);
    }

    public long execute4(BnCloudRequest request) throws BnCloudServiceException {
        return execute3(request, null);
    }
    /**
     * Unbinds on garbage collection if release was never called; release returns early once
     * connection is null.
     */
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public long execute3(BnCloudRequest request, CloudRequestListener callback) throws BnCloudServiceException {
        return execute2(request, callback, null);
    }

    /**
     * The holder is registered before the request is sent so that a fast response finds it. With
     * no handler bound, the holder is removed and -1 is returned instead of throwing; a
     * RemoteException becomes a BnCloudServiceException.
     */
    public long execute2(BnCloudRequest request,
                         CloudRequestListener callback, CloudErrorListener errorcallback) throws BnCloudServiceException {
        Log.d("BnCloudRequest", this + ".execute(" + request + ")");
        Log.d("BnCloudRequest", "Synchronizing LRP: " + this + ", execute = " + request);
        RequestParcel requestp = new RequestParcel(request);

        IBlobCallback callbackStub = null;
        BlobCallbackHolder callbackHpr = null;
        if (callback == null) {
            callbackStub = null;
        } else {
            // The holder's key is the request's command, which later tags the response handed to
            // the listener.
            callbackHpr =
                new BlobCallbackHolder(callback, this, request.getCommand());
            addSubscriber(callbackHpr);
            callbackStub = callbackHpr.getCallback();
        }
        IProgressCallback progress = null;
        if(errorcallback != null) {
            ProgressCallbackHolder progressh = new ProgressCallbackHolder(errorcallback);
            progress = progressh.getCallback();
        }

        long result;
        try {
            if (handler != null) {
                result = handler.request(requestp, callbackStub, null,
                        progress);
            } else {
                if (callbackHpr != null) {
                    removeSubscriber(callbackHpr);
                }
                result = -1;
            }
        } catch (RemoteException e) {
            throw new BnCloudServiceException(e.toString());
        }
        return result;
    }

    public synchronized void notifyDisconnection() {
        Log.d("BnCloudRequest",
            "notifyDisconnection(): subscribers no=" + subscribers.size());
        for (BlobCallbackHolder subscriber :
                ((HashSet<BlobCallbackHolder>)subscribers)) {

            subscriber.fail(new ErrorRequest(subscriber.getKey(), -301));
        }
    }

    public synchronized void addSubscriber(BlobCallbackHolder cbh) {
        subscribers.add(cbh);
    }

    /**
     * Clears listener first so that connection callbacks arriving afterwards are ignored; the null
     * check on connection makes repeated calls no-ops.
     */
    public void release() {
        listener = null;
        if (connection == null) return;
        try {
            clearSubscribers();
        } catch (Exception e) {
            Log.d("BnCloudRequest", "notification reset failed", e);
        }
        try {
            ((Context)context.get()).unbindService(connection);
        } catch (Exception e) {
            Log.d("BnCloudRequest", "Ignore unbind service crash");
        }
        connection = null;
    }

    private class ConnectionHandler implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (listener != null) {
                // handler is set only while a listener is registered, so a connection that arrives
                // after release is not used.
                handler = IRequestHandler.Stub.asInterface(binder);
                listener.onServiceConnectedBnCloudRequestSvc(
                        BnCloudRequestClient.this);
            }
		}

		public void onServiceDisconnected(ComponentName name) {
		    if (listener != null) {
		        // Pending subscribers are failed before the listener hears of the disconnect, and
		        // handler is cleared last.
		        notifyDisconnection();
				listener.onServiceDisconnectedBnCloudRequestSvc();
				handler = null;
			}
		}
	}

    public interface ServiceListener {
        public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient client);
        public void onServiceDisconnectedBnCloudRequestSvc();
    }
}
