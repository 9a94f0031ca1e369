/*
 * Shows a product details screen for one EAN taken from the launching intent, placing a cover
 * header, an action button row and related titles over the shared ProductDetailsView. handleIntent
 * reads the EAN and starts an asynchronous profiles load. The view is built only after both that
 * load and the cloud service connection have finished. attachProductView then builds the
 * ProductCoverView and starts its load, and onProductLoaded stores the result that the overflow
 * menu, option flags and buttons read. A broadcast receiver, live between onResume and onPause,
 * asks the view to reload when in-store or cache-refresh actions arrive.
 */
package com.lorvoro.lib.shop.productdetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.PopupMenu
import app.async.Promise
import app.entitlements.GetProfilesDataTask
import app.library.model.AudiobooksBridge
import app.library.recent.ProductActionHandler
import app.library.recent.RemoveProductTask
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import app.shop.product.AbstractGetProductTask
import app.support.FileUtils2
import com.bn.cloud.BnCloudRequestClient
import com.bn.nook.app.NookApplication
import com.bn.nook.model.product.ProductModel
import com.bn.nook.model.product.ProductUtils
import com.bn.nook.util.CommonLaunchUtils
import com.bn.nook.util.IntentUtils
import com.bn.nook.util.LaunchUtils
import com.bn.nook.util.ReaderUtils
import com.lorvoro.app.util.RemoveDownloadDialogs
import com.lorvoro.bnaudiobooksdk.AudioEngineManager
import com.lorvoro.lib.shop.ShopCloudRequestActivity
import com.lorvoro.lib.shop.widget.ProductGallery3
import com.lorvoro.usage.AnalyticsManager
import com.lorvoro.usage.AnalyticsTypes
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity
import style.NookStyle

class LcdProductDetailsEOBActivity : ShopCloudRequestActivity() {
    /**
     * Set from the intent in handleIntent. onProductLoaded drops results whose EAN differs, so a
     * load started for an earlier intent cannot overwrite the current product.
     */
    private var productEan: String? = null
    /**
     * Profiles data delivered by HolderLoadTask. Together with cloudRequestService it gates
     * attachProductView, and its current profile drives the menu, the option flags and button
     * visibility.
     */
    private var loadedHolder: GetProfilesDataTask.ProfilesData? = null
    /**
     * Null until onProductLoaded runs. Every menu, option and button path reads the product
     * through this field and either returns early or passes null while it is absent.
     */
    private var productHolder: AbstractGetProductTask.ProductResult? = null
    private var productView: ProductCoverView? = null
    /**
     * Keeps the open overflow popup so window, configuration and destroy events can close it
     * through dismissPopupMenu.
     */
    private var popupMenu: PopupMenu? = null
    /**
     * Read from the "component_name" extra. onBackPressed compares it with the reader activity
     * component to decide whether to relaunch the reader.
     */
    private var componentName: String? = null
    private val menuHelper = ProductDetailsMenuManager()
    private val productOptions = ProductDetailsOptions()
    private val contentLayout: FrameLayout? by lazy { findViewById(ViewIds.layout_content) }
    private val progressBar: ProgressBar? by lazy { findViewById(ViewIds.progress_pd_eob) }
    /**
     * Any action in the filter built by onResume triggers a reload. The intent's contents are
     * never inspected.
     */
    private val productChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            productView?.requestReload()
        }
    }

    /**
     * This overload and the next one, like onConfigurationChanged and the listener added in
     * onCreate, close the popup whenever the window mode or size changes.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        dismissPopupMenu()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        dismissPopupMenu()
    }

    /**
     * Cleans up and releases the network monitor of any previous view before creating a new one,
     * so a second call replaces the view instead of leaving the old one running. The host
     * callbacks use !! on cloudRequestService and libraryActions, so they throw if either is null
     * when the view calls them.
     */
    private fun attachProductView() {
        productView?.cleanup()
        productView?.releaseNetworkMonitor()
        productView = ProductCoverView(this, productEan, object : ProductDetailsView.ProductViewHost {
            override fun supportsFormatSwitch(): Boolean {
                return true
            }

            override fun getShopSession(): BnCloudRequestClient {
                return cloudRequestService!!
            }

            override fun getAccountInfo(): ProductActionHandler {
                return libraryActions!!
            }

            // Tags the analytics section as "PD" and then opens another product details screen for
            // the selected EAN.
            override fun onEanSelected(ean: String) {
                AnalyticsManager.getInstance().pdpData.mShopSection = "PD"
                LaunchUtils.openProductDetailsSimple(this@LcdProductDetailsEOBActivity, ean)
            }
        })
        // Clears the content layout so that only the new view remains, then adds the view at full
        // width and height.
        contentLayout?.removeAllViews()
        contentLayout?.addView(productView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The listener is set before loadProductWith so that the load result reaches
        // onProductLoaded.
        productView?.setOnProductLoadedListener { ean, product, _ ->
            onProductLoaded(ean, product)
        }
        productView?.loadProductWith(cloudRequestService, loadedHolder, false, true)
    }

    /**
     * Does nothing when no popup is open, and clears the field so a closed popup is not dismissed
     * twice.
     */
    private fun dismissPopupMenu() {
        if (popupMenu != null) {
            popupMenu!!.dismiss()
            popupMenu = null
        }
    }

    /**
     * Runs RemoveProductTask on the loaded product while the progress bar is shown. Returns at
     * once if no product has loaded yet.
     */
    private fun loadProductData() {
        val product = productHolder?.product ?: return
        progressBar?.visibility = View.VISIBLE
        // The callback hides the progress bar whatever the outcome. Only on success does it
        // broadcast the finish-reader action and close this activity through ReaderUtils; on
        // failure the screen stays open.
        RemoveProductTask(product) { success, _ ->
            progressBar?.visibility = View.GONE
            if (success) {
                broadcastFinishReader(this@LcdProductDetailsEOBActivity)
                ReaderUtils.closeActivity(this@LcdProductDetailsEOBActivity)
            }
        }.execute()
    }

    /**
     * Returns without changes once the activity is destroyed, because the load result can arrive
     * after teardown.
     */
    private fun onProductLoaded(ean: String?, productHolder: AbstractGetProductTask.ProductResult?) {
        if (isDestroyed) return
        // For example, if productEan is "B" and a late result for "A" arrives from an earlier
        // intent, it is ignored; a null or empty EAN is ignored too.
        if (ean == null || ean.isEmpty() || ean != productEan) return
        progressBar?.visibility = View.GONE
        this.productHolder = productHolder
        val format = productHolder?.product?.getFormat()
        // Format 1 resumes analytics as COMPLETED_BOOK and format 8 as COMPLETED_AUDIOBOOK. Any
        // other format, or a null product, records nothing.
        if (format == 1) {
            AnalyticsManager.getInstance()
                .resume(this, AnalyticsTypes.ScreenType.COMPLETED_BOOK)
        } else if (format == 8) {
            AnalyticsManager.getInstance()
                .resume(this, AnalyticsTypes.ScreenType.COMPLETED_AUDIOBOOK)
        }
    }

    private fun handleIntent(intent: Intent?) {
        // When the "product_details_ean" extra is missing, the activity finishes before any fetch
        // starts.
        productEan = intent?.extras?.getString("product_details_ean")
        if (productEan == null) {
            finish()
            return
        }
        // Starts the share URL fetch and the profiles load side by side. Only the profiles result
        // gates attaching the view.
        menuHelper.fetchShareUrl(this, productEan!!)
        HolderLoadTask.loadHolderAsync(this, productEan!!).thenFunction { holder: GetProfilesDataTask.ProfilesData? ->
            if (!isDestroyed) {
                loadedHolder = holder
                // The product view needs both the profile data and the cloud service. Whichever
                // arrives second attaches it: here if the service is already up, otherwise in
                // continuePurchase, which runs once the service is connected.
                if (cloudRequestService != null) attachProductView()
            }
        }
    }

    private fun showOverflowMenu() {
        // Returns silently until the view and its overflow button exist, that is, until
        // reloadIfReady has inflated the cover header.
        val overflow = productView?.overflowButton ?: return
        val popup = PopupMenu(this, overflow)
        popupMenu = popup

        // The two profile items go to the view's own button handling. Every other item needs
        // loaded profiles with a current profile; otherwise the listener returns false and the
        // item is left unhandled.
        popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == ViewIds.submenu_action_profile || item.itemId == ViewIds.action_profile) {
                productView?.handleButtonClick(overflow)
                return@OnMenuItemClickListener true
            }
            if (loadedHolder == null) return@OnMenuItemClickListener false
            val profile = loadedHolder?.currentProfile
            if (profile == null) return@OnMenuItemClickListener false
            val profileId = profile.getProfileId()

            // The trailing callback runs loadProductData, so a menu action can end in the
            // product-removal flow.
            menuHelper.onMenuItemSelected(
                item,
                this,
                productEan,
                productHolder?.product,
                profileId
            ) { _ -> loadProductData() }
            true
        })
        // The menu is set up first. updateOptions must then run before updateMenu so the flags
        // match the current product and profile.
        menuHelper.setupMenu(this, popup.getMenu(), popup.getMenuInflater())
        // True only when profiles have loaded and more than one exists. It stays false while the
        // load is pending.
        val profiles = loadedHolder?.hasMultipleProfiles() == true
        updateOptions()
        menuHelper.updateMenu(
            popup.getMenu(),
            this,
            productOptions,
            profiles,
            productHolder?.product,
            isSyncInProgress
        )
        popup.show()
    }

    /**
     * With no product loaded it returns before clear, so the flags from the previous call stay in
     * place.
     */
    private fun updateOptions() {
        val product = productHolder?.product ?: return
        productOptions.clear()
        // Sharing is enabled only for an entitled product that is not an app product and is not
        // socially restricted for the current profile, and only when feature 11 is present.
        if (product.isEntitled()) {
            val profile = loadedHolder?.currentProfile
            if (!product.isAppProduct() && !CommonLaunchUtils.isSocialRestricted(
                    this, profile, product
                ) && NookApplication.hasFeature(11)
            ) productOptions.shareEnabled = true
        }
        // For profile id 0, childProfile and ownedOrStandalone keep the values set by clear.
        if (loadedHolder?.currentProfile?.getProfileId() == 0L) return
        // A child profile sets childProfile. Owned or standalone products set ownedOrStandalone.
        productOptions.childProfile = loadedHolder?.currentProfile?.isChild() == true
        if (product.isInCollection() || product.isStandalone()) productOptions.ownedOrStandalone = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1351 with RESULT_OK schedules a reviews reload. Every other result is
        // ignored.
        if (requestCode == 1351 && resultCode == RESULT_OK) {
            productView?.scheduleReviewsReload()
        }
    }

    /**
     * The close button also routes here. super runs first, then one of three paths: an audiobook
     * is looked up by EAN and played, a launch from the reader component relaunches the reader
     * with "launch_from_eob" set to true, and anything else finishes the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val product = productHolder?.product
        if (product != null && product.isAudiobook()) {
            val audiobook = ProductUtils.getParcelableProductByEan(this, productEan)
            ProductUtils.playAudiobook(this, audiobook)
        } else if (product != null && componentName == "com.lorvoro.app/com.bn.nook.reader.activities.ReaderActivity") {
            val extras = Bundle()
            extras.putBoolean("launch_from_eob", true)
            ReaderUtils.launchReaderWithBundle(this, product, extras)
        } else {
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismissPopupMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is applied before super.onCreate and setContentView, so it is in place when
        // the layout inflates.
        NookStyle.apply(this)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.product_details_eob_activity)

        // componentName is read before handleIntent, which may finish the activity when no EAN is
        // present.
        componentName = intent.getStringExtra("component_name")
        handleIntent(intent)

        addStateChangeListener(object : SMultiWindowActivity.StateChangeListener {
            override fun onModeChanged(isMultiWindow: Boolean) {
                dismissPopupMenu()
            }

            override fun onSizeChanged(rect: Rect?) {
                dismissPopupMenu()
            }

            override fun onZoneChanged(zoneInfo: Int) {
                dismissPopupMenu()
            }
        })
    }

    /**
     * Releases the view's resources, cancels the menu helper's tasks and clears the profile lists
     * before the superclass teardown.
     */
    override fun onDestroy() {
        productView?.cleanup()
        productView?.releaseNetworkMonitor()
        menuHelper.cancelTasks()
        loadedHolder?.clearLists()
        dismissPopupMenu()
        super.onDestroy()
    }

    /**
     * Re-reads both extras. The view for the previous EAN stays visible until the new profiles
     * load and attachProductView replaces it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        componentName = intent.getStringExtra("component_name")
        handleIntent(intent)
    }

    /**
     * Paired with the registration in onResume, so the receiver is registered only while the
     * activity is resumed.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(productChangedReceiver)
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction("com.lorvoro.lib.shop.action.instore.connected")
        filter.addAction("com.lorvoro.lib.shop.action.instore.disconnected")
        filter.addAction("com.bn.nook.locker.ean.cache.refreshed")
        IntentUtils.registerReceiver(this, productChangedReceiver, filter)
    }

    /**
     * Attaches the view only if the profiles have already loaded. Otherwise the profiles callback
     * in handleIntent attaches it, because by then the service is up.
     */
    override fun continuePurchase() {
        if (loadedHolder != null) attachProductView()
    }

    /**
     * Switches off the base view's cover, wishlist, product buttons, title, overview and editorial
     * sections. It keeps related titles and reviews, and adds its own cover header and button row
     * above them.
     */
    private inner class ProductCoverView(
        context: Context,
        ean: String?,
        onItemSelectListener: ProductDetailsView.ProductViewHost?
    ) : ProductDetailsView(context, ean, null, onItemSelectListener) {
        private var coverGroup: ViewGroup? = null
        private var buttonsGroup: ViewGroup? = null
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        /**
         * These lazy lookups must not be read before reloadIfReady inflates their groups, because
         * lazy would keep the null it found.
         */
        private val closeButton: View? by lazy { coverGroup?.findViewById<View>(ViewIds.button_close) }
        val overflowButton: View? by lazy { coverGroup?.findViewById<View>(ViewIds.button_overflow) }
        private val coverImage: ImageView? by lazy { coverGroup?.findViewById(ViewIds.image_cover) }
        private val backToLibraryButton: View? by lazy { buttonsGroup?.findViewById<View>(ViewIds.button_back_to_library) }
        private val moveToCloudButton: View? by lazy { buttonsGroup?.findViewById<View>(ViewIds.button_move_to_cloud) }

        init {
            this.showCover = false
            this.showWishlist = false
            this.showProductButtons = false
            this.showTitleAuthor = false
            this.showRelated = true
            this.showOverview = false
            this.showEditorial = false
            this.showSelfReview = true
            this.showCustomerReviews = true
        }

        /**
         * Detaches the cover, the self review and the buttons from wherever they are, then
         * reinserts them at indexes 0, 1 and 2 of topLayout. The top order therefore stays the
         * same after every reload.
         */
        private fun rearrangeViews() {
            val cover = coverGroup
            if (cover != null) {
                val parent = cover.parent
                if (parent is ViewGroup) {
                    val parentGroup = parent
                    parentGroup.removeView(cover)
                }
                topLayout?.addView(cover, 0)
            }

            val selfReview = selfReviewView
            if (selfReview != null) {
                val parent = selfReview.parent
                if (parent is ViewGroup) {
                    val parentGroup = parent
                    parentGroup.removeView(selfReview)
                }
                topLayout.addView(selfReview, 1)
            }

            val buttons = buttonsGroup
            if (buttons != null) {
                val parent = buttons.parent
                if (parent is ViewGroup) {
                    val parentGroup = parent
                    parentGroup.removeView(buttons)
                }
                topLayout.addView(buttons, 2)
            }
        }

        /**
         * The first call inflates and wires the header and the buttons. Later calls only reorder
         * and rebind, so the cover image and the button visibility are set just once.
         */
        override fun reloadIfReady() {
            super.reloadIfReady()
            if (coverGroup != null) {
                rearrangeViews()
                bindProductViews()
                return
            }
            val activity = this@LcdProductDetailsEOBActivity
            // The layout is inflated with attachToRoot false so that rearrangeViews alone decides
            // its position.
            coverGroup = inflater.inflate(LayoutRes2.product_details_eob_cover, topLayout, false) as? ViewGroup
            closeButton?.setOnClickListener { activity.onBackPressed() }
            overflowButton?.setOnClickListener { activity.showOverflowMenu() }
            // Loads the cover image through Glide, skipping a null or empty URL.
            coverImage?.let { image ->
                val url = activity.productHolder?.product?.getImageUrl()
                if (url != null && url.isNotEmpty()) {
                    NookApplication.getGlideRequestManager()
                        .load(url)
                        .into(image)
                }
            }
            buttonsGroup = inflater.inflate(
                LayoutRes2.product_details_eob_buttons,
                topLayout,
                false
            ) as? ViewGroup
            // Releases the audio engine and broadcasts the finish-reader action. It then opens the
            // library item for this EAN and finishes the screen.
            backToLibraryButton?.setOnClickListener {
                AudioEngineManager.getInstance().release()
                IntentUtils.sendBroadcast(activity, Intent("com.bn.intent.action.FINISH_READER"))
                CommonLaunchUtils.openLibraryItem(
                    activity,
                    null,
                    false,
                    activity.productEan
                )
                activity.finish()
            }
            // Shows the remove dialog for the product. Its callback runs loadProductData, which
            // does the removal and closes the screen on success.
            moveToCloudButton?.setOnClickListener {
                RemoveDownloadDialogs.showRemoveDialog(
                    activity,
                    activity.productHolder?.product
                ) { activity.loadProductData() }
            }
            // Move the series gallery to the top and the also-bought gallery to the bottom
            relatedTitlesView?.setOnItemUpdateListener {
                // Moves galleries by title. For example, children [A, Series, B, Buy] become
                // [Series, A, B, Buy]. If two galleries share a title, the last one found is
                // moved.
                val root = relatedTitlesView ?: return@setOnItemUpdateListener
                var seriesGroup: ProductGallery3? = null
                var buyGroup: ProductGallery3? = null
                for (i in 0..<root.childCount) {
                    val child = root.getChildAt(i)
                    if (child is ProductGallery3) {
                        val gallery = child
                        when (gallery.getTitle()) {
                            "More in Series" -> seriesGroup = gallery
                            "Customers who bought this also bought" -> buyGroup = gallery
                        }
                    }
                }
                seriesGroup?.let {
                    root.removeView(it)
                    root.addView(it, 0)
                }
                buyGroup?.let {
                    root.removeView(it)
                    root.addView(it)
                }
            }
            rearrangeViews()
            bindProductViews()
            updateButtonVisibility()
        }

        /**
         * The move-to-cloud button is hidden for a rentable standalone product and for a child
         * profile. It is also hidden for a rentable audiobook without a valid rental when
         * AudiobooksBridge initializes.
         */
        private fun updateButtonVisibility() {
            val product = productHolder?.product
            val isLoan = product != null && product.isRentable() && product.isStandalone()
            moveToCloudButton?.setVisibility(if (isLoan) View.GONE else View.VISIBLE)
            loadedHolder?.let {
                if (it.currentProfile?.isChild() == true) {
                    moveToCloudButton?.setVisibility(View.GONE)
                }
            }
            // A rental is valid when the product is rentable and its local file exists, and either
            // it is not a rental product or its end time is still ahead. For example, a rental
            // product whose end time is earlier than now gives false.
            val rentalValid = product != null &&
                product.isRentable() &&
                FileUtils2.fileExists(product.getLocalFilePath()) &&
                (!product.isRentalProduct() || product.getRentalEndTime() >= System.currentTimeMillis())
            var audioToBn = product != null &&
                product.isRentable() &&
                product.isAudiobook() &&
                !rentalValid
            if (audioToBn && AudiobooksBridge.initialize(context)) {
                moveToCloudButton?.setVisibility(View.GONE)
            }
        }

        /**
         * Returns orientation plus one, so orientation 0 gives 1. A null product, or any
         * exception, gives null.
         */
        override fun getPopularityRank(product: ProductModel?): Int? {
            try {
                return product!!.getOrientation() + 1
            } catch (e: Exception) {
                return null
            }
        }

    }

    /**
     * Connects GetProfilesDataTask to a Promise: onPostExecute posts the result to the promise,
     * which runs the chained callback in handleIntent.
     */
    private class HolderLoadTask(context: Context?, ean: String?, promise: Promise<GetProfilesDataTask.ProfilesData>) :
        GetProfilesDataTask(context, ean) {
        private val promise: Promise<ProfilesData>

        init {
            this.promise = promise
        }

        override fun onPostExecute(result: ProfilesData) {
            promise.postChained(result)
        }

        companion object {
            /**
             * Returns the promise before the task finishes, so callers attach their callbacks with
             * thenFunction.
             */
            fun loadHolderAsync(context: Context?, ean: String?): Promise<GetProfilesDataTask.ProfilesData> {
                val promise = Promise<GetProfilesDataTask.ProfilesData>()
                HolderLoadTask(context, ean, promise).execute()
                return promise
            }
        }
    }

    companion object {
        /**
         * Sends the same finish-reader action that the back-to-library button broadcasts.
         */
        private fun broadcastFinishReader(context: Context) {
            IntentUtils.sendBroadcast(context, Intent("com.bn.intent.action.FINISH_READER"))
        }
    }
}
