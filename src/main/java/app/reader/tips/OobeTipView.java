package app.reader.tips;

import app.reader.listener.OobeInterface;

/** A view of the reader's first-run tips, paged, that a tips helper drives and reports on. */
public interface OobeTipView {
    /** How many tip pages were seen, counting from 1. */
    int getPageCompleted();

    int getTotalPages();

    void setOobeInterface(OobeInterface oobeInterface);

    void setTag(Object tag);
}
