/*
 * Creates account profiles in the cloud by sending CreateAccountProfile requests through a
 * CloudRequestTask. createProfile runs on its own thread: it acquires the task, gets a request id,
 * records that id with the first name in pendingRequests, builds the GPB request and sends it,
 * then releases the task. Replies come back through the task's onResponse and onRequestError
 * overrides. A successful reply with a profile is queued into the sync manager, and an error
 * broadcasts a failure intent. pendingRequests is read and written from these different threads
 * and loses its entry on reply, error, send failure or clear.
 */
package app.profile;

import android.content.Intent;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.profile.GpbProfile;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.util.IntentUtils;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudResponse;

import cloudclient.CloudRequestTask;

import debug.DebugConfig;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Handles the communication with the cloud to create an account profile.
 */
public class ProfileManager extends ProfileManagerBase {
	// maps request id strings to the first name of the requested profile
	private ConcurrentHashMap pendingRequests = new ConcurrentHashMap<String, String>(3);

	/**
	 * Sends the requests and receives replies; its two overrides route callbacks into
	 * handleResponse and handleErrorResponse.
	 */
	private CloudRequestTask cloudRequest;

	/* package */ProfileManager(CloudService cloudService, BnCloudRequestClient cloudRequestClient) {
		super();
		cloudRequest = new CloudRequestTask(cloudService, cloudRequestClient,
				"ProfileManager") {

			@Override
			protected void onResponse(long requestId, String requestIdStr, byte[] payloadBuffer) {
				handleResponse(requestId, requestIdStr, payloadBuffer);
			}

			@Override
			protected boolean onRequestError(long requestId, CloudResponse cloudResponse, GpbCommons.Error errorGPB) {
				return handleErrorResponse(requestId, cloudResponse, errorGPB);
			}

		};

	}

	/**
	 * The caller's request id string is attached so the reply can be matched to its
	 * pendingRequests entry.
	 */
	private BnCloudRequest buildCreateProfileRequest(int type, String fname, String lname, String requestIdStr) {
		if (DebugConfig.ENABLED) Log.d("ProfileManager",
				"createProfileRequest called");

		GpbProfile.CreateAccountProfileRequestV1.Builder requestBld = GpbProfile.CreateAccountProfileRequestV1.newBuilder();
		requestBld.setFirstName(fname);
		requestBld.setLastName(lname);
		requestBld.setProfileType(type);


		// Command version "1", a 60 ttl and HIGH priority are fixed for every profile request.
		BnCloudRequest bnCloudRequest = new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
				"CreateAccountProfile"/*command*/,
				String.valueOf(1),
				requestBld.build().toByteArray()/*payload*/,
		        60L/*ttl*/,
		        BnCloudRequest.RequestPriority.HIGH/*priority*/,
		        requestIdStr/*callerRequestId*/);

		return bnCloudRequest;
	}


	private boolean handleErrorResponse(long requestId, CloudResponse resp, com.bn.gpb.GpbCommons.Error errorGpb) {
		if (DebugConfig.ENABLED) Log.i("ProfileManager",
				"handleBnCloudErrorResponse called for requestId = " +
				requestId + " requestIdStr = " + resp.getIdentifier());

		try {
			if ( pendingRequests != null ) {
				// The id used here comes from the response identifier, not from the requestId
				// argument.
				pendingRequests.remove(resp.getIdentifier());
			}

			// Every error, with or without GPB details, sends the completed action with the failed
			// flag and the numeric error code.
			Intent intentFailed = new Intent("com.bn.intent.extra.create.profile.completed").
				putExtra("com.bn.intent.extra.create.profile.failed", true).
				putExtra("com.bn.intent.extra.create.profile.error.code.int", resp.getErrorCode());
			if (errorGpb != null) {
				// The GPB error is attached as raw bytes only when the server supplied one.
				intentFailed.putExtra("com.bn.intent.extra.create.profile.error.gpb.bytes", errorGpb.toByteArray());
			}

			IntentUtils.sendBroadcast(cloudRequest.getContext(), intentFailed);
		}
		catch (Throwable t) {
			Log.e("ProfileManager", "Error in handleBnCloudErrorResponse", t);
		} finally {
			// Runs whether or not building or sending the broadcast threw.
			cloudRequest.release();
		}

		// True is returned for every error, including one whose broadcast failed.
		return true;
	}

	private void handleResponse(long requestId, String requestIdStr, byte[] responseBuffer) {
		if (DebugConfig.ENABLED) Log.d("ProfileManager",
				"handleBnCloudResponse called for requestId = " +
				requestId + " requestIdStr = " + requestIdStr);

		try {
			// A reply whose id is not pending, such as one arriving after clear, is only logged.
			String fnameRequest = (String) pendingRequests.get(requestIdStr);
			if (fnameRequest != null) {

				if (DebugConfig.ENABLED) Log.i("ProfileManager",
						"handleBnCloudResponse: found profile request " +
						"matching fname = " + fnameRequest);

				GpbProfile.CreateAccountProfileResponseV1 createAcctProfileResponse = null;

				try {
					// A parse failure is logged and leaves the response null, which the branch
					// below reports.
					createAcctProfileResponse = GpbProfile.CreateAccountProfileResponseV1.parseFrom(responseBuffer);
				} catch (Throwable t) {
					Log.e("ProfileManager", "Cannot parse CreateAccountProfileResponseV1 response", t);
				}

				if (DebugConfig.ENABLED) Log.d("ProfileManager", "handleBnCloudResponse: checking result recevied...");
				if (createAcctProfileResponse != null) {
					// A profile is queued only when both a result code and a profile are present;
					// the result code itself is logged but does not decide whether the profile is
					// queued.
					if (createAcctProfileResponse.hasResultCode()) {
						int resultCode = createAcctProfileResponse.getResultCode();
						if (DebugConfig.ENABLED) Log.d("ProfileManager",
								"handleBnCloudResponse: resultCode = " +
								resultCode);
						if (createAcctProfileResponse.hasProfile()) {
							SyncGPB.SyncItem profile = createAcctProfileResponse.getProfile();
							if (DebugConfig.ENABLED) Log.d("ProfileManager",
									"handleBnCloudResponse: result has profile with luid = " +
									profile.getLuid());
							// The single profile is wrapped in a one-item list; completion type 4
							// reports the profile add with its luid when the items are processed.
							ArrayList<SyncGPB.SyncItem> items = new ArrayList<SyncGPB.SyncItem>(1);
							items.add(profile);
							cloudRequest.getSyncManager()
								.queueIncomingItems(items, 4, profile.getLuid());
						}
						else {
							Log.e("ProfileManager", "handleBnCloudResponse: result has no profile !!!!!!!!!!!");
						}
					}
					else {
						Log.e("ProfileManager", "handleBnCloudResponse: result has no Profile !!!!!!!!!!!!!");
					}
				}
				else {
					Log.e("ProfileManager", "handleBnCloudResponse: CreateAccountProfileResponseV1 is null from responseBuffer !!!!!!!!!!!!!");
				}
			}
			else {
				Log.e("ProfileManager", "CREATEACCOUNTPROFILE_COMMAND response received for unexpected requestId: " +
					requestId + " !!!!!");
			}
			// The entry is dropped whatever the outcome, so one id is handled at most once.
			if ( pendingRequests != null ) {
				pendingRequests.remove(requestIdStr);
			}
		}
		catch (Throwable t) {
			Log.e("ProfileManager", "Caught throwable in handleBnCloudErrorResponse", t);
		}
	}

	/**
	 * starts creating a new profile on a background thread
	 */
	@Override
	public void createProfile(final int type, final String fname, final String lname) {
		if (DebugConfig.ENABLED) Log.d("ProfileManager",
				"createProfile called: type = " + type +
				" firstName = " + fname +
				" lastName = " + lname);
		new Thread(new Runnable() {
			// Held as a field so the catch block can remove the entry if sending fails after the
			// id was recorded.
			String requestIdStr = null;

			@Override
			public void run() {
				try {
					cloudRequest.acquire();
					requestIdStr = cloudRequest.newRequestId();

					// Recorded before sending so that a reply arriving quickly still finds its
					// entry.
					pendingRequests.put(requestIdStr, fname);

					BnCloudRequest bnCloudRequest = buildCreateProfileRequest(type, fname, lname, requestIdStr);
					long requestId = cloudRequest.sendRequest(bnCloudRequest);
					if (DebugConfig.ENABLED) Log.d("ProfileManager",
							"createProfileRequest: executed requestId = " + requestId);

				} catch (BnCloudServiceException e) {
					Log.e("ProfileManager", "createProfile failed due to exception", e);
					// Null when acquire or newRequestId threw, meaning nothing was recorded to
					// remove.
					if (requestIdStr != null) {
						pendingRequests.remove(requestIdStr);
					}
				} finally {
					cloudRequest.release();

				}
			}
		}).start();

	}
	/**
	 * Drops every pending request, so replies that arrive later are logged as unexpected and not
	 * queued.
	 */
	@Override
	public void clear() {
		if (pendingRequests != null) {
			pendingRequests.clear();
		}
	}

}
