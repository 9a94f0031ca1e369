/*
 * Decides how the reader recovers from DRM loan and activation errors through one shared instance.
 * verifyLoan parses an error string and picks a user, operator URL and resource from the open
 * book's rights or from the error tokens. On a match it updates the loan and signals the reader
 * activity. A shared attempts counter is checked against a limit chosen by event type, and
 * onActivationFailure either sends the user to get connected or relaunches activation.
 */
package com.bn.nook.reader.adeactivation;

import android.content.Intent;
import android.text.TextUtils;

import activation.AdeActivationCallback;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.ReaderUtils;
import app.reader.ReadingProgress;
import app.resources3.StringResources2;
import reader.content.RightsInfo;

public class AdeActivationManager implements AdeActivationCallback {
	private static String TAG = "AdeActivation";
	private static int MAX_ATTEMPTS = 2;
	private static int MIN_ATTEMPTS = 1;
	/**
	 * Shared by all callers of the single instance. Only incrementAttempts raises it, and only
	 * resetAttempts, called directly or from onActivationFailure, clears it.
	 */
	private int attempts = 0;
	private static NetworkMonitor drmHelper;
	private static AdeActivationManager instance = null;

	private AdeActivationManager() {
	}

	/**
	 * The first call creates the instance and the network monitor together, so drmHelper is set
	 * once getInstance has run.
	 */
	public static AdeActivationManager getInstance() {
		if (instance == null) {
			instance = new AdeActivationManager();
			drmHelper = new NetworkMonitor(NookApplication.getContext());
		}
		return instance;
	}

	/**
	 * Takes a sequence of user IDs that were rejected, compares them with the
	 * stored Adobe IDs and the rights of the book, and if there is a match,
	 * updates the DRM data automatically.
	 */

	@Override
	public boolean verifyLoan(ReaderActivity readerActivity, String c) {

		if (TextUtils.isEmpty(c))
			return false;

		// Tokens are split on runs of whitespace. Index 1 is read as the user ID, and in the
		// fallback path indexes 3 and 4 are read as operator URL and resource.
		String[] s = c.split("\\s+");
		String[] credentials = { "", "", "", "", "", "", "", "", "", "" };
				String[] previousCredentials = { "", "", "", "", "", "", "", "", "", "" };
		// num is used as the count of filled slots in both ten-element arrays, and only that many
		// entries are logged and compared.
		int num = ReaderActivity.getSettings().getAdobeIds(credentials,
				previousCredentials);

		RightsInfo info = RightsInfo.openRights(ReadingProgress.getInstance()
				.getFullPath());
		boolean is_match = false;
		String userID = null;
		String operatorUrl = null;
		String resourceID = null;

		for (int i = 0; i < num; i++) {
			Log.d(TAG, "onLoanUpdate: AdobeID(" + i + ") = "
					+ credentials[i] + "/" + previousCredentials[i]);
		}
		for (int i = 0; i < s.length; i++) {
			Log.d(TAG, "onLoanUpdate: errorArray[" + i + "] = " + s[i]);
		}
		if ((info != null) && (s.length > 2)) {
			userID = info.getUser();
			operatorUrl = info.getOperatorUrl();
			resourceID = info.getResource();
			Log.d(TAG, "onLoanUpdate: #1 userID = " + userID
					+ ", url = " + operatorUrl + ", resourceID = " + resourceID);
			if ((userID == null || userID.isEmpty())
					|| (operatorUrl == null || operatorUrl.isEmpty())
					|| (resourceID == null || resourceID
						.isEmpty())) {
				is_match = false;
			} else {
				// In this path the token is matched only against the rights' user, not against the
				// stored IDs.
				is_match = s[1].equals(userID);
			}
		} else if (s.length > 4) {
			userID = s[1];
			operatorUrl = s[3];
			resourceID = s[4];
			Log.d(TAG, "onLoanUpdate: #2 userID = " + userID
					+ ", url = " + operatorUrl + ", resourceID = " + resourceID);
			if ((userID == null || userID.isEmpty())
					|| (operatorUrl == null || operatorUrl.isEmpty())
					|| (resourceID == null || resourceID
						.isEmpty())) {
				is_match = false;
			} else {
				// Here the user token must equal one of the previous stored IDs. The current IDs
				// are only logged.
				for (int i = 0; i < num; i++) {
					if (userID.equals(previousCredentials[i])) {
						is_match = true;
						Log.i(TAG, "onLoanUpdate: Found ID: "
								+ previousCredentials[i]
								+ ", try to update loan...");
						break;
					}
				}
			}
		}
		if (is_match) {
			// A failed update returns false without touching the activity. On success, the pending
			// reload is cleared before message 21 is posted.
			if (!ReaderActivity.getSettings().updateLoan(userID,
					operatorUrl, resourceID)) {
				return false;
			} else {
				readerActivity.clearPendingReload();
				readerActivity.sendHandlerMessage(
						21, 0, 0, null);
			}
		}
		return is_match;
	}

	@Override
	public boolean isAttemptLimitReached(int eventType) {
		int maxAllowedAttempts;
		// Event type 0 allows one attempt and any other type allows two. For example, with
		// attempts at 1, type 0 reports the limit reached and type 3 does not.
		if (eventType == 0) {
			maxAllowedAttempts = MIN_ATTEMPTS;
		} else {
			maxAllowedAttempts = MAX_ATTEMPTS;
		}
		if (attempts >= maxAllowedAttempts) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivationFailure() {
		// When offline, the counter is reset and the reader is told to finish without relaunching.
		// When online, activation is launched again and the counter is left as it is.
		if (drmHelper != null && drmHelper.isOffline()) {
			Intent rintent = new Intent("com.bn.intent.action.FINISH_READER");
			CommonLaunchUtils
					.startGetConnected(ReaderApplication.getReaderActivity(),
							ReaderApplication.getReaderActivity().getString(StringResources2.settings_adobe_drm_activation));
			resetAttempts();
			rintent.putExtra("com.bn.intent.extra.FINISH_READER_RELAUNCH",
					false);
			IntentUtils.sendBroadcast(ReaderApplication
					.getReaderActivity(), rintent);
		} else {
			ReaderUtils
					.launchAdeActivation(ReaderApplication.getContext(), true);
		}
	}

	@Override
	public void resetAttempts() {
		attempts = 0;
	}

	@Override
	public int incrementAttempts(int attempts) {
		return ++this.attempts;
	}
}
