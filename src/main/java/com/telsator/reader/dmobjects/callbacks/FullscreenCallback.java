package com.telsator.reader.dmobjects.callbacks;

import com.telsator.reader.dmobjects.DMObject;

/** Told by the ReaderEventDispatcher when a page object opens or closes its full-screen view. */
public interface FullscreenCallback {

    void onFullscreenOpened(DMObject object);

    void onFullscreenClosed(DMObject object);
}
