package io.audioengine.mobile

import mh.KoinApplication

object AEKoinContext {

  /**
   * Assigned by the AudioEngine constructor. Reading it before then throws.
   */
  lateinit var koinApp: KoinApplication

}
