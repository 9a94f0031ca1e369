/*
 * Runs a background service that keeps an in-store reading session in step with WiFi, USB mass
 * storage, provisioning and client commands. Broadcasts, start commands and binder calls become
 * messages on a HandlerThread, whose ServiceHandler feeds each one into transitionState, which
 * moves mSessionState through the SessionState values. An InstoreAgent looks for the store and
 * reports back through onComplete; a status update leads to a signed cloud request for a store
 * token, and TokenCallback posts the outcome back to the handler. Two Timers drive a watchdog on
 * the agent and a delayed force stop after a graceful stop, and
 * ACTION_BN_INSTORE_SESSION_STATE_CHANGE broadcasts tell other components when the session turns
 * active or inactive.
 */
package com.lorvoro.connectivity.instore;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.bn.cloud.BnCloudRequest;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import cloud.ixvito.CloudConnector;
import com.bn.cloud.CloudApi.CloudResponse;
import com.bn.cloud.CloudApi.CloudRequestListener;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import debug.DebugConfig;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements InstoreAgent.Listener so that the agent's result reaches onComplete, which turns it
 * into a handler message.
 */
public class InstoreService extends Service implements InstoreAgent.Listener {

	/**
	 * Only SESSION_START, SESSION_ACTIVATING, SESSION_ACTIVE, SESSION_TERMINATING and
	 * SESSION_TERMINATED are ever stored in mSessionState; SESSION_STOP and SESSION_FORCE_STOP are
	 * only passed to transitionState as requests.
	 */
	enum SessionState {
		SESSION_START,           // New Session requested, but Agent has not started yet.
		SESSION_ACTIVE,          // Agent found a store and the store token was received.
		SESSION_ACTIVATING,      // Request server for session tokens.
		SESSION_STOP,            // Session stop requested.
		SESSION_FORCE_STOP,      // Session stopped immediately.
		SESSION_TERMINATING,     // Delayed force stop is scheduled.
		SESSION_TERMINATED       // No session.
	};

	private static final String TAG = "InstoreService";

	static final String STORE_PREFS_NAME = "risPreferences";
	/**
	 * Multi-process mode is used because these preferences are cleared here by clearPreferences on
	 * every session reset.
	 */
	private static final int STORE_PREFS_MODE = Context.MODE_MULTI_PROCESS;

	// Constants sent with intent:ACTION_BN_INSTORE_SESSION_STATE_CHANGE
	static final int SESSION_INACTIVE = 0;
	/**
	 * Shares its name with SessionState.SESSION_ACTIVE: in case labels of a switch on SessionState
	 * the enum constant is meant, while as a plain expression, as in
	 * broadcastSessionState(SESSION_ACTIVE), this int is used.
	 */
	static final int SESSION_ACTIVE = 1;

	// BN ACTIONS
	// sent when instore session is terminated or restored.
    private static final String ACTION_BN_INSTORE_SESSION_STATE_CHANGE =
    		"com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE";

    // Allow other components to start or stop reading instore service. 
	private static final String ACTION_BN_INSTORE_SERVICE_START =
			"com.lorvoro.intent.action.ACTION_BN_INSTORE_SERVICE_START";
	private static final String ACTION_BN_INSTORE_SERVICE_STOP =
			"com.lorvoro.intent.action.ACTION_BN_INSTORE_SERVICE_STOP";
	private static final String ACTION_BN_PROVISIONED = "com.lorvoro.action.PROVISIONED"; 
	
	// String Extras associated with intent ACTION_BN_INSTORE_SESSION_STATE_CHANGE
	static final String EXTRA_BN_INSTORE_SESSION_STATE =
			"EXTRA_BN_INSTORE_SESSION_STATE";
	static final String EXTRA_BN_READINSTORE_STOREID =
			"EXTRA_BN_READINSTORE_STOREID";
	static final String EXTRA_BN_READINSTORE_STORETOKEN =
			"EXTRA_BN_READINSTORE_STORETOKEN";
	static final String EXTRA_BN_READINSTORE_SESSIONID =
			"EXTRA_BN_READINSTORE_SESSIONID";
	
    // Service Control Messages
	private static final int MSG_SESSION_START = 101;
	private static final int MSG_SESSION_STOP = 102;
    private static final int MSG_SESSION_FORCE_STOP = 103;
    private static final int MSG_SESSION_TERMINATE = 104;
    /**
     * Posted by TokenCallback once the store token and its expiration time are stored, moving
     * ACTIVATING to ACTIVE.
     */
    private static final int MSG_SESSION_ESTABLISHED = 105;

	// InstoreAgent Messages
	static final int MSG_AGENT_IDLE = 200;
	static final int MSG_AGENT_STORE_FOUND = 201;
	static final int MSG_AGENT_STATUS_UPDATED = 202;
	static final int MSG_AGENT_DEVICE_UNPROVISIONED = 203;
	/**
	 * Posted from onComplete, one for each agent result state.
	 */
	static final int MSG_AGENT_FAILED = 204;

	// Cloud Connector Messages
	private static final int MSG_SERVER_TIEMOUT = 300;

    // Delay (ms) after a session stop before the session is force-stopped.
	private long mOnStopTimeoutMs = 3000L;

	// Watchdog timeout (ms) for the instore agent; the session is force-stopped when it expires.
	private long mInstoreAgentTimeoutMs = 120000L;

	private WifiManager.WifiLock mWifiLock = null;
	/**
	 * Held only on supported models, from acquireLocks until releaseLocks; released again on every
	 * force stop.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * These are written in onCreate and read from code on other threads, such as the TimerTasks
	 * and the binder stub.
	 */
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;
	private volatile com.lorvoro.connectivity.instore.InstoreAgent mInstoreAgent;

	private CloudConnector mCloudService;
	private WifiManager mWifiManager;

	// Identifies the current session.
	private long mCurrentSessionId;

	// State of the Instore Session.
	private SessionState mSessionState;

	// Id of the current store.
     private String mStoreId;

	// Store access token received from the cloud.
	 private String mStoreToken;

	// Tokens reported by the agent for the session.
	private String mDeviceAuth;
	private String mUserAuth;

	// Store token expiration time.
	private String mStoreTokenExpTime;

	/**
	 * Each Timer is created in onCreate and cancelled in onDestroy; scheduling on a cancelled
	 * Timer throws, which startWatchdog and scheduleDelayedNotification catch.
	 */
	private Timer mOnStopTimer = null;
	private Timer mInstoreAgentTimer = null;

	private TimerTask mOnStopTimerTask = null;
	private TimerTask mAgentTimerTask = null;

    private LocalBinder mLocalBinder = new LocalBinder();

    public class LocalBinder extends Binder {
    }

    /**
     * Runs on the background looper, so session transitions requested by message are processed one
     * at a time, in the order they were posted.
     */
    private class ServiceHandler extends Handler {

    	public ServiceHandler(Looper looper) {
            super(looper);
        }

    	Context mAppContext = null;

    	/**
    	 * Looks up the WifiManager lazily and fails only when that lookup yields null; it does not
    	 * check whether WiFi is enabled or connected.
    	 */
    	private boolean isWifiAvailable() {
    		if (mWifiManager == null) {
    			mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    			if(mWifiManager == null)
    				return false;
    		}

    		return true;
    	}

    	private WifiInfo currentWifiInfo() {

    		// Must call isWifiAvailable before this call.  We assume wifi available.
    		WifiInfo result = mWifiManager.getConnectionInfo();
    		return result;
    	}

    	public void setContext(Context context) {
    		mAppContext = context;
    	}

        @Override
        public void handleMessage(Message msg) {
    		Bundle data = msg.getData();

    		switch (msg.what) {
    			case MSG_SESSION_START:
    				Log.d(TAG, "MSG_SESSION_START");

    				// Without a WifiManager or connection info the start request is dropped and
    				// the session state stays as it is.
    				if(!isWifiAvailable()) {
    					Log.e(TAG, "ERROR: Wifi service is not available." + 
    							        "Cannot re-start Session.");
    		            break;
    				}

    				WifiInfo wInfo = currentWifiInfo();
    				if(wInfo == null) {
    					Log.e(TAG, "ERROR: Connection info is not available. " + 
    							       "Cannot re-start Session.");
    		            break;
    				}

    				Log.d(TAG, "Connected to the " + wInfo.getSSID());
    				// transitionState acts on a start only from SESSION_TERMINATED or
    				// SESSION_TERMINATING, so repeated start broadcasts during a running session
    				// change nothing.
    				transitionState(SessionState.SESSION_START);
    				break;
    			case MSG_SESSION_STOP:
    				Log.d(TAG, "MSG_SESSION_STOP");

    				// As with a start, the stop request is dropped when WiFi details cannot be
    				// read, leaving the session untouched.
    				if(!isWifiAvailable()) {
    					Log.e(TAG, "ERROR: Wifi service is not available. Stop session.");
    					break;
    				}

    				WifiInfo winfo = currentWifiInfo();
    				if(winfo == null) {
    					Log.e(TAG, "ERROR: Connection info is not available. Stop session.");
    					break;
    				}

    				// With WiFi disabled the session is stopped immediately.
    				if(!mWifiManager.isWifiEnabled()) {
    					Log.d(TAG, "WiFi is not enabled");
    		    		transitionState(SessionState.SESSION_FORCE_STOP);
    					break;
    				}

    				// A graceful stop: an active session gets a delayed force stop, while a
    				// session that is still starting or activating is reset at once.
    				transitionState(SessionState.SESSION_STOP);
    				break;
    			case MSG_SESSION_FORCE_STOP:
    				Log.d(TAG, "MSG_SESSION_FORCE_STOP");
    				transitionState(SessionState.SESSION_FORCE_STOP);
    				break;
    			case MSG_SESSION_TERMINATE:
    				Log.d(TAG, "MSG_SESSION_TERMINATE");
    				// Handled the same way as MSG_SESSION_FORCE_STOP.
    				transitionState(SessionState.SESSION_FORCE_STOP);
    				break;
    			case MSG_SESSION_ESTABLISHED:
    				Log.d(TAG, "MSG_SESSION_ESTABLISHED");
    				transitionState(SessionState.SESSION_ACTIVE);
    				break;
    			case MSG_AGENT_IDLE:
    				Log.d(TAG, "MSG_AGENT_IDLE - Cannot locate store.");
    				transitionState(SessionState.SESSION_FORCE_STOP);
    				break;
    			case MSG_AGENT_STORE_FOUND:
    				Log.d(TAG, "MSG_AGENT_STORE_FOUND");
    				if(data == null) {
    					Log.d(TAG, "MSG_AGENT_STORE_FOUND: Corrupted data");
    					break;
    				}

    				// Only the store id is taken from this bundle; the session id and tokens come
    				// with MSG_AGENT_STATUS_UPDATED.
    				mStoreId = data.getString("storeId");
    				if (DebugConfig.ENABLED) {
    					Log.d(TAG, "Reseived from Agent: STORE_ID= " + mStoreId);
    				}

    				// Activate the session only when a store id was found.
    				if(!TextUtils.isEmpty(mStoreId))
    					transitionState(SessionState.SESSION_ACTIVE);
    				break;
    			case MSG_AGENT_STATUS_UPDATED:
    				Log.d(TAG, "MSG_AGENT_STATUS_UPDATED");

    				if(data == null) {
    					Log.d(TAG, "MSG_AGENT_STATUS_UPDATED: Corrupted data");
    					break;
    				}

            // These four fields must be set before the transition, because requestStoreToken signs
            // with mDeviceAuth and mUserAuth and the later broadcast reports the session and store
            // ids.
            mCurrentSessionId = data.getLong("sessionId");
    				mStoreId = data.getString("storeId");
    				mDeviceAuth = data.getString("deviceToken");
    				mUserAuth = data.getString("userToken");

    				if (DebugConfig.ENABLED) {
    					Log.d(TAG, "Received from Agent: SESSION_ID= "
    							 + mCurrentSessionId + " STORE_ID= " + mStoreId);
    				}
    				
    				/*
    				 * Request a new store token; the app is notified once it arrives.
    				 */
    				transitionState(SessionState.SESSION_ACTIVATING);
    				break;
    			case MSG_AGENT_DEVICE_UNPROVISIONED:
    				Log.d(TAG, "MSG_AGENT_DEVICE_UNPROVISIONED");
    				transitionState(SessionState.SESSION_FORCE_STOP);
    				break;
    			case MSG_AGENT_FAILED:
    				Log.d(TAG, "MSG_AGENT_FAILED");
    				transitionState(SessionState.SESSION_FORCE_STOP);
    				break;
    			case MSG_SERVER_TIEMOUT:
    				Log.d(TAG, "MSG_SERVER_TIEMOUT");
    				// A retry that arrives after the session left SESSION_ACTIVATING, for example
    				// after a stop, is ignored.
    				if(mSessionState == SessionState.SESSION_ACTIVATING)
    					requestStoreToken();
    				break;
    		}
    	}
   	}

	/**
	 * Called from the binder stub: command 1 starts, command 2 stops gracefully, and any other
	 * value is ignored.
	 */
	private void handleCommand(int command) {
    	switch (command) {
    		case 1:
    			Log.d(TAG, "handleCommand CMD_CHECK_AND_START_INSTORE");
    			checkAndStart();
    		    break;
    		case 2:
    			Log.d(TAG, "handleCommand CMD_STOP_INSTORE");
    			stopSession();
    		    break;
    	}
	}

	public void stopSession() {
		// Only posts the request; the stop is carried out on the handler thread.
		mServiceHandler.sendEmptyMessage(MSG_SESSION_STOP);
	}

	public void checkAndStart() {
		// Refreshes the WifiManager on the calling thread; a null result is only logged, and the
		// handler tries the lookup again in isWifiAvailable.
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(mWifiManager == null)
			Log.d(TAG, "ERROR: mWifiManager is null.");

		Log.d(TAG, "checkAndStartInStoreConnection");
		mServiceHandler.sendEmptyMessage(MSG_SESSION_START);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		// Returns the IInstoreServiceSender stub, through which bound clients call setStoreStatus.
		return mServiceBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The order matters: the receiver is registered only after mServiceHandler exists, because
		// onReceive posts to it, and resetSession runs last so the first start finds
		// SESSION_TERMINATED.
		mInstoreAgent = new InstoreAgent(getApplicationContext(), this);
		mOnStopTimer = new Timer("Read Instore Session Timer");
		mInstoreAgentTimer = new Timer("InstoreAgent timer");

		// Messages are handled on a separate background thread.
		HandlerThread thread = new HandlerThread("InstoreService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler 
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		mServiceHandler.setContext(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_UMS_DISCONNECTED);
		filter.addAction(Intent.ACTION_UMS_CONNECTED);
		filter.addAction(ACTION_BN_INSTORE_SERVICE_START);
		filter.addAction(ACTION_BN_INSTORE_SERVICE_STOP);
		filter.addAction(ACTION_BN_PROVISIONED);

		IntentUtils.registerReceiver(this, mStateReceiver, filter);

		mCloudService = new CloudConnector(this);

		// Leaves the service in SESSION_TERMINATED with cleared fields and preferences, the only
		// state from which a fresh agent search begins.
		resetSession();
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(mWifiManager == null)
			Log.d(TAG, "ERROR: mWifiManager is null.");

		Log.d(TAG, "onStartCommand");

		// Each start of the service posts a session start; START_STICKY asks the system to
		// recreate the service if its process is killed.
		mServiceHandler.sendEmptyMessage(MSG_SESSION_START);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper first means messages still queued or posted later are not handled,
		// so the final force stop below runs directly on this thread.
		mServiceLooper.quit();

		mInstoreAgent.cancel();

		unregisterReceiver(mStateReceiver);
		mOnStopTimer.cancel();
		mInstoreAgentTimer.cancel();

		// Holds the service monitor, the same one resetSession takes, while the force stop
		// broadcasts inactive if needed, resets the session and releases the locks.
		synchronized (this) {
			Log.d(TAG, "onDestroy: SESSION_FORCE_STOP");				
			transitionState(SessionState.SESSION_FORCE_STOP);
		}

		// Any failure during cleanup is only logged, so super.onDestroy always runs.
		try {
			mCloudService.cleanup();			
		} catch (Throwable e) {
			if(DebugConfig.ENABLED)
				Log.d(TAG, e.toString(), e.fillInStackTrace());
		}

		super.onDestroy();
	}

	/*
	 * Translates service control and USB mass storage broadcasts into handler messages.
	 */
	private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.d(TAG, " ACTION received = " + action);

			// Start, provisioning and USB mass storage disconnect all request a session start; USB
			// mass storage connect forces an immediate stop with no grace period, while the stop
			// action goes through the graceful path.
			if(action.equals(ACTION_BN_INSTORE_SERVICE_START)) {
				mServiceHandler.sendEmptyMessage(MSG_SESSION_START);
			} else if(action.equals(ACTION_BN_INSTORE_SERVICE_STOP)) {
				mServiceHandler.sendEmptyMessage(MSG_SESSION_STOP);
			} else if(action.equals(Intent.ACTION_UMS_DISCONNECTED)) {
				mServiceHandler.sendEmptyMessage(MSG_SESSION_START);
			} else if(action.equals(Intent.ACTION_UMS_CONNECTED)) {
				mServiceHandler.sendEmptyMessage(MSG_SESSION_FORCE_STOP);
			} else if(action.equals(ACTION_BN_PROVISIONED)) {
				mServiceHandler.sendEmptyMessage(MSG_SESSION_START);
			}
		}
	 };

	private String computeAuthToken()  {
		// The signed string is the private key hash, then mDeviceAuth, then mUserAuth, in that
		// order, so it depends on the tokens stored by the last status update.
		String magic = com.lorvoro.app.DeviceManager.getPrivateKeyHash(getApplicationContext()) + mDeviceAuth;

		String data = magic + mUserAuth;
		if (DebugConfig.ENABLED) {
			Log.d(TAG, " AUTH STRING computed");
		}
		String myMd5;
		try {
			myMd5 = md5Hex(data);
		} catch (Exception e) {
			Log.e(TAG, " Error: " + e);
			myMd5 = "DEADBEEFDEADBEEFDEADBEEFDEADBEEF";
		}
		return myMd5;
	}

	private String md5Hex (String message) throws NoSuchAlgorithmException {
	    // getBytes uses the platform default charset; the 16-byte MD5 digest becomes a
	    // 32-character lowercase hex string.
	    byte[] bytes = message.getBytes();
	    MessageDigest md = MessageDigest.getInstance("MD5");
	    md.reset();
	    md.update(bytes);
	    byte[] digest = md.digest();

	    return toHex(digest);
  }

	/**
	 * Masking with 0xFF stops sign extension: byte -1 gives "ff" rather than "ffffffff", and byte
	 * 0x0A gives "a", padded to "0a" so every byte takes two characters.
	 */
	private String toHex(byte[] bytes) {
	    StringBuffer buf = new StringBuffer();
	    for (int i=0; i<bytes.length; i++) {
	        String a = Integer.toHexString(0xFF & bytes[i]);
	        if (a.length()==1) buf.append('0');
	        buf.append(a);
	    }
	    return buf.toString();
	}

    /*
     * Called when the agent finished; its result is forwarded to the service handler.
     * MSG_AGENT_IDLE: Agent idle or still running - store cannot be located.
     * MSG_AGENT_STORE_FOUND: STORE_ID found.
     * MSG_AGENT_STATUS_UPDATED: SESSION_ID, STORE_ID, DEVICE_TOKEN and USER_TOKEN available.
     * MSG_AGENT_DEVICE_UNPROVISIONED: Device is not provisioned.
     * MSG_AGENT_FAILED: Agent failed.
     */

    @Override
    public void onComplete(InstoreAgent agent) {
    	// Cancel the Watchdog because the agent completed its job.
		cancelWatchdog();

        // The agent's final state picks the message: IDLE and RUNNING both count as no store
        // found, and a status update carries the session id, store id and both tokens.
        InstoreAgent.State state = agent.getState();
        Log.d(TAG, "AgentFinished with " + state + " status.");
        Message message;
        // One Bundle is created per call and filled only in the branch that sends data.
        Bundle data = new Bundle();
        switch (state) {
            case IDLE:
            case RUNNING:
            	mServiceHandler.sendEmptyMessage(MSG_AGENT_IDLE);
                break;
            case UNPROVISIONED:
            	mServiceHandler.sendEmptyMessage(MSG_AGENT_DEVICE_UNPROVISIONED);
            	break;
            case STATUS_UPDATED:
            	message = mServiceHandler.obtainMessage(MSG_AGENT_STATUS_UPDATED);
            	data.putLong("sessionId", agent.getLastUpdate());
            	data.putString("storeId", agent.getStoreId());
            	data.putString("deviceToken", agent.getDeviceAuth());
            	data.putString("userToken", agent.getUserAuth());
            	message.setData(data);
            	mServiceHandler.sendMessage(message);
            	break;
            case STORE_FOUND:
            	message = mServiceHandler.obtainMessage(MSG_AGENT_STORE_FOUND);
            	data.putString("storeId", agent.getStoreId());
            	data.putString("deviceToken", agent.getDeviceAuth());
            	data.putString("userToken", agent.getUserAuth());

            	message.setData(data);
            	mServiceHandler.sendMessage(message);
            	break;
            case FAILED:
            	mServiceHandler.sendEmptyMessage(MSG_AGENT_FAILED);
            	break;
        }
    }

    /**
     * The outer switch is the requested state and the inner one the current state; only the listed
     * pairs act. A normal run: TERMINATED plus START starts the agent, a status update leads to
     * ACTIVATING and a token request, and the token leads to ACTIVE with a broadcast.
     */
    private void transitionState(SessionState newState) {
    	Log.d(TAG, "setState: From " + mSessionState + " to " + newState);
    	switch (newState) {
    		case SESSION_ACTIVATING:
    			switch(mSessionState) {
    				case SESSION_START:
    					// Request the store token once the store is known.
    					if(!TextUtils.isEmpty(mStoreId)) {
    						if (DebugConfig.ENABLED) {
    							Log.d(TAG, "Store ID = " + mStoreId + " detected.");
    						}
    						// The request is sent before the state changes; if submitting fails,
    						// the force stop it posts is handled after this transition finishes.
    						requestStoreToken();
    						mSessionState = SessionState.SESSION_ACTIVATING;
    					}
    					break;

    				default:
    					break;
    			}
    			break;
    		case SESSION_START:
    			switch(mSessionState) {
    				case SESSION_TERMINATING:
    					// Keep the session if we are back on the same SSID.
    					cancelDelayedNotification(isOnStoreSsid());
    					// The state stays SESSION_TERMINATING while the agent rechecks the known
    					// store; its result decides whether the session is restored.
    					startAgent(mStoreId);
    					break;

    				case SESSION_TERMINATED:
    					mSessionState = SessionState.SESSION_START;
    					// A null store id makes the agent search for a store from scratch.
    					startAgent(null);
    					break;

    				default:
    					break;
    			}
    			break;
    		case SESSION_ACTIVE:
    			switch(mSessionState) {
    				case SESSION_ACTIVATING:
			    		// The broadcast is sent before the state changes and carries the new store
			    		// token; the SSID is stored for isOnStoreSsid checks after a later stop.
			    		broadcastSessionState(SESSION_ACTIVE);
			    		captureSsid();
    					mSessionState = SessionState.SESSION_ACTIVE;
    					 	break;

    				// Restore an interrupted session unless its store token has expired.
    				case SESSION_TERMINATING:
    					if(isTokenExpired()) {
				    		Log.d(TAG, "Session Token expired.");
				    		broadcastSessionState(SESSION_INACTIVE);
							resetSession();
							// After the reset the state is SESSION_TERMINATED, so this posted
							// start begins a new session with a fresh agent search.
							mServiceHandler.sendEmptyMessage(MSG_SESSION_START);
    					} else {
    						Log.d(TAG, "Restore interrupted session.");
    				    	mSessionState = SessionState.SESSION_ACTIVE;    						
    					}
    					break;
    				default:
    					break;
    			}
				// Runs for every request to SESSION_ACTIVE, including those the inner switch
				// ignores, such as a store found while still in SESSION_START.
				acquireLocks();

    			break;
    		case SESSION_FORCE_STOP: 
    			// Inactive is broadcast only for sessions that had been announced as active, that
    			// is ACTIVE or TERMINATING; starting or activating sessions are reset without a
    			// broadcast.
    			switch(mSessionState) {
	    			case SESSION_TERMINATING:
	    				// The pending delayed task is cancelled so that it cannot post a second
	    				// force stop.
	    				cancelDelayedNotification(true);
	    				broadcastSessionState(SESSION_INACTIVE);
	    				break;
	    				
	    			case SESSION_ACTIVE:
	    				broadcastSessionState(SESSION_INACTIVE);
	    				break;
	    			default:
	    				break;
    			}
    			// From any state the session is reset.
    			resetSession();
    			releaseLocks();
    			break;
    		case SESSION_STOP:
    			switch(mSessionState) {
    				case SESSION_ACTIVE:
    					// The session is force-stopped after the OnStopTimerTask executed. 
    					mSessionState = SessionState.SESSION_TERMINATING;
    					scheduleDelayedNotification();
    					break;
    				case SESSION_ACTIVATING:
    				case SESSION_START:
    					// No broadcast here, since such a session was never announced as active.
    					resetSession();
    					break;
    				default:
    					break;
    			}
    			break;

    		case SESSION_TERMINATED:
    			resetSession();
    			releaseLocks();
    			break;
    		default:
    			break;
    	}
    	Log.d(TAG, "Current state = " + mSessionState);
    }

	/**
	 * SSID recorded when the session became active and compared after a graceful stop.
	 */
	private String mSSID;

	private void captureSsid() {
		mSSID = new String(mWifiManager.getConnectionInfo().getSSID());
	}

	private boolean isOnStoreSsid() {
		boolean result = false;

		// Returns false when no SSID was captured; otherwise the current SSID must match exactly
		// as WifiInfo reports it.
		if(!TextUtils.isEmpty(mSSID))
			result = mSSID.equals(mWifiManager.getConnectionInfo().getSSID());

		return result;
	}

	private boolean isTokenExpired()  {
		// An expiration time of 0 means the token never expires.
		long exp = getStoreTokenExpTime();
		// The value is compared with System.currentTimeMillis, so it is read as epoch
		// milliseconds: with exp = 5000 and a clock at 6000 the token counts as expired, and with
		// exp = 0 it never does.
		if(exp == 0) return false;

		if(System.currentTimeMillis() > exp) {
			return true;
		}
		
		return false;
	}

	private long getStoreTokenExpTime() {
		long result = 0L;
		try {
			// Long.decode accepts decimal, hex with a 0x or # prefix, and octal with a leading 0;
			// a string it cannot parse becomes 0, meaning no expiry.
			result = Long.decode(mStoreTokenExpTime);
		} catch (NumberFormatException e) {
    		Log.e(TAG, e.toString() + ": mStoreTokenExpTime is set to 0");
    		result = 0;
		}
	    if(DebugConfig.ENABLED)
	       Log.d(TAG, " getStoreTokenExpTime = " + result);
		return result;
	}

	/**
	 * Synchronized on the service, the same monitor onDestroy holds. It clears every session
	 * field, the retry count and the preferences, and cancels the agent, so each later session
	 * starts from nothing.
	 */
	private synchronized void resetSession() {
		mSessionState = SessionState.SESSION_TERMINATED;
		mCurrentSessionId = 0L;
		mStoreId = null;
		mDeviceAuth = null;
		mUserAuth = null;
		mStoreToken = null;
		mStoreTokenExpTime = null;
		sRetryCount = 0;

		if(mInstoreAgent != null) 
			mInstoreAgent.cancel();

		clearPreferences();
	}

	private void clearPreferences() {
		Log.d(TAG, "clearRISPreference");
		SharedPreferences pref = 
				getSharedPreferences(STORE_PREFS_NAME, STORE_PREFS_MODE);

		if (pref != null) {
			// commit writes synchronously on the calling thread, so the preferences are empty
			// before resetSession returns.
			pref.edit().clear().commit();
		}
	}

	/**
	 * Sends a signed GPB request named InStoreToken, version 1; the answer arrives later in
	 * TokenCallback, and a failure to submit forces the session to stop.
	 */
	private void requestStoreToken() {
		if (DebugConfig.ENABLED) {
			Log.d(TAG, "getInstoreToken");
		}

		String signature = computeAuthToken();

        if (DebugConfig.ENABLED) {
            Log.d(TAG, " SIG computed");
        }

        GpbPurchase.InStoreTokenRequestV1 builder = GpbPurchase.InStoreTokenRequestV1.newBuilder()
	        .setSignature(signature)
	        .build(); 

	    BnCloudRequest storeTokenRequest;

		/*
		 * Request with a timeout of 60 and HIGH priority; the result arrives in TokenCallback.
		 */
		storeTokenRequest = new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
				                                "InStoreToken",
				                                "1",
				                                builder.toByteArray(),
				                                60L,
				                                BnCloudRequest.RequestPriority.HIGH);

		try {
			mCloudService.submitRequest(storeTokenRequest, new TokenCallback(this));
			if (DebugConfig.ENABLED) {
				Log.d(TAG, "Send Token Request executed");
			}
		} catch (BnCloudServiceException e) {
			Log.e(TAG, e.toString(), e.fillInStackTrace());
			mServiceHandler.sendEmptyMessage(MSG_SESSION_FORCE_STOP);
		}
	}

	private void startAgent(String storeId) {
		// The watchdog is started after the agent, replacing any earlier one, so each agent run
		// gets its own full timeout.
		mInstoreAgent.startAgent(storeId);
		startWatchdog();
	}

	/**
	 * If onComplete does not cancel the task within mInstoreAgentTimeoutMs (120000 ms, two
	 * minutes), the session is force-stopped.
	 */
	private void startWatchdog() {
		if(mAgentTimerTask != null)
			mAgentTimerTask.cancel();
		// A new TimerTask is created each time, because a TimerTask can be scheduled only once.
		mAgentTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The agent did not finish in time.
				Log.d(TAG, "Instore Agent died. Stop Instore Session.");
				mServiceHandler.sendEmptyMessage(MSG_SESSION_FORCE_STOP);
			}
		};

		try {
			mInstoreAgentTimer.schedule(mAgentTimerTask, mInstoreAgentTimeoutMs);
		}
		catch(Exception e) {
			Log.d(TAG, "Instore Agent Watchdog stopped.");
		}
	}

	private void cancelWatchdog() {
   	   if(mAgentTimerTask != null) {
          Log.d(TAG, "Agent finished, cancel watchdog");
          mAgentTimerTask.cancel();
          mAgentTimerTask = null;
          // purge drops the cancelled task from the Timer queue.
          mInstoreAgentTimer.purge();
   	   }
	}

	private void scheduleDelayedNotification() {
		/*
		 * Force-stop the session after mOnStopTimeoutMs unless it is cancelled first.
		 */
		Log.d(TAG, "InStore Session set to SESSION_TERMINATING");
		// Built anew on each stop, since a cancelled or already-run TimerTask cannot be scheduled
		// again.
		mOnStopTimerTask = new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG, "mHandler: MSG_SESSION_FORCE_STOP");
				mServiceHandler.sendEmptyMessage(MSG_SESSION_FORCE_STOP);
			}
		};

		try {
			mOnStopTimer.schedule(mOnStopTimerTask, mOnStopTimeoutMs);
		}
		catch(Exception e) {
			Log.d(TAG, "Delayed notification canceled.");
		}
	}

	/**
	 * When notify is false nothing is cancelled, so the scheduled force stop still runs; true
	 * cancels it and purges the Timer.
	 */
	private void cancelDelayedNotification(boolean notify) {
        if(DebugConfig.ENABLED)
            Log.d(TAG, "Attempt to cancel delayed notification " +
        	               "(scheduled for " + mWifiManager.getConnectionInfo().getSSID());

		if(mOnStopTimerTask != null && notify) {
            if(DebugConfig.ENABLED)
                Log.d(TAG, "Cancelling delayed notification (scheduled for " + 
                               mOnStopTimerTask.scheduledExecutionTime() + ").");
            mOnStopTimerTask.cancel();
            mOnStopTimerTask = null;
		    mOnStopTimer.purge();
		}

	}

	// Constants associated with intent ACTION_BN_INSTORE_SESSION_STATE_CHANGE
	// EXTRA_BN_INSTORE_SESSION_STATE holds one of SESSION_INACTIVE and SESSION_ACTIVE. 
	protected void broadcastSessionState(int state) {

		// The extras are read from the current fields, so callers broadcast before resetSession
		// clears the session id, store id and token.
		Intent intent = new Intent(ACTION_BN_INSTORE_SESSION_STATE_CHANGE);
		intent.putExtra(EXTRA_BN_INSTORE_SESSION_STATE, state);
		intent.putExtra(EXTRA_BN_READINSTORE_SESSIONID, mCurrentSessionId);
		intent.putExtra(EXTRA_BN_READINSTORE_STOREID, mStoreId);
		intent.putExtra(EXTRA_BN_READINSTORE_STORETOKEN, mStoreToken);

		IntentUtils.sendBroadcast(this, intent);
		
		if(DebugConfig.ENABLED) {
		    String notifyType = state == SESSION_ACTIVE ? "INSTORE_SESSION_START" : "INSTORE_SESSION_STOP";
		    Log.d(TAG, "Send " + notifyType +
                       " sessionId=" + mCurrentSessionId + " storeId=" + mStoreId);
        }
	}

	// Number of failed store token requests.
	private static int sRetryCount = 0;

	/**
	 * Runs the reply of a token request: a failed request is retried a limited number of times, a
	 * server error or empty payload forces a stop, and a good reply stores the token and posts
	 * MSG_SESSION_ESTABLISHED.
	 */
	private class TokenCallback implements CloudRequestListener {
		Context context=null;

		public TokenCallback(Context ctxt) {
			context = ctxt;
		}

		@Override
		public void onResponse(CloudResponse response, byte[] payload, byte[] payloadError) {

			if (DebugConfig.ENABLED) {
				Log.d(TAG, "Received callback for request with ID= " + response.getId());
			}

			if (!response.isSuccess()) { // request did not execute

				Log.e(TAG, "Request execution failed, error code= " + response.getErrorCode());

				// The count goes 0 to 4 over four retries, and the fifth failed request forces a
				// stop and resets the count.
				if(sRetryCount > 3) {
					sRetryCount = 0;
					mServiceHandler.sendEmptyMessage(MSG_SESSION_FORCE_STOP);
				} else {
					sRetryCount++;
					try {
						// Waits one second on the callback thread before asking the handler to
						// send the request again.
						Thread.sleep(1000);
					} catch (Exception ex) {
						// Delay between retries is best effort.
					}
					mServiceHandler.sendEmptyMessage(MSG_SERVER_TIEMOUT);
				}
				return;
			}

			if (DebugConfig.ENABLED) {
				Log.d(TAG, "In InStoreTokenCallBackHandler, request ID :" + response.getId());
			}

			try {

				// A server error is not retried: the session is force-stopped at once.
				if (payloadError != null) {

					GpbCommons.Error error = GpbCommons.Error.parseFrom(payloadError);

					Log.e(TAG, "Request executed, but server returned an error{" +
							"code= " + error.getErrorCode() +
							" text= " + error.getErrorText() +
							" desc= " + error.getErrorDesc() + "}");

					mServiceHandler.sendEmptyMessage(MSG_SESSION_FORCE_STOP);

					return;
				}

				GpbPurchase.InStoreTokenResponseV1 response1 = GpbPurchase.InStoreTokenResponseV1.parseFrom(payload);
				// Token and expiration time are stored before MSG_SESSION_ESTABLISHED is posted,
				// so the active broadcast carries this token.
				mStoreToken = response1.getInStoreToken().getToken();
				mStoreTokenExpTime = response1.getInStoreToken().getTokenExpireTime();

				mServiceHandler.sendEmptyMessage(MSG_SESSION_ESTABLISHED);
			} catch (IOException ex) {
				Log.e(TAG, " In handling callback :" + ex, ex.fillInStackTrace());
		    } catch (NullPointerException ne) {
				if (DebugConfig.ENABLED)
					Log.e(TAG, " In handling callback :" + ne, ne.fillInStackTrace());
				Log.d(TAG, "Null payload received from BnCloud. Terminate Session.");
			    mServiceHandler.sendEmptyMessage(MSG_SESSION_FORCE_STOP);
	        }		
	    }

	}

	private void acquireLocks() {
		// Keep WiFi at full performance and the CPU awake while the session is active.
		releaseLocks();
		if (EpdUtils.isSupportedModel()) {
			// A high-performance WiFi lock and a partial wake lock keep the network fast and the
			// CPU running while the screen may be off.
			mWifiLock = mWifiManager.createWifiLock( WifiManager.WIFI_MODE_FULL_HIGH_PERF, "NOOK:" + TAG);
	        mWifiLock.acquire();

	        mWakeLock =
	            ((PowerManager) getSystemService(Context.POWER_SERVICE))
	                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NOOK:" + TAG);
	        mWakeLock.acquire();
		}
    }

    private void releaseLocks() {
		if (EpdUtils.isSupportedModel()) {
			if(mWifiLock != null) {
				// isHeld is checked so that releasing locks that are not held does not throw.
				if(mWifiLock.isHeld())
					mWifiLock.release();
			}

			if(mWakeLock != null) {
				if(mWakeLock.isHeld())
					mWakeLock.release();
			}
		}
    }

    /**
     * Calls arrive on a binder thread; handleCommand only posts messages, so all session work
     * stays on the handler thread.
     */
    private final IInstoreServiceSender.Stub mServiceBinder = new IInstoreServiceSender.Stub() {
	@Override
	public void setStoreStatus(int command) {
		handleCommand(command);
	}

	};
}
