/*
 * Builds a library shelf adapter from view-model data and answers lookups on the shelf it shows.
 * Every query and load goes through activeSource, which re-reads useKeyData on each access, so
 * changing the flag redirects the fast-scroll listener, findItem and isEmpty at once.
 * KeyDataSource observes ShelfSnapshot LiveData, keeps the latest snapshot, builds a
 * LibraryProductAdapter from the callbacks' view and sort type and reports it through
 * onAdapterCreated. Callbacks and adapter are read only when data arrives.
 */
package app.library

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.async.Promise
import app.shelf2.CharSectionIndex
import com.bn.nook.cloud.iface.Log
import com.bn.nook.views.CharFastScrollBar
import com.lorvoro.lib.library.LibraryProductRepository
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.LibraryViewType
import com.lorvoro.lib.library.SortOrder
import com.peldavex.entity.ProductDTOKey
import library.adapter.LibraryProductAdapter

class LibraryAdapterManager {
	private interface DataSource {
		val sortedCharMap: CharSectionIndex?

		fun findLocation(ean: String?): ItemLocation?

		fun loadTitles(context: Context?, model: LibraryViewModel2, titlesType: LibraryViewModel2.ViewType?, lifecycle: LifecycleOwner): Promise<Unit?>

		val isEmpty: Boolean

		val mediaType: LibrarySection?
	}

	private inner class KeyDataSource : DataSource {
		private var result: ShelfSnapshot? = null

		override val sortedCharMap: CharSectionIndex?
			get() = result?.sortedCharMap

		/**
		 * Positions count top-level keys, so a whole stack takes one slot; stacks with more than
		 * one item are searched inside, while a single-item stack is matched by its own ean.
		 * Example: keys [A, stack{B, C}, D] give C → ItemLocation(true, 1) and D →
		 * ItemLocation(false, 2).
		 */
		override fun findLocation(ean: String?): ItemLocation? {
			val keys = result?.keys ?: return null
			var index = 0
			for (k1 in keys) {
				if (k1.isStack && k1.stackItemCount > 1) {
					for (c in 0 until k1.stackItemCount) {
						val k2: ProductDTOKey? = k1.stackItemAt(c)
						if (ean == k2?.ean) {
							return ItemLocation(true, index)
						}
					}
				} else if (ean == k1.ean) {
					return ItemLocation(false, index)
				}
				index++
			}
			return null
		}

		/**
		 * False until a first non-null snapshot is stored; true only for a loaded snapshot with no
		 * keys.
		 */
		override val isEmpty: Boolean
			get() = result?.keys?.isEmpty() ?: false

		override val mediaType: LibrarySection?
			get() = result?.mediaType

		// Returns null while the callbacks cannot supply a view type or sort type.
		private fun buildShelf(context: Context?, titlesType: LibraryViewModel2.ViewType?, result: ShelfSnapshot?, showAuthorName: Boolean): LibraryProductAdapter? {
			// Either missing value aborts the build, and the caller then posts null instead of
			// reporting an adapter.
			val viewType = callbacks?.viewType ?: return null
			val sortType = callbacks?.sortType ?: return null
			val authorShown = callbacks?.canLoadMore() ?: false
			val listener = callbacks?.touchListener
			val shelfChangeListener = callbacks?.shelfChangeListener
			return LibraryProductAdapter(context, result, titlesType, viewType, sortType, true, authorShown, showAuthorName, listener, shelfChangeListener, adapter)
		}

		override fun loadTitles(context: Context?, model: LibraryViewModel2, titlesType: LibraryViewModel2.ViewType?, lifecycle: LifecycleOwner): Promise<Unit?> {
			val promise = Promise<Unit?>()
			val titlesKeyResult: LiveData<ShelfSnapshot?>? = model.getHeader(titlesType)
			if (titlesKeyResult != null) {
				// The observer stays registered for the lifecycle, so every later emission
				// rebuilds the adapter and posts again to the same promise.
				titlesKeyResult.observe(lifecycle, Observer { snapshot: ShelfSnapshot? ->
					if (snapshot == null) {
						Log.d(TAG, this@KeyDataSource.toString() + " titlesKeyResult = " + null)
						// A null snapshot clears the shown adapter but leaves result unchanged, so
						// lookups still answer from the previous snapshot.
						callbacks?.clearAdapter()
						promise.postValue(null)
						return@Observer
					}
					// Stored before building, so findItem and the fast-scroll index follow the new
					// snapshot even if buildShelf returns null.
					result = snapshot
					val shelfAdapter: LibraryProductAdapter? = buildShelf(context, titlesType, snapshot, model.canSelect(titlesType))
					if (shelfAdapter == null) {
						promise.postValue(null)
						return@Observer
					}
					callbacks?.onAdapterCreated(shelfAdapter, snapshot.mediaType, snapshot.sortType)
					// Success posts Unit through postChained, while both failure paths post null
					// with postValue.
					promise.postChained(Unit)
				})
			}
			return promise
		}
	}

	/**
	 * Answers every lookup with null, false or zero sections; loadTitles observes the footer
	 * LiveData and clears the adapter on each emission, whatever value it carries.
	 */
	private inner class EmptyDataSource : DataSource {
		override val sortedCharMap: CharSectionIndex?
			get() = null

		override fun findLocation(ean: String?): ItemLocation? {
			return null
		}

		override fun loadTitles(context: Context?, model: LibraryViewModel2, titlesType: LibraryViewModel2.ViewType?, lifecycle: LifecycleOwner): Promise<Unit?> {
			val promise = Promise<Unit?>()
			val titlesResult: LiveData<SortOrder?>? = model.getFooter(titlesType)
			if (titlesResult != null) {
				titlesResult.observe(lifecycle, Observer { _: SortOrder? ->
					Log.d(TAG, this@EmptyDataSource.toString() + " titlesResult = " + null)
					callbacks?.clearAdapter()
				})
			}
			return promise
		}

		override val isEmpty: Boolean
			get() = false

		override val mediaType: LibrarySection?
			get() = null
	}

	interface CheckState {
		var isChecked: Boolean
	}

	interface ShelfChangeListener {
		fun onItemsLoaded(shelfItemsPositionList: List<LibraryProductRepository.ShelfItemPosition>)
		fun onCollectionsLoaded(shelfPositionList: List<LibraryProductRepository.ShelfPosition>)
		fun onItemMoved(fromPosition: Int, toPosition: Int)
	}

	interface ManagerCallbacks {
		fun scrollToPosition(position: Int)
		fun onAdapterCreated(adapter: LibraryAdapter, mediaType: LibrarySection?, sortType: SortOrder?)
		fun clearAdapter()
		val viewType: LibraryViewType?
		val sortType: SortOrder?
		fun canLoadMore(): Boolean
		val touchListener: View.OnTouchListener?
		val shelfChangeListener: ShelfChangeListener?
	}

	/**
	 * position indexes the top-level keys; isStack tells whether the ean was found inside a stack.
	 */
	class ItemLocation(val isStack: Boolean, val position: Int)

	/**
	 * Feeds CharFastScrollBar from the active source's section index: with no index it reports
	 * zero sections, returns a blank character and ignores selections.
	 */
	val scrollListener: CharFastScrollBar.CharScrollListener = object : CharFastScrollBar.CharScrollListener {
		override fun getItemCount(): Int = activeSource.sortedCharMap?.getSectionCount() ?: 0

		override fun charAt(position: Int): Char {
			val c: Char? = activeSource.sortedCharMap?.getSectionChar(position)
			return c ?: ' '
		}

		override fun onPositionSelected(position: Int) {
			val i: Int? = activeSource.sortedCharMap?.getSectionPosition(position)
			if (i != null) {
				callbacks?.scrollToPosition(i)
			}
		}
	}
	private val activeSource: DataSource
		get() = if (useKeyData) keySource else emptySource
	val currentMediaType: LibrarySection?
		get() = activeSource.mediaType

	fun findItem(ean: String?): ItemLocation? {
		return activeSource.findLocation(ean)
	}

	fun loadTitles(context: Context?, model: LibraryViewModel2, titlesType: LibraryViewModel2.ViewType?, lifecycle: LifecycleOwner): Promise<Unit?> {
		return activeSource.loadTitles(context, model, titlesType, lifecycle)
	}

	val isEmpty: Boolean
		get() {
			return activeSource.isEmpty
		}

	/**
	 * Without callbacks, buildShelf returns null and no adapter is ever reported.
	 */
	var callbacks: ManagerCallbacks? = null
	var useKeyData = false
	private val emptySource = EmptyDataSource()
	private val keySource = KeyDataSource()

	/**
	 * Passed as the last argument of every LibraryProductAdapter built here.
	 */
	var adapter: CheckState? = null

	companion object {
		private const val TAG = "LibraryBaseAdapterManager"
	}
}
