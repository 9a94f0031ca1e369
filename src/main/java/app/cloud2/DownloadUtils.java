/*
 * Downloads a URL on a background executor into an output stream, then turns the bytes into a JSON
 * object, a Bitmap or a file. DownloadTask.execute opens an HttpURLConnection with 5-second
 * connect and read timeouts and copies the body into the stream from createOutputStream in 64 KB
 * chunks. It then passes that same stream to parseResult. The parsed value or the exception is
 * kept in fields, and onPostExecute hands it to onResult or onError. Subclasses fix the stream
 * type and the parsing, and leave onResult and onError to their own subclasses.
 */
package app.cloud2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadUtils {

    /**
     * result and error are written in doInBackground and read in onPostExecute. AsyncTask runs
     * onPostExecute only after doInBackground returns, so it sees the final values.
     */
    private abstract static class DownloadTask<T, U extends OutputStream> {
        protected String tag;
        private int connectTimeout;
        private int readTimeout;
        private URL url;
        private Object result;
        private Exception error;

        protected abstract U createOutputStream() throws FileNotFoundException;
        protected abstract T parseResult(U stream) throws
                UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException, JSONException;
        protected abstract void onResult(T result);
        protected abstract void onError(Exception error);

        public DownloadTask(String tag, URL url) {
            this.tag = tag;
            this.url = url;
            // Both values are milliseconds, as HttpURLConnection expects: 5 seconds to connect and
            // 5 seconds for each blocking read.
            this.connectTimeout = 5000;
            this.readTimeout = 5000;
        }

        @SuppressWarnings("unchecked")
        public void execute() {
            AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    OutputStream out = null;
                    BufferedInputStream in = null;
                    try {
                        Log.d(tag, "Downloading file from " + url);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        // Disabling caches makes each call fetch from the network rather than from
                        // a response cache.
                        connection.setUseCaches(false);
                        connection.setConnectTimeout(connectTimeout);
                        connection.setReadTimeout(readTimeout);
                        connection.connect();

                        in = new BufferedInputStream(connection.getInputStream());

                        // getContentLength gives -1 when the server sends no length, and -1
                        // switches off progress reporting below.
                        long entityLength = connection.getContentLength();
                        Log.d(tag, String.format("length of entity: %s bytes", entityLength));

                        final int BUFFER_SIZE = 64 * 1024;

                        out = createOutputStream();

                        byte[] buffer = new byte[BUFFER_SIZE];
                        long bytesRead = 0;
                        int counter;
                        while ((counter = in.read(buffer)) != -1) {
                            // Only the first chunk is logged, as its first 4 bytes in hex and as
                            // characters, to show how the body starts.
                            if (bytesRead == 0) {
                                String output = toHex(buffer, 4);
                                Log.d(tag, "First few bytes as hex");
                                Log.d(tag, output);
                                Log.d(tag, "First few bytes as chars");
                                Log.d(tag, new String(buffer, 0, 4));
                            }
                            bytesRead += counter;
                            if (entityLength != -1) {
                                // Percentage of the expected length. For example, 32768 of 131072
                                // bytes gives 25. bytesRead is a long, so multiplying by 100 does
                                // not overflow for large bodies.
                                int progress = (int) (bytesRead * 100 / entityLength);
                                publishProgress(progress);
                            }
                            out.write(buffer, 0, counter);
                        }
                        out.flush();
                        in.close();
                        connection.disconnect();
                        // The stream is passed on unclosed so the in-memory subclasses can still
                        // read its bytes. The unchecked cast holds because out came from
                        // createOutputStream.
                        result = parseResult((U) out);

                    } catch (Exception e) {
                        Log.d(tag, "Error downloading from url " + url + ":" + e.getMessage());
                        // Any failure, including one thrown by parseResult, is stored for onError,
                        // and result stays null.
                        error = e;
                    } finally {
                        // Runs on both the success and the error path. in may already be closed,
                        // and close errors are ignored.
                        try {
                            if (out != null) {
                                out.close();
                            }
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    if (error != null) {
                        onError(error);
                    } else {
                        onResult((T)result);
                    }
                }
            };
            // Runs on the executor from NookApplication.getDataExecutor instead of AsyncTask's
            // default executor.
            task.executeOnExecutor(NookApplication.getDataExecutor());
        }
    }

    /**
     * Buffers the whole body in memory and decodes it as UTF-8 before parsing. A body that is not
     * a JSON object sends a JSONException to onError.
     */
    public static abstract class JsonDownloadTask extends DownloadTask<JSONObject, ByteArrayOutputStream> {
        protected JsonDownloadTask(String tag, URL url) {
            super(tag, url);
        }

        @Override
        protected ByteArrayOutputStream createOutputStream() {
            return new ByteArrayOutputStream();
        }

        @Override
        protected JSONObject parseResult(ByteArrayOutputStream out)
                throws UnsupportedEncodingException, JSONException {
            byte[] bytes = out.toByteArray();
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            Log.d(tag, "Reading into json object success");
            return json;
        }
    }

    /**
     * Buffers the whole image in memory before decoding it.
     */
    public static abstract class BitmapDownloadTask extends DownloadTask<Bitmap, ByteArrayOutputStream> {
        protected BitmapDownloadTask(String tag, URL url) {
            super(tag, url);
        }

        @Override
        protected ByteArrayOutputStream createOutputStream() {
            return new ByteArrayOutputStream();
        }

        @Override
        protected Bitmap parseResult(ByteArrayOutputStream out) {
            byte[] bytes = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // BitmapFactory returns null for bytes it cannot decode. Throwing here sends the
            // failure to onError, so onResult never receives a null bitmap.
            if (bitmap == null) {
                throw new RuntimeException("decode failure (probably not an image file)");
            }
            Log.d(tag, "Reading into bitmap object success");
            return bitmap;
        }
    }


    /**
     * Streams the body straight into outputFile and returns that File once its permissions are
     * set.
     */
    public static abstract class FileDownloadTask extends DownloadTask<File, FileOutputStream> {
        private File outputFile;

        protected FileDownloadTask(String tag, URL url, File outputFile) {
            super(tag, url);
            this.outputFile = outputFile;
        }

        @Override
        protected FileOutputStream createOutputStream() throws FileNotFoundException {
            // The mkdirs result is not checked. If the directory still does not exist, the
            // FileOutputStream constructor throws FileNotFoundException, which reaches onError.
            this.outputFile.getParentFile().mkdirs();
            return new FileOutputStream(this.outputFile);
        }

        @Override
        protected File parseResult(FileOutputStream out)
                throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            // Octal 0664 gives read and write to owner and group and read to others.
            int mode = 0664;
            setFilePermissions(this.outputFile, mode);
            return this.outputFile;
        }
    }

    /**
     * Returns the value from android.os.FileUtils.setPermissions. Failures to find or invoke it
     * are thrown, so in parseResult they end the download in onError even though the file was
     * already written.
     */
    static int setFilePermissions(File file, int mode)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return setPermissionsReflective(file, mode);
    }

    // android.os.FileUtils is a hidden API, so it is reached through reflection
    private static int setPermissionsReflective(File file, int mode)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> fileUtilsClass = Class.forName("android.os.FileUtils");
        Method setPermissionsMethod = fileUtilsClass.getMethod("setPermissions", String.class, int.class, int.class, int.class);
        // setPermissions is static, so the receiver is null, and the boxed Integer result is
        // unboxed on return.
        return (Integer) setPermissionsMethod.invoke(null, file.getAbsolutePath(), mode, -1, -1);
    }

    static String toHex(byte[] bytes, int len) {
        return formatHex(bytes, len);
    }

    /**
     * Writes the first len bytes as two-digit uppercase hex, each followed by a space; len must
     * not exceed buf.length. %02X prints a negative byte as its unsigned 8-bit value, so bytes
     * 0x0A and -1 give "0A FF ".
     */
    private static String formatHex(byte[] buf, int len) {
        StringBuilder sb = new StringBuilder();
        for (int b = 0; b < len;  b++) {
            sb.append(String.format("%02X ", buf[b]));
        }
        return sb.toString();
    }
}
