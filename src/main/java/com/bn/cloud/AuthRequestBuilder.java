/*
 * Builds the authentication envelope attached to each cloud command from the credentials
 * AuthManager holds, caching the device check, the account check and the two combined requests so
 * that repeated commands reuse them. buildRequest chooses, per command, no auth, a device-only
 * request or a full device-and-account request, and prefers a freshly built request that also
 * carries an in-store app token when one applies. Caches are reset on deregistration, on reported
 * token errors, before an auth or registration command, and when the current profile id changes,
 * which a broadcast receiver and a content observer both detect. Cache reads and resets lock on
 * the single instance.
 */
package com.bn.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.envelope.Envelope;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.DeviceManager;
import debug.DebugConfig;

public class AuthRequestBuilder
{
	/**
	 * All three logging switches follow the same debug flag.
	 */
	private static final boolean verboseLogging = DebugConfig.enabled;
	private static final boolean debugLogging = DebugConfig.enabled;
	private static final boolean infoLogging = DebugConfig.enabled;
	AuthManager authManager;
	private static AuthRequestBuilder instance;
	private Envelope.AuthRequestV1 cachedDeviceRequest;
	private Envelope.AccountCheckV1 cachedAccountCheck;
	private Envelope.DeviceCheckV1 cachedDeviceCheck;
	private Envelope.AuthRequestV1 cachedFullRequest;
	/**
	 * -1 means not yet loaded; the registry observer sets it at construction and buildAccountCheck
	 * loads it lazily if it is still -1.
	 */
	private long profileId = -1L;
	/**
	 * Registered in getInstance; a deregistration drops every cached check and request.
	 */
	AuthManager.AuthListener authListener = new AuthManager.AuthListener()
	{
	
		public void onRegistration(boolean create)
		{
			if (AuthRequestBuilder.isDebugLogging()) Log.d("Nook", "<--IObserver.onRegistration(" + create + ")");
		}
	
		public void onDeregistration()
		{
			Log.e("Nook", "<--IObserver.onDeregistration()");
			AuthRequestBuilder.this.resetUserAuthArgs();
			AuthRequestBuilder.this.resetDeviceAuthArgs();
		}
	};
	

	/**
	 * Returns null without caching when no user args exist, so a later call retries; once built,
	 * the check is reused until resetUserAuthArgs.
	 */
	private Envelope.AccountCheckV1 buildAccountCheck()
	{
		synchronized(this) {
			if (this.cachedAccountCheck == null) {
				if (this.authManager.getUserArgs() == null) {
					if (infoLogging) Log.i("Nook", "Authentication args for AccountCheckV1 are null");
					return null;
				}
				if (verboseLogging) Log.v("Nook", "Assembling AccountCheckV1");
				long accountId = this.authManager.getUserArgs().accountId;
				String token = this.authManager.getUserArgs().token;
				// The account check embeds the profile id, which is why a profile change resets
				// the user caches.
				if (this.profileId == -1L)
					profileId = ProfileManager.getCurrentProfileInfo2(this.authManager.getContext().getContentResolver()).getProfileId();
				Log.v("Nook", "AccountCheckV1(accountId=" + accountId + ", appProfileId=" + this.profileId + ")");
				this.cachedAccountCheck = Envelope.AccountCheckV1.newBuilder().setAccountId(accountId).setToken(token).setProfileId(this.profileId).build();
			}
			return this.cachedAccountCheck;
		}
	}

	/**
	 * Clears AuthManager's args as well as the local caches, so the next build reloads both
	 * credentials from the store.
	 */
	private void clearCache() {
		if (infoLogging) Log.i("Nook", "clearCache(): trashing auth arguments");
		this.authManager.clearAuth();
		resetUserAuthArgs();
		resetDeviceAuthArgs();
	}

	/**
	 * A null device check leaves nothing cached, so the next call retries.
	 */
	private Envelope.AuthRequestV1 buildDeviceRequest() {
		synchronized(this) {
			if (this.cachedDeviceRequest == null) {
				if (buildDeviceCheck() == null) {
					if (verboseLogging) Log.v("Nook", "DeviceCheck is null");
					return null;
				}
				if (verboseLogging) Log.v("Nook", "Assembling AuthRequestV1 with device authentication only");
				// buildDeviceCheck is called again but returns the check cached by the call just
				// above.
				this.cachedDeviceRequest = Envelope.AuthRequestV1.newBuilder().setDeviceCheck(buildDeviceCheck()).build();
				if (verboseLogging) Log.v("Nook", "Returning AuthRequestV1=" + this.cachedDeviceRequest);
			} else if (verboseLogging)
				Log.v("Nook", "returning cached AuthRequestV1=" + this.cachedDeviceRequest);
			return this.cachedDeviceRequest;
		}
	}

	private Envelope.DeviceCheckV1 buildDeviceCheck()
	{
		synchronized(this) {
			if (this.cachedDeviceCheck == null)
			{
				if (verboseLogging) Log.v("Nook", "Assembling DeviceCheckV1");
				if (this.authManager.getDeviceArgs() == null) {
					if (infoLogging) Log.i("Nook", "Authentication args for DeviceCheckV1 are null.");
					return null;
				}
				String deviceId = this.authManager.getDeviceArgs().deviceId;
				String token = this.authManager.getDeviceArgs().token;
				if (infoLogging) Log.i("Nook", new StringBuilder().append("DeviceCheckV1(deviceId= '").append(deviceId).append("')").toString());
				this.cachedDeviceCheck = Envelope.DeviceCheckV1.newBuilder().setDeviceId(deviceId).setToken(token).build();
				if (verboseLogging) {
					Log.v("Nook", new StringBuilder().append("Returning DeviceCheckV1=").append(this.cachedDeviceCheck).toString());
				}
			} else if (verboseLogging) {
				Log.v("Nook", "Returning cached DeviceCheckV1=" + this.cachedDeviceCheck);
			}

			return this.cachedDeviceCheck;
		}
	}

	/**
	 * synchronized(this) is reentrant, so the nested builders run under the same lock.
	 */
	private Envelope.AuthRequestV1 buildFullRequest(String cmd)
	{
		synchronized(this) {
			// An app-token request is rebuilt on each call and never cached, so it carries the
			// token held at that moment; only the plain full request is cached.
			Envelope.AuthRequestV1 fullRequest = buildAppTokenRequest(cmd);
			if (fullRequest == null) {
				if (this.cachedFullRequest != null) {
					if (verboseLogging) Log.v("Nook", "returning cached AuthRequestV1=" + this.cachedFullRequest);
					return this.cachedFullRequest;
				}
				// Both checks must exist; otherwise null is returned and nothing is cached.
				if ((buildDeviceCheck() == null) || (buildAccountCheck() == null)) return null;
				if (verboseLogging) Log.v("Nook", "Assembling AuthRequestV1 with device & user authentication.");
				this.cachedFullRequest = Envelope.AuthRequestV1.newBuilder().setDeviceCheck(buildDeviceCheck()).setAccountCheck(buildAccountCheck()).build();
				return this.cachedFullRequest;
			} else if (verboseLogging) {
				Log.v("Nook", "Full AuthRequestV1 with AppToken available");
			}

			return fullRequest;
		}
	}


	private long loadProfileId()
	{
		return ProfileManager.getCurrentProfileInfo2(this.authManager.getContext().getContentResolver()).getProfileId();
	}

	public static final synchronized AuthRequestBuilder peekInstance()
	{
		return instance;
	}

	/**
	 * Only the first call's AuthManager is used, and the listener, observer and receiver are wired
	 * once. RegistryObserver creates a Handler with the default constructor, so the first call
	 * must run on a thread with a Looper.
	 */
	public static final synchronized AuthRequestBuilder getInstance(AuthManager authManager) {
		if (instance == null) {
			instance = new AuthRequestBuilder(authManager);
			authManager.addListener(instance.authListener);
			instance.new RegistryObserver();
			instance.new ProfileReceiver(authManager.getContext());
		}
		return instance;
	}

	private AuthRequestBuilder(AuthManager authManager) {
		this.authManager = authManager;
	}

	/**
	 * The device reset drops the full request too, since it embeds the device check.
	 */
	private synchronized void resetDeviceAuthArgs() {
		if (verboseLogging) Log.v("Nook", "resetDeviceAuthArg()");
		this.cachedDeviceRequest = null;
		this.cachedFullRequest = null;
		this.cachedDeviceCheck = null;
	}

	/**
	 * The user reset keeps the device-only request, which has no account check.
	 */
	private synchronized void resetUserAuthArgs() {
		if (verboseLogging) Log.v("Nook", "resetUserAuthArg()");
		this.cachedFullRequest = null;
		this.cachedAccountCheck = null;
	}

	/**
	 * Trace: a command exempt from device auth gets null even when user auth is required, for
	 * example QuickSearch; GetInStoreUrlsAndLicense with both credentials takes the full path,
	 * which adds the app token when one is held.
	 */
	public Envelope.AuthRequestV1 buildRequest(String cmd) {
		// Clearing before the checks below makes them reload credentials from the store.
		if (AuthManager.isAuthOrRegCommand2(cmd)) {
			if (verboseLogging) Log.v("Nook", "authForRequest: isAuthOrRegCommand(" + cmd + ")-->true for clearCache()");
			clearCache();
		}
		if (this.authManager.isDeviceAuthRequired2(cmd)) {
			if (this.authManager.isUserAuthRequired2(cmd))
				return buildFullRequest(cmd);
			return buildDeviceRequest();
		}
		if (debugLogging) Log.d("Nook", "Omitting Authentication for command= '" + cmd + "'");
		return null;
	}

	/**
	 * Returns true only for the two token-error codes, after resetting the matching caches and
	 * reporting the failure; the blacklist code and any other code return false without changing
	 * state.
	 */
	public boolean evaluateRequestError2(GpbCommons.Error errorMsg) {
		if ("AD1221".equals(errorMsg.getErrorCode())) {
			Log.e("Nook", "!!! evaluateRequestError(" + errorMsg + ")-->true [Device Blacklisted]");
			return false;
		}
		if ("AD1007".equals(errorMsg.getErrorCode())) {
			Log.e("Nook", "evaluateRequestError(" + errorMsg + ")-->true [Invalid Device Token]");
			onDeviceAuthFailure();
			return true;
		}
		if ("AD1002".equals(errorMsg.getErrorCode())) {
			Log.e("Nook", "evaluateRequestError(" + errorMsg + ")-->true [Invalid User Token]");
			// An invalid user token also invalidates the device credential.
			onDeviceAuthFailure();
			onUserAuthFailure();
			return true;
		}
		return false;
	}

	/**
	 * Returns null unless the command has both an app name and a held app token and both checks
	 * can be built; a null expiry leaves that optional field unset.
	 */
	Envelope.AuthRequestV1 buildAppTokenRequest(String cmd) {
		String app = this.authManager.getAppName(cmd);
		AuthManager.AppToken appToken = this.authManager.getAppToken(cmd);
		if ((app == null) || (appToken == null) || (buildDeviceCheck() == null) || (buildAccountCheck() == null)) {
			if (debugLogging) Log.d("Nook", "No AppToken for command/app= '" + cmd + "'");
			return null;
		}
		if (verboseLogging) Log.v("Nook", "Assembling AuthRequestV1 with device & user authentication & " + appToken);

		Envelope.AppTokenV1.Builder builder = Envelope.AppTokenV1.newBuilder();
		builder.setAppName(app);
		builder.setToken(appToken.token);
		if (appToken.tokenExpireTime != null) {
			builder.setTokenExpireTime(appToken.tokenExpireTime);
		}
		Envelope.AppTokenV1 appTokenV1 = builder.build();
		return Envelope.AuthRequestV1.newBuilder().setDeviceCheck(buildDeviceCheck()).setAccountCheck(buildAccountCheck()).addAppToken(appTokenV1).build();
		
	}
	private static boolean isDebugLogging()
	{
		return debugLogging;
	}
	public void onDeviceAuthFailure() {
		Log.e("Nook", "Device Authentication Failure reported");
		resetDeviceAuthArgs();
		this.authManager.onDeviceAuthFailure();
	}

	public void onUserAuthFailure() {
		Log.e("Nook", "User Authentication Failure reported");
		resetUserAuthArgs();
		this.authManager.onUserAuthFailure();
	}

	/**
	 * Registers itself in its constructor, like AuthManager's receiver.
	 */
	private class ProfileReceiver extends BroadcastReceiver
	{
		public ProfileReceiver(Context context)
		{
			IntentFilter profileFilter = new IntentFilter();
			profileFilter.addAction("com.bn.nook.intent.ACTION_PROFILE_SWITCHED");
			profileFilter.addAction("com.bn.nook.profiles.PROFILE_CREATED");
			IntentUtils.registerReceiver(context, this, profileFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("Nook", "<--AuthBroadcastReceiverV1.onReceive(" + intent + " )");
			if (("com.bn.nook.intent.ACTION_PROFILE_SWITCHED".equals(intent.getAction())) || ("com.bn.nook.profiles.PROFILE_CREATED".equals(intent.getAction()))) {
				Log.v("Nook", "<--AuthBroadcastReceiverV1.onReceive(" + intent + " )");
				long ID = AuthRequestBuilder.this.loadProfileId();
				Log.e("Nook", "AuthBroadcastReceiverV1.onReceive(" + intent + " ProfileID old) " + AuthRequestBuilder.this.profileId + " Current Profile " + ID);
				// Comparing ids keeps the caches when the broadcast reports the profile that is
				// already current.
				if (ID != AuthRequestBuilder.this.profileId) {
					AuthRequestBuilder.this.profileId = ID;
					AuthRequestBuilder.this.resetUserAuthArgs();
				}
			}
		}
	}

	/**
	 * Watches the device registry and profile client URIs without descendants; constructing it
	 * also records the current profile id.
	 */
	private class RegistryObserver extends ContentObserver { 
		RegistryObserver() { super(new Handler());
		if (AuthRequestBuilder.isInfoLogging()) Log.i("Nook", "Monitoring for Registry changes");
		AuthRequestBuilder.this.authManager.getContext().getContentResolver().registerContentObserver(DeviceManager.notifyUri, false, this);
		AuthRequestBuilder.this.authManager.getContext().getContentResolver().registerContentObserver(ProfileUris.CLIENT_URI, false, this);
		AuthRequestBuilder.this.profileId = AuthRequestBuilder.this.loadProfileId();
		}
		@Override
		public void onChange(boolean selfChange, Uri uri) { if (AuthRequestBuilder.isDebugLogging()) Log.d("Nook", "Registry changed, uri:" + uri);
		long ID = AuthRequestBuilder.this.loadProfileId();

		// Any change to either URI triggers a profile reload, but the user caches are reset only
		// when the id differs.
		if (ID != AuthRequestBuilder.this.profileId) {
			AuthRequestBuilder.this.profileId = ID;
			AuthRequestBuilder.this.resetUserAuthArgs();
		}
		}

	}

	private static boolean isInfoLogging()
	{
		return infoLogging;
	}
}
