/*
 * Backs the archived library view with the same load-and-cache scheme as the all-items view: it
 * queries every section, caches the result, and replays that result when only the media filter
 * changes. Filter, sort and view type are seeded in init from preferences or defaults. No
 * observers are attached, so nothing here restores a scroll position. Listener calls always name
 * LibrarySection.ARCHIVED as the section, while the keys passed still come from the current
 * filter.
 */
package com.lorvoro.lib.library.stack

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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

class ArchivedViewModel(
  showDownloadedItemsOnly: LiveData<Boolean?>,
  showAnnotatedItemOnly: LiveData<Boolean?>,
  showUnreadItemsOnly: LiveData<Boolean?>,
  showSamples: LiveData<Boolean?>,
  showUnsupported: LiveData<Boolean?>,
  showItemsInShelves: LiveData<Boolean?>,
  showOnlySideloaded: LiveData<Boolean?>,
  stackProductListener: LibraryViewModel.Listener,
) : ViewModelSubModule(
  showDownloadedItemsOnly,
  showAnnotatedItemOnly,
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

  private val positionLiveData: MutableLiveData<Int> = MutableLiveData()

  private var lastResult: ProductQueryResult? = null
  private var lastFilter: LibrarySection? = null
  private var lastRequest: QueryProductsParams? = null
  private val type = LibraryViewModel2.ViewType.ARCHIVED

  init {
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
   * Repeats the last snapshot and listener call without a new query, reporting the archived
   * section; nothing happens before a first result exists.
   */
  override fun onViewTypeChanged(context: Context) {
    pendingEvent.value?.let {
      pendingEvent.setValue(ShelfSnapshot(it))
      stackProductListener.onProductsRequested(it.keys, it.profileId, LibrarySection.ARCHIVED, it.sortType)
    }
  }

  /**
   * Unlike the all-items query, downloaded-only is fixed to false and the twelfth argument is
   * true. Unset flags use other defaults: unread-only is true, while samples and in-shelves items
   * are false. Any query in flight is cancelled before the early returns for a missing filter or
   * dao.
   */
  override fun load(context: Context) {
    cancelable?.cancel()
    val filter = filterLiveData.value ?: return
    val dao = dao ?: return
    val fetchSort = getSortType().value
    val cachedSort = getSortType().value
    val showAnnotated = showAnnotatedItemsOnly.value ?: false
    val unreadOnly = showUnreadItemsOnly.value ?: true
    val includeSamples = showSamples.value ?: false
    val showUnsupportedVal = showUnsupported.value ?: false
    val showItems = showItemsInShelves.value ?: false
    val viewType = isPinnedViewType()
    val showSideloaded = showOnlySideloaded.value ?: false
    val queryParams = QueryProductsParams(dao, LibrarySection.ALL, fetchSort, cachedSort, false,
      showAnnotated, unreadOnly, includeSamples, showUnsupportedVal, showItems, viewType, true,
      showSideloaded)

    // Same query with only the filter changed: reuse the last result
    if (queryParams == lastRequest && filter != lastFilter && lastResult != null) {
      // Replays the cached result through a new Promise, so the callback below needs no separate
      // path.
      cancelable = Promise()
      cancelable?.postChained(lastResult ?: return)
    } else {
      cancelable =
        LibraryProductRepository.queryProducts2(context, queryParams)
      // Remembers these params and drops the old result; the callback stores the new result when
      // the query finishes.
      lastRequest = queryParams
      lastResult = null
    }

    // Set on both paths, so a second load with the same filter and params queries again instead of
    // reusing the cache.
    lastFilter = filter

    cancelable?.thenFunction {
      lastResult = it
      pendingEvent.setValue(it?.let { queryResult -> ShelfSnapshot(queryResult, filter) })
      mediaTypes.setValue(it?.getMediaTypes())
      stackProductListener.onProductsRequested(it?.getKeysForMediaType(filter), it?.getProfileId() ?: 0, LibrarySection.ARCHIVED, it?.getSortType())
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
}
