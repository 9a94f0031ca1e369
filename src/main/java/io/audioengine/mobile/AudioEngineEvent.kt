package io.audioengine.mobile

/**
 * Represents a failure event in the [AudioEngine].
 */
open class AudioEngineEvent(
  open val id: String? = null,
  private val error: Boolean? = false,
  open val code: Int? = null,
  private val errorMessage: String? = null
) : Exception() {

  /**
   * Returns the error state of the event.
   *
   * @return error state;
   */
  open val isError: Boolean?
    get() = error

  /**
   * Returns the message associated with the exception.
   *
   * @return message;
   */
  override val message: String?
    get() = errorMessage

  /**
   * Network, HTTP and authorization codes sit in the 3105x range, and lookup failures in the 3101x
   * range. Deprecated codes still hold their numbers.
   */
  companion object {
    /**
     * Network error code
     */
    const val NETWORK_ERROR = 31050

    /**
     * HTTP error code
     */
    const val HTTP_ERROR = 31051

    /**
     * Unauthorized error code
     */
    const val UNAUTHORIZED = 31052

    /**
     * Forbidden error code
     */
    const val FORBIDDEN = 31053

    /**
     * Content not part of accounts content error code
     */
    @Deprecated("No longer used")
    const val CONTENT_NOT_PART_OF_ACCOUNT = 31054

    /**
     * Chapter download restricted to WiFi error code
     */
    const val RESTRICTED_TO_WIFI = 31055

    /**
     * Required argument missing/invalid error code.
     */
    @Deprecated("No longer used")
    const val ILLEGAL_ARGUMENT = 31001

    /**
     * Call to service before initializing [AudioEngine] error code.
     */
    @Deprecated("No longer used")
    const val NOT_INITIALIZED = 31000

    /**
     * Content not found error code
     */
    @Deprecated("No longer used")
    const val CONTENT_NOT_FOUND = 31010

    /**
     * Chapter not found error code
     */
    const val CHAPTER_NOT_FOUND = 31011

    /**
     * Audio not found error code
     */
    const val AUDIO_NOT_FOUND = 31012

    /**
     * Error retrieving playlist error code
     */
    @Deprecated("No longer used")
    const val ERROR_RETRIEVING_PLAYLIST = 31013

    /**
     * Audio key/date unavailable error code
     */
    @Deprecated("No longer used")
    const val AUDIO_KEY_ERROR = 31030
  }
}
