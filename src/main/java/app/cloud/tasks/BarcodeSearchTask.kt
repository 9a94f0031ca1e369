/*
 * Runs a barcode (EAN) lookup against the cloud service. createRequest turns the search keyword
 * into a BarcodeEanSearch request, and parseResponse decodes the reply and stores any returned
 * products as search results under this task's hashId. Both steps share the query object: its
 * keyword feeds the request, and the reply's item count is written back into it through
 * setAbsoluteTotal.
 */
package app.cloud.tasks

import android.content.ContentResolver
import app.cursor.SearchParams
import app.cursor.ShopProviderHelper
import app.shop.product.InStoreSessionHelper
import app.shop.product.ShopPreferences
import app.shop.product.ShopPreferences.ShopSection
import com.bn.cloud.BnCloudRequest
import com.bn.cloud.BnCloudRequest.PayloadFormat
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.productinfo.v2.ProductInfo.BarcodeEanSearchRequestV1
import com.bn.gpb.productinfo.v2.ProductInfo.BarcodeEanSearchResponseV1
import com.bn.gpb.search.GpbSearch.SortOrder
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log

abstract class BarcodeSearchTask(
    contentResolver: ContentResolver,
    bncrSvcManager: BnCloudRequestClient,
    query: SearchParams
) : AbstractSearchResultsTask(contentResolver, bncrSvcManager, query, null) {

    override fun parseResponse(response: ByteArray) {
        Log.d(TAG_BARCODE, "++binder_parseResponse")
        val res = BarcodeEanSearchResponseV1.parseFrom(response)

        Log.d(TAG_BARCODE, "AbstractBarcodeSearchTask.results items count = ${res.getItemsCount()}")
        // The total is set before the count check, so a reply with zero items still records zero.
        query.setAbsoluteTotal(res.getItemsCount())
        if (res.getItemsCount() > 0) {
            // Products are stored only when at least one came back. The expiry passed is the
            // current time plus a fixed offset, converted through InStoreSessionHelper.
            ShopProviderHelper.storeProductsIntoSearch(
                resolver, res.itemsList, hashId,
                res.itemsCount,
                InStoreSessionHelper.toExpiryTime(
                    (System.currentTimeMillis() + 86400000)
                ),
                query.keyword, SortOrder.RELEVANCE, null, -1, -1, null, true
            )
        }
        // Runs whether or not any items were found, and clears the Search section flag in shop
        // preferences.
        ShopPreferences.setPreferenceFlag(NookApplication.getMainContext(), ShopSection.Search, false)
        Log.d(TAG_BARCODE, "--binder_parseResponse")
    }

    override fun createRequest(): BnCloudRequest {
        Log.d(TAG_BARCODE, "++main_createRequest query =" + query)
        val requestBuilder = BarcodeEanSearchRequestV1.newBuilder()
        val queryStr = query.keyword
        // Every occurrence of "barcode_" is removed, so the keyword "barcode_123" is sent as EAN
        // "123". A keyword without it is sent unchanged.
        requestBuilder.setEan(queryStr.replace("barcode_", ""))
        return BnCloudRequest(
            PayloadFormat.GPB,
            "BarcodeEanSearch",
            1,
            requestBuilder.build().toByteArray(),
            20L,
            BnCloudRequest.RequestPriority.DEFAULT
        )
    }

    companion object {
        private const val TAG_BARCODE = "AbstractBarcodeSearchTask"
    }
}
