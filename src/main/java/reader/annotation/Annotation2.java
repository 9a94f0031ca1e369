/*
 * Parcelable value object for one annotation. The public constructor fills the book-side data:
 * locations, note, text, page, times, flags, color, creator and profile ids. The storage and
 * display data (id, rowId, index, file versions, chapter name) start at their defaults and are
 * filled only by setters or by reading a Parcel. writeToParcel and the Parcel constructor move all
 * twenty fields in the same fixed order, which is the only thing that matches values to fields
 * across a Parcel.
 */
package reader.annotation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A highlight, with or without a note, between two engine locations of a book. The reader's
 * callers read the same values under more than one name (start location / offset / position,
 * color / highlight color, text / highlighted text), so those getters share one field.
 */
public class Annotation2 implements Parcelable {

    private String startLocation;
    private String endLocation;
    private String note;
    private String text;
    private String pageNumber;
    private long createdTime;
    private long modifiedTime;
    private boolean hasNote;
    private boolean hasHighlight;
    private String highlightColor;
    private int creator;
    private long profileId;
    private String deviceModel;
    private long lastModifiedProfileId;
    /**
     * Both id and rowId start at -1 rather than 0, and the public constructor leaves them there.
     */
    private long id = -1L;
    private long rowId = -1L;
    /**
     * The same value is returned by getNoteIconId, so setIndex also changes the note icon id.
     */
    private int index;
    private int fileVersion;
    private int lastValidatedVersion;
    private String chapterName;

    /**
     * hasNote is stored exactly as passed and is not derived from note, unlike in setNote; index,
     * fileVersion and lastValidatedVersion stay 0 and chapterName stays null.
     */
    public Annotation2(String startLocation, String endLocation, String note, String text, String pageNumber,
                       long createdTime, long modifiedTime, boolean hasNote, boolean hasHighlight, String highlightColor,
                       int creator, long profileId, String deviceModel, long lastModifiedProfileId) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.note = note;
        this.text = text;
        this.pageNumber = pageNumber;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.hasNote = hasNote;
        this.hasHighlight = hasHighlight;
        this.highlightColor = highlightColor;
        this.creator = creator;
        this.profileId = profileId;
        this.deviceModel = deviceModel;
        this.lastModifiedProfileId = lastModifiedProfileId;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a Parcel holds no field names, so any field
     * added to one method must go at the same position in the other.
     */
    protected Annotation2(Parcel in) {
        startLocation = in.readString();
        endLocation = in.readString();
        note = in.readString();
        text = in.readString();
        pageNumber = in.readString();
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        // Booleans travel as ints: 1 for true and 0 for false on write, and any non-zero value
        // reads back as true.
        hasNote = in.readInt() != 0;
        hasHighlight = in.readInt() != 0;
        highlightColor = in.readString();
        creator = in.readInt();
        profileId = in.readLong();
        deviceModel = in.readString();
        lastModifiedProfileId = in.readLong();
        id = in.readLong();
        rowId = in.readLong();
        index = in.readInt();
        fileVersion = in.readInt();
        lastValidatedVersion = in.readInt();
        chapterName = in.readString();
    }

    /**
     * Android uses this to rebuild annotations, and arrays of them, from a Parcel.
     */
    public static final Creator<Annotation2> CREATOR = new Creator<Annotation2>() {
        @Override
        public Annotation2 createFromParcel(Parcel in) {
            return new Annotation2(in);
        }

        @Override
        public Annotation2[] newArray(int size) {
            return new Annotation2[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startLocation);
        dest.writeString(endLocation);
        dest.writeString(note);
        dest.writeString(text);
        dest.writeString(pageNumber);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeInt(hasNote ? 1 : 0);
        dest.writeInt(hasHighlight ? 1 : 0);
        dest.writeString(highlightColor);
        dest.writeInt(creator);
        dest.writeLong(profileId);
        dest.writeString(deviceModel);
        dest.writeLong(lastModifiedProfileId);
        dest.writeLong(id);
        dest.writeLong(rowId);
        dest.writeInt(index);
        dest.writeInt(fileVersion);
        dest.writeInt(lastValidatedVersion);
        dest.writeString(chapterName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so there are no special contents to
        // report.
        return 0;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public String getStartOffset() {
        return startLocation;
    }

    public String getStartPosition() {
        return startLocation;
    }

    public String getLocation() {
        return startLocation;
    }

    public String getEndLocation() {
        return endLocation;
    }

    public String getEndOffset() {
        return endLocation;
    }

    public String getEndPosition() {
        return endLocation;
    }

    public String getNote() {
        return note;
    }

    public String getNoteText() {
        return note;
    }

    /** Setting a note also records whether the annotation has one. */
    public void setNote(String note) {
        this.note = note;
        // An empty string counts as no note: setNote("") clears hasNote, but setNote(" ") sets it,
        // since isEmpty doesn't trim.
        this.hasNote = note != null && !note.isEmpty();
    }

    public void setNoteText(String note) {
        setNote(note);
    }

    public boolean hasNote() {
        return hasNote;
    }

    public boolean isNote() {
        return hasNote;
    }

    public void setHasNote(boolean hasNote) {
        // This sets the flag directly, so it can disagree with the stored note text.
        this.hasNote = hasNote;
    }

    public boolean hasHighlight() {
        return hasHighlight;
    }

    public String getText() {
        return text;
    }

    public String getHighlightedText() {
        return text;
    }

    public String getHighlightText() {
        return text;
    }

    public String getSelectedText() {
        return text;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getCreated() {
        return createdTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getUpdated() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setLastModified(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setLastUpdated(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public String getColor() {
        return highlightColor;
    }

    public void setHighlightColor(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setHighlightColorString(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setColor(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getCreator() {
        return creator;
    }

    /** Only its creator's profile may edit an annotation's note. */
    public boolean isEditable() {
        // creator 0 passes for any profile; otherwise the int creator is widened and compared with
        // profileId, e.g. creator 5 with profileId 5 is editable, and with profileId 7 it is not.
        return creator == 0 || creator == profileId;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public long getLastModifiedProfileId() {
        return lastModifiedProfileId;
    }

    public void setLastModifiedProfileId(long lastModifiedProfileId) {
        this.lastModifiedProfileId = lastModifiedProfileId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The id of the note icon view that the reader adds for this annotation. */
    public int getNoteIconId() {
        // This is the index field, not a separate id.
        return index;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    public int getLastValidatedVersion() {
        return lastValidatedVersion;
    }

    public void setLastValidatedVersion(int lastValidatedVersion) {
        this.lastValidatedVersion = lastValidatedVersion;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    @Override
    public String toString() {
        // The note and highlighted text are left out; only ids, locations, color, note flag and
        // page are shown.
        return "Annotation2{id=" + id + ", start=" + startLocation + ", end=" + endLocation + ", color=" + highlightColor
                + ", hasNote=" + hasNote + ", page=" + pageNumber + "}";
    }
}
