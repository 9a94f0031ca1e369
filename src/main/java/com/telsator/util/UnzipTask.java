package com.telsator.util;

import android.os.AsyncTask;

import com.telsator.reader.FlipViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Raw AsyncTask: progress is cast to Long[] and the result to ExtractResult.
 */
final class UnzipTask extends AsyncTask
{
	private ZipExtractor extractor;

	UnzipTask(ZipExtractor extractor)
	{
		this.extractor = extractor;
	}

	/**
	 * Do the extraction.
	 * @return ExtractResult with result's status
	 */
	private ExtractResult extractFiles()
	{
		// Replaced on every path below: COMPLETED or CANCELED after the loop, FAILED on any
		// exception.
		ExtractResult extractResult = ExtractResult.CANCELED;
		ZipInputStream zinstream = null;
		try
		{
			FlipViewer.logDebug("Unzip", "Start unzip file: " + extractor.zipPath);

			// unzip
			zinstream = new ZipInputStream(new FileInputStream(extractor.zipPath));

			// A trailing separator lets entry names be appended directly; this changes the path
			// stored on the extractor.
			if (!extractor.destination.endsWith(ZipExtractor.separator))
			{
				extractor.destination += ZipExtractor.separator;
			}

			ZipEntry zentry = null;
			while (!extractor.cancelled)
			{
				zentry = zinstream.getNextEntry();
				// A null entry means end of stream. The check after it appends a separator so a
				// sibling such as "out2" does not count as inside "out".
				if (zentry == null)
				{
					break;
				}
				else if (!new File(extractor.destination + zentry.getName()).getCanonicalPath()
						.startsWith(new File(extractor.destination).getCanonicalPath() + ZipExtractor.separator))
				{
					// skip entries that would end up outside the destination directory
					continue;
				}
				else if (zentry.isDirectory())
				{
					// create directory
					File f = new File(extractor.destination + zentry.getName());
					// Missing parent directories are created too.
					f.mkdirs();
				}
				else
				{
					// set each file
					String outpath = extractor.destination + zentry.getName();
					File outfile = new File(outpath);
					// A file entry can arrive without its directory entry, so its parents are
					// created here.
					if (!outfile.getParentFile().exists())
					{
						outfile.getParentFile().mkdirs();
					}
					OutputStream outstream = new FileOutputStream(outpath);

					byte[] buffer = new byte[8192];
					int size = -1;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((size = zinstream.read(buffer)) > 0)
					{
						outstream.write(buffer, 0, size);
					}
					outstream.close();

					// update size
					extractor.extractedSize += outfile.length();
					// Progress counts bytes on disk, which match the uncompressed sizes summed
					// into the total.
					publishProgress(new Long[]{extractor.extractedSize, extractor.totalSize});
				}
			}

			// set result
			extractResult = extractor.cancelled ? ExtractResult.CANCELED : ExtractResult.COMPLETED;

			FlipViewer.logDebug("Unzip", "End unzip file: " + extractor.zipPath);
		}
		catch (Exception e)
		{
			// Any failure, such as an unreadable zip or a write error, gives FAILED; files already
			// written stay on disk.
			extractResult = ExtractResult.FAILED;
			e.printStackTrace();
		}
		finally
		{
			if (zinstream != null)
			{
				try
				{
					zinstream.close();
				}
				catch (IOException e)
				{
					FlipViewer.logDebug("Unzip", "Error closing zip file: " + e);
				}
			}
		}

		return extractResult;
	}

	@Override
	protected final Object doInBackground(Object[] objects)
	{
		return extractFiles();
	}

	@Override
	protected final void onProgressUpdate(Object[] progress)
	{
		// progress is not forwarded; the listener has no progress callback
		Long[] sizes = (Long[]) progress;
		UnzipListener listener = extractor.listener;
		sizes[0].longValue();
		sizes[1].longValue();
	}

	@Override
	protected final void onPostExecute(Object ext)
	{
		// Runs on the main thread and calls exactly one listener method per run.
		switch ((ExtractResult) ext)
		{
			case COMPLETED:
				extractor.listener.onCompleted();
				break;
			case CANCELED:
				extractor.listener.onCanceled();
				break;
			case FAILED:
				extractor.listener.onFailed();
				break;
		}
	}
}
