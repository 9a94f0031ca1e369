package com.telsator.apis.downloads;

import java.io.File;

/** One file to download: the directory and name it is saved under, its URL and its relative path. */
public class DownloadInformation {

    private final String directory;
    private final String fileName;
    private final String url;
    private final String relativePath;

    public DownloadInformation(final String directory, final String fileName, final String url, final String relativePath) {
        this.directory = directory;
        this.fileName = fileName;
        this.url = url;
        this.relativePath = relativePath;
    }

    public String getRelativePath() {
        return relativePath;
    }

    /** Where the downloaded file is saved: the directory, then the file name. */
    public String getFullPath() {
        return directory + File.separator + fileName;
    }

    @Override
    public String toString() {
        return url + " -> " + getFullPath();
    }
}
