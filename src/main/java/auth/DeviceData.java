package auth;

/**

   @usage device data read from the local account store
   
   **/

public class DeviceData {

	/**
	 * Failure results come from the one-argument constructor, which leaves both ids null.
	 * getUserId() returns the second argument of the three-argument constructor.
	 */
	private boolean success;

	private String deviceId;
	private String userId;

	public DeviceData(boolean success, String userId, String deviceId) {

		this.success = success;
		this.userId = userId;
		this.deviceId = deviceId;

	}

	public DeviceData(boolean success) {

		this.success = success;
		this.deviceId = null;
		this.userId = null;
		
	}

	public String getDeviceId() {
	    
		return deviceId;
	    
	}
	
	public String getUserId() {

		return userId;

	}

/**
    	@usage checks the general status of the response
    	@return true if everything went ok
    **/

	public boolean isSuccess() {
	    
		return success;
	    
	}

}
