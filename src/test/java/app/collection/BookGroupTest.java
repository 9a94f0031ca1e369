package app.collection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BookGroupTest {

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
        assertEquals("", groupOf().joinedNames());
    }
}
