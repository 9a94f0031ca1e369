/*
 * Keeps a connection to the cloud request service through BnCloudRequestClient and submits
 * requests over it. The constructor posts message 2, whose handler calls bindService. The
 * connection callback stores the client when it connects. On a disconnect it clears the client and
 * posts message 2 again after 3 seconds, and a failed connect reschedules it the same way, so
 * binding keeps retrying. submitRequest uses the stored client when present, and otherwise waits
 * for one on a background thread. cleanup releases the client.
 */
package cloud.ixvito;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;

import com.bn.cloud.CloudApi.CloudRequestListener;
import com.bn.cloud.ErrorRequest;
import com.bn.cloud.CloudApi.BnCloudServiceException;

public class CloudConnector {

    private Context      context;
    private Handler      handler;
    /**
     * volatile because the connection callback writes it and the background thread in
     * submitRequest reads it.
     */
    private volatile BnCloudRequestClient service;

    private BnCloudRequestClient.ServiceListener connectionCallback = new BnCloudRequestClient.ServiceListener() {
        public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient serviceIn) {
            CloudConnector.this.service = serviceIn;
            // Message 1 is handled as a no-op.
            handler.sendEmptyMessage(1);
        }

        public void onServiceDisconnectedBnCloudRequestSvc() {
            CloudConnector.this.service = null;
            handler.sendEmptyMessageDelayed(2, 3000L);
        }
    };

    public CloudConnector(Context context) {
        // The no-argument Handler uses the calling thread's Looper, so this constructor must run
        // on a thread that has one.
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    int id = msg.what;
                   
                    switch (id) {
                        case 1:
                            break;
                        case 2:
                        	bindService();
                            break;
                        default:
                            super.handleMessage(msg);
                            break;
                    }
                } catch (Throwable throwable) {
                    // Catches everything so that a failure while binding never propagates out of
                    // the Looper thread.
                    Log.e("Nook", "Unexpected", throwable);
                }
            }
        };
        this.context = context;
        // The first bind is asynchronous, so service stays null until the callback fires.
        this.handler.sendEmptyMessage(2);
    }

    private void bindService() {
        try {
            BnCloudRequestClient.connect(context, this.connectionCallback);
        } catch (BnCloudServiceException serviceException) {
            Log.e("Nook", "Cannot get handle on Acme Cloud Request Service", serviceException);
            handler.sendEmptyMessageDelayed(2, 3000L);
        }
    }

    /**
     * Calls finalize directly to release the client without waiting for garbage collection. A
     * second call does nothing, because service has been nulled.
     */
    public void cleanup() throws Throwable {
        finalize();
    }

    protected void finalize() throws Throwable {
        try {
            if (this.service != null) {
                this.service.release();
                this.service = null;
            }
        } finally {
            super.finalize();
        }
    }

    public long submitRequest(final BnCloudRequest request, final CloudRequestListener listener) throws BnCloudServiceException {
        // When not connected, the request runs later on a new thread and this method returns 0
        // instead of execute3's result; if it cannot run then, the listener gets a failed
        // response.
        if (service == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sleeps 1, 2, 3, 4, then 5 seconds, for at most 15 seconds in total, and
                    // stops as soon as a connection arrives.
                    for (int i = 1; service==null && i<=5; i++) {
                        try { Thread.sleep(i*1000); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                    try {
                        // Service still not connected after waiting
                        BnCloudRequestClient current = service;
                        if (current==null) { throw new BnCloudServiceException("Service not ready"); }
                        current.execute3(request, listener);
                    } catch (BnCloudServiceException e) {                    
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onResponse(new ErrorRequest(request.getCommand(), (int) BnCloudRequestClient.errorUnavailable), null, null);
                        }
                    }
                }                
            }).start();
            return 0;
        } else {
            // When connected, the result of execute3 is returned and its BnCloudServiceException
            // reaches the caller.
            return service.execute3(request, listener);
        }
    }
    
}
