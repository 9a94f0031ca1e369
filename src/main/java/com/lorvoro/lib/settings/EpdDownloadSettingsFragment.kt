/*
 * Download settings screen for EPD devices, showing DownloadSettingsFragment content with a page
 * footer. The outer fragment creates the content fragment once and updates the footer once layout
 * is done. The inner fragment tracks the current page and drives its EpdListLayoutManager from the
 * footer's next and previous callbacks.
 */
package com.lorvoro.lib.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.resources4.StringResources
import com.bn.nook.widget.EpdListLayoutManager
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.epdcommon.view.PageFooter

class EpdDownloadSettingsFragment : SettingsEpdFragment() {
    override fun getContentFragment(): Fragment {
        if (mFragment == null) {
            mFragment = DownloadSettingsFooterContentFragment()
        }
        return mFragment
    }

    override fun getTitleResourceId(): Int {
        return StringResources.download_settings_header
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Footer page counts depend on layout, so updateFooter runs now if layout is already done
        // and otherwise after the first layout change; the listener removes itself, so it runs
        // once.
        if (view.isLaidOut && !view.isLayoutRequested) {
            updateFooter()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    updateFooter()
                }
            })
        }
    }

    class DownloadSettingsFooterContentFragment : DownloadSettingsFragment(), PageFooter.PageNavigationListener {
        private var mLayoutManager: EpdListLayoutManager? = null
        /**
         * Zero-based page index; getCurrentPage reports it one-based, so the first page shows as
         * 1.
         */
        private var mCurrentPage = 0

        override fun getCurrentPage(): Int {
            return mCurrentPage + 1
        }

        override fun getFragmentTitle(): String {
            return getString(StringResources.download_settings_header)
        }

        override fun getTotalPage(): Int {
            // Zero until onCreateLayoutManager has created the manager.
            return mLayoutManager?.pageCount ?: 0
        }

        override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
            mLayoutManager = EpdListLayoutManager()
            return mLayoutManager!!
        }

        override fun onNextPage() {
            // Keeps the index within 0 to total minus 1: with 3 pages it moves from 0 to 1 to 2
            // and then stops.
            if (mCurrentPage < getTotalPage() - 1) {
                mCurrentPage++
                mLayoutManager?.scrollToPage(mCurrentPage)
                refreshIfNecessary()
            }
        }

        override fun onPrevPage() {
            if (mCurrentPage > 0) {
                mCurrentPage--
                mLayoutManager?.scrollToPage(mCurrentPage)
                refreshIfNecessary()
            }
        }

        /**
         * Runs after every page move, passing the window's decor view to EpdUtils.fullRefresh.
         */
        private fun refreshIfNecessary() {
            EpdUtils.fullRefresh(requireActivity().window.decorView)
        }
    }
}
