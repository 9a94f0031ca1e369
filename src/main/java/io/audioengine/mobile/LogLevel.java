package io.audioengine.mobile;

/**
 * How much the engine's log tree prints: each level admits its own priority and the more severe
 * ones (FindawayDebugTree); VERBOSE admits all, NONE nothing.
 */
public enum LogLevel {
  VERBOSE,
  DEBUG,
  INFO,
  WARNING,
  ERROR,
  NONE
}
