/*
 * Holds one fixed point in an audiobook that compares by all three of its fields and travels
 * between components as a Parcelable. CREATOR reads the three ints in the order writeToParcel
 * writes them: part, chapter, position.
 */
package app.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A place in an audiobook: its part, the chapter in that part, and the seconds into the chapter. */
public class ChapterPosition implements Parcelable {
    public static final Creator<ChapterPosition> CREATOR = new Creator<ChapterPosition>() {
        @Override
        public ChapterPosition createFromParcel(Parcel in) {
            // The arguments are read in constructor order, which must stay in step with
            // writeToParcel; changing one without the other swaps the fields.
            return new ChapterPosition(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public ChapterPosition[] newArray(int size) {
            return new ChapterPosition[size];
        }
    };

    private final int part;
    private final int chapter;
    private final int position;

    public ChapterPosition(int part, int chapter, int position) {
        this.part = part;
        this.chapter = chapter;
        this.position = position;
    }

    public int getPart() {
        return part;
    }

    public int getChapter() {
        return chapter;
    }

    /** Seconds into the chapter. */
    public int getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(part);
        dest.writeInt(chapter);
        dest.writeInt(position);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChapterPosition)) {
            return false;
        }
        ChapterPosition other = (ChapterPosition) o;
        // equals and hashCode use the same three fields, so equal positions hash alike. A subclass
        // instance counts as equal when its fields match.
        return part == other.part && chapter == other.chapter && position == other.position;
    }

    @Override
    public int hashCode() {
        // For part 1, chapter 2, position 3 the hash is (1*31+2)*31+3 = 1026. Large values
        // overflow int silently, which only spreads the hashes.
        return (part * 31 + chapter) * 31 + position;
    }

    @Override
    public String toString() {
        return "ChapterPosition{part=" + part + ", chapter=" + chapter + ", position=" + position + "}";
    }
}
