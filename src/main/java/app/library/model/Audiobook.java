/*
 * Holds one audiobook's catalogue data, its local file and cover paths, bookmarks, per-track
 * download items, main and preview track positions, total duration and purchase flag. The whole
 * object can travel between Android components as a Parcel. Fields are plain mutable properties
 * that the setters fill after the no-argument constructor runs. The Parcel constructor and
 * writeToParcel copy the fields in one fixed sequence that both sides must share. Nested lists and
 * positions are Parcelable too, so each is flattened and rebuilt through its own CREATOR.
 */
package app.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Audiobook implements Parcelable {
    /**
     * Android rebuilds instances from a Parcel through this object, and finds it only as a public
     * static field named CREATOR.
     */
    public static final Creator<Audiobook> CREATOR = new Creator<Audiobook>() {
        @Override
        public Audiobook createFromParcel(Parcel in) {
            return new Audiobook(in);
        }

        @Override
        public Audiobook[] newArray(int size) {
            return new Audiobook[size];
        }
    };
    private String productCode;
    private String filePath;
    private String coverPath;
    private String author;
    private String narrator;
    private String publisher;
    private String language;
    private ArrayList<Bookmark> bookmarks;
    private ArrayList<DownloadItem> downloadItems;
    private ChapterPosition mainTrack;
    private ChapterPosition previewTrack;
    private long durationMs;
    private boolean purchased;
    /**
     * Leaves every reference field null, durationMs 0 and purchased false until the setters fill
     * them.
     */
    public Audiobook() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on one
     * side only would shift every later read onto the wrong data.
     */
    protected Audiobook(Parcel in) {
        productCode = in.readString();
        author = in.readString();
        narrator = in.readString();
        coverPath = in.readString();
        // createTypedArrayList uses the element CREATOR to build each DownloadItem, and a list
        // written as null comes back as null.
        downloadItems = in.createTypedArrayList(DownloadItem.CREATOR);
        // The class loader lets the Parcel instantiate the ChapterPosition class it finds by name,
        // and a track written as null reads back as null.
        previewTrack = in.readParcelable(ChapterPosition.class.getClassLoader());
        bookmarks = in.createTypedArrayList(Bookmark.CREATOR);
        filePath = in.readString();
        publisher = in.readString();
        language = in.readString();
        mainTrack = in.readParcelable(ChapterPosition.class.getClassLoader());
        durationMs = in.readLong();
        // The boolean travels as one byte, so any non-zero value reads as true.
        purchased = in.readByte() != 0;
    }


    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public ArrayList<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public ArrayList<DownloadItem> getDownloadItems() {
        return downloadItems;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPublisher() {
        return publisher;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public ChapterPosition getPreviewTrack() {
        return previewTrack;
    }

    public ChapterPosition getMainTrack() {
        return mainTrack;
    }

    public String getLanguage() {
        return language;
    }

    public String getNarrator() {
        return narrator;
    }

    public String getProductCode() {
        return productCode;
    }

    public boolean getPurchased() {
        return purchased;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookmarks(ArrayList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setDownloadItems(ArrayList<DownloadItem> downloadItems) {
        this.downloadItems = downloadItems;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setPreviewTrack(ChapterPosition previewTrack) {
        this.previewTrack = previewTrack;
    }

    public void setMainTrack(ChapterPosition mainTrack) {
        this.mainTrack = mainTrack;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productCode);
        dest.writeString(author);
        dest.writeString(narrator);
        dest.writeString(coverPath);
        dest.writeTypedList(downloadItems);
        dest.writeParcelable(previewTrack, flags);
        dest.writeTypedList(bookmarks);
        dest.writeString(filePath);
        dest.writeString(publisher);
        dest.writeString(language);
        dest.writeParcelable(mainTrack, flags);
        dest.writeLong(durationMs);
        // Written as 1 or 0, matching the byte comparison in the Parcel constructor.
        dest.writeByte((byte) (purchased ? 1 : 0));
    }
}
