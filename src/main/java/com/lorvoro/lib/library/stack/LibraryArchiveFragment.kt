/*
 * Shows archived titles through LibraryBaseFragment hooks, fixing the view type to ARCHIVED and
 * limiting sorting to three orders. The view model is the LibraryViewModel scoped to the host
 * activity. The chosen media type and sort are written to the filter bar as "media by sort". The
 * host is reached by a safe cast to LibraryActivity, for the footer popup, the touch listener, the
 * divider check and hiding the archive. A profile-switch receiver is registered in onCreate and
 * unregistered in onDestroy, so the two must stay paired.
 */
package com.lorvoro.lib.library.stack

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProvider
import com.bn.nook.util.IntentUtils
import com.bn.nook.views.EmptyStateView
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.SortOrder
import app.library.LibraryBaseFragment
import app.library.LibraryViewModel2
import app.resources4.ViewIds

class LibraryArchiveFragment : LibraryBaseFragment() {

    /**
     * Set in onCreate and cleared in onDestroy; null means nothing is registered.
     */
    private var profileSwitchReceiver: BroadcastReceiver? = null

    @IdRes
    override fun getBaseLayoutId(): Int {
        return ViewIds.library_archive_base_layout
    }

    override fun createFooterClickListener(): View.OnClickListener? {
        // If the host is not a LibraryActivity, or the fragment is detached, the click does
        // nothing.
        return View.OnClickListener {
            val activity = activity as? LibraryActivity
            activity?.libraryFragment?.scheduleMorePopup()
        }
    }

    override fun showEmptyState() {
        // The empty-state view is shown only when the selected media type for ARCHIVED is ALL; a
        // null value counts as not ALL.
        if (LibrarySection.ALL == viewModel?.getItem(getTitlesType())?.value) {

            emptyStateView?.setOnEmptyStateClickListener {
                val activity = activity as? LibraryActivity
                activity?.setArchiveShown(false)
            }
            emptyStateView.setCategory(EmptyStateView.EmptyStateType.ARCHIVE)

            emptyStateView?.visibility = View.VISIBLE
        } else {
            viewModel.canAdd(LibrarySection.ALL, getTitlesType())
        }
    }

    override fun getFilterMediaTypes(): List<LibrarySection>? {
        // Unchecked cast of the view model's items value; a null value passes through as null.
        return viewModel.getItems().value as List<LibrarySection>?
    }

    override fun getTouchListener(): View.OnTouchListener? {
        val activity = activity as? LibraryActivity
        return activity?.touchListener
    }

    override fun getSortTypes(): List<SortOrder> {
        return ARCHIVE_SORT_TYPES
    }

    override fun getTitlesType(): LibraryViewModel2.ViewType {
        return LibraryViewModel2.ViewType.ARCHIVED
    }

    override fun createViewModel(): LibraryViewModel2? {
        return activity?.let {
            // Scoped to the activity, so the instance is shared with other users of that
            // activity's provider; returns null when the fragment is not attached.
            ViewModelProvider(it).get(LibraryViewModel::class.java)
        }
    }

    override fun hasDividers(): Boolean {
        val activity = activity as? LibraryActivity
        // True only when the host is a LibraryActivity and isAnyFilterActive returns true.
        return activity?.isAnyFilterActive() == true
    }

    override fun hasHeaderTitle(): Boolean {
        return false
    }

    override fun applyMediaType(mediaType: LibrarySection) {
        // Pairs the new media type with the current ARCHIVED records value as the second filter
        // text.
        updateFilterBar(mediaType, viewModel?.getRecords(getTitlesType())?.value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cursorHelper.useKeyData = true

        val filter = IntentFilter("com.bn.nook.intent.ACTION_PROFILE_SWITCHED")
        profileSwitchReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Every profile-switch broadcast calls canAdd(ALL, ARCHIVED) on the view model.
                viewModel?.canAdd(LibrarySection.ALL, getTitlesType())
            }
        }
        // Registered through the activity, and onDestroy unregisters through the activity; the
        // reference is cleared in onDestroy even when activity is null.
        IntentUtils.registerReceiver(activity, profileSwitchReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()

        profileSwitchReceiver?.let {
            activity?.unregisterReceiver(it)
            profileSwitchReceiver = null
        }
    }

    override fun applySortType(sortType: SortOrder) {
        // Only sorts in ARCHIVE_SORT_TYPES update the bar, paired with the current ARCHIVED media
        // selection.
        if (ARCHIVE_SORT_TYPES.contains(sortType)) {
            updateFilterBar(viewModel?.getItem(getTitlesType())?.value, sortType)
        } else {
            viewModel?.canRemove(SortOrder.MOST_RECENT, getTitlesType())
        }
    }

    override fun isMediaTypeHidden(item: LibrarySection): Boolean {
        // Hidden state follows canAdd for ARCHIVED; without a view model the type is shown.
        return viewModel?.canAdd(item, getTitlesType()) ?: false
    }

    override fun isSortTypeHidden(item: SortOrder?): Boolean {
        // Hidden state follows canRemove for ARCHIVED; without a view model the sort is shown.
        return viewModel?.canRemove(item, getTitlesType()) ?: false
    }

    private fun updateFilterBar(mediaType: LibrarySection?, sortType: SortOrder?) {
        // Null values become empty strings, so MOST_RECENT with no media type sets the texts "",
        // "by" and MOST_RECENT's string.
        val mediaTypeText = mediaType?.toString() ?: ""
        val sortTypeText = sortType?.toString() ?: ""

        filterBar.setFilterTexts(mediaTypeText, "by", sortTypeText)
    }

    companion object {
        /**
         * Unlike SelectDownloadDelegate, this list does not include FILE_SIZE.
         */
        private val ARCHIVE_SORT_TYPES: List<SortOrder> =
            listOf(SortOrder.MOST_RECENT, SortOrder.TITLE, SortOrder.AUTHOR)
    }
}
