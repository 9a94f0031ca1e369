package com.lorvoro.lib.library.stack

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.library.LibraryViewModel2
import app.library.ShelfSnapshot
import com.bn.nook.model.product.ProductModel
import com.lorvoro.lib.library.LibraryProductRepository
import com.lorvoro.lib.library.LibraryProductRepository.QueryProductsParams
import com.lorvoro.lib.library.LibraryProductRepository.ShelfItemPosition
import com.lorvoro.lib.library.LibraryProductRepository.UpdateShelfItemPositionParams
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.LibraryViewType
import com.lorvoro.lib.library.SortOrder as LibrarySortType
import com.peldavex.entity.ProductDTOKey

/**
 * Sub-module for the stack that is open over a library tab: a shelf, a series, a periodical or an
 * author group, and the stack opened inside a shelf. Stacks are kept in the order they were opened;
 * the items of the top one are queried with the filters and parent media type of the tab below.
 */
class LibraryStackViewModel(
  showDownloadedItemsOnly: LiveData<Boolean?>,
  showAnnotatedItemsOnly: LiveData<Boolean?>,
  showUnreadItemsOnly: LiveData<Boolean?>,
  showSamples: LiveData<Boolean?>,
  showUnsupported: LiveData<Boolean?>,
  showItemsInShelves: LiveData<Boolean?>,
  showOnlySideloaded: LiveData<Boolean?>,
  stackProductListener: LibraryViewModel.Listener,
) : ViewModelSubModule(
  showDownloadedItemsOnly,
  showAnnotatedItemsOnly,
  showUnreadItemsOnly,
  showSamples,
  showUnsupported,
  showItemsInShelves,
  showOnlySideloaded,
  stackProductListener,
) {
  private val stacks = ArrayList<ProductModel>()
  private val filterLiveData = MutableLiveData<LibrarySection>(LibrarySection.ALL)
  private val sortLiveData = MutableLiveData<LibrarySortType>(LibrarySortType.MOST_RECENT)
  private val viewTypeLiveData = MutableLiveData<LibraryViewType>(LibraryViewType.LIST)
  private var parentSortType: LibrarySortType = LibrarySortType.MOST_RECENT
  private var stackType = LibraryViewModel2.ViewType.STACK
  private var parentKeys: List<ProductDTOKey> = emptyList()
  private var parentProfileId = 0L

  fun getCurrentStack(): ProductModel? = stacks.lastOrNull()

  /** The stack under the top one, such as the shelf that holds the open series. */
  fun getParentProduct(): ProductModel? = if (stacks.size > 1) stacks[stacks.size - 2] else null

  fun isStack(): Boolean = stacks.isNotEmpty()

  fun isSubStack(): Boolean = stacks.size > 1

  fun isShelf(): Boolean = stacks.firstOrNull()?.isShelf == true

  fun isPeriodicalStack(): Boolean = getCurrentStack()?.stackType == 2

  fun isSeriesStack(): Boolean = getCurrentStack()?.stackType == 1

  fun isAuthorView(): Boolean = getCurrentStack()?.isAuthorGroup == true

  fun getStackType(): LibraryViewModel2.ViewType = stackType

  fun setParentParams(mediaType: LibrarySection, sortType: LibrarySortType) {
    getMediaType().value = mediaType
    parentSortType = sortType
  }

  fun pushStack(context: Context, product: ProductModel) {
    stacks.add(product)
  }

  /** Closes the top stack; true when one was open. */
  fun popStack(): Boolean {
    if (stacks.isEmpty()) return false
    stacks.removeAt(stacks.size - 1)
    cancelable?.cancel()
    pendingEvent.value = null
    return true
  }

  /** Keeps the keys of the tab below, so updateCurrentStack can tell whether the stack still stands. */
  fun addNextStackItem(context: Context, keys: List<ProductDTOKey>?, profileId: Long, mediaType: LibrarySection, sortType: LibrarySortType?) {
    parentKeys = keys ?: emptyList()
    parentProfileId = profileId
  }

  /**
   * A top-level stack that no longer stands among the keys of its tab (all its items were removed
   * or archived) is closed, with the stacks opened inside it.
   */
  fun updateCurrentStack() {
    val root = stacks.firstOrNull() ?: return
    if (parentKeys.isEmpty() || root.isShelf) return
    if (parentKeys.none { it.ean == root.ean }) {
      stacks.clear()
      pendingEvent.value = null
    }
  }

  /** Each kind of stack keeps its own sort and view type, saved under the kind's name. */
  fun loadStack(context: Context, viewType: LibraryViewModel2.ViewType) {
    stackType = viewType
    getSortType().value = preferences?.getSortType(viewType.name) ?: LibrarySortType.MOST_RECENT
    getViewType().value = preferences?.getViewType(viewType.name) ?: LibraryViewType.LIST
    reload(context)
  }

  override fun reset() {
    stacks.clear()
    super.reset()
  }

  override fun load(context: Context) {
    cancelable?.cancel()
    val root = stacks.firstOrNull() ?: return
    val dao = dao ?: return
    val mediaType = getMediaType().value ?: LibrarySection.ALL
    val queryParams = QueryProductsParams(dao, mediaType, getSortType().value, parentSortType,
      showDownloadedItemsOnly.value ?: false, showAnnotatedItemsOnly.value ?: false,
      showUnreadItemsOnly.value ?: false, showSamples.value ?: true, showUnsupported.value ?: false,
      showItemsInShelves.value ?: true, isPinnedViewType(), mediaType == LibrarySection.ARCHIVED,
      showOnlySideloaded.value ?: false, root, if (stacks.size > 1) stacks.last() else null)
    cancelable = LibraryProductRepository.queryProducts2(context, queryParams)
    cancelable?.thenFunction {
      pendingEvent.setValue(it?.let { result -> ShelfSnapshot(result, mediaType) })
    }
  }

  override fun onViewTypeChanged(context: Context) {
    pendingEvent.value?.let { pendingEvent.setValue(ShelfSnapshot(it)) }
  }

  override fun getMediaType(): MutableLiveData<LibrarySection> = filterLiveData

  override fun getSortType(): MutableLiveData<LibrarySortType> = sortLiveData

  override fun getViewType(): MutableLiveData<LibraryViewType> = viewTypeLiveData

  override fun getSource(): LibraryViewModel2.ViewType = stackType

  /** New positions of the items of the open shelf, written in the background. */
  fun updateStackPositions(positions: List<ShelfItemPosition>) {
    val dao = dao ?: return
    val shelfId = stacks.firstOrNull()?.shelfId ?: return
    LibraryProductRepository.updateShelfItemPositions(UpdateShelfItemPositionParams(dao, shelfId, positions))
  }
}
