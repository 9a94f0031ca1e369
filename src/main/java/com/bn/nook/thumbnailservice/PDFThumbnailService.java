/*
 * Generates PNG page thumbnails for a PDF in batches of five pages, with each batch run as a
 * separate work item that this service enqueues to itself. A launch intent resets state, stores
 * the book URI and password, and opens the document through prepareBook. prepareBook then enqueues
 * the first generate intent. Each generate intent renders pages [sPageIndex, sBatchEndPage), moves
 * the window forward five pages and enqueues the next batch, until the index reaches sPageCount
 * and resetState closes the document. Progress is kept in static fields shared across work items.
 * The done broadcast goes out when the engine reports progress 100, when the final batch already
 * exists on disk, or when generation fails.
 */
package com.bn.nook.thumbnailservice;

import nook.data.AppContext;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceWrapper;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.BookDirectories;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.ReaderUtils;
import com.draverel.util.ThumbnailInterface;

import java.io.File;
import java.util.Vector;

import reader.theme.DebugFlags;

public class PDFThumbnailService extends JobIntentServiceWrapper implements ThumbnailInterface {
	private static final String LOG_TAG = "PDFThumbnailService";
		
	/**
	 * These fields live for the process, not for one work item, so the batch window survives
	 * between enqueued intents; sPageIndex is the first page of the current batch and
	 * sBatchEndPage its exclusive end.
	 */
	private static int sPageCount;
	private static int sPageIndex;
	private static int sBatchEndPage;
	private static boolean sServiceRunning;
	private static String sBookUri;
	private static String _bookPassword;
	/**
	 * Tells resetState whether the engine holds an open document that must be closed and unloaded
	 * before the state is cleared.
	 */
	private static boolean sDocumentOpen;
	private static String sFilename;
	private static String sDirname;
	private static String sBaseDirname;
	
	private void broadcastDone() {
		Intent doneIntent = new Intent("thumbnailservice_done");
		doneIntent.putExtra("book_uri", sBookUri);
		IntentUtils.sendBroadcast(PDFThumbnailService.this, doneIntent);
	}
	
	/**
	 * Runs on launch, on cancel, on failure and after the last batch. It also sets sBaseDirname
	 * and creates that directory, which prepareBook needs before it builds sDirname.
	 */
	private void resetState() {
		if (sDocumentOpen) {
			sDocumentOpen = false;
			NookApplication.getReaderEngine().closeDocument();
			NookApplication.getReaderEngine().unloadDocument();
		}
		sServiceRunning = false;
		sPageCount = 0;
		sPageIndex = 0;
		sBatchEndPage = 0;
		sBookUri = null;
		sFilename = null;
		sDirname = null;
		_bookPassword = null;
		
		sBaseDirname = BookDirectories.getBaseDirectory(getApplicationContext());
		File dir = new File(sBaseDirname);
		if (!dir.exists())
			dir.mkdirs();
	}
	
	/**
	 * Return true if all of the requested thumbnails are present.
	 */	
	private boolean allThumbnailsExist(String filename, String dirname, int beginPage, int endPage) {
		// The end page is exclusive: begin 0 and end 5 check name_0.png through name_4.png. An
		// empty range returns true.
		for (int i = beginPage; i < endPage; i++) {
			String fileName = dirname + filename + "_" + i + ".png";
			if (!new File(fileName).exists()) {
				return false;
			}
		}
		return true;
	}
	
	private int generateThumbnails(String bookUri, String filename, String dirname,
			int beginPage, int endPage) {
		// beginPage equal to endPage passes this check, and the empty range then counts as already
		// existing.
		if (bookUri == null || filename == null || dirname == null || beginPage > endPage) {
			Log.d(LOG_TAG, "generateThumbnails: Invalid data - returning");
			return 0;
		}
		
		// If all the files exist, don't bother generating them.
		if (allThumbnailsExist(filename, dirname, beginPage, endPage)) {
			Log.d(LOG_TAG, "generateThumbnails: FILES EXIST - returning");
			// Only the final batch broadcasts here; batches that are actually rendered rely on the
			// engine calling onProgress(100).
			if (endPage == sPageCount) // We're done, so broadcast the result
				broadcastDone();
			return 0;
		}
		
		File dir = new File(dirname);
		if (!dir.exists())
			dir.mkdir();
		
		// onHandleWork treats a negative status as failure and aborts the sequence. A zero return
		// also covers the skipped cases above.
		int status = BookDirectories.generateThumbnails(bookUri, filename, dirname,
				beginPage, endPage);
		Log.d(LOG_TAG, "generateThumbnails: status = " + status);
		return status;
	}
	
	private void prepareBook(String uri, String ean) {
		
		if (uri == null) {
			Log.i(LOG_TAG, "manageMediaFiles: null uri, return");
			return;
		}
		
		// Each book gets its own folder under the base directory, and any old media files for that
		// name are cleared before rendering.
		sFilename = BookDirectories.getFileName(uri);
		sDirname = sBaseDirname + sFilename + "/";
		sPageCount = 0;
		sPageIndex = 0;
		sBatchEndPage = 0;
		
		// clear out any old files we find in there
		BookDirectories.clearMediaFiles(getApplicationContext(), sFilename);

		Log.d(LOG_TAG, "manageMediaFiles: sFilename = " + sFilename + ", sDirname = "
				+ sDirname);
				
		if (openPdf(uri)) {
			sDocumentOpen = true;
			// sPageCount takes the engine's getCurrentPage() value right after the open. The first
			// batch end is capped at it, so a value of 3 gives a batch of [0, 3).
			sPageCount = NookApplication.getReaderEngine().getCurrentPage();
			sBatchEndPage = sPageIndex + 5;
			if (sBatchEndPage > sPageCount)
				sBatchEndPage = sPageCount;
			// Start generating thumbnails...
			scheduleNextBatch(uri);
		} else {
			Log.d(LOG_TAG, "manageMediaFiles: Open PDF failed!");
		}
	}

	private boolean openPdf(String uriToStream) {
		int status = NookApplication.getReaderEngine().openDocument(uriToStream);
		// For status -666, each stored hash from the recent-files list is injected in turn, and
		// the open is retried after every successful injection until one succeeds.
		if (status == -666) {
			// inject previous stored hash code
			Vector<String> recentBookPaths = ReaderUtils.getRecentFiles(this);
			for (String path : recentBookPaths) {
				if (!TextUtils.isEmpty(path) && NookApplication.getReaderEngine().setHash(path) == 0) {
					// inject ok, then try open book again
					status = NookApplication.getReaderEngine().openDocument(uriToStream);
					if (0 == status) 
						break;
				}
			}
		}
		// The password retry happens only if the open still failed and a non-empty password came
		// with the launch intent.
		if (status != 0 && !TextUtils.isEmpty(_bookPassword)
				&& NookApplication.getReaderEngine().setPassword(null, _bookPassword) == 0) {
			status = NookApplication.getReaderEngine().openDocument(uriToStream);
		}
		Log.d(LOG_TAG, "openPDF: uri = " + uriToStream + ", status = " + status);
		return (status == 0);
	}

	private void scheduleNextBatch(String uri) {
		// Ending the sequence here also closes the document through resetState.
		if (sPageIndex >= sPageCount) {
			resetState();
			return;
		}

			Intent serviceIntent = new Intent();
			serviceIntent.setAction("com.bn.nook.intent.action.generate_thumbnails");
			serviceIntent.putExtra("book_uri", uri);
			// Every batch is enqueued with the same job ID and component, so the batches all go to
			// this service's queue.
			JobIntentService.enqueueWork(getApplicationContext(),
					new ComponentName(getPackageName(), "com.bn.nook.thumbnailservice.PDFThumbnailService"),
					70000,
					serviceIntent);
	}
	
	@Override
	public void onProgress(int progress) {
		if (progress == 100) // We're done, so broadcast the result
			broadcastDone();
	}	

	@Override
	public void onCreate() {
		super.onCreate();
		if (!(getApplication() instanceof AppContext.ContextHolder)) 
			throw new IllegalArgumentException("Application should implement NookCoreContext.Getter");
		// The returned flag shows whether the reader was already initialized. Only on first
		// initialization does this set the force-color flag and inject a stored hash.
		boolean wasInitialized = ReaderApplication.testAndSetInitialized();
		if (DebugFlags.enabled) {
			Log.d(LOG_TAG, "onCreate: initialized? " + wasInitialized);
		}
		if (!wasInitialized) {
			NookApplication.getReaderEngine().setForceColorOff(ReaderUtils.isForceColorOff());
		}
		NookApplication.getReaderEngine().initialize();
		NookApplication.getReaderEngine().setThumbnailListener(this);
		//inject previous stored hashs
		Vector<String> recentBookPaths = ReaderUtils.getRecentFiles(this);
		if (!wasInitialized) {
			for (String path : recentBookPaths) {
				if (!TextUtils.isEmpty(path)) {
					int status = NookApplication.getReaderEngine().setHash(path);
					if (0 != status) {
						Log.w(LOG_TAG, "onCreate: setHash() return error: " + status);
					} else {
						// Stops after the first hash that injects successfully; failed paths are
						// logged and skipped.
						return;//only inject the first hashcode
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy");
		// The reader engine is shut down every time the service is destroyed.
		NookApplication.getReaderEngine().shutdown();
	}

	@Override
	protected void onHandleWork(Intent intent) {
		CrashTracker.leaveBreadcrumb("PDFThumbnailService onHandleWork");
		if (intent.getAction() == null)
			return;
		final String action = intent.getAction();
		if (action.equals("com.bn.nook.intent.action.launch.thumbnailservice")) {
			String ean = intent.getStringExtra("com.bn.intent.extra.book.ean");
			// We may be here with a new url. If so, reset state and proceed
			resetState();
			sBookUri = intent.getStringExtra("book_uri");
			_bookPassword = intent.getStringExtra("book_password");
			Log.d(LOG_TAG, "onHandleIntent: LAUNCHING THUMBNAIL SERVICE: " + sBookUri);
			Log.d(LOG_TAG, "onHandleIntent: EAN = " + ean);
			Log.d(LOG_TAG, "onHandleIntent: Parent Thread Priority = " + Thread.currentThread().getPriority());
			if (sBookUri != null && sBookUri.length() > 0) {
				// Lower the thread's priority
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				Log.d(LOG_TAG, "onHandleIntent Current Thread Priority = " + Thread.currentThread().getPriority() + " " + Thread.currentThread().getName());
				prepareBook(sBookUri, ean);
			}
		} else if (action.equals("com.bn.nook.intent.action.generate_thumbnails") ) {
			Log.d(LOG_TAG, "onHandleIntent: GENERATE THUMBNAILS");
			int retval = generateThumbnails(sBookUri, sFilename, sDirname,
					sPageIndex, sBatchEndPage);
			if (retval < 0) {
				// Thumbnail generation failed. Bail out, so we don't get stuck in a loop here...
				Log.d(LOG_TAG, "Error getting thumbnails. Aborting");
				broadcastDone();
				resetState();
				return;
			}
			// Example with sPageCount 12: the batches are [0,5), [5,10) and [10,12). The index
			// then becomes 15, which is at least 12, so scheduleNextBatch resets.
			sPageIndex += 5;
			sBatchEndPage = sPageIndex + 5;
			if (sBatchEndPage > sPageCount)
				sBatchEndPage = sPageCount;
			scheduleNextBatch(sBookUri);
		}else if(action.equals("com.bn.nook.intent.action.cancel.thumbnailservice")){			
			Log.d(LOG_TAG, "onHandleIntent: CANCELING THUMBNAIL SERVICE");			
			resetState();
		}
	}
}
