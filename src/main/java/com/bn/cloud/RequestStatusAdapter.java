package com.bn.cloud;

import com.bn.cloud.CloudApi.CloudResponse;

/**
 * extracts data from RequestStatusParcel and fills a CloudResponse
 */
class RequestStatusAdapter extends CloudResponse {

	/**
	 * Each getter reads the wrapped parcel's public fields at call time, so later changes to those
	 * fields show through.
	 */
	private RequestStatusParcel status;

	/**
	 * Initializes the status parameters
	 * @param statusParcel
	 */
	public RequestStatusAdapter(String version, RequestStatusParcel statusParcel) {
		super(version);
		status = statusParcel;
	}

	@Override
	public int getErrorCode() {
		return status.errorCode;
	}
	
	@Override
	public String getIdentifier(){
		return status.identifier;
	}



	@Override
	public long getId() {
		return status.id;
	}
}
