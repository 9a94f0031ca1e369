/*
 * Lets callers start and stop playback and register a listener that receives each new playback
 * status as an int.
 */
package app.library.model;

public interface PlaybackController {

    void play();
    void stop();
    void setPlaybackStatusListener(PlaybackStatusListener statusListener);

    public interface PlaybackStatusListener {
        void onStatusChanged(int playbackStatus);
    }


}
