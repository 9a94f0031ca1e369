/*
 * Plain Activity base that runs an SMultiWindowController through the activity lifecycle and
 * answers the ReaderView2 window queries through it. onCreate must run before any query, because
 * initialize3 sets the supported flag and the SMultiWindowActivity that every query reads.
 * onDestroy releases that activity again. Each query checks isVisible first and otherwise falls
 * back to false, no action or an empty Rect. Configuration and multi-window changes report the
 * orientation and window size when the SDK is available, and otherwise pass only the orientation
 * to CommonLaunchUtils.showSearchResults.
 */
package com.lorvoro.app

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import com.bn.nook.util.CommonLaunchUtils
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity
import java.lang.ref.WeakReference

open class BaseActivity : Activity(), ReaderView2 {
    /**
     * Created with the activity but inert until initialize3 runs in onCreate, so isSupported is
     * false before that.
     */
    private val controller = SMultiWindowController()
    private var handler: SMultiWindowHandler? = null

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

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        controller.initialize3(this)
        handler = SMultiWindowHandler(WeakReference(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        controller.release()
    }

    /**
     * Returns only whether SDK initialization succeeded for this activity. Every SDK-backed query
     * below is gated on it.
     */
    override fun isVisible(): Boolean {
        return controller.isSupported()
    }

    fun addStateChangeListener(listener: SMultiWindowActivity.StateChangeListener) {
        controller.setStateChangeListener(listener)
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        if (isVisible()) {
            getViewRect().let {
                CommonLaunchUtils.reportOrientationScreenSize(
                    this,
                    newConfig.orientation,
                    it.width(),
                    getViewRect().height()
                )
            }
        } else {
            CommonLaunchUtils.showSearchResults(this, newConfig.orientation)
        }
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
     * When the SDK is unavailable or the controller was released, this is an empty Rect, so any
     * width and height reported from it are 0.
     */
    override fun getViewRect(): Rect {
        return if (isVisible()) {
            controller.getActivity()?.rectInfo ?: Rect()
        } else {
            Rect()
        }
    }
}
