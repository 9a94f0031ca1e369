package reader.media;

import android.app.Dialog;
import android.content.Context;

/**
 * The controls of a media overlay: play/pause and full screen.
 */
public interface MediaController2 {

    void processPlayPauseClick();

    void processFullscreenClick();

    Context getContext();

    boolean isPlaying();

    /** Told when play is asked for with no way to hear it. */
    Dialog getNoAudioDialog();
}
