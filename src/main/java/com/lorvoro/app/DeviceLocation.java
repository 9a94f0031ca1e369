/*
 * Parcelable value holding a position, four sunrise and sunset strings, a time zone and a validity
 * flag, plus an error message that is set separately. All values except the error message are
 * fixed at construction. An instance crosses component boundaries when writeToParcel writes its
 * fields and the Parcel constructor reads them back in the same order.
 */
package com.lorvoro.app;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceLocation implements Parcelable {
    private String mAstronomicalSunrise;
    private String mAstronomicalSunset;
    private boolean mIsValidate;
    private double mLatitude;
    private double mLongitude;
    private String mOfficialSunrise;
    private String mOfficialSunset;
    private String mTimeZone;
    /**
     * Defaults to the empty string and is not parceled, so an instance read from a Parcel always
     * has an empty message.
     */
    private String mErrorMessage = "";
    public static final Parcelable.Creator<DeviceLocation> CREATOR = new Parcelable.Creator<DeviceLocation>() {
        @Override // android.os.Parcelable.Creator
        public DeviceLocation createFromParcel(Parcel in) {
            return new DeviceLocation(in);
        }

        @Override // android.os.Parcelable.Creator
        public DeviceLocation[] newArray(int size) {
            return new DeviceLocation[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: longitude, latitude, official
     * sunrise and sunset, astronomical sunrise and sunset, time zone, then the flag. Changing one
     * side alone shifts every later field.
     */
    protected DeviceLocation(Parcel in) {
        this.mLongitude = in.readDouble();
        this.mLatitude = in.readDouble();
        this.mOfficialSunrise = in.readString();
        this.mOfficialSunset = in.readString();
        this.mAstronomicalSunrise = in.readString();
        this.mAstronomicalSunset = in.readString();
        this.mTimeZone = in.readString();
        // Any int other than -1 counts as valid, matching writeToParcel's 0 for true and -1 for
        // false.
        this.mIsValidate = in.readInt() != -1;
    }

    public DeviceLocation(double longitude, double latitude, String officialSunrise, String officialSunset, String astronomicalSunrise, String astronomicalSunset, String timeZone, boolean isValidate) {
        this.mLongitude = longitude;
        this.mLatitude = latitude;
        this.mOfficialSunrise = officialSunrise;
        this.mOfficialSunset = officialSunset;
        this.mAstronomicalSunrise = astronomicalSunrise;
        this.mAstronomicalSunset = astronomicalSunset;
        this.mTimeZone = timeZone;
        this.mIsValidate = isValidate;
    }

    public String getErrorMessage() {
        return this.mErrorMessage;
    }

    public double getLongitude() {
        return this.mLongitude;
    }

    public double getLatitude() {
        return this.mLatitude;
    }

    public String getOfficialSunrise() {
        return this.mOfficialSunrise;
    }

    public String getOfficialSunset() {
        return this.mOfficialSunset;
    }

    public String getAstronomicalSunrise() {
        return this.mAstronomicalSunrise;
    }

    public String getAstronomicalSunset() {
        return this.mAstronomicalSunset;
    }

    public String getTimeZone() {
        return this.mTimeZone;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public boolean isValidate() {
        return this.mIsValidate;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.mLongitude);
        dest.writeDouble(this.mLatitude);
        dest.writeString(this.mOfficialSunrise);
        dest.writeString(this.mOfficialSunset);
        dest.writeString(this.mAstronomicalSunrise);
        dest.writeString(this.mAstronomicalSunset);
        dest.writeString(this.mTimeZone);
        // True is written as 0 and false as -1, not the usual 1 and 0; the reading constructor
        // depends on the -1 value.
        dest.writeInt(this.mIsValidate ? 0 : -1);
    }

    /**
     * Only the sun times and time zone are printed; the coordinates, flag and error message are
     * left out.
     */
    @Override
    public String toString() {
        return " mOfficialSunrise = " + this.mOfficialSunrise + " mOfficialSunset = " + this.mOfficialSunset + " mAstronomicalSunrise = " + this.mAstronomicalSunrise + " mAstronomicalSunset = " + this.mAstronomicalSunset + " mTimeZone " + this.mTimeZone;
    }
}
