package com.telsator.reader.dmobjects.listeners;

/** Told by the ReaderEventDispatcher when the display is refreshed or moves to another position. */
public interface DisplayListener {

    void onDisplayRefreshed();

    void onDisplayChanged(int position);
}
