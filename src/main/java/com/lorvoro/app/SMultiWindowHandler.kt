package com.lorvoro.app

import android.os.Handler
import android.os.Message
import com.bn.nook.cloud.iface.Log
import java.lang.ref.WeakReference

/** Forwards orientation change messages to the weakly held [ReaderView2] */
class SMultiWindowHandler(sInterface: WeakReference<ReaderView2>) : Handler() {
    /**
     * Handler() binds to the looper of the creating thread. The activities create it in onCreate,
     * so messages run on that thread.
     */
    private val activityRef: WeakReference<ReaderView2> = sInterface

    companion object {
        /**
         * What: A message indicating that orientation may have changed so trigger the appropriate
         *       open fun
         * Arg1: The implementation specific orientation state
         * Arg2: Unused
         * Obj:  Unused
         */
        const val ORIENTATION_CHANGED = 1
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        Log.x("SMultiWindowHandler", "handleMessage: ${msg.what}")

        when (msg.what) {
            ORIENTATION_CHANGED -> {
                // Once the referenced activity has been collected, the message is dropped with no
                // effect.
                activityRef?.get()?.let {
                    it.setPageIndex(msg.arg1)
                }
            }
            else -> {}
        }
    }

}
