package auth;

import android.content.Context;

import com.bn.cloud.BnCloudUtils;
import com.bn.nook.cloud.iface.Log;

/**
 * Base for the auth service implementations. Subclasses take request ids from nextRequestId and
 * can report ready-made results through startAsyncResult.
 */
public abstract class AuthenticationManager {
    protected Context context;
    /**
     * Plain holder for a result code and description. Both stay null when it is built with the
     * no-argument constructor, and toString gives for example {code[0]; desc[ok]}.
     */
    protected class StatusResult {
        public StatusResult() {
        }
        
        public StatusResult(final String code, final String description) {
            this.code = code;
            this.description = description;
        }
        
        public String toString() {
            return "{code[" + this.code + "]; desc[" + this.description + "]}";
        }

        public String code = null;
        public String description = null;
    }
    
    /**
     * Last issued request id. It starts at 0, so the first id from nextRequestId is 1.
     */
    private long requestCounter;
    
    public AuthenticationManager() {
        super();
    }

    /**
     * Returns a new instance of the {@link AuthenticationManager} implementation
     * for the current environment: a test implementation when dummy data is
     * enabled, otherwise the cloud implementation.
     * @param context The activity context to use.
     * @return The instance of the {@link AuthenticationManager}.
     */
    public static AuthenticationManager create(final Context context) {
        AuthenticationManager authManager = null;

        // The dummy-data setting is read only at creation, so the returned instance keeps its
        // implementation even if the setting changes later.
        if (BnCloudUtils.isDummyDataEnabled(context)) {
            authManager = new TestAuthManager(context);
        } else {
            authManager = new CloudAuthManager(context);
        }
        
        return authManager;
    }
      
    /**
     * Sets the endpoint used by the service.
     */
    public abstract void setEndpoint(final String context);
    
    /**
     * Service method to start registration process for a device.
     * @param cb The callback handler for the operation.
     * @return Unique generated request id for the operation.
     */
    public abstract long register(final AuthCallback cb);

    /**
     * Service method to start activation (login) process for a device.
     * @param cb The callback handler for the operation.
     * @return Unique generated request id for the operation.
     */
    public abstract long login(final AuthCallback cb,
            final String devicetype, final String dsn,
            final String email, final String password, final int provision,
            final String serial);

    /**
     * Service method to end (logout) the session on the client.
     * @param cb The callback handler for the operation.
     * @return Unique generated request id for the operation.
     */
    public abstract long logout(final AuthCallback cb);
    
    /**
     *  Service method to change device password.
     * @param cb The callback handler for the operation.
     * @return Unique generated request id for the operation.
     */
    public abstract long changePassword(final AuthCallback cb, final String oldPassword, final String newPassword);

    /**
     * Service method to update the device's account/profile information.
     * @param cb The callback handler for the operation.
     * @return Unique generated request id for the operation.
     */
    public abstract long updateProfile(final AuthCallback cb, final AccountCredentials credentials);
  
    /**
     * Service method to initiate a password reset on the device.
     * @param cb The callback handler for the operation.
     * @return Unique generated request id for the operation.
     */
    public abstract long resetPassword(final AuthCallback cb, final String email, final String thirdPartyId);
    
    /**
     * Returns the signed-in user's details.
     * @return The user's details.
     */
    public abstract UserData getDevice();

    /**
     * Returns the account details.
     * @return The account details.
     */
    public abstract DeviceData getAccount();
    
    /**
     * Returns the profile details.
     * @return The profile details.
     */
    public abstract AuthStatus getProfile();

    /**
     * Returns the session details.
     * @return The session details.
     */
    public abstract AuthStatus getSession();
    
    /**
     * Start an async response processing thread.
     * @param cb The callback handler for the operation.
     * @param requestId The id for the async request.
     * @param result The completed response data structure.
     */
    protected long startAsyncResult(final AuthCallback cb, final long requestId, final StatusResult result) {
        // The callback runs on a new thread, not on the caller's thread, and this method returns
        // at once with the given id.
        final AsyncResultThread asnc = new AsyncResultThread(cb, requestId, result);
        asnc.start();
        
        return requestId;
    }
    
    private class AsyncResultThread extends Thread {
        @Override
        public void run() {
            try {
                // Delivery waits about 100 ms, so the callback normally fires after the caller
                // already holds the returned id.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the result is still delivered afterwards.
                Log.e("AuthenticationManager",
                        "AsyncResultThread.run(): sleep() failed", e);
            }
            
            // deliver the result to the callback
            callback.onComplete(new AuthResponse(this.requestId,
                            this.result.code, this.result.description));
        }

        public AsyncResultThread(final AuthCallback cb, final long requestId,
                final StatusResult result) {
            this.callback = cb;
            this.requestId = requestId;
            this.result = result;
        }

        private AuthCallback callback;
        private StatusResult result;
        private long requestId;
    }
    
    /**
     * Synchronized so that concurrent requests never receive the same id.
     */
    protected synchronized long nextRequestId() {
        return ++this.requestCounter;
    }
}
