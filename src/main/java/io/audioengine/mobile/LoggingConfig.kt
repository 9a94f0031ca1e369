/*
 * Groups the application name and version with the audio engine configuration for logging.
 */
package io.audioengine.mobile

data class LoggingConfig(
        val applicationName: String,
        val applicationVersion: String,
        val audioEngineConfig: AudioEngineConfig)
