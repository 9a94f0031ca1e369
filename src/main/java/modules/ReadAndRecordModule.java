/*
 * Manages per-book voice recordings: each session is a UUID entry in a book folder, holding one
 * audio file per page and listed in that folder's manifest. invoke maps action names and
 * positional JSON arguments to creating, recording, playing, pausing, naming, listing, checking
 * and deleting entries. createReadAndRecordEntry must come first, because startRecording refuses
 * to run until the manifest exists. One MediaRecorder and one shared AudioPlayer are held as
 * fields; recorder failures reach the caller through ErrorListener, and finished pages through
 * StopListener.
 */
package modules;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.error.CodedException;
import app.resources.StringResources;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;

import audio.AudioPlayer;
import recording.manifest.RecordingManifest;
import storage.AppFolder;
import debug.DebugConfig;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadAndRecordModule {
    /**
     * Gates only debug logs; warning, info and error logs are always written.
     */
    private static final boolean DEBUG = DebugConfig.ENABLED;

    public interface RecorderObserver {
        // Intentionally blank
    }

    /**
     * Called with a title and message after the recorder has been released because of an error or
     * the maximum duration.
     */
    public interface ErrorListener {
        void onError(String title, String message);
    }

    /**
     * Notified by stopRecording once the page has been added to the manifest.
     */
    public interface StopListener {
        void onStopped();
    }

    /**
     * One instance, made in the constructor, is attached as both info and error listener to each
     * recorder this module creates.
     */
    private class RecorderListener implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
        @Override
        public void onError(MediaRecorder recorder, int what, int extra) {
            if (DEBUG) Log.d("ReadAndRecordModule", "MediaRecorder.onError: " + Integer.toString(what));
            // Release failures are swallowed so the error listener still hears about the original
            // recorder error.
            try {
                releaseIfActive();
            } catch (Exception e) {
                // Intentionally blank
            }
            if (errorListener != null) {
                errorListener.onError(
                    "Unknown Error", "Unknown error occurred in MediaRecorder"
                );
            }
        }

        @Override
        public void onInfo(MediaRecorder recorder, int what, int extra) {
            if (DEBUG) Log.d("ReadAndRecordModule", "MediaRecorder.onInfo: " + Integer.toString(what));
            // Only the maximum duration event, set by setMaxDuration in startRecorder, is handled;
            // the recorder is released and the localized message sent only when an error listener
            // is set.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                // Handle max length reached
                if (errorListener != null) {
                    releaseRecorder();
                    errorListener.onError(
                        context.getString(StringResources.maxRecordingErrorTitle),
                        context.getString(StringResources.maxRecordingError)
                    );
                }
            }
        }
    }

    private ErrorListener errorListener;
    private StopListener stopListener;

    private Context context;

    /**
     * Layout under this root is <isbn>/manifest.json plus <isbn>/<uuid>/<page>.m4a.
     */
    private String recordingsDir;
    /**
     * Null while no recording is in progress; created in startRecorder and cleared by
     * releaseRecorder.
     */
    private MediaRecorder recorder;
    private RecorderObserver observer;
    private RecorderListener recorderListener;
    private AudioPlayer audioPlayer;

    /**
     * Last file given to startRecorder; stopRecorder asks the media scanner to index it.
     */
    private String outputPath;

    /**
     * Picks the root once, under the app's internal files directory when internal storage is in
     * use, otherwise under the public external directory with the app folder name.
     */
    public ReadAndRecordModule(Context context) {
        this.context = context;
        boolean useInternal = IntentUtils.useInternalStorage();
        File fileDir = useInternal ?
            new File(context.getFilesDir() + File.separator + AppFolder.getName()) :
            Environment.getExternalStoragePublicDirectory(AppFolder.getName());
        this.recordingsDir = fileDir.getPath() + File.separator + "NOOK Kids Recordings";
        this.recorderListener = new RecorderListener();
    }

    /**
     * Returns a UUID only on the internal-storage path once the folders and manifest exist;
     * returns null when access is refused, when the content folder check fails after showing a
     * dialog, or when internal storage is not used after launching the feature.
     */
    private UUID createEntry(String isbn) throws CodedException {
        if (!IntentUtils.checkAccess(context, true)) {
            return null;
        }
        if (IntentUtils.useInternalStorage()) {
            if (!NookSystemUtils.hasContentUriNookFolder(context)) {
                IntentUtils.showFeatureDialog(context,true, "launch_recording");
                return null;
            }
            // Refuse to record when storage is low
            if (!hasEnoughSpace()) {
                throw new CodedException(
                    context.getString(StringResources.outofMemoryErrorTitle),
                    context.getString(StringResources.outOfMemoryError)
                );
            }
            UUID uuid = UUID.randomUUID();
            File entryDir = getEntryDir(isbn, uuid);
            File mf = getManifestFile(isbn);

            if (entryDir.exists()) {
                // This should never happen since uuid is random
                throw new CodedException(
                    "Duplicate Entry",
                    "Attempting to create duplicate entry. Aborting."
                );
            }

            if (!(new File(recordingsDir)).exists()) {
                (new File(recordingsDir)).mkdirs();
            }

            File isbnFolder = getIsbnDir(isbn);
            if (!isbnFolder.exists()) {
                isbnFolder.mkdirs();
            }

            entryDir.mkdir();

            try {
                // An existing manifest is reused so a book keeps all its entries; only a missing
                // one is created before the entry is appended.
                if (!mf.exists() && !mf.createNewFile()) {
                    throw new IOException(
                        "Unknown error created manifest file. Aborting..."
                    );
                }
                RecordingManifest manifest = new RecordingManifest(mf);
                manifest.addEntry(uuid);
                return uuid;
            } catch (Exception e) {
                e.printStackTrace();
                throw new CodedException(
                    context.getString(StringResources.readAndRecordErrorTitle),
                    context.getString(StringResources.readAndRecordError)
                );
            }
        }
        IntentUtils.launchFeature(context, null, "launch_recording");
        return null;
    }

    /**
     * Returns false without touching the disk when the book has no manifest; otherwise it removes
     * the entry from the manifest first, then deletes the files directly inside the entry folder
     * and the folder itself.
     */
    private boolean deleteEntry(String isbn, UUID uuid) throws CodedException {
        File mf = getManifestFile(isbn);
        File entryDir = getEntryDir(isbn, uuid);
        if (mf.exists()) {
            try {
                RecordingManifest m = new RecordingManifest(mf);
                m.removeEntry(uuid);
                // listFiles returns null for a missing folder, so an entry whose folder is gone
                // still returns true.
                File[] files = entryDir.listFiles();
                if (files != null) {
                    for (File fileName : files) {
                        fileName.delete();
                    }
                }
                entryDir.delete();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                throw new CodedException(
                    context.getString(StringResources.readAndRecordErrorTitle),
                    context.getString(StringResources.readAndRecordError)
                );
            }
        } else {
            return false;
        }
    }

    /**
     * Guards releaseRecorder, which dereferences recorder.
     */
    private void releaseIfActive() {
        if (recorder != null) {
            releaseRecorder();
        }
    }

    /**
     * A book without a manifest yields an empty JSON array, not an error.
     */
    private JSONArray getEntries(String isbn) throws CodedException {
        JSONArray list;
        File manifestFile = getManifestFile(isbn);
        if (manifestFile.exists()) {
            try {
                RecordingManifest m = new RecordingManifest(manifestFile);
                list = m.getEntries();
            } catch (Exception e) {
                e.printStackTrace();
                throw new CodedException(
                    context.getString(StringResources.readAndRecordErrorTitle),
                    context.getString(StringResources.readAndRecordError)
                );
            }
        } else {
            list = new JSONArray();
        }
        return list;
    }

    /**
     * Canonical paths keep the result inside the root: with root /r, isbn "978" gives /r/978 and
     * passes, while "../x" resolves to /x and throws IllegalArgumentException.
     */
    private File getIsbnDir(String isbn) {
        File dir = new File(recordingsDir + File.separator + isbn);
        try {
            String basePath = new File(recordingsDir).getCanonicalPath();
            if (!dir.getCanonicalPath().startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Invalid ISBN: " + isbn);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid ISBN: " + isbn, e);
        }
        return dir;
    }

    /**
     * Built on getIsbnDir, so every isbn-derived path gets the same check.
     */
    private File getEntryDir(String isbn, UUID uuid) {
        return new File(getIsbnDir(isbn), uuid.toString());
    }

    private File getManifestFile(String isbn) {
        return new File(getIsbnDir(isbn), "manifest.json");
    }

    /**
     * Releases the shared player before the lookup, so checking also ends playback; true only when
     * the manifest exists and names a file for that entry and page.
     */
    private boolean hasAudioFile(String isbn, UUID uuid, int page) throws CodedException {
        if (DEBUG) Log.d("ReadAndRecordModule", "hasAudioFile");
        File mf = getManifestFile(isbn);

        // Get the instance of the audio player if we haven't yet, then release it
        if (audioPlayer == null) {
            audioPlayer = AudioPlayer.getInstance();
        }
        audioPlayer.release();

        boolean exists = false;
        try {
            if (mf.exists()) {
                RecordingManifest manifest = new RecordingManifest(mf);
                String fileName = manifest.getAudioFileName(uuid, page);
                exists = fileName != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedException(
                context.getString(StringResources.readAndRecordErrorTitle),
                context.getString(StringResources.readAndRecordError)
            );
        }

        return exists;
    }

    /**
     * Stores the title and description on the entry; any exception from the manifest becomes the
     * generic read-and-record error.
     */
    private boolean packageEntry(String isbn, UUID uuid, String title, String desc) throws CodedException {
        File mf = getManifestFile(isbn);
        try {
            RecordingManifest m = new RecordingManifest(mf);
            m.completeEntry(uuid, title, desc);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedException(
                context.getString(StringResources.readAndRecordErrorTitle),
                context.getString(StringResources.readAndRecordError)
            );
        }
        return true;
    }

    private boolean pausePlayback(String isbn, UUID uuid, int page) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setParameters("srs_cfg:trumedia_enable=0");
        if (audioPlayer == null) {
            audioPlayer = AudioPlayer.getInstance();
        }
        audioPlayer.pause();
        return true;
    }

    /**
     * reset returns the recorder to idle before release frees it; nulling the field makes
     * startRecorder create a new one and releaseIfActive a no-op.
     */
    private void releaseRecorder() {
        recorder.reset();
        recorder.release();
        recorder = null;
    }

    /**
     * A missing root means nothing was written yet, so recording is allowed; otherwise free space
     * must be strictly greater than the constant below.
     */
    private boolean hasEnoughSpace() {
        File f = new File(recordingsDir);
        // Nothing has been recorded yet
        if (!f.exists()) {
            return true;
        }
        return DeviceUtils.getAvailableSpace(f.getAbsolutePath()) > 5242800L;
    }

    /**
     * A missing manifest or page file raises an IOException that, like any failure here, becomes
     * the generic error.
     */
    private boolean startPlayback(String isbn, UUID uuid, int page) throws CodedException {
        if (DEBUG) Log.d("ReadAndRecordModule", "startPlayback");
        File mf = getManifestFile(isbn);
        File entryDir = getEntryDir(isbn, uuid);
        try {
            RecordingManifest manifest = new RecordingManifest(mf);
            if (mf.exists()) {
                String fileName = manifest.getAudioFileName(uuid, page);
                if (fileName == null) {
                    throw new IOException("There is no recording for this page.");
                }
                // The name from the manifest is joined to the entry folder to form the full path.
                File audioFile = new File(entryDir.getAbsolutePath() + File.separator + fileName);
                Uri uri = Uri.fromFile(audioFile);
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setParameters("srs_cfg:trumedia_enable=1");
                audioManager.setParameters("srs_cfg:trumedia_preset=0");
                audioManager.setParameters("srs_cfg:vol_int_enable =1");
                if (audioPlayer == null) {
                    audioPlayer = AudioPlayer.getInstance();
                }
                audioPlayer.play(uri, Boolean.FALSE, context);
            } else {
                throw new IOException(
                    "There is no manifest for this ISBN. This usually means you have not created " +
                    "a valid entry yet."
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedException(
                context.getString(StringResources.readAndRecordErrorTitle),
                context.getString(StringResources.readAndRecordError)
            );
        }
        return true;
    }

    /**
     * Returns false when access is refused, configuration fails or all start attempts fail; a
     * non-runtime failure in prepare or start becomes the generic error.
     */
    private boolean startRecorder(String outputPath) throws CodedException, InterruptedException {
        if (!IntentUtils.checkAccess(context, true)) {
            return false;
        }
        // The listeners stay attached across reset, so they are set only on a new recorder.
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setOnInfoListener(recorderListener);
            recorder.setOnErrorListener(recorderListener);
        }
        // MediaRecorder requires the source before the output format and the encoder after it; any
        // other order throws IllegalStateException.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(outputPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 300s is 5 minutes
            recorder.setMaxDuration(5 * 60 * 1000);
            this.outputPath = outputPath;
        } catch (Exception e) {
            // Release the recorder, then return false
            releaseIfActive();
            e.printStackTrace();
            return false;
        }
        try {
            recorder.prepare();
            recorder.start();
            if (DEBUG) Log.d("ReadAndRecordModule", "startRecorder: recorder started");
            retryCount = 0;
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Retry up to four times, then give up
            if (++retryCount < 5) {
                Log.w("ReadAndRecordModule", "startRecorder: Trying again...");
                recorder.reset();
                // wait needs this object's monitor; it pauses about a second unless notified.
                synchronized (this) {
                    wait(1000);
                }
                return startRecorder(outputPath);
            }
            // Cleared before giving up so the next recording gets a fresh budget.
            retryCount = 0;
            releaseIfActive();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedException(
                context.getString(StringResources.readAndRecordErrorTitle),
                context.getString(StringResources.readAndRecordError)
            );
        }
    }

    /**
     * The shared player is released so playback ends before recording; page 3, for example,
     * records to <entry folder>/3.m4a.
     */
    private boolean startRecording(String isbn, UUID uuid, int page) throws CodedException, InterruptedException {
        // Refuse to record when storage is low
        if (!hasEnoughSpace()) {
            throw new CodedException(
                context.getString(StringResources.outofMemoryErrorTitle),
                context.getString(StringResources.outOfMemoryError)
            );
        }

        File mf = getManifestFile(isbn);
        File entryDir = getEntryDir(isbn, uuid);
        if (!mf.exists()) {
            throw new CodedException(
                context.getString(StringResources.readAndRecordErrorTitle),
                context.getString(StringResources.readAndRecordError)
            );
        }

        // Get the instance of the audio player if we haven't yet, then release it
        if (audioPlayer == null) {
            audioPlayer = AudioPlayer.getInstance();
        }
        audioPlayer.release();

        return startRecorder(entryDir.getAbsolutePath() + File.separator + Integer.toString(page) + ".m4a");
    }

    /**
     * stop() is outside the try, so its exceptions go to the caller after the recorder is released.
     * A retry calls stop() again while a recorder is still held.
     */
    private boolean stopRecorder() throws CodedException, InterruptedException {
        // Samsung devices wait briefly before the recorder is stopped
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            Log.i("ReadAndRecordModule", "stopRecorder: SAMSUNG device, wait 500ms before stopping recording...");
            synchronized (this) {
                wait(500);
            }
        }
        // With no recorder held, stop is skipped but the scan request below still runs.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                releaseRecorder();
                throw e;
            }
        }
        // Releases the recorder that was just stopped; retryCount, shared with startRecorder, is
        // cleared on success.
        try {
            releaseIfActive();
            retryCount = 0;
            // Ask the media scanner to pick up the new recording
            if (!TextUtils.isEmpty(outputPath)) {
                if (DEBUG) {
                    Log.d("ReadAndRecordModule", "stopRecorder: Sending ACTION_MEDIA_SCANNER_SCAN_FILE for " + outputPath);
                }
                IntentUtils.sendIntent(
                    context,
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath)))
                );
            }
            if (DEBUG) Log.d("ReadAndRecordModule", "stopRecorder: stopped");
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Try again
            if (++retryCount < 5) {
                Log.w("ReadAndRecordModule", "stopRecorder: Trying again...");
                synchronized (this) {
                    wait(1000);
                }
                return stopRecorder();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedException(
                context.getString(StringResources.readAndRecordErrorTitle),
                context.getString(StringResources.readAndRecordError)
            );
        }
    }

    /**
     * Shared counter for the recursive retries in startRecorder and stopRecorder.
     */
    private int retryCount = 0;
    /**
     * The page is added to the manifest whatever stopRecorder returned, then the manifest is
     * scanned and the stop listener told; any exception becomes the generic error.
     */
    private boolean stopRecording(String isbn, UUID uuid, int page) throws CodedException {
        try {
            File mf = getManifestFile(isbn);
            RecordingManifest manifest = new RecordingManifest(mf);
            boolean stopped = stopRecorder();
            if (DEBUG) {
                Log.d("ReadAndRecordModule", "stopRecorder: Sending ACTION_MEDIA_SCANNER_SCAN_FILE for " + mf.getPath());
            }
            manifest.addAudioFile(uuid, page);
            IntentUtils.sendIntent(
                context,
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mf))
            );
            if (stopListener != null) {
                stopListener.onStopped();
            }
            return stopped;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedException(
                context.getString(StringResources.readAndRecordErrorTitle),
                context.getString(StringResources.readAndRecordError)
            );
        }
    }

    /**
     * Arguments are positional: 0 the isbn, 1 the UUID, 2 the page (or the title for packageEntry,
     * with the description at 3); JSON errors become the generic error, while a malformed UUID
     * throws IllegalArgumentException uncaught.
     */
    public Object invoke(String action, JSONArray args) throws CodedException, InterruptedException {
        try {
            if (action.equals("createReadAndRecordEntry")) {
                return createEntry(args.getString(0));
            } else if (action.equals("startRecording")) {
                return startRecording(
                    args.getString(0),
                    UUID.fromString(args.getString(1)),
                    args.getInt(2)
                );
            } else if (action.equals("stopRecording")) {
                return stopRecording(
                    args.getString(0),
                    UUID.fromString(args.getString(1)),
                    args.getInt(2)
                );
            } else if (action.equals("startPlayback")) {
                return startPlayback(
                        args.getString(0),
                        UUID.fromString(args.getString(1)),
                        args.getInt(2)
                );
            } else if (action.equals("pausePlayback")) {
                return pausePlayback(
                        args.getString(0),
                        UUID.fromString(args.getString(1)),
                        args.getInt(2)
                );
            } else if (action.equals("packageEntry")) {
                return packageEntry(
                    args.getString(0),
                    UUID.fromString(args.getString(1)),
                    args.getString(2),
                    args.getString(3)
                );
            } else if (action.equals("unpackEntry")) {
                // Unpacking does nothing
                return null;
            } else if (action.equals("getEntries")) {
                return getEntries(args.getString(0));
            } else if (action.equals("hasAudioFile")) {
                return hasAudioFile(
                    args.getString(0),
                    UUID.fromString(args.getString(1)),
                    args.getInt(2)
                );
            } else if (action.equals("deleteEntry")) {
                return deleteEntry(
                    args.getString(0),
                    UUID.fromString(args.getString(1))
                );
            } else {
                throw new CodedException(
                    "Runtime Error",
                    "Invalid method name " + action
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new CodedException(
                context.getString(StringResources.readAndRecordErrorTitle),
                context.getString(StringResources.readAndRecordError)
            );
        }
    }

    /**
     * Frees the recorder without stopping it or updating the manifest, then frees the player if
     * fetched.
     */
    public void release() {
        releaseIfActive();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setObserver(RecorderObserver observer) {
        this.observer = observer;
    }
}
