package com.telsator.reader.dmobjects.listeners;

import com.telsator.reader.dmobjects.DMObject;

/** Told by the ReaderEventDispatcher when a page object is loaded or released. */
public interface ObjectListener {

    void onObjectLoaded(DMObject loaded);

    void onObjectReleased(DMObject released);
}
