/*
 * Backs the all-items library view by holding the media filter, sort and view type as LiveData,
 * running the product query and handing the result on as a ShelfSnapshot plus a listener call.
 * initLiveData runs from init: it attaches observers first and then seeds the three values from
 * preferences or defaults, so the seeding itself fires the observers. Each filter or sort change
 * restores a scroll position saved under a key built from source, filter and sort. load always
 * queries LibrarySection.ALL and applies the filter only when picking keys, so a change to the
 * filter alone can reuse the last result without a new query.
 */
package com.lorvoro.lib.library.stack

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.async.Promise
import app.library.LibraryViewModel2
import app.library.ShelfSnapshot
import app.library.ui.LibraryUtils
import com.lorvoro.lib.library.LibraryProductRepository
import com.lorvoro.lib.library.LibraryProductRepository.ProductQueryResult
import com.lorvoro.lib.library.LibraryProductRepository.QueryProductsParams
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.SortOrder as LibrarySortType
import com.lorvoro.lib.library.LibraryViewType

class AllItemsViewModel(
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

  private val filterLiveData: MutableLiveData<LibrarySection> = MutableLiveData()
  private val sortLiveData: MutableLiveData<LibrarySortType> = MutableLiveData()
  private val viewTypeLiveData: MutableLiveData<LibraryViewType> = MutableLiveData()
  /**
   * Public so the UI can observe the scroll position that saveLastPosition writes and refreshCount
   * restores.
   */
  val positionLiveData = MutableLiveData<Int>()
  /**
   * lastResult is the last delivered result, lastRequest the params that produced it, and
   * lastFilter the filter of the latest load.
   */
  private var lastResult: ProductQueryResult? = null
  private var lastFilter: LibrarySection? = null
  private var lastRequest: QueryProductsParams? = null

  private val type = LibraryViewModel2.ViewType.ALL

  private val filterObserver = Observer<LibrarySection> {
    refreshCount() }

  private val sortObserver = Observer<LibrarySortType> {
    refreshCount() }

  init {
    this.initLiveData()
  }

  /**
   * Cancels any query in flight, then returns early if no filter or dao is set. Unset flags
   * default to false, except samples and in-shelves items, which default to true.
   */
  override fun load(context: Context) {
    cancelable?.cancel()
    val filter = filterLiveData.value ?: return
    val dao = dao ?: return
    val fetchSort = getSortType().value
    val cachedSort = getSortType().value
    val downloadedOnly = showDownloadedItemsOnly.value ?: false
    val showAnnotated = showAnnotatedItemsOnly.value ?: false
    val unreadOnly = showUnreadItemsOnly.value ?: false
    val includeSamples = showSamples.value ?: true
    val showUnsupportedVal = showUnsupported.value ?: false
    val showItems = showItemsInShelves.value ?: true
    val viewType = isPinnedViewType()
    val showSideloaded = showOnlySideloaded.value ?: false
    val queryParams = QueryProductsParams(dao, LibrarySection.ALL, fetchSort, cachedSort,
      downloadedOnly, showAnnotated, unreadOnly, includeSamples, showUnsupportedVal,
      showItems, viewType, false, showSideloaded)

    // Same query with only the filter changed: reuse the last result
    if (queryParams == lastRequest && filter != lastFilter && lastResult != null) {
      // A new Promise replays the cached result so the callback below runs as it would for a real
      // query. If the filter is unchanged too, the else branch queries again.
      cancelable = Promise<ProductQueryResult>()
      cancelable?.postChained(lastResult ?: return)
      lastFilter = filter
    } else {
      lastRequest = queryParams
      // Cleared so a stale result is not reused while the new query is pending; the callback
      // refills it.
      lastResult = null
      cancelable = LibraryProductRepository.queryProducts2(context, queryParams)
      lastFilter = filter
    }

    // A null result gives a null snapshot and profile id 0; otherwise the listener gets only the
    // keys for the current filter.
    cancelable?.thenFunction {
      lastResult = it
      pendingEvent.setValue(it?.let { queryResult -> ShelfSnapshot(queryResult, filter) })
      mediaTypes.setValue(it?.getMediaTypes())
      stackProductListener.onProductsRequested(it?.getKeysForMediaType(filter), it?.getProfileId() ?: 0, filter, it?.getSortType())
    }
  }

  override fun isCollectionView(): Boolean {
    return true
  }

  override fun getMediaType(): MutableLiveData<LibrarySection> {
    return filterLiveData
  }

  override fun getSortType(): MutableLiveData<LibrarySortType> {
    return sortLiveData
  }

  override fun getViewType(): MutableLiveData<LibraryViewType> {
    return viewTypeLiveData
  }

  override fun getSource(): LibraryViewModel2.ViewType {
    return type
  }

  /**
   * Each source, filter and sort combination gets its own saved position; an unset value shows up
   * as null in the key.
   */
  private fun buildKey(): String {
    return getSource().name + "_" + getMediaType().value + "_" +
      getSortType().value
  }

  /**
   * Observers go on before the values are set, so seeding the filter and sort already triggers
   * refreshCount.
   */
  fun initLiveData() {
    filterLiveData.observeForever(filterObserver)
    sortLiveData.observeForever(sortObserver)

    val prefs = preferences
    if (prefs != null) {
      getMediaType().setValue(prefs.getMediaType(getSource().name))
      getSortType().setValue(prefs.getSortType(getSource().name))
      getViewType().setValue(
        LibraryUtils.resolveViewType(
          prefs.getViewType(getSource().name),
          getSortType().value,
          getSource(),
        ),
      )
    } else {
      getMediaType().setValue(LibrarySection.ALL)
      getSortType().setValue(LibrarySortType.MOST_RECENT)
      getViewType().setValue(LibraryViewType.GRID)
    }
  }

  /**
   * Repeats the last snapshot and listener call without querying; does nothing before a first
   * result exists.
   */
  override fun onViewTypeChanged(context: Context) {
    pendingEvent.value?.let {
      pendingEvent.setValue(ShelfSnapshot(it))
      stackProductListener.onProductsRequested(it.keys, it.profileId, it.mediaType, it.sortType)
    }
  }

  /**
   * A null position returns false and stores nothing; otherwise it is published and persisted when
   * preferences exist.
   */
  fun saveLastPosition(lastPosition: Int?): Boolean {
    return if (lastPosition == null) {
      false
    } else {
      positionLiveData.value = lastPosition
      preferences?.setLastPosition(buildKey(), lastPosition)
      true
    }
  }

  private fun refreshCount() {
    // Falls back to 0 when nothing is stored under the current key or there are no preferences.
    val savedPosition = preferences?.getLastPosition(buildKey()) ?: 0
    positionLiveData.value = savedPosition
  }
}
