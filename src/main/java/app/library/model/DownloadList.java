/*
 * Groups DownloadItem entries with a complete flag and carries them as a Parcel.
 * AudiobooksBridge.groupDownloads returns a list of these.
 */
package app.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DownloadList implements Parcelable {
    private ArrayList<DownloadItem> items;
    private boolean complete;

    public static final Creator<DownloadList> CREATOR = new Creator<DownloadList>() {
        @Override
        public DownloadList createFromParcel(Parcel in) {
            return new DownloadList(in);
        }

        @Override
        public DownloadList[] newArray(int size) {
            return new DownloadList[size];
        }
    };
    public ArrayList<DownloadItem> getItems() {
        return items;
    }

    public boolean getComplete() {
        return complete;
    }

    /**
     * Leaves items null and complete false until the setters run.
     */
    public DownloadList() {}

    protected DownloadList(Parcel in) {
        // writeTypedList marks a null list with -1, and createTypedArrayList turns that back into
        // null.
        items = in.createTypedArrayList(DownloadItem.CREATOR);
        complete = in.readByte() != 0;
    }
    public void setItems(ArrayList<DownloadItem> items) {
        this.items = items;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        // complete is the trailing byte, 1 or 0, and is read back by comparing it with 0.
        dest.writeByte((byte) (complete ? 1 : 0));
    }
}
