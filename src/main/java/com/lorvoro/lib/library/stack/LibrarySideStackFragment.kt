/*
 * Provides a side-panel variant of the stack titles fragment: a fixed list view with dividers, no
 * header title, no options menu, and a disabled, restyled filter bar. When the library view model
 * is in side-panel mode with no product selected, the fragment shows an author-category empty
 * state and hides the filter bar. It does this both when asked whether to show the empty state and
 * when the adapter is cleared.
 */
package com.lorvoro.lib.library.stack

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import app.resources4.ColorRes
import app.resources4.DimensionIds
import app.resources4.DrawableRes2
import app.resources4.ViewIds
import com.bn.nook.views.EmptyStateView
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.SortOrder as LibrarySortType
import com.lorvoro.lib.library.LibraryViewType

class LibrarySideStackFragment : LibraryStackTitlesFragment() {
  companion object {}

  override fun shouldShowEmptyState(): Boolean {
    if (isAuthorEmptyState()) {
      return true
    }
    return super.shouldShowEmptyState()
  }

  @IdRes
  override fun getBaseLayoutId(): Int {
    return ViewIds.library_side_stack_base_layout
  }

  // Two columns only when half the panel is wider than the minimum item width
  override fun computeItemGrid(viewType: LibraryViewType?, mediaType: LibrarySection?) : Point? {
    // Both arguments are ignored. With integer halving and a 320 px minimum, a 600 px panel gives
    // 300 and so Point(1, 1), while an 800 px panel gives 400 and so Point(1, 2).
    val panelWidth = recyclerView.width
    return if ((panelWidth / 2) <= resources.getDimensionPixelSize(
        DimensionIds.library_side_item_min_width)) {
      Point(1, 1)
    } else {
      Point(1, 2)
    }
  }

  override fun getCurrentViewType(): LibraryViewType? {
    return LibraryViewType.LIST
  }

  override fun hasHeaderTitle(): Boolean {
    return false
  }

  override fun showDividers(): Boolean {
    return true
  }

  override fun onSortChanged(sortType: LibrarySortType?) {
    if (sortType == null) return
    // Joins the subtitle and sort text with " by "; a null sort leaves the bar unchanged.
    filterBar.setFilterTexts(viewModel.subtitle, " by ", sortType.toString())
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(false)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    val v = super.onCreateView(inflater, container, savedInstanceState)
    filterBar.isEnabled = false
    filterBar.setIsSideFragmentFilterBar(true)
    filterBar.setBackgroundResource(DrawableRes2.filter_bar_secondary_background)
    filterBar.setTextColors(
      ColorRes.nook_v5_copy_color, 0, 0)
    return v
  }

  override fun clearAdapter() {
    super.clearAdapter()
    // Acts only while the fragment is added, so the empty-state views are touched only while
    // attached.
    if (isAdded && isAuthorEmptyState()) {
      showEmptyState()
      progressView.visibility = View.GONE
    }
  }

  override fun showEmptyState() {
    if (isAuthorEmptyState()) {
      emptyStateView.setCategory(EmptyStateView.EmptyStateType.AUTHOR)
      emptyStateView.visibility = View.VISIBLE
      filterBar.visibility = View.GONE
    } else {
      super.showEmptyState()
    }
  }

  /**
   * True only for a LibraryViewModel whose side-panel flag is exactly true, with null counting as
   * false, and that has no selected product.
   */
  fun isAuthorEmptyState(): Boolean {
    val currentViewModel = viewModel
    if (currentViewModel is LibraryViewModel) {
      return currentViewModel.getSidePanelModeLive().value == true &&
        currentViewModel.getSelectedProduct() == null
    }
    return false
  }
}
