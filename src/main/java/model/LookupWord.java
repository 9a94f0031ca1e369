package model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A word looked up in the dictionary from the open book: the word, the page it was looked up on
 * (its number and its label as shown), when, and the start of its definition.
 */
public class LookupWord implements Parcelable {

    private final int index;
    private final String lookupWord;
    private final String pageLabel;
    private final int pageNumber;
    private final String timestamp;
    private final String content;

    public LookupWord(int index, String lookupWord, String pageLabel, int pageNumber, String timestamp, String content) {
        this.index = index;
        this.lookupWord = lookupWord;
        this.pageLabel = pageLabel;
        this.pageNumber = pageNumber;
        this.timestamp = timestamp;
        this.content = content;
    }

    protected LookupWord(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readString());
    }

    public static final Creator<LookupWord> CREATOR = new Creator<LookupWord>() {
        @Override
        public LookupWord createFromParcel(Parcel in) {
            return new LookupWord(in);
        }

        @Override
        public LookupWord[] newArray(int size) {
            return new LookupWord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(lookupWord);
        dest.writeString(pageLabel);
        dest.writeInt(pageNumber);
        dest.writeString(timestamp);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getItemId() {
        return index;
    }

    public String getWord() {
        return lookupWord;
    }

    public String getLookupWord() {
        return lookupWord;
    }

    /** Words sort by the page they were looked up on, as a decimal number. */
    public String getSortKey() {
        return Integer.toString(pageNumber);
    }

    public String getContent() {
        return content;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getPageNumberText(Context context) {
        return pageLabel;
    }

    public String getLabelAdded(Context context) {
        return timestamp;
    }
}
