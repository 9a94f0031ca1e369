/*
 * Shows a paged, filterable list of audiobook subscription credits fetched from the cloud request
 * service. After the view is created, the filter bar and recycler view are set up. The activity
 * step connects to BnCloudRequestClient, and its connect callback sends CreditSubscriptionCommand
 * once a network check passes. Each response fills or updates subscriptionList, builds a fresh
 * CreditSummaryAdapter and a new CreditPager, which splits the filtered list into screen-height
 * pages for the PageFooter. selectedFilter is shared by the popup, the adapter and the pager;
 * every error path hides the spinner and opens an error dialog.
 */
package com.lorvoro.lib.settings

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.cloud2.FailureResult
import app.collection.CreditHistory
import app.collection.SubscriptionCreditHistory
import app.credit.CreditSubscriptionCommand
import app.resources4.BooleanRes
import app.resources4.DimensionIds
import app.resources4.DrawableRes2
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.account.GpbAccount
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.IntentUtils
import com.bn.nook.widget.CustomLinearLayoutManager
import com.bn.nook.widget.PopOver
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.epdcommon.view.EpdRecyclerViewGestureDetector
import com.lorvoro.lib.epdcommon.view.PageFooter
import com.lorvoro.lib.widget.CategoryAdapter
import com.lorvoro.lib.widget.SingleFilterBarView
import com.bn.cloud.CloudApi.BnCloudServiceException

class AudiobookCreditSummaryFragment : Fragment(), BnCloudRequestClient.ServiceListener, CreditSubscriptionCommand.RequestCallback {

    /**
     * Splits the current filtered credit list into pages whose rows fit the recycler's height,
     * then moves the list one page at a time; pageStarts holds the list index of each page's first
     * row.
     */
    inner class CreditPager : PageFooter.PageNavigationListener {

        /**
         * Height of one available-credit row, found on first use by inflating the row layout
         * unattached and measuring it unconstrained; the split assumes every row of a status has
         * this height.
         */
        private val availableHeight: Int by lazy {
            val view = LayoutInflater.from(context).inflate(LayoutRes2.audiobook_credit_summary_item_available, null)
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            view.measuredHeight
        }

        private val usedHeight: Int by lazy {
            val view = LayoutInflater.from(context).inflate(LayoutRes2.audiobook_credit_summary_item_used, null)
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            view.measuredHeight
        }

        private val expiredHeight: Int by lazy {
            val view = LayoutInflater.from(context).inflate(LayoutRes2.audiobook_credit_summary_item_expired, null)
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            view.measuredHeight
        }

        /**
         * Filled only after the next layout pass, so until then getTotalPage returns 0.
         */
        private val pageStarts = ArrayList<Int>()
        private var pageIndex = 0

        /**
         * The split waits for a global layout so the recycler's measured height is known; with no
         * subscriptionList the listener is never added and the pager stays at zero pages.
         */
        init {
            subscriptionList?.let { _subscriptionList ->
                recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val recyclerHeight = recyclerView?.measuredHeight ?: 0
                        // The first page always starts at index 0, so a laid-out list reports at
                        // least one page even when the filter leaves it empty.
                        pageStarts.add(0)

                        var totalHeight = 0
                        // Uses the same status filter the adapter is given, so indices are
                        // positions within the filtered list.
                        _subscriptionList.filterByStatus(filters[selectedFilter].mStatus).forEachIndexed { index, credit ->
                            totalHeight += when (credit.status) {
                                CreditHistory.CreditStatus.AVAILABLE -> availableHeight
                                CreditHistory.CreditStatus.USED -> usedHeight
                                CreditHistory.CreditStatus.EXPIRED -> expiredHeight
                                else -> availableHeight // default cases
                            }
                            // A row that overflows starts a new page, and the running total
                            // restarts at that row's height. Example: recycler height 500 and rows
                            // of 200: totals run 200, 400, then 600 > 500, so index 2 opens page
                            // two with total 200, and index 4 opens page three, giving pageStarts
                            // [0, 2, 4].
                            if (totalHeight > recyclerHeight) {
                                pageStarts.add(index)
                                totalHeight = when (credit.status) {
                                    CreditHistory.CreditStatus.AVAILABLE -> availableHeight
                                    CreditHistory.CreditStatus.USED -> usedHeight
                                    CreditHistory.CreditStatus.EXPIRED -> expiredHeight
                                    else -> availableHeight // default cases
                                }
                            }
                        }
                        // The footer refreshes here because page counts are unknown until the
                        // split finishes.
                        pageFooter?.refresh()
                        // Removing the listener makes the split run once per pager; a new pager is
                        // built for each response and filter change instead.
                        recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }

                })
            }
        }

        /**
         * Pages are reported 1-based, so pageIndex 0 shows as page 1.
         */
        override fun getCurrentPage() = pageIndex + 1
        override fun getTotalPage() = pageStarts.size

        override fun onNextPage() {
            // The bound check stops at the last page; the pre-increment moves pageIndex before its
            // start index is read, and offset 0 puts that row at the top.
            if (pageIndex < pageStarts.size - 1) {
                (recyclerView?.layoutManager as CustomLinearLayoutManager)
                        .scrollToPositionWithOffset(pageStarts[++pageIndex], 0)
            }
        }

        override fun onPrevPage() {
            // Mirrors onNextPage: stays on page 0 at the start, otherwise decrements first and
            // scrolls to that page's first row.
            if (pageIndex > 0) {
                (recyclerView?.layoutManager as CustomLinearLayoutManager)
                        .scrollToPositionWithOffset(pageStarts[--pageIndex], 0)
            }
        }
    }

    /**
     * Pairs each filter choice with the credit status passed to filtering; ALL_CREDITS is paired
     * with NONE, and toString returns the same localized text as title.
     */
    enum class CreditFilter(val mStatus: CreditHistory.CreditStatus, private val mStringId: Int) {
        ALL_CREDITS(CreditHistory.CreditStatus.NONE, StringResources.audiobook_credit_summary_all_credit),
        AVAILABLE(CreditHistory.CreditStatus.AVAILABLE, StringResources.audiobook_credit_summary_available),
        USED(CreditHistory.CreditStatus.USED, StringResources.audiobook_credit_summary_used),
        EXPIRED(CreditHistory.CreditStatus.EXPIRED, StringResources.audiobook_credit_summary_expired);

        val title: String
            get() = NookApplication.getContext().getString(mStringId)

        override fun toString() = NookApplication.getContext().getString(mStringId)

    }

    /**
     * Array order defines the positions stored in selectedFilter and chosen in the popup list.
     */
    private val filters = arrayOf(CreditFilter.ALL_CREDITS, CreditFilter.AVAILABLE, CreditFilter.USED, CreditFilter.EXPIRED)
    private var recyclerView: RecyclerView? = null
    private var summaryAdapter: CreditSummaryAdapter? = null
    /**
     * Null until the first successful response; later responses reuse this object through
     * setOrders.
     */
    private var subscriptionList: SubscriptionCreditHistory? = null
    private var pageFooter: PageFooter? = null
    private var isDualPanel = false
    /**
     * Set when the service connects and passed to every adapter built later in updateAdapter.
     */
    private var cloudHandler: BnCloudRequestClient? = null

    // Filter fields
    private var filterBarView: SingleFilterBarView? = null
    /**
     * Non-null only while the popup is open, which keeps a second popup from opening.
     */
    private var filterPopup: PopOver? = null
    /**
     * Index into filters, starting at ALL_CREDITS.
     */
    private var selectedFilter = 0

    private val TAG = "AudiobookCreditSummaryFragment"

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Read here so onActivityCreated can decide whether to set the activity title.
        isDualPanel = resources.getBoolean(BooleanRes.settings_dual_panel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutRes2.audiobook_credit_summary_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupFilterBar()
        setupRecyclerView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If connecting throws, the spinner is hidden and error type 1 shown; otherwise the data
        // request starts from onServiceConnectedBnCloudRequestSvc.
        try {
            BnCloudRequestClient.connect(activity, this@AudiobookCreditSummaryFragment)
        } catch (e: BnCloudServiceException) {
            showContent()
            ErrorDialogs.showError(activity, 1)
        }

        // Update action bar title when not in dual panel mode
        if (!isDualPanel) {
            activity?.let { _activity ->
                _activity.title = getFragmentTitle()
            }
        }
    }

    override fun onServiceConnectedBnCloudRequestSvc(handler: BnCloudRequestClient) {
        cloudHandler = handler
        // An adapter exists here only if a response already arrived, so it is handed the new
        // handler too.
        summaryAdapter?.let { _adapter ->
            _adapter.setCloudHandler(handler)
        }
        requestData(handler)
    }

    override fun onServiceDisconnectedBnCloudRequestSvc() {
        // Nothing to do
    }

    //region CreditSubscriptionCommand
    override fun handleCreditSubscriptionDetailsResponse(subscriptionResponse: GpbAccount.CreditSubscriptionResponseV1) {
        // ignore if fragment no longer valid
        if (!isAdded)
            return

        showContent()

        // Show message when subscription credits are expiring
        if (subscriptionResponse.expiryDays > -1) {
            if (EpdUtils.isBnrvDevice()) {
                view?.findViewById<ViewGroup?>(ViewIds.current_credits_expiring_layout)?.visibility = View.VISIBLE
            }
            view?.findViewById<TextView?>(ViewIds.current_credits_expiring)?.apply {
                text = getString(StringResources.audiobook_credits_expiring_soon, subscriptionResponse.expiryDays)
                visibility = View.VISIBLE
            }
        } else {
            if (EpdUtils.isBnrvDevice()) {
                view?.findViewById<ViewGroup?>(ViewIds.current_credits_expiring_layout)?.visibility = View.GONE
            }
            view?.findViewById<View?>(ViewIds.current_credits_expiring)?.visibility = View.GONE
        }

        // Save the new subscription list
        val newList = subscriptionResponse.subscriptionDetailsList
        if (subscriptionList == null) {
            subscriptionList = SubscriptionCreditHistory(newList)
        } else {
            subscriptionList?.setOrders(newList)
        }
        // Rebuilt after either path, so the rows reflect the newest orders.
        subscriptionList?.rebuildCredits()

        // Need to redraw the recycler view
        updateAdapter()
        // The new pager re-splits pages against the list just received.
        setupPageFooter()
    }

    override fun handleCreditSubscriptionDetailsError(cloudRequestError: FailureResult) {
        // ignore if fragment no longer valid
        if (!isAdded)
            return

        Log.e(TAG, "handleCreditSubscriptionDetailsError: $cloudRequestError")

        showContent()

        // Both device-authentication codes lead to error type 5; any other code leads to type 3.
        when (cloudRequestError.errorCode) {
            "BS0003", // handle unauthenticated device error code
            "AD1007" // this is another error related to device auth issues
            -> ErrorDialogs.showError(activity, 5)
            else -> ErrorDialogs.showError(activity, 3)
        }
    }
    //endregion

    //region Network check
    @SuppressLint("MissingPermission")
    private fun checkNetworkConnection(): Boolean {
        // Stays false with no activity, no active network or no capabilities; true only for Wi-Fi,
        // cellular or Ethernet transport.
        var result = false
        activity?.let { _activity ->
            (_activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .run {
                        getNetworkCapabilities(activeNetwork)?.run {
                            result = hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        }
                    }
        }
        return result
    }
    //endregion

    //region Settings Support

    fun getFragmentTitle() = getString(StringResources.audiobook_settings_credit_summary_header)

    //endregion

    // Private helper methods
    private fun requestData(cloudHandler: BnCloudRequestClient) {
        // Without a usable network no request is sent; the spinner is hidden and error type 2
        // shown.
        if (!checkNetworkConnection()) {
            showContent()
            ErrorDialogs.showError(activity, 2)
        } else {
            CreditSubscriptionCommand(cloudHandler, this).execute5()
        }
    }

    private fun selectFilter(position: Int) {
        // The index is stored first so the title, the adapter status and the new pager all read
        // the same filter; if the filter bar was not found nothing else changes.
        selectedFilter = position
        filterBarView?.let { _filterBarView ->
            _filterBarView.setTextTitle(filters[selectedFilter].title)
            (recyclerView?.adapter as? CreditSummaryAdapter)?.setStatus(filters[selectedFilter].mStatus)
            recyclerView?.adapter?.notifyDataSetChanged()
            // Scrolling to the top matches the new pager, whose pageIndex starts at 0.
            recyclerView?.scrollToPosition(0)

            setupPageFooter()
        }
    }

    private fun styleDropdown(listView: ListView?) {
        listView?.let { _listView ->
            _listView.layoutParams = _listView.layoutParams.apply {
                // The width comes from the filter_dropdown_width dimension while the height wraps
                // its rows.
                width = resources.getDimension(DimensionIds.filter_dropdown_width).toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            _listView.isFocusableInTouchMode = true
            _listView.divider = null
            _listView.dividerHeight = 0
        }
    }

    private fun setupFilterBar() {
        // Needs the inflated view, which is why onViewCreated calls this.
        filterBarView = view?.findViewById(ViewIds.filter_view)
        filterBarView?.disableAllCaps()
        filterBarView?.hideSortViews()
        filterBarView?.apply {
            setTextTitle(filters[selectedFilter].title)
            setOnClickListener {
                showFilterPopup()
            }
        }
    }

    /**
     * Called again on every response and filter change, each time replacing the footer's pager
     * with one that re-splits the current filtered list.
     */
    private fun setupPageFooter() {
        pageFooter = view?.findViewById(ViewIds.footer)
        pageFooter?.setContent(CreditPager())

        pageFooter?.let { footer ->
            EpdRecyclerViewGestureDetector(footer.context, pageFooter).disableScroll(recyclerView)
        }
    }


    /*
     * Creates the recycler view and divider.
     */
    private fun setupRecyclerView() {
        recyclerView = view?.findViewById(ViewIds.recycler_view)
        // Tells RecyclerView that adapter changes do not change its own size.
        recyclerView?.setHasFixedSize(true)

        val recyclerViewLayoutManager = CustomLinearLayoutManager(context)
        recyclerView?.layoutManager = recyclerViewLayoutManager

        // The custom divider is applied only when a context exists and the drawable resolves;
        // otherwise the decoration keeps its default drawable.
        val itemDivider = DividerItemDecoration(context, recyclerViewLayoutManager.orientation).apply {
            context?.let {
                ContextCompat.getDrawable(it, DrawableRes2.audiobook_credit_summary_divider)?.let { drawable ->
                    setDrawable(drawable)
                }
            }
        }

        // Dividers are only shown on non-tablet devices
        if (!IntentUtils.isTablet(context)) {
            recyclerView?.addItemDecoration(itemDivider)
        }
    }

    private fun showFilterPopup() {
        // Don't recreate the menu if the filter menu is already showing
        if (filterPopup != null) {
            return
        }

        // Create a menu
        filterPopup = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5)
        filterPopup?.let { popOver ->
                popOver.setPopupTouchModal(true)

                // Create listview then destroy popup on selection
                popOver.createListView { parent, view, pos, id ->
                    selectFilter(pos)
                    filterPopup?.dismiss()
                }.also { listView ->
                    // Add the filter types
                    listView.adapter = CategoryAdapter(
                            context,
                            LayoutRes2.item_type_filter_layout,
                            LayoutRes2.item_type_filter_layout,
                            filters.toList(),
                            2,
                            selectedFilter
                    )
                    styleDropdown(listView)
                }

                // when the menu is dismissed, set the popup to null so that it can be recreated
                popOver.setOnDismissListener { filterPopup = null }

                // Show the menu
                popOver.showAtViewAnimated(filterBarView?.filterAnchor, false)
                popOver.applyDim()
        }
    }

    //region Helper
    private fun showContent() {
        // Run on each response and error path so the loading spinner does not stay up once the
        // request ends.
        view?.findViewById<ProgressBar?>(ViewIds.loading)?.visibility = View.GONE
        view?.findViewById<ViewGroup?>(ViewIds.main)?.visibility = View.VISIBLE
    }

    private fun updateAdapter() {
        // Does nothing until a subscription list exists; each call replaces the adapter rather
        // than updating the old one, setting the current filter before attaching it.
        subscriptionList?.let { _list ->
            summaryAdapter = CreditSummaryAdapter(_list, cloudHandler).apply {
                setStatus(filters[selectedFilter].mStatus)
                recyclerView?.adapter = this
            }
        }
    }
    //endregion

}
