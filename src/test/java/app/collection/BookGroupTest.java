/*
 * Tests how BookGroup joins its names for display, and that a group sent through a Parcel keeps
 * its timestamp and names.
 */
package app.collection;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookGroupTest {

    /**
     * Adds to the list that getNames returns. The joinedNames asserts rely on that list being the
     * group's own.
     */
    private static BookGroup groupOf(String... names) {
        BookGroup group = new BookGroup("Shelf", "3 books", 0L);
        for (String name : names) {
            group.getNames().add(name);
        }
        return group;
    }

    @Test
    public void joinsNamesWithCommasAndTheLastWithAnd() {
        assertEquals("Ann, Bob and Cy", groupOf("Ann", "Bob", "Cy").joinedNames());
        assertEquals("Ann and Bob", groupOf("Ann", "Bob").joinedNames());
    }

    @Test
    public void aSingleNameOrNoneStandsAlone() {
        assertEquals("Ann", groupOf("Ann").joinedNames());
        // A group with no names gives an empty string.
        assertEquals("", groupOf().joinedNames());
    }

    @Test
    public void aParcelledGroupKeepsItsTimestamp() {
        BookGroup sent = new BookGroup("Shelf", "1 book", 1234L);
        sent.getNames().add("Ann");
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start, or createFromParcel would read from the end of what was written.
        parcel.setDataPosition(0);

        BookGroup received = BookGroup.CREATOR.createFromParcel(parcel);

        assertEquals(1234L, received.getTimestamp());
        assertEquals("Ann", received.joinedNames());
        parcel.recycle();
    }
}
