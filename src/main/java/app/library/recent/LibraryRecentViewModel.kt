/*
 * Keeps a LiveData of recent-shelf product lists and reloads it only when the data is marked stale
 * and the screen is marked active. invalidate() marks the data stale and setActive(true) lets a
 * pending reload run. Each reload cancels the previous ProductListLoadTask and hands a new one the
 * repository, the LiveData and an item count read from an integer resource. onCleared() cancels
 * any task still outstanding.
 */
package app.library.recent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.resources4.IntegerRes
import app.shelf.ActiveShelfItemManager
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel

class LibraryRecentViewModel: ViewModel() {
    private val tag = "LibraryRecentViewModel"
    private val repository = ActiveShelfItemManager.getInstance(NookApplication.getContext())
    private val mutableProducts = MutableLiveData<ArrayList<ArrayList<ProductModel>>>()
    private var loadTask: ProductListLoadTask? = null
    private var needUpdate = true
    private var active = false

    val products: LiveData<ArrayList<ArrayList<ProductModel>>> = mutableProducts

    private fun refreshIfNeeded() {
        Log.d(tag, "needUpdate = $needUpdate")
        Log.d(tag, "active = $active")
        // Both flags must hold, so an invalidate() while inactive leaves needUpdate true and the
        // load runs at the next setActive(true).
        if (needUpdate && active) {
            startLoad()
            needUpdate = false
        }
    }

    @Synchronized
    private fun startLoad() {
        // The earlier task is cancelled before it is replaced, so at most one task is tracked at a
        // time.
        loadTask?.cancel(true)
        loadTask = ProductListLoadTask(
            repository,
            mutableProducts,
            NookApplication.getContext().resources.run {
                getInteger(IntegerRes.library_recent_item_count)
            },
        ).apply {
            execute()
        }
    }

    fun invalidate() {
        needUpdate = true
        refreshIfNeeded()
    }

    fun setActive(value: Boolean) {
        active = value
        if (value) refreshIfNeeded()
    }

    override fun onCleared() {
        super.onCleared()
        loadTask?.cancel(true)
    }
}
