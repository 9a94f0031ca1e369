package request

import java.util.UUID
import target.ViewTarget
import util.requestManager

/** Cancels the current request for [target] while it is still the one with [requestId]. */
class RequestGuard internal constructor(
    private val requestId: UUID,
    private val target: ViewTarget<*>
) : Cancellable {
    override fun isStale(): Boolean {
        // The guard goes stale once the view's request manager holds any other request id.
        return requestId != requestManager(target.view).currentRequestId()
    }

    override fun cancel() {
        // A stale guard does nothing, so it never clears a newer request on the same view.
        if (isStale()) return
        requestManager(target.view).clear()
    }
}
