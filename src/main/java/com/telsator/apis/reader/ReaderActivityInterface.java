package com.telsator.apis.reader;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;

/** What the activity that hosts a ReaderFragment must give it. */
public interface ReaderActivityInterface {

    /** The core repository made by DMExternal.createCoreRepository for this activity. */
    Object getCoreRepository();

    /** The activity's own toolbar, or null for the fragment to make its own. */
    Object getToolBarInterface();

    /** The progressive download of the issue, or null when the issue is on the device. */
    ProgressiveIssueDownloadInterface getProgressiveIssueDownload(String issueId);
}
