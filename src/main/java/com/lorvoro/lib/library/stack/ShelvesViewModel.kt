/*
 * Backs the shelves library view, whose media type is fixed at MY_SHELVES. Sort and view type are
 * seeded in init from preferences or defaults. Each load runs a fresh query with no result caching
 * and publishes a ShelfSnapshot and a listener call for the shelves section. setShelfOrder writes
 * a new shelf ordering back through the repository.
 */
package com.lorvoro.lib.library.stack

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.library.LibraryViewModel2
import app.library.ShelfSnapshot
import app.library.ui.LibraryUtils
import com.lorvoro.lib.library.LibraryProductRepository
import com.lorvoro.lib.library.LibraryProductRepository.QueryProductsParams
import com.lorvoro.lib.library.LibraryProductRepository.ShelfPosition
import com.lorvoro.lib.library.LibraryProductRepository.UpdateShelfPositionParams
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.SortOrder as LibrarySortType
import com.lorvoro.lib.library.LibraryViewType

class ShelvesViewModel(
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

  private val positionLiveData = MutableLiveData<Int>()

  private val type = LibraryViewModel2.ViewType.SHELVES

  init {
    // Set before the preference branch, so the media type is MY_SHELVES whether or not preferences
    // exist; it is never read from them.
    getMediaType().value = LibrarySection.MY_SHELVES
    val prefs = preferences
    if (prefs != null) {
      getSortType().setValue(prefs.getSortType(getSource().name))
      getViewType().setValue(
        LibraryUtils.resolveViewType(prefs.getViewType(getSource().name),
                                     getSortType().value,
                                     getSource()))
    } else {
      getSortType().setValue(LibrarySortType.MOST_RECENT)
      getViewType().setValue(LibraryViewType.GRID)
    }
  }

  /**
   * Re-emits a copy of the last snapshot and repeats the listener call without querying; nothing
   * happens before a first result exists.
   */
  override fun onViewTypeChanged(context: Context) {
    pendingEvent.value?.let {
      pendingEvent.setValue(ShelfSnapshot(it))
      stackProductListener.onProductsRequested(it.keys, it.profileId, it.mediaType, it.sortType)
    }
  }

  fun setShelfOrder(shelfPositionList: MutableList<ShelfPosition>) {
    // Does nothing without a dao; otherwise passes the whole position list to the repository in
    // one update.
    val dao = dao ?: return
    val positionParams = UpdateShelfPositionParams(dao, shelfPositionList)
    LibraryProductRepository.updateShelfPositions(positionParams)
  }

  override fun load(context: Context) {
    // Most flags are fixed: downloaded-only, unread-only and unsupported are false, and samples
    // and in-shelves items are true. Only annotated and sideloaded follow their LiveData, each
    // defaulting to false.
    cancelable?.cancel()
    val section = LibrarySection.MY_SHELVES
    val dao = dao ?: return
    val sortType = getSortType().value
    // Read from the fixed "SHELVES_STACK" key rather than the source name used in init, and null
    // when there are no preferences.
    val sortTypeCached = preferences?.getSortType("SHELVES_STACK")
    val showAnnotated = showAnnotatedItemsOnly.value ?: false
    val showSideloaded = showOnlySideloaded.value ?: false
    val isPinnedViewType = isPinnedViewType()
    val queryParams = QueryProductsParams(dao, section, sortType, sortTypeCached,
      false, showAnnotated, false,
      true, false, true,
      isPinnedViewType, false, showSideloaded)

    cancelable =
      LibraryProductRepository.queryProducts2(context, queryParams)

    // A null result publishes a null snapshot and reports profile id 0 with null keys and sort.
    cancelable?.thenFunction {
      pendingEvent.setValue(it?.let { result -> ShelfSnapshot(result, section) })
      stackProductListener.onProductsRequested(it?.getKeysForMediaType(section), it?.getProfileId() ?: 0, section, it?.getSortType())
    }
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
