/*
 * Turns the device's last known location into geofences around nearby stores. The constructor
 * obtains the geofencing and location clients and registers a broadcast receiver. On boot or
 * provisioning with the cloud ready, the receiver reads the last location and passes the
 * coordinates to CloudHandler. fetchStoreLocations sends a store-locations request on a worker
 * thread, and onResponse parses a store-locations reply, replaces the stored store list and
 * registers geofences. Deauthorization removes the geofences and clears the stored list. The
 * geofencing client and one cached PendingIntent are shared by every add and every remove.
 */
package location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.location.Location.StoreLocationListV1;
import com.bn.gpb.location.Location.StoreLocationV1;
import com.bn.gpb.location.Location.StoreLocationsRequestV1;
import com.bn.gpb.location.Location.StoreLocationsResponseV1;
import com.bn.nook.app.GeofenceBroadcastReceiver;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.util.IntentUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cursor.StoreLocation;
import app.settings.ConfigSettings;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudResponse;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import cloudclient.CloudRequestTask;
import debug.DebugConfig;

public class LocationManager extends CloudRequestTask {

	private static final String LOG_TAG = "LocationManager";
	private GeofencingClient geofencingClient;
	private FusedLocationProviderClient locationClient;
	/**
	 * Holds the receiver instance that registerReceiver hands to the context.
	 */
	private BroadcastReceiver stateReceiver;
	/**
	 * Built on first use and then reused, so removeGeofences targets the same PendingIntent that
	 * addGeofences registered.
	 */
	private PendingIntent geofencePendingIntent;



	/**
	 * Registering the receiver here means each constructed LocationManager registers its own
	 * receiver on the context.
	 */
	public LocationManager(CloudService cloudService, BnCloudRequestClient cloudRequestClient ) {
		super(cloudService, cloudRequestClient, LOG_TAG);
		geofencingClient = LocationServices.getGeofencingClient(getContext());
		locationClient = LocationServices.getFusedLocationProviderClient(getContext());

		registerReceiver();
	}

	/**
	 * Asks the fused provider for its cached last location, which is null when no fix is known.
	 * handleLocation forwards only non-null coordinates.
	 */
	public void requestCurrentLocation() {
		Log.d(LOG_TAG, "doGetCurrentLocation");
		if(locationClient == null) {
			locationClient = LocationServices.getFusedLocationProviderClient(getContext());
		}
		locationClient.getLastLocation().addOnSuccessListener(this::handleLocation);
		locationClient.getLastLocation().addOnFailureListener(LocationManager::onLocationFailure);
	}

	/**
	 * Builds one geofence per store, using the store id as a string for the request id. Each fence
	 * is a 30-meter circle that never expires, fires on enter, exit and dwell (the library flags
	 * combined into 7), and counts as dwelling after 1000 ms. An empty input gives an empty list.
	 */
	private List<Geofence> buildGeofenceList(ArrayList<StoreLocation> storeLocations) {
		Log.d(LOG_TAG, "createGeoFenceList : " + storeLocations.size());
		List<Geofence> geofences = new ArrayList<>();
		for (StoreLocation storeLocation : storeLocations) {
			geofences.add(new Geofence.Builder()
					.setRequestId(String.valueOf(storeLocation.getStoreId()))
					.setCircularRegion(storeLocation.getLatitude(), storeLocation.getLongitude(), 30.0F)
					.setExpirationDuration(-1L)
					.setTransitionTypes(7)
					.setLoiteringDelay(1000)
					.build()
			);
		}
		return geofences;

	}

	/**
	 * Lazily creates the broadcast PendingIntent that delivers geofence transitions to
	 * GeofenceBroadcastReceiver, using request code 0 and the flags from IntentUtils. Later calls
	 * return the cached value.
	 */
	private PendingIntent getGeofencePendingIntent() {
		Log.d(LOG_TAG, "getGeofencePendingIntent()");
		if (geofencePendingIntent != null) {
			return geofencePendingIntent;
		}
		Intent intent = new Intent(getContext(), GeofenceBroadcastReceiver.class);
		geofencePendingIntent =  PendingIntent.getBroadcast(getContext(), 0, intent, IntentUtils.getPendingIntentFlags());
		return geofencePendingIntent;
	}

	private GeofencingRequest buildGeofencingRequest(List<Geofence> geofenceList) {
		Log.d(LOG_TAG, "getGeofencingRequest");
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// Initial trigger 1 is the library's enter trigger, so a device already inside a fence is
		// reported as soon as the fence is added.
		builder.setInitialTrigger(1);
		builder.addGeofences(geofenceList);
		return builder.build();
	}


	/**
	 * A null location, meaning no cached fix, only logs. Otherwise the latitude and longitude go
	 * to CloudHandler.getStoreLocations.
	 */
	private void handleLocation(Location location) {
		if(location != null) {
			Log.d(LOG_TAG, "Latitude: " + location.getLatitude() + " Longitude: " + location.getLongitude() + " Provider: " + location.getProvider());
			CloudHandler.getStoreLocations(getContext(), location.getLatitude(), location.getLongitude());
		} else {
			Log.d(LOG_TAG, "Location is null");
		}
	}
	/**
	 * These static callbacks only log. Failures of the location lookup or of geofence changes are
	 * not retried anywhere in this class.
	 */
	private static void onLocationFailure(Exception e) {
		Log.d(LOG_TAG, "onFailure to get last known location");
	}
	private static void onGeofenceAdded(Void aVoid) {
		Log.d(LOG_TAG, "Geo Fence added");
	}
	private static void onGeofenceAddFailure(Exception e) {
		Log.d(LOG_TAG, "Failed to add Geo fences : " + Log.getStackTraceString(e));
	}
	private static void onGeofenceRemoved(Void aVoid) {
		Log.d(LOG_TAG, "Geo Fences Successfully removed");
	}
	private static void onGeofenceRemoveFailure(Exception e) {
		Log.d(LOG_TAG, "Failed to removed Geo Fences");
	}


	/**
	 * Called only when DebugConfig.DEBUG is set. It appends 15 fixed test stores to the caller's
	 * list in place and returns that same list, so the argument itself is changed.
	 */
	private ArrayList<StoreLocation> mergeTestData(ArrayList<StoreLocation> storeLocations) {
		Log.d(LOG_TAG, "Merge test data for Geo Fencing");
		ArrayList<StoreLocation> testList = new ArrayList<>();
		storeLocations.add(new StoreLocation.Builder().setLatitude(40.7554832).setLongitude(-73.9791377).setNickname("Test Store 1").setStoreId(2234).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2234.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(40.7725433).setLongitude(-74.0054508).setNickname("Test Store 2").setStoreId(2675).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2675.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(40.7862449).setLongitude(-73.9809217).setNickname("Test Store 3").setStoreId(1979).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/1979.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(40.7790872).setLongitude(-73.9573593).setNickname("Test Store 4").setStoreId(2278).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2278.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(40.7157424).setLongitude(-74.0122744).setNickname("Test Store 5").setStoreId(2255).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2255.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(40.6908949).setLongitude(-73.9927016).setNickname("Test Store 6").setStoreId(2965).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2965.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(40.6687568).setLongitude(-73.9819618).setNickname("Test Store 7").setStoreId(2876).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2876.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(40.9054489).setLongitude(-74.0334453).setNickname("Test Store 8").setStoreId(3311).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/3311.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(40.8291667).setLongitude(-74.1407998).setNickname("Test Store 9").setStoreId(2932).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2932.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(37.322677).setLongitude(-121.963343).setNickname("Test Store 10").setStoreId(1944).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/1944.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(37.2536402).setLongitude(-121.8773399).setNickname("Test Store 11").setStoreId(2909).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2909.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(37.4841958).setLongitude(-122.23234).setNickname("Test Store 12").setStoreId(1971).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/1971.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(37.536162).setLongitude(-122.2993697).setNickname("Test Store 13").setStoreId(2936).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2936.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(37.7051548).setLongitude(-121.8845067).setNickname("Test Store 14").setStoreId(2942).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/2942.jpg").build());
		storeLocations.add(new StoreLocation.Builder().setLatitude(37.4146329).setLongitude(-121.9765692).setNickname("Test Office").setStoreId(1234).setStoreImgUrl("http://images.bookstore.example/pimages/store/photo/s1/1234.jpg").build());
		storeLocations.addAll(testList);
		return storeLocations;
	}

	/**
	 * Static entry used by the receiver on deauthorization. It only removes geofences; the caller
	 * clears the stored locations separately.
	 */
	static void onDeauthorized(LocationManager locationManager) {
		locationManager.removeGeofences();
	}


	/**
	 * An empty list removes all geofences on the shared PendingIntent instead of sending an empty
	 * request; otherwise the fences are added with that PendingIntent. In debug builds the list is
	 * never empty, because the test stores are merged in first.
	 */
	private void registerGeofences(ArrayList<StoreLocation> storeLocations) {
		if(DebugConfig.DEBUG) {
			storeLocations = mergeTestData(storeLocations);
		}
		Log.d(LOG_TAG, "registerGeoFences");
		if (geofencingClient == null) {
			geofencingClient = LocationServices.getGeofencingClient(getContext());
		}

		List<Geofence> geofenceList = buildGeofenceList(storeLocations);
		if (geofenceList.isEmpty()) {
			removeGeofences();
			return;
		}
		GeofencingRequest geofencingRequest = buildGeofencingRequest(geofenceList);
		geofencingClient.addGeofences(geofencingRequest, getGeofencePendingIntent())
				.addOnSuccessListener((v)-> onGeofenceAdded(v)).addOnFailureListener((e)-> onGeofenceAddFailure(e));
	}


	/**
	 * Logs the request id, the status, and the error's code and description, or null when no error
	 * object is given, to both the log and the log file. It always returns true.
	 */
	@Override
	protected boolean onRequestError(long requestId, CloudResponse status,
			GpbCommons.Error error) {
		StringBuilder logBuf = new StringBuilder();
		logBuf.append("handleBnCloudErrorResponse called")
				.append(" with requestId = ").append(requestId)
				.append("; status = ").append(status)
				.append("; Error  = ").append(
				error != null ? error.getErrorCode() + " : " + error.getErrorDesc() : "null");
		Log.e(LOG_TAG, logBuf.toString());
		Log.file(LOG_TAG, logBuf.toString());

		return true;
	}

	/**
	 * Parses the reply as StoreLocationsResponseV1, converts each entry into a StoreLocation, then
	 * saves the list and registers geofences. The old stored locations are cleared before the new
	 * list is built, so a later exception leaves them already cleared. Every Throwable is caught
	 * and logged here, so nothing propagates to the caller.
	 */
	@Override
	protected void onResponse(long requestId, String command, byte[] responseBuf) {
		Log.d(LOG_TAG, "handleBnCloudResponse");

		// A null buffer is logged and ignored, leaving the stored locations and geofences as they
		// were.
		if (responseBuf != null) {
			try {
				StoreLocationsResponseV1 response = StoreLocationsResponseV1.parseFrom
						(responseBuf);
				if (response != null) {
					StoreLocationListV1 list = response.getLocations();
					if (list != null) {
						// delete all the old store locations and save the new ones.
						ConfigSettings.clearStoreLocations(this.getResolver());
						ArrayList<StoreLocation> storeLocations = new ArrayList<StoreLocation>();
						// Every entry is copied field by field, including distance, amenity flags
						// and status. No entry is filtered out, so duplicates in the reply stay
						// duplicated.
						for(StoreLocationV1 storeLocationV1 : list.getLocationsList()) {
							StoreLocation storeLocation = new StoreLocation.Builder()
									.setStoreId(storeLocationV1.getStoreId())
									.setLatitude(storeLocationV1.getLatitude())
									.setLongitude(storeLocationV1.getLongitude())
									.setCafeAvailable(storeLocationV1.getCafe())
									.setLibroAvailable(storeLocationV1.getLibros())
									.setMusicAvailable(storeLocationV1.getMusic())
									.setUsedbooksAvailable(storeLocationV1.getUsedbooks())
									.setWifiAvailable(storeLocationV1.getWifi())
									.setKioskAvailable(storeLocationV1.getKiosk())
									.setStoreImgUrl(storeLocationV1.getStoreImageUrl())
									.setDistance(storeLocationV1.getDistance())
									.setNickname(storeLocationV1.getNickname())
									.setCorporateName(storeLocationV1.getCorporateName())
									.setAddress(storeLocationV1.getAddress())
									.setPhone(storeLocationV1.getPhone())
									.setDirections(storeLocationV1.getDirections())
									.setHours(storeLocationV1.getHours())
									.setStatus(storeLocationV1.getStatus())
									.build();
							storeLocations.add(storeLocation);
						}
						Log.d(LOG_TAG, "Store Locations: " + storeLocations);
						// store the locations and register geofences for them
						ConfigSettings.saveStoreLocations(getContext(), storeLocations);
						// Runs after the save, so in debug builds the test stores merged by
						// registerGeofences are added to this list only after it is saved.
						registerGeofences(storeLocations);
					}
				}

			} catch (InvalidProtocolBufferException e) {
				Log.e(LOG_TAG, "Cannot parse storeLocationsResponseV1 response", e);
			} catch (Throwable t) {
				Log.e(LOG_TAG,
						"handleBnCloudResponse: Throwable thrown during processing of "
								+ "StoreLocationsResponseV1"
						, t);
			}
		} else {
			Log.e(LOG_TAG, "handleBnCloudResponse: responseBuf is null, cannot process");
		}

	}

	/**
	 * Does nothing when the client is null. Removal goes by PendingIntent, so it drops every
	 * geofence registered with the cached intent rather than one store at a time.
	 */
	private void removeGeofences() {
		Log.d(LOG_TAG, "removeGeofences()");
		// Remove geofences.
		if (geofencingClient != null) {
			geofencingClient.removeGeofences(getGeofencePendingIntent())
					.addOnSuccessListener((v) -> onGeofenceRemoved(v))
					.addOnFailureListener((e) -> onGeofenceRemoveFailure(e));
		}
	}


	/**
	 * Handles three actions. Deauthorization removes the geofences and clears the stored
	 * locations. Boot completion and the provisioning action request the current location, but
	 * only when IntentUtils reports the cloud as ready. The filter admits only these three
	 * actions, and the default branch ignores anything else.
	 */
	private void registerReceiver() {
		Log.d(LOG_TAG, "registerReceiver");
		stateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(LOG_TAG,"onReceive : " + intent.getAction());
				final String action = intent.getAction();
				switch (action) {
					case "com.bn.nook.intent.action.ACTION_APP_DEAUTHORIZATION":
						onDeauthorized(LocationManager.this);
						ConfigSettings.clearStoreLocations(getResolver());
						break;
					case Intent.ACTION_BOOT_COMPLETED:
					case "com.lorvoro.action.PROVISIONED":
						boolean cloudReady = IntentUtils.isCloudReady(getContext());
						if (cloudReady) {
							requestCurrentLocation();
						}
						break;
					default:
						break;
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentFilter.addAction("com.bn.nook.intent.action.ACTION_APP_DEAUTHORIZATION");
		intentFilter.addAction("com.lorvoro.action.PROVISIONED");
		IntentUtils.registerReceiver(getContext(), stateReceiver, intentFilter);
	}

	/**
	 * Only logs when hasFeature(10) is false. Otherwise each call starts a new thread that sends a
	 * high-priority protobuf request with version "1", a timeout value of 60 and a radius of 50.
	 * The latitude and longitude are narrowed to float, so the values sent lose precision.
	 */
	public void fetchStoreLocations(double latitude, double longitude) {
		if (!NookApplication.hasFeature(10)) {
			Log.d(LOG_TAG, "Geo Fence is dis-able by Flag");
		}
		else {
			Log.d(LOG_TAG, "calling execute on cloud request handler");

			String threadName = "GetStoreLocationsThread";
			Thread thread = new Thread(threadName) {
				public void run() {
					// create the payload message.
					StoreLocationsRequestV1 request =
							StoreLocationsRequestV1.newBuilder().setLatitude((float) latitude)
									.setLongitude((float) longitude).setRadius(50).build();
					String commandName = "StoreLocations";

					// create the request object; the payload is sent as protocol buffers
					BnCloudRequest bnRequest = new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
							commandName, "1", request.toByteArray(), 60L,
							BnCloudRequest.RequestPriority.HIGH);

					// endRequest runs in finally, so it follows beginRequest even when sendRequest
					// throws. Only the cloud service exception is caught and logged; the request
					// id is just logged.
					try {
						beginRequest();
						long requestId = sendRequest(bnRequest);

						Log.d(LOG_TAG, "get store locations command executed. " + "requestId = " + requestId);
					} catch (BnCloudServiceException exception) {
						Log.d(LOG_TAG, "get store locations command failed due to exception: ", exception);
					} finally {
						endRequest();
					}
				}
			};
			thread.start();
		}
	}

}
