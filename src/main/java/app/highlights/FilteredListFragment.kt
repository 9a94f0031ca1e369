/*
 * Shows the highlights summary as a list of library products narrowed to one media type and one
 * sort order. Both values live in an activity-scoped LibraryViewModel2, so other fragments of the
 * same activity share them. reloadItems loads the library, passes the current media type's keys to
 * the summary state and then binds the result. Binding refreshes the filter bar, empty text and
 * character scroll bar, and lays out pages when EpdUtils is enabled. The adapter and scroll
 * listener read loadResult and sectionIndex on each call, so they follow whatever result was bound
 * last.
 */
package app.highlights

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import app.library.ui.LibraryUtils
import app.resources4.DimensionIds
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.shelf2.CharSectionIndex
import com.bn.nook.model.product.ProductModel
import com.bn.nook.views.CharFastScrollBar
import com.bn.nook.widget.PopOver
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.highlightsnotes.HighlightsAndNotesActivity
import com.lorvoro.lib.library.LibraryProductRepository
import com.lorvoro.lib.library.LibraryProductRepository.SortedProductResult
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.LibraryViewType
import com.lorvoro.lib.library.SortOrder
import com.lorvoro.lib.widget.CategoryAdapter
import com.lorvoro.library.common.dao.LibraryDao
import com.peldavex.entity.ProductDTOKey

class FilteredListFragment : HighlightsSummaryFragment() {
    /**
     * Delegates to viewModel.filter; the getter's !! throws if the filter holds no value, so a
     * media type must be set before any load or bind.
     */
    var mediaType: LibrarySection
        get() = viewModel.filter.getValue()!!
        set(mediaType) {
            viewModel.filter.setValue(mediaType)
        }
    /**
     * Null until the first load binds, in which case onFilterStart does nothing and counts read 0.
     */
    private var loadResult: SortedProductResult? = null
    /**
     * Recomputed only in bindResult, so after a media type change it catches up once the reload
     * binds.
     */
    private var sectionIndex: CharSectionIndex? = null
    /**
     * activityViewModels scopes the model to the activity, so filter and sort survive this
     * fragment being recreated.
     */
    private val viewModel: LibraryViewModel2 by activityViewModels()
    override fun getSortType(): SortOrder {
        return viewModel.sortOrder.getValue()!!
    }

    override fun onFilterStart() {
        // c1 is captured here, so the click handler's filtered list and the adapter's list are
        // built from the same result and their positions match.
        val c1 = loadResult ?: return
        // Only one dropdown exists at a time; the dismiss listener clears it so the next call can
        // build a new one.
        if (getSortDropdown() == null) {
            val activity: FragmentActivity? = getActivity()
            // No dropdown is shown while the activity's "summary_stack" fragment is a
            // SortedLibraryFragment; a null activity does not block it.
            if (activity == null || activity.getSupportFragmentManager().findFragmentByTag("summary_stack") !is SortedLibraryFragment) {
                setSortDropdown(PopOver.create(getActivity(), PopOver.PopOverStyle.MAIN_V5))
                val listView: ListView? = getSortDropdown()?.createListView(AdapterView.OnItemClickListener { _, _, position, _ ->
                    getSortDropdown()?.dismiss()
                    // The dropdown only lists sections that contain items, so positions map into this filtered list
                    val filtered: MutableList<LibrarySection?> =
                        ArrayList<LibrarySection?>()
                    for (section in c1.getMediaTypes()) {
                        // A null count counts as 0, so such sections are left out.
                        if ((c1.getTotalCount3(section) ?: 0) > 0) filtered.add(section)
                    }
                    mediaType = (filtered.get(position))!!
                    refreshSummary()
                    // Passing true scrolls back to the top once the reload for the new media type
                    // has bound.
                    reloadItems(true)
                })
                listView?.getLayoutParams()?.width =
                    (getResources().getDimension(DimensionIds.filter_dropdown_width)).toInt()
                listView?.getLayoutParams()?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Layout params are set again so the changed width and height take effect.
                listView?.setLayoutParams(listView?.getLayoutParams())
                listView?.setFocusableInTouchMode(true)
                listView?.setDivider(null)
                listView?.setDividerHeight(0)
                val list: MutableList<LibrarySection?> = ArrayList<LibrarySection?>()
                for (section in c1.getMediaTypes()) {
                    if ((c1.getTotalCount3(section) ?: 0) > 0) list.add(section)
                }
                listView?.setAdapter(CategoryAdapter(getContext(), LayoutRes2.item_type_filter_layout, LayoutRes2.item_type_filter_layout,
                    list, 1, list.indexOf(mediaType)))
                getSortDropdown()?.setPopupTouchModal(true)
                getSortDropdown()?.setOnDismissListener {
                    setSortDropdown(null)
                }
                getSortDropdown()?.showAtViewAnimated(
                    getSummaryViews()?.filterBar?.getMediaTypeAnchor(),
                    false
                )
                getSortDropdown()?.applyDim()
            }
        }
    }

    public override fun applySortType(sortType: SortOrder) {
        // Only stores the order; getSortType reads it on the next reload.
        viewModel.sortOrder.setValue(sortType)
    }

    override fun reloadItems(goToHome: Boolean) {
        val activity: FragmentActivity? = getActivity()
        // Returns when detached, since the summary state needs the activity.
        if (activity == null) {
            return
        }
        getSummaryViews()?.loading?.setVisibility(View.VISIBLE)
        // Text sort is used only when EpdUtils is disabled and LibraryUtils allows it for a list
        // with this sort.
        val textSort: Boolean =
            !EpdUtils.isEnabled() && LibraryUtils.supportsTextSort(LibraryViewType.LIST, getSortType())
        // A null result starts the summary state with no keys and profile -1.
        LibraryProductRepository.loadLibrary(getContext(), getSortType(), textSort).thenFunction { c2: SortedProductResult? ->
            getSummaryState().start(
                activity,
                c2?.getKeysForMediaType(mediaType) ?: emptyList(), c2?.getProfileId() ?: -1L
            ).thenFunction {
                // Binding waits for the summary state to start, so the adapter only reads keys
                // once the state is prepared.
                bindResult(c2)
                if (goToHome) {
                    getSummaryViews()?.list?.setSelection(0)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so changes made elsewhere show up, without jumping to the top.
        reloadItems(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSummaryViews()?.emptyText?.setText(StringResources.hl_no_data_msg)
        getSummaryViews()?.list?.setAdapter(adapter)
        // The listener reads sectionIndex lazily, so it can be attached before any data exists.
        getSummaryViews()?.charScrollBar?.setListener(scrollListener, EpdUtils.isEnabled())
    }

    override fun refreshSummary() {
        getSummaryViews()?.filterBar?.setFilterTexts(
            mediaType.toString(), " by ", getSortType().toString()
        )
        // Shows 0 when nothing is loaded or the type has no count.
        getSummaryViews()?.filterBar?.setCount(loadResult?.getTotalCount3(mediaType) ?: 0)
    }

    private fun bindResult(result: SortedProductResult?) {
        loadResult = result
        sectionIndex = result?.getCharIndex(mediaType)
        // Falls back to MOST_RECENT when there is no result or it carries no sort type.
        adapter.setSortType((loadResult?.getSortType()?.getDaoSortType()) ?: LibraryDao.SortOrder.MOST_RECENT)

        refreshSummary()
        getSummaryViews()?.emptyText?.setVisibility(if ((adapter.getCount() == 0)) View.VISIBLE else View.GONE)
        if (EpdUtils.isEnabled()) {
            updateGridLayout()
        }
        // Runs after sectionIndex is updated, so the bar redraws with the new characters.
        getSummaryViews()?.charScrollBar?.refresh(EpdUtils.isEnabled())
        getSummaryViews()?.loading?.setVisibility(View.GONE)
        // Comes last so the list redraws against the new result and row height.
        adapter.notifyDataSetChanged()
    }

    // Sizes rows so that exactly getPerPageCount() items fill one page and pads the last page with a spacer
    private fun updateGridLayout() {
        // Each row gets the ceiling of the list height minus the dividers between getPerPageCount()
        // rows, divided by getPerPageCount(). For example, height 1000, divider 2 and 10 per page gives
        // (1000 - 18 + 9) / 10 = 99.
        val totalHeight: Int = getSummaryViews()?.list?.getHeight() ?: 0
        val dividerHeight: Int = getSummaryViews()?.list?.dividerHeight ?: 0
        val itemHeight: Int =
            ((totalHeight - dividerHeight * (getPerPageCount() - 1) + (getPerPageCount() - 1))) / getPerPageCount()
        adapter.setItemHeight(itemHeight)
        val spacerParams: ViewGroup.LayoutParams? = getSummaryViews()?.spacerView?.getLayoutParams()
        if (spacerParams != null) {
            // Fills the rest of the last page; for example, 23 items at 10 per page gives (10 - 3)
            // % 10 = 7 rows of spacer, and 20 items gives 0.
            spacerParams.height =
                ((getPerPageCount() - adapter.getCount() % getPerPageCount()) % getPerPageCount()) * itemHeight
            getSummaryViews()?.spacerView?.setLayoutParams(spacerParams)
        }
        // Rounds up, so 23 items at 10 per page is 3 pages; an empty list still reports 1 page.
        getSummaryViews()?.footer?.setTotalPages(
            if ((adapter.getCount() != 0)) (adapter.getCount() + getPerPageCount() - 1) / getPerPageCount() else 1
        )
    }

    private val adapter =
        HighlightsSummaryFragment.ProductListAdapter(object : HighlightsSummaryFragment.ProductListAdapter.ItemSource {
            // A null title means this list has no header.
            override fun headerTitle(): String? = null

            // Counts the keys for the current media type, or 0 when no result or list exists.
            override fun getCount(): Int {
                    val result: SortedProductResult? = loadResult
                    if (result != null) {
                        val list: List<ProductDTOKey>? =
                            result.getKeysForMediaType(mediaType)
                        if (list != null) {
                            return list.size
                        }
                    }
                    return 0
                }

            override fun onItemClick(product: ProductModel?) {
                val activity = getActivity() as? HighlightsAndNotesActivity
                activity?.openProductDetails(product)
            }

            override fun profileId(): Long {
                    val result: SortedProductResult? = loadResult
                    // Gives 0 when nothing is loaded, while reloadItems passes -1 to the summary
                    // state for a null result.
                    return if (result != null) result.getProfileId() else 0L
                }

            override fun keyAt(index: Int): ProductDTOKey? {
                // Out-of-range indexes return null without scheduling a prefetch.
                if (index >= 0 && index < getCount()) {
                    // Each in-range read schedules a prefetch around that index, but only while a
                    // context is attached.
                    getContext()?.let { getSummaryState().schedulePrefetch(it, index) }
                    val result: SortedProductResult? = loadResult
                    if (result != null) {
                        val list: List<ProductDTOKey>? =
                            result.getKeysForMediaType(mediaType)
                        if (list != null) {
                            return list.get(index)
                        }
                    }
                }
                return null
            }
        })
    private val scrollListener: CharFastScrollBar.CharScrollListener = object : CharFastScrollBar.CharScrollListener {
        override fun getItemCount(): Int {
            val charIndex: CharSectionIndex? = sectionIndex
            // With no index, the bar shows no sections.
            return charIndex?.getSectionCount() ?: 0
        }

        override fun charAt(position: Int): Char {
            val charIndex: CharSectionIndex? = sectionIndex
            if (charIndex != null) {
                val ch: Char? = charIndex.getSectionChar(position)
                if (ch != null) {
                    return ch
                }
            }
            // A blank character stands in when there is no index or no character at that position.
            return ' '
        }

        override fun onPositionSelected(position: Int) {
            val charIndex: CharSectionIndex? = sectionIndex
            if (charIndex != null) {
                val number: Number? = charIndex.getSectionPosition(position)
                // A missing position leaves the list where it is.
                if (number != null) {
                    getSummaryViews()?.list?.setSelection(number.toInt())
                }
            }
        }
    }
}
