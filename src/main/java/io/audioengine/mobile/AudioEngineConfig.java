package io.audioengine.mobile;

import android.content.Context;

/**
 * What the engine's modules read of its setup: service address, version, log level, session and
 * context. AudioEngine implements it.
 */
public interface AudioEngineConfig {
  String endPoint();

  String version();

  LogLevel logLevel();

  String sessionId();

  Context context();
}
