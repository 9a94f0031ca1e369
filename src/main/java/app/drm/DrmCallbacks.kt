/*
 * Keeps one nullable, settable DrmCallbacks in the Holder singleton, also reachable as HOLDER.
 */
package app.drm

interface DrmCallbacks {

    companion object {
        val HOLDER = Holder
    }

    object Holder {

        var instance: DrmCallbacks? = null
    }

}
