/*
 * Backs the library screen: it holds every filter, stack and panel flag as LiveData, seeds them
 * from LibraryPreferences and system settings, and hands the same LiveData objects to four
 * sub-models (all titles, shelves, archived, stacks) that produce each tab's content. Broadcasts,
 * shared-preference edits, the setters and lifecycle resumes all funnel into requestReload, which
 * coalesces requests on a Handler that later runs handleReload to restart the load task and reload
 * the tab models. Stack navigation (onProductSelected, popStack, onProductsChanged) drives
 * stacksModule and recomputes hasActiveFilter afterwards. Receivers and the preference listener
 * are registered only by the ON_CREATE callbacks, so the instance must be added as an observer to
 * a lifecycle, whose ON_PAUSE and ON_RESUME then gate loading.
 */
package com.lorvoro.lib.library.stack

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Handler
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.PreferenceManager
import app.annotations2.AnnotationsCountCache
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.bn.nook.util.NookSystemUtils
import com.bn.nook.util.IntentUtils
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.library.LibraryPreferences
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.SortOrder as LibrarySortType
import com.lorvoro.lib.library.LibraryViewType
import app.library.ShelfSnapshot
import com.lorvoro.lib.library.StorageLocation
import com.lorvoro.library.common.dao.LibraryDao
import com.peldavex.entity.ProductDTOKey
import debug.DebugConfig
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import com.lorvoro.lib.library.LibraryProductRepository.ShelfItemPosition
import com.lorvoro.lib.library.LibraryProductRepository.ShelfPosition
import app.library.LibraryViewModel2
import app.library.LibraryViewModel2.ViewType
import app.library.ui.LibraryUtils
import app.product.cursor.ProductCache
import app.entitlements.ProfileManager
import res.R

/**
 * Both constructor arguments may be null and every use goes through ?., so a null
 * LibraryPreferences leaves the filter LiveData null, and the setters, which require a non-null
 * current value, then do nothing. onCleared sets both to null.
 */
class LibraryViewModel(
    private var mPreferences: LibraryPreferences?,
    private var mLibraryDao: LibraryDao?
) : LibraryViewModel2(), LifecycleObserver {
    companion object {
        /**
         * Fixed order of library sections; mediaTypes hands out this same array instance on every
         * call, so a change to its elements is seen by every caller.
         */
        private val MEDIA_TYPES: Array<LibrarySection> = arrayOf(
            LibrarySection.ALL,
            LibrarySection.AUDIOBOOKS,
            LibrarySection.BOOKS,
            LibrarySection.CATALOGS,
            LibrarySection.COMICS,
            LibrarySection.KIDS,
            LibrarySection.MAGAZINES,
            LibrarySection.DOCS,
            LibrarySection.NEWSPAPERS,
            LibrarySection.UNSUPPORTED
        )

        val mediaTypes: Array<LibrarySection>
            get() = MEDIA_TYPES
    }

    /**
     * Handle of the running initial-load task; startLoadTask replaces it and cancels the previous
     * one, and onCleared cancels it.
     */
    private var loadTask: DeleteTask? = null
    /**
     * Author group last opened while the side panel was active; setTitlesPosition reopens it, and
     * it is cleared when the panel turns off, the archive opens, or the shown stack matches it.
     */
    private var selectedProduct: ProductModel? = null

    /**
     * Current profile, primary profile and the current profile's permissions; loadAccountInfo
     * fills all three, in that order.
     */
    private val accountInfo = MutableLiveData<ProfileManager.ProfileInfo?>()
    private val deviceInfo = MutableLiveData<Any?>()
    /**
     * Tab index; getTitlesType maps it to a ViewType through LibraryUtils.toShelfFilter and treats
     * null as 0.
     */
    private val sortPosition = MutableLiveData<Int?>()
    private val entitlements = MutableLiveData<ProfileManager.ProfilePermissions?>()
    /**
     * Main-tab filter flags; each stays null until loadPreferenceValues runs, and stays null
     * whenever mPreferences is null.
     */
    private val showAnnotatedOnly = MutableLiveData<Boolean?>()
    private val showDownloadedOnly = MutableLiveData<Boolean?>()
    private val showUnreadOnly = MutableLiveData<Boolean?>()
    private val showSamplesOnly = MutableLiveData<Boolean?>()
    private val showUnsupportedOnly = MutableLiveData<Boolean?>()
    private val showItemsInShelves = MutableLiveData<Boolean?>()
    private val enableStacks = MutableLiveData<Boolean?>()
    private val enableShelfStacks = MutableLiveData<Boolean?>()
    private val enableAuthorStacks = MutableLiveData<Boolean?>()
    private val sideloadPrompt = MutableLiveData<Boolean?>()
    /**
     * Archive filter flags, read from and written to the ...InArchive preference entries.
     */
    private val showPeriodicalsOnly = MutableLiveData<Boolean?>()
    private val showFavoritesOnly = MutableLiveData<Boolean?>()
    private val showSeriesOnly = MutableLiveData<Boolean?>()
    private val showCollectionsOnly = MutableLiveData<Boolean?>()
    private val showAudiobooksOnly = MutableLiveData<Boolean?>()
    private val archiveEnableStacks = MutableLiveData<Boolean?>()
    private val archiveEnableAuthorStacks = MutableLiveData<Boolean?>()
    /**
     * True only while the latest sync event carried status 2; exposed through getBusy.
     */
    private val syncing = MutableLiveData<Boolean?>()
    /**
     * Incremented by each bumpReloadCount, so observers see one change per executed reload.
     */
    private val reloadCount = MutableLiveData<Int?>()
    /**
     * Set only by setVolumeKeyDown and exposed as getMetadataEnabledLive; resetState turns it off.
     */
    private val sidePanelEnabled = MutableLiveData<Boolean?>()

    /**
     * Receives the result of each load task started by startLoadTask.
     */
    private val initialLoadDone = MutableLiveData<Boolean?>()
    /**
     * Recomputed by updateSidePanel whenever the all-titles sort or view type changes; as a
     * MediatorLiveData it follows those sources only while it has an active observer.
     */
    private val sidePanelShown = MediatorLiveData<Boolean?>()
    /**
     * Whether a stack is open, recomputed from isInStack after every stack push, pop or product
     * change.
     */
    private val hasActiveFilter = MutableLiveData<Boolean?>()
    private val archiveShown = MutableLiveData<Boolean?>()

    /**
     * Cleared on ON_PAUSE; while false, handleReload discards delivered reloads instead of running
     * them.
     */
    private var productLoadingEnabled = true
    /**
     * True until the first sync event after construction arrives; that event only clears the flag
     * and schedules nothing.
     */
    private var awaitingStickyIntent = true

    /**
     * Bridges preference edits to onSharedPreferenceChanged; a null key, as Android reports when
     * preferences are cleared, matches no branch there.
     */
    private val preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
        onSharedPreferenceChanged(preferences!!, key)
    }

    interface Listener {
        fun onSyncComplete()
        fun onProfileSwitched()
        fun onProductsRequested(keys: List<ProductDTOKey>?, profileId: Long, mediaType: LibrarySection, sortType: LibrarySortType?)
    }

    /**
     * Shared by all four sub-models: a completed sync re-evaluates the open stack, a profile
     * switch schedules a USER reload, and requested product keys are appended to the current stack
     * using the application context.
     */
    private val listener : Listener = object: Listener{
        override fun onSyncComplete() = onProductsChanged()

        override fun onProfileSwitched() = requestReload(ReloadReason.USER)

        override fun onProductsRequested(keys: List<ProductDTOKey>?, profileId: Long, mediaType: LibrarySection, sortType: LibrarySortType?) {
            val context = NookApplication.getContext()
            stacksModule.addNextStackItem(context, keys, profileId, mediaType, sortType)
        }
    }

    /**
     * All four sub-models receive the same MutableLiveData instances, so setting a flag here
     * changes what they filter on; only archivedModule gets the archive flags, while the other
     * three share the main filters.
     */
    private val allTitlesModule = AllItemsViewModel(showDownloadedOnly, showAnnotatedOnly, showUnreadOnly,
            showSamplesOnly, showUnsupportedOnly, showItemsInShelves, sideloadPrompt, listener)
    private val shelvesModule = ShelvesViewModel(showDownloadedOnly, showAnnotatedOnly, showUnreadOnly,
            showSamplesOnly, showUnsupportedOnly, showItemsInShelves, sideloadPrompt, listener)
    private val archivedModule = ArchivedViewModel(showDownloadedOnly, showFavoritesOnly,
            showPeriodicalsOnly, showSeriesOnly, showCollectionsOnly, showAudiobooksOnly, sideloadPrompt, listener)
    private val stacksModule = LibraryStackViewModel(showDownloadedOnly, showAnnotatedOnly, showUnreadOnly,
            showSamplesOnly, showUnsupportedOnly, showItemsInShelves, sideloadPrompt, listener)

    /**
     * messageWhat must differ per reason because requestReload finds and removes pending messages
     * by that code; delay is in milliseconds; loadProductOnly true means handleReload skips
     * restarting the load task and only bumps the reload count.
     */
    enum class ReloadReason(val messageWhat: Int, val delay: Long, val loadProductOnly: Boolean) {
        PROFILE(1001, 0, false),
        USER(1002, 200, true),
        CLOUD(1003, 5000, false),
        LOCAL(1004, 200, true)
    }

    /**
     * Delivers coalesced reload messages on the looper of the thread that built the view model, as
     * the no-argument Handler constructor binds to that thread's looper.
     */
    private class MessageHandler: Handler {
        /**
         * Held weakly so a queued message does not keep a cleared view model alive; once it is
         * gone the message is dropped.
         */
        private val viewModelRef: WeakReference<LibraryViewModel>

        constructor(viewModel: LibraryViewModel): super() {
            viewModelRef = WeakReference(viewModel)
        }

        public override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val viewModel = viewModelRef.get() ?: return
            // obj is always the Boolean set by requestReload; true means reload products only.
            val loadProductOnly = msg.obj as Boolean
            viewModel.handleReload(loadProductOnly)
        }
    }

    private val messageHandler = MessageHandler(this)

    // Whether the pending reload only needs to reload products, merged over all pending requests
    private var productLoadingFlag = true

    /**
     * Single worker used only by resumeProductLoading to post a reload from another thread, which
     * is why requestReload is synchronized.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Dispatches on the intent action; most branches end in requestReload, and the cases that
     * schedule nothing are noted below.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.bn.nook.intent.action.sync.event" == action) {
                Log.d("LibraryViewModel", "[SYNC] Got sync event")
                // A missing status extra reads as 0 and so takes the success branch below.
                val statusCode = intent.getIntExtra("com.bn.intent.extra.sync.event.status", 0)
                // The first event after registration may be a replayed sticky broadcast, so it
                // starts no reload; syncing below still reflects its status.
                if (awaitingStickyIntent) {
                    Log.d("LibraryViewModel", "[SYNC] Got first possible sticky intent: $statusCode")
                    awaitingStickyIntent = false
                } else if (statusCode == 0) {
                    Log.d("LibraryViewModel", "[SYNC] Got sync succeeded")
                    // Only a successful initial sync also reloads profile info, permissions and
                    // the sideload prompt; other successful syncs just schedule the CLOUD reload.
                    val initialSync = intent.getBooleanExtra("com.bn.intent.extra.sync.event.initial", false)
                    requestReload(ReloadReason.CLOUD)

                    // Load ProfileInfo when Initial sync succeeded.
                    if (initialSync)
                    {
                        Log.d("LibraryViewModel", "[SYNC] Initial sync succeeded. Load Profile")
                        loadAccountInfo()
                    }
                } else if (statusCode == 2 &&
                        !NookSystemUtils.isInitialSyncCompleted(context)) {
                    // Status 2 schedules a reload only until initial sync has completed; later
                    // in-progress events just set syncing. Any other status schedules nothing.
                    Log.d("LibraryViewModel", "[SYNC] Sync running")
                    requestReload(ReloadReason.CLOUD)
                }
                // Set for every sync event, the sticky one included; any status other than 2
                // clears it.
                syncing.setValue(statusCode == 2)
            } else if ("com.bn.nook.intent.action.synced.data" == action) {
                // Refresh only when product sync or entitlement sync is ready
                val isProductReady = intent.getBooleanExtra("com.bn.nook.intent.extra.synced.products", false)
                val isEntitlementReady = intent.getBooleanExtra("com.bn.nook.intent.extra.synced.entitlements", false)
                if (isProductReady || isEntitlementReady)
                {
                    Log.d("LibraryViewModel", "[SYNC] Got sync data, trigger refresh")
                    if (isProductReady)
                    {
                        // Only product data makes the DAO refresh; entitlement data alone just
                        // schedules the reload.
                        mLibraryDao?.refreshProducts()
                    }
                    requestReload(ReloadReason.CLOUD)
                }
                else
                {
                    Log.d("LibraryViewModel", "[SYNC] Got sync data, but product and entitlement is not ready. Ignore it")
                }
                // The annotations count cache is dropped on every synced-data broadcast, even when
                // no reload follows.
                AnnotationsCountCache.clearCache();
            } else if ("com.bn.nook.intent.ACTION_PROFILE_SWITCHED" == action) {
                // Order matters: account info first so entitlements and sideloadPrompt match the
                // new profile, then that profile's preferences, then a full state reset, before a
                // PROFILE reload that has no delay and restarts the load task.
                loadAccountInfo()
                loadPreferenceValues()
                resetState()
                allTitlesModule.initLiveData()
                requestReload(ReloadReason.PROFILE)
            } else if (listOf(
                        "com.bn.nook.app_install_COMPLETED",
                        "com.bn.nook.app_uninstall_COMPLETED",
                        "com.bn.nook.POST_APP_INSTALLATION_COMPLETED",
                        "com.bn.nook.POST_APP_UNINSTALLATION_COMPLETED",
                        "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE",
                        "android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE",
                        "com.bn.nook.intent.action.do.sync.upgrade.request.done"
                ).contains(action)) {
                // if app purchase or removed while library is opened then it should be shown automatically.
                requestReload(ReloadReason.CLOUD)
            } else if (action == "com.bn.nook.download.DOWNLOAD_COMPLETED" ||
                    action == "com.lorvoro.bnaudiobooksdk.intent.audiobook.download.ready_to_play") {
                // Download events matter only while the list is limited to downloaded items;
                // otherwise nothing is scheduled.
                if (showDownloadedOnly.value == true) {
                    requestReload(ReloadReason.LOCAL)
                }
            } else if (Intent.ACTION_MEDIA_MOUNTED == action) {
                requestReload(ReloadReason.LOCAL)
            } else if (listOf(
                        Intent.ACTION_MEDIA_REMOVED,
                        Intent.ACTION_MEDIA_BAD_REMOVAL,
                        Intent.ACTION_MEDIA_SCANNER_FINISHED,
                        "com.bn.nook.intent.SCAN_SIDELOAD_CONTENT_DONE"
                    ).contains(action)
                    ) {
                if (DebugConfig.DEBUG) {
                    Log.d(
                        "LibraryViewModel", "Storage Intent Data: " + intent.dataString +
                            " Removable Storage Root: " + StorageLocation.REMOVABLE.root.absolutePath
                    )
                }
                // The document cache is cleared for every one of these storage actions before the
                // LOCAL reload is scheduled.
                ProductCache.clearDocs()
                requestReload(ReloadReason.LOCAL)
            }
        }
    }

    /**
     * EANs of the selected author group; getExcludedKeys returns this very set while the side
     * panel is shown, so clearing it anywhere is visible there.
     */
    private val selectedIds = HashSet<String>()
    /**
     * Fetched again in registerSharedPreferenceChanged and set to null in onCleared, after which
     * the setters skip their shared-preference writes.
     */
    private var sharedPreferences: SharedPreferences? =
        PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext())

    /**
     * Order: account info first, since sideloadPrompt needs entitlements, then filters and reset
     * state, then the first load task; the two sources make updateSidePanel run on every
     * all-titles sort or view change.
     */
    init {
        loadAccountInfo()

        loadPreferenceValues()
        resetState()
        startLoadTask()
        sidePanelShown.addSource(allTitlesModule.getSortType()) { updateSidePanel() }
        sidePanelShown.addSource(allTitlesModule.getViewType()) { updateSidePanel() }
    }

    /**
     * The panel counts as active only on the ALL tab, even when sidePanelShown is true elsewhere.
     */
    private fun isSidePanelActive(): Boolean {
        return ViewType.ALL == getTitlesType() && sidePanelShown.value == true
    }

    /**
     * Cancels any earlier task so only one is tracked; the callback posts the task's result to
     * initialLoadDone.
     */
    private fun startLoadTask() {
        loadTask?.cancel(true)
        loadTask = DeleteTask { result -> initialLoadDone.value = result }.also { it.execute() }
    }

    private fun loadAccountInfo() {
        accountInfo.value = ProfileManager.getCurrentProfileInfo2(NookApplication.getContext().contentResolver)
        deviceInfo.value = ProfileManager.getPrimaryProfileInfo(NookApplication.getContext().contentResolver)
        // Reads back the value just set, so entitlements belong to the current profile, or are
        // null when there is none.
        val profile = getAccountInfoLive().value
        entitlements.value = if (profile != null) {
            ProfileManager.loadPermissionsAndPreferences(NookApplication.getContext(), profile.getProfileId())
        } else {
            null
        }
        // Computed last because isSideloadOnlyProfile reads both accountInfo and entitlements.
        sideloadPrompt.value = isSideloadOnlyProfile()
    }

    /**
     * Main filters come from LibraryPreferences, stack switches from NookSystemUtils system
     * settings.
     */
    private fun loadPreferenceValues() {
        showAnnotatedOnly.value = mPreferences?.isAnnotatedOnly()
        showDownloadedOnly.value = mPreferences?.isDownloadedOnly()
        showUnreadOnly.value = mPreferences?.isUnreadOnly()
        showSamplesOnly.value = mPreferences?.isShowSample()
        showUnsupportedOnly.value = mPreferences?.isShowUnsupported()
        showItemsInShelves.value = mPreferences?.isShowShelvesItem()
        enableStacks.value = NookSystemUtils.isLibraryStacksEnabled(NookApplication.getContext())
        enableShelfStacks.value = NookSystemUtils.isShelfStacksEnabled(NookApplication.getContext())
        enableAuthorStacks.value = NookSystemUtils.isLibraryAuthorStacksEnabled(NookApplication.getContext())
        // Archive flags pair with differently named getters: favorites with annotated, periodicals
        // with unread, series with sample, collections with unsupported, audiobooks with
        // shelves-item, each in archive; the setters below write back through the matching
        // ...InArchive setter.
        showFavoritesOnly.value = mPreferences?.isAnnotatedOnlyInArchive()
        showPeriodicalsOnly.value = mPreferences?.isUnreadOnlyInArchive()
        showSeriesOnly.value = mPreferences?.isShowSampleInArchive()
        showCollectionsOnly.value = mPreferences?.isShowUnsupportedInArchive()
        showAudiobooksOnly.value = mPreferences?.isShowShelvesItemInArchive()
        archiveEnableStacks.value = NookSystemUtils.isArchiveStacksEnabled(NookApplication.getContext())
        archiveEnableAuthorStacks.value = NookSystemUtils.isAuthorStacksEnabled(NookApplication.getContext())
    }

    /**
     * All four must hold: EpdUtils.isEnabled() false, the resource flag set, AUTHOR sort and
     * LIST_WITHOUT_COVER view. For example, AUTHOR sort in any other view type gives false.
     */
    private fun isSidePanelSupported(sortType: LibrarySortType?, viewType: LibraryViewType?): Boolean {
        return !EpdUtils.isEnabled()
                && NookApplication.getContext().resources.getBoolean(R.bool.library_side_panel_support)
                && sortType == LibrarySortType.AUTHOR && viewType == LibraryViewType.LIST_WITHOUT_COVER
    }

    /**
     * Example: stacksModule.isShelf() true, isStack() true, shelf stacks on and a periodical stack
     * gives PERIODICAL_STACK; isShelf() true with isStack() false gives SHELVES_STACK; isShelf()
     * false with the archive shown gives ARCHIVED_STACK before the author, periodical or series
     * checks.
     */
    private fun getStackViewType(): ViewType {
        return if (isStackingAllowed()) {
            // The shelf-stack switch is read fresh from system settings here, not from
            // enableShelfStacks.
            if (isStack() && NookSystemUtils.isShelfStacksEnabled(NookApplication.getContext())) {
                if (hasPeriodicalStacks()) ViewType.PERIODICAL_STACK
                else if (hasSeriesStacks()) ViewType.SERIES_STACK
                else ViewType.STACK
            } else {
                ViewType.SHELVES_STACK
            }
        } else if (archiveShown.value == true) {
            ViewType.ARCHIVED_STACK
        } else if (stacksModule.isAuthorView()) {
            ViewType.AUTHOR_VIEW
        } else if (hasPeriodicalStacks()) {
            ViewType.PERIODICAL_STACK
        } else if (hasSeriesStacks()) {
            ViewType.SERIES_STACK
        } else {
            ViewType.STACK
        }
    }

    /**
     * Resets the sub-models and session state but leaves sortPosition, the filter flags and
     * reloadCount as they are.
     */
    private fun resetState() {
        allTitlesModule.reset()
        shelvesModule.reset()
        archivedModule.reset()
        stacksModule.reset()
        hasActiveFilter.value = false
        archiveShown.value = false
        syncing.value = false
        sidePanelEnabled.value = false
        selectedProduct = null
        selectedIds.clear()
        productLoadingEnabled = true
    }

    /**
     * The archive overrides whichever tab sortPosition selects.
     */
    private fun getCurrentViewType(): ViewType {
        return if (archiveShown.value == true) ViewType.ARCHIVED else getTitlesType()
    }

    private fun isInStack(): Boolean {
        // && binds tighter than ||: off the ALL and ARCHIVED views, or with the side panel hidden,
        // any current stack counts; with the panel shown on ALL or ARCHIVED only isStack()
        // decides.
        return if (getCurrentViewType() != ViewType.ALL && getCurrentViewType() != ViewType.ARCHIVED
                || sidePanelShown.value != true) {
            getCurrentStack() != null
        } else {
            isStack()
        }
    }

    /**
     * Acts only when the supported state changes; turning the panel off also drops the selected
     * product, its EANs and the open stack.
     */
    private fun updateSidePanel() {
        val supported = isSidePanelSupported(allTitlesModule.getSortType().value, allTitlesModule.getViewType().value)
        if (supported != sidePanelShown.value) {
            sidePanelShown.value = supported
            if (!supported) {
                selectedProduct = null
                selectedIds.clear()
                stacksModule.reset()
            }
        }
    }

    /**
     * The given default applies when a key is missing. Each setter writes its key back, and the
     * resulting second call ends at once because the value already matches. The downloaded-only
     * key goes to setSelectionMode, and the classic-grid key only schedules a reload.
     */
    private fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "pref_enable_author_stacks" -> setEnableAuthorStacks(sharedPreferences.getBoolean(key, true))
            "pref_lib_enable_stacks" -> setEnableStacks(sharedPreferences.getBoolean(key, true))
            "pref_lib_classic_grid" -> requestReload(ReloadReason.USER)
            "key_show_unsupported_only" -> setShowUnsupportedOnly(sharedPreferences.getBoolean(key, true))
            "key_show_unread_items_only" -> setShowUnreadOnly(sharedPreferences.getBoolean(key, false))
            "key_show_samples_only" -> setShowSamplesOnly(sharedPreferences.getBoolean(key, true))
            "key_show_annotated_items_only" -> setShowAnnotatedOnly(sharedPreferences.getBoolean(key, false))
            "key_show_items_in_shelves" -> setShowItemsInShelves(sharedPreferences.getBoolean(key, true))
            "key_show_downloaded_items_only" -> setSelectionMode(sharedPreferences.getBoolean(key, false))
            "pref_shelf_enable_stacks" -> setEnableShelfStacks(sharedPreferences.getBoolean(key, false))
            else -> {}
        }
    }

    /**
     * Synchronized because resumeProductLoading calls it from the executor thread as well as the
     * other callers on their own threads.
     */
    @Synchronized
    private fun requestReload(reason: ReloadReason) {
        /* delay the reload request to combine multiple pending requests */
        var pending = false
        // Every pending reload of any reason is removed and folded into productLoadingFlag, so at
        // most one reload message stays queued. Example: USER (products only) pending, then CLOUD
        // arrives: flag = true && false = false, and one CLOUD message carrying false is sent
        // after 5000 ms.
        for (type in ReloadReason.values()) {
            if (messageHandler.hasMessages(type.messageWhat)) {
                messageHandler.removeMessages(type.messageWhat)
                productLoadingFlag = productLoadingFlag && reason.loadProductOnly
                pending = true
            }
        }
        // With nothing pending the flag starts from this reason alone. The newest reason's delay
        // replaces the pending one: CLOUD pending, then LOCAL gives false && true = false, sent
        // after 200 ms.
        if (!pending) {
            productLoadingFlag = reason.loadProductOnly
        }
        val message = Message()
        message.what = reason.messageWhat
        message.obj = productLoadingFlag
        messageHandler.sendMessageDelayed(message, reason.delay)
    }

    /**
     * Runs on the handler's thread. A full reload restarts the load task; both kinds bump the
     * count and reload the three tab models. Reloads delivered while paused are discarded, not
     * deferred.
     */
    private fun handleReload(reloadProductOnly: Boolean) {
        if (productLoadingEnabled) {
            if (!reloadProductOnly) {
                startLoadTask()
            }
            bumpReloadCount()
        }
    }

    /**
     * Returns false when there is no current profile. entitlements is set from that same
     * profile in loadAccountInfo, which must run first. True only for a child profile that may
     * view sideloaded content but has no book entitlement.
     */
    private fun isSideloadOnlyProfile(): Boolean {
        val profile = getAccountInfoLive().value ?: return false
        if (profile.isChild()) {
            if (entitlements.value!!.hasPermission("viewSideloaded")) {
                if (!entitlements.value!!.hasPermission("entitleBooks")) {
                    return true
                }
            }
        }
        return false
    }

    fun isStacksEnabled(): Boolean {
        return stacksModule.isSubStack()
    }

    fun isStack(): Boolean {
        return stacksModule.isStack()
    }

    fun isStackingAllowed(): Boolean {
        return stacksModule.isShelf()
    }

    fun hasPeriodicalStacks(): Boolean {
        return stacksModule.isPeriodicalStack()
    }

    fun hasSeriesStacks(): Boolean {
        return stacksModule.isSeriesStack()
    }

    /**
     * Stackable products always qualify; author groups only in the all-titles LIST_WITHOUT_COVER
     * view.
     */
    fun isProductListable(product: ProductModel?): Boolean {
        return product != null && (product.isStackable()
                || product.isAuthorGroup() && LibraryViewType.LIST_WITHOUT_COVER == allTitlesModule.getViewType().value)
    }

    /**
     * A null count is taken as 0, so the first bump sets 1. stacksModule is not reloaded here.
     */
    fun bumpReloadCount() {
        val value = reloadCount.value
        reloadCount.value = (value ?: 0) + 1
        val context = NookApplication.getContext()
        allTitlesModule.reload(context)
        shelvesModule.reload(context)
        archivedModule.reload(context)
    }

    /**
     * Kotlin's nullable equals treats two nulls as equal, so with no current stack and no selected
     * product this branch also runs; a matching EAN clears the selection.
     */
    fun onProductsChanged() {
        val ean = getCurrentStack()?.getEan()
        if (ean.equals(selectedProduct?.getEan())) {
            selectedProduct = null
            selectedIds.clear()
        }
        val context = NookApplication.getContext()
        // An open stack is refreshed and reloaded with the current stack view type; otherwise the
        // stack model is refreshed, deactivated, and also reset when the side panel is active.
        if (isStack()) {
            stacksModule.updateCurrentStack()
            stacksModule.loadStack(context, getStackViewType())
        } else {
            stacksModule.updateCurrentStack()
            stacksModule.setActive(context, false)
            if (isSidePanelActive()) {
                stacksModule.reset()
            }
        }
        hasActiveFilter.value = isInStack()
    }

    fun setVolumeKeyDown(enabled: Boolean) {
        sidePanelEnabled.value = enabled
    }

    /**
     * The setters share one pattern: no-op while the flag is still null or already equal,
     * otherwise store, persist and schedule a USER reload (products only, 200 ms).
     */
    fun setShowAnnotatedOnly(checked: Boolean) {
        if (showAnnotatedOnly.value != null && showAnnotatedOnly.value != checked) {
            showAnnotatedOnly.value = checked
            mPreferences?.setAnnotatedOnly(checked)
            requestReload(ReloadReason.USER)
        }
    }

    fun setShowFavoritesOnly(checked: Boolean) {
        if (showFavoritesOnly.value != null && showFavoritesOnly.value != checked) {
            showFavoritesOnly.value = checked
            mPreferences?.setAnnotatedOnlyInArchive(checked)
            requestReload(ReloadReason.USER)
        }
    }

    /**
     * Showing the archive drops the selected product and closes the stack; hiding it reloads all
     * titles only when the side panel is active.
     */
    fun setArchiveShown(show: Boolean) {
        archiveShown.value = show
        val context = NookApplication.getContext()
        archivedModule.setActive(context, show)
        if (!show) {
            if (isSidePanelActive()) {
                allTitlesModule.reload(context)
            }
        } else {
            selectedProduct = null
            stacksModule.reset()
        }
    }

    /**
     * Besides the shared preference key, invalidates the all-titles stacks and mirrors the value
     * into author sorting.
     */
    fun setEnableAuthorStacks(checked: Boolean) {
        if (enableAuthorStacks.value != null && enableAuthorStacks.value != checked) {
            enableAuthorStacks.value = checked
            sharedPreferences?.edit()?.putBoolean("pref_enable_author_stacks", checked)?.apply()
            allTitlesModule.invalidateStacks()
            mPreferences?.setAuthorSorting(checked)
            requestReload(ReloadReason.USER)
        }
    }

    fun getTitlesType(): ViewType {
        return LibraryUtils.toShelfFilter(sortPosition.value ?: 0)
    }

    fun setArchiveAuthorStacks(checked: Boolean) {
        if (archiveEnableAuthorStacks.value != null && archiveEnableAuthorStacks.value != checked) {
            archiveEnableAuthorStacks.value = checked
            sharedPreferences?.edit()?.putBoolean("pref_archive_enable_author_stacks", checked)?.apply()
            mPreferences?.setAuthorSortingInArchive(checked)
            archivedModule.invalidateStacks()
            requestReload(ReloadReason.USER)
        }
    }

    fun setShowItemsInShelves(checked: Boolean) {
        if (showItemsInShelves.value != null && showItemsInShelves.value != checked) {
            showItemsInShelves.value = checked
            mPreferences?.setShowShelvesItem(checked)
            requestReload(ReloadReason.USER)
        }
    }

    fun getEnableAuthorStacksLive(): LiveData<Boolean?> {
        return enableAuthorStacks
    }

    fun setShowAudiobooksOnly(checked: Boolean) {
        if (showAudiobooksOnly.value != null && showAudiobooksOnly.value != checked) {
            showAudiobooksOnly.value = checked
            mPreferences?.setShowShelvesItemInArchive(checked)
            requestReload(ReloadReason.USER)
        }
    }

    fun getArchiveAuthorStacksLive(): LiveData<Boolean?> {
        return archiveEnableAuthorStacks
    }

    fun setShowSamplesOnly(checked: Boolean) {
        if (showSamplesOnly.value != null && showSamplesOnly.value != checked) {
            showSamplesOnly.value = checked
            mPreferences?.setShowSample(checked)
            requestReload(ReloadReason.USER)
        }
    }

    fun getMetadataEnabledLive(): LiveData<Boolean?> {
        return sidePanelEnabled
    }

    fun setShowSeriesOnly(checked: Boolean) {
        if (showSeriesOnly.value != null && showSeriesOnly.value != checked) {
            showSeriesOnly.value = checked
            mPreferences?.setShowSampleInArchive(checked)
            requestReload(ReloadReason.USER)
        }
    }

    fun getInitialLoadedLive(): LiveData<Boolean?> {
        return initialLoadDone
    }

    fun setEnableStacks(checked: Boolean) {
        if (enableStacks.value != null && enableStacks.value != checked) {
            enableStacks.value = checked
            sharedPreferences?.edit()?.putBoolean("pref_lib_enable_stacks", checked)?.apply()
            mPreferences?.setStackEnabled(checked)
            requestReload(ReloadReason.USER)
        }
    }

    /**
     * Media types here come from archivedModule, while getSelectedItems returns the all-titles
     * ones.
     */
    override fun getItems(): LiveData<List<LibrarySection>> {
        return archivedModule.getMediaTypes()
    }

    fun getArchiveShownLive(): LiveData<Boolean?> {
        return archiveShown
    }

    fun setArchiveEnableStacks(checked: Boolean) {
        if (archiveEnableStacks.value != null && archiveEnableStacks.value != checked) {
            archiveEnableStacks.value = checked
            sharedPreferences?.edit()?.putBoolean("pref_archive_enable_stacks", checked)?.apply()
            mPreferences?.setArchiveStacksInArchive(checked)
            requestReload(ReloadReason.USER)
        }
    }

    override fun getSelectionState(): LiveData<Boolean?>? {
        return null
    }

    fun setEnableShelfStacks(checked: Boolean) {
        if (enableShelfStacks.value != null && enableShelfStacks.value != checked) {
            enableShelfStacks.value = checked
            sharedPreferences?.edit()?.putBoolean("pref_shelf_enable_stacks", checked)?.apply()
            mPreferences?.setShelvesStackEnabled(checked)
            requestReload(ReloadReason.USER)
        }
    }

    /**
     * A null flag yields false either way; the last three arguments are true only when those flags
     * are explicitly false. Example: samples null, shelves false, unsupported true pass false,
     * true, false.
     */
    override fun getTitle(): String {
        if (getCurrentViewType() != ViewType.ARCHIVED && getCurrentViewType() != ViewType.ARCHIVED_STACK) {
            return buildFooterText(
                showDownloadedOnly.value == true,
                showAnnotatedOnly.value == true,
                showUnreadOnly.value == true,
                showSamplesOnly.value == false,
                showItemsInShelves.value == false,
                showUnsupportedOnly.value == false
            )
        }
        // The archive passes false for the downloaded slot and feeds its own flags in the same
        // positions.
        return buildFooterText(
            false,
            getShowFavoritesOnlyLive().value == true,
            getShowPeriodicalsOnlyLive().value == true,
            getShowSeriesOnlyLive().value == false,
            getShowAudiobooksOnlyLive().value == false,
            getShowCollectionsOnlyLive().value == false
        )
    }

    fun getStackModeLive(): LiveData<Boolean?> {
        return hasActiveFilter
    }

    fun setShowUnreadOnly(checked: Boolean) {
        if (showUnreadOnly.value != null && showUnreadOnly.value != checked) {
            showUnreadOnly.value = checked
            mPreferences?.setUnreadOnly(checked)
            requestReload(ReloadReason.USER)
        }
    }

    override fun getSubtitle(): String? {
        return stacksModule.getCurrentStack()?.getGroupTitle(NookApplication.getContext())
    }

    fun getAccountInfoLive(): LiveData<ProfileManager.ProfileInfo?> {
        return accountInfo
    }

    fun setShowPeriodicalsOnly(checked: Boolean) {
        if (showPeriodicalsOnly.value != null && showPeriodicalsOnly.value != checked) {
            showPeriodicalsOnly.value = checked
            mPreferences?.setUnreadOnlyInArchive(checked)
            requestReload(ReloadReason.USER)
        }
    }

    override fun getBusy(): LiveData<Boolean?> {
        return syncing
    }

    fun getEnableStacksLive(): LiveData<Boolean?> {
        return enableStacks
    }

    fun setShowUnsupportedOnly(checked: Boolean) {
        if (showUnsupportedOnly.value != null && showUnsupportedOnly.value != checked) {
            showUnsupportedOnly.value = checked
            mPreferences?.setShowUnsupported(checked)
            requestReload(ReloadReason.USER)
        }
    }

    /**
     * Only the ALL view tracks a position; every other view returns null.
     */
    override fun getItemCount(type: ViewType): LiveData<Int>? {
        if (type == ViewType.ALL) {
            Log.d("LibraryViewModel",
                "LibraryViewModel getLastPosition allTitlesModule.position = ${allTitlesModule.positionLiveData.value}")
            return allTitlesModule.positionLiveData
        }
        return null
    }

    fun getArchiveEnableStacksLive(): LiveData<Boolean?> {
        return archiveEnableStacks
    }

    fun setShowCollectionsOnly(checked: Boolean) {
        if (showCollectionsOnly.value != null && showCollectionsOnly.value != checked) {
            showCollectionsOnly.value = checked
            mPreferences?.setShowUnsupportedInArchive(checked)
            requestReload(ReloadReason.USER)
        }
    }

    /**
     * Stack views have no media type here and get null.
     */
    override fun getItem(type: ViewType): LiveData<LibrarySection>? {
        return when (type) {
            ViewType.ALL -> allTitlesModule.getMediaType()
            ViewType.ARCHIVED -> archivedModule.getMediaType()
            ViewType.SHELVES -> shelvesModule.getMediaType()
            else -> null
        }
    }

    fun getEnableShelfStacksLive(): LiveData<Boolean?> {
        return enableShelfStacks
    }

    /**
     * Example: on ALL with media BOOKS and sort AUTHOR, an author group in LIST_WITHOUT_COVER view
     * sets parent params BOOKS and AUTHOR, pushes and loads the stack, and, with the side panel
     * active, remembers the group and makes its EAN the only excluded key.
     */
    fun onProductSelected(product: ProductModel?) {
        if (product == null) {
            return
        }
        if (!isProductListable(product)) {
            return
        }
        val viewType = getCurrentViewType()
        // Inside the archive the section is always ARCHIVED; elsewhere a null media type falls
        // back to ALL below.
        val mediaType: LibrarySection? = if (archiveShown.value == true) {
            LibrarySection.ARCHIVED
        } else {
            getItem(viewType)?.value
        }
        // Views without a sort LiveData, or whose value is still null, fall back to MOST_RECENT.
        val sortType = getRecords(viewType)?.value ?: LibrarySortType.MOST_RECENT
        stacksModule.setParentParams(mediaType ?: LibrarySection.ALL, sortType)
        val context = NookApplication.getContext()
        stacksModule.pushStack(context, product)
        stacksModule.loadStack(context, getStackViewType())
        // Recomputed after the push and load so the stack-mode LiveData follows the new stack.
        hasActiveFilter.value = isInStack()
        // With a null EAN the product is still remembered but selectedIds keeps its earlier
        // contents.
        if (isSidePanelActive() && getCurrentViewType() == ViewType.ALL && product.isAuthorGroup()) {
            selectedProduct = product
            val ean = product.getEan()
            if (ean != null) {
                selectedIds.clear()
                selectedIds.add(ean)
            }
        }
        // The stack model is activated last, after its parameters and contents are set.
        stacksModule.setActive(context, true)
    }

    override fun getSelectedItems(): LiveData<List<LibrarySection>> {
        return allTitlesModule.getMediaTypes()
    }

    fun getParentProduct(): ProductModel? {
        return stacksModule.getParentProduct()
    }

    override fun getHeader(type: ViewType): LiveData<ShelfSnapshot>? {
        return when (type) {
            ViewType.ALL -> allTitlesModule.getContent()
            ViewType.SHELVES -> shelvesModule.getContent()
            ViewType.ARCHIVED -> archivedModule.getContent()
            ViewType.STACK, ViewType.SHELVES_STACK, ViewType.PERIODICAL_STACK,
            ViewType.SERIES_STACK, ViewType.AUTHOR_VIEW, ViewType.ARCHIVED_STACK -> stacksModule.getContent()
            else -> null
        }
    }

    fun getShowAnnotatedOnlyLive(): LiveData<Boolean?> {
        return showAnnotatedOnly
    }

    /**
     * Repeated positions are ignored. Only the model for the new tab is activated. Returning to
     * ALL with the side panel active reopens the remembered author group through
     * onProductSelected.
     */
    fun setTitlesPosition(position: Int) {
        if (position == sortPosition.value) {
            return
        }
        sortPosition.value = position
        val context = NookApplication.getContext()
        val titlesType = getTitlesType()
        allTitlesModule.setActive(context, ViewType.ALL == titlesType)
        shelvesModule.setActive(context, ViewType.SHELVES == titlesType)
        if (titlesType == ViewType.ALL && isSidePanelActive()) {
            val product = selectedProduct
            if (product != null) {
                onProductSelected(product)
            }
        }
    }

    fun getShowFavoritesOnlyLive(): LiveData<Boolean?> {
        return showFavoritesOnly
    }

    override fun setSortMode(realItemCount: Int) {}

    fun getShowDownloadedOnlyLive(): LiveData<Boolean?> {
        return showDownloadedOnly
    }

    /**
     * Returns the field itself rather than a copy, so later selections change what callers hold.
     */
    override fun getExcludedKeys(): Set<String>? {
        return if (sidePanelShown.value == true) selectedIds else null
    }

    fun getShowItemsInShelvesLive(): LiveData<Boolean?> {
        return showItemsInShelves
    }

    /**
     * Selection follows the author-stack switch of that tab; shelves and stack views cannot
     * select.
     */
    override fun canSelect(type: ViewType): Boolean {
        return if (ViewType.ALL == type) {
            getEnableAuthorStacksLive().value == true
        } else if (ViewType.ARCHIVED == type) {
            getArchiveAuthorStacksLive().value == true
        } else {
            false
        }
    }

    fun getShowAudiobooksOnlyLive(): LiveData<Boolean?> {
        return showAudiobooksOnly
    }

    override fun getRecords(type: ViewType): LiveData<LibrarySortType>? {
        return when (type) {
            ViewType.ALL -> allTitlesModule.getSortType()
            ViewType.SHELVES -> shelvesModule.getSortType()
            ViewType.ARCHIVED -> archivedModule.getSortType()
            ViewType.SHELVES_STACK, ViewType.STACK, ViewType.SERIES_STACK,
            ViewType.PERIODICAL_STACK, ViewType.ARCHIVED_STACK, ViewType.AUTHOR_VIEW -> stacksModule.getSortType()
            else -> null
        }
    }

    override fun getCollections(type: ViewType): LiveData<LibraryViewType>? {
        return when (type) {
            ViewType.ALL -> allTitlesModule.getViewType()
            ViewType.SHELVES -> shelvesModule.getViewType()
            ViewType.ARCHIVED -> archivedModule.getViewType()
            ViewType.SHELVES_STACK, ViewType.ARCHIVED_STACK, ViewType.AUTHOR_VIEW,
            ViewType.STACK, ViewType.PERIODICAL_STACK, ViewType.SERIES_STACK -> stacksModule.getViewType()
            else -> null
        }
    }

    fun getShowSamplesOnlyLive(): LiveData<Boolean?> {
        return showSamplesOnly
    }

    /**
     * Cancels loading, stops the executor, releases all sub-models and drops the preference and
     * DAO references; the receiver and pending handler messages are handled by the ON_DESTROY
     * callbacks instead.
     */
    override fun onCleared() {
        super.onCleared()
        loadTask?.cancel(true)
        loadTask = null
        executor.shutdown()
        allTitlesModule.release()
        shelvesModule.release()
        archivedModule.release()
        stacksModule.release()
        mPreferences = null
        mLibraryDao = null
        sharedPreferences = null
    }

    /**
     * True only for ALL while the side panel is shown.
     */
    override fun isEmptyFor(type: ViewType): Boolean {
        return ViewType.ALL == type && sidePanelShown.value == true
    }

    fun getShowSeriesOnlyLive(): LiveData<Boolean?> {
        return showSeriesOnly
    }

    /**
     * Stops reload handling and deactivates all four sub-models; queued handler messages stay and
     * are discarded by handleReload if they fire before resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun pauseProductLoading() {
        Log.d("LibraryViewModel", "pauseProductLoading")
        productLoadingEnabled = false
        val context = NookApplication.getContext()
        allTitlesModule.setActive(context, false)
        shelvesModule.setActive(context, false)
        archivedModule.setActive(context, false)
        stacksModule.setActive(context, false)
    }

    fun getShowUnsupportedOnlyLive(): LiveData<Boolean?> {
        return showUnsupportedOnly
    }

    fun getShowUnreadOnlyLive(): LiveData<Boolean?> {
        return showUnreadOnly
    }

    /**
     * Two filters are registered with one receiver; the single unregisterReceiver call in
     * ON_DESTROY removes both registrations.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.bn.nook.intent.ACTION_PROFILE_SWITCHED")
        filter.addAction("com.bn.nook.intent.action.sync.event")
        filter.addAction("com.bn.nook.intent.action.synced.data")
        filter.addAction("com.bn.nook.intent.action.do.sync.upgrade.request.done")
        filter.addAction("com.bn.nook.app_install_COMPLETED")
        filter.addAction("com.bn.nook.app_uninstall_COMPLETED")
        filter.addAction("com.bn.nook.POST_APP_INSTALLATION_COMPLETED")
        filter.addAction("com.bn.nook.POST_APP_UNINSTALLATION_COMPLETED")
        filter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE")
        filter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE")
        filter.addAction("com.bn.nook.download.DOWNLOAD_COMPLETED")
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.ready_to_play")
        // Storage events carry a data URI, so they need a filter with data schemes
        val storageFilter = IntentFilter()
        storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED)
        storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
        storageFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
        storageFilter.addAction("com.bn.nook.intent.SCAN_SIDELOAD_CONTENT_DONE")
        storageFilter.addDataScheme("file")
        storageFilter.addDataScheme("content")
        IntentUtils.registerReceiverCompat(NookApplication.getContext(), receiver, filter)
        IntentUtils.registerReceiver(NookApplication.getContext(), receiver, storageFilter)
    }

    /**
     * Fetches the default preferences again and registers the listener; this happens only when the
     * instance observes a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun registerSharedPreferenceChanged() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext())
        sharedPreferences?.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    /**
     * Restarts the load task and activates each model by the current tab, archive and stack state,
     * then schedules a LOCAL reload.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    internal fun resumeProductLoading() {
        productLoadingEnabled = true
        startLoadTask()
        val titlesType = getTitlesType()
        val context = NookApplication.getContext()
        allTitlesModule.setActive(context, ViewType.ALL == titlesType)
        shelvesModule.setActive(context, ViewType.SHELVES == titlesType)
        archivedModule.setActive(context, archiveShown.value == true)
        stacksModule.setActive(context, getCurrentStack() != null)
        // Goes through the executor, so requestReload runs on the worker thread; the message still
        // lands on the handler's looper.
        executor.execute { requestReload(ReloadReason.LOCAL) }
    }

    /**
     * Saves the scroll position for ALL and returns the module's result; other views save nothing
     * and return false.
     */
    override fun canMoveTo(position: Int, type: ViewType): Boolean {
        Log.d("LibraryViewModel", "LibraryViewModel setLastPosition position = $position")
        if (type == ViewType.ALL) {
            return allTitlesModule.saveLastPosition(position)
        }
        return false
    }

    fun getShowPeriodicalsOnlyLive(): LiveData<Boolean?> {
        return showPeriodicalsOnly
    }

    /**
     * Sets the media type for ALL or ARCHIVED; other views return false.
     */
    override fun canAdd(newMediaType: LibrarySection, type: ViewType): Boolean {
        val context = NookApplication.getContext()
        return when (type) {
            ViewType.ALL -> allTitlesModule.setMediaType(context, newMediaType)
            ViewType.ARCHIVED -> archivedModule.setMediaType(context, newMediaType)
            else -> false
        }
    }

    fun getShowCollectionsOnlyLive(): LiveData<Boolean?> {
        return showCollectionsOnly
    }

    /**
     * Toggles the downloaded-only filter with the shared setter pattern; the downloaded-only
     * preference key routes here.
     */
    override fun setSelectionMode(checked: Boolean) {
        if (showDownloadedOnly.value != null && showDownloadedOnly.value != checked) {
            showDownloadedOnly.value = checked
            mPreferences?.setDownloadedOnly(checked)
            requestReload(ReloadReason.USER)
        }
    }

    fun getSidePanelModeLive(): LiveData<Boolean?> {
        return sidePanelShown
    }

    /**
     * Drops every pending reload message so none fires after destroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun unRegisterReceiver() {
        NookApplication.getContext().unregisterReceiver(receiver)
        messageHandler.removeCallbacksAndMessages(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun unregisterSharedPreferenceChanged() {
        sharedPreferences?.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun setRefreshing(show: Boolean) {}

    fun getSelectedProduct(): ProductModel? {
        return selectedProduct
    }

    /**
     * Sets the sort type on the matching model; for ALL a successful change also invalidates its
     * stacks. Any view not listed goes to stacksModule.
     */
    override fun canRemove(newSortType: LibrarySortType, type: ViewType): Boolean {
        val context = NookApplication.getContext()
        return when (type) {
            ViewType.ALL -> {
                if (allTitlesModule.setSortType(context, newSortType)) {
                    allTitlesModule.invalidateStacks()
                    true
                } else {
                    false
                }
            }
            ViewType.ARCHIVED -> archivedModule.setSortType(context, newSortType)
            ViewType.SHELVES -> shelvesModule.setSortType(context, newSortType)
            else -> stacksModule.setSortType(context, newSortType)
        }
    }

    fun getCurrentStack(): ProductModel? {
        return stacksModule.getCurrentStack()
    }

    override fun canRemoveCollection(newViewType: LibraryViewType, type: ViewType): Boolean {
        val context = NookApplication.getContext()
        // The new view type is resolved against this view's current sort, which is null when
        // getRecords has none for it.
        val sortType = getRecords(type)?.value
        return when (type) {
            ViewType.ALL ->
                allTitlesModule.setViewType(context, LibraryUtils.resolveViewType(newViewType, sortType, type))
            ViewType.ARCHIVED ->
                archivedModule.setViewType(context, LibraryUtils.resolveViewType(newViewType, sortType, type))
            ViewType.SHELVES ->
                shelvesModule.setViewType(context, LibraryUtils.resolveViewType(newViewType, sortType, type))
            else ->
                stacksModule.setViewType(context, LibraryUtils.resolveViewType(newViewType, sortType, type))
        }
    }

    fun getStacksViewType(): ViewType {
        return stacksModule.getStackType()
    }

    override fun onItemsLoaded(shelfPositionList: List<ShelfItemPosition>) {
        stacksModule.updateStackPositions(shelfPositionList)
    }

    fun getTitlesPosition(): Int {
        return sortPosition.value ?: 0
    }

    override fun onCollectionsLoaded(shelfPositionList: List<ShelfPosition>) {
        // Passes a new mutable copy of the positions.
        shelvesModule.setShelfOrder(shelfPositionList.toMutableList())
    }

    /**
     * Closes the top stack. The stack below it, if any, is loaded again; with none left the tab
     * shows on its own.
     */
    fun popStack() {
        // When popStack reports false nothing else changes, hasActiveFilter included.
        if (stacksModule.popStack()) {
            val context = NookApplication.getContext()
            if (isStack()) {
                stacksModule.loadStack(context, getStackViewType())
            } else {
                stacksModule.setActive(context, false)
            }
            hasActiveFilter.value = isInStack()
        }
    }

    fun isAuthorStacksEnabled(): Boolean {
        return stacksModule.isAuthorView()
    }

    fun getReloadCount(): LiveData<Int?> {
        return reloadCount
    }
}
