package com.telsator.apis.downloads;

/** How soon the files of an article are downloaded: the article being read goes first. */
public enum IssueFileDownloadPriority {
    HIGH, NORMAL, LOW
}
