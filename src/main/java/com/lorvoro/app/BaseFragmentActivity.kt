/*
 * FragmentActivity base that repeats the SDK-backed window handling of the plain Activity base.
 * onCreate initializes the controller and handler, and onDestroy releases the controller's
 * activity. Each ReaderView2 query returns false, does nothing or gives an empty Rect unless the
 * SDK initialized and an SMultiWindowActivity is still held. Configuration and multi-window
 * changes report the orientation and the getViewRect size when the SDK is available, and otherwise
 * only the orientation through showSearchResults.
 */
package com.lorvoro.app

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bn.nook.util.CommonLaunchUtils
import java.lang.ref.WeakReference

/**
 * Activity with a multi window controller that shares the same behavior as BaseActivity.
 */
open class BaseFragmentActivity : FragmentActivity(), ReaderView2  {
    /**
     * initialize3 in onCreate decides support, so any query made before onCreate sees isVisible as
     * false.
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
        // After release, getActivity returns null while isVisible stays true. Later queries
        // therefore return false or take no action, and getViewRect returns an empty Rect.
        controller.release()
    }

    override fun isVisible(): Boolean {
        return controller.isSupported()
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
            // isAttached reports the SDK's multi-window state and isReady its scaled pop-up state;
            // both return false when no SDK activity is held.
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

    override fun setPageIndex(pageIndex: Int) {

    }

    override fun getViewRect(): Rect {
        return if (isVisible()) {
            controller.getActivity()?.rectInfo ?: Rect()
        } else {
            Rect()
        }
    }
}
