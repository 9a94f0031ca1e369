package io.audioengine.mobile

import mh.Koin
import mh.KoinComponent

abstract class AEKoinComponent : KoinComponent {

  /**
   * Resolves through AEKoinContext, so koinApp must already be assigned.
   */
  override fun getKoin(): Koin {
    return AEKoinContext.koinApp.b()
  }

}
