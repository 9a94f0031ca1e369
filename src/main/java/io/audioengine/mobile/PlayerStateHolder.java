/*
 * Keeps the player state in a subject seeded with IDLE; setState pushes a new value and observers
 * subscribe through observeState.
 */
package io.audioengine.mobile;

import rx.Observable;

class PlayerStateHolder {

    private final subject.BehaviorSubject<PlayerState> state =
        subject.BehaviorSubject.createWithValue(PlayerState.IDLE);

    public void setState(PlayerState newState) {
        state.call(newState);
    }

    public Observable<PlayerState> observeState() {
        return state;
    }
}
