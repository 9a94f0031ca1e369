package com.bn.nook.reader.activities;

/** What the reader screen is doing; it starts in pure reading. */
public enum ReaderActivityMode {
    PURE_READING
}
