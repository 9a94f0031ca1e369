package com.telsator.reader.dmobjects.listeners;

import com.telsator.reader.dmobjects.Hotspot;

/**
 * Told by the ReaderEventDispatcher when a hotspot is activated, so other hotspots and the
 * reader can react (close themselves, hide the toolbar).
 */
public interface ActivationListener {

    void onLayoutChanged(Hotspot activated);

    /** @param sticky whether the activation closes every other hotspot, whatever its priority */
    void onLayoutChanged(Hotspot activated, boolean sticky);
}
