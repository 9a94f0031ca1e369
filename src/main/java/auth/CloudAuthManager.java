package auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import app.auth.CallbackFutureTask;
import app.auth.DeviceRegistrar;
import app.auth.FutureCallback;
import app.auth.RegistrationResult;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.app.DeviceManager;

import d0.AuthenticateRequest;
import d0.CheckAccountRequest;
import d0.ConflictCheckRequest;
import d0.RegisterUserRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runs account and device requests on the high-priority executor and reports each outcome once
 * through the AuthCallback registered for it. Requests that fail a registration precheck are
 * answered through startAsyncResult and run no task.
 */
class CloudAuthManager extends AuthenticationManager {

	private String accountName = null;
	/**
	 * Maps each submitted task to a Pair of its request id and callback. futureById is the reverse
	 * index from id to task. Both maps are updated together in submitTask and in takePending.
	 */
	private Map pendingByFuture = null;
	private Map futureById = null;

	private BundleCallback bundleCallback = null;
	private BooleanCallback booleanCallback = null;
	private UserCallback userCallback = null;

/**
    	@usage constructor

    **/
	CloudAuthManager(Context ctx) {
		context = ctx;
		pendingByFuture = Collections.synchronizedMap(new HashMap());
		futureById = Collections.synchronizedMap(new HashMap());
	
		// The three completion callbacks are created once and shared by every task of their kind,
		// so they hold no per-request state.
		bundleCallback = new BundleCallback();
		booleanCallback = new BooleanCallback();
		userCallback  = new UserCallback();
	}

	/**
    	@usage helper for parsing keys for method [fillResult]
    	@param string to parse
    	@return parsed string
    **/
	
	private String parseKey(String key) {
		return parseField(key, 0);
	}

	/**
    	@usage helper for parsing values for method [fillResult]
    	@param string to parse
    	@return parsed string
    **/
	
	private String parseValue(String value) {
		return parseField(value, 1);
	}

	/**
    	@usage general field parser
    	@param string to parse
    	@param field index
    	@return string containing desired field
    **/

	private String parseField(String fieldString, int fieldIndex) {
		// Expects "prefix: item0-:-item1". For example, "Error: E42-:-Bad password" gives "E42"
		// for fieldIndex 0 and "Bad password" for fieldIndex 1. Null input, a string without
		// exactly one ": ", or too few items all give null.
		String field = null;

		if (fieldString != null) {
		
			String [] fields = fieldString.split(": ");
			if (fields != null && fields.length == 2) {
			
				String [] items = fields[1].split("-:-");
				if (items != null && items.length > fieldIndex)
				
					field = items[fieldIndex];
			
			}
		
		}
	    
	    	return field;
	    
	}

	/**
    	@usage   extracts the [PendingRequest] object from the pending maps using method argument
    	@param   future the one used as the map key
    	@return  [PendingRequest] object containing additional details of the request
    **/

	private PendingRequest takePending(Future<?> future) {
	    
		// Removing the entry makes completion one-shot. A second report for the same future finds
		// nothing, logs and returns null, so its callback is not called again.
		Pair pair = (Pair)pendingByFuture.remove(future);
		
		if (pair == null) {
		
			Log.e("CloudAuthenticationManager", "-getItems(): cannot find future [" + future.toString() + "]; returing [null]");
		
			return null;
		
		}
		
		// The id index is cleared as well, so neither map keeps finished requests.
		futureById.remove(pair.first);
		
		return new PendingRequest((Long)pair.first, (AuthCallback)pair.second, future);
	    
	}

	/**
    	@usage processes completed tasks that return Boolean as a result
    	@param future to process
    **/

	private void completeBooleanTask(Future<Boolean> future) {
	    
		new BooleanResultTask(future).process();
	    
	}

	/**
    	@usage processes completed tasks that return Bundle as a result
    	@param future to process
    **/

	private void completeBundleTask(Future<Bundle> future) {

		new BundleResultTask(future).process();
		
	}

	/**
    	@usage processes completed tasks whose Bundle is handed on to the callback
    	@param future to process
    **/

	private void completeUserTask(Future<Bundle> future) {
	    
		new BundleResultProcessor(future).process();
	    
	}
	
	/**
    	@usage helper for filling error summary
    	@result  callback response to fill
    **/
	
	private void fillResult(String info, String defaultCode, String defaultDescription, StatusResult result) {
		// The parsed code is used only when info has the "prefix: code-:-description" shape. Any
		// other message, including null, falls back to both defaults. A message with a code but no
		// second item, such as "Error: E42", yields code "E42" and a null description.
		String code = parseKey(info);
	
		if (code != null) {
		
			result.code = code;

			if (info != null)

				result.description = parseValue(info);
			
			else
			
				result.description = defaultDescription;
		
		
		} else {
		
			result.code = defaultCode;
		    
			result.description = defaultDescription;
		
		}
	    
	}

	    
	/**
    	@usage  wrapper for private fields
    	@param  manager instance to read from
    	@return current account name
    **/

	static String getAccountName(CloudAuthManager manager) {
		return manager.accountName;
	}

	/**
    	@usage  wrapper for private methods
    	@param  manager instance holding the request
    	@param  request as currently executed by the [Future]
    	@return retrieved [PendingRequest] object
    **/

	static PendingRequest takePendingRequest(CloudAuthManager manager, Future request) {

		return manager.takePending(request);
	}

	/**
    	@usage  wrapper for private methods
    	@param  manager instance holding the request
    	@param  future as currently executed by the [Future]
    **/
	
	static void completeBooleanTaskStatic(CloudAuthManager manager, Future future) {
		manager.completeBooleanTask(future);
	}

	static void completeDeviceTaskStatic(CloudAuthManager manager, Future future) {
		manager.completeBundleTask(future);
	}

	static void completeUserTaskStatic(CloudAuthManager manager, Future future) {
		manager.completeUserTask(future);
	}

	/**
    	@usage  wrapper for private methods
    	@param  manager instance to use
    	@param  info
    	@param  default code if the call fails
    	@param  default description if the call fails
    	@param  result object to fill with the error information
    **/
	static void reportError(CloudAuthManager manager, String info, String defCode, String defDesc, StatusResult result) {
		manager.fillResult(info, defCode, defDesc, result);
	}

	/**
    	@usage  wrapper for private methods
    	@param  app existing context
    	@return true if the device auth token is already present
    **/

	static boolean checkDeviceId(Context app) {
		return hasDeviceId(app);
	}

	static boolean checkUserAccount(Context app) {
		return hasUserAccount(app);
	}

	/**
    	@usage static method to check the device auth token
    	@param  app existing context
    	@return true if the device auth token is already present
    **/

	private static boolean hasDeviceId(Context app) {
		return DeviceManager.getAuthToken(app) != null;
	}

	private static boolean hasUserAccount(Context app) {
		return DeviceManager.getUserAuthToken(app) != null;
	}

	/* "private inner classes" */
	private abstract class ResultTask {
		
		/**
		 * process() looks up the request, lets checkResult fill the status and sends exactly one
		 * AuthResponse. If the future is unknown, nothing is sent.
		 */
		protected abstract Future<?> getFuture();
		
		protected abstract void checkResult(StatusResult response) throws InterruptedException, ExecutionException;
		
		public void process() {
		
			PendingRequest pending = takePendingRequest(CloudAuthManager.this, getFuture());
			
			// An unknown future gets no callback at all, since there is no callback to reach.
			if (pending == null) {
			
				Log.e("CloudAuthenticationManager", "-process(): run called with unknown future parameter");
				
				return;
				
			}

			// When checkResult finds no fault it leaves this object untouched, and its initial
			// code and description go to the callback.
			StatusResult result = new StatusResult();
			
			try {

				// check the result
				checkResult(result);
												
			} catch (CancellationException se) {
			
				Log.e("CloudAuthenticationManager", "process(): run: operation canceled", se);
				// Cancellation is reported as "-2" unless the exception message itself parses into
				// a code.
				reportError(CloudAuthManager.this, se.getMessage(), Integer.toString(-2), "Request canceled", result);
				
			} catch (ExecutionException se) {
			
				Log.e("CloudAuthenticationManager", "process(): run: execution exception", se);
				reportError(CloudAuthManager.this, se.getMessage(), "ESYS_BAD_ARGUMENTS", "User authentication error", result);
			
			} catch (Exception se) {

				Log.e("CloudAuthenticationManager", "process(): run: generic exception", se);
				reportError(CloudAuthManager.this, se.getMessage(), "ESYS_UNKNOWN", "Unknown error", result);
			
			}
			
			// complete call back to user

			long taskId = pending.taskId;
			// The response carries only the code and description. Any Bundle the task produced is
			// dropped here.
			AuthResponse response = new AuthResponse(taskId, result.code, result.description);
			pending.callback.onComplete(response);
			
		}
		
	}
	
	/**
	 * This follows the same flow as ResultTask, but the Bundle from the task is attached to the
	 * response. After any exception the bundle stays null, so callbacks must check the status
	 * before reading it.
	 */
	private class BundleResultProcessor {
	    
		private Future future = null;
	    	
		public BundleResultProcessor(Future<Bundle> future) {
		
			this.future = future;
		
		}

		private Future<?> getFuture() {
			return future;
		}

		private Bundle getBundleResult(StatusResult response) throws InterruptedException, ExecutionException {

			Bundle result = null;

			result = (Bundle)this.future.get();
			// A null Bundle is reported as ESYS_UNKNOWN and still returned, so the response
			// carries a null bundle with that code.
			if (result == null) {
				response.code = "ESYS_UNKNOWN";
				response.description = "Unknown error";

			}

			return result;

		}
		
		public void process() {

			PendingRequest pending = takePendingRequest(CloudAuthManager.this, getFuture());
			if (pending == null) {
				Log.e("CloudAuthenticationManager", "-process(): run called with unknown future parameter");

				return;

			}
			StatusResult result = new StatusResult();
			Bundle bundle = null;
			try {
				bundle = getBundleResult(result);

			} catch (CancellationException ce) {				
				Log.e("CloudAuthenticationManager", "process(): run: operation canceled", ce);				
				reportError(CloudAuthManager.this, ce.getMessage(), Integer.toString(-2), "Request canceled", result);
				
			} catch (ExecutionException ee) {				
				Log.e("CloudAuthenticationManager", "process(): run: execution exception", ee);				
				reportError(CloudAuthManager.this, ee.getMessage(), "ESYS_BAD_ARGUMENTS", "User authentication error", result);
				
			} catch (Exception e) {				
				Log.e("CloudAuthenticationManager", "process(): run: generic exception", e);				
				reportError(CloudAuthManager.this, e.getMessage(), "ESYS_UNKNOWN", "Unknown error", result);
				
			}
			
			long taskId = pending.taskId;			
			AuthResponse response = new AuthResponse(taskId, result.code, result.description);
			response.setBundle(bundle);
			pending.callback.onComplete(response);
		}
	}
	
	/**
	 * Used for Bundle-producing requests whose caller needs only success or failure. Only a null
	 * bundle counts as failure, and its contents are not inspected.
	 */
	private class BundleResultTask extends ResultTask {
	    
		private Future future = null;
	    	
		public BundleResultTask(Future<Bundle> future) {
		
			this.future = future;
		
		}

		@Override
		protected Future<?> getFuture() {
			return future;
		}
		
		@Override
		protected void checkResult(StatusResult response) throws InterruptedException, ExecutionException {
		
			Bundle result = null;
			
			result = (Bundle)this.future.get();
			if (result == null) {
			
				response.code = "ESYS_UNKNOWN";
				response.description = "Unknown error";
			
			}
		    	
		}
		
	}

	private class BooleanResultTask extends ResultTask {

		private Future future = null;

		public BooleanResultTask(Future<Boolean> future) {

			this.future = future;

		}

		@Override
		protected Future<?> getFuture() {
			return future;
		}

		@Override
		protected void checkResult(StatusResult response) throws InterruptedException, ExecutionException {

			boolean result = false;

			// A null Boolean throws NullPointerException on unboxing. process() reports that as
			// ESYS_UNKNOWN through its generic catch.
			result = (Boolean)this.future.get();
			if (!result) {

				response.code = "ESYS_UNKNOWN";
				response.description = "Unknown error";

			}

		}

	}

	/**
	 * Holds what takePending recovered for one finished request. It is built only there.
	 */
	private class PendingRequest {
	    
		public long taskId;
		public AuthCallback callback;
		public Future future;
		
		public PendingRequest(long taskId, AuthCallback callback, Future<?> future) {
		
			this.taskId = taskId;
			this.callback = callback;
			this.future = future;
		
		}
	    
	}

	/**
	 * Routes completions to BundleResultProcessor so the Bundle reaches the caller. updateProfile
	 * is its only user here.
	 */
	private class UserCallback implements FutureCallback<Bundle> {

		public UserCallback() {
			super();
		}

		@Override
		public void onComplete(Future<Bundle> future) {
			completeUserTaskStatic(CloudAuthManager.this, future);
		}

	}


	/**
	 * Routes completions to BooleanResultTask. It is used by logout.
	 */
	private class BooleanCallback implements FutureCallback<Boolean> {

		public BooleanCallback() {
			super();
		}

		@Override
		public void onComplete(Future<Boolean> future) {
			completeBooleanTaskStatic(CloudAuthManager.this, future);
		}

	}

	/**
	 * Routes completions to BundleResultTask, which drops the Bundle. It is used by login, register,
	 * changePassword and resetPassword.
	 */
	private class BundleCallback implements FutureCallback<Bundle> {

		public BundleCallback() {
			super();

		}

		@Override
		public void onComplete(Future<Bundle> future) {
			completeDeviceTaskStatic(CloudAuthManager.this, future);
		}

	}

	/**
    	@usage  creates a new user account unless a user is already registered
    	@param  callback notified when the request completes
    	@return task token
    **/
	
	@Override
	public long login(AuthCallback callback, String userName, String password, String email, String phone, int region, String locale) {
	    
		// Rejects with E_ALREADY_REGISTERED when a user auth token is present. Only a device
		// without a user account reaches RegisterUserRequest.
		AuthStatus status = getProfile();
		
		if (status.isSuccess()) {

			if (status.isRegistered()) {

				return startAsyncResult(callback, nextRequestId(), new StatusResult("E_ALREADY_REGISTERED", "User already registered"));

			}

		} else {
		
			Log.e("CloudAuthenticationManager", "-createUser(): Create user: failed to gather current status");

			return startAsyncResult(callback, nextRequestId(), new StatusResult("ESYS_UNKNOWN", "Failed to gather current status"));

		}

		final String userName_ = userName;
		final String password_ = password;

		final String email_ = email;
		final String phone_ = phone;
		final int region_ = region;
		final String locale_ = locale;

		return submitTask(callback, new CallbackFutureTask<>(context, new Callable<Bundle>() {
			@Override
			public Bundle call () throws ExecutionException {
				RegistrationResult regResult = new RegistrationResult();
				new RegisterUserRequest(context, regResult, userName_, password_, email_, phone_, region_, locale_).run();
				return regResult.getBundle();
			}

		}, bundleCallback));
	    
	}
	/**
    	@usage  removes the registered user; the account is checked first when both tokens are present
    	@param  callback notified when the request completes
    	@return task token
    **/
	@Override
	public long logout(AuthCallback callback) {

		// Fails with E_NOT_REGISTERED unless a user auth token is present.
		AuthStatus status = getProfile();

		if (status.isSuccess()) {

			if (!status.isRegistered()) {

				return startAsyncResult(callback, nextRequestId(), new StatusResult("E_NOT_REGISTERED", "User not registered"));

			}

		} else {
			return startAsyncResult(callback, nextRequestId(), new StatusResult("ESYS_UNKNOWN", "Failed to gather current status"));

		}


		return submitTask(callback, new CallbackFutureTask<>(context, new Callable<Boolean>() {
			@Override
			public Boolean call () throws ExecutionException {

				boolean result = true;

				// The account check runs only when both the device and user tokens exist. With
				// only the user token, local user data is cleared without it.
				if (checkDeviceId(context) && checkUserAccount(context)) {

					RegistrationResult regResult = new RegistrationResult();
					new CheckAccountRequest(context, regResult).run();
					Bundle bundle = regResult.getBundle();
					// A missing bundle or a false "booleanResult" keeps the local user data and
					// makes the task report failure.
					if (bundle == null) {
						result = false;
					} else {
						result = bundle.getBoolean("booleanResult");
					}
				}

				if (result) {
					// The task's result is whatever clearAccountUserData returns, so a failed
					// local clear is also reported as an error.
					result = DeviceManager.clearAccountUserData(context);
				}


				return result;
			}

		}, booleanCallback));

	}

/**
    	@usage  gathers the device auth token and device id
    	@return result
    **/
	@Override
	public DeviceData getAccount() {

		DeviceData result = null;

		// The device id is read only while a device auth token exists. Both the token and the
		// stored id must be present for a success result.
		AuthStatus status = getSession();
		
		String deviceId = null;
		String authToken = null;

		if (status.isSuccess() && status.isRegistered()) {
		    
			authToken = DeviceManager.getAuthToken(context);
		    
			if (authToken != null) {

				deviceId = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.device.deviceid");

			}
		
		}
	    
		if (authToken != null && deviceId != null) {
		
			// DeviceData takes (success, userId, deviceId), so getUserId() on this result returns
			// the device auth token.
			result = new DeviceData(true, authToken, deviceId);
			
		} else {
		
			Log.e("CloudAuthenticationManager", "getDeviceData(): Failed to fetch all data");
		
			result = new DeviceData(false);
		
		}
	    
		return result;

	}

/**
    	@usage checks whether the device is registered
    	@return result
    **/

	@Override
	public AuthStatus getSession() {
        	// Success is always true here. Registered means only that a device auth token is
        	// stored.
        	return new AuthStatus(true, checkDeviceId(context));
    	}

/**
    	@usage gathers user Data
    	@return result, or null if the stored account id is not a number
    **/
	@Override
	public UserData getDevice() {
	    
		UserData result = null;
		
		AuthStatus status = getProfile();
	    
		String token = null;
		String firstName = null;
		String lastName = null;
		String customerId = null;
		String accountId = null;

		String email = null;
		String promotion = null;
		String vodAccountHash = null;
		String vodDeviceToken = null;
		String vodUserToken = null;

		if (status.isSuccess() && status.isRegistered()) {

			token = DeviceManager.getUserAuthToken(context);
		    
			if (token != null) {
			
				firstName = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.firstname");
				lastName = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.lastname");
				customerId = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.customerid");
				accountId = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.accountid");

				email = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.email");
				promotion = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.promotion_or_null");
				vodAccountHash = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.vodaccounthash");
				vodDeviceToken = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.voddevicetoken");
				vodUserToken = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.vodusertoken");
			
			}
		
		}
		
		// The customer and account ids are required, and the other fields may be null. The account
		// id is trimmed before parsing, so " 42 " becomes 42.
		if (token != null && customerId != null && accountId != null) {

			try {

				long accountIdInt = Long.parseLong(accountId.trim());
				// The user auth token is passed in the username position, so getUsername() returns
				// the token.
				result = new UserData(true, token, firstName, lastName, customerId, accountIdInt, email, promotion, vodAccountHash, vodDeviceToken, vodUserToken);

			} catch (NumberFormatException nfe) {
				// an unparsable account id leaves the result null
			}

		} else {
			Log.e("CloudAuthenticationManager", "getUserData(): Failed to fetch all data");

			result = new UserData(false);

		}
			
		return result;

	}

	/**
    	@usage checks whether a user is registered
    	@return result
    **/

	@Override
	public AuthStatus getProfile() {
        	// Always succeeds. Registered means only that a user auth token is stored.
        	return new AuthStatus(true, checkUserAccount(context));
    	}

/**
    	@usage registers primary device
    	@param  callback 
    	@return task token
    **/
	@Override
	public long register(AuthCallback callback) {
		
		// Rejects with E_ALREADY_REGISTERED when a device auth token is already stored, and
		// otherwise starts device registration.
		AuthStatus status = getSession();
		
		if (status.isSuccess()) {
		    
			if (status.isRegistered()) {
			
				return startAsyncResult(callback, nextRequestId(), new StatusResult("E_ALREADY_REGISTERED", "Device already registered"));

			}
		
		} else {
		
			Log.e("CloudAuthenticationManager", "-registerDevice(): Register device: failed to gather current status");

			return startAsyncResult(callback, nextRequestId(), new StatusResult("ESYS_UNKNOWN", "Failed to gather current status"));

		}

		return submitTask(callback, new CallbackFutureTask<>(context, new Callable<Bundle>() {
			@Override
			public Bundle call () throws ExecutionException {
				RegistrationResult regResult = new RegistrationResult();

				// Uses the account name last set by setEndpoint, which is null if none was set.
				new DeviceRegistrar(context, regResult, getAccountName(CloudAuthManager.this), false).start();
				return regResult.getBundle();
			}

		}, bundleCallback));
	    
	}

/**
    	@usage registers a secondary user unless a user is already registered
    	@param  callback 
    	@return task token
    **/

	@Override
	public long changePassword(AuthCallback callback, String username, String password) {
		
		// Runs AuthenticateRequest with the given username and password, and only when no user auth
		// token is stored.
		AuthStatus status = getProfile();
		
		if (status.isSuccess()) {
		    
			if (status.isRegistered()) {
			
				return startAsyncResult(callback, nextRequestId(), new StatusResult("E_ALREADY_REGISTERED", "User already registered"));
			
			}
		
		} else {
		
			Log.e("CloudAuthenticationManager", "-registerSecondaryUser: failed to gather current status");

			return startAsyncResult(callback, nextRequestId(), new StatusResult("ESYS_UNKNOWN", "Failed to gather current status"));

		}

		final String userName_ = username;
		final String password_ = password;

		return submitTask(callback, new CallbackFutureTask<>(context, new Callable<Bundle>() {
			@Override
			public Bundle call () throws ExecutionException {
				RegistrationResult regResult = new RegistrationResult();
				new AuthenticateRequest(context, regResult, userName_, password_).run();
				return regResult.getBundle();
			}

		}, bundleCallback));

	}

/**
    	@usage  attempts to register new user from the given credentials
    	@param  callback    notified when the request completes
    	@param  credentials account details
    	@return task token
    **/

	@Override
	public long updateProfile(final AuthCallback callback, final AccountCredentials credentials) {
		
		// Runs only when no user is registered. The ConflictCheckRequest Bundle is passed back to
		// the caller through userCallback.
		AuthStatus status = getProfile();
		
		if (status.isSuccess()) {
		    
			if (status.isRegistered()) {
			
				return startAsyncResult(callback, nextRequestId(), new StatusResult("E_ALREADY_REGISTERED", "User already registered"));
			
			}
		
		} else {
		    
			Log.e("CloudAuthenticationManager", "-registerUser(): Register user: failed to gather current status");
			return startAsyncResult(callback, nextRequestId(), new StatusResult("ESYS_UNKNOWN", "Failed to gather current status"));
			   
		}

		return submitTask(callback, new CallbackFutureTask<>(context, new Callable<Bundle>() {

			@Override
			public Bundle call () throws ExecutionException {
				RegistrationResult regResult = new RegistrationResult();
				new ConflictCheckRequest(context, regResult, credentials).run();
				return regResult.getBundle();
			}

		}, userCallback));

	}

	@Override
	public long resetPassword(AuthCallback callback, String username, String email) {

		// Runs only when no user is registered. It sends the username and email through
		// AuthenticateRequest, and the caller receives only a status.
		AuthStatus status = getProfile();

		if (status.isSuccess()) {

			if (status.isRegistered()) {

				return startAsyncResult(callback, nextRequestId(), new StatusResult("E_ALREADY_REGISTERED", "User already registered"));

			}

		} else {

			Log.e("CloudAuthenticationManager", "-registerUser(): Register user: failed to gather current status");
			return startAsyncResult(callback, nextRequestId(), new StatusResult("ESYS_UNKNOWN", "Failed to gather current status"));

		}

		final String username_ = username;
		final String email_ = email;

		return submitTask(callback, new CallbackFutureTask<>(context, new Callable<Bundle>() {
			@Override
			public Bundle call () throws ExecutionException {
				RegistrationResult regResult = new RegistrationResult();
				new AuthenticateRequest(context, regResult, username_, email_).run();
				return regResult.getBundle();
			}

		}, bundleCallback));

	}

/**
    	@usage  sets current account name recognized by the cloud
    	@param  name identifier of the current account
    	@return nothing
    **/

	@Override
	public void setEndpoint(String name) {
	    
		// This affects only device registration tasks that register starts after this call.
		accountName = name;
	    
	}


	// submits the task and remembers the callback under a new task id
	private long submitTask(AuthCallback callback, CallbackFutureTask task) {

		// Returns the new request id, which the AuthResponse for this task carries. The task
		// itself is the map key, so the completion callback must hand back this same object for
		// takePending to find the callback.
		long tid = nextRequestId();

		Pair pair = new Pair(tid, callback);
		pendingByFuture.put(task, pair);
		futureById.put(tid, task);

		NookApplication.getHighPriorityExecutor().submit(task);

		return tid;
	}
}
