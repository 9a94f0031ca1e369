/*
 * Holds the name, directory, size and story id of one downloadable file.
 */
package com.telsator.downloads.progressive;

import java.io.File;

/**
 * One downloadable file.
 */
public final class DownloadItem
{
	private String filename;
	private long fileSize;
	private String directory;
	/**
	 * Stays -1 until a story id is set.
	 */
	private int storyId = -1;

	public final String getPath()
	{
		// An empty directory yields the bare filename; otherwise the directory and filename are
		// joined with the platform separator.
		return (!"".equals(directory) ? directory + File.separator + filename : filename);
	}

	public final long getFileSize()
	{
		return fileSize;
	}

	public final void setStoryId(int storyId)
	{
		this.storyId = storyId;
	}

	public final void setFilename(String filename)
	{
		this.filename = filename;
	}

	public final void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public final void setDirectory(String directory)
	{
		this.directory = directory;
	}

	public final int getStoryId()
	{
		return storyId;
	}
}
