/*
 * Provides a cloud transport in which every operation does nothing: storing, uploading, deleting,
 * fetching and flushing leave no trace, and the context is only held weakly.
 */
package app.purchase

import android.content.Context
import java.lang.ref.WeakReference

class PurchaseListener(
    context: Context,
) : CloudTransport() {
    /**
     * Held weakly so this transport does not keep the context alive.
     */
    private val contextRef = WeakReference(context)

    override fun storeItem(ean: String?, packageStr: String?, classStr: String?) {
    }

    /**
     * The purchase details are accepted and dropped, and no upload is queued.
     */
    override fun queueUpload(
        ean: String?,
        profileIdList: LongArray?,
        rentalDays: Int,
        price: Float,
        subscriptionEan: String?,
        subscriptionType: Int,
        isCreditPurchase: Boolean
    ) {
    }
    override fun deleteItem(ean: String?) {
    }

    override fun fetchItem(ean: String?) {
    }

    override fun flush() {
    }
}
