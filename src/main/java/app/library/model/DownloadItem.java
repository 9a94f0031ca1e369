/*
 * Describes one downloadable track of a book and can be sent as a Parcel. It holds the track
 * index, the track count, the size in bytes, a title and a DownloadState, plus downloaded and
 * current flags.
 */
package app.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable {
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
    private int trackIndex;
    private int trackCount;
    private long sizeBytes;
    private String title;
    private DownloadState state;
    private boolean downloaded;
    private boolean current;
    /**
     * New items start as NOT_DOWNLOADED.
     */
    public DownloadItem(int trackIndex, int trackCount, long sizeBytes, String title) {
        this(trackIndex, trackCount, sizeBytes, title, DownloadState.NOT_DOWNLOADED);

    }

    public DownloadItem(int trackIndex, int trackCount, long sizeBytes, String title, DownloadState state) {
        this.trackIndex = trackIndex;
        this.trackCount = trackCount;
        this.sizeBytes = sizeBytes;
        this.title = title;
        this.state = state;
    }

    /**
     * downloaded and current are not in the parcel, so a rebuilt item has both set to false.
     */
    protected DownloadItem(Parcel in) {
        trackIndex = in.readInt();
        trackCount = in.readInt();
        sizeBytes = in.readLong();
        title = in.readString();
        // valueOf looks the state up by name and throws IllegalArgumentException for a name that
        // matches no constant.
        state = DownloadState.valueOf(in.readString());
    }

    public int getTrackCount() {
        return trackCount;
    }

    public String getTitle() {
        return title;
    }

    public DownloadState getState() {
        return state;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** Marks the track as the one being played. */
    public void setCurrent(boolean current) {
        this.current = current;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trackIndex);
        dest.writeInt(trackCount);
        dest.writeLong(sizeBytes);
        dest.writeString(title);
        // state must be non-null here because name() is called on it.
        dest.writeString(state.name());
    }
}
