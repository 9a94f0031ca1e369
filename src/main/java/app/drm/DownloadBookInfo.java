/*
 * Carries the details of a finished download as a Parcelable value, so it can pass through an
 * Intent or between components. The private Parcel constructor reads the fields back in the order
 * writeToParcel writes them: five strings, then the feedback report.
 */
package app.drm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the download service knows of a finished download, handed to the post-download step
 * (also through an Intent, to the PDF thumbnail service).
 */
public final class DownloadBookInfo implements Parcelable {

    public final String ean;
    public final String path;
    public final String category;
    public final String type;
    public final String contentMd5;
    public final FeedbackReport feedbackReport;

    public DownloadBookInfo(String ean, String path, String category, String type, String contentMd5,
                            FeedbackReport feedbackReport) {
        this.ean = ean;
        this.path = path;
        this.category = category;
        this.type = type;
        this.contentMd5 = contentMd5;
        this.feedbackReport = feedbackReport;
    }

    private DownloadBookInfo(Parcel in) {
        // The read order must match writeToParcel, or each string lands in the wrong field. The
        // report is read with FeedbackReport's own class loader, so its class can be found when it
        // is unparcelled.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readParcelable(FeedbackReport.class.getClassLoader(), FeedbackReport.class));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ean);
        out.writeString(path);
        out.writeString(category);
        out.writeString(type);
        out.writeString(contentMd5);
        // writeParcelable stores the report's class name along with its data, which readParcelable
        // needs to rebuild it. A null report is written as null and read back as null.
        out.writeParcelable(feedbackReport, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DownloadBookInfo " + ean + " (" + type + ", " + category + ") " + path;
    }

    public static final Creator<DownloadBookInfo> CREATOR = new Creator<DownloadBookInfo>() {
        @Override
        public DownloadBookInfo createFromParcel(Parcel in) {
            return new DownloadBookInfo(in);
        }

        @Override
        public DownloadBookInfo[] newArray(int size) {
            return new DownloadBookInfo[size];
        }
    };
}
