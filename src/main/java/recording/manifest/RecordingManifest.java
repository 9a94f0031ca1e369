/*
 * Keeps a JSON list of recording entries in a file and writes every change back to that file. Each
 * entry holds a uuid, a folder name equal to that uuid beside the manifest, a timestamp, a title,
 * an image, a completion flag and an audioFileList whose slot n-1 holds "n.m4a". Loading an
 * existing file reconciles the list with the folders and audio files on disk, sorts it newest
 * first and rewrites it; an empty file starts a fresh list. Entries are found by uuid, and every
 * public method that changes the list saves it before returning.
 */
package recording.manifest;

import com.bn.nook.cloud.iface.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the JSON manifest of recordings. Keeps track of which recordings
 * are known, and handles all of the file IO operations for tracking changes.
 */
public class RecordingManifest {
    /**
     * Sorting and removal replace the "entries" array rather than edit it, so an array returned
     * earlier by getEntries stops tracking the manifest after either one.
     */
    private JSONObject manifest;
    /**
     * The manifest file; its parent directory also holds one folder per recording.
     */
    private File file;

    public RecordingManifest(File file) throws IOException, JSONException {
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
        int length = input.available();
        this.file = file;
        // an empty file starts a new manifest
        if (length > 0) {
            byte[] data = new byte[length];
            int readLength = input.read(data, 0, length);
            input.close();
            // Only the bytes actually read are decoded, using the platform default charset, which
            // is also what save encodes with.
            manifest = new JSONObject(new String(data, 0, readLength));
            cleanAndSync();
        } else {
            input.close();
            manifest = new JSONObject();
            manifest.put("entries", new JSONArray());
            // Saving at once leaves parseable JSON with an empty entries array on disk.
            save();
        }
    }

    /*
     * Reconciles what is listed in the manifest with the recording folders
     * actually stored next to it.
     */
    private void cleanAndSync() throws IOException, JSONException {
        Log.i("ReadAndRecordManifest", "cleanAndSync");
        // removeEntry swaps in a new "entries" array, so this loop keeps walking the original one.
        // Its entry objects are shared with the new array, so edits to recordingEntry still reach
        // the manifest.
        JSONArray entryList = getEntries();

        for (int i = 0, length = entryList.length(); i < length; ++i) {
            JSONObject recordingEntry = entryList.getJSONObject(i);
            // The folder sits beside the manifest and is named by packageName, which addEntry sets
            // to the uuid string.
            File packageDir = new File(file.getParent() + File.separatorChar
                    + recordingEntry.getString("packageName"));
            UUID uuid = UUID.fromString(recordingEntry.getString("uuid"));
            // Drop entries whose folder is gone
            if (!packageDir.exists()) {
                removeEntry(uuid);
            }
            // Clear listed audio files that no longer exist
            else {
                // count is the audioFileList length, so slots 1 through count are checked; empty
                // slots are skipped.
                int count = getAudioFileCount(UUID.fromString(recordingEntry.getString("uuid")));
                for (int j = 1; j <= count; ++j) {
                    String filename = getAudioFileName(uuid, j);
                    if (filename != null) {
                        File audioFile = new File(packageDir.getAbsolutePath() + File.separatorChar
                                + filename);
                        if (!audioFile.exists()) {
                            // Emptying the slot instead of removing it keeps every later file at
                            // index fileNum - 1.
                            recordingEntry.getJSONArray("audioFileList").put(j - 1, null);
                        }
                    }
                }
                // pick up audiofiles that aren't in the manifest json
                File[] files = packageDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (pathname.getName().contains(".m4a")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // Example: "5.m4a" with a list of length 2 is written at index 4, and JSONArray
                // fills indexes 2 and 3 with null.
                for (File f : files) {
                    String name = f.getName();
                    // The number is the text before ".m4a", so "12.m4a" maps to slot 12; names
                    // numbered below 1 are ignored.
                    int fileNum = Integer.parseInt(name.substring(0, name.indexOf(".m4a")));
                    if (fileNum >= 1) {
                        if (getAudioFileName(uuid, fileNum) == null) {
                            recordingEntry.getJSONArray("audioFileList").put(fileNum - 1, name);
                            Log.w("ReadAndRecordManifest", "cleanAndSync: " + name + " is missing");
                        }
                    }
                }
            }
        }
        // ensure manifest is sorted
        sortEntriesByTimestamp();
        save();
    }

    /**
     * Linear scan comparing uuid strings; returns the first match or -1. Callers that pass the
     * result to getJSONObject need the uuid to be listed, because -1 makes that call throw
     * JSONException.
     */
    private int findEntryIndex(UUID uuid) throws JSONException {
        if (manifest == null) return -1;
        int index = -1;
        JSONArray array = manifest.getJSONArray("entries");
        for (int i = 0, length = array.length(); i < length; ++i) {
            JSONObject obj = array.getJSONObject(i);
            if (obj.getString("uuid").equals(uuid.toString())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void save() throws IOException {
        // FileOutputStream truncates the file, so each save rewrites the whole manifest in the
        // platform default charset.
        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
        try {
            output.write(manifest.toString().getBytes());
            output.flush();
        } finally {
            output.close();
        }
    }

    /*
     * Insertion sort by timestamp, most recent first.
     */
    private void sortEntriesByTimestamp() throws JSONException {
        // Each entry is inserted before the first entry with a strictly older timestamp, so
        // entries with equal timestamps keep their order. Example: timestamps 5, 9, 7 give [5],
        // then [9, 5], then [9, 7, 5].
        JSONArray array = getEntries();
        JSONArray newArray = new JSONArray();
        for (int i = 0, j; i < array.length(); ++i) {
            JSONObject nextObj = array.getJSONObject(i);
            for (j = 0; j < newArray.length(); ++j) {
                JSONObject tmpObj = newArray.getJSONObject(j);
                if (tmpObj.getLong("timestamp") < nextObj.getLong("timestamp")) {
                    break;
                }
            }
            // Shifts from the back so that no entry is overwritten before it is copied up one
            // place.
            for (int k = newArray.length() - 1; k >= j; --k) {
                newArray.put(k + 1, newArray.getJSONObject(k));
            }
            newArray.put(j, nextObj);
        }
        manifest.put("entries", newArray);
    }

    /**
     * Records the audio file "fileNum.m4a" at index fileNum - 1 of the
     * audioFileList of the recording matching the given uuid.
     */
    public void addAudioFile(UUID uuid, int fileNum) throws IOException, JSONException {
        if (fileNum < 1) {
            return;
        }
        int entryIndex = findEntryIndex(uuid);
        JSONArray audioArray = manifest.getJSONArray("entries").getJSONObject(entryIndex)
                .getJSONArray("audioFileList");
        audioArray.put(fileNum - 1, Integer.toString(fileNum) + ".m4a");
        save();
    }

    public void addEntry(UUID uuid) throws IOException, JSONException {
        JSONObject recordingEntry = new JSONObject();
        recordingEntry.put("img", "avatar0");
        recordingEntry.put("title", "My Recording");
        // The folder name is the uuid itself; cleanAndSync uses it to find the recording's files.
        recordingEntry.put("packageName", "" + uuid);
        recordingEntry.put("uuid", uuid.toString());
        // Milliseconds since the epoch. The entry is appended at the end and is put in
        // newest-first order only on the next load.
        recordingEntry.put("timestamp", new Date().getTime());
        recordingEntry.put("complete", false);
        recordingEntry.put("audioFileList", new JSONArray());
        manifest.getJSONArray("entries").put(recordingEntry);
        save();
    }

    /**
     * Once the recording is complete we can assign a name and a thumbnail
     */
    public void completeEntry(UUID uuid, String name, String avatar) throws IOException,
            JSONException {
        int index = findEntryIndex(uuid);
        JSONObject obj = manifest.getJSONArray("entries").getJSONObject(index);
        obj.put("title", name);
        obj.put("img", avatar);
        obj.put("complete", true);
        save();
    }

    public JSONArray getEntries() throws JSONException {
        // Without an "entries" key, the empty array returned here is detached, so changes made to
        // it are not kept.
        if (manifest.has("entries")) return manifest.getJSONArray("entries");
        else return new JSONArray();
    }

    public int getAudioFileCount(UUID uuid) throws JSONException {
        int entryIndex = findEntryIndex(uuid);
        // Counts slots, empty ones included, so the count stays the same after cleanAndSync clears
        // a missing file.
        return manifest.getJSONArray("entries").getJSONObject(entryIndex)
                .getJSONArray("audioFileList").length();
    }

    /**
     * Retrieve the filename, with its extension, of the file denoted by fileNum
     * for the recording matching the given uuid. Returns null if fileNum is out
     * of range or the slot is empty.
     */
    public String getAudioFileName(UUID uuid, int fileNum) throws JSONException {
        if (fileNum < 1) {
            return null;
        }
        int entryIndex = findEntryIndex(uuid);
        JSONArray audioArray = manifest.getJSONArray("entries").getJSONObject(entryIndex)
                .getJSONArray("audioFileList");
        if (audioArray.isNull(fileNum - 1)) {
            return null;
        }
        return audioArray.getString(fileNum - 1);
    }

    public void removeEntry(UUID uuid) throws IOException, JSONException {
        JSONArray oldArray = manifest.getJSONArray("entries");
        JSONArray newArray = new JSONArray();
        // An unknown uuid gives -1, which matches no index, so every entry is copied and the file
        // is still rewritten.
        int index = findEntryIndex(uuid);
        for (int i = 0, length = oldArray.length(); i < length; ++i) {
            if (i != index) {
                newArray.put(oldArray.getJSONObject(i));
            }
        }
        manifest.put("entries", newArray);
        save();
    }
}
