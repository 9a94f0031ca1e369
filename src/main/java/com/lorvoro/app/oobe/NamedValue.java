/*
 * Holds a label and value string pair that can travel in a Parcel. toString returns only the
 * label, so adapters that render items with toString, such as ArrayAdapter, show the label while
 * the value stays with the object.
 */
package com.lorvoro.app.oobe;

import android.os.Parcel;
import android.os.Parcelable;

public class NamedValue implements Parcelable {
    public String label;
    public String value;

    public NamedValue(final String label, final String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Reads in the same order that writeToParcel writes, label first and then value; changing one
     * order without the other swaps the fields.
     */
    private void readFromParcel(final Parcel in) {
        label = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(label);
        parcel.writeString(value);
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public NamedValue createFromParcel(final Parcel parcel) {
            return new NamedValue(parcel);
        }

        @Override
        public NamedValue[] newArray(final int size) {
            return new NamedValue[size];
        }
    };

    public NamedValue(Parcel parcel) {
        readFromParcel(parcel);
    }
}
