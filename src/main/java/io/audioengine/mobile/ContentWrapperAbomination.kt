/*
 * Holds a single Content that arrives in JSON under the "audiobook" key. The annotation requests a
 * generated adapter, and content() returns the same property.
 */
package io.audioengine.mobile

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

@JsonClass(generateAdapter = true) data class ContentWrapperAbomination(
  @Json(name = "audiobook") val content: Content) {

  @Deprecated(
      message = "With the move to Kotlin you should use the generated accessor method.",
      replaceWith = ReplaceWith(expression = "content", imports = []),
      level = DeprecationLevel.WARNING)
  fun content(): Content = content
}
