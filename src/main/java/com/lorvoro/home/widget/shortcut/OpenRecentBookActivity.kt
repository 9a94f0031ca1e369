/*
 * Opens the book most recently read on the current profile, or falls back when none can be opened.
 * onCreate reads the key and widget flags from the intent and starts startLastReadFlow. That flow
 * requires Wi-Fi, looks the product up on the IO dispatcher and then, on Main, launches it or
 * tries the local and synced last-reading EANs from the progress store. When nothing opens, a
 * keyboard launch goes to the library and any other launch shows a tip popup over the layout's
 * anchor view. The activity finishes after a launch or when the tip or the no-audio dialog is
 * dismissed, and onPause discards both.
 */
package com.lorvoro.home.widget.shortcut

import android.app.ActivityManager
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.safeLaunch
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.bn.nook.model.product.ProductUtils
import com.bn.nook.util.CommonLaunchUtils
import com.bn.nook.util.LaunchUtils
import com.bn.nook.util.NookSystemUtils
import com.bn.nook.util.ReaderUtils
import com.bn.nook.widget.PopOver
import com.lorvoro.library.common.dao.LibraryDao
import com.lorvoro.view.NookAlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.entitlements.ProfileManager
import app.resources4.ColorRes
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds

class OpenRecentBookActivity : AppCompatActivity() {
    /**
     * Both flags come from the launching intent in onCreate. currentReadKeyPressed is passed on to
     * the reader, while currentReadKeyboardPressed chooses the library over the tip when nothing
     * can be opened.
     */
    private var currentReadKeyPressed = false
    private var currentReadKeyboardPressed = false
    /**
     * The cached popup and dialog are reused when shown again and cleared in onPause.
     */
    private var tipPopup: PopOver? = null
    private var audioDialog: NookAlertDialog? = null

    @WorkerThread
    private suspend fun findLastReadProduct(
        context: Context,
        initSyncComplete: Boolean,
    ): ProductModel? {
        // The DAO lives only for this call. Once initial sync is done the query takes the most
        // recent product for the profile; before that it goes through
        // ProductUtils.getProductIfVisible.
        val libraryDao = LibraryDao(context, true)
        Log.x(
            TAG,
            "openLastReadBook: new LibraryDao is created"
        )
        val profileInfo2 = ProfileManager.getCurrentProfileInfo2(contentResolver)
        val product = if (initSyncComplete) {
            ProductUtils.findMostRecentProduct(libraryDao, profileInfo2.profileId)
        } else {
            ProductUtils.getProductIfVisible(context, libraryDao, profileInfo2.profileId)
        }
        libraryDao.close()
        return product
    }

    private fun handleNoRecentBook(isInitSyncComplete: Boolean) {
        // The progress-store EANs are tried first. Only when both are empty does the activity stay
        // open, either opening the library and finishing for a keyboard launch, or showing the
        // tip, which finishes on dismissal.
        if (!openLastOpenedBook()) {
            if (currentReadKeyboardPressed) {
                CommonLaunchUtils.openLibraryDefault(this@OpenRecentBookActivity)
                finish()
            } else {
                Log.d(TAG, "Can't find recent book, show tips to user")
                showLastReadTip(isInitSyncComplete)
            }
        } else {
            finish()
        }
    }

    private fun launchOrFallback(
        product: ProductModel,
        launchFromWidget: Boolean,
        isInitSyncComplete: Boolean,
    ) {
        // A false result means the product is not in a reader format or the internal launch
        // failed, and the progress-store fallback takes over.
        if (launchProduct(product, this@OpenRecentBookActivity, launchFromWidget)) {
            finish()
        } else {
            handleNoRecentBook(isInitSyncComplete)
        }
    }

    private fun launchProduct(
        product: ProductModel,
        context: Context,
        launchFromWidget: Boolean
    ): Boolean {
        // check whether the product is downloaded
        val path = product.getLocalFilePath()
        // An empty path means the file is not local. The product is handed to launchProductEan and
        // counted as launched, so its format is never checked.
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "launchProduct: Selected product is not downloaded.")
            LaunchUtils.launchProductEan(context, product.getEan())
            return true
        }

        // check to see product can be read
        val type: String? = product.getLauncherType()
        if (!ReaderUtils.isSupportedMime(type, path, true)) {
            Log.i(TAG, "launchProduct: Selected product is not reader format")
            return false
        }

        // open the book
        val extras = Bundle()
        extras.putBoolean("launched_from_open_recent_book_button", true)
        extras.putBoolean("currentRead_keyPressed", currentReadKeyPressed)
        extras.putBoolean("launch_from_widget", launchFromWidget)
        val bookOpened = LaunchUtils.launchProductInternal(context, product, extras)
        Log.i(
            TAG,
            "launchProduct: ean = " + product.getEan() + ", returnCode = " + bookOpened + ", path = " + path
        )
        return bookOpened
    }

    private fun openLastOpenedBook(): Boolean {
        // try open last opened local book
        val lastOpenedLocal =
            NookApplication.getNookCoreContext(this@OpenRecentBookActivity).progressStore.getLastReading(true)
        // Local progress wins over synced progress, and the first non-empty EAN is launched and
        // counts as success.
        if (!TextUtils.isEmpty(lastOpenedLocal)) {
            Log.i(TAG, "last opened local = $lastOpenedLocal")
            LaunchUtils.launchProductEan(this@OpenRecentBookActivity, lastOpenedLocal)
            return true
        }
        // try open last opened synced book
        val lastOpenedSynced =
            NookApplication.getNookCoreContext(this@OpenRecentBookActivity).progressStore.getLastReading(false)
        if (!TextUtils.isEmpty(lastOpenedSynced)) {
            Log.i(TAG, "last opened synced = $lastOpenedSynced")
            LaunchUtils.launchProductEan(this@OpenRecentBookActivity, lastOpenedSynced)
            return true
        }
        return false
    }

    private fun startLastReadFlow(context: Context, launchFromWidget: Boolean) {
        // make sure wifi connected
        if (!NookSystemUtils.isWifiNetworkActive()) {
            finish()
            return
        }

        // Sync state is read once here and carried through the lookup, the fallback and the tip
        // text.
        val isInitSyncComplete = NookSystemUtils.isInitialSyncCompleted(this@OpenRecentBookActivity)
        lifecycleScope.safeLaunch {
            val product = withContext(Dispatchers.IO) {
                findLastReadProduct(context, isInitSyncComplete)
            }
            withContext(Dispatchers.Main) {
                var didLaunch = false
                if (product != null) {
                    Log.d(TAG, "Last read product : $product")
                    // Audiobooks need an audio output. Without one, the no-audio dialog is shown
                    // instead (created once, and it finishes the activity when dismissed), and no
                    // fallback runs.
                    if (product.isAudiobook()) {
                        if (NookSystemUtils.isAudioOutputAvailable(context)) {
                            launchOrFallback(product, launchFromWidget, isInitSyncComplete)
                            didLaunch = true
                        } else {
                            Log.e(TAG, " No audio output available to open")
                            if (audioDialog != null) {
                                audioDialog?.show()
                                didLaunch = true
                            } else {
                                audioDialog =
                                    NookSystemUtils.createNoAudioOutputDialog(context).apply {
                                        setOnDismissListener { finish() }
                                    }
                                audioDialog?.let {
                                    it.show()
                                    didLaunch = true
                                }
                            }
                        }
                    } else {
                        launchOrFallback(product, launchFromWidget, isInitSyncComplete)
                        didLaunch = true
                    }
                }
                // This is reached when the lookup found no product, since every branch that
                // handles a product sets didLaunch.
                if (!didLaunch) {
                    Log.d(TAG, "Can't find last read product")
                    handleNoRecentBook(isInitSyncComplete)
                }
            }
        }
    }

    // display last read tip popup
    private fun showLastReadTip(isInitSyncComplete: Boolean) {
        val lastReadTipView: View = findViewById(ViewIds.last_read_tip_anchor)
        // Posting to the view runs the popup after the current message, once the anchor from
        // setContentView has had a chance to be laid out.
        lastReadTipView.post { showTipPopup(lastReadTipView, isInitSyncComplete) }
    }

    private fun showTipPopup(view: View, isInitSyncComplete: Boolean) {
        val screen = IntArray(2)
        // The rect is in window coordinates. An anchor at (40, 120) sized 200×30 gives Rect(40,
        // 120, 240, 150), and the arrow offset reuses the x of 40.
        view.getLocationInWindow(screen)
        val anchorRect = Rect(
            screen[0],
            screen[1],
            screen[0] + view.width,
            screen[1] + view.height
        )
        // An existing popup keeps its first message and arrow offset; only its anchor rect is
        // refreshed.
        if (null != tipPopup) {
            tipPopup?.showAtRect(view, anchorRect)
        } else {
            tipPopup = PopOver.create(this@OpenRecentBookActivity, PopOver.PopOverStyle.TIP).apply {
                setArrowSide(PopOver.ArrowSide.TOP)
                setMessage(
                    getString(
                        if (isInitSyncComplete) StringResources.last_read_tip
                        else StringResources.last_read_syncing_tip
                    )
                )
                setOnDismissListener { finish() }
                setArrowOffset(screen[0])
            }
            tipPopup?.showAtRect(view, anchorRect)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.last_read_book_tip)
        window.statusBarColor = ContextCompat.getColor(this, ColorRes.status_bar_color)
        window.navigationBarColor = ContextCompat.getColor(this, ColorRes.white)
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // A device not yet set up restarts into sign-in; the process is killed only on devices
        // that are not low-RAM.
        NookSystemUtils.restartIfNotProvisioned(this, this, !activityManager.isLowRamDevice)
        currentReadKeyPressed = intent.getBooleanExtra("currentRead_keyPressed", false)
        currentReadKeyboardPressed =
            intent.getBooleanExtra("currentRead_keyboard_pressed", false)
        // launch_from_widget defaults to true, so an intent without the extra is treated as a
        // widget launch.
        startLastReadFlow(this, intent.getBooleanExtra("launch_from_widget", true))
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground drops both the popup and the dialog, so a later display builds
        // fresh ones.
        tipPopup?.dismiss()
        tipPopup = null
        audioDialog?.dismiss()
        audioDialog = null
    }

    companion object {
        private const val TAG = "OpenRecentBookActivity"
    }
}
