/*
 * Checks GpbResponseStore.copyBooks, which takes a download path and an output stream. It writes
 * the bytes of the same-named file from the folder that holds the dummy database, and returns
 * false when that folder has no such file.
 */
package com.bn.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpbResponseStoreTest {

    @Test
    public void dummyDataDownloadCopiesTheBookBesideDummyDbAndFailsWithoutIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dataDir = new File(BnCloudUtils.getDummyDbPath(app)).getParentFile();
        // The folder need not exist in a fresh Robolectric data directory, so it is created before
        // the book is written.
        dataDir.mkdirs();
        byte[] book = "PK epub bytes".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(new File(dataDir, "9780000000001.epub"))) {
            out.write(book);
        }

        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        assertTrue(GpbResponseStore.copyBooks(app, "/storage/B&N Downloads/Books/9780000000001.epub", copy));
        assertArrayEquals(book, copy.toByteArray());
        // No file was written for this second number, so the copy reports failure.
        assertFalse(GpbResponseStore.copyBooks(app, "/storage/B&N Downloads/Books/9780000000002.epub", new ByteArrayOutputStream()));
    }
}
