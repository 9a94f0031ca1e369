/*
 * Holds the Context only through a weak reference, so it does not keep that Context reachable, and
 * both overrides do nothing.
 */
package app.profile

import android.content.Context
import java.lang.ref.WeakReference

class WeakContextTarget(context: Context) : ProfileManagerBase() {
    private val contextRef = WeakReference<Context>(context)
    override fun createProfile(type: Int, firstName: String?, lastName: String?) {}
    override fun clear() {}
}
