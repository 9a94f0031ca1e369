/*
 * Forwards every message this Handler receives on its looper thread to the HandlerCallback passed
 * at construction.
 */
package app.async

import android.os.Handler
import android.os.Message

class CallbackHandler(private val mCallback:HandlerCallback):Handler(){
    override fun handleMessage(msg: Message) {
        mCallback.handleMessage(msg)
    }
    interface HandlerCallback{
        fun handleMessage(msg:Message)
    }
}
