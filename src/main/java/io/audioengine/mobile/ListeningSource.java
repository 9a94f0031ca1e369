package io.audioengine.mobile;

/**
 * What ListeningTracker reads of the player when it saves and sends listening events.
 */
interface ListeningSource {
  AudioEngineInfo getAudioEngineInfo();

  String getPathToEar();

  String getScreenState();

  String getSessionId();

  Float getSpeed();

  SystemInfo getSystemInfo();

  String getUuid();
}
