/*
 * Hosts the shop screen in a single ShopFragment. showBookstoreContent creates it and swaps it
 * into the content container, and getShellController hands that same fragment to the base
 * activity.
 */
package com.lorvoro.lib.shop

import android.content.res.Configuration
import android.os.Bundle
import app.categories.ShopFragment
import app.resources4.ViewIds
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.NookSystemUtils
import tb.AudiobookPlayerOverlay
import style.NookStyle

class AudiobookStoreActivity : ShopUICommonActivity() {
    private var fragment: ShopFragment? = null

    override fun getShellController(): ShopFragment {
        // Throws if called before showBookstoreContent has assigned the fragment.
        return fragment!!
    }

    override fun hasTabContent(): Boolean {
        return true
    }

    override fun showAudiobooksContent() {
    }

    override fun showBookstoreContent() {
        // Each call builds a new fragment, replacing the one shown under the tag FRAG_AUDIOBOOKS.
        fragment = ShopFragment.newInstance()
        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(ViewIds.content, fragment!!, "FRAG_AUDIOBOOKS")
            transaction.commit()
        }
    }

    override fun onCreate(icicle: Bundle?) {
        Log.d(TAG, "onCreate")
        // The tutorial check and styling run before super.onCreate, ahead of the base class setup.
        NookSystemUtils.checkTutorialAndLaunch(this, "SHOP")
        NookStyle.applyActionBarStyle(this, true)
        super.onCreate(icicle)
    }

    override fun onTabsReady() {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AudiobookPlayerOverlay.onActivityLayout(this)
    }

    companion object {
        private const val TAG: String = "AudiobookStoreActivity"
    }
}
