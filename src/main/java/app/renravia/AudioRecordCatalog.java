/*
 * Builds an in-memory catalog of audio recordings from a directory with one subdirectory per
 * numeric profile id, and can write that catalog to a JSON file. loadRecordings starts from
 * createEmpty, keeps only numerically named directories, gets each title from the profile's first
 * name and collects file names with listAudioFileNames. audioFileIds and containsAudioFile turn
 * those names back into numeric ids, and findEntry looks an entry up by profile id. writeJson
 * writes a version plus the entries through writeEntries and writeStringArray, and
 * deleteRecursively removes a recordings tree.
 */
package app.renravia;

import android.content.Context;
import android.os.Environment;
import android.util.JsonWriter;

import app.entitlements.ProfileManager;
import app.support.FileUtils2;
import storage.AppFolder;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class AudioRecordCatalog
{
    /**
     * One entry per profile directory; profileId keeps the directory name as text, and audioFiles
     * holds bare file names such as "12.m4a".
     */
    public static class RecordingEntry
    {
        public RecordingEntry(String profileId, ArrayList<String> audioFiles, String title, int thumbnailId, String timeStamp)
        {
            this.profileId = profileId;
            this.audioFiles = audioFiles;
            this.title = title;
            this.img= thumbnailId;
            this.timestamp = timeStamp;
        }

        public String profileId;
        public ArrayList audioFiles;
        public String title;
        public int img;
        public String timestamp;

        /**
         * Builds "<id>.m4a", e.g. 7 gives "7.m4a", and looks for an exact name match, so "7.mp3"
         * in the list is not found.
         */
        public boolean containsAudioFile(int fileId)
        {
            String fileName=fileId+".m4a";
            Iterator itAudFiles= audioFiles.iterator();
            while(itAudFiles.hasNext())
            {
                String currFileName=(String)itAudFiles.next();
                if(fileName.equals(currFileName))
                    return true;
            }

            return false;

        }
    }

    /**
     * Filled only through createEmpty and loadRecordings, since the constructor is private.
     */
    private ArrayList entries;

    private AudioRecordCatalog() {
    }

    public static AudioRecordCatalog loadRecordings(Context context, String recordingsDirectoryPath)
    {
        AudioRecordCatalog catalog = createEmpty();
        File rootDirectory = new File(recordingsDirectoryPath);
        // A missing root gives an empty catalog rather than null.
        if (rootDirectory.exists())
        {
            // List of directories - one for each profile id
            File[] files = rootDirectory.listFiles();
            if(files!=null) {
                // consider only entries just with an id as the directory name (filter out everything else)
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        try {
                            // Parsing only filters names: "42" is kept as the string "42", while
                            // "tmp" throws and is skipped by the catch below.
                            long id = Long.parseLong(files[i].getName());
                            String title = ProfileManager.getProfileInfoFromId(context, id).firstName;
                            // Entries built here always have img -1 and an empty timestamp.
                            RecordingEntry entry = new RecordingEntry(files[i].getName(), listAudioFileNames(files[i]), title, -1, "");
                            catalog.entries.add(entry);
                        } catch (NumberFormatException e) {
                            // directories with non-number names are ignored
                        }
                    }
                }
            }
        }
        return catalog;
    }

    /**
     * Keeps any name whose text before the first dot parses as an int, whatever the extension:
     * "3.m4a" and "3.txt" are kept, "a.m4a" and "readme" are dropped, and "12.5.m4a" is kept
     * because "12" parses.
     */
    private static ArrayList<String> listAudioFileNames(File directory) {
        File[] files = directory.listFiles();
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            // we only want files named X.m4a, where X is some number
            String fileName = files[i].getName();
            if (fileName.indexOf(".") < 0) {
                continue;
            }
            String numberPart = fileName.substring(0, fileName.indexOf("."));
            try {
                Integer.parseInt(numberPart);
                names.add(fileName);
            } catch (NumberFormatException e) {
                // do nothing -- ignore the file
            }
        }
        return names;
    }

    // array of audio file ids associated with the entry
    public static int[] audioFileIds(RecordingEntry entry) {
        // The ids keep the order of audioFiles, e.g. ["3.m4a", "10.m4a"] gives {3, 10}.
        int nRecordings = entry.audioFiles.size();
        int[] ids = new int[nRecordings];
        for (int i = 0; i < nRecordings; i++) {
            String fileName = (String) entry.audioFiles.get(i);
            // Names from listAudioFileNames always contain a dot, so indexOf here is never -1 for
            // them.
            String numberPart = fileName.substring(0, fileName.indexOf("."));
            try {
                ids[i] = Integer.parseInt(numberPart);
            } catch (NumberFormatException e) {
                // fill array with 0's for non-integer file names
            }
        }
        return ids;

    }

    /**
     * Linear search that compares the id's decimal text with the directory name, so a directory
     * "007" is not found for id 7; returns null when nothing matches.
     */
    public static RecordingEntry findEntry(AudioRecordCatalog catalog, long profileId) {
        Iterator entryIterator = catalog.entries.iterator();
        while (entryIterator.hasNext()) {
            RecordingEntry e = (RecordingEntry) entryIterator.next();
            if (e.profileId.equals("" + profileId)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Both branches end in "/MyRecordings" under the app folder name;
     * IntentUtils.useInternalStorage picks the app's private files directory or the public
     * external directory.
     */
    public static String recordingsDirectory(Context context) {
        if (IntentUtils.useInternalStorage()) {
            return context.getFilesDir().getAbsolutePath() + '/' + AppFolder.getName() + "/MyRecordings";
        } else {
            return Environment.getExternalStoragePublicDirectory(AppFolder.getName()) + "/MyRecordings";
        }
    }

    // Create a new catalog with no entries
    public static AudioRecordCatalog createEmpty() {
        AudioRecordCatalog catalog = new AudioRecordCatalog();
        catalog.entries = new ArrayList();
        return catalog;
    }

    /**
     *
     * Utilities to delete a recording directory
     *
     */
    public static void deleteRecursively(String fileOrDirectory) {
        // Children are deleted before their parent, because File.delete removes a directory only
        // when it is empty; the boolean results are ignored.
        File fd = new File(fileOrDirectory);
        if (fd.isDirectory()) {
            File[] children = fd.listFiles();
            if (children != null) for (File child : children) {
                deleteRecursively(child.getPath());
            }
        }
        fd.delete();
    }

    public static void writeStringArray(JsonWriter writer, ArrayList<String> stringArray)
            throws IOException {
        writer.beginArray();
        Iterator it = stringArray.iterator();
        while (it.hasNext()) {
            String value = (String) it.next();
            writer.value(value);
        }
        writer.endArray();
    }

    /**
     *
     * Utilities to save catalog to json file
     *
     */
    public static void writeJson(AudioRecordCatalog catalog, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.setIndent("  ");
            writer.beginObject();
            writer.name("version").value("1.0");
            // A null or empty list is written as "entries": null rather than an empty array.
            if (catalog.getEntries() == null ||
                    catalog.getEntries().size() <= 0) {
                writer.name("entries").nullValue();
            } else {
                writer.name("entries");
                writeEntries(writer, catalog.getEntries());
            }
            writer.endObject();
            // Closing the JsonWriter also closes the stream; closeQuietly in finally covers the
            // paths where an exception skips this line.
            writer.close();
        } catch (Exception e) {
            Log.e("RenraVia", "write JSON failed: " + e);
        } finally {
            FileUtils2.closeQuietly(out);
        }

    }

    /**
     * Writes one object per entry in list order; an empty or null audio list becomes
     * "audioFileList": null.
     */
    public static void writeEntries(JsonWriter writer, ArrayList<RecordingEntry> entries) throws IOException {
        writer.beginArray();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            RecordingEntry e = (RecordingEntry) it.next();
            writer.beginObject();
            writer.name("profileID").value(e.profileId);
            writer.name("title").value(e.title);
            writer.name("img").value(e.img);
            writer.name("timestamp").value(e.timestamp);

            if (e.audioFiles != null &&
                    e.audioFiles.size() > 0) {
                writer.name("audioFileList");
                writeStringArray(writer, e.audioFiles);
            } else {
                writer.name("audioFileList").nullValue();
            }
            writer.endObject();

        }
        writer.endArray();

    }

    public ArrayList<RecordingEntry> getEntries() {
        return entries;
    }
}
