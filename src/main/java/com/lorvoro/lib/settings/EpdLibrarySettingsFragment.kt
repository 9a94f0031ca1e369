/*
 * Library settings screen for EPD devices, with LibrarySettingsFragment content split into exactly
 * two pages for the footer. The second page starts just after the preference keyed
 * epd_dummy_preference, whose adapter position is looked up each time the fragment resumes.
 */
package com.lorvoro.lib.settings

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceGroup
import app.resources4.StringResources
import com.bn.nook.widget.CustomLinearLayoutManager
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.epdcommon.view.PageFooter

class EpdLibrarySettingsFragment : SettingsEpdFragment() {

    /** @inheritDoc */
    override fun getContentFragment(): Fragment? {
        if (mFragment == null) {
            mFragment = LibrarySettingsFooterContentFragment()
        }
        return mFragment
    }

    /** @inheritDoc */
    override fun getTitleResourceId(): Int {
        return StringResources.library_setting_title
    }

    /**
     * Content fragment that mixes in the [PageFooter] [PageFooter.PageNavigationListener] functionality
     * to jump between pages.
     */
    class LibrarySettingsFooterContentFragment : LibrarySettingsFragment(), PageFooter.PageNavigationListener {

        /**
         * Adapter positions where each page starts; page one always starts at 0, and the second
         * entry is filled in onResume.
         */
        private val mPageStart = arrayOf(0, 0)

        private var mCurrentPage = 0

        override fun getCurrentPage(): Int {
            return mCurrentPage + 1
        }

        override fun getFragmentTitle(): String {
            return getString(StringResources.library_setting_title)
        }

        override fun getTotalPage(): Int {
            return mPageStart.size
        }

        override fun onNextPage() {
            if (mCurrentPage < mPageStart.size - 1) {
                val manager = getListView().getLayoutManager() as? CustomLinearLayoutManager
                // The pre-increment moves to the next page before its start is read; if the dummy
                // preference sits at position 7, page two scrolls position 8 to the top with zero
                // offset.
                manager?.scrollToPositionWithOffset(mPageStart[++mCurrentPage], 0)
                refreshIfNecessary()
            }
        }

        override fun onPrevPage() {
            if (mCurrentPage > 0) {
                val manager = getListView().getLayoutManager() as? CustomLinearLayoutManager
                manager?.scrollToPositionWithOffset(mPageStart[--mCurrentPage], 0)
                refreshIfNecessary()
            }
        }

        override fun onResume() {
            super.onResume()
            val adapter = getListView().getAdapter() as? PreferenceGroup.PreferencePositionCallback
            if (adapter != null) {
                // Stays 0 when the adapter does not expose preference positions.
                mPageStart[1] = adapter.getPreferenceAdapterPosition("epd_dummy_preference") + 1
            }
        }

        private fun refreshIfNecessary() {
            // Runs after each page move; activity!! requires the fragment to still be attached.
            EpdUtils.fullRefresh(activity!!.window.decorView)
        }
    }
}
