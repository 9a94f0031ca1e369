/*
 * Carries a cloud reply, a status code and a body, across a Parcel. It writes the code, the body
 * length and then the body.
 */
package com.bn.cloud;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelableResponse implements Parcelable {
    public static final Creator<ParcelableResponse> CREATOR = new Creator<ParcelableResponse>() {
        @Override
        public ParcelableResponse createFromParcel(Parcel in) {
            return new ParcelableResponse(in);
        }

        @Override
        public ParcelableResponse[] newArray(int size) {
            return new ParcelableResponse[size];
        }
    };
    private CloudApi.CloudReply response;

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        int code = source.readInt();
        // The length is read first so that readByteArray gets an array of the size that was
        // written. The read order must match writeToParcel exactly, or the fields are read from
        // the wrong positions.
        byte[] body = new byte[source.readInt()];
        source.readByteArray(body);
        this.response = new CloudApi.CloudReply(code, body);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.response.getCode());
        dest.writeInt(this.response.getBody().length);
        dest.writeByteArray(this.response.getBody());
    }

    private ParcelableResponse(Parcel in) {
        readFromParcel(in);
    }
}
