/*
 * Keeps the device and user credentials and an optional in-store app token that outgoing cloud
 * commands attach, and decides for each command which of them it needs. A broadcast receiver
 * listens for authenticator and in-store responses. App-token events update the token at once,
 * while auth results are posted as messages to a handler on a background thread, which reloads
 * credentials from the AuthenticationManager store and notifies registered listeners. Failure
 * reports from callers mark a credential invalid and drop it, so the getters return null until the
 * next result message sets the flag back. A single process-wide instance is created lazily through
 * getInstance.
 */
package com.bn.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import auth.AuthenticationManager;
import auth.AuthStatus;
import auth.DeviceData;
import auth.UserData;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import java.util.LinkedList;
import java.util.List;

class AuthManager {
    /**
     * Lazily created singleton, read and written only inside the synchronized static accessors.
     */
    private static AuthManager instance;
    /**
     * Set or cleared from the receiver callback; volatile so threads building requests see the
     * latest value without locking.
     */
    private volatile AppToken appToken;
    private volatile UserArguments userArgs;
    private volatile DeviceArguments deviceArgs;
    /**
     * When false, getUserArgs returns null without trying the store; onUserAuthFailure sets it
     * false, and only a handled user auth result message sets it back to true.
     */
    private volatile boolean userAuthValid = true;
    /**
     * When false, getDeviceArgs returns null without trying the store; onDeviceAuthFailure sets it
     * false, and only a handled device auth result message sets it back to true.
     */
    private volatile boolean deviceAuthValid = true;
    /**
     * Raw list of AuthListener objects; they are called on the handler thread in the order they
     * were added.
     */
    private List listeners = new LinkedList();
    private Context context;
    private AuthHandler handler;
    private AuthenticationManager authStore;
    private AuthReceiver authReceiver;

    /**
     * Authentication and registration commands; they clear the cached auth data.
     **/
    private static final String[] authOrRegCommands = {
            "DeviceAuth",
            "AccountAuth",
            "CreateAccount",
            "RegisterAccountDevice",
            "UnRegisterAccountDevice",
            "EndpointRegister",
            "EndpointRegisterAccount",
            "EndpointCreateAccount",
            "IsDeviceRegistered",
            "GetAuth", "SocialLogin"
    };


    /**
     * Commands that may run without device authentication while no device auth data is available.
     **/
    private static final String[] offlineDeviceAuthCommands = {
            "ProductDetailsList",
            "ProductSearch"
    };


    /**
     * Commands that never need device authentication.
     **/
    private static final String[] deviceAuthExemptCommands = {
            "DeviceAuth",
            "QuickSearch",
            "CountryOfResidence",
            "GetSecurityQuestion",
            "IsEmailAvailable",
            "EndpointGetPassPhrase",
            "EndpointRegister",
            "IsDeviceRegistered",
            "GetAuth",
            "GetPasswordInfo"
    };


    /**
     * Commands that may run without user authentication while no user auth data is available.
     **/
    private static final String[] offlineUserAuthCommands = {
            "ProductSearch",
            "CustomerReviews",
            "EditorialReviews",
            "GetAccountLessUrlsAndLicense",
            "MySecurityQuestion",
            "PasswordReset",
            "PasswordResetEmail"
    };


    /**
     * Commands that never need user authentication.
     **/
    private static final String[] userAuthExemptCommands = {
            "clearNotifications",
            "CreateAccount",
            "AccountAuth",
            "ProductDetails",
            "ProductDetailsList",
            "CuratedList",
            "CuratedListDetails",
            "ProductCategory",
            "EditorialReviews",
            "RegisterAccountDevice",
            "CheckForUpdate",
            "UpdateStatus",
            "GetSecurityQuestion",
            "CountryOfResidence",
            "GetEssentials",
            "IsEmailAvailable",
            "EndpointGetPassPhrase",
            "EndpointRegister",
            "EndpointRegisterAccount",
            "EndpointCreateAccount",
            "IsDeviceRegistered",
            "GetAuth",
            "GetPasswordInfo", "SocialLogin"
    };

    /**
     * Holds one entry, the same command getAppName maps to an app name, so only that command can
     * carry an app token.
     */
    private static final String[] appTokenCommands = {
            "GetInStoreUrlsAndLicense",
    };


    /**
     * In-store token and its expiry string; the expiry is null when the broadcast carried none or
     * an empty one.
     */
    public class AppToken {
        public String token;
        public String tokenExpireTime;

        public AppToken(String token, String tokenExpireTime) {
            this.token = token;
            this.tokenExpireTime = tokenExpireTime;
        }

        @Override
        public String toString() {
            return "AppToken[" + token + "/" + tokenExpireTime + "]"; //$NON-NLS-1$
        }
    }

    /**
     * Delivered on the handler thread: onRegistration after every user auth result, with create
     * carrying the success flag, and onDeregistration after a user unregistration response.
     */
    public interface AuthListener {
        void onRegistration(boolean create);

        void onDeregistration();
    }

    /**
     * Device credential pair; loadDeviceAuth fills token with the store's getUserId value.
     */
    public static class DeviceArguments {
        public String deviceId;
        public String token;

        public DeviceArguments(String dev, String token) {
            deviceId = dev;
            this.token = token;
        }

        @Override
        public String toString() {
            return "Authentication.DeviceArguments[" + deviceId + "," + token + "]";
        }
    }

    /**
     * User credential pair; loadUserAuth fills token with the store's username value.
     */
    public static class UserArguments {
        public long accountId;
        public String token;

        public UserArguments(long account, String token) {
            accountId = account;
            this.token = token;
        }

        @Override
        public String toString() {
            return "Authentication.UserArguments[" + accountId + "," + token + "]";
        }
    }

    /**
     * Registers itself in its constructor, so creating it is enough to start receiving; nothing in
     * this class unregisters it.
     */
    private class AuthReceiver extends BroadcastReceiver {
        public AuthReceiver(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bn.userauthenticator.USER_REGISTRATION_RESPONSE"); //$NON-NLS-1$
            filter.addAction("com.bn.userauthenticator.USER_AUTHENTICATION_RESPONSE"); //$NON-NLS-1$
            filter.addAction("com.bn.userauthenticator.DEVICE_REGISTRATION_RESPONSE"); //$NON-NLS-1$
            filter.addAction("com.bn.userauthenticator.DEVICE_AUTHENTICATION_RESPONSE"); //$NON-NLS-1$
            filter.addAction("com.bn.userauthenticator.USER_UNREGISTRATION_RESPONSE"); //$NON-NLS-1$
            filter.addAction("com.bn.wifi.INSTORE_TOKEN_EVENT"); //$NON-NLS-1$
            filter.addAction("com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE"); //$NON-NLS-1$
            IntentUtils.registerReceiver(context, this, filter);
        }

        private final boolean isCanceled(Intent intent) {
            return intent.getBooleanExtra("canceled", false); //$NON-NLS-1$
        }

        /**
         * Only a result extra of 0 counts as success; a missing extra defaults to -1 and so counts
         * as failure.
         */
        private final boolean isAuthOperationSuccessful(Intent intent) {
            int result = intent.getIntExtra("result", -1); //$NON-NLS-1$
            boolean success = result == 0;
            if (!success)
                Log.d("BnCloudRequest-Auth", "<--isAuthOperationSuccessful(" + result + ")-->" + success); //$NON-NLS-1$ //$NON-NLS-2$
            return success;
        }

        /**
         * Empty extras are treated like missing ones, so an empty token falls back to the store
         * token and an empty expiry is left unset.
         */
        private String nullIfEmpty(String str) {
            if (str == null)
                return null;
            return str.length() == 0 ? null : str;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistration is handled before anything else and leaves the app token untouched;
            // the user credential is cleared later on the handler thread.
            if ("com.bn.userauthenticator.USER_UNREGISTRATION_RESPONSE".equals(intent.getAction())) {
                postUserAuthCleared();
                return;
            }

            boolean newSourceIntent = false;
            // A session-state change counts as a token event only when its state extra is 1; a
            // missing extra defaults to 0.
            if ("com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE".equals(intent.getAction()))
                newSourceIntent = intent.getIntExtra("EXTRA_BN_INSTORE_SESSION_STATE", 0) == 1;

            if ("com.bn.wifi.INSTORE_TOKEN_EVENT".equals(intent.getAction()) || newSourceIntent) {
                String token = intent.getStringExtra("token");
                String storeToken = intent.getStringExtra("EXTRA_BN_READINSTORE_STORETOKEN");
                String tokenExpireTime = intent.getStringExtra("expiry");
                token = nullIfEmpty(token);
                storeToken = nullIfEmpty(storeToken);
                tokenExpireTime = nullIfEmpty(tokenExpireTime);
                // The token extra wins over the store token; for example an empty token with a
                // store token present sets the store token, and both missing clears the app token.
                String tokenToUse = token != null ? token : storeToken;
                if (tokenToUse == null)
                    clearAppToken();
                else
                    setAppToken(tokenToUse, tokenExpireTime);
                return;
            }

            // Reaching here means newSourceIntent is false, so every remaining action, including a
            // session-state change with a state other than 1, drops the app token.
            if (!newSourceIntent)
                clearAppToken();

            // A canceled response reports failure for both credentials, whatever its action.
            if (isCanceled(intent)) {
                postDeviceAuthResult(false);
                postUserAuthResult(false);
                return;
            }

            boolean success = isAuthOperationSuccessful(intent);
            if (("com.bn.userauthenticator.USER_REGISTRATION_RESPONSE".equals(intent.getAction())) || ("com.bn.userauthenticator.USER_AUTHENTICATION_RESPONSE".equals(intent.getAction()))) {
                postUserAuthResult(success);
            } else if (("com.bn.userauthenticator.DEVICE_AUTHENTICATION_RESPONSE".equals(intent.getAction())) || ("com.bn.userauthenticator.DEVICE_REGISTRATION_RESPONSE".equals(intent.getAction()))) {
                postDeviceAuthResult(success);
            } else {
                Log.d("BnCloudRequest-Auth", "!!!! Unhandled event: " + intent);
                return;
            }
        }
    }

    /**
     * Moves auth results onto the background looper; code 1 is a user result, 2 a device result
     * and 3 a user-auth clear, and obj carries the Boolean success for codes 1 and 2.
     */
    private class AuthHandler extends Handler {

        public AuthHandler(Looper looper) {
            super(looper);
        }

        public void sendDeviceAuthResult(boolean success) {
            sendMessage(obtainMessage(2, Boolean.valueOf(success)));
        }

        public void sendUserAuthResult(boolean success) {
            sendMessage(obtainMessage(1, Boolean.valueOf(success)));
        }

        public void sendAuthCleared() {
            sendEmptyMessage(3);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unknown codes are ignored.
            switch(msg.what) {
                case 2:
                    {

                        boolean success = ((Boolean)msg.obj).booleanValue();
                        onDeviceAuthResult(success);
                        break;
                    }

                case 1:
                    {
                        boolean success = ((Boolean)msg.obj).booleanValue();
                        onUserAuthResult(success);
                        break;
                    }

                case 3:
                    onUserAuthCleared();
                    break;
            }
        }
    }


    /**
     * Makes device auth usable again even on failure, so getDeviceArgs will retry the store;
     * existing deviceArgs stay as they are when success is false.
     */
    private void onDeviceAuthResult(boolean success) {
        this.deviceAuthValid = true;
        if (success)
            loadDeviceAuth();
    }

    /**
     * Listeners hear about every user result, successful or not, after the reload attempt.
     */
    private void onUserAuthResult(boolean success) {
        this.userAuthValid = true;
        if (success)
            loadUserAuth();

        notifyListeners(success);
    }

    /**
     * Drops only the user credential; the device credential and the app token are kept.
     */
    private void onUserAuthCleared() {
        this.userArgs = null;
        notifyDeregistration();
    }

    private void notifyListeners(boolean create) {
        for (Object l : this.listeners) {
            AuthListener listener = (AuthListener)l;
            listener.onRegistration(create);
        }
    }

    /**
     * Leaves deviceArgs unchanged when any step fails, so a previously loaded value survives a
     * failed reload; a new value is set only when the status is successful and registered and both
     * ids are present.
     */
    private void loadDeviceAuth() {
        AuthStatus status = this.authStore.getSession();
        if (!isAuthDataValid(status)) {
            return;
        }
        DeviceData deviceData = this.authStore.getAccount();
        if (deviceData == null) {
            Log.d("BnCloudRequest-Auth", "Unexpected: device auth data is null");
            return;
        }
        if (!deviceData.isSuccess()) {
            Log.d("BnCloudRequest-Auth", "Unexpected: device auth data is 'not OK'");
            return;
        }
        if ((deviceData.getUserId() == null) ||
                (deviceData.getDeviceId() == null)) return;
        // The constructor takes (device id, token), so the store's user id ends up in the token
        // field.
        this.deviceArgs = new DeviceArguments(deviceData.getDeviceId(), deviceData.getUserId());
    }

    /**
     * Same pattern as loadDeviceAuth: userArgs changes only for a successful record with both a
     * username and an account id, and the username becomes the token.
     */
    private void loadUserAuth() {
        AuthStatus status = this.authStore.getProfile();
        if (!isAuthDataValid(status)) {
            return;
        }
        UserData user = this.authStore.getDevice();
        if (user == null) {
            Log.d("BnCloudRequest-Auth", "Unexpected: User Auth data is null");
            return;
        }
        if (!user.isSuccess()) {
            Log.d("BnCloudRequest-Auth", "Unexpected: User Auth data is 'not OK'");
            return;
        }
        if ((user.getUsername() == null) ||
                (!user.hasAccountId())) return;
        this.userArgs = new UserArguments(user.getAccountId(), user.getUsername());
    }

    private void postDeviceAuthResult(boolean success) {
        this.handler.sendDeviceAuthResult(success);
    }

    private void postUserAuthResult(boolean success) {
        this.handler.sendUserAuthResult(success);
    }

    private void postUserAuthCleared() {
        this.handler.sendAuthCleared();
    }

    private void setAppToken(String token, String tokenExpireTime) {
        this.appToken = new AppToken(token, tokenExpireTime);
    }

    private void clearAppToken() {
        this.appToken = null;
    }

    /**
     * The context from the first call is kept for the life of the process; later calls ignore
     * their argument.
     */
    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager(context);
        }
        return peekInstance();
    }


    public static synchronized AuthManager peekInstance() {
        return instance;
    }


    /**
     * Registers the receiver, starts a HandlerThread at background priority (10) for result
     * messages, then loads both credentials synchronously from the store on the calling thread.
     */
    private AuthManager(Context context) {
        this.context = context;

        this.authReceiver = new AuthReceiver(context);
        this.authStore = AuthenticationManager.create(context);

        HandlerThread thread = new HandlerThread("Authentication", 10);
        thread.start();

        this.handler = new AuthHandler(thread.getLooper());

        loadDeviceAuth();
        loadUserAuth();
    }

    /**
     * Static check that AuthRequestBuilder uses to decide when the cached auth must be cleared
     * before a command is built.
     */
    public static final boolean isAuthOrRegCommand2(String path) {
        boolean authRequired = BnCloudUtils.contains(authOrRegCommands, path);
        Log.d("BnCloudRequest-Auth", "isAuthOrRegCommand(" + path + ")-->" + authRequired);
        return authRequired;
    }

    private boolean isAuthDataValid(AuthStatus status) {
        if (status == null)
            return false;
        if (!status.isSuccess())
            return false;
        if (!status.isRegistered())
            return false;
        return true;
    }

    private void notifyDeregistration() {
        for (Object l : this.listeners) {
            AuthListener listener = (AuthListener)l;
            listener.onDeregistration();
        }
    }

    public void addListener(AuthListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Clearing both the flag and the args makes getDeviceArgs return null without touching the
     * store until a device auth result message re-enables it.
     */
    public void onDeviceAuthFailure() {
        Log.d("BnCloudRequest-Auth", "<-- Device Authentication Failure Report");
        this.deviceAuthValid = false;
        this.deviceArgs = null;
    }

    public void onUserAuthFailure() {
        Log.d("BnCloudRequest-Auth", "<-- User Authentication Failure Report");
        this.userAuthValid = false;
        this.userArgs = null;
    }

    /**
     * On a null cache it reloads from the store synchronously on the caller's thread; the volatile
     * field is read again after loading, so a concurrent clear can still make this return null.
     */
    public UserArguments getUserArgs() {
        if (!this.userAuthValid)
            return null;
        if (this.userArgs == null)
            loadUserAuth();

        if (this.userArgs == null)
            return null;

        return this.userArgs;
    }

    /**
     * Only GetInStoreUrlsAndLicense has an app name; every other command gets null.
     */
    public String getAppName(String command) {
        if ("GetInStoreUrlsAndLicense".equals(command))
            return "IS"; //$NON-NLS-1$
        return null;
    }

    /**
     * Returns the latest token only for app-token commands, and that token may still be null when
     * none is held.
     */
    public AppToken getAppToken(String command) {
        if (BnCloudUtils.contains(appTokenCommands, command))
            return this.appToken;
        return null;
    }

    /**
     * Only drops the cached args; the validity flags stay as they are, so the next getter reloads
     * from the store.
     */
    public void clearAuth() {
        this.userArgs = null;
        this.deviceArgs = null;
    }

    public Context getContext() {
        return this.context;
    }

    public DeviceArguments getDeviceArgs() {
        if (!this.deviceAuthValid) return null;
        if (this.deviceArgs == null)
            loadDeviceAuth();

        if (this.deviceArgs == null)
            return null;

        return this.deviceArgs;
    }

    /**
     * Trace: a command needing both credentials is decided only by whether user args exist, one
     * needing device only by device args, one needing user only by user args, and one needing
     * neither passes.
     */
    public boolean isAuthorized(String cmd) {
        if (isDeviceAuthRequired2(cmd)) {
            if (isUserAuthRequired2(cmd)) {
                boolean authorized = getUserArgs() != null;
                if (!authorized)
                    Log.d("BnCloudRequest-Auth", "Device & User Auth required for command '" + cmd + "'. User auth is missing.");
                return authorized;
            }
            boolean authorized = getDeviceArgs() != null;
            if (!authorized)
                Log.d("BnCloudRequest-Auth", "Device Auth required for command '" + cmd + "'. Device auth is missing.");
            return authorized;
        }
        if (isUserAuthRequired2(cmd)) {
            boolean authorized = getUserArgs() != null;
            if (!authorized)
                Log.d("BnCloudRequest-Auth", "User Auth required for command '" + cmd + "'. User auth is missing.");
            return authorized;
        }
        Log.d("BnCloudRequest-Auth", "Command '" + cmd + "': Device & User auth are not required.");
        return true;
    }

    /**
     * Exempt commands never need device auth; other commands need it whenever device args are
     * available, and offline commands skip it only while none are. For example ProductSearch gives
     * false with no device args and true once they load. Calling getDeviceArgs here may reload
     * from the store.
     */
    public final boolean isDeviceAuthRequired2(String cmd) {
        boolean required = !BnCloudUtils.contains(deviceAuthExemptCommands, cmd);
        // Empty branch: with device args present, the exemption result stands unchanged.
        if (getDeviceArgs() != null)
            ;
        else if (required)
            required = !BnCloudUtils.contains(offlineDeviceAuthCommands, cmd);
        Log.d("BnCloudRequest-Auth", "isDeviceAuthRequired(" + cmd + ")-->" + required);
        return required;
    }

    /**
     * Same rule for user auth: CustomerReviews is not required while no user args exist and is
     * required once they do, while ProductDetails is exempt either way.
     */
    public final boolean isUserAuthRequired2(String cmd) {
        boolean required = !BnCloudUtils.contains(userAuthExemptCommands, cmd);
        if (getUserArgs() != null)
            ;
        else if (required)
            required = !BnCloudUtils.contains(offlineUserAuthCommands, cmd);
        Log.d("BnCloudRequest-Auth", "isUserAuthRequired(" + cmd + ")-->" + required);
        return required;
    }

}
