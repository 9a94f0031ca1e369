/*
 * Checks the Gson adapters for java.sql.Date and Timestamp that SqlTypeSupport supplies as
 * factories, registered on one Gson instance. The default locale is pinned to US for the whole
 * class and put back afterwards.
 */
package sqltypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SqlTypeSupportTest {
    /**
     * Captured when the class loads, before english() changes it, so restore() can put it back.
     */
    private static final Locale before = Locale.getDefault();

    // The adapters format in the default locale, which names the months.
    @BeforeClass
    public static void english() {
        Locale.setDefault(Locale.US);
    }

    @AfterClass
    public static void restore() {
        Locale.setDefault(before);
    }

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(SqlTypeSupport.DATE_FACTORY)
            .registerTypeAdapterFactory(SqlTypeSupport.TIMESTAMP_FACTORY)
            .create();

    @Test
    public void sqlDatesRoundTripAndNullStaysNull() {
        Date date = gson.fromJson("\"Mar 4, 2021\"", Date.class);
        // Parsing the text and writing it out again gives the same string.
        assertEquals("\"Mar 4, 2021\"", gson.toJson(date));
        // JSON null maps to a null Date, not an error.
        assertNull(gson.fromJson("null", Date.class));
    }

    @Test
    public void timestampsGoThroughTheDateAdapter() {
        Timestamp stamp = new Timestamp(1_600_000_000_123L);
        Timestamp back = gson.fromJson(gson.toJson(stamp), Timestamp.class);
        // Only whole seconds are compared, since the adapter's text form need not carry the 123 ms
        // part.
        assertEquals(stamp.getTime() / 1000, back.getTime() / 1000);
    }
}
