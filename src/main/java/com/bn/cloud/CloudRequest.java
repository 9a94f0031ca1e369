package com.bn.cloud;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.notification.Notification;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.DeviceManager;
import com.bn.cloud.CloudApi.CloudErrorListener;
import app.cloudlog.CloudLogger;
import app.support.FileUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Represents a Cloud request sent to the manager and the state for it.
 */
class CloudRequest implements Runnable {
	
	/**
	 * Counts instances created but not yet finalized: the constructor increments it and finalize
	 * decrements it.
	 */
	private static volatile int instanceCount = 0;
	
	public static interface RequestListener{
		/**
		 * Called before running this request
		 * @param request
		 */
		void onStart(CloudRequest request);
		
		/**
		 * Called before complete to make sure it is ok complete this request
		 * @param request
		 * @param errorCode
		 * @param errorDetail
		 * @return
		 */
		boolean shouldComplete(CloudRequest request, int errorCode, GpbCommons.Error errorDetail);
	}
			
	/**
	 * Last issued id; nextId pre-increments it, so the first request gets 1.
	 */
	private static long idCounter = 0;

	/** The request as specified by the client. */
    private BnCloudRequest requestSpec;

    private ClientDisconnectionMonitor deathMonitor;
    
    /** The active HTTP connection to the Cloud, if any. */
    private HttpURLConnection connection;

    /** Flags that we are cancelling the active HTTP connection. */
    private volatile boolean cancelled;
    
    /** Keeps track of how many times this request has been run */
    private int runCount = 0;

    /** The request's manager-specific ID. */
    private long requestId;
    
    /** The callback for this request's exit stage */
    private Runnable completion;
    
    /** The session associated with this request */
    private volatile BlobCallbackBase session;
    
    /** The manager hosting this request */
    final private RequestListener listener;
    
    private CloudErrorListener sink; 
    
    /** context */
    private Context context;

    /**
     * Creates a request.
     *
     * @param requestSpec as specified by the client
     */
    public CloudRequest(Context context, BnCloudRequest requestSpec, RequestListener listener, BlobCallbackBase session, CloudErrorListener sink) {
    	instanceCount++;
        this.requestId = nextId();
        this.cancelled = false;
        // A death monitor is set up only when the session has a binder, so a request without one
        // is never cancelled when the client dies.
        if(session != null && session.getBinder() != null){
        	this.deathMonitor = new ClientDisconnectionMonitor(session.getBinder());
        } else {
        	// unlisted
        	this.deathMonitor = null;
        }
        this.requestSpec = requestSpec;
        this.listener = listener;
        this.session = session;
        this.sink = sink;
        this.context = context;
    }

    /**
     * Disconnects the HTTP connection and sets it to null.
     */
    private synchronized void disconnect() {
        if (this.connection != null) {
        	this.connection.disconnect();
            this.connection = null;
        }
    }

    /**
     * Checks in turn whether
     * 1. the device is in flight mode
     * 2. wifi is off
     * 3. the network is not connected
     * 4. the internet is not available
     * and returns the matching error code, or null if none applies.
     */
    private Integer checkPreconditions(Context context) {
    	// The checks run in order and the first match wins, e.g. airplane mode with wifi also off
    	// yields -202, not -203.
    	Integer errorCode = null;
    	
    	if (BnCloudUtils.isAirplaneModeOn(this.context)) {
    		errorCode = -202;
        } else if (!BnCloudUtils.isWifiOn(this.context)) {
        	errorCode = -203;
        } else if (!BnCloudUtils.isNetworkConnected(this.context)) {
        	errorCode = -204;
        } else if(!BnCloudUtils.isInternetAvailable()) {
        	errorCode = -205;
        }
    	return errorCode;
    }
    
    private String resolveUrl(String command){
    	String uri = null;
    	// Only this command goes to the in-store server URL; every other command uses the general
    	// server URL.
    	if("GetInStoreUrlsAndLicense".equals(command)){
    		uri = DeviceManager.getInstoreServerUrl(this.context);
    	}else{
    		uri = DeviceManager.getServerUrl(this.context);
    	}
    	return uri;
    }
    
    /**
     * Counts the number of instances
     */
    public static int getInstanceCount(){
    	return instanceCount;
    }
    
    /**
     * Returns the error code for the given HTTP exception.
     * If the network appears disconnected, the corresponding error code
     * for a disconnected network is returned instead.
     */
    private static int mapError(Exception exception, Context context) {
    	// if we think we are disconnected, map exceptions to being disconnected
    	int errorCode = -1;
    	// Connectivity state takes precedence over the exception type, so a timeout while wifi is
    	// off maps to -203.
    	if (BnCloudUtils.isAirplaneModeOn(context)) {
    		errorCode = -202;
    	} else 
    	if (!BnCloudUtils.isWifiOn(context)) {
    		errorCode = -203; 
        } else 
        if (!BnCloudUtils.isNetworkConnected(context)) {
        	errorCode = -204;
        }
        else {
	        // ConnectTimeoutException and SocketTimeoutException are subclasses of
	        // InterruptedIOException, so they are tested inside this branch before it falls back
	        // to -130. Any exception that is not an IOException maps to -101.
	        if (exception instanceof IOException) {
	            if (exception instanceof InterruptedIOException) {
	                if (exception instanceof ConnectTimeoutException) {
	                    errorCode = -131;
	                } else
	                if (exception instanceof SocketTimeoutException) {
	                    errorCode = -132;
	                } else {
	                    errorCode = -130;
	                }
	            } else
	            if (exception instanceof UnknownServiceException) {
	                errorCode = -110;
	            } else
	            if (exception instanceof HttpRetryException) {
	                errorCode = -111;
	            } else
	            if (exception instanceof MalformedURLException) {
	            	errorCode = -112;
	            } else
	            if (exception instanceof SocketException) {
	                errorCode = -113;
	            } else
	            if (exception instanceof UnknownHostException) {
	                errorCode = -114;
	            } else
	            if (exception instanceof ClosedChannelException) {
	                errorCode = -116;
	            } else
	            if (exception instanceof SSLException) {
	            	errorCode = -121;
	            } else
	            {
	                errorCode = -122;
	            }
	        } else {
	            errorCode = -101;
	        }
        }
        return errorCode;
    }

    /**
     * Generates the next ID, starting from 1.
     */
    private static long nextId() {
        return ++idCounter;
    }

    /**
     * Runs this request and calls the completion handler.
     */
    private void execute() {
    	
    	// Called before anything else, even when URL resolution then fails.
    	listener.onStart(this);
    	
    	InputStream is = null;
        try {
            String command = requestSpec.getCommand();
            String uri = resolveUrl(command);

            CloudLogger.logRequest(this.context, System.currentTimeMillis(), requestId, requestSpec);

	        // A null URL completes with -301 before any connection is opened.
	        if (uri == null) {
	        	Log.d("BnCloudRequest", "Failed to retrieve URL, cancelling request");
	        	complete(-301, null, null, null);
	        	return;
	        }
	        
	        String swVersion = DeviceUtils.getTwoDigitSoftwareVersionFromManifest(this.context);
	        URL url = new URL(uri);
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	        connection.setDoOutput(true);
	        connection.setRequestProperty("User-Agent", "BnCloudReqSvc/0.1");
	        // Both the connect and read timeouts are 30 seconds.
	        connection.setConnectTimeout(30000);
	        connection.setReadTimeout(30000);
	        connection.setRequestProperty("Bn-Command", command);
            connection.setRequestProperty("Bn-Model", DeviceManager.getModel(this.context));
            connection.setRequestProperty("Bn-Swversion", swVersion);
            connection.setRequestProperty("Bn-Serialnumber", DeviceManager.getSerialNumber(this.context));
            connection.setRequestProperty("Bn-Build", DeviceUtils.getVersionNameFromManifest(this.context));
            
	        if (requestSpec.getFormat().equals(BnCloudRequest.PayloadFormat.JSON)) {
	        	connection.setRequestProperty("Content-Type", "application/json");
	        	connection.setRequestMethod("POST");
	        }

	        Log.d("BnCloudRequest", "Server URI: " + uri);

	        // prepare request
	        postStatus(BnCloudRequestProgress.ProgressStage.COMMUNICATING_WITH_CLOUD);
	        byte[] payload = CloudMarshaller.marshalRequest(requestSpec.getMessage(), command, requestSpec.getVersion(), swVersion, new ArrayList<Object>());

            // Fixed-length mode must be set before getOutputStream, and exactly payload.length
            // bytes must then be written.
            connection.setFixedLengthStreamingMode(payload.length);
	        FileUtils2.copyStream(new ByteArrayInputStream(payload), connection.getOutputStream());

            // The field is assigned only after the body is written, so a cancel before that point
            // cannot disconnect this connection.
            connection.connect();

            // allow connection to be subjected to aborting
	        this.connection = connection;

	        // execute
	        Log.d("BnCloudRequest", "statusLine: " + connection.getResponseMessage());
	        // Any 4xx or 5xx status becomes -100; every other status, such as 302, counts as
	        // success.
	        int responseCode = toErrorCode(connection.getResponseCode());


	        if (responseCode != 0) {
	        	Log.d("BnCloudRequest", "HTTP request failed, err= " +  connection.getResponseMessage());
	        	complete(responseCode, null, null, null);
	        	return;
	        }

            // getContentLength returns -1 when the length is unknown, so only an explicit
            // zero-length response fails with -3.
            if (connection.getContentLength() == 0)
            {
                Log.d("BnCloudRequest", "Response entity content length is zero");
                complete(-3,null,null,null);
                return;
            }

            // response message
            is = connection.getInputStream();
            CloudMarshaller.unmarshalResponse(is, marshalCallback);

        } catch (Exception ex) {

        	Log.d("BnCloudRequest", "Exception during " + this.toString() + " execution. Aborted=" + cancelled, ex);
        	
        	// test if the request was part of an abort that can cause a thrown exception
        	if (!cancelled) {
	        	// cancel() has already completed the request, so an exception caused by its
	        	// disconnect is not reported a second time. The connectivity checks win over the
	        	// exception type.
	        	Integer errCode  = checkPreconditions(context);  // map to error type
	        	if(errCode == null)  errCode = mapError(ex, context);

	        	// The detail carries the numeric code as a string and the exception text,
	        	// serialized into the errorDetail slot.
	        	complete(errCode, null, GpbCommons.Error.newBuilder()
					         							.setErrorCode(String.valueOf(errCode))
					         							.setErrorText(ex.toString())
									 					.build()
									 					.toByteArray(), null);
	        }

        } finally {
        	// The stream is closed on every path; it is still null if the code failed before the
        	// response was read.
        	BnCloudUtils.closeQuietly(is);
        	disconnect();
        }
       
    }
    
    private static int toErrorCode(int responseCode){
    	int ret = 0;
    	// The range is inclusive, so both 400 and 599 map to -100.
    	if(400 <= responseCode && responseCode <=  599){
    		ret = -100;
    	}
    	return ret;
    }
    
    /**
     * Signals that this request has been cancelled and stops its execution.
     */
    public void cancel(int errorCode) {
        // The flag is set before complete and disconnect so that execute's catch block does not
        // complete the request again. Disconnecting second aborts any in-flight I/O.
        cancelled = true;
        complete(errorCode, null, null, null);
        disconnect();
    }
    
    public BnCloudRequest getRequestSpec(){
    	return requestSpec;
    }
    
    /**
     * Completes the request (normally or due to a cancellation) and notifies the session on a separate thread.
     */
    protected synchronized void complete(final int errorCode, final byte[] errorString, final byte[] errorDetail, final GpbCommons.Error detail) {  
    	// Logged before the listener check, so attempts that the listener vetoes are logged too.
    	CloudLogger.logResponse(this.context, System.currentTimeMillis(), requestId, requestSpec, errorString, errorCode, errorDetail, detail);

    	// On a veto the session is not notified and the death monitor stays linked.
    	if(!listener.shouldComplete(this, errorCode, detail)){
    		return ;
    	}
    	
    	final byte[] errorDetail1;
    	// On success with no error bytes, the serialized detail is sent as errorDetail, but only
    	// if it is non-empty.
    	if(errorCode == 0 && errorDetail == null && detail != null){
    		byte[] bs = detail.toByteArray();
    		if(bs != null && bs.length != 0){
    			errorDetail1 = bs;
    		}else{
    			errorDetail1 = errorDetail;
    		}
    	}else{
    		errorDetail1 = errorDetail;
    	}
    	final RequestStatusParcel status = new RequestStatusParcel(requestId, errorCode, requestSpec.getTag());

		// callback should happen in a separate thread to avoid communication blocking on the service
    	new Thread(){
			public void run(){
				Log.i("BnCloudRequest", "completeRequest: " + requestSpec.getCommand() + "v" + requestSpec.getVersion());
				session.notifyResult(status, errorString, errorDetail1);
			}
		}.start();

    	
    	// Unlinked after the notification is scheduled, so a later client death no longer cancels
    	// a completed request.
    	if(deathMonitor != null){
    		deathMonitor.unlink();
    		deathMonitor = null;
    	}
    }

    @Override
    protected void finalize() throws Throwable {
    	instanceCount--;
    	if(deathMonitor != null){
    		deathMonitor.unlink();
    		deathMonitor = null;
    	}
		super.finalize();
	}

	public Runnable getCompletion() {
		return completion;
	}

	public long getId() {
		return requestId;
	}
	
	public void postStatus(BnCloudRequestProgress.ProgressStage status){
		this.sink.onProgress(new BnCloudRequestProgress(getId(), status));
	}

	public int getRunCount(){
		return runCount;
	}
	
	public void setCompletion(Runnable completion) {
		this.completion = completion;
	}
	
    /// Runnable  interface implementation ////////////////////////////////////////////////////////

	public void run(){
		Log.d("BnCloudRequest", "run " + requestId);	
		// Incremented on every run, including reruns of the same request.
		runCount++;
		try{
			execute();
		} catch (Throwable e){
			Log.d("BnCloudRequest", "runImpl() failed", e);
			// Any Throwable escaping execute terminates the whole process.
			NookSystemUtils.exitProcess("Request.runImpl() raised: " + e);
		}
	}
	
	public String toString(){
		return "Request[" + requestId + "]";
	} 
	
	/**
	 * Cancels the request with -303 when the client's binder dies.
	 */
	private class ClientDisconnectionMonitor implements IBinder.DeathRecipient{
		private volatile IBinder binder;
		
		public ClientDisconnectionMonitor(IBinder binder){
			this.binder = binder;
			try{
				this.binder.linkToDeath(this, 0);
			} catch (RemoteException e){
				Log.d("BnCloudRequest", "Monitor setup error", e);
				// linkToDeath throws RemoteException when the binder is already dead; rethrowing
				// makes the CloudRequest constructor fail.
				throw new RuntimeException(e);
			}
		}
		
		public void unlink(){
			// Repeated calls do nothing, which lets complete, finalize and the monitor's own
			// finalize all call unlink.
			if(binder == null){
				return;
			}
			binder.unlinkToDeath(this, 0);
			binder = null;
		}
		
		@Override
		public void binderDied(){
			Log.d("BnCloudRequest", "ClientDisconnectionMonitor.binderDied()");
			// need to set cancel on this
			cancel(-303);
			
		}
		
		protected void finalize() throws Throwable{
			unlink();
			super.finalize();
		}
		
	}

    /**
     * Feeds the unmarshalling outcome into complete. Notifications are handed off without
     * completing the request.
     */
    private CloudMarshaller.MarshalCallback marshalCallback = new CloudMarshaller.MarshalCallback() {
        @Override
        public void onError(int errorCode) {
            String msg = "handleError(" + errorCode + ")";

            Log.d("BnCloudRequest", msg);
            complete(errorCode, null, null, null);
        }

        @Override
        public void onResult(byte[] response, byte[] error, GpbCommons.Error detail) {
            // The response body travels in complete's errorString slot and reaches notifyResult as
            // its second argument.
            complete(0, response, error, detail);
        }

        @Override
        public void onNotifications(List<Notification.notificationV1> notifications) {
            NotificationStore.getInstance().handleNotifications(notifications);
        }
    };
}
