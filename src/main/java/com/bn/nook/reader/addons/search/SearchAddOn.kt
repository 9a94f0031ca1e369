/*
 * Shows and hides a lazily built search bar inside the reader activity's pager view, driven by
 * message codes from the manager. handleMessage sends codes 7, 9, 14, 19, 20, 21 and 25 to
 * doOnHide on the main thread, and code 17 to showSearch. showSearch and startSearch both attach
 * the bar first, send message 15 to the manager and then show the bar; startSearch can also run a
 * query. doOnHide either only lowers the keyboard, or fully resets the bar and restores the
 * activity's reading state.
 */
package com.bn.nook.reader.addons.search

import android.os.Message
import android.view.View
import android.view.ViewGroup
import androidx.core.app.safeLaunch
import androidx.lifecycle.lifecycleScope
import com.bn.nook.cloud.iface.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import addon.ReaderAddOn
import addons.AddOnManager

class SearchAddOn(private val manager: AddOnManager) : ReaderAddOn {

    /**
     * Built on first access, which includes the isShown reads in the log calls and in doOnHide.
     */
    private val searchView  by lazy { AddOnSearchBar(manager.readerActivity) }

    /** The search bar, built on first use. */
    fun getView(): View = searchView

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // Messages that close the search bar
            7,
            9,
            14,
            19,
            20,
            21,
            25
            -> {
                // The hide is launched on the activity's lifecycle scope and switched to Main
                // because it touches views.
                manager.readerActivity.lifecycleScope.safeLaunch {
                    withContext(Dispatchers.Main) {
                        doOnHide(msg.what)
                    }
                }
            }

            17 -> {
                showSearch(true)
            }

        }

    }

    private fun doOnHide(event: Int) {
        Log.d(TAG, "doOnHide : isShown : ${searchView.isShown}")

        // Event 25 while results exist only lowers the keyboard 300 ms later, so the bar and its
        // results stay on screen.
        if (shouldDeferHide(event)) {
            searchView.postDelayed(
                { searchView.setKeyBoardVisible(false) },
                300L
            )
        } else if (searchView.isShown) {
            // A bar that is not shown is left untouched; a shown one loses its text, any running
            // search, its nav buttons and the keyboard before it is hidden.
            searchView.clearSearchText()
            searchView.cancelSearch()
            searchView.hideNavButtons()
            searchView.setKeyBoardVisible(false)
            searchView.visibility = View.GONE
            manager.readerActivity.hideActionBar()
            manager.readerActivity.restorePureReading()
        }
    }

    private fun shouldDeferHide(event: Int): Boolean {
        // Only the keyboard goes down while there are search results
        val shouldWaitForKeyboardHide = 25 == event
                && searchView.hasResults()
        return shouldWaitForKeyboardHide
    }

    private fun attachSearchView() {
        // Open the search bar
        val readerActivity = manager.readerActivity
        readerActivity.openSearchBar()
        // Detach from the current parent
        if (searchView.parent != null) {
            (searchView.parent as ViewGroup).removeView(searchView)
        }
        readerActivity.pagerView.addView(searchView)
        // Uses the params that addView assigned, with the top margin set to zero so the bar sits
        // at the top edge of the pager view.
        val params: ViewGroup.MarginLayoutParams =
            searchView.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin =
            0
        searchView.layoutParams = params
        // Make it visible again
        searchView.visibility = View.VISIBLE
    }

    override fun isShown(): Boolean
         {
            Log.d(TAG, "isShown : ${searchView.isShown}")
            return searchView.isShown
        }

    fun hasResults(): Boolean = searchView.hasResults()

    /**
     * The steps run in a fixed order: attach, hide the action bar if there is one, send message
     * 15, then show the bar.
     */
    fun showSearch(force: Boolean) {
        Log.d(TAG, "onClick : isShown : ${searchView.isShown}")

        attachSearchView()



        // Hide the action bar
        val actionBar = manager.readerActivity.supportActionBar
        if (null != actionBar) {
            actionBar.hide()
        }
        manager.sendMessage(15)
        searchView.showSearchBar()


    }

    fun startSearch(query: String?) {
        Log.d(TAG, "startSearch : $query")

        attachSearchView()
        manager.sendMessage(15)
        searchView.showSearchBar()
        // Nav buttons appear only if the field already holds non-blank text; for example, "  "
        // trims to length 0 and shows none.
        if (searchView.searchField.getText().toString().trim().length > 0) {
            searchView.showNavButtons()
        }
        // A null query only shows the bar; otherwise the query is trimmed, so " tea " searches
        // "tea".
        query?.let {
            searchView.startSearch(it.trim())
        }
    }

    private companion object {
        private const val TAG = "AddOnSearch"
    }
}
