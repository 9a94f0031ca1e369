/*
 * Holds the outcome of one request (its id, error code and identifier) as a Parcelable so it can
 * cross process boundaries. The fields are written and read in the order id, errorCode,
 * identifier. isOk treats only error code 0 as success.
 */
package com.bn.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wrapper for status of asynchronous request in a parcelable object
 * so that it can be sent across process boundaries
 */
class RequestStatusParcel implements Parcelable {
	
	public static final Parcelable.Creator<RequestStatusParcel> CREATOR 
	= new Parcelable.Creator<RequestStatusParcel>(){
		@Override
		public RequestStatusParcel createFromParcel(Parcel source){
			return new RequestStatusParcel(source);
		}
		
		@Override
		public RequestStatusParcel[] newArray(int size){
			return new RequestStatusParcel[size];
		}
	};
	
	public long id;
	public int errorCode;
	public String identifier;
	
	/*----- parcel based created -----*/
	private RequestStatusParcel(Parcel src){
		// The fields are given known defaults first; readFromParcel then overwrites all three.
		id = BnCloudRequestClient.unsetId;
		errorCode = -1000;
		identifier = null;
		readFromParcel(src);
	}
	
	public RequestStatusParcel(long id, int errorCode, String identifier){
		int flags = BnCloudRequestClient.flagNone;
		this.id = id;
		this.errorCode = errorCode;
		this.identifier = identifier;
	}
	
	/**
	 * Any nonzero code, negative or positive, counts as a failure.
	 */
	public boolean isOk(){
		return errorCode == 0;
	}
	
	/*-------------- Parcelable interface ----------------*/

	public int describeContents(){
		return 0;
	}
	
	/**
	 * Must read in the same order that writeToParcel writes: a long, an int, then a string.
	 */
	public void readFromParcel(Parcel src){
		this.id = src.readLong();
		this.errorCode = src.readInt();
		this.identifier = src.readString();
	}
	
	public void writeToParcel(Parcel dest, int flags){
		dest.writeLong(id);
		dest.writeInt(errorCode);
		dest.writeString(identifier);
	}

	/**
	 * Includes isOk so that log lines show success or failure directly.
	 */
	public String toString(){
		StringBuilder b = new StringBuilder();		
		b.append("RequestStatusParcel[");
		b.append("id= ").append(id).append(" ok= ").append(isOk()).append(" errorCode= ").append(errorCode);
		b.append(" identifier= ").append(identifier).append("]");
		return b.toString();
	}
}
