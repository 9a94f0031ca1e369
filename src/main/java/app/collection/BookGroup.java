/*
 * Holds a titled group of names with a subtitle and a timestamp, and carries it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must move the fields in the
 * same order (title, subtitle, names, timestamp), and CREATOR rebuilds instances through that
 * constructor. joinedNames turns the names list into a readable phrase.
 */
package app.collection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable book group for passing between components. writeToParcel and the Parcel constructor
 * handle title, subtitle, names and timestamp.
 */
public class BookGroup implements Parcelable {



    private String title;
    private String subtitle;
    private ArrayList names;
    private long timestamp;

    public BookGroup(String title, String subtitle, long timestamp) {


        this.title = title;
        this.subtitle = subtitle;
        this.timestamp = timestamp;

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later field.
     */
    protected BookGroup(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        names = in.createStringArrayList();
        timestamp = in.readLong();
    }

    public String joinedNames() {

        // Returns early for an empty list, so the comma handling below only ever sees at least one
        // name.
        if (getNames().size() == 0) return "";


        // ArrayList.toString gives "[a, b, c]", so stripping the brackets leaves the
        // comma-separated "a, b, c".
        String text = getNames().toString().replace("[", "").replace("]", "");


        if (getNames().size()==1) {
            return text;
        }

        StringBuilder builder = new StringBuilder(text);


        // Swaps only the last comma for " and", so "a, b, c" becomes "a, b and c" and two names
        // "a, b" become "a and b".
        builder.replace(builder.lastIndexOf(","), builder.lastIndexOf(",") + 1, " and");


        return builder.toString();
    }

    /**
     * The public constructor never sets names, so the list is created here on first use. Callers
     * get the stored list itself, so adding to it changes this group.
     */
    public ArrayList<String> getNames(){
        if(names==null)
            names=new ArrayList<>();
        return names;
    }
    public long getTimestamp(){
        return timestamp;
    }
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeStringList(names);
        dest.writeLong(timestamp);
    }

    public static final Creator<BookGroup> CREATOR = new Creator<BookGroup>() {
        @Override
        public BookGroup createFromParcel(Parcel in) {
            return new BookGroup(in);
        }

        @Override
        public BookGroup[] newArray(int size) {
            return new BookGroup[size];
        }
    };
}
