package com.telsator.reader.dmobjects.listeners;

import com.telsator.reader.dmobjects.Video;
import com.telsator.reader.media.PlaybackController;

/** Told by the ReaderEventDispatcher when a video gets its player and when the content resets. */
public interface ContentListener {

    void onContentUpdated(Video media, PlaybackController controller);

    void onContentReset();
}
