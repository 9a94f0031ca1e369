/*
 * Stand-in for the Android plist parser library (com.longevitysoft.android.xml.plist), which no
 * package registry serves: only the members the reader calls, written from those callers.
 */
package com.longevitysoft.android.xml.plist;

import java.io.IOException;
import java.io.InputStream;

/** Parses an XML property list from a stream and hands the result to its handler. */
public class PListXMLParser {

    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    /**
     * @throws IllegalStateException when no handler is set or the document is not a plist
     * @throws IOException when the stream can't be read
     */
    public void parse(InputStream in) throws IllegalStateException, IOException {
        if (handler == null) {
            throw new IllegalStateException("no handler set");
        }
        handler.read(in);
    }
}
