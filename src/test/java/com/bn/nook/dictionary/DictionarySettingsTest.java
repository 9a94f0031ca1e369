/*
 * Checks choosing a dictionary in the reader settings. download installs an empty dictionary
 * database with its library product and announces it by broadcast; the test opens settings through
 * the app's own launcher, moves into the dictionary settings fragment, and finds the row of
 * whichever dictionary is not current. Clicking that row's radio button must switch the lookup
 * manager's book to that dictionary's EAN, and teardown deletes the databases so other tests start
 * without dictionaries.
 */
package com.bn.nook.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.resources4.ViewIds.for_fragment;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.annotations2.BookFiles;
import app.resources2.ViewIds;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.settings.DictionarySettingsFragment;
import com.lorvoro.lib.settings.SettingsActivity;
import entitlement.ProductUris;
import nook.data.DictionaryManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dictionaries on the device, listed in the reader's settings, where one is chosen for look-ups. */
@RunWith(RobolectricTestRunner.class)
public class DictionarySettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A dictionary as its download leaves it: the library's product and its database file. */
    private void download(String ean, String title) {
        File file = BookFiles.getDatabaseFile(ean);
        file.getParentFile().mkdirs();
        // An empty database is enough, since the settings list needs only the file and the product
        // row.
        SQLiteDatabase.openOrCreateDatabase(file, null).close();
        ContentValues product = new ContentValues();
        product.put("ean", ean);
        product.put("title", title);
        product.put("product_type", 1);
        product.put("dc_item_type", "DICT");
        product.put("mainAuthorLastName", "Editors");
        product.put("publisher", "A Publisher");
        product.put("date_published", 0L);
        product.put("date_added", 0L);
        product.put("locker_delivery_id", 0L);
        assertNotNull(app.getContentResolver().insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        app.sendBroadcast(new Intent("com.bn.nook.download.DOWNLOAD_COMPLETED").setPackage(app.getPackageName())
                .putExtra("com.bn.nook.download.downloaded_ean", ean)
                .putExtra("com.bn.nook.download.req_media_type", "DICT"));
        // Runs the download broadcast's receivers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void removeDictionaries() {
        BookFiles.deleteDatabases();
    }

    @Test
    public void aDictionaryIsChosenInTheReaderSettings() throws Exception {
        // The lookup manager is fetched before the downloads so it exists when their broadcasts
        // arrive.
        DictionaryManager lookup = ReaderApplication.getCoreContext().getLookupManager();
        download("9780000000451", "First Dictionary");
        download("9780000000452", "Second Dictionary");
        // Whichever dictionary the manager made current, the test chooses the other one, so it
        // holds for either pick; getPath is compared against EANs here.
        String other = "9780000000451".equals(lookup.getBook().getPath()) ? "9780000000452" : "9780000000451";

        CommonLaunchUtils.openReaderSettings(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat reader = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(for_fragment);
        // The click swaps the fragment in the same container, which takes effect once the main
        // looper runs.
        reader.findPreference("dictionary_settings").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat dictionaries = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(for_fragment);
        assertTrue(dictionaries instanceof DictionarySettingsFragment);

        // Each dictionary's row shows its name; the other one's radio button makes it the look-ups' dictionary.
        RecyclerView list = dictionaries.getListView();
        RadioButton choose = null;
        // Rows appear after background loading, so this polls for up to 30 seconds, each turn
        // running the looper and measuring and laying out the RecyclerView so its child rows exist
        // to search.
        for (long end = System.currentTimeMillis() + 30000; choose == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            for (int child = 0; child < list.getChildCount(); child++) {
                TextView name = list.getChildAt(child).findViewById(ViewIds.dictionary_name);
                // other ends in 1 only for the first dictionary's EAN, which picks the title to
                // look for.
                if (name != null && name.getText().toString().equals(
                        other.endsWith("1") ? "First Dictionary" : "Second Dictionary")) {
                    choose = list.getChildAt(child).findViewById(ViewIds.dictionary_select_radio_btn);
                }
            }
        }
        assertNotNull(choose);
        choose.performClick();
        assertEquals(other, lookup.getBook().getPath());
    }
}
