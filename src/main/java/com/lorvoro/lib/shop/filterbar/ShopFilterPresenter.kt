/*
 * Drives a shop filter bar: it wires the bar's view toggle and three anchor buttons to a
 * ShopViewModel, opens a popup list for media type, language or sort, and writes the chosen index
 * back to the view model. A button click goes through onFilterButtonClick and dispatchFilterClick
 * to a show method. That method builds a CategoryAdapter from the view model's names and current
 * index, wraps it with createDropdown and keeps the popup in dropdownPopup until it is dismissed.
 * In wishlist mode the media type button opens a PopupMenu2 of wishlist profiles instead. Each
 * selection also records the chosen label in AnalyticsManager's feedback data.
 */
package com.lorvoro.lib.shop.filterbar

import app.shop.ProfileSpinnerAdapter
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.bn.nook.widget.PopOver
import com.lorvoro.lib.library.LibraryViewType
import com.lorvoro.lib.widget.CategoryAdapter
import com.lorvoro.lib.widget.FilterBarView
import com.lorvoro.usage.AnalyticsManager
import com.lorvoro.view.PopupMenu2
import app.resources4.DimensionIds
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.library.ui.LibraryUtils

class ShopFilterPresenter(
    mContext: Context?,
    mShopViewModel: ShopViewModel?,
    mFilterHeader: FilterBarView?
) {

    private val context: Context? = mContext
    private var viewModel: ShopViewModel? = mShopViewModel
    private val filterBar: FilterBarView? = mFilterHeader
    private var mediaTypeMenu: PopupMenu2? = null
    /**
     * Non-null only while a dropdown is open; the show methods return early while it is set, so
     * only one dropdown is open at a time.
     */
    private var dropdownPopup: PopOver? = null

    init {
        filterBar?.setViewToggleVisible(true)
        // The lambda reads the viewModel field at call time, so a model passed in later through
        // setViewModel also receives these changes.
        filterBar?.setOnViewTypeChangeListener { viewType ->
            viewModel?.setViewType(viewType)
        }
        filterBar?.setAnchorClickListeners(
            { onFilterButtonClick(FILTER_TYPE_MEDIA_TYPE) },
            { onFilterButtonClick(FILTER_TYPE_LANGUAGE) },
            { onFilterButtonClick(FILTER_TYPE_SORT) }
        )
    }

    /**
     * Any type not matched here, including FILTER_TYPE_SORT, falls through to showSortMenu.
     */
    private fun dispatchFilterClick(filterType: Int) {
        when (filterType) {
            FILTER_TYPE_PRICE -> viewModel?.setPriceChangeError(true)
            // In wishlist mode the media type button picks the wishlist profile instead.
            FILTER_TYPE_MEDIA_TYPE -> if (viewModel?.isWishlistMode == true) showMediaTypeMenu() else showMediaTypeDropdown()
            FILTER_TYPE_LANGUAGE -> showLanguageDropdown()
            else -> showSortMenu()
        }
    }

    /**
     * Returns silently without a context, an anchor or a wishlist list.
     */
    private fun showMediaTypeMenu() {
        val ctx = context ?: return
        val anchor = filterBar?.getMediaTypeAnchor() ?: return
        val wishlists = viewModel?.wishlists ?: return
        // Prefers the profile whose id matches wishlistId and falls back to selectedWishlist; if
        // neither is in the list, indexOf passes -1 as the checked item.
        val selectedProfile = wishlists.firstOrNull { it.profileId == viewModel?.wishlistId }
            ?: viewModel?.selectedWishlist
        val adapter = ProfileSpinnerAdapter(ctx, wishlists)
        val menu = PopupMenu2(ctx, anchor).apply {
            setItems(adapter, wishlists.indexOf(selectedProfile))
            setOnItemClickListener { _, _, position, _ -> selectWishlistProfile(position) }
            setOnDismissListener { mediaTypeMenu = null }
        }
        mediaTypeMenu = menu
        menu.show()
    }

    fun showMediaTypeDropdown() {
        // The dropdownPopup check keeps a second click from stacking another popup over an open
        // one.
        if (dropdownPopup != null || context == null) return
        val anchor = filterBar?.getMediaTypeAnchor() ?: return
        val adapter = CategoryAdapter(
            context,
            LayoutRes2.item_type_filter_layout,
            LayoutRes2.item_type_filter_layout,
            viewModel?.filterNames?.toList() ?: emptyList<String>(),
            FILTER_TYPE_MEDIA_TYPE,
            viewModel?.filterIndex ?: 0
        )
        val popup = createDropdown(FILTER_TYPE_MEDIA_TYPE, adapter)
        dropdownPopup = popup
        popup.showAtViewCentered(anchor, 0f, POPUP_SHADOW_RADIUS_DP)
    }

    fun showLanguageDropdown() {
        if (dropdownPopup != null || context == null) return
        val anchor = filterBar?.getSelectLanguageAnchor() ?: return
        val adapter = CategoryAdapter(
            context,
            LayoutRes2.item_type_filter_layout,
            LayoutRes2.item_type_filter_layout,
            viewModel?.languageNames?.toList() ?: emptyList<String>(),
            FILTER_TYPE_LANGUAGE_LABEL,
            viewModel?.languageIndex ?: 0
        )
        val popup = createDropdown(FILTER_TYPE_LANGUAGE, adapter)
        dropdownPopup = popup
        popup.showAtViewCentered(anchor, 0f, POPUP_SHADOW_RADIUS_DP)
    }

    private fun showSortMenu() {
        if (dropdownPopup != null || context == null) return
        val anchor = filterBar?.getSortTypeAnchor() ?: return
        val adapter = CategoryAdapter(
            context,
            LayoutRes2.item_type_filter_layout,
            LayoutRes2.item_type_filter_layout,
            viewModel?.sortNames?.toList() ?: emptyList<String>(),
            FILTER_TYPE_SORT_LABEL,
            viewModel?.sortIndex ?: 0
        )
        val popup = createDropdown(FILTER_TYPE_SORT, adapter)
        dropdownPopup = popup
        popup.showAtViewCentered(anchor, 0f, POPUP_SHADOW_RADIUS_DP)
    }

    private fun onFilterButtonClick(filterType: Int) {
        dispatchFilterClick(filterType)
    }

    private fun selectMediaType(position: Int) {
        // The model is changed and the price error cleared only when the index really changes;
        // analytics is updated even when the same item is picked again.
        if (position != viewModel?.filterIndex) {
            viewModel?.selectFilter(position)
            viewModel?.setPriceChangeError(false)
        }
        viewModel?.let {
            // Reads filterIndex after selectFilter, so the recorded name is whatever index the
            // model holds after the selection.
            AnalyticsManager.getSendFeedbackData().mShopFilterSelection = it.filterNames[it.filterIndex]
        }
    }

    private fun selectWishlistProfile(position: Int) {
        val ctx = context ?: return
        // get(position) throws if position is outside the list; a missing view model or list
        // leaves profile null, so only analytics runs, with a null name.
        val profile = viewModel?.wishlists?.get(position)
        val selectedId = profile?.getProfileId()
        val username = profile?.getFirstName()
        if (selectedId != null) {
            // wishlistId is compared as a Long, so the profile id is converted before the check.
            val longValue = selectedId.toLong()
            if (viewModel?.wishlistId != longValue) {
                viewModel?.selectWishlist(longValue)
                // Header text is the users_wishlist string formatted with the profile's first
                // name.
                viewModel?.setHeaderText(ctx.getString(StringResources.users_wishlist, username))
                viewModel?.notifyResultsChanged()
                viewModel?.setPriceChangeError(false)
            }
        }
        // Records the name on every click, including a re-pick of the current profile.
        AnalyticsManager.getSendFeedbackData().mWishlistProfileSelection = username
    }

    private fun selectLanguage(position: Int) {
        if (position != viewModel?.languageIndex) {
            viewModel?.selectLanguage(position)
            viewModel?.setPriceChangeError(false)
        }
        viewModel?.let {
            AnalyticsManager.getSendFeedbackData().mShopLanguageSelection = it.languageNames[it.languageIndex]
        }
    }

    private fun selectSort(position: Int) {
        if (position != viewModel?.sortIndex) {
            viewModel?.selectSort(position)
            viewModel?.setPriceChangeError(false)
        }
        // The sort label goes to the wishlist field or the shop field depending on isWishlistMode
        // at the moment of selection.
        viewModel?.let {
            val sortName = it.sortNames[it.sortIndex]
            if (it.isWishlistMode) {
                AnalyticsManager.getSendFeedbackData().mWishlistSortSelection = sortName
            } else {
                AnalyticsManager.getSendFeedbackData().mShopSortSelection = sortName
            }
        }
    }

    private fun createDropdown(filterType: Int, adapter: CategoryAdapter): PopOver {
        val popup = PopOver.create(context, PopOver.PopOverStyle.MAIN_V5)
        // The click handler runs after the caller has stored the popup in dropdownPopup, so the
        // dismiss below closes this same popup.
        val listView = popup?.createListView { parent, view, position, id ->
            when (filterType) {
                FILTER_TYPE_MEDIA_TYPE -> selectMediaType(position)
                FILTER_TYPE_LANGUAGE -> selectLanguage(position)
                FILTER_TYPE_SORT -> selectSort(position)
            }
            dropdownPopup?.dismiss()
        }
        listView?.adapter = adapter
        if (popup != null) {
            // Clearing the field on dismiss is what lets the next dropdown open; without it every
            // later show call would return early.
            popup.setOnDismissListener { dropdownPopup = null }
            popup.isFocusable = true
            popup.isOutsideTouchable = true
        }
        sizeDropdown(listView, filterType)
        // PopOver.create must return a popup here, or this line throws.
        return popup!!
    }

    /**
     * Sets width from a dimension resource, with the sort list using its own wider resource, and
     * height to WRAP_CONTENT unless the screen is shorter than filter_dropdown_max_height.
     */
    private fun sizeDropdown(listView: ListView?, filterType: Int) {
        val ctx = context ?: return
        val params = listView?.layoutParams
        if (params != null) {
            params.width = ctx.resources.getDimension(DimensionIds.filter_dropdown_width).toInt()
        }
        if (filterType == FILTER_TYPE_SORT && params != null) {
            params.width = ctx.resources.getDimension(DimensionIds.filter_dropdown_width_sort_shop).toInt()
        }
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val limitHeight = ctx.resources.getDimension(DimensionIds.filter_dropdown_max_height).toInt()
        val screenHeight = LibraryUtils.getScreenHeight(ctx, true)
        // Example: with a max height of 600 px and a screen height of 480 px, the list is fixed at
        // 480; on a 900 px screen it wraps its content.
        if (screenHeight != null && screenHeight < limitHeight) {
            if (params != null) {
                params.height = screenHeight
            }
        } else if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Layout params are assigned back so the changed width and height take effect.
        listView?.layoutParams = params
        listView?.isFocusableInTouchMode = true
        listView?.divider = null
        listView?.dividerHeight = 0
    }

    /**
     * Later clicks and selections use the new model, since every handler reads this field when it
     * runs.
     */
    fun setViewModel(shopViewModel: ShopViewModel?) {
        viewModel = shopViewModel
    }

    fun setViewType(viewType: LibraryViewType?) {
        val resolvedViewType = viewType ?: return
        filterBar?.setViewType(resolvedViewType)
    }

    fun show() {
        filterBar?.visibility = View.VISIBLE
    }

    fun onResumeFilters() {
        filterBar?.showFilterBar()
    }

    fun onPauseFilters() {
        filterBar?.hideFilterBar()
    }

    fun refreshFilters() {
        filterBar?.showCountText()
    }

    fun resetFilters() {
        filterBar?.hideCountText()
    }

    fun hide() {
        filterBar?.visibility = View.GONE
    }

    fun setResultCount(count: Int) {
        filterBar?.setCount(count)
    }

    fun setTypeAndSort(type: String, sort: String) {
        // Joins the labels into one phrase, e.g. type "by" sort.
        filterBar?.setFilterTexts(type, "by", sort)
    }

    fun setTypeLanguageAndSort(type: String, language: String, sort: String) {
        // Adds the language between type and sort, joined with "in" and "by".
        filterBar?.setAllFilterTexts(type, "in", language, "by", sort)
    }

    companion object {
        private const val POPUP_SHADOW_RADIUS_DP = 10

        /**
         * Dispatch codes for the bar's buttons; createDropdown uses the same codes to route list
         * clicks.
         */
        private const val FILTER_TYPE_PRICE = 0
        private const val FILTER_TYPE_MEDIA_TYPE = 1
        private const val FILTER_TYPE_LANGUAGE = 2
        private const val FILTER_TYPE_SORT = 3

        // Item types passed to the dropdown adapter.
        private const val FILTER_TYPE_LANGUAGE_LABEL = 3
        private const val FILTER_TYPE_SORT_LABEL = 2
    }
}
