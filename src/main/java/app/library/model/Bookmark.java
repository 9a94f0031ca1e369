/*
 * Stores one bookmark: the track it sits in, start and end positions, an optional note, a local id
 * and a sequence number. It can travel as a Parcel. Sequence numbers come from a counter that
 * assignSequence shares across all instances.
 */
package app.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Bookmark implements Parcelable {
    public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };
    private ChapterPosition track;
    private long endPosition;
    /**
     * Stays -1 until a constructor supplies an id.
     */
    private long localId = -1;
    private String note;
    private long startPosition;
    /**
     * -1 means no sequence has been assigned yet.
     */
    private long sequence = -1;
    // Shared counter used to hand out sequence numbers
    private static long idCounter = -1;
    public Bookmark() {

    }

    public Bookmark(long localId, ChapterPosition track, long startPosition, long endPosition, String note, long sequence) {
        this.localId = localId;
        this.track = track;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.note = note;
        this.sequence = sequence;
    }
    public Bookmark(long localId, ChapterPosition track, long startPosition, long endPosition, String note) {
        // Passes sequence -1, so the bookmark stays unsequenced until assignSequence is called.
        this(localId, track, startPosition, endPosition, note, -1);
    }

    /**
     * Reads in the same order writeToParcel writes: localId, track, start, end, note, sequence.
     */
    protected Bookmark(Parcel in) {
        localId = in.readLong();
        track = in.readParcelable(ChapterPosition.class.getClassLoader());
        startPosition = in.readLong();
        endPosition = in.readLong();
        note = in.readString();
        sequence = in.readLong();
    }

    public ChapterPosition getTrack() {
        return track;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public long getLocalId() {
        return localId;
    }

    public long getStartPosition() {
        return startPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNote() {
        return note;
    }

    public long getSequence() {
        return sequence;
    }

    public void assignSequence() {
        // Pre-increments the static counter, so starting from -1 the first call across all
        // Bookmarks yields 0 and the next yields 1. A copy rebuilt from a Parcel keeps its number,
        // but the counter itself is not parceled.
        sequence = ++idCounter;
    }
    public boolean hasNote() {
        // TextUtils.isEmpty treats null and a zero-length note alike, so either one counts as no
        // note.
        return !TextUtils.isEmpty(note);
    }

    public void setTrack(ChapterPosition track) {
        this.track = track;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(localId);
        dest.writeParcelable(track, flags);
        dest.writeLong(startPosition);
        dest.writeLong(endPosition);
        dest.writeString(note);
        dest.writeLong(sequence);
    }
}
