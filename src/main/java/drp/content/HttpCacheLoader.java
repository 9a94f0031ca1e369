/*
 * Downloads files from a base URL into a local cache folder named after the URL's hash, fetching
 * each file only once. fetchFile runs a DownloadTask and waits on its result, so callers block
 * until the download ends or fails. The task refuses names that resolve outside the cache folder,
 * saves only 200 responses, and deletes a partly written file when copying fails. A file already
 * present counts as fetched without contacting the server.
 */
package drp.content;

import android.os.AsyncTask;

import com.bn.nook.cloud.iface.Log;

import app.support.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpCacheLoader {
    private static String cacheRoot = "/mnt/sdcard/PD_test/";
    private String localDir;
    private String sourceUrl;

    public HttpCacheLoader(String sourceUrl) {

        this.sourceUrl = sourceUrl;
        // The folder name is the URL's String.hashCode in decimal, which can be negative, as in
        // -42/.
        localDir = cacheRoot + sourceUrl.hashCode() + "/";
        File f = new File(localDir);
        if (!f.exists()) {
            f.mkdirs();
        } else {
            if (!f.isDirectory()) {
                // A plain file at that path stops construction with an unchecked exception.
                throw new RuntimeException(localDir + "exists , but not directory");
            }
        }
    }

    static String localDirOf(HttpCacheLoader loader) {
        return loader.localDir;

    }

    static String sourceUrlOf(HttpCacheLoader loader) {
        return loader.sourceUrl;
    }

     static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        copyAndClose(input, output);
    }

    /**
     * Both streams are closed in finally, even when a read or write throws, so neither can be
     * reused afterwards.
     */
    private static void copyAndClose(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
        } finally {
            input.close();
            output.close();
        }
    }

    public String getLocalDir() {
        return localDir;
    }

    /**
     * Canonical paths resolve .. segments and links first; the trailing separator keeps a sibling
     * such as cache2 from matching cache.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    public boolean fetchFile(String fileName) {
        boolean res = false;
        String[] name = {fileName};
        try {
            // get() blocks until doInBackground returns, and the cast unboxes its Boolean; an
            // interrupted or failed task is caught and reported as false.
            res = (Boolean) new DownloadTask().execute(name).get();
        } catch (Exception e) {
            Log.i("PDHttpLoader", "exception in HttpTask on " + fileName);
            Log.w("PDHttpLoader", "Printing stacktrace.............:");
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
            Log.w("PDHttpLoader", "End of stacktrace................");
            res = false;
        }
        return res;
    }

    public class DownloadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... name) {
            URL url = null;
            HttpURLConnection connection = null;
            InputStream Input = null;
            // The name is appended to both the cache folder and the base URL, so it must be a
            // relative path.
            File file = new File(localDirOf(HttpCacheLoader.this) + name[0]);
            try {
                if (!isInside(new File(localDirOf(HttpCacheLoader.this)), file)) {
                    Log.w("PDHttpLoader", "entry outside of cache directory: " + name[0]);
                    return false;
                }
            } catch (IOException e) {
                Log.w("PDHttpLoader", "cant resolve local path for:" + name[0]);
                return false;
            }
            // An existing file is reported as success with no network request.
            if (!file.exists()) {
                try {
                    url = new URL(
                            sourceUrlOf(HttpCacheLoader.this) + name[0]);
                    connection = (HttpURLConnection) url
                            .openConnection();
                    connection.connect();
                    // only a 200 OK response is saved to the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        return false;
                    }
                    // getContentLength is -1 when the server sends no length; the value is only
                    // logged.
                    int lenght = connection.getContentLength();
                    Log.e("PDHttpLoader", "file:" + name[0] + " got from server: " + lenght + " bytes");
                    Input = connection.getInputStream();
                } catch (Exception e) {
                    Log.w("PDHttpLoader", "cant get resource:" + sourceUrlOf(HttpCacheLoader.this) + name[0] +
                            " got :" + e.getMessage());
                    Log.w("PDHttpLoader", "Printing stacktrace.............:");
                    //noinspection CallToPrintStackTrace
                    e.printStackTrace();
                    Log.w("PDHttpLoader", "End of stacktrace................");
                    return false;
                }
                try {
                    if (Input != null) {
                        // Creates subfolders for nested names such as images/a.png.
                        file.getParentFile().mkdirs();
                        OutputStream output = new FileOutputStream(file);
                        copyStream(Input, output);
                        // copyStream has already closed Input and the file stream.
                        Input.close();
                        connection.disconnect();
                    } else {
                        connection.disconnect();
                        return false;
                    }
                } catch (Exception e) {
                    // Removes the partial file so a later call downloads it again instead of
                    // treating it as cached.
                    file.delete();
                    FileUtils.closeQuietly(Input);
                    connection.disconnect();
                    Log.i("PDHttpLoader", "can't copy file " + name[0] + " to " + localDirOf(HttpCacheLoader.this));
                    Log.w("PDHttpLoader", "Printing stacktrace.............:");
                    //noinspection CallToPrintStackTrace
                    e.printStackTrace();
                    Log.w("PDHttpLoader", "End of stacktrace................");
                    return false;
                }
            }
            return true;
        }
    }
}
