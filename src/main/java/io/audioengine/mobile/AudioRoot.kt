/*
 * Holds a content id with its current location and an optional new location.
 */
package io.audioengine.mobile

data class AudioRoot(
  val contentId: String,
  val currentLocation: String,
  val newLocation: String?
)
