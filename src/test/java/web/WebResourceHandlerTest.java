/*
 * Checks that a local image request is answered only for a file under the app's files folder, with
 * its MIME type taken from the request's type parameter.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebResourceHandlerTest {

    /**
     * Gives the file a few bytes so that it exists on disk.
     */
    private static File write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("image".getBytes());
        }
        return file;
    }

    @Test
    public void aLocalImageIsServedFromTheAppsFilesFolderOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File cover = write(new File(app.getFilesDir(), "1f2e3d.cache"));
        File other = write(new File(app.getCacheDir(), "cover.png"));

        // The request URL is the local image prefix followed by the file's absolute path and a
        // type query.
        assertEquals("image/png", WebResourceHandler.handleRequest("nook://local_img" + cover.getPath() + "?type=image/png").getMimeType());
        // A file of the same kind under the cache folder gets no answer.
        assertNull(WebResourceHandler.handleRequest("nook://local_img" + other.getPath() + "?type=image/png"));
    }
}
