package reader.annotation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bookmark of the open book: its engine location (a page position in page-image books), the
 * chapter title, the page number as shown, when it was made and the file version it was made in.
 * Handed on in intents as a Parcelable, its fields in the order they are declared.
 */
public class BookmarkData implements Parcelable {

    private final String location;
    private final String title;
    private final String pageNumber;
    private final long createdTime;
    private final int fileVersion;
    private final String deviceModel;
    private final int lastValidatedVersion;

    public BookmarkData(String location, String title, String pageNumber, long createdTime, int fileVersion,
                        String deviceModel, int lastValidatedVersion) {
        this.location = location;
        this.title = title;
        this.pageNumber = pageNumber;
        this.createdTime = createdTime;
        this.fileVersion = fileVersion;
        this.deviceModel = deviceModel;
        this.lastValidatedVersion = lastValidatedVersion;
    }

    public String getLocation() {
        return location;
    }

    public String getPosition() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getLastValidatedVersion() {
        return lastValidatedVersion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
        dest.writeString(title);
        dest.writeString(pageNumber);
        dest.writeLong(createdTime);
        dest.writeInt(fileVersion);
        dest.writeString(deviceModel);
        dest.writeInt(lastValidatedVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookmarkData> CREATOR = new Creator<BookmarkData>() {
        @Override
        public BookmarkData createFromParcel(Parcel in) {
            return new BookmarkData(in.readString(), in.readString(), in.readString(), in.readLong(), in.readInt(),
                    in.readString(), in.readInt());
        }

        @Override
        public BookmarkData[] newArray(int size) {
            return new BookmarkData[size];
        }
    };

    @Override
    public String toString() {
        return "BookmarkData{location=" + location + ", page=" + pageNumber + ", title=" + title + "}";
    }
}
