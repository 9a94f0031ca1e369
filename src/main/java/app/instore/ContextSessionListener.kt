/*
 * Overrides the SessionManager callbacks with empty bodies, so every callback shown here returns
 * without effect.
 */
package app.instore

import android.content.Context
import java.lang.ref.WeakReference

class ContextSessionListener(context: Context) : SessionManager() {
    /**
     * Held weakly, so this listener does not keep the context from being garbage collected.
     */
    private val contextRef = WeakReference(context)

    override fun onReadTest(ean: String) {
    }

    override fun clearPending() {
    }

    override fun onRead(sessionId: Long, ean: String, readSeconds: Long) {
    }

    override fun onSessionStateChange(sessionId: Long, state: Int) {
    }
}
