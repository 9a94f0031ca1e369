/*
 * Fetches the device's location and sun times from the cloud and broadcasts them, and switches the
 * direct suspend feature on or off on request. onCreate connects a cloud request client. Once
 * connected, the service sends one location request immediately and keeps the client so that later
 * "action_get_device_location" intents can send more; those intents do nothing while no client is
 * held. Every request ends in a DeviceLocation broadcast under "action_device_location", whether
 * it succeeded or failed. onDestroy marks the service destroyed and releases the client, and a
 * connection that arrives after that gets a request that releases itself.
 */
package com.bn.nook.cloud.deviceLocation;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import app.cloud.account.DeviceInfo;
import app.cloud.account.GpbMessageUtil;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.device.GpbDevice;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.DeviceLocation;
import com.lorvoro.app.DeviceManager;

import com.bn.cloud.CloudApi.BnCloudServiceException;

import app.display.SuspendFeatureController;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;

public class DeviceLocationService extends IntentService 
	implements BnCloudRequestClient.ServiceListener
{
	private static final String TAG = "DeviceLocationService";

	/**
	 * Set only when the connection arrives before onDestroy, and cleared on disconnect or destroy;
	 * while it is null, location intents send nothing.
	 */
	private BnCloudRequestClient cloudService;
	/**
	 * Volatile so that the flag written in onDestroy is seen by the connection callback.
	 */
	private volatile boolean destroyed;
	
	public DeviceLocationService() {
		// The string only names the IntentService worker thread.
		super("BnCloudRequestSvcManager");
	}	
	
	/**
	 * Builds the location request, parses its reply, and turns both success and failure into the
	 * same broadcast; the releaseWhenDone form lets the executor release the client after the
	 * result.
	 */
	private class DeviceLocationRequest extends CloudRequestExecutor<GpbDevice.DeviceLocationResponseV1> {
		
		public DeviceLocationRequest(BnCloudRequestClient handler) {
			super(handler);
		}

		public DeviceLocationRequest(BnCloudRequestClient handler, boolean releaseWhenDone) {
			super(handler, releaseWhenDone);
		}
		
		@Override
		protected BnCloudRequest createRequest() {
			Log.d(TAG, "main_createRequest");
			
			// Identifies the device by serial number, model and source id from DeviceManager, plus
			// the two software version values read from the manifest.
			GpbCommons.DeviceV1 deviceV1 = GpbMessageUtil.buildDeviceV1(
					new DeviceInfo(
							DeviceManager.getSerialNumber(DeviceLocationService.this),
							DeviceManager.getModel(DeviceLocationService.this),
							DeviceManager.getSourceId(DeviceLocationService.this),
							DeviceUtils.getTwoDigitSoftwareVersionFromManifest(DeviceLocationService.this),
							DeviceUtils.getVersionNameFromManifest(DeviceLocationService.this)
					)
			);
			
			GpbDevice.DeviceLocationRequestV1 gpbRequest = 
					GpbDevice.DeviceLocationRequestV1.newBuilder()
							.setDevice(deviceV1).build();
			
			// Sends the encoded request as a GPB payload for the "DeviceLocation" call, version 1,
			// at high priority.
			return new BnCloudRequest(  
					BnCloudRequest.PayloadFormat.GPB, 
					"DeviceLocation",
					1, 
					gpbRequest.toByteArray(),    // it's a GPB Message-lite so this converts to byte[] encoding
					60L,
					BnCloudRequest.RequestPriority.HIGH);
		}
		
		@Override
		protected GpbDevice.DeviceLocationResponseV1 parseResponse(byte[] responsePayload) throws InvalidProtocolBufferException
		{
			// A malformed payload throws InvalidProtocolBufferException out of this method instead
			// of producing a response.
			return GpbDevice.DeviceLocationResponseV1.parseFrom(responsePayload);
		}
		
		/**
		 * Broadcasts the location received from the cloud.
		 */
		@Override
		protected void handleResponse(GpbDevice.DeviceLocationResponseV1 responseV1) {
			Log.d(TAG, "main_processResponse");
			
			double longitude = responseV1.getLongitude();
			double latitude = responseV1.getLatitude();
			String sunriseTime = responseV1.getOfficialSunriseTime();
			String sunsetTime = responseV1.getOfficialSunsetTime();
			String sunriseTimeAstro = responseV1.getAstronomicalSunriseTime();
			String sunsetTimeAstro = responseV1.getAstronomicalSunsetTime();
			String timezone = responseV1.getTimeZone();
			
			// The final true marks a successful result; the error path passes false.
			DeviceLocation location = new DeviceLocation(longitude, latitude, sunriseTime,sunsetTime,
					sunriseTimeAstro, sunsetTimeAstro, timezone, true);			
			deliverLocation(DeviceLocationService.this, location);
		}
		
		@Override
		protected void handleError(FailureResult error) {
			// Failure results carry zero coordinates and empty strings, so receivers must check
			// the success flag rather than the values.
			DeviceLocation location = new DeviceLocation(0.0,0.0,"", "","", "","", false);
			if (error.hasDetail())
			{
				Log.d(TAG, "error message v1 "+error.getErrorDesc());
				location.setErrorMessage(error.getErrorDesc());			
			}
			// Logging the error code is guarded so that an exception there cannot stop the
			// broadcast below.
			try {
				Log.d(TAG, "error code v1 "+error.getErrorCode());
			}
			catch(Exception ex) {
				Log.e(TAG, ex.toString(), ex);					
			}
			deliverLocation(DeviceLocationService.this, location);
        }
	}
		
	@Override
	public final void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient handler) {
		if (destroyed) {
			// The service stopped before the client connected. The request still goes out, and
			// the client is released once its result has been handled.
			new DeviceLocationRequest(handler, true).execute5();
			return;
		}
		// The client is kept so later location intents can reuse it.
		cloudService = handler;
		// Because a request goes out on every connection, each service start produces a location
		// broadcast even without a location intent.
		new DeviceLocationRequest(handler).execute5();
		Log.d(TAG, "onServiceConnectedBnCloudRequestSvc handler = " + cloudService);
		
	}	
	
	@Override
	public void onServiceDisconnectedBnCloudRequestSvc() {
		releaseCloudService();
	}
	
	/**
	 * Release failures are only printed; the finally block still clears the field, so a disconnect
	 * followed by onDestroy releases the client once.
	 */
	private void releaseCloudService() {
		if (cloudService != null) {
			try {
				cloudService.release();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				cloudService = null;
			}
		}
	}
	
	/**
	 * Gives the inner request class a single route to the broadcast for both the success and the
	 * failure result.
	 */
	static void deliverLocation(DeviceLocationService service, DeviceLocation location)
	{
		service.broadcastLocation(location);
	}
	
	private void broadcastLocation(DeviceLocation location)
	{
		Intent intent = new Intent("action_device_location");
		intent.putExtra("extra_gpb_location", location);
		IntentUtils.sendBroadcast(this, intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// If connecting throws, the exception is only printed and no client is ever held, so
		// location intents do nothing for the life of this service.
		try {
			BnCloudRequestClient.connect(this, this);
		}
		catch (BnCloudServiceException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The flag is set before the release so that a connection arriving afterwards takes the
		// self-releasing path instead of storing a client that nothing would free.
		destroyed = true;
		releaseCloudService();
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{	
		Log.d(TAG, "deviceLocationSerbice onHandleIntent action = "+intent.getAction());
		
		if (intent.getAction().equals("action_get_device_location")) {
			if (cloudService != null)
			{
				new DeviceLocationRequest(cloudService).execute5();
			}
		} else if ("action_enable_direct_suspend_feature".equals(intent.getAction())) {
			SuspendFeatureController.instance.setDirectSuspendEnabled(true);
		} else if ("action_disable_direct_suspend_feature".equals(intent.getAction())) {
			SuspendFeatureController.instance.setDirectSuspendEnabled(false);
		}
	}

}
