package com.bn.nook.reader.addons.contentviewer

import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import adapters.TabPagerAdapter
import com.bn.nook.util.DeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.reader.ReadingProgress
import app.resources3.Dimensions
import app.resources3.ResourceIds

class AddOnContentViewer {

    private suspend fun setupTabs() {

        notesTabBt = cnpNavbar.findViewById<Button>(ResourceIds.cnp_notes_tab_button)
        bookmarksTabBt = cnpNavbar.findViewById<Button>(ResourceIds.cnp_bookmarks_tab_button)
        contentsTabBt = cnpNavbar.findViewById<Button>(ResourceIds.cnp_contents_tab_button)
        lookupWordsTabBt = cnpNavbar.findViewById<Button>(ResourceIds.cnp_lookupwords_tab_button)

        if (ReadingProgress.instance.isDrp()) {
            // Hiding the buttons is switched to the main dispatcher because this suspend function
            // may run on another thread.
            withContext(Dispatchers.Main) {
                hideTabButtons()
            }
        }


        if (DeviceUtils.isInAndroidMultiWindow(addOnManager.activity)) {
            val communalHeight = addOnManager.activity.resources.getDimensionPixelSize(Dimensions.toc_tab_height_in_split_screen_mode)
            bookmarksTabBt!!.layoutParams.height = communalHeight
            contentsTabBt!!.layoutParams.height = communalHeight
            notesTabBt!!.layoutParams.height = communalHeight
            // The lookup-words button may be absent, so it is reached with safe calls while the
            // other three are asserted non-null.
            lookupWordsTabBt?.layoutParams?.height = communalHeight
        }


        bookmarksTabBt!!.setOnClickListener(tabClickListener)
        contentsTabBt!!.setOnClickListener(tabClickListener)
        // Contents starts selected, matching page 0 in onPageSelected.
        contentsTabBt!!.isSelected = true
        lookupWordsTabBt?.setOnClickListener(tabClickListener)
        notesTabBt!!.setOnClickListener(tabClickListener)


        // Each start call runs here, in list order, before runSetupTabs receives the results.
        val listOfTasks = listOf(startLoadTabs(),
            startCnpDataLoad(),
            startRefreshTabs(),
            startReloadAllTabs()
        )
        runSetupTabs(listOfTasks)
    }


    private fun setupPager(list: java.util.ArrayList<View>) {
        viewPager = cnpNavbar.findViewById<ViewPagerWithControlledSwipe>(ResourceIds.viewpager)
        
        viewPager.adapter = TabPagerAdapter(list)
        // Setting the limit to the page count keeps every tab page alive, so swiping never
        // destroys and rebuilds one.
        viewPager.offscreenPageLimit = list.size
    }

    inner class TabPageChangeListener: ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(p0: Int) {
            // N/A
        }

        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            // N/A
        }

        /**
         * Positions map to tabs as 0 contents, 1 notes, 2 bookmarks, 3 lookup words, so this must
         * match the page order given to setupPager. Any other position leaves the selection
         * unchanged.
         */
        override fun onPageSelected(position: Int) {
            when (position) {
                0 -> {
                    bookmarksTabBt!!.isSelected = false
                    contentsTabBt!!.isSelected = true
                    lookupWordsTabBt?.isSelected = false
                    notesTabBt!!.isSelected = false
                }

                1 -> {
                    bookmarksTabBt!!.isSelected = false
                    contentsTabBt!!.isSelected = false
                    lookupWordsTabBt?.isSelected = false
                    notesTabBt!!.isSelected = true
                }
                2 -> {
                    bookmarksTabBt!!.isSelected = true
                    contentsTabBt!!.isSelected = false
                    lookupWordsTabBt?.isSelected = false
                    notesTabBt!!.isSelected = false
                }
                3 -> {
                    bookmarksTabBt!!.isSelected = false
                    contentsTabBt!!.isSelected = false
                    lookupWordsTabBt?.isSelected = true
                    notesTabBt!!.isSelected = false
                }
            }
        }

    }

}
