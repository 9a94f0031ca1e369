/*
 * Drives a popup navigation panel for the reader with up to four swipeable pages: contents, notes,
 * bookmarks and lookup words. The add-on manager's messages reach handleMessage. Message 2 builds
 * the popup once: it registers this object as the receiver for the contents action, inflates the
 * layout and sets up the tabs in the background. Each broadcast then calls toggleNavbar, which
 * either hides the popup or sizes and shows it through updateNavbarLayout. The tab views, the
 * pager and the single confirmation dialog are shared state, so the popup must be built before any
 * broadcast arrives or any tab button is clicked.
 */
package com.bn.nook.reader.addons.contentviewer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.app.safeLaunch
import androidx.lifecycle.lifecycleScope
import com.bn.nook.cloud.iface.Log
import com.bn.nook.reader.activities.ReaderActivity
import com.bn.nook.reader.addons.scrub.ScrubController
import com.bn.nook.reader.lib.cnp.ui.CNPBookmarksTabView
import com.bn.nook.reader.lib.cnp.ui.CNPContentsTabView
import com.bn.nook.reader.lib.cnp.ui.CNPLookupWordsTabView
import com.bn.nook.reader.lib.cnp.ui.CNPNavbarView
import com.bn.nook.reader.lib.cnp.ui.CNPNotesTabView
import com.bn.nook.reader.util.ReaderHelper
import com.bn.nook.util.DeviceUtils
import com.bn.nook.util.IntentUtils
import com.bn.nook.widget.DismissableFrameLayout
import com.bn.nook.widget.EpdRecyclerView
import com.bn.nook.widget.PopOver
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.usage.AnalyticsManager
import com.lorvoro.usage.AnalyticsTypes
import com.lorvoro.view.NookAlertDialog
import notes.BookmarkListAdapter
import addon.ReaderAddOn
import addons.AddOnManager
import app.reader.ReadingProgress
import app.display.DisplayDimens
import reader.theme.DebugFlags
import reader.theme.OrientationDetector
import app.resources3.Dimensions
import app.resources3.IntegerResources
import app.resources3.LayoutRes2
import app.resources3.ResourceIds
import app.resources3.StringResources2
import app.input.ViewUtils
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import androidx.viewpager.widget.ViewPager
import pager.TabPagerAdapter

class AddOnContentViewer(
    private val manager: AddOnManager,
    private val scrub: ScrubController,
) : BroadcastReceiver(), ReaderAddOn {

    private var titleView: TextView? = null
    /**
     * Assigned only in showPopup and never set back to null here, so once it is built, every later
     * message 2 takes the close path instead of building again.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The long-press item menu. showItemMenu dismisses and replaces it on every call, so at most
     * one item menu is alive.
     */
    private var popOver: PopOver? = null
    private lateinit var  viewPager: ViewPagerWithControlledSwipe
    private lateinit var closeBt: Button
    /**
     * Added in initCloseButton and removed in unregisterListeners. It keeps the close button
     * visible only while touch exploration is on.
     */
    private var touchExplorationListener: AccessibilityManager.TouchExplorationStateChangeListener? = null
    /**
     * One dialog shared by all three remove-all confirmations. Each show rewrites its title,
     * message and both buttons before calling show.
     */
    private var dialog: NookAlertDialog? = null
    internal lateinit var cnpNavbar: CNPNavbarView
    internal lateinit var notesTabBt: Button
    private lateinit var bookmarksTabBt: Button
    private lateinit var contentsTabBt: Button
    /**
     * Nullable because the navbar layout may lack this button. When it is null, runSetupTabs adds
     * no lookup words page, and every selection update skips it through the safe calls.
     */
    internal var lookupWordsTabBt: Button? = null
    internal lateinit var notesTab: CNPNotesTabView
    internal var bookmarksLayout: LinearLayout? = null
    internal var highlightsCountText: TextView? = null
    internal var highlightsHintText: TextView? = null
    private var bookmarksCountText: TextView? = null
    private var notesCountText: TextView? = null
    internal lateinit var notesShowToggleCB: CheckBox
    internal lateinit var bookmarksTab: CNPBookmarksTabView
    internal var contentsLayout: LinearLayout? = null
    internal var chapterText: TextView? = null
    internal var pageNumberText: TextView? = null
    private var progressText: TextView? = null
    internal lateinit var contentsTab: CNPContentsTabView
    internal lateinit var lookupWordsTab: CNPLookupWordsTabView

    /**
     * Maps each tab button to its pager page: contents 0, notes 1, bookmarks 2, lookup words 3,
     * matching the order runSetupTabs adds pages. The scroll is animated only when EpdUtils is not
     * enabled, and the selected flags must stay in step with TabPageChangeListener.
     */
    private val tabClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            ResourceIds.cnp_contents_tab_button -> {
                viewPager.setCurrentItem(0, !EpdUtils.isEnabled())
                bookmarksTabBt.setSelected(false)
                contentsTabBt.setSelected(true)
                lookupWordsTabBt?.setSelected(false)
                notesTabBt.setSelected(false)
            }

            ResourceIds.cnp_notes_tab_button -> {
                viewPager.setCurrentItem(1, !EpdUtils.isEnabled())
                bookmarksTabBt.setSelected(false)
                contentsTabBt.setSelected(false)
                lookupWordsTabBt?.setSelected(false)
                notesTabBt.setSelected(true)
            }

            ResourceIds.cnp_bookmarks_tab_button -> {
                viewPager.setCurrentItem(2, !EpdUtils.isEnabled())
                bookmarksTabBt.setSelected(true)
                contentsTabBt.setSelected(false)
                lookupWordsTabBt?.setSelected(false)
                notesTabBt.setSelected(false)
            }

            ResourceIds.cnp_lookupwords_tab_button -> {
                viewPager.setCurrentItem(3, !EpdUtils.isEnabled())
                bookmarksTabBt.setSelected(false)
                contentsTabBt.setSelected(false)
                lookupWordsTabBt?.setSelected(true)
                notesTabBt.setSelected(false)
            }

            else -> {}
        }
    }
    internal var titleLabel: TextView? = null
    internal var listView: ListView? = null
    internal var recyclerView: EpdRecyclerView? = null
    private var emptyView: TextView? = null
    internal lateinit var bookmarksClearAllTv: TextView
    internal lateinit var notesClearAllTv: TextView
    internal lateinit var notesShowAllTv: TextView
    internal lateinit var lookupWordsClearAllTv: TextView
    internal lateinit var lookupWordsShowAllTv: TextView
    /**
     * Exposes the constructor's manager and scrub controller to the helper classes in this
     * package, which receive this viewer as a parameter.
     */
    internal val addOnManager: AddOnManager get() = manager
    internal val scrubAddOn: ScrubController get() = scrub
    internal var swipeEnabled = true

    /**
     * Dismisses without clearing the reference, so the next confirmation reuses the same dialog
     * object.
     */
    private fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    /**
     * Creates the shared dialog on first use, then fills it in for removing bookmarks. Confirming
     * removes all bookmarks for the current book's ean through the lookup words manager.
     */
    private fun showRemoveBookmarksDialog() {
        if (dialog == null) {
            dialog = NookAlertDialog.Builder(manager.readerActivity).create()
        }
        if (dialog != null) {
            dialog!!.setTitle(StringResources2.remove_all_bookmarks_conf_title)
            dialog!!.setMessage(manager.readerActivity.resources.getString(StringResources2.remove_all_bookmarks_conf_text))
            dialog!!.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                manager.readerActivity.resources.getString(StringResources2.cancel_label)
            ) { _, _ ->
                dialog!!.cancel()
            }
            dialog!!.setButton(
                DialogInterface.BUTTON_POSITIVE,
                manager.readerActivity.resources.getString(StringResources2.remove_all_button_lable)
            ) { _, _ ->
                manager.readerActivity.getLookupWordsManager().removeAllBookmarks(
                    ReadingProgress.getInstance().ean
                )
                dialog!!.dismiss()
            }
            // With EpdUtils enabled, cancelling asks for a full refresh of the bookmarks tab at
            // page width. The listener is set again on every show, replacing whichever listener an
            // earlier confirmation left on the shared dialog.
            if (EpdUtils.isEnabled()) {
                dialog!!.setOnCancelListener { _ ->
                    EpdUtils.fullRefreshAfter(
                        bookmarksTab,
                        true,
                        DisplayDimens.getPageWidth()
                    )
                }
            }
        }
        dialog?.show()
    }

    /**
     * Same flow as the bookmarks confirmation, but confirming clears the annotations of the
     * current ReadingProgress instance.
     */
    private fun showRemoveHighlightsDialog() {
        if (dialog == null) {
            dialog = NookAlertDialog.Builder(manager.readerActivity).create()
        }
        if (dialog != null) {
            dialog!!.setTitle(StringResources2.remove_all_hl_conf_title)
            dialog!!.setMessage(manager.readerActivity.resources.getString(StringResources2.remove_all_hl_conf_text))
            dialog!!.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                manager.readerActivity.resources.getString(StringResources2.cancel_label)
            ) { _, _ ->
                dialog!!.cancel()
            }
            dialog!!.setButton(
                DialogInterface.BUTTON_POSITIVE,
                manager.readerActivity.resources.getString(StringResources2.remove_all_button_lable)
            ) { _, _ ->
                manager.readerActivity.getLookupWordsManager().clearAnnotations(
                    ReadingProgress.getInstance()
                )
                dialog!!.dismiss()
            }
            // Cancelling here asks for a full refresh of the notes tab instead of the bookmarks
            // tab.
            if (EpdUtils.isEnabled()) {
                dialog!!.setOnCancelListener { _ ->
                    EpdUtils.fullRefreshAfter(
                        notesTab,
                        true,
                        DisplayDimens.getPageWidth()
                    )
                }
            }
        }
        dialog?.show()
    }

    /**
     * Same flow again for lookup words. After clearing them, it posts UI action 11 with 7 through
     * the manager. A message with what 11 reaches handleUiAction with its arg1.
     */
    private fun showRemoveLookupsDialog() {
        if (dialog == null) {
            dialog = NookAlertDialog.Builder(manager.readerActivity).create()
        }
        if (dialog != null) {
            dialog!!.setTitle(StringResources2.remove_all_lookups_conf_title)
            dialog!!.setMessage(manager.readerActivity.resources.getString(StringResources2.remove_all_lookups_conf_text))
            dialog!!.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                manager.readerActivity.resources.getString(StringResources2.cancel_label)
            ) { _, _ ->
                dialog!!.cancel()
            }
            dialog!!.setButton(
                DialogInterface.BUTTON_POSITIVE,
                manager.readerActivity.resources.getString(StringResources2.remove_all_button_lable)
            ) { _, _ ->
                manager.readerActivity.getLookupWordsManager().clearLookupWords()
                manager.postUiAction(11, 7)
                dialog!!.dismiss()
            }
            // This cancel listener also refreshes the notes tab.
            if (EpdUtils.isEnabled()) {
                dialog!!.setOnCancelListener { _ ->
                    EpdUtils.fullRefreshAfter(
                        notesTab,
                        true,
                        DisplayDimens.getPageWidth()
                    )
                }
            }
        }
        dialog?.show()
    }

    /**
     * Hides the popup at once when it is showing, then after 800 ms runs hideContentCoroutine on
     * the main thread in the activity's lifecycleScope. The item menu is dismissed whether or not
     * the popup was showing.
     */
    private fun closeContentsWithDelay() {
        if (isShowing) {
            hideCnpNavbar()
            manager.readerActivity?.lifecycleScope?.safeLaunch  {
                delay(800L)
                withContext(Dispatchers.Main) {
                    hideContentCoroutine(this@AddOnContentViewer)
                }
            }
        }
        if (popOver != null) {
            popOver!!.dismiss()
        }
    }

    /**
     * Builds the popup without showing it; it appears only when toggleNavbar calls
     * updateNavbarLayout. The receiver is registered here, so broadcasts reach onReceive only
     * after the first build.
     */
    private fun showPopup() {
        if (popupWindow != null) {
            closeContentsWithDelay()
        } else {
            // add broadcast receiver for contents command
            IntentUtils.registerReceiver(
                manager.readerActivity, this,
                IntentFilter("com.bn.nook.reader.action.contents")
            )

            val inflater: LayoutInflater = manager.readerActivity.getLayoutInflater()
            val layout: View = inflater.inflate(LayoutRes2.content_viewer_popup, null)

            // Dismissal reported by the frame, such as a touch outside, hides the popup through
            // hideCnpNavbar.
            val frameLayout = DismissableFrameLayout(
                manager.readerActivity,
                DismissableFrameLayout.DismissListener { this.hideCnpNavbar() })
            // The inflated layout fills the frame.
            frameLayout.addView(layout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Sized WRAP_CONTENT for now; updateNavbarLayout sets the real width and height before
            // each show. The true argument makes the popup focusable.
            popupWindow =
                PopupWindow(
                    frameLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                ).apply {
                    isOutsideTouchable = true
                }
            cnpNavbar = layout.findViewById<View>(ResourceIds.cnp_navbar_layout) as CNPNavbarView
            // A spec of 0 is UNSPECIFIED with size 0, so the navbar measures to its own preferred
            // size.
            cnpNavbar.measure(0, 0)

            // Tab setup runs in the background and is not awaited, so the tab fields are only
            // ready once setupTabs and runSetupTabs have finished.
            loadNavbarAsync()
            initCloseButton(layout)
            // Creates the shared dialog ahead of the first remove-all request.
            if (dialog == null) {
                dialog = NookAlertDialog.Builder(manager.readerActivity).create()
            }
        }
    }

    /**
     * Opens the item menu near the long-pressed row. Item id 1 or 3 opens the note editor for the
     * annotation at position. Id 2 jumps to the annotation's location, or for a bookmark, to the
     * location of the bookmarks list adapter's item at position. Any other id is only logged.
     */
    private fun showItemMenu(anchor: View, position: Int, isAnnotation: Boolean, disableEdit: Boolean) {
        if (popOver != null) {
            popOver!!.dismiss()
            popOver = null
        }

        val activity: ReaderActivity? = manager.readerActivity
        if (activity != null) {
            popOver = PopOver.create(activity, PopOver.PopOverStyle.MAIN)
            if (popOver != null) {
                popOver!!.createListView(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, itemPosition: Int, id: Long) {
                        if (id.toInt() == 1 || id.toInt() == 3) {
                            ReaderHelper.startEditNoteActivity(
                                activity,
                                ReadingProgress.getInstance().ean,
                                ReadingProgress.getInstance().bookType.ordinal,
                                activity.lookupWordsManager.getAnnotation(position),
                                false
                            )
                            popOver!!.dismiss()
                        } else if (id.toInt() == 2) {
                            if (isAnnotation) {
                                activity.goToLocation(
                                    activity.lookupWordsManager.getAnnotation(position).location
                                )
                            } else {
                                val adapter: BookmarkListAdapter =
                                    bookmarksTab.bookmarksListView.adapter as BookmarkListAdapter
                                val bookmark = adapter.getItem(position)
                                activity.goToLocation(bookmark.location)
                            }
                            popOver!!.dismiss()
                        } else {
                            Log.v(TAG, "Got unknown id : $id")
                        }
                    }
                })
                // The menu type chooses the entries: annotations get an editing menu unless
                // disableEdit is set, and bookmarks get their own menu.
                if (isAnnotation) {
                    if (disableEdit) {
                        popOver!!.setMenuType(DebugFlags.ANNOTATION_NO_EDIT)
                    } else {
                        popOver!!.setMenuType(DebugFlags.ANNOTATION)
                    }
                } else {
                    popOver!!.setMenuType(DebugFlags.BOOKMARK)
                }

                val loc = IntArray(2)
                val content = popOver!!.getContentView()
                // Measured so measuredHeight is available for the arrow-flip check below.
                content.measure(
                    View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                )
                try {
                    var readerView: View = activity.window.decorView
                    val targetX: Int
                    val hasNavBar = DeviceUtils.hasNavBar(activity)
                    val screenWidth = DeviceUtils.getWidth(activity)
                    Log.d(
                        TAG, hasNavBar.toString() + " has Navigation " +
                                "& Orientation : " + activity.getReaderOptions().getScreenOrientation().name
                    )

                    // All three branches give the same targetX, because screenWidth - (screenWidth
                    // - x) is x, so targetX is the anchor's horizontal centre. For x = 100 and
                    // width 60, targetX is 130. Only the view the menu is shown over differs: the
                    // decor view in landscape with a navigation bar, the pager view otherwise.
                    if (hasNavBar &&
                        (activity.readerOptions.getScreenOrientation() === OrientationDetector.ScreenOrientation.REVERSED_LANDSCAPE)
                    ) {
                        readerView = activity.pagerView
                        anchor.getLocationOnScreen(loc)
                        targetX = screenWidth - (screenWidth - loc[0]) + anchor.width / 2
                    } else if (hasNavBar && activity.readerOptions.getScreenOrientation() === OrientationDetector.ScreenOrientation.LANDSCAPE) {
                        anchor.getLocationOnScreen(loc)
                        targetX = screenWidth - (screenWidth - loc[0]) + anchor.width / 2
                    } else {
                        readerView = activity.pagerView
                        anchor.getLocationOnScreen(loc)
                        targetX = screenWidth - (screenWidth - loc[0]) + anchor.width / 2
                    }

                    // Projects 3.5 menu heights below the anchor's top. With the anchor at y 900
                    // and a 200-pixel menu, yAnchor is 1600. On a 1500-pixel display the arrow
                    // flips, while the show point stays at the anchor's vertical centre.
                    val yOffset = 3.5
                    val yAnchor: Double =
                        loc[1] + content
                            .measuredHeight * yOffset

                    val displayHeight = DeviceUtils.getHeight(activity).toDouble()

                    if (yAnchor > displayHeight) {
                        popOver!!.setArrowFlipped(true)
                        popOver!!.showAtPoint(readerView, targetX, loc[1] + anchor.height / 2)
                    } else {
                        popOver!!.showAtPoint(readerView, targetX, loc[1] + anchor.height / 2)
                    }
                } catch (e: Throwable) {
                    // Any failure while placing the menu dismisses it rather than leaving it half
                    // shown.
                    popOver!!.dismiss()
                }
            }
        }
    }

    /**
     * Runs refreshCoroutine for the given type in the activity's lifecycleScope, so the refresh is
     * cancelled along with that scope. Nothing happens when there is no activity.
     */
    private fun handleUiAction(uiType: Int) {
        val activity: ReaderActivity? = manager.readerActivity
        if (activity != null) {
            activity.lifecycleScope.safeLaunch {
                refreshCoroutine(activity, uiType, this@AddOnContentViewer)
            }
        }
    }

    /**
     * Removes the touch exploration listener, then unregisters the receiver and clears the pager
     * listener. A failure in either of those is logged rather than thrown, and a failed unregister
     * skips clearing the pager listener.
     */
    private fun unregisterListeners() {
        val manager =
            this.manager.readerActivity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        if (touchExplorationListener != null) {
            manager.removeTouchExplorationStateChangeListener(touchExplorationListener!!)
        }
        touchExplorationListener = null

        try {
            this.manager.readerActivity.unregisterReceiver(this)
            viewPager.setOnPageChangeListener(null)
        } catch (e: Throwable) {
            Log.w(TAG, "doOnRemove : $e")
        }
    }

    // Verify book is Sideloaded
    private fun isSideloadedEpdDrpBook(): Boolean {
        Log.d(
            TAG,
            "isSideloaded = " + manager.readerActivity.parcelableProduct.isSideloaded
                    + ", EpdUtils.isEpdMode() = " + EpdUtils.isEnabled()
                    + ", Book.getInstance().isDrp = " + ReadingProgress.getInstance().isDrp
        )
        // True only when the book is sideloaded, EpdUtils is enabled and the book is DRP, all
        // three at once.
        return ((manager.readerActivity.parcelableProduct.isSideloaded
                ) && EpdUtils.isEnabled()
                && ReadingProgress.getInstance().isDrp)
    }

    // for popup window
    private fun dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
    }

    /**
     * Runs bookmarks tab init on the main thread, then binding on IO, in that order. runSetupTabs
     * joins the returned Job before building the pager.
     */
    private fun loadCnpDataAsync(): Job {
        return manager.readerActivity.lifecycleScope
            .safeLaunch {
                withContext(Dispatchers.Main) {
                    bookmarksTabInitCoroutine(this@AddOnContentViewer)
                }
                withContext(Dispatchers.IO) {
                    bookmarksTabBindCoroutine(this@AddOnContentViewer)
                }
            }
    }

    /**
     * Despite its name, this counts notes off the main thread, then updates the notes tab with
     * that count on the main thread.
     */
    private fun loadBookmarksAsync() {
        manager.readerActivity.lifecycleScope.safeLaunch {
            val notesCount = withContext(Dispatchers.IO) {
                notesLoadCoroutine(this@AddOnContentViewer)
            }
            withContext(Dispatchers.Main) {
                notesTabUpdateCoroutine(notesCount, this@AddOnContentViewer)
            }
        }
    }

    /**
     * Despite its name, this loads bookmarks on IO and refreshes the bookmarks list on the main
     * thread.
     */
    private fun loadNotesAsync() {
        manager.readerActivity.lifecycleScope
            .safeLaunch {
                val bookmarks = withContext(Dispatchers.IO) {
                    loadBookmarks(this@AddOnContentViewer)
                }
                withContext(Dispatchers.Main) {
                    refreshBookmarks(bookmarks, this@AddOnContentViewer)
                }
            }
    }

    /**
     * Loads the content sections of the current book on IO, then refreshes the contents tab with
     * them on the main thread.
     */
    private fun initCnpChapterViews() {
        Log.d(
            TAG, " [READER]       "
                    + "initCNPChapterViews"
        )

        manager.readerActivity.lifecycleScope.safeLaunch {
            val book = ReadingProgress.getInstance()

            val contentSections = withContext(Dispatchers.IO) {
                loadContents(book, this@AddOnContentViewer)
            }
            withContext(Dispatchers.Main) {
                refreshContents(contentSections, this@AddOnContentViewer)
            }
        }
    }

    private fun loadContentsAsync() {
        // No lookup words are loaded while navigation is enabled on the reader activity.
        if (manager.readerActivity.isNavigationEnabled) {
            return
        }

        // Loads the lookup words on IO and refreshes their tab on the main thread.
        manager.readerActivity.lifecycleScope.safeLaunch {
            val list = withContext(Dispatchers.IO) {
                loadLookupWords(this@AddOnContentViewer)
            }
            withContext(Dispatchers.Main) {
                refreshLookupWords(list, this@AddOnContentViewer)
            }
        }
    }

    /**
     * The close button hides the popup. It is shown only while touch exploration is on, so a user
     * of that mode has an explicit way to close.
     */
    private fun initCloseButton(layout: View) {
        val manager =
            this.manager.readerActivity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        closeBt = layout.findViewById<View>(ResourceIds.close_button) as Button
        closeBt.setOnClickListener { hideCnpNavbar() }

        // The listener is created once and kept in a field, so unregisterListeners can remove the
        // same instance that was added.
        if (touchExplorationListener == null) {
            touchExplorationListener =
                AccessibilityManager.TouchExplorationStateChangeListener { isTalkBackEnabled ->
                    this@AddOnContentViewer.setCloseButtonVisible(
                        isTalkBackEnabled
                    )
                }
        }

        if (touchExplorationListener != null) {
            manager.addTouchExplorationStateChangeListener(touchExplorationListener!!)
        }
        // Applies the current touch exploration state now; the listener covers later changes.
        setCloseButtonVisible(manager.isTouchExplorationEnabled)
    }

    /**
     * Sets up the contents tab on the main thread; the returned Job is joined with the other setup
     * jobs.
     */
    private fun refreshTabsAsync(): Job {
        return manager.readerActivity.lifecycleScope
            .safeLaunch {
                withContext(Dispatchers.Main) {
                    setupContentsTab(this@AddOnContentViewer)
                }
            }
    }

    /**
     * Sets up the lookup words tab on the main thread, then runs LookupWordsSetup on IO.
     */
    private fun reloadAllTabsAsync(): Job {
        return manager.readerActivity.lifecycleScope
            .safeLaunch {
                withContext(Dispatchers.Main) {
                    setupLookupWordsTab(this@AddOnContentViewer)
                }
                withContext(Dispatchers.IO) {
                    LookupWordsSetup(this@AddOnContentViewer).setUp()
                }
            }
    }

    /**
     * The three steps run in order: the notes tab is created on main, set up on IO, then its show
     * toggle is synced on main.
     */
    private fun loadTabsAsync(): Job {
        return manager.readerActivity.lifecycleScope
            .safeLaunch {
                withContext(Dispatchers.Main) { NotesTabCreator(this@AddOnContentViewer).createNotesTab() }
                withContext(Dispatchers.IO) { NotesTabSetup(this@AddOnContentViewer).setUp() }
                withContext(Dispatchers.Main) { NotesShowToggleSync(this@AddOnContentViewer).sync() }
            }
    }

    /**
     * Starts setupTabs on the IO dispatcher without waiting for it.
     */
    private fun loadNavbarAsync() {
        manager.readerActivity.lifecycleScope.safeLaunch {
            withContext(Dispatchers.IO) {
                setupTabs()
            }
        }
    }

    /**
     * Joining first makes every setup job finish before any tab view is added to the pager. Page
     * order is contents, notes, bookmarks, then lookup words, the indices both tab listeners use.
     * With EpdUtils enabled, swiping is turned off so pages change only through the buttons.
     */
    private suspend fun runSetupTabs(tabsTasks: List<Job>) {
        tabsTasks.joinAll()
        // pages of the view pager, the lookup words page only when its tab button exists
        val tabs = ArrayList<View>()
        tabs.add(contentsTab)
        tabs.add(notesTab)
        tabs.add(bookmarksTab)
        if (lookupWordsTabBt != null) {
            tabs.add(lookupWordsTab)
        }
        withContext(Dispatchers.Main) {
            setupPager(tabs)
        }
        if (EpdUtils.isEnabled()) {
            viewPager.setSwipingEnabled(false)
        }
        // Keeps the tab button selection in step with pages reached by swiping.
        viewPager.setOnPageChangeListener(TabPageChangeListener())
    }

    /**
     * These internal wrappers let the package's helper classes reach private behaviour on this
     * viewer.
     */
    internal fun onRemoveBookmarksRequested() = showRemoveBookmarksDialog()

    internal fun onRemoveHighlightsRequested() = showRemoveHighlightsDialog()

    internal fun onRemoveLookupsRequested() = showRemoveLookupsDialog()

    internal fun onItemLongClick(anchor: View, position: Int, isAnnotation: Boolean, disableEdit: Boolean) =
        showItemMenu(anchor, position, isAnnotation, disableEdit)

    internal fun dismissPopup() = dismissPopupWindow()

    internal fun checkSideloadedBook() = isSideloadedEpdDrpBook()

    /** Reloads one tab from the book: bookmarks, notes, contents (chapters) or lookup words. */
    internal fun reloadBookmarks() = loadNotesAsync()

    /**
     * Routes to loadBookmarksAsync, whose body loads the notes count and updates the notes tab.
     */
    internal fun reloadNotes() = loadBookmarksAsync()

    internal fun reloadChapters() = initCnpChapterViews()

    internal fun reloadContents() = loadContentsAsync()

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
     */
    private fun setCloseButtonVisible(isTalkBackEnabled: Boolean) {
        Log.d(TAG, "isTalkBackEnabled : $isTalkBackEnabled")
        if (isTalkBackEnabled) {
            closeBt.visibility = View.VISIBLE
        } else {
            closeBt.visibility = View.GONE
        }
    }

    /**
     * Sizes the popup to fit below the action and status bars, then shows it at the top end of the
     * window. If updateLocation is false and a content view exists, it sits just under that view;
     * otherwise it is offset by the bar heights.
     */
    private fun updateNavbarLayout(updateLocation: Boolean) {
        val activity: ReaderActivity = manager.readerActivity
        val res = activity.resources

        val actionBarHeight = ViewUtils.getActionBarHeight(activity)
        // getIdentifier returns 0 when the system has no such resource, which leaves
        // statusBarHeight at 0.
        val statusBarResource = cnpNavbar.resources.getIdentifier(
            "status_bar_height", "dimen", "android"
        )

        var statusBarHeight = 0
        if (statusBarResource > 0) {
            statusBarHeight = cnpNavbar.resources.getDimensionPixelSize(statusBarResource)
        }

        val yOffset = (actionBarHeight + statusBarHeight)

        val preservedHeight = res.getDimensionPixelSize(
            Dimensions.preserved_bottom_space_for_wrong_popup_position
        )
        val availableHeight: Int

        // Example: with 2000 pixels of height, a 150 action bar, a 60 status bar and 100
        // preserved, yOffset is 210. Available height is then 1690 normally, or 1850 with EpdUtils
        // enabled, which subtracts only the action bar.
        if (EpdUtils.isEnabled()) {
            availableHeight = (res.displayMetrics.heightPixels
                    - actionBarHeight)
        } else {
            availableHeight = (res.displayMetrics.heightPixels
                    - yOffset
                    - preservedHeight)
        }
        // Falls back to the display width when no multi-window width is returned.
        var availableWidth = DeviceUtils.getMultiWindowWidth(activity, false)
            ?.toInt() ?: res.displayMetrics.widthPixels


        Log.d(
            TAG,
            ("yOffset = " + yOffset
                    + ", actionBarHeight = " + actionBarHeight
                    + ", statusBar = " + statusBarHeight
                    + ", availableHeight = " + availableHeight
                    + ", res.getDisplayMetrics().heightPixels = " + res.displayMetrics.heightPixels
                    + ", preservedHeight = " + preservedHeight)
        )

        // -1 marks that the width dimension could not be read; the clamp below then uses the
        // available width.
        var width = -1
        var height = availableHeight


        val actionView = activity.getContentView2()
        try {
            width = res.getDimensionPixelSize(Dimensions.cnp_layout_width)
        } catch (t: Throwable) {
            Log.w(TAG, "showCNPNavBar: Cannot get width")
        }

        // Height starts as the available height and is replaced by a layout dimension only in the
        // cases below. A failure keeps the value reached so far.
        try {
            val orientation = activity.getResources().getConfiguration().orientation
            // In Android multi-window on a non-phone, the resized height applies only for the
            // screen type and the two window types checked here; otherwise the available height
            // stays.
            if (DeviceUtils.isInAndroidMultiWindow(activity)) {
                val values =
                    DeviceUtils.getOrientationAndScreenSize(activity, orientation)
                if (values != null) {
                    val windowType = values[1]
                    val screenType = values[0]
                    if (!DeviceUtils.isPhone() && screenType == "PT ") {
                        if (windowType != "<33%" && windowType == "<50%") {
                            height = res.getDimensionPixelSize(Dimensions.cnp_resized_layout_height)
                        } else if (windowType == "50%") {
                            height = res.getDimensionPixelSize(Dimensions.cnp_resized_layout_height)
                        }
                    }
                }
            } else if (DeviceUtils.isInSMultiWindow(activity)) {
                // In this multi-window mode, only portrait windows at least as wide as the
                // width_600 integer resource get the resized height.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    val windowWidth =
                        DeviceUtils.getMultiWindowWidth(activity, true)!!.toInt()
                    if (windowWidth >= activity.getResources().getInteger(IntegerResources.width_600)) {
                        height = res.getDimensionPixelSize(Dimensions.cnp_resized_layout_height)
                    }
                }
            } else {
                // Outside multi-window, the fixed layout height is used.
                height = res.getDimensionPixelSize(Dimensions.cnp_layout_height)
            }
        } catch (t: Throwable) {
            Log.w(TAG, "showCNPNavBar: Cannot get height")
        }

        // Clamps to the screen: a defined width of 800 with 720 available becomes 720. Height is
        // clamped the same way.
        if (width == -1 || width > availableWidth) {
            Log.d(
                TAG, "showCNPNavBar: defined width = " + width
                        + ", availableWidth = " + availableWidth
            )
            width = availableWidth
        }
        if (availableHeight < height) {
            Log.d(
                TAG, "showCNPNavBar: defined height = " + height
                        + ", availableHeight = " + availableHeight
            )
            height = availableHeight
        }


        Log.d(TAG, "final width = $width, height = $height")
        // Copied to a local so the null check stays valid for the calls below.
        val popupWindow = popupWindow
        if (popupWindow != null) {
            popupWindow.setWidth(width)
            popupWindow.setHeight(height)

            // The screen is tagged for analytics each time the popup is sized and about to be
            // shown.
            AnalyticsManager.getInstance().tagScreen(
                activity,
                AnalyticsTypes.ScreenType.EPUB_READER_TOC
            )

            Log.d(TAG, "actionView == null ? " + (actionView == null))
            if (actionView != null) {
                Log.d(
                    TAG, "actionView.getX() = " + actionView.x
                            + ", actionView.getY() = " + actionView.y
                            + ", actionView.getWidth() = " + actionView.width
                            + ", actionView.getHeight() = " + actionView.height
                )
            }
            Log.d(TAG, "updateLocation = $updateLocation")

            // Showing a popup on a finishing or destroyed activity's window can fail, so it
            // returns without showing.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return
            } else if (actionView != null && !updateLocation) {
                // y is the content view's top in the window plus its height, so the popup starts
                // right below it, flush with the end edge at x 0.
                val location = IntArray(2)
                actionView.getLocationInWindow(location)

                val strLocation = Arrays.toString(location)
                Log.d(TAG, "actionViewLocation = $strLocation")

                popupWindow.showAtLocation(
                    activity.window.decorView,
                    Gravity.TOP or Gravity.END,
                    0,
                    location[1] + actionView.height
                )
            } else {
                popupWindow.showAtLocation(
                    activity.window.decorView,
                    Gravity.TOP or Gravity.END,
                    0,
                    yOffset
                )
            }
        }
    }

    /**
     * Dismisses only while showing and keeps the PopupWindow object, so a later toggle can show it
     * again.
     */
    fun hideCnpNavbar() {
        if (this.isShowing) {
            cnpNavbar.clearAnimation()
            dismissPopupWindow()
        }
    }

    override fun isShowing(): Boolean
         = popupWindow != null && popupWindow!!.isShowing

    /**
     * 9 dismisses the dialog, 0 and 7 hide the popup, and 2 builds the popup, or closes it once
     * built. 24 unregisters the listeners, 25 closes after a delay, and 11 refreshes with arg1.
     * Other codes are ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            9 -> dismissDialog()
            0, 7 -> hideCnpNavbar()
            2 -> showPopup()
            24 -> {
                unregisterListeners()
                return
            }

            25 -> {
                closeContentsWithDelay()
                return
            }

            11 -> handleUiAction(msg.arg1)
            else -> return
        }
    }

    /**
     * Ignores the intent's contents: every contents broadcast toggles the popup.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        toggleNavbar(true)
    }

    /**
     * The argument is only logged; the current showing state alone decides between hiding and
     * showing. Hiding also sends UI action 16 through the manager.
     */
    fun toggleNavbar(value: Boolean) {
        Log.d(TAG, "onClick : $value")

        val shouldShow = !isShowing
        if (!shouldShow) {
            manager.sendUiAction(16)
            cnpNavbar.clearAnimation()
            dismissPopupWindow()
        } else {
            // Added to the pager layout only when it has no parent, since addView throws for a
            // view that already has one.
            if (cnpNavbar.getParent() == null) {
                val readerParent =
                    manager.readerActivity.getPagerView().layout
                readerParent.addView(cnpNavbar)
            }

            manager.readerActivity.getPagerView().prepareForNavbar()
            // The bookmarks tab loads its list on (11, 1), which the reader sends only as its tools
            // show: as the contents show, it lists the bookmarks made since.
            manager.postUiAction(11, 1)

            cnpNavbar.clearAnimation()

            // A missing current page counts as 0. For right-to-left DRP books the page counts from
            // the end: page 30 of 200 becomes 170. For left-to-right DRP books with EpdUtils
            // enabled it shifts by one: 30 becomes 31.
            var pageNumber = ReadingProgress.getInstance().currentPage
                ?: 0
            if (ReadingProgress.getInstance().isRightToLeftDrp) {
                pageNumber =
                    ReadingProgress.getInstance().totalPageCount - pageNumber
            } else if (EpdUtils.isEnabled()
                && ReadingProgress.getInstance().isDrp && !ReadingProgress.getInstance().isRightToLeft
            ) {
                pageNumber++
            }

            Log.d(TAG, "pageNumber = $pageNumber")
            contentsTab.setSelectionByPage(pageNumber)

            // Update notes toggle
            if (notesShowToggleCB.isChecked != manager.readerActivity
                    .getUserPreferences().isShowHighlightsSetting
            ) {
                // Set only when it differs from the user preference, so the checkbox follows
                // changes made elsewhere.
                notesShowToggleCB
                    .setChecked(manager.readerActivity.getUserPreferences().isShowHighlightsSetting)
            }

            // false anchors the popup just below the reader's content view when that view exists.
            updateNavbarLayout(false)
        }
    }

    /**
     * Looks up the tab buttons in the navbar. For DRP books it hides tab buttons on the main
     * thread, and in Android multi-window it gives every button one shared height. It then starts
     * the four setup jobs and waits for them in runSetupTabs.
     */
    private suspend fun setupTabs() {

        notesTabBt = cnpNavbar.findViewById<Button>(ResourceIds.cnp_notes_tab_button)
        bookmarksTabBt = cnpNavbar.findViewById<Button>(ResourceIds.cnp_bookmarks_tab_button)
        contentsTabBt = cnpNavbar.findViewById<Button>(ResourceIds.cnp_contents_tab_button)
        lookupWordsTabBt = cnpNavbar.findViewById<Button>(ResourceIds.cnp_lookupwords_tab_button)

        if (ReadingProgress.getInstance().isDrp()) {
            withContext(Dispatchers.Main) {
                HideTabButtons(this@AddOnContentViewer).hide()
            }
        }


        if (DeviceUtils.isInAndroidMultiWindow(addOnManager.activity)) {
            val communalHeight = addOnManager.activity.resources.getDimensionPixelSize(Dimensions.toc_tab_height_in_split_screen_mode)
            bookmarksTabBt!!.layoutParams.height = communalHeight
            contentsTabBt!!.layoutParams.height = communalHeight
            notesTabBt!!.layoutParams.height = communalHeight
            lookupWordsTabBt?.layoutParams?.height = communalHeight
        }


        bookmarksTabBt!!.setOnClickListener(tabClickListener)
        contentsTabBt!!.setOnClickListener(tabClickListener)
        // The contents tab starts selected, matching pager page 0.
        contentsTabBt!!.isSelected = true
        lookupWordsTabBt?.setOnClickListener(tabClickListener)
        notesTabBt!!.setOnClickListener(tabClickListener)


        // Each call launches its coroutine immediately, so the four jobs run concurrently. Only
        // the steps inside each job are ordered.
        val listOfTasks = listOf(loadTabsAsync(),
            loadCnpDataAsync(),
            refreshTabsAsync(),
            reloadAllTabsAsync()
        )
        runSetupTabs(listOfTasks)
    }


    private fun setupPager(list: java.util.ArrayList<View>) {
        viewPager = cnpNavbar.findViewById<ViewPagerWithControlledSwipe>(ResourceIds.viewpager)
        
        viewPager.adapter = TabPagerAdapter(list)
        // A limit equal to the page count keeps every tab page alive, so switching tabs never
        // recreates a page and loses its loaded list.
        viewPager.offscreenPageLimit = list.size
    }

    inner class TabPageChangeListener: ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
            // N/A
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // N/A
        }

        /**
         * Mirrors tabClickListener's selection for pages reached by swiping; a position outside 0
         * to 3 changes nothing.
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

    companion object {
        private const val TAG = "AddOnContentViewer"
    }
}
