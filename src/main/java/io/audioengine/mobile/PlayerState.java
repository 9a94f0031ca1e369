package io.audioengine.mobile;

/**
 * State the player publishes through PlayerStateHolder.
 */
public enum PlayerState {
  IDLE,
  PREPARING,
  BUFFERING,
  PLAYING,
  PAUSED,
  STOPPED
}
