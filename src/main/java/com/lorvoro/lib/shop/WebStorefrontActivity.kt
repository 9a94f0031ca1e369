/*
 * Switches the shop screen between two ShopFragment instances, one for tab index 1 and one for any
 * other tab. Each is created lazily and then reused. The base activity calls showAudiobooksContent
 * or showBookstoreContent to place a fragment in the content container, and getShellController to
 * reach the one that matches the current tab.
 */
package com.lorvoro.lib.shop

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import app.categories.ShopFragment
import app.cursor.ShopProviderHelper
import app.resources4.ViewIds
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.NookSystemUtils
import com.lorvoro.lib.epdcommon.EpdUtils
import tb.AudiobookPlayerOverlay
import style.NookStyle

class WebStorefrontActivity : ShopUICommonActivity() {
    private var webFragment: ShopFragment? = null
    private var nativeFragment: ShopFragment? = null

    override fun getShellController(): ShopFragment {
        val tab = tabIndex
        // If the field for the current tab is still null, a new instance is returned without being
        // stored. Later calls then get different objects until the matching show method has run.
        return if (tab == 1) {
            (webFragment ?: ShopFragment.newInstance())!!
        } else {
            (nativeFragment ?: ShopFragment.newInstance())!!
        }
    }

    override fun hasTabContent(): Boolean {
        return tabIndex == 1
    }

    override fun showAudiobooksContent() {
        if (webFragment == null) webFragment = ShopFragment.newInstance()
        if (webFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            // Both fragments use the tag FRAG_SHOP, so showing one replaces the other in the
            // container.
            transaction.replace(ViewIds.content, webFragment!!, "FRAG_SHOP")
            transaction.commit()
            if (EpdUtils.isEnabled()) webFragment?.pendingRefresh = true
        }
    }

    override fun showBookstoreContent() {
        if (nativeFragment == null) nativeFragment = ShopFragment.newInstance()
        if (nativeFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(ViewIds.content, nativeFragment!!, "FRAG_SHOP")
            transaction.commit()
            if (EpdUtils.isEnabled()) nativeFragment?.pendingRefresh = true
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The clear-browse-history item is dropped before the base class prepares the menu.
        menu.removeItem(ViewIds.clear_browse_history)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreate(bundle: Bundle?) {
        Log.d(TAG, "onCreate")
        NookSystemUtils.checkTutorialAndLaunch(this, "SHOP")
        NookStyle.applyActionBarStyle(this, true)
        super.onCreate(bundle)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AudiobookPlayerOverlay.onActivityLayout(this)
    }

    override fun onStop() {
        // Cleanup runs on every stop, before the base onStop.
        ShopProviderHelper.runPeriodicCleanup(this)
        super.onStop()
    }

    companion object {
        private const val TAG: String = "WebStorefrontActivity"
    }
}
