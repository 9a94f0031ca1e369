/*
 * Drives the out-of-box setup flow through one shared instance. start reads the launch extras and
 * picks the first screen. The routing methods launch one screen at a time, and later calls move on
 * once the results are stored. Screens report back through setters such as setRestrictions or
 * saveSelectedItems, which save a value in the private OobeState and finish the calling activity
 * with RESULT_OK (-1). handleRegistrationResult saves the outcome and shows account confirmation,
 * and getNextStep reads the saved state to choose the next step. provision, finishPromo and
 * skipOobe end by relaunching ORoot with a signal extra.
 */
package com.lorvoro.app.oobe;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import auth.AuthenticationManager;
import packages.AppPackages;
import app.shop.product.ShopPreferences;
import vellalia.RemoteConfigurationController;
import com.bn.nook.app.InStoreNetworkManager;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LegalTerm;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.oobe.recovery.OConfirmAccountLoader;
import com.lorvoro.app.oobe.recovery.OCreditCardAddActivity;
import com.lorvoro.app.oobe.recovery.OErrorUnexpected;
import com.lorvoro.app.oobe.recovery.OFetchPrefServlet;
import com.lorvoro.app.oobe.recovery.OFirst;
import com.lorvoro.app.oobe.recovery.OIntroLoader;
import com.lorvoro.app.oobe.recovery.OPromo;
import com.lorvoro.app.oobe.recovery.ORegisterDevice;
import com.lorvoro.app.oobe.recovery.ORegisterUserCreate;
import com.lorvoro.app.oobe.recovery.ORegisterUserLogin;
import com.lorvoro.app.oobe.recovery.ORetrievePasswordRestrictions;
import com.lorvoro.app.oobe.recovery.ORetrieveSecurityQuestions;
import com.lorvoro.app.oobe.recovery.ORoot;
import com.lorvoro.app.oobe.recovery.WelcomeIntroActivity;
import com.lorvoro.app.profiles.ProfileV5CreateBaseActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OobeManager {

	/**
	 * Set from the OOBE_WAIT_ON_INTRO extra on each start.
	 */
	public boolean waitOnIntro;

	/**
	 * Written by handleUnexpectedError just before OErrorUnexpected is launched, and returned by
	 * getLastError.
	 */
	public RegistrationError unexpectedError;

	/**
	 * Comes from the OOBE_LOGIN_CREDENTIALS extra; routeToLogin and resumeLogin prefill the login
	 * screen with it.
	 */
	private String loginCredentials;

	/**
	 * passThru skips the preference, security-question and restriction fetches and the promo
	 * loader; skipIntro sends startIntroOrRoute straight to login routing.
	 */
	private boolean passThru, skipIntro;

	private OobeState state;

	/**
	 * Created on the first start and reused by later starts.
	 */
	private InStoreNetworkManager sessionHelper;

	private void markDeferredLogin(Activity activity) {
		// Marks the device as not provisioned and records a deferred login in the sign-in
		// analytics.
		NookSystemUtils.setDeviceProvisioned(activity, false);
		AnalyticsManager.getSigninData().deferredLoginSelected = true;
		AnalyticsManager.reportSignin();
		AnalyticsManager.setPropertyProfileIDANDProfileType(activity.getApplicationContext());
	}

	private void launchRoot(Activity activity, String signal) {
		Intent intent =
				new Intent()
						.setComponent(new ComponentName(activity.getApplicationContext(), ORoot.class.getName()))
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("NEW_INTENT_SIGNAL", signal);
		OobeUtils.startActivityAndFinish(activity, true, intent);
	}

	private void routeToLogin(Activity activity) {
		// The checks run in order: the waiting flag (OFetchPrefServlet, request 1040), then
		// password restrictions (1010), then the login screen. Each check launches one activity
		// for a result and returns, so a later call is needed to go further; passThru skips both
		// checks.
		if (!passThru && !OobeState.isWaiting(state)) {
			OobeUtils.startClassActivityForResult(activity, false, OFetchPrefServlet.class, null,
					1040);
		} else {
			if (!passThru && OobeState.getRestrictionsOf(state) == null) {
				OobeUtils.startClassActivityForResult(activity, false, ORetrievePasswordRestrictions.class, null,
						1010);
			} else {
				showLogin(activity, true, loginCredentials);
			}
		}
	}

	private void skipOobe(Activity activity) {
		markDeferredLogin(activity);
		Log.d("Oobe", "skip oobe");
		launchRoot(activity, "OOBE_SKIPPED");
	}

	private void showIntro(Activity activity) {
		OobeUtils.startClassActivity(activity, true, OIntroLoader.class);
	}

	private void showConfirmAccount(Activity activity, boolean allowFinish) {
		OobeUtils.startClassActivity(activity, allowFinish, OConfirmAccountLoader.class);
	}

	private void startProfileCreate(Activity activity) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(activity, ProfileV5CreateBaseActivity.class));
		intent.putExtra("inOobe", true);
		if (OobeState.getGenderOf(state) != null) {
			intent.putExtra("profileGender", OobeState.getGenderOf(state));
		}
		OobeUtils.startActivityAndFinish(activity, true, intent);
	}

	private void showLogin(Activity activity, boolean allowFinish, String credentials) {
		launchLogin(activity, allowFinish, credentials, null, null);
	}

	private void launchLogin(Activity activity, boolean allowFinish, String credentials, String trueInfinityId, String callingBookId) {
		Bundle args = new Bundle();
		// credentials is null when the launch intent had no OOBE_LOGIN_CREDENTIALS extra.
		args.putString("credentialsPrepopulate", credentials);
		OobeUtils.startClassActivityWithExtras(activity, allowFinish, ORegisterUserLogin.class, args);
	}

	private void finishAffinityFlow(Activity activity) {
		activity.finishAffinity();
		// Finishes every activity in this task and then exits the process.
		NookSystemUtils.exitProcess(null);
	}

	public static enum RegistrationResult {
		/**
		 * Only the first three values trigger the sign-in success analytics in
		 * handleRegistrationResult. Every value is stored and leads to account confirmation.
		 */
		SUCCESS_LOGGED_IN_TO_EXISTING_ACCOUNT, SUCCESS_LOGGED_IN_TO_EXISTING_ACCOUNT_SECONDARY, SUCCESS_ACCOUNT_CREATED, SUCCESS_PREREGISTERED, SUCCESS_ALREADY_LOGGED_IN_LOCALLY
	}

	public static enum NextStep {
		DEFAULT, PROMO_LOADER, CREDIT_CARD_RETRIEVE, CREDIT_CARD_MASTER_DATA
	}

	public static class PromoInfo {

		public final String title;

		public final String note;

		public final String imageUrl;

		public final String buttonCaption;

		public Bitmap image;

		/**
		 * Every key is required: a missing title, note, image or buttons array, or an empty
		 * buttons array, raises JSONException. Only the first button's caption is kept, and the
		 * bitmap is attached later through setImage.
		 */
		public PromoInfo(JSONObject data) throws JSONException {
			this.title = data.getString("title");
			this.note = data.getString("note");
			this.imageUrl = data.getString("image");
			JSONArray buttons = data.getJSONArray("buttons");
			JSONObject firstButton = buttons.getJSONObject(0);
			this.buttonCaption = firstButton.getString("caption");
		}

		public void setImage(Bitmap image) {
			this.image = image;
		}

	}

	/**
	 * The constructor also writes this field, so each new OobeManager replaces the shared
	 * instance.
	 */
	private static OobeManager instance = null;

	private Intent createWifiSetupIntent() {
		Intent intent = new Intent(AppPackages.SETTINGS_ACTION);
		intent.putExtra("extra_prefs_show_button_bar", true);
		// The Wi-Fi variant adds wifi_enable_next_on_connect to the button-bar extra that both
		// intents carry.
		intent.putExtra("wifi_enable_next_on_connect", true);
		return intent;
	}

	private Intent createSetupIntent() {
		Intent intent = new Intent(AppPackages.SETTINGS_ACTION);
		intent.putExtra("extra_prefs_show_button_bar", true);
		return intent;
	}

	public static List<LegalTerm> getTermsList() {
		ArrayList<LegalTerm> terms = new ArrayList<LegalTerm>();
		// The first term depends on NookApplication.hasFeature(14). The other three are always
		// added, so the list holds four terms in this order.
		terms.add(NookApplication.hasFeature(14) ? LegalTerm.EndUserLicenseAgreement
				: LegalTerm.DeviceTerms);
		terms.add(LegalTerm.DigitalContentTermsOfSale);
		terms.add(LegalTerm.TermsAndConditionsOfUse);
		terms.add(LegalTerm.PrivacyPolicy);
		return terms;
	}

	private void finishNormally(Activity activity) {
		Log.d("Oobe", "finish oobe normally");
		launchRoot(activity, "OOBE_COMPLETED");
	}

	public static OobeManager getInstance() {
		if (instance == null) {
			// Created on first use; the constructor also stores itself here.
			instance = new OobeManager();
		}
		return instance;
	}

	private void handleUnexpectedError(Activity activity, RegistrationError error) {
		Log.d("Oobe", error.toString());
		unexpectedError = error;
		OobeUtils.startClassActivity(activity, true, OErrorUnexpected.class);
	}

	public static boolean isPortraitOnly(Context context) {
		return DeviceUtils.isPortraitOnly(context);
	}

	public void saveSelectedItems(Activity activity, SecurityQuestion[] items) {
		// routeToCreateAccount stops asking for security questions once these items are non-null.
		OobeState.setSelectedItemsOf(state, items);
		OobeUtils.finishWithResultCode(activity, -1);
	}

	public void finishWithResultOk(Activity activity) {
		// Setting the waiting flag lets routeToLogin, resumeLogin and routeToCreateAccount move
		// past the OFetchPrefServlet step until clearWaitFlag resets it.
		OobeState.setWaiting(state, true);
		OobeUtils.finishWithResultCode(activity, -1);
	}

	public void exitOobe(Activity activity) {
		finishAffinityFlow(activity);
	}

	public void onRegistrationResult(Activity activity, RegistrationResult result) {
		handleRegistrationResult(activity, result, true);
	}

	public void handleRegistrationResult(Activity activity, RegistrationResult result, boolean allowFinish) {
		activity.getApplicationContext();
		// Sign-in success analytics run only for a login to an existing account, a new account or
		// a preregistration. The secondary-login and already-logged-in-locally results skip them.
		if (result == RegistrationResult.SUCCESS_LOGGED_IN_TO_EXISTING_ACCOUNT || result == RegistrationResult.SUCCESS_ACCOUNT_CREATED || result == RegistrationResult.SUCCESS_PREREGISTERED) {
			AnalyticsManager.getSigninData().loginStatus = "SUCCESS";
			AnalyticsManager.reportSignin();
			AnalyticsManager.setPropertyCustomerIdType(activity);
		}
		if (result == RegistrationResult.SUCCESS_PREREGISTERED) {
			ShopPreferences.setPasswordProtected(true);
		}
		if (result == RegistrationResult.SUCCESS_ACCOUNT_CREATED) {
			NookSystemUtils.setImportDeferredSamples(activity, true);
		}
		// The steps from here on run for every result.
		RemoteConfigurationController.start(activity);
		CloudHandler.fetchMembershipRewardsInfo(activity, true);
		// Stored before confirmation, so getNextStep can later choose between master data and card
		// retrieval.
		OobeState.setRegistrationResult(state, result);
		IntentUtils.sendIntent(activity, new Intent("com.lorvoro.action.USER_REGISTRATION_SUCCESS"));
		showConfirmAccount(activity, allowFinish);
	}

	public void routeToCreateAccount(Activity activity) {
		// Prerequisites in order: preferences (1040), security questions (970), password
		// restrictions (1010), then the create screen. Example: with the waiting flag set,
		// questions saved and restrictions null, this launches ORetrievePasswordRestrictions. Once
		// setRestrictions has stored a value, the next call opens ORegisterUserCreate.
		if (!passThru && !OobeState.isWaiting(state)) {
			OobeUtils.startClassActivityForResult(activity, false, OFetchPrefServlet.class, null,
					1040);
		} else {
			if (!passThru && OobeState.getSelectedItemsOf(state) == null) {
				OobeUtils.startClassActivityForResult(activity, false, ORetrieveSecurityQuestions.class, null,
						970);
			} else {
				if (!passThru && OobeState.getRestrictionsOf(state) == null) {
					OobeUtils.startClassActivityForResult(activity, false, ORetrievePasswordRestrictions.class, null,
							1010);
				} else {
					OobeUtils.startClassActivityWithExtras(activity, true, ORegisterUserCreate.class, null);
				}
			}
		}
	}

	public void resumeLogin(Activity activity) {
		// Uses the same order as routeToLogin: preferences, then restrictions, then login with the
		// saved credentials.
		if (!passThru && !OobeState.isWaiting(state)) {
			OobeUtils.startClassActivityForResult(activity, false, OFetchPrefServlet.class, null,
					1040);
		} else {
			if (!passThru && OobeState.getRestrictionsOf(state) == null) {
				OobeUtils.startClassActivityForResult(activity, false, ORetrievePasswordRestrictions.class, null,
						1010);
			} else {
				showLogin(activity, true, loginCredentials);
			}
		}
	}

	public void skipOobeFlow(Activity activity) {
		skipOobe(activity);
	}

	public void resetAndFinish(Activity activity) {
		NookApplication.clearApplicationData();
		// The deferred-login mark is written after the data is cleared, and only when EPD is off;
		// then the task finishes and the process exits.
		if (!EpdUtils.isEnabled()) {
			markDeferredLogin(activity);
		}
		finishAffinityFlow(activity);
	}

	public void clearWaitFlag() {
		OobeState.setWaiting(state, false);
	}

	public boolean checkDeviceRegistration(Activity activity, int request) {
		// Registration counts as done if either the local flag set by setDeviceRegistered or the
		// authentication session says so. The method returns true only when it launched
		// ORegisterDevice under the caller's request code.
		if (!OobeState.isRegistered(state)
				&& !AuthenticationManager.create(activity).getSession().isRegistered()) {
			Log.d("Oobe", "device reg status: not registered");
			OobeUtils.startClassActivityForResult(activity, false, ORegisterDevice.class, null, request);
			return true;
		}
		Log.d("Oobe", "device reg status: registered");
		return false;
	}

	public void startIntroOrRoute(Activity activity) {
		Log.d("Oobe", "skipIntro = " + skipIntro);
		// With EPD enabled or OOBE_SKIP_INTRO set, the intro is skipped and routing goes straight
		// to login.
		if (EpdUtils.isEnabled() || skipIntro) {
			routeToLogin(activity);
		} else {
			showIntro(activity);
		}
	}

	public void start(ORoot activity) {
		if (sessionHelper == null) {
			sessionHelper =
					new InStoreNetworkManager(NookApplication.getContext());
		}
		// Runs on every start, after the helper has been created once.
		sessionHelper.addSuggestionInBackground();

		Intent intent = activity.getIntent();
		// The extras are read again on each start, so a later launch overrides earlier values;
		// missing booleans default to false.
		loginCredentials = intent.getStringExtra("OOBE_LOGIN_CREDENTIALS");
		passThru = intent.getBooleanExtra("OOBE_PASSTHRU", false);
		waitOnIntro = intent.getBooleanExtra("OOBE_WAIT_ON_INTRO", false);
		skipIntro = intent.getBooleanExtra("OOBE_SKIP_INTRO", false);

		// With EPD enabled, the user profile decides: an unregistered user goes to the intro or
		// login, and a registered one goes straight to account confirmation. Without EPD the flow
		// opens OFirst.
		if (EpdUtils.isEnabled()) {
			AuthenticationManager authManager = AuthenticationManager.create(activity);
			boolean userRegistered = authManager.getProfile().isRegistered();
			if (!userRegistered) {
				Log.d("Oobe", "user reg status: not registered");
				startIntroOrRoute(activity);
			} else {
				Log.d("Oobe", "user reg status: already registered");
				getInstance().handleRegistrationResult(
						activity,
						RegistrationResult.SUCCESS_ALREADY_LOGGED_IN_LOCALLY, false);
			}
		} else {
			OobeUtils.startClassActivity(activity, false, OFirst.class);
		}
	}

	public boolean routeIfNoRestrictions(Activity activity) {
		// Returns true when it launched the restrictions fetch (request 1010). It returns false
		// when restrictions are present or passThru is set.
		if (!passThru && OobeState.getRestrictionsOf(state) == null) {
			OobeUtils.startClassActivityForResult(activity, false, ORetrievePasswordRestrictions.class, null,
					1010);
			return true;
		}
		return false;
	}

	public void showSetupScreen(Activity activity) {
		showSetupScreenWithMode(activity, true);
	}

	public void showSetupScreenWithMode(Activity activity, boolean wifiMode) {
		// Started for a result under request code 990.
		OobeUtils.startIntentActivityForResult(activity, false, wifiMode ? createWifiSetupIntent() : createSetupIntent(), 990);
		OobeUtils.prepareEpdRefresh(activity, null);
	}

	public void provision(Activity activity) {
		Log.d("Oobe", "provision");
		// The device is marked provisioned before the branch, so the flag is already true whether
		// the promo or the final relaunch comes next.
		NookSystemUtils.setDeviceProvisioned(activity, true);
		// The promo screen appears only when setPromoData stored non-null promo data and EPD is
		// off; otherwise the flow ends with the OOBE_COMPLETED relaunch.
		if (PromoState.getPromoData(OobeState.getPromoStateOf(state)) != null && !EpdUtils.isEnabled()) {
			OobeUtils.startClassActivity(activity, true, OPromo.class);
		} else {
			completeFlow(activity);
		}
	}

	public NextStep getNextStep(Activity activity) {
		// Decision order: a promo that is not yet loaded gives PROMO_LOADER. Then passThru, a
		// finished flow or a country other than the US gives DEFAULT. Then a seen promo gives
		// CREDIT_CARD_MASTER_DATA. Otherwise a new account gives CREDIT_CARD_MASTER_DATA and any
		// other result gives CREDIT_CARD_RETRIEVE. Example: a US user with the promo loaded but
		// not seen who logged into an existing account gets CREDIT_CARD_RETRIEVE.
		if (!passThru && !PromoState.isShown(OobeState.getPromoStateOf(state))) {
			return NextStep.PROMO_LOADER;
		}
		if (passThru || OobeState.isFlowDone(state) || !DeviceUtils.isCountryOfResidenceUS(activity)) {
			return NextStep.DEFAULT;
		}
		if (OobeState.isPromoSeen(state)) {
			return NextStep.CREDIT_CARD_MASTER_DATA;
		}
		return OobeState.getRegistrationResult(state) == RegistrationResult.SUCCESS_ACCOUNT_CREATED ? NextStep.CREDIT_CARD_MASTER_DATA
				: NextStep.CREDIT_CARD_RETRIEVE;
	}

	public NamedValue getRestrictions() {
		return OobeState.getRestrictionsOf(state);
	}

	public PromoInfo getPromo() {
		return PromoState.getPromoData(OobeState.getPromoStateOf(state));
	}

	public SecurityQuestion[] getSelectedItems() {
		return OobeState.getSelectedItemsOf(state);
	}

	public RegistrationError getLastError() {
		return unexpectedError;
	}

	public void setGender(String gender) {
		OobeState.setGenderOf(state, gender);
	}

	public void showWelcome(Activity activity) {
		OobeUtils.startClassActivity(activity, true, WelcomeIntroActivity.class);
	}

	public void startProfileSetup(Activity activity) {
		// Marking the flow done makes getNextStep return DEFAULT from now on, once the promo has
		// been loaded.
		OobeState.setFlowDone(state, true);
		startProfileCreate(activity);
	}

	public void showCreditCardAdd(Activity activity, byte[] masterData) {
		// The master data bytes travel as the cc_master_data extra.
		OobeUtils.startActivityAndFinish(
				activity,
				true,
				new Intent().setComponent(
						new ComponentName(activity, OCreditCardAddActivity.class)).putExtra(
						"cc_master_data", masterData));
	}

	public void finishRegisterDevice(ORegisterDevice activity) {
		// Finishes with RESULT_CANCELED (0). setDeviceRegistered instead stores the flag and
		// returns RESULT_OK.
		OobeUtils.finishWithResultCode(activity, 0);
	}

	public void setDeviceRegistered(Activity activity) {
		OobeState.setRegistered(state, true);
		OobeUtils.finishWithResultCode(activity, -1);
	}

	public void handleError(Activity activity, RegistrationError error) {
		handleUnexpectedError(activity, error);
	}

	public void setPromoSeen(Activity activity) {
		OobeState.setPromoSeenOf(state, true);
	}

	/**
	 * The promo screen's button, the last step of provision: the promo counts as seen and the
	 * flow completes.
	 */
	public void finishPromo(OPromo activity) {
		setPromoSeen(activity);
		completeFlow(activity);
	}

	public void setRestrictions(Activity activity, NamedValue pwRestr) {
		OobeState.setRestrictionsOf(state, pwRestr);
		OobeUtils.finishWithResultCode(activity, -1);
	}

	public void completeFlow(Activity activity) {
		finishNormally(activity);
	}

	public void setPromoData(PromoInfo promo) {
		// Marks the promo as loaded even when promo is null. getNextStep then stops returning
		// PROMO_LOADER, while provision still skips OPromo because getPromoData returns null.
		PromoState.setShown(OobeState.getPromoStateOf(state), true);
		PromoState.setPromoInfo(OobeState.getPromoStateOf(state), promo);
	}

	public void cancelFlow(Activity activity) {
		// Finishes the caller with RESULT_CANCELED (0).
		OobeUtils.finishWithResultCode(activity, 0);
	}

	public OobeManager() {
		// Each new instance starts with a fresh OobeState and becomes the shared instance.
		instance = this;
		state = new OobeState();
	}

	/**
	 * Holds all flow progress for one OobeManager, and the static accessors take the instance
	 * explicitly. Null restrictions, selected items or gender mean the value has not been
	 * collected yet.
	 */
	private static class OobeState {

		private NamedValue restrictions;

		private SecurityQuestion[] selectedItems;

		private boolean flowDone;

		private boolean promoSeen = false;

		private PromoState promoState = new PromoState();

		private boolean registered;

		private RegistrationResult registrationResult;

		private String gender;

		/**
		 * Set by finishWithResultOk and cleared by clearWaitFlag. While it is false, the routing
		 * methods send the user to OFetchPrefServlet first.
		 */
		private boolean waitFlag;

		static SecurityQuestion[] getSelectedItemsOf(OobeState state) {
			return state.selectedItems;
		}

		static void setSelectedItemsOf(OobeState state, SecurityQuestion[] items) {
			state.selectedItems = items;
		}

		static boolean isFlowDone(OobeState state) {
			return state.flowDone;
		}

		static void setFlowDone(OobeState state, boolean flowDone) {
			state.flowDone = flowDone;
		}

		static boolean isRegistered(OobeState state) {
			return state.registered;
		}

		static void setRegistered(OobeState state, boolean registered) {
			state.registered = registered;
		}

		static NamedValue getRestrictionsOf(OobeState state) {
			return state.restrictions;
		}

		static void setRestrictionsOf(OobeState state, NamedValue restrictions) {
			state.restrictions = restrictions;
		}

		static boolean isPromoSeen(OobeState state) {
			return state.promoSeen;
		}

		static void setPromoSeenOf(OobeState state, boolean promoSeen) {
			state.promoSeen = promoSeen;
		}

		static PromoState getPromoStateOf(OobeState state) {
			return state.promoState;
		}

		static boolean isWaiting(OobeState state) {
			return state.waitFlag;
		}

		static void setWaiting(OobeState state, boolean waitFlag) {
			state.waitFlag = waitFlag;
		}

		static RegistrationResult getRegistrationResult(OobeState state) {
			return state.registrationResult;
		}

		static void setRegistrationResult(
				OobeState state, RegistrationResult result) {
			state.registrationResult = result;
		}

		static String getGenderOf(OobeState state) {
			return state.gender;
		}

		static void setGenderOf(OobeState state, String gender) {
			state.gender = gender;
		}
	}

	/**
	 * Holds two separate facts: hasPromo, read by isShown, records that promo loading ran, and
	 * shown holds the PromoInfo, which can stay null.
	 */
	private static class PromoState {

		private boolean hasPromo;

		private PromoInfo shown;

		static PromoInfo getPromoData(PromoState state) {
			return state.shown;
		}

		static void setPromoInfo(PromoState state, PromoInfo promo) {
			state.shown = promo;
		}

		static boolean isShown(PromoState state) {
			return state.hasPromo;
		}

		static void setShown(PromoState state, boolean shown) {
			state.hasPromo = shown;
		}
	}
}
