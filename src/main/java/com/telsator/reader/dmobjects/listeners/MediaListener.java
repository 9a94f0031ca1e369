package com.telsator.reader.dmobjects.listeners;

import com.telsator.reader.dmobjects.AudioObject;
import com.telsator.reader.media.PlaybackController;

/** Told by the ReaderEventDispatcher when an audio object gets its player and when media is released. */
public interface MediaListener {

    void onMediaUpdated(AudioObject media, PlaybackController controller);

    void onMediaReleased();
}
