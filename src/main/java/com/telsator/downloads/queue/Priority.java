package com.telsator.downloads.queue;

/** Priority of the download. Pending downloads with a higher priority are started first. */
public enum Priority {

    /** Low priority download. */
    LOW,

    /** Normal priority download. */
    NORMAL,

    /** High priority download. */
    HIGH
}
