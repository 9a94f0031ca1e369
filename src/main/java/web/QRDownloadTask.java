/*
 * Runs one queued download on a background thread and reports the result to the manager and its
 * listeners. For an article, it first fetches JSON from the request URI to get a CDN path, joins
 * that path to the request's base URL and takes the file name from the path. A podcast is fetched
 * straight from its URL and saved as the key plus ".mp3". Bytes stream into the destination
 * directory while progress is published in steps, and a failure or cancellation deletes the
 * partial file. Results go first to the manager's TaskCallback and then to each listener through
 * the static notify helpers, which the manager also uses for outcomes that never reach a task.
 */
package web;

import android.net.Uri;
import android.os.AsyncTask;

import com.bn.nook.cloud.iface.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import web.QRDownloadManager.DownloadException;
import web.QRDownloadManager.DownloadListener;
import web.QRDownloadManager.DownloadRequest2;
import web.QRDownloadManager.TaskCallback;

public class QRDownloadTask extends AsyncTask<DownloadRequest2, Integer, File> {
    private static String TAG = "QRAsyncFileDownload";

    private String key;
    /**
     * Filled from the request only after the connection succeeds, and read later by onPostExecute.
     */
    private String ean;
    /**
     * For articles, the caller's expected size; for podcasts, overwritten with the response's
     * Content-Length. Either way it is the progress denominator.
     */
    private long contentLength;
    private List listeners;
    private TaskCallback managerCallback;

    public QRDownloadTask(String key, List<DownloadListener> listeners, TaskCallback callback, long contentLength) {
        this.listeners = listeners;
        this.managerCallback = callback;
        this.key = key;
        this.contentLength = contentLength;
    }

    public static void notifySuccess(List<DownloadListener> listeners, String key, String ean, File file) {
        for (final DownloadListener listener : listeners) {
            listener.onSuccess(key, ean, file);
        }
    }

    public static void notifyFailure(List<DownloadListener> listeners, String key, Exception e) {
        for (final DownloadListener listener : listeners) {
            listener.onError(key, e);
        }
    }

    public static void notifyProgress(List<DownloadListener> listeners, String key, Integer progress) {
        for (final DownloadListener listener : listeners) {
            listener.onProgress(key, progress);
        }
    }

    /**
     * Requires ".epub" somewhere in the path, then returns the text after the last separator.
     * Example: "a/b/book.epub" gives "book.epub", while "book.epub" alone has no separator and
     * gives null.
     */
    private String getFileName(String cdnUrl) {
        if (cdnUrl.lastIndexOf(".epub") == -1) {
            return null;
        } else {
            int idx = cdnUrl.lastIndexOf(java.io.File.separatorChar);
            if (idx == -1) {
                return null;
            } else {
                String fileName = cdnUrl.substring(idx + 1);
                return fileName;
            }
        }
    }

    /**
     * Returns the "cdn" value from the response, or null on a malformed URL or an I/O error. The
     * connection is disconnected on every path.
     */
    public static String resolveCdnUrl(Uri uri) {
        HttpURLConnection connection = null;
        String cdnUrl = null;
        try {
            URL url = new URL(uri.buildUpon().toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            cdnUrl = parseCdnLink(connection.getInputStream());
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error", e);
        } catch (IOException e) {
            Log.e(TAG, "Error", e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return cdnUrl;
    }

    /**
     * Joins all lines without newlines and expects an object holding a "link" object with a "cdn"
     * string. A missing key throws JSONException, which is logged and leaves the result null.
     */
    private static String parseCdnLink(InputStream is) {
        String cdnUrl = null;
        if (is == null) return cdnUrl;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder(1024);
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            if (builder.length() == 0) return cdnUrl;
            JSONObject root = new JSONObject(builder.toString());
            JSONObject link = root.getJSONObject("link");
            if (link != null) {
                cdnUrl = link.getString("cdn");
            }
        } catch (IOException e) {
            Log.e(TAG, "Error", e);
        } catch (JSONException e) {
            Log.e(TAG, "Error", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error", e);
                }
            }
        }
        return cdnUrl;
    }

    @Override
    protected File doInBackground(DownloadRequest2... params) {
        DownloadRequest2 request = params[0];
        // An article with no positive expected size fails at once, through onPostExecute, before
        // any network work; this also keeps the progress division away from zero.
        if (!request.isPodcast && contentLength <= 0) {
            return null;
        }
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        HttpURLConnection connection = null;
        InputStream is = null;
        java.io.File dest = null;
        OutputStream os = null;
        try {
            // Need downloadable CDN URI for downloading content
            URL url;
            String cdnUrl = null;
            if (request.isPodcast) {
                url = new URL(request.url);
            } else {
                cdnUrl = resolveCdnUrl(request.uri);
                if (cdnUrl == null) {
                    return dest;
                }
                // The CDN path from the JSON is appended to the base URL after a "/".
                url = new URL(request.url + "/" + cdnUrl);
            }
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.connect();
            is = connection.getInputStream();
            String fileName;
            if (request.isPodcast) {
                contentLength = connection.getContentLength();
                // getContentLength() returns -1 when the header is absent, so such a podcast is
                // treated as a failure. The opened stream is still closed in finally.
                if (contentLength <= 0) {
                    return dest;
                }
                fileName = key + ".mp3";
            } else {
                fileName = getFileName(cdnUrl);
            }
            ean = request.ean;
            // An article whose CDN path lacks ".epub" or a separator is not saved, and the null
            // result reports an error.
            if (fileName == null) return dest;
            dest = new java.io.File(request.destination, fileName);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[10240];
            // Read from the connection insert into the file.
            double count = 0;
            int len = 0;
            int lastProgress = 0;
            int progress = 0;
            while ((len = is.read(buffer)) != -1) {
                count += len;
                // count is a double, so count * 100 cannot overflow int. Example: with
                // contentLength 1,000,000, after two 10,240-byte reads count is 20,480 and
                // progress is 2, which is published. Later values publish only after rising at
                // least 2 more points.
                progress = (int) ((count * 100) / contentLength);
                if (progress - lastProgress >= 2) {
                    publishProgress(progress);
                    lastProgress = progress;
                }
                os.write(buffer, 0, len);
                // Checked after every chunk. When the task is cancelled, AsyncTask calls
                // onCancelled instead of onPostExecute, so the null result is never reported as an
                // error.
                if (isCancelled()) {
                    // Drop the partial file
                    os.flush();
                    os.close();
                    dest.delete();
                    dest = null;
                    return dest;
                }
            }
            //Report 100 regardless of what our precision says
            publishProgress((int) ((count * 100) / contentLength));
            os.flush();
        } catch (IOException e) {
            // A non-null stream means the file was created, so the partial file is deleted; a null
            // result then reports an error.
            if (os != null) {
                // Drop the partial file
                dest.delete();
            }
            dest = null;
            Log.e(TAG, "Error", e);
        } finally {
            // Runs on every path, including the early returns, so the streams and the connection
            // are always released.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error", e);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return dest;
    }

    @Override
    protected void onCancelled(File file) {
        managerCallback.onCancel(key);
        notifyFailure(listeners, key, new DownloadException("File Download Cancelled!"));
    }

    @Override
    protected void onPostExecute(File result) {
        DownloadException ex;
        if (result == null) {
            ex = new DownloadException("Error downloading QR Article");
            managerCallback.onError(key, ean, ex);
            notifyFailure(listeners, key, ex);
        } else {
            managerCallback.onSuccess(key, ean, result);
            notifySuccess(listeners, key, ean, result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(listeners, key, values[0]);
    }
}
