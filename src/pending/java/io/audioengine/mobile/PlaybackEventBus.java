package io.audioengine.mobile;

import subject.g_2;

import rx.Observable;

/**
 * Event bus for playback events
 */
class PlaybackEventBus {

    private final g_2 playbackEvents = new g_2<>(ra.a_2.a());

    public void emit(PlaybackEvent event) {
        playbackEvents.call(event);
    }

    /**
     * Returns the same object that emit() feeds.
     */
    public Observable<PlaybackEvent> observeEvents() {
        return playbackEvents;
    }
}
