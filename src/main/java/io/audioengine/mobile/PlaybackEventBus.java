/*
 * Routes playback events through one subject: emit hands each event to its call method, and
 * observeEvents returns that same subject for subscribers.
 */
package io.audioengine.mobile;

import subject.BehaviorSubject;
import subject.SerializedSubject;

import rx.Observable;

/**
 * Event bus for playback events
 */
class PlaybackEventBus {

    private final SerializedSubject<PlaybackEvent, PlaybackEvent> playbackEvents =
        new SerializedSubject<>(BehaviorSubject.<PlaybackEvent>createEmpty());

    public void emit(PlaybackEvent event) {
        playbackEvents.call(event);
    }

    public Observable<PlaybackEvent> observeEvents() {
        return playbackEvents;
    }
}
