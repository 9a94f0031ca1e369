/*
 * AppCompat base with the same SDK-backed ReaderView2 window queries as the plain Activity base,
 * plus system-bar inset handling and a delayed orientation message path. onCreate initializes the
 * controller and creates the SMultiWindowHandler, and onPostCreate then runs setupWindowInsets.
 * setReaderType and any shouldApplyWindowInsets override therefore change the inset choice only if
 * they take effect before onPostCreate. postOrientationChange queues an ORIENTATION_CHANGED
 * message on that handler, which later calls setPageIndex with the orientation value.
 */
package com.lorvoro.app

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.resources5.ColorRes
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.CommonLaunchUtils
import com.bn.nook.util.IntentUtils
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity
import java.lang.ref.WeakReference

open class BaseAppCompatActivity : AppCompatActivity(), ReaderView2 {
    private val controller = SMultiWindowController()
    private var handler: SMultiWindowHandler? = null
    /**
     * Stays NONE unless setReaderType is called. NONE passes both checks in setupWindowInsets at
     * every SDK level, so it gets padding and the background color.
     */
    private var readerType: ReaderType = ReaderType.NONE
    private val logTag = "BaseAppCompatActivity"

    /**
     * Function to adjust the padding of the view based on system insets
     */
    private fun applyInsetPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Pads the content view by the system-bar insets on each side, and returns CONSUMED so
        // child views do not receive the same insets again. For example, a 24 px status bar and a
        // 48 px navigation bar give a top padding of 24 and a bottom padding of 48.
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    override fun isVisible(): Boolean {
        return controller.isSupported()
    }

    override fun isAttached(): Boolean {
        if (isVisible()) {
            controller.getActivity()?.let {
                return  it.isMultiWindow()
            }
        }
        return false
    }

    override fun isReady(): Boolean {
        if (isVisible()) {
            controller.getActivity()?.let {
                return  it.isScaleWindow()
            }
        }
        return false
    }

    /** A scaled (pop-up) window is grown back to a normal one. */
    override fun shouldExpandWindow(): Boolean = isReady()

    override fun expandWindow() {
        if (isVisible()) {
            controller.getActivity()?.normalWindow()
        }
    }

    override fun refresh() {
        if (isVisible()) {
            controller.getActivity()?.let {
                it.minimizeWindow()
            }
        }
    }

    open override fun setPageIndex(pageIndex: Int) {

    }

    /**
     * Gives an empty Rect (0 by 0) unless the SDK is supported and an SMultiWindowActivity is
     * still held.
     */
    override fun getViewRect(): Rect {
        return if (isVisible()) {
            controller.getActivity()?.rectInfo ?: Rect()
        } else {
            Rect()
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        if (isVisible()) {
            CommonLaunchUtils.reportOrientationScreenSize(
                this,
                configuration.orientation,
                getViewRect().width(),
                getViewRect().height()
            )
        } else {
            CommonLaunchUtils.showSearchResults(this, configuration.orientation)
        }
    }

    // Override to opt out of the base setWindowInsets handler
    protected open fun shouldApplyWindowInsets(): Boolean = true

    protected open fun setupWindowInsets() {
        Log.d(
            logTag,
            "setWindowInsets Build.VERSION.SDK_INT = ${Build.VERSION.SDK_INT}," +
                    " readerType = $readerType applywindowInset : ${shouldApplyWindowInsets()}"
        )
        // Insets are handled only when shouldApplyWindowInsets is true and either the device is at
        // VANILLA_ICE_CREAM or later or the reader is not DRP_READER. A DRP_READER below that
        // level is therefore left untouched.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM || readerType != ReaderType.DRP_READER) && shouldApplyWindowInsets()) {
            if (readerType != ReaderType.EPUB_READER) {
                // EPUB_READER skips this listener but still gets the background color below. The
                // listener runs on every inset dispatch, so the padding follows changes in bar
                // size.
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { view, windowInsets ->
                    applyInsetPadding(view, windowInsets)
                }
            }
            window.decorView.setBackgroundColor(ContextCompat.getColor(this, ColorRes.status_bar_color))
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        controller.initialize3(this)
        handler = SMultiWindowHandler(WeakReference(this))
    }

    protected override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupWindowInsets()
    }

    /** Every screen that asks for the NOOK or SD card folder keeps the folder that the user picked. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Called for every request code and result; any filtering happens inside
        // IntentUtils.onFolderAccessResult.
        IntentUtils.onFolderAccessResult(this, requestCode, resultCode, data)
    }

    protected override fun onDestroy() {
        super.onDestroy()
        controller.release()
    }

    fun addStateChangeListener(listener: SMultiWindowActivity.StateChangeListener) {
        controller.setStateChangeListener(listener)
    }

    fun postOrientationChange(newOrientation: Int, delay: Long) {
        // Does nothing before onCreate, while handler is still null.
        handler?.let { ha ->
            val msg = ha.obtainMessage(SMultiWindowHandler.ORIENTATION_CHANGED, newOrientation, 0)
            // Pending ORIENTATION_CHANGED messages are removed before the new one is queued, so
            // only the latest orientation is delivered. For example, two calls 100 ms apart with a
            // 300 ms delay give a single setPageIndex call, with the second value, about 400 ms
            // after the first call.
            ha.removeMessages(SMultiWindowHandler.ORIENTATION_CHANGED)
            ha.sendMessageDelayed(msg, delay)
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        if (isVisible()) {
            newConfig.let {
                CommonLaunchUtils.reportOrientationScreenSize(
                    this,
                    it.orientation,
                    getViewRect().width(),
                    getViewRect().height()
                )
            }
        } else {
            CommonLaunchUtils.showSearchResults(this, newConfig.orientation)
        }
    }

    /**
     * Fills a new DisplayMetrics from the default display on every call. Unlike getViewRect, it
     * does not consult the SDK, so getScreenWidth is available even when multi-window is
     * unsupported.
     */
    open fun getDisplayMetrics2(): DisplayMetrics {
        return DisplayMetrics().also {
            windowManager.defaultDisplay.getMetrics(it)
        }
    }

    open fun getScreenWidth(): Int {
        return getDisplayMetrics2().widthPixels
    }

    open fun setReaderType(type: ReaderType) {
        this.readerType = type
    }
}
