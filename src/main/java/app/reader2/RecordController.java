/*
 * Records and plays per-page audio for the current profile in the current book. Construction loads
 * the catalog from the book directory and finds the profile's entry, or creates one and adds it to
 * the catalog's list. Files are stored as <book directory>/<profile id>/<page>.m4a. A successful
 * stopRecording adds the file name to the entry, sorts the entry's files by page number and writes
 * the whole catalog to manifest.json. Only one MediaPlayer and one MediaRecorder are held at a
 * time, each with a flag that tracks whether it is running.
 */
package app.reader2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;

import app.entitlements.ProfileManager;

import app.renravia.AudioRecordCatalog;
import app.renravia.AudioRecordCatalog.RecordingEntry;

import app.reader.listener.ReaderHost;

import com.bn.nook.cloud.iface.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecordController {
    
	private AudioRecordCatalog recordingList;
    private RecordingEntry currentRecord;
    private ReaderHost book;
    private Context context;
    
    private boolean recording = false;
    private boolean playing = false;
    
    private MediaRecorder recorder;
    private MediaPlayer player;
    
    /**
     * File name of the latest recording in the form "<page>.m4a"; set by startRecording and read
     * by saveRecording.
     */
    private String currentFile;
    /**
     * Holds the current profile id as text and names the per-profile subdirectory.
     */
    private String bookId;
    
    public RecordController(Context context, ReaderHost book) {
		super();
		this.context = context;
		this.book = book;
		
		loadRecordings();
	}
    
    /**
     * bookId is assigned here, so it is set before ensureDirectory or startRecording can use it.
     */
    private void loadRecordings() {
        bookId = book.getProfileInfo().getProfileId() + "";
        
        recordingList = AudioRecordCatalog.loadRecordings(context, bookDirectory());
        
        currentRecord = AudioRecordCatalog.findEntry(recordingList, book.getProfileInfo().getProfileId());
        
        if (currentRecord == null) {
        	currentRecord = createRecord();
        	recordingList.getEntries().add(currentRecord);
        }
    }
    
    public String bookDirectory() {
        return AudioRecordCatalog.recordingsDirectory(context) + "/" + book.getEan();
    }
    
    /**
     * New entry for the current profile, with an empty file list, the profile's first name and the
     * current time in epoch seconds as text.
     */
    private RecordingEntry createRecord() {
    	ProfileManager.ProfileInfo profile = book.getProfileInfo();
    	return new RecordingEntry(
    			profile.getProfileId() + "", 
    			new ArrayList<String>(), 
    			profile.firstName, 
    			-1,
    			(System.currentTimeMillis() / 1000) + "");
    }
    
    /**
     * mkdirs also creates any missing parent directories, such as the book directory.
     */
    private void ensureDirectory() {
        String dir = bookDirectory() + "/" + bookId;
        
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }
    
    private String manifestPath() {
    	return AudioRecordCatalog.recordingsDirectory(context) + "/" + book.getEan() + "/manifest.json";
    }
    
    private String recordingPath(String name) {
    	return bookDirectory() + "/" + name + "/" + book.getCurrentPage() + ".m4a";
    }
    
    /**
     * Same as recordingPath but for the following page: with current page 4 this is
     * ".../<name>/5.m4a".
     */
    private String nextRecordingPath(String name) {
    	return bookDirectory() + "/" + name + "/" + (book.getCurrentPage() + 1) + ".m4a";
    }
    
    /**
     * The contains check keeps a page that is recorded again from appearing twice in the list.
     */
    private void saveRecording() {
    	// add to record entry and write manifest
        if (!TextUtils.isEmpty(currentFile) && !currentRecord.audioFiles.contains(currentFile)) {
            currentRecord.audioFiles.add(currentFile);
        }
        // Orders by the number before the first dot, so "9.m4a" comes before "10.m4a", where plain
        // string order would put "10" first.
        Collections.sort(currentRecord.audioFiles, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				a = a.substring(0, a.indexOf("."));
				b = b.substring(0, b.indexOf("."));
				
				return Integer.parseInt(a) - Integer.parseInt(b);
			}
		});
        
        AudioRecordCatalog.writeJson(recordingList, manifestPath());
    }
    
    public RecordingEntry getRecord() {
        return currentRecord;
    }
    
    // first page number (1..page count) that has no recording yet, or -1
    public int nextRecordingNumber() {
        if (currentRecord == null) {
            return -1;
        }
        
        // With 5 pages and ids {1, 2, 4}, the scan returns 3; if every page from 1 to the page
        // count is present, it returns -1.
        int[] indices = AudioRecordCatalog.audioFileIds(currentRecord);
        
        for (int i = 1; i <= book.getPageCount(); i++) {
            boolean found = false;
            for (int j = 0; j < indices.length; j++) {
                if (indices[j] == i) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * True when any entry in the catalog has at least one file, not only the current profile's
     * entry.
     */
    public boolean hasRecordings() {
    	ArrayList<RecordingEntry> recordings = recordingList.getEntries();
    	
        if (recordings.size() == 0) {
            return false;
        }
        else {
        	for (RecordingEntry recordingEntry : recordings) {
				if (recordingEntry.audioFiles.size() > 0) {
					return true;
				}
			}
        }
        
        return false;
    }
    
    public boolean isPlaying() {
    	return playing;
    }
    
    public boolean isRecording() {
    	return recording;
    }
    
    public void pausePlayback() {
        if (player != null) {
        	player.pause();
        	playing = false;
        }
    }
    
    public void resumePlayback() {
        if (player != null) {
        	player.start();
        	playing = true;
        }
    }
    
    /**
     * With next unrecorded page 3 while the reader is on page 5, this returns true; -1 (all pages
     * recorded) gives false.
     */
    public boolean hasNumberGap() {
    	//true if returned record not current page
    	int nextRecording = nextRecordingNumber();
    	
    	if (nextRecording < 1) {
    		return false;
    	}
    	
    	return (nextRecording != book.getCurrentPage());
    }
    
    /**
     * Any previous player is released first, and the path is built from the given entry's profile
     * id, either for the current page or for the following page. prepare() is blocking. On failure
     * the new player is released and the flags are reset.
     */
    public void play(RecordingEntry entry, boolean usesNextRecordingNumber, final MediaPlayer.OnCompletionListener listener) {
    	stopPlayback();
    	player = new MediaPlayer();
    	try {
	    	player.setDataSource(usesNextRecordingNumber ? nextRecordingPath(entry.profileId) : recordingPath(entry.profileId));
			player.prepare();
	    	if (listener != null) {
	    		player.setOnCompletionListener(listener);
	    	}
	    	player.start();
	    	playing = true;
    	}
		catch (Exception e) {
			Log.e("RecordController", "prepare() failed");
			player.release();
			player = null;
			playing = false;
		}
	}
    
    public boolean startRecording() {
    	ensureDirectory();
    	
    	// Calls keep the order MediaRecorder requires: audio source, then output format, then
    	// output file and encoder, then prepare and start.
    	recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(recordingPath(bookId));
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Set even if prepare fails; it is saved only through stopRecording, which needs the
        // recording flag that is set only after start succeeds.
        currentFile = book.getCurrentPage() + ".m4a";
        
        try {
            recorder.prepare();
            recorder.start();
            
            recording = true;
            return true;
        }
        catch (Exception e) {
            Log.e("RecordController", "recorder failed: " + e);
            recorder.release();
            recorder = null;
        }
        
        return false;
    }
    
    /**
     * When no player exists, this only resets the reference and the playing flag.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        playing = false;
    }
    
    public void stopRecording() {
    	// Runs only while a recording is in progress; the reference and the flag are cleared
    	// whether or not stop succeeded.
    	if (recorder != null && recording) {
            boolean stopped = false;
            try {
                recorder.stop();
                stopped = true;
            }
            catch (Exception e) {
                Log.e("RecordController", "stopRecorder failed: " + e);
            }
            finally {
                // Release runs even if stop throws. The page is saved afterwards only if stop succeeded.
                try {
                    recorder.release();
                }
                catch (Exception e) { }
            }
            recorder = null;
            
            recording = false;

            if (stopped) {
                saveRecording();
            }
    	}
    }
}
