package com.telsator.reader.gui;

/** Told by the ReaderView when a text selection's action mode starts and ends. */
public interface ActionModeListener {

    void onPrepareActionMode();

    void onActionModeFinishing();
}
