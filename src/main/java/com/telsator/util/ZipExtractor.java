package com.telsator.util;

import android.os.AsyncTask;
import android.os.Build;

import com.telsator.reader.FlipViewer;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility to unzip a zip file to a given directory.<br/>
 * Will report status towards the listener.
 */
public final class ZipExtractor
{
	/**
	 * File separator definition.
	 */
	static final String separator = File.separator;

	/**
	 * Zip file path
	 */
	String zipPath;

	/**
	 * Destination directory path
	 */
	String destination;

	/**
	 * Total extracting byte size
	 */
	long totalSize = 0;

	/**
	 * Extracted byte size so far
	 */
	long extractedSize = 0;

	/**
	 * When true means extraction is canceled
	 */
	boolean cancelled;

	/**
	 * Extractor event listener.
	 */
	UnzipListener listener;

	/**
	 * Only sets a flag. The task checks it before each entry, so the file being written is
	 * finished first.
	 */
	public final void cancel()
	{
		this.cancelled = true;
	}

	/**
	 * Sums the entry sizes as the progress total, resets the counters, then extracts on a
	 * background task. The listener is called back once with the result.
	 */
	public final void start(final String zipFile, final String destinationPath, final UnzipListener listener)
	{
		// set unzip
		this.zipPath = zipFile;
		this.destination = destinationPath;
		this.listener = listener;
		totalSize = 0;

		ZipFile sizeZip = null;
		try
		{
			sizeZip = new ZipFile(this.zipPath);
			Enumeration<? extends ZipEntry> unzipped = sizeZip.entries();

			while (unzipped.hasMoreElements())
			{
				ZipEntry ze = unzipped.nextElement();
				// getSize returns -1 for an unknown size, which lowers the total.
				totalSize += ze.getSize();
			}

			FlipViewer.logDebug("Unzip", "Zip size: " + totalSize);
		}
		catch (IOException e1)
		{
			// A read failure is only logged; the task still runs and reports its own result.
			FlipViewer.logDebug("Unzip", "Error reading zip file: " + e1);
		}
		finally
		{
			if (sizeZip != null)
			{
				try
				{
					sizeZip.close();
				}
				catch (IOException e2)
				{
					FlipViewer.logDebug("Unzip", "Error closing zip file: " + e2);
				}
			}
		}

		//reinitialize:
		extractedSize = 0;
		// This also clears a cancel from an earlier run, so a cancel called before this line is
		// lost.
		cancelled = false;

		// start extracting (to async task)
		AsyncTask<Void, Long, ExtractResult> extractTask = new UnzipTask(this);

		// From HONEYCOMB plain execute runs tasks one at a time; the thread pool lets this run
		// beside other AsyncTasks.
		if (SdkVersion.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB)
		{
			extractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			extractTask.execute();
		}
	}
}
