package com.telsator.reader.media;

/**
 * Saved bundles store states by ordinal and restoreState and onSeekComplete look them up by index,
 * so reordering or inserting constants changes what restores.
 */
enum PlaybackState {

    /**
     * Player is initial state or was reset.
     */
    IDLE,

    /**
     * Player data source is set.
     */
    INITIALIZED,

    /**
     * Player is asynchronously preparing.
     */
    PREPARING,

    /**
     * Player is prepared for playback.
     */
    PREPARED,

    /**
     * Player is actively playing media.
     */
    STARTED,

    /**
     * Player was playing media but is now paused.
     */
    PAUSED,

    /**
     * Player was playing media but is now stopped.
     */
    STOPPED,

    /**
     * Player was playing media but is now completed.
     */
    COMPLETED,

    /**
     * Player has encountered an error.
     */
    ERROR,

    /**
     * Player was released and can therefore not be used anymore.
     */
    RELEASED
}
