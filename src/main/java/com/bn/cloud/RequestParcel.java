/*
 * Carries a BnCloudRequest across process boundaries by flattening it into an Android Parcel and
 * rebuilding it on the other side. writeToParcel writes the format, command, version, body length,
 * body, timeout, priority and tag, in that order. readFromParcel reads the same sequence into a
 * RequestParams and then constructs the request from it. CREATOR is the entry point the framework
 * uses to rebuild instances.
 */
package com.bn.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcel used to send Request messages through the
 * Android framework.
 */
class RequestParcel implements Parcelable {

	public static final Parcelable.Creator<RequestParcel> CREATOR = new Parcelable.Creator<RequestParcel>() {
		public RequestParcel createFromParcel(Parcel in) {
			return new RequestParcel(in);
		}

		public RequestParcel[] newArray(int size) {
			return new RequestParcel[size];
		}
	};

    /**
     * Underlying Request.
     */
    public BnCloudRequest request;

	/**
	 * Constructor used by CREATOR.
	 * @param src
	 */
	private RequestParcel(Parcel src) {
		readFromParcel(src);
	}

	public RequestParcel(BnCloudRequest request){
        this.request = request;
	}
	
	public void readFromParcel(Parcel src) {

        RequestParams rp = new RequestParams();
        // Enums are written with toString and read with valueOf, which works only while toString
        // returns the constant name; an unknown string makes valueOf throw
        // IllegalArgumentException.
        rp.type = BnCloudRequest.PayloadFormat.valueOf(src.readString());
        rp.command = src.readString();
        rp.version = src.readString();
        // The length comes first so the array can be sized before readByteArray, which needs a
        // destination of the length that was written.
        int bodyLength = src.readInt();
        rp.body = new byte[bodyLength];
        src.readByteArray(rp.body);
        rp.timestamp = src.readLong();
        rp.encoding = BnCloudRequest.RequestPriority.valueOf(src.readString());
        rp.identifier = src.readString();
        request = new BnCloudRequest(rp.type, rp.command, rp.version, rp.body, rp.timestamp, rp.encoding, rp.identifier);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(request.getFormat().toString());
		dest.writeString(request.getCommand());
		dest.writeString(request.getVersion());
        // This order must match readFromParcel field for field, so adding a field means changing
        // both methods.
        dest.writeInt(request.getMessage().length);
		dest.writeByteArray(request.getMessage());
		dest.writeLong(request.getTimeout());
		dest.writeString(request.getPriority().toString());
		dest.writeString(request.getTag());
	}
}
