/*
 * Robolectric test of the time-zone adapter built by the picker's static factory, once sorted by
 * name and once by offset, with each row read back as a map with name and gmt keys.
 */
package com.lorvoro.lib.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.SimpleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The zone picker lists the time zones of its resource by name or by offset, with a GMT label. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpdZonePickerTest {

    /**
     * A SimpleAdapter's items are the maps it was built from, so each row is cast back to a map to
     * read its keys.
     */
    private static Map<?, ?> row(SimpleAdapter adapter, int position) {
        return (Map<?, ?>) adapter.getItem(position);
    }

    @Test
    public void zonesSortByNameOrByOffset() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleAdapter byName = EpdZonePicker.constructTimezoneAdapter(app, true);
        SimpleAdapter byOffset = EpdZonePicker.constructTimezoneAdapter(app, false);

        // Both orders list the same zones; only the order differs.
        assertEquals(byName.getCount(), byOffset.getCount());
        assertEquals("Adelaide", row(byName, 0).get("name"));
        assertEquals("Honolulu", row(byOffset, 0).get("name"));
        assertEquals("GMT-10:00", row(byOffset, 0).get("gmt"));
        // Kolkata's offset includes a half hour, so this checks that the label keeps the minutes;
        // if Kolkata is absent, the loop asserts nothing.
        for (int i = 0; i < byName.getCount(); i++) {
            if ("Kolkata".equals(row(byName, i).get("name"))) {
                assertEquals("GMT+5:30", row(byName, i).get("gmt"));
            }
        }
    }
}
