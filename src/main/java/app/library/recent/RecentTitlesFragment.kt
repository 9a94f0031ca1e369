/*
 * Shows two horizontally paged grids of titles, recent reads and recent purchases, fed by the
 * products live data of a fragment-scoped LibraryRecentViewModel whose first two entries are the
 * read list and the purchase list. Observers set up in onActivityCreated pass each update to
 * showRecentLists, which sets the visibility of the empty state, the settings links and the
 * progress views, then posts showRow for each non-empty list so it runs after layout. An
 * activity-scoped LibraryViewModel drives the swipe-refresh spinner through its busy flag, and its
 * item-count changes schedule a debounced invalidate of the recent data. showRow picks a column
 * count from the screen width, reuses or builds a RecentProductAdapter, and attaches a scroll
 * listener that snaps to whole pages and updates a two-dot page indicator. Resume, pause and the
 * visibility hint switch the recent view model's active state on and off.
 */
package app.library.recent

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.entitlements.ProfileHelper
import app.entitlements.ProfileManager
import app.home.HomeSettings
import app.library.ui.LibraryUtils
import app.resources4.ColorRes
import app.resources4.DimensionIds
import app.resources4.DrawableRes2
import app.resources4.IntegerRes
import app.resources4.LayoutRes2
import app.resources4.MenuIds
import app.resources4.StringResources
import app.resources4.ViewIds
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.bn.nook.util.IntentUtils
import com.bn.nook.util.NookSystemUtils
import com.bn.nook.util.CommonLaunchUtils
import com.bn.nook.views.EmptyStateView
import com.bn.nook.widget.CustomGridLayoutManager
import com.lorvoro.lib.library.stack.LibraryActivity
import com.lorvoro.lib.library.stack.LibraryViewModel
import app.library.LibraryViewModel2
import com.lorvoro.library.common.dao.LibraryDao

class RecentTitlesFragment : Fragment(){

    companion object {
        /**
         * Held in the companion, so every instance of this fragment shares it. The busy observer
         * writes it, and onRefreshRequested passes it to the sync helper.
         */
        private var isSyncing = false
    }

    /**
     * Taken from the hosting LibraryActivity and handed to each newly built RecentProductAdapter.
     * Cleared in onDestroy.
     */
    private var touchListener : View.OnTouchListener? = null

    private var rootView        : View? = null
    private var readRecyclerView: RecyclerView? = null
    private var purchaseRecyclerView: RecyclerView? = null
    private var emptyStateView  : EmptyStateView? = null
    private var swipeRefresh    : SwipeRefreshLayout? = null
    private var goToSettingView : View? = null
    private var viewModel        : LibraryRecentViewModel? = null
    private val refreshRunnable  = Runnable { refreshRecentData() }

    /**
     * Debounces item-count changes. Each change cancels any pending refresh and reposts it 200 ms
     * later, so a burst of changes less than 200 ms apart leads to a single invalidate. Changes
     * that arrive while the fragment has no view are dropped.
     */
    private val observer = Observer<Int> {
        view?.also {
            it.removeCallbacks(refreshRunnable)
            it.postDelayed(refreshRunnable, 200)
        }
    }


    private fun refreshRecentData() {
        viewModel?.invalidate()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment. The view model obtained further down is scoped to the activity
        // and shared with it. All observers use viewLifecycleOwner, so they detach when the view
        // is destroyed.
        viewModel = ViewModelProvider(this).get(LibraryRecentViewModel::class.java)
        viewModel?.products?.observe(viewLifecycleOwner) { result ->
            if (result == null) {
                Log.d("LibraryRecentTitlesFrag", "result = null")
                activity?.findViewById<View>(ViewIds.recent_progress)?.visibility = View.VISIBLE
                rootView?.visibility = View.INVISIBLE
            } else {
                Log.d("LibraryRecentTitlesFrag", "result.size = ${result.size}")
                // A result with fewer than two lists is ignored, and the current UI stays as it
                // is.
                if (result.size >= 2) showRecentLists(result[0], result[1])
            }
        }
        
        // This local shadows the viewModel field. busy and getItemCount below belong to the
        // activity-scoped LibraryViewModel.
        val viewModel = ViewModelProvider(requireActivity()).get(
            LibraryViewModel::class.java
        )
        viewModel.busy.observe(viewLifecycleOwner) { busy ->
            isSyncing = busy == true
            swipeRefresh?.isRefreshing = (busy == true)
        }

        // getItemCount may return null. In that case no refresh observer is registered.
        viewModel.getItemCount(LibraryViewModel2.ViewType.ALL)?.observe(viewLifecycleOwner, observer)
        // The unchecked cast throws if the host activity is not a LibraryActivity.
        touchListener = (activity as LibraryActivity).touchListener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Waits for the next layout pass so that parent widths reflect the new configuration, then
        // redraws from the cached lists. The listener removes itself, so it runs only once per
        // configuration change.
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val liveData = viewModel?.products ?: return
                
                val lists = liveData.value
                if (lists != null && lists.size >= 2)
                {
                    showRecentLists(lists[0], lists[1])
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items already in the menu, so only this fragment's menu is shown.
        menu.clear()
        inflater.inflate(MenuIds.library_recent_titles, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater   : LayoutInflater,
                              container  : ViewGroup?,
                              savedState : Bundle?): View? {
        super.onCreateView(inflater, container, savedState)

        // Inflates with attachToRoot false. The fragment manager adds the returned view to the
        // container.
        val result = activity?.layoutInflater?.inflate(LayoutRes2.library_recent_fragment, container, false)

        // Both headers contain a child with the same header_text id, so each one is looked up
        // inside its own header container.
        result?.findViewById<LinearLayout>(ViewIds.recent_reads_header)
            ?.findViewById<TextView>(ViewIds.header_text)?.also {
                it.setText(StringResources.recent_reads)
                it.contentDescription = getString(StringResources.recent_reads_content_description)
            }
        result?.findViewById<LinearLayout>(ViewIds.recent_purchase_header)
            ?.findViewById<TextView>(ViewIds.header_text)?.also {
                it.setText(StringResources.recent_purchases)
                it.contentDescription = getString(StringResources.recent_reads_purchases_description)
            }

        rootView = result?.findViewById<View>(ViewIds.root_layout)
        readRecyclerView = result?.findViewById<RecyclerView>(ViewIds.recent_read_recycler_view)
        purchaseRecyclerView = result?.findViewById<RecyclerView>(ViewIds.recent_purchase_recycler_view)
        emptyStateView   = result?.findViewById<EmptyStateView>(ViewIds.empty_state_view)
        swipeRefresh = result?.findViewById<SwipeRefreshLayout>(ViewIds.swiperefresh)?.also {
            it.setOnRefreshListener { onRefreshRequested(it) }
            // The user must drag 500 px before a refresh is triggered.
            it.setDistanceToTriggerSync(500)

            // Keeps the spinner's travel distance the same but starts it below the filter header.
            // For example, with start -40, end 64 and a header of 48, height is 104 and the new
            // offsets are 48 to 152.
            val height  = it.progressViewEndOffset - it.progressViewStartOffset
            val top     = resources.getDimensionPixelSize(DimensionIds.filter_header_height)
            it.setProgressViewOffset(false, top, top + height)
        }

        goToSettingView = result?.findViewById<View>(ViewIds.go_to_setting)?.also {
            it.findViewById<View>(ViewIds.settings_button)?.setOnClickListener { v ->
                onEmptyStateSettingsClick(v)
            }
        }
        result?.findViewById<View>(ViewIds.recent_read_settings_button)?.setOnClickListener { v ->
            onReadSettingsClick(v)
        }
        result?.findViewById<View>(ViewIds.recent_purchase_settings_button)?.setOnClickListener { v ->
            onPurchaseSettingsClick(v)
        }
        return result
    }

    override fun onDestroy () {
        // Detaches scroll listeners and adapters so the recycler views stop referencing this
        // fragment's callbacks.
        readRecyclerView?.clearOnScrollListeners()
        readRecyclerView?.adapter = null
        purchaseRecyclerView?.clearOnScrollListeners()
        purchaseRecyclerView?.adapter = null
        touchListener = null

        // After this, every viewModel?. call, such as those in setUserVisibleHint, does nothing.
        viewModel = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        viewModel?.setActive(false)
    }

    override fun onResume() {
        super.onResume()

        emptyStateView?.setCategory(EmptyStateView.EmptyStateType.RECENT)

        // If the current profile is not allowed, the empty state is shown and all three progress
        // views are hidden. The early return skips setActive(true), so the view model stays
        // inactive.
        if (!ProfileHelper.isCurrentProfileAllowed(context)) {
            rootView?.visibility = View.INVISIBLE
            emptyStateView?.visibility = View.VISIBLE

            activity?.apply {
                val purchaseProgress = findViewById<View>(ViewIds.recent_purchase_progress)
                purchaseProgress?.visibility = View.GONE

                val readProgress = findViewById<View>(ViewIds.recent_read_progress)
                readProgress?.visibility = View.GONE

                val progress = findViewById<View>(ViewIds.recent_progress)
                progress?.visibility = View.GONE
            }

            return
        }

        // Activates only when the fragment is marked visible. A hidden page stays inactive until
        // setUserVisibleHint(true).
        if (userVisibleHint) viewModel?.setActive(true)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // If this is called before onActivityCreated, viewModel is still null and nothing happens.
        // onResume covers that case.
        viewModel?.setActive(isVisibleToUser)
    }

    private fun showRecentLists (readLst: ArrayList<ProductModel>?, purchaseLst: ArrayList<ProductModel>?) {

        val act = activity

        // Guards against delayed updates arriving after the fragment has been detached.
        if (act == null || !isAdded) return

        val shouldVisRead = readLst != null && readLst.size > 0

        if (readLst != null && shouldVisRead) {

            readRecyclerView?.apply {
                visibility = View.VISIBLE

                // Wait for RecyclerView width to be measured first
                post {
                    showRow(this, readLst,
                            ViewIds.recent_read_progress,
                            ViewIds.recent_read_indicator,
                            ColorRes.library_recent_read_background_color,
                            1)
                }
            }
        }

        val shouldVisPurchase = purchaseLst != null && purchaseLst.size > 0

        if (purchaseLst != null && shouldVisPurchase) {
            purchaseRecyclerView?.apply {
                visibility = View.VISIBLE

                //Wait for RecyclerView width to be measured first
                post {
                    showRow(this, purchaseLst,
                            ViewIds.recent_purchase_progress,
                            ViewIds.recent_purchase_indicator,
                            ColorRes.library_recent_purchased_background_color,
                            2)
                }
            }
        }

        // Data has arrived, so the activity-level progress view is hidden whichever rows are
        // shown.
        act.findViewById<View>(ViewIds.recent_progress)?.visibility = View.GONE

        val profileInfo = ProfileManager.getCurrentProfileInfo2(act.contentResolver)

        // The three flags below are only computed when at least one list is empty. When both rows
        // have items they are all false and the DAO and settings lookups are skipped.
        val isSettingsContentTypeModified = if (shouldVisRead && shouldVisPurchase) {
            false
        } else {
            HomeSettings(context, profileInfo.profileId).isConfigured
        }

        val isSettingsPurchaseContentTypeModified = if (shouldVisRead && shouldVisPurchase) {
            false
        } else {
            LibraryDao.countPurchasedItems(act.contentResolver, profileInfo.profileId) > 0
        }

        val isSettingsReadContentTypeModified = if (shouldVisRead && shouldVisPurchase) {
            false
        } else {
            LibraryDao.countReading(act.contentResolver, profileInfo.profileId) > 0
        }

        // True when the DAO counts at least one purchased or reading item for the profile and
        // HomeSettings.isConfigured is false. For example, 3 purchased items, 0 reading and an
        // unconfigured HomeSettings give true.
        val isModified = (isSettingsPurchaseContentTypeModified || isSettingsReadContentTypeModified) && !isSettingsContentTypeModified

        // When both lists are empty, the rows are hidden. isModified then chooses between the
        // go-to-settings view and the generic empty state, and exactly one of them is visible.
        if (!shouldVisRead && !shouldVisPurchase) {
            rootView?.visibility = View.INVISIBLE
            goToSettingView?.visibility = if (isModified) View.VISIBLE else View.GONE
            emptyStateView?.visibility = if (isModified) View.INVISIBLE else View.VISIBLE

        } else {
            rootView?.visibility = View.VISIBLE
            goToSettingView?.visibility = View.GONE
            emptyStateView?.visibility = View.INVISIBLE

            // Until the initial sync completes, an empty row shows its progress view instead of
            // its empty message.
            val isSyncComplete = NookSystemUtils.isInitialSyncCompleted(NookApplication.getContext())
            if (!shouldVisRead) {

                readRecyclerView?.visibility = View.GONE
                act.findViewById<View>(ViewIds.recent_read_indicator)?.visibility = View.GONE
                act.findViewById<View>(ViewIds.recent_read_progress)?.visibility =
                    if (isSyncComplete) View.GONE else View.VISIBLE
                act.findViewById<View>(ViewIds.recent_read_empty)?.visibility =
                    if (isSyncComplete) View.VISIBLE else View.GONE
                // The empty text and settings button are only set after sync. The read row decides
                // with the combined isModified.
                if (isSyncComplete) {

                    act.findViewById<View>(ViewIds.recent_read_settings_button)?.visibility =
                        if (isModified) View.VISIBLE else View.GONE
                    act.findViewById<TextView>(ViewIds.recent_read_empty)?.text =
                        getString(
                            if (isModified) StringResources.recent_reads_empty_or_filter
                            else StringResources.recent_reads_empty)
                }
            } else {
                act.findViewById<View>(ViewIds.recent_read_empty)?.visibility = View.GONE
                act.findViewById<View>(ViewIds.recent_read_settings_button)?.visibility = View.GONE
            }

            if (!shouldVisPurchase) {
                purchaseRecyclerView?.visibility = View.GONE
                act.findViewById<View>(ViewIds.recent_purchase_indicator)?.visibility = View.GONE
                act.findViewById<View>(ViewIds.recent_purchase_progress)?.visibility =
                    if (isSyncComplete) View.GONE else View.VISIBLE
                act.findViewById<View>(ViewIds.recent_purchase_empty)?.visibility =
                    if (isSyncComplete) View.VISIBLE else View.GONE
                // Unlike the read row, the purchase row decides with
                // isSettingsPurchaseContentTypeModified alone.
                if (isSyncComplete) {
                    act.findViewById<View>(ViewIds.recent_purchase_settings_button)?.visibility =
                        if (isSettingsPurchaseContentTypeModified) View.VISIBLE else View.GONE
                    act.findViewById<TextView>(ViewIds.recent_purchase_empty)?.text =
                        getString(
                            if (isSettingsPurchaseContentTypeModified) StringResources.recent_purchases_empty_by_filter
                            else StringResources.recent_purchases_empty )
                }
            } else {
                act.findViewById<View>(ViewIds.recent_purchase_empty)?.visibility = View.GONE
                act.findViewById<View>(ViewIds.recent_purchase_settings_button)?.visibility = View.GONE

            }
        }
    }

    private fun showRow (recyclerView : RecyclerView,
                         lst           : ArrayList<ProductModel>,
                         progressId    : Int,
                         indicatorId   : Int,
                         bgColor       : Int,
                         itemStyle     : Int) {

        // showRow runs from posted runnables that may fire after detach. Without a context, the
        // resources lookups below would throw.
        if (context == null) {
            return
        }

        val width           = LibraryUtils.getScreenWidth(activity, true)?.toInt()
        // A null width falls back to the span-count resource. For example, a width of 700 gives 3
        // columns and 900 gives 4.
        val spanCount       = when {
            width == null  -> resources.getInteger(IntegerRes.library_recent_span_count)
            width < 600 -> 2
            width < 800 -> 3
            else        -> 4
        }
        // A second row is used only when the items do not fit in one. For example, 5 items with 3
        // columns give 2 rows, while 3 items give 1.
        val rows            = if (lst.size > spanCount) 2 else 1
        val margin          = resources.getDimensionPixelSize(DimensionIds.library_recent_item_margin)
        // Subtracts a margin on both sides of each column. For example, a parent 1080 wide, margin
        // 8 and 4 columns give 1080 - 64 = 1016.
        val adapterWidth    = (recyclerView.parent as View).width - (2 * margin * spanCount)

        // The grid scrolls horizontally, so its span count is the number of rows. The column count
        // goes to the adapter instead.
        applySpanCount(recyclerView, rows)
        applyItemSpacing(recyclerView, margin)

        // An attached adapter is reused when its width matches, and only its items are replaced.
        // Any width change builds a new adapter with this row's colour, style and touch listener.
        val adapter = recyclerView.adapter as? RecentProductAdapter
        val adp     = when {
            // Adapter already attached and width has not changed, no need to recreate the adapter,
            // just update the items.
            adapter != null && adapter.width == adapterWidth ->
                adapter.apply{ updateItems(lst, adapterWidth, spanCount, rows) }

            else                                             ->
                requireActivity().let{ RecentProductAdapter(it, lst, adapterWidth, spanCount,
                        rows, bgColor, touchListener, itemStyle) }
                        .also{ recyclerView.adapter = it }
        }

        activity?.findViewById<View>(progressId)?.visibility = View.GONE

        val indicator : ImageView? = activity?.findViewById(indicatorId)

        indicator?.apply {
            // The indicator appears only when the items exceed one page of spanCount * rows and
            // always starts on page 0. For example, 7 items on a 3x2 page show it.
            visibility = if (adp.itemCount > spanCount * rows) View.VISIBLE else View.GONE
            updateIndicatorPage(this, 0)
        }

        // Drops the listener from any earlier showRow call, so repeated calls do not stack
        // listeners.
        recyclerView.clearOnScrollListeners()
        
        if (indicator?.visibility == View.VISIBLE) {

            // scrollDistance sums horizontal pixels since the last idle state. offsetDistance is
            // the 30 px threshold for the snap direction.
            var scrollDistance  = 0
            val offsetDistance  = 30
            
            recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
                var isScrolling = false

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    
                    super.onScrollStateChanged(recyclerView, newState)
                    
                    // Only an idle state that follows real movement is handled. An idle state with
                    // no scrolling is ignored.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolling) {
                        
                        val itemCount   = spanCount * rows
                        val firstItem   = (recyclerView.layoutManager as CustomGridLayoutManager)
                                .findFirstVisibleItemPosition()
                        val lastItem    = (recyclerView.layoutManager as CustomGridLayoutManager)
                                .findLastVisibleItemPosition()

                        //Is first visible item also first view item on screen?
                        //Yes -> Set page position by firstItem/itemCount
                        if (firstItem % itemCount == 0 && (lastItem - firstItem + 1) == itemCount) {

                            updateIndicatorPage(indicator, firstItem / itemCount)

                            scrollDistance  = 0
                            isScrolling     = false
                            return

                        }

                        //No -> snap to a page chosen by the scroll distance
                        val targetPage = (if (scrollDistance > offsetDistance
                                        || scrollDistance < 0 && scrollDistance > -offsetDistance)
                            lastItem else firstItem) / itemCount

                        // The smooth scroll itself fires onScrolled, so another idle event will
                        // run this check again.
                        recyclerView.smoothScrollToPosition(itemCount * targetPage)

                        // The indicator has only two images: one for page 0 and one for any other
                        // page.
                        updateIndicatorPage(indicator, targetPage)

                        scrollDistance  = 0
                        isScrolling     = false
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                    super.onScrolled(recyclerView, dx, dy)

                    //Check if this onScrolled is triggered by scrolling. Note if you directly call
                    //RecyclerView.scrollToPosition(), this callback also gets triggered.
                    isScrolling     = dx != 0

                    scrollDistance  += dx

                    // A callback with zero dx discards the accumulated distance.
                    if (!isScrolling) scrollDistance = 0
                }
            })
        }
    }

    private fun applySpanCount(recyclerView: RecyclerView, spanCount: Int) {

        val currentLayoutManager = (recyclerView.layoutManager as? CustomGridLayoutManager)

        // The layout manager is replaced only when it is missing or its span count differs, which
        // avoids rebuilding it on every showRow call.
        if (currentLayoutManager == null || currentLayoutManager.spanCount != spanCount) {

            recyclerView.layoutManager = CustomGridLayoutManager(
                    activity, spanCount, RecyclerView.HORIZONTAL, false)
        }
    }

    private fun applyItemSpacing (recyclerView: RecyclerView, margin: Int) {

        // Only the decoration at index 0 is checked. It is replaced only when it is missing or has
        // a different margin, so repeated calls do not stack spacing.
        val itemDecoration  = if (recyclerView.itemDecorationCount > 0)
            recyclerView.getItemDecorationAt(0) as? SpacingItemDecoration
        else
            null

        if (itemDecoration == null || itemDecoration.margin != margin) {

            itemDecoration?.let { recyclerView.removeItemDecoration(it) }

            recyclerView.addItemDecoration(SpacingItemDecoration(margin))
        }
    }

    private fun updateIndicatorPage (indicator: ImageView?, page: Int) {
        // Picks the dark or light dot images from the theme. Page 0 highlights the first dot and
        // any other page highlights the second.
        if (IntentUtils.isDarkTheme(context)) {
            indicator?.setImageResource(
                    if (page == 0) DrawableRes2.dots_2_1_dark else DrawableRes2.dots_2_2_dark)
        } else {
            indicator?.setImageResource(
                    if (page == 0) DrawableRes2.dots_2_1 else DrawableRes2.dots_2_2)
        }
    }

    private fun onRefreshRequested (swipeRefresh: SwipeRefreshLayout) {

        // The spinner is stopped at once. The busy observer turns it back on while the activity's
        // view model reports a sync in progress.
        swipeRefresh.isRefreshing = false

        LibraryUtils.syncOnUserRequest(activity, isSyncing)
    }

    /**
     * All three settings clicks open the same library content-type settings screen. The clicked
     * view is not used.
     */
    private fun onEmptyStateSettingsClick (view: View) {
        CommonLaunchUtils.openLibraryContentTypeSettings(activity)
    }

    private fun onReadSettingsClick(view: View) {
        CommonLaunchUtils.openLibraryContentTypeSettings(activity)
    }

    private fun onPurchaseSettingsClick(view: View) {
        CommonLaunchUtils.openLibraryContentTypeSettings(activity)
    }

    /**
     * Adds margin on all four sides of every item, so neighbouring items sit 2 * margin apart.
     * This matches the 2 * margin * spanCount that showRow subtracts from the adapter width.
     */
    private class SpacingItemDecoration (val margin: Int): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                    state: RecyclerView.State) {
            outRect.set(margin, margin, margin, margin)
        }
    }

}
