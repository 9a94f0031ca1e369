package app.product.cursor

import android.content.Context
import android.os.AsyncTask
import app.async.Promise
import com.bn.cloud.BnCloudRequestClient
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.bn.nook.model.product.ProductUtils
import java.lang.ref.WeakReference

class PurchasableProductTask(
    context: Context?,
    private val ean: String,
    private val cloudHandler: BnCloudRequestClient,
    private val promise: Promise<ProductResult>
) : AsyncTask<Void, Void, PurchasableProductTask.ProductResult>() {
    /**
     * Held weakly so a pending task does not keep the Context alive. Once it is collected,
     * doInBackground returns null.
     */
    private val contextRef = WeakReference(context)

    override fun doInBackground(vararg voids: Void?): ProductResult? {
        Log.d("GetPurchasableProductTask", "doInBackground()")
        val ctx = contextRef.get() ?: return null
        val model = ProductUtils.getStoreProductWithObserver(ctx, this.ean, this.cloudHandler, null)
        // Returns null if the lookup yields no model, so the promise completes with null.
        return model?.let { ProductResult(it) }
    }
    
    override fun onPostExecute(result: ProductResult?) {
        // Runs on the main thread. A null result means the Context was gone or no model was
        // found, and the promise completes with null.
        if (result == null) {
            this.promise.postValue(null)
        } else {
            this.promise.postChained(result)
        }
    }
    
    class ProductResult(val product: ProductModel)

    companion object Factory {
        fun startTask(context: Context?, ean: String, cloudRequestHandler: BnCloudRequestClient): Promise<ProductResult> {
            val promise = Promise<ProductResult>()
            val task = PurchasableProductTask(context, ean, cloudRequestHandler, promise)
            task.execute()
            return promise
        }
    }
}
