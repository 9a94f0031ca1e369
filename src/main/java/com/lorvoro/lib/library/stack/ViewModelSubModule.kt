package com.lorvoro.lib.library.stack

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.async.Promise
import app.library.LibraryViewModel2
import app.library.ShelfSnapshot
import app.product.cursor.ProductCache
import com.lorvoro.lib.library.LibraryApplication
import com.lorvoro.lib.library.LibraryPreferences
import com.lorvoro.lib.library.LibraryProductRepository.ProductQueryResult
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.LibraryViewType
import com.lorvoro.lib.library.SortOrder as LibrarySortType
import app.library.ui.LibraryUtils
import com.lorvoro.library.common.dao.LibraryDao

/**
 * One source of LibraryViewModel (all titles, shelves, archive or the open stack). It shares the
 * filter LiveData of the view model, keeps its own media type, sort and view type, runs its query
 * while active and publishes the result as a ShelfSnapshot. A reload asked while inactive runs when
 * the source becomes active again.
 */
abstract class ViewModelSubModule(
  protected val showDownloadedItemsOnly: LiveData<Boolean?>,
  protected val showAnnotatedItemsOnly: LiveData<Boolean?>,
  protected val showUnreadItemsOnly: LiveData<Boolean?>,
  protected val showSamples: LiveData<Boolean?>,
  protected val showUnsupported: LiveData<Boolean?>,
  protected val showItemsInShelves: LiveData<Boolean?>,
  protected val showOnlySideloaded: LiveData<Boolean?>,
  protected val stackProductListener: LibraryViewModel.Listener,
) {
  protected val preferences: LibraryPreferences? = LibraryApplication.getPreferences()
  protected val dao: LibraryDao? = LibraryApplication.getDao()
  protected var cancelable: Promise<ProductQueryResult>? = null
  protected val pendingEvent = MutableLiveData<ShelfSnapshot>()
  protected val mediaTypes = MutableLiveData<List<LibrarySection>>()
  private var active = false
  private var reloadPending = true

  abstract fun load(context: Context)

  abstract fun getMediaType(): MutableLiveData<LibrarySection>

  abstract fun getSortType(): MutableLiveData<LibrarySortType>

  abstract fun getViewType(): MutableLiveData<LibraryViewType>

  abstract fun getSource(): LibraryViewModel2.ViewType

  open fun isCollectionView(): Boolean = false

  /** A new view type needs no new query unless the source says otherwise. */
  open fun onViewTypeChanged(context: Context) {}

  fun getContent(): LiveData<ShelfSnapshot> = pendingEvent

  fun getMediaTypes(): LiveData<List<LibrarySection>> = mediaTypes

  /** The letter index of the fast scroll bar is built only for views that show text sorts. */
  protected fun isPinnedViewType(): Boolean =
    LibraryUtils.supportsTextSort(getViewType().value, getSortType().value)

  fun reload(context: Context) {
    if (active) {
      reloadPending = false
      load(context)
    } else {
      reloadPending = true
    }
  }

  fun setActive(context: Context, active: Boolean) {
    this.active = active
    if (active && reloadPending) {
      reload(context)
    }
  }

  /** Drops the pending query and the published result; the next activation loads again. */
  open fun reset() {
    cancelable?.cancel()
    cancelable = null
    pendingEvent.value = null
    reloadPending = true
  }

  open fun release() {
    cancelable?.cancel()
    cancelable = null
    active = false
  }

  /** Stacks of the published result are evicted from the product cache, so they are read again. */
  fun invalidateStacks() {
    pendingEvent.value?.keys?.filter { it.isStack }?.forEach { ProductCache.evict(it.ean) }
    reloadPending = true
  }

  fun setMediaType(context: Context, mediaType: LibrarySection): Boolean {
    if (getMediaType().value == mediaType) return false
    getMediaType().value = mediaType
    preferences?.setMediaType(getSource().name, mediaType)
    reload(context)
    return true
  }

  fun setSortType(context: Context, sortType: LibrarySortType): Boolean {
    if (getSortType().value == sortType) return false
    getSortType().value = sortType
    preferences?.setSortType(getSource().name, sortType)
    reload(context)
    return true
  }

  fun setViewType(context: Context, viewType: LibraryViewType): Boolean {
    if (getViewType().value == viewType) return false
    getViewType().value = viewType
    preferences?.setViewType(getSource().name, viewType)
    onViewTypeChanged(context)
    return true
  }
}
