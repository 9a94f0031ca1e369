/*
 * Holds the library screen's state as observable LiveData fields: a nullable search query, a
 * selected and a highlighted product, and both an applied and a pending filter and sort order,
 * each pair starting at ALL and MOST_RECENT.
 */
package app.highlights

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bn.nook.model.product.ProductModel
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.SortOrder

class LibraryViewModel2 : ViewModel() {

    val searchQuery = MutableLiveData<String?>(null)
    val selectedProduct = MutableLiveData<ProductModel?>(null)
    val highlightedProduct = MutableLiveData<ProductModel?>(null)

    // Filter state
    val filter = MutableLiveData(LibrarySection.ALL)
    val sortOrder = MutableLiveData(SortOrder.MOST_RECENT)

    // Pending filter state
    private val pendingFilter = MutableLiveData(LibrarySection.ALL)
    val pendingSortOrder = MutableLiveData(SortOrder.MOST_RECENT)
}
